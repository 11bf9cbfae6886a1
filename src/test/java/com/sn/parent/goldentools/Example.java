/*
 * Runs a demo against the server GoldenRTDBDao sets up. It creates an integer point and a real
 * point in table demo, then writes three archived rows per point over the last minute and one
 * current value each. It prints the counts written, the history read back for each tag from the
 * first row's time to now, and the current values of both tags.
 */
package com.sn.parent.goldentools;

import com.rtdb.enums.ValueType;
import com.rtdb.model.MinPoint;
import com.sn.parent.goldentools.component.GoldenRTDBDao;
import com.sn.parent.goldentools.dto.OriginalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The library's example: creates an int and a real point in one table, writes archived and current
 * values through GoldenRTDBDao, and prints what it reads back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String[] tags = {"demo.count", "demo.temperature"};
        ValueType[] types = {ValueType.RTDB_INT32, ValueType.RTDB_REAL64};
        for (int i = 0; i < tags.length; i++) {
            MinPoint point = new MinPoint();
            point.setTableName("demo");
            point.setTagName(tags[i]);
            point.setValueType(types[i]);
            GoldenRTDBDao.insertMinPoint(point);
        }
        // The rows start one minute back and are 20_000 ms apart, at start, start + 20 s and start
        // + 40 s, so all three lie inside the history read below, which runs from start to now.
        long start = System.currentTimeMillis() - 60_000;
        List<OriginalData> archived = new ArrayList<>();
        for (int step = 0; step < 3; step++) {
            archived.add(row(tags[0], start + step * 20_000, 10 + step));
            // The real point gets 21.123456789, 21.623456789 and 22.123456789; going by the tests,
            // history read back for a real point shows these rounded to five decimals.
            archived.add(row(tags[1], start + step * 20_000, 21.123456789 + step * 0.5));
        }
        System.out.println("archived: " + GoldenRTDBDao.putArchivedHistoryValues(archived));
        List<OriginalData> current = new ArrayList<>();
        current.add(row(tags[0], System.currentTimeMillis(), 13));
        current.add(row(tags[1], System.currentTimeMillis(), 22.6));
        // Unlike the archived rows above, these go in as current values; the tests show such
        // writes land in the snapshot and only reach the archive when flushed.
        System.out.println("current: " + GoldenRTDBDao.putArchivedValues(current));

        // Each tag is read separately, because getOriginalDataByTag takes one tag and returns that
        // point's history converted by its value type.
        for (String tag : tags) {
            for (OriginalData o : GoldenRTDBDao.getOriginalDataByTag(tag, new Date(start), new Date())) {
                System.out.println("history " + o.getTag() + " " + o.getTime() + " " + o.getValue());
            }
        }
        for (OriginalData o : GoldenRTDBDao.getSnapshotsBySourceCode(tags)) {
            System.out.println("snapshot " + o.getTag() + " " + o.getTime() + " " + o.getValue());
        }
    }

    private static OriginalData row(String tag, long time, double value) {
        OriginalData o = new OriginalData();
        o.setTag(tag);
        o.setTime(new Date(time));
        o.setValue(value);
        return o;
    }
}

/*
 * Checks each GoldenRTDBDao call end to end against the shared server. Each test first creates its
 * points through the point helper, then writes or reads through the call under test and compares
 * values, ids, times or counts. Times are offsets from the fixed instant T0, so the Dates written
 * and read compare exactly. Helpers that take "the last table" assume the test's own table was
 * made just before.
 */
package com.sn.parent.goldentools.component;

import com.rtdb.enums.DataSort;
import com.rtdb.enums.RtdbHisMode;
import com.rtdb.enums.ValueType;
import com.rtdb.model.DoubleData;
import com.rtdb.model.FullPoint;
import com.rtdb.model.IntData;
import com.rtdb.model.MinPoint;
import com.rtdb.model.SearchCondition;
import com.rtdb.model.SummaryEntity;
import com.rtdb.service.impl.ServerImplPool;
import com.sn.parent.goldentools.dto.OriginalData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The calls of GoldenRTDBDao, each through its static methods on the shared pool. Every test uses tags
 * and tables of its own, since the server lives as long as the class.
 */
class GoldenRTDBDaoTest {

    /**
     * A fixed base instant keeps every Date reproducible: at(1000) is T0 plus one second, and
     * assertions can compare Date values directly.
     */
    private static final long T0 = 1_700_000_000_000L;

    /**
     * insertMinPoint fills in the id on the object passed to it, as createsPointAndRefusesTagInUse
     * shows, so callers read getId() from the returned point.
     */
    private static MinPoint point(String table, String tag, ValueType type) throws Exception {
        MinPoint p = new MinPoint();
        p.setTableName(table);
        p.setTagName(tag);
        p.setValueType(type);
        GoldenRTDBDao.insertMinPoint(p);
        return p;
    }

    private static Date at(long ms) {
        return new Date(T0 + ms);
    }

    private static OriginalData data(String tag, long ms, double value) {
        OriginalData o = new OriginalData();
        o.setTag(tag);
        o.setTime(at(ms));
        o.setValue(value);
        return o;
    }

    /** Writes archived values at 0, 1000, 2000, ... ms. */
    private static void archive(String tag, double... values) throws Exception {
        OriginalData[] rows = new OriginalData[values.length];
        for (int i = 0; i < values.length; i++) {
            rows[i] = data(tag, i * 1000L, values[i]);
        }
        // putArchivedHistoryValues returns how many rows it wrote, and rows whose tag has no point
        // are skipped. Asserting the full count makes the helper itself fail when a test forgets
        // to create the point first.
        assertEquals(values.length, GoldenRTDBDao.putArchivedHistoryValues(Arrays.asList(rows)));
    }

    /** The id of the table made last. */
    private static int lastTableId() throws Exception {
        // Assumes getTablesId lists ids in the order the tables were made, so the last id is the
        // newest table; callers must create their table just before calling this.
        int[] ids = GoldenRTDBDao.getTablesId();
        return ids[ids.length - 1];
    }

    private static List<Double> doubles(List<DoubleData> list) {
        return list.stream().map(DoubleData::getValue).collect(Collectors.toList());
    }

    @Test
    void readsSettingsAndBuildsPool() {
        // These are the settings the class's static setup read at load; the next test writes a
        // goldenDb.properties of its own to make that setup fail.
        assertEquals("127.0.0.1", GoldenRTDBDao.ip);
        assertEquals(20, GoldenRTDBDao.maxSize);
        assertNotNull(GoldenRTDBDao.serverPool);
    }

    @Test
    void failsToLoadWhenPoolCannotBeBuilt(@TempDir Path dir) throws Exception {
        // maxSize under poolSize: the pool refuses, and the class must not load with no pool.
        Files.write(dir.resolve("goldenDb.properties"), Arrays.asList("ip=127.0.0.1", "loginName=admin",
                "password=admin", "point=6327", "poolSize=3", "maxSize=2"));
        // The parent loader is null, so this loader sees only the temp folder and the code of the
        // DAO and the pool. GoldenRTDBDao is therefore loaded a second time and reads the temp
        // folder's settings, while the class used by the other tests is left alone.
        URL[] urls = {dir.toUri().toURL(), GoldenRTDBDao.class.getProtectionDomain().getCodeSource().getLocation(),
                ServerImplPool.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            // Passing true runs the static initialiser; an exception thrown there reaches the
            // caller wrapped in ExceptionInInitializerError.
            assertThrows(ExceptionInInitializerError.class, () -> Class.forName(GoldenRTDBDao.class.getName(), true, loader));
        }
    }

    @Test
    void createsPointAndRefusesTagInUse() throws Exception {
        MinPoint p = point("create", "create.a", ValueType.RTDB_INT32);
        assertTrue(p.getId() > 0);
        // A second point with a tag already in use must be refused, even in the same table.
        assertThrows(Exception.class, () -> point("create", "create.a", ValueType.RTDB_INT32));
    }

    @Test
    void looksUpByTag() throws Exception {
        MinPoint a = point("tag", "tag.a", ValueType.RTDB_REAL32);
        MinPoint b = point("tag", "tag.b", ValueType.RTDB_INT16);
        // Results follow the order of the requested tags, and unknown tags are dropped without
        // error: asking for tag.b, tag.none and tag.a gives b's id and then a's.
        List<MinPoint> found = GoldenRTDBDao.searchMinPointProperty(new String[]{"tag.b", "tag.none", "tag.a"});
        assertEquals(Arrays.asList(b.getId(), a.getId()), found.stream().map(MinPoint::getId).collect(Collectors.toList()));
        MinPoint props = GoldenRTDBDao.getPointsProperties(new String[]{"tag.a"}).get(0);
        assertEquals("tag", props.getTableName());
        assertEquals(ValueType.RTDB_REAL32, props.getValueType());
    }

    @Test
    void looksUpById() throws Exception {
        MinPoint a = point("id", "id.a", ValueType.RTDB_INT64);
        // The id -1 matches no point and is skipped, so only one of the two requested ids comes
        // back.
        List<FullPoint> found = GoldenRTDBDao.getPointsProperties(new int[]{a.getId(), -1});
        assertEquals(1, found.size());
        assertEquals("id.a", found.get(0).getTagName());
    }

    @Test
    void searchesInBatchesSorted() throws Exception {
        // Points are made in the order c, a, b, so their ids rise in that order. SORT_BY_ID
        // therefore gives c, a, b, while SORT_BY_TAG gives a, b, c.
        int c = point("search", "search.c", ValueType.RTDB_INT32).getId();
        int a = point("search", "search.a", ValueType.RTDB_INT32).getId();
        int b = point("search", "search.b", ValueType.RTDB_INT32).getId();
        SearchCondition condition = new SearchCondition();
        condition.setTableMask("search");
        assertEquals(Arrays.asList(a, b, c), GoldenRTDBDao.searchInBatches(0, condition, 10, DataSort.SORT_BY_TAG));
        // With SORT_BY_ID the order is c, a, b; skipping 1 and taking 1 leaves only a.
        assertEquals(Arrays.asList(a), GoldenRTDBDao.searchInBatches(1, condition, 1, DataSort.SORT_BY_ID));
        condition.setTableMask(null);
        // With the table mask cleared, the tag mask alone decides; ? stands for one character, so
        // search.? matches search.a, search.b and search.c and no tag of another test.
        condition.setTagMask("search.?");
        List<FullPoint> points = GoldenRTDBDao.getPointsProperties(0, condition, 10, DataSort.SORT_BY_ID);
        assertEquals(Arrays.asList("search.c", "search.a", "search.b"), points.stream().map(MinPoint::getTagName).collect(Collectors.toList()));
        // * spans the dot, so search*b matches search.b only.
        condition.setTagMask("search*b");
        assertEquals(Arrays.asList(b), GoldenRTDBDao.searchInBatches(0, condition, 10, DataSort.SORT_BY_ID));
    }

    @Test
    void updatesProperties() throws Exception {
        MinPoint a = point("update", "update.a", ValueType.RTDB_INT32);
        FullPoint f = GoldenRTDBDao.getPointsProperties(new int[]{a.getId()}).get(0);
        // The tag, description, unit and value type are all changed in one update, and then read
        // back by id below.
        f.setTagName("update.renamed");
        f.setDesc("pump");
        f.setUnit("kW");
        f.setValueType(ValueType.RTDB_REAL64);
        GoldenRTDBDao.updatePointProperty(f);
        // After the rename the old tag no longer finds the point.
        assertTrue(GoldenRTDBDao.searchMinPointProperty(new String[]{"update.a"}).isEmpty());
        FullPoint after = GoldenRTDBDao.getPointsProperties(new int[]{a.getId()}).get(0);
        assertEquals(Arrays.asList("update.renamed", "pump", "kW", ValueType.RTDB_REAL64),
                Arrays.asList(after.getTagName(), after.getDesc(), after.getUnit(), after.getValueType()));
        // The id -1 has no point, so the same update is expected to fail with an exception rather
        // than be ignored.
        f.setId(-1);
        assertThrows(Exception.class, () -> GoldenRTDBDao.updatePointProperty(f));
    }

    @Test
    void removesRecoversAndPurges() throws Exception {
        int a = point("bin", "bin.a", ValueType.RTDB_INT32).getId();
        // Making b in a second table after bin means lastTableId gives the id of bin.other, where
        // a is recovered to.
        int b = point("bin.other", "bin.b", ValueType.RTDB_INT32).getId();
        int other = lastTableId();
        GoldenRTDBDao.removePointById(a);
        assertTrue(GoldenRTDBDao.searchMinPointProperty(new String[]{"bin.a"}).isEmpty());
        assertTrue(GoldenRTDBDao.getPointsProperties(new int[]{a}).isEmpty());
        // A point in the recycle bin no longer counts toward its table, so bin, whose only point
        // was a, now has 0.
        assertEquals(0, GoldenRTDBDao.getTableSizeByName("bin"));
        // Recovering takes the point out of the bin and puts it in the given table, so bin.other
        // goes from 1 to 2 points.
        GoldenRTDBDao.recoverPoint(other, a);
        assertEquals(2, GoldenRTDBDao.getTableSizeByName("bin.other"));
        assertEquals("bin.other", GoldenRTDBDao.searchMinPointProperty(new String[]{"bin.a"}).get(0).getTableName());
        GoldenRTDBDao.removePointById(a);
        // Purge only works on a point in the recycle bin, so a is removed again first.
        GoldenRTDBDao.purgePoint(a);
        // Once purged, a is gone: purging or recovering it again throws, and so does purging b,
        // which was never removed.
        assertThrows(Exception.class, () -> GoldenRTDBDao.purgePoint(a));
        assertThrows(Exception.class, () -> GoldenRTDBDao.recoverPoint(other, a));
        assertThrows(Exception.class, () -> GoldenRTDBDao.purgePoint(b));
    }

    @Test
    void countsTables() throws Exception {
        point("table", "table.a", ValueType.RTDB_INT32);
        point("table", "table.b", ValueType.RTDB_INT32);
        assertEquals(2, GoldenRTDBDao.getTableSizeById(lastTableId()));
        assertEquals(2, GoldenRTDBDao.getTableSizeByName("table"));
        // An unknown table name is expected to throw rather than give 0.
        assertThrows(Exception.class, () -> GoldenRTDBDao.getTableSizeByName("table.none"));
    }

    @Test
    void writesArchivedValues() throws Exception {
        int id = point("write", "write.a", ValueType.RTDB_REAL64).getId();
        assertTrue(GoldenRTDBDao.putFloatSingleValue(new DoubleData(id, at(0), 1.5)));
        // An unknown id makes the write return false instead of throwing.
        assertEquals(false, GoldenRTDBDao.putFloatSingleValue(new DoubleData(-1, at(0), 1.5)));
        List<OriginalData> rows = Arrays.asList(data("write.a", 1000, 2.5), data("write.none", 1000, 9), data("write.a", 2000, 3.5));
        // The row for write.none is skipped, so 2 of the 3 rows are written, and the count
        // returned says so.
        assertEquals(2, GoldenRTDBDao.putArchivedHistoryValues(rows));
        // Both ends of the range are included, so the values at 0 and 2000 ms are read along with
        // the one at 1000.
        assertEquals(Arrays.asList(1.5, 2.5, 3.5), doubles(GoldenRTDBDao.getDoubleArchivedValuesById(id, at(0), at(2000))));
    }

    @Test
    void readsArchivedValuesRounded() throws Exception {
        int id = point("read", "read.a", ValueType.RTDB_REAL64).getId();
        // The values sit at 0, 1000 and 2000 ms.
        archive("read.a", 2.675, 1.123456789, 3.4);
        // From 500 to 2000 ms the range holds the values at 1000 and 2000, so the count is 2.
        assertEquals(2, GoldenRTDBDao.getArchivedValuesCount("read.a", at(500), at(2000)));
        // Integer reads round each value to the nearest whole number: 2.675 gives 3, 1.123456789
        // gives 1 and 3.4 gives 3.
        assertEquals(Arrays.asList(3L, 1L, 3L), GoldenRTDBDao.getIntArchivedValuesByTag("read.a", at(0), at(2000))
                .stream().map(IntData::getValue).collect(Collectors.toList()));
        // Reading a real point by tag rounds to five decimals by default, so 1.123456789 comes
        // back as 1.12346.
        assertEquals(Arrays.asList(2.675, 1.12346, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesByTag("read.a", at(0), at(2000))));
        // With 2 decimals requested, 2.675 is expected back as 2.68 and 1.123456789 as 1.12.
        assertEquals(Arrays.asList(2.68, 1.12, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesByTag("read.a", at(0), at(2000), 2)));
        // The read by id applies no rounding and returns the values as written.
        assertEquals(Arrays.asList(2.675, 1.123456789, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesById(id, at(0), at(2000))));
        // A range with no values gives null from both typed reads, not an empty list.
        assertNull(GoldenRTDBDao.getIntArchivedValuesByTag("read.a", at(3000), at(4000)));
        assertNull(GoldenRTDBDao.getDoubleArchivedValuesByTag("read.a", at(3000), at(4000)));
    }

    @Test
    void readsSingleValueByMode() throws Exception {
        point("single", "single.a", ValueType.RTDB_REAL64);
        archive("single.a", 10, 20);
        // The value 20 was written at exactly 1000 ms.
        assertEquals(20, GoldenRTDBDao.getFloatSingleValue("single.a", at(1000), RtdbHisMode.RTDB_EXACT).getValue());
        // Nothing was written at exactly 500 ms, so the exact mode gives null.
        assertNull(GoldenRTDBDao.getFloatSingleValue("single.a", at(500), RtdbHisMode.RTDB_EXACT));
        DoubleData previous = GoldenRTDBDao.getFloatSingleValue("single.a", at(500), RtdbHisMode.RTDB_PREVIOUS);
        // The previous mode returns the earlier value with its own time, 10 at 0 ms, not the time
        // asked for.
        assertEquals(Arrays.asList(10.0, at(0)), Arrays.asList(previous.getValue(), previous.getDateTime()));
        assertEquals(20, GoldenRTDBDao.getFloatSingleValue("single.a", at(500), RtdbHisMode.RTDB_NEXT).getValue());
        // Interpolating between 10 at 0 ms and 20 at 1000 ms: at 250 ms the value is 10 + (20 -
        // 10) * 250 / 1000 = 12.5.
        assertEquals(12.5, GoldenRTDBDao.getFloatSingleValue("single.a", at(250), RtdbHisMode.RTDB_INTER).getValue());
        // At 1500 ms there is no later value to interpolate toward, so the result is null.
        assertNull(GoldenRTDBDao.getFloatSingleValue("single.a", at(1500), RtdbHisMode.RTDB_INTER));
    }

    @Test
    void readsIntervalAndInterpolatedValues() throws Exception {
        // This point gets no value type but a description, which the interpolated rows below are
        // expected to carry.
        MinPoint p = new MinPoint();
        p.setTableName("interval");
        p.setTagName("interval.a");
        p.setDesc("flow");
        GoldenRTDBDao.insertMinPoint(p);
        archive("interval.a", 10, 20);
        // Four steps of 500 ms from 0 are asked for, but three values are expected, at 0, 500 and
        // 1000 ms; 500 ms lies halfway between 10 and 20, hence 15.
        assertEquals(Arrays.asList(10.0, 15.0, 20.0), doubles(GoldenRTDBDao.getFloatIntervalValues("interval.a", 500L, 4, at(0))));
        // Five values spread evenly from 0 to 1000 ms give a step of 250 ms: 10, 12.5, 15, 17.5
        // and 20.
        List<OriginalData> rows = GoldenRTDBDao.getFloatInterpoValues("interval.a", 5, at(0), at(1000));
        assertEquals(Arrays.asList(10.0, 12.5, 15.0, 17.5, 20.0), rows.stream().map(OriginalData::getValue).collect(Collectors.toList()));
        // Each interpolated row carries the point's tag and description along with its own time;
        // the second row is at 250 ms.
        assertEquals(Arrays.asList("interval.a", "flow", at(250)), Arrays.asList(rows.get(1).getTag(), rows.get(1).getTagDesc(), rows.get(1).getTime()));
    }

    @Test
    void readsFilteredValues() throws Exception {
        point("filter", "filter.a", ValueType.RTDB_REAL64);
        archive("filter.a", 1, 5, 9);
        // A filter may leave out the tag: > 5 keeps only 9.
        assertEquals(Arrays.asList(9.0), doubles(GoldenRTDBDao.getFloatArchivedValuesFilt("filter.a", "> 5", at(0), at(2000))));
        // A filter may also name the tag, as in filter.a<=5, which keeps 1 and 5.
        assertEquals(Arrays.asList(1.0, 5.0), doubles(GoldenRTDBDao.getFloatArchivedValuesFilt("filter.a", "filter.a<=5", at(0), at(2000))));
        // A filter joining two conditions with and is expected to throw.
        assertThrows(Exception.class, () -> GoldenRTDBDao.getFloatArchivedValuesFilt("filter.a", "> 4 and < 8", at(0), at(2000)));
    }

    @Test
    void summarisesPeriods() throws Exception {
        point("summary", "summary.a", ValueType.RTDB_REAL64);
        archive("summary.a", 1, 2, 3, 4);
        SummaryEntity whole = GoldenRTDBDao.getNumberSummaryByTag("summary.a", at(0), at(3000));
        // The values 1, 2, 3 and 4 give count 4, min 1, max 4, sum 10 and average 10 / 4 = 2.5.
        assertArrayEquals(new double[]{4, 1, 4, 10, 2.5},
                new double[]{whole.getCount(), whole.getMin(), whole.getMax(), whole.getSum(), whole.getAverage()});
        List<SummaryEntity> slices = GoldenRTDBDao.getNumberSummaryInBatches("summary.a", 10, 1000, at(0), at(3000));
        // Slices of 1000 ms cover 0 to 3000; the last slice includes its end time, so it holds
        // both 3 (at 2000) and 4 (at 3000), while the first two slices hold one value each.
        assertEquals(Arrays.asList(1, 1, 2), slices.stream().map(SummaryEntity::getCount).collect(Collectors.toList()));
        assertEquals(at(3000), slices.get(2).getEndTime());
        // The second argument caps the number of slices, so a limit of 2 returns only the first
        // two.
        assertEquals(2, GoldenRTDBDao.getNumberSummaryInBatches("summary.a", 2, 1000, at(0), at(3000)).size());
        SummaryEntity fit = GoldenRTDBDao.getNumberSummaryByTagFit("summary.a", ">= 3", at(0), at(3000));
        // Only 3 and 4 pass >= 3, giving count 2 and sum 7.
        assertArrayEquals(new double[]{2, 7}, new double[]{fit.getCount(), fit.getSum()});
        // A condition that cannot be read as a comparison throws.
        assertThrows(Exception.class, () -> GoldenRTDBDao.getNumberSummaryByTagFit("summary.a", "big", at(0), at(3000)));
    }

    @Test
    void writesCurrentValuesAsWholeNumbers() throws Exception {
        point("current", "current.a", ValueType.RTDB_INT32);
        // The row for current.none is skipped, so 1 of 2 rows is written; the int point stores 2.6
        // as 3.
        assertEquals(1, GoldenRTDBDao.putArchivedValues(Arrays.asList(data("current.none", 0, 1), data("current.a", 0, 2.6))));
        assertEquals(3L, GoldenRTDBDao.getIntSnapshotsByTags(new String[]{"current.a"}).get(0).getValue());
    }

    @Test
    void readsCurrentValues() throws Exception {
        int a = point("snapshot", "snapshot.a", ValueType.RTDB_INT32).getId();
        int b = point("snapshot", "snapshot.b", ValueType.RTDB_INT32).getId();
        GoldenRTDBDao.putArchivedValues(Arrays.asList(data("snapshot.a", 0, 7), data("snapshot.b", 0, 8)));
        // Snapshots come back in the order the tags were asked for, b before a.
        assertEquals(Arrays.asList(8L, 7L), GoldenRTDBDao.getIntSnapshotsByTags(new String[]{"snapshot.b", "snapshot.a"})
                .stream().map(IntData::getValue).collect(Collectors.toList()));
        assertEquals(Arrays.asList(8.0, 7.0), doubles(GoldenRTDBDao.getDoubleSnapshotsByTags(new String[]{"snapshot.b", "snapshot.a"})));
        assertEquals(7L, GoldenRTDBDao.getBatchIntSnapshotByIds(new int[]{a}).get(0).getValue());
        assertEquals(Arrays.asList(8.0), doubles(GoldenRTDBDao.getBatchDoubleSnapshotByIds(new int[]{b})));
        // Tags without a point are dropped and the rest keep their order; values come back as
        // doubles with the time written.
        List<OriginalData> rows = GoldenRTDBDao.getSnapshotsBySourceCode(new String[]{"snapshot.a", "snapshot.none", "snapshot.b"});
        assertEquals(Arrays.asList("snapshot.a:7.0", "snapshot.b:8.0"), rows.stream().map(o -> o.getTag() + ":" + o.getValue()).collect(Collectors.toList()));
        assertEquals(at(0), rows.get(0).getTime());
        // An empty tag list is expected to throw rather than return nothing.
        assertThrows(Exception.class, () -> GoldenRTDBDao.getSnapshotsBySourceCode(new String[0]));
    }

    @Test
    void flushesQueuedValuesToArchive() throws Exception {
        point("flush", "flush.a", ValueType.RTDB_INT32);
        GoldenRTDBDao.putArchivedValues(Arrays.asList(data("flush.a", 0, 5)));
        // A current-value write reaches the snapshot but not the archive, so the archive count is
        // still 0 before the flush.
        assertEquals(0, GoldenRTDBDao.getArchivedValuesCount("flush.a", at(0), at(0)));
        // The flush table was made last, so lastTableId targets it; flushing moves the one queued
        // value into the archive, and a second flush finds the queue empty and returns 0.
        assertEquals(1, GoldenRTDBDao.flushArchivedValues(lastTableId()));
        assertEquals(1, GoldenRTDBDao.getArchivedValuesCount("flush.a", at(0), at(0)));
        assertEquals(0, GoldenRTDBDao.flushArchivedValues(lastTableId()));
    }

    @Test
    void readsOriginalDataByValueType() throws Exception {
        point("original", "original.int", ValueType.RTDB_INT32);
        point("original", "original.real", ValueType.RTDB_REAL64);
        point("original", "original.text", ValueType.RTDB_STRING);
        archive("original.int", 2.6);
        archive("original.real", 1.123456789);
        List<OriginalData> ints = GoldenRTDBDao.getOriginalDataByTag("original.int", at(0), at(0));
        // The int point stores 2.6 as 3, and the value comes back as the double 3.0 with the tag
        // and time of the row.
        assertEquals(Arrays.asList("original.int", at(0), 3.0), Arrays.asList(ints.get(0).getTag(), ints.get(0).getTime(), ints.get(0).getValue()));
        assertEquals(1.12346, GoldenRTDBDao.getOriginalDataByTag("original.real", at(0), at(0)).get(0).getValue());
        // An unknown tag gives an empty list here, unlike the typed archive reads, which give
        // null.
        assertTrue(GoldenRTDBDao.getOriginalDataByTag("original.none", at(0), at(0)).isEmpty());
        // A string point has no numeric value to convert, so the read is expected to fail with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> GoldenRTDBDao.getOriginalDataByTag("original.text", at(0), at(0)));
    }

    @Test
    void printsSubscribedChanges() throws Exception {
        point("subscribe", "subscribe.a", ValueType.RTDB_INT32);
        // Only tags with a point are subscribed, so 1 of 2 is counted.
        assertEquals(1, GoldenRTDBDao.subscribeSnapshots(new String[]{"subscribe.a", "subscribe.none"}));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped so that what the subscription prints can be captured. The finally
        // block restores it even if the write throws, so a failure here cannot silence the output
        // of later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            GoldenRTDBDao.putArchivedValues(Arrays.asList(data("subscribe.a", 0, 4)));
        }
        finally {
            System.setOut(out);
        }
        // The callback prints tag:value:time while the write runs, before System.out is restored,
        // and the int value is printed as 4.
        assertEquals("subscribe.a:4:" + at(0), printed.toString().trim());
        // An empty tag list is expected to throw.
        assertThrows(Exception.class, () -> GoldenRTDBDao.subscribeSnapshots(new String[0]));
    }
}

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
 * The jobs of GoldenRTDBDao, each through its static methods on the shared pool. Every test uses tags
 * and tables of its own, since the server lives as long as the class.
 */
class GoldenRTDBDaoTest {

    private static final long T0 = 1_700_000_000_000L;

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
        assertEquals(values.length, GoldenRTDBDao.putArchivedHistoryValues(Arrays.asList(rows)));
    }

    /** The id of the table made last. */
    private static int lastTableId() throws Exception {
        int[] ids = GoldenRTDBDao.getTablesId();
        return ids[ids.length - 1];
    }

    private static List<Double> doubles(List<DoubleData> list) {
        return list.stream().map(DoubleData::getValue).collect(Collectors.toList());
    }

    @Test
    void job0ReadsSettingsAndBuildsPool() {
        assertEquals("127.0.0.1", GoldenRTDBDao.ip);
        assertEquals(20, GoldenRTDBDao.maxSize);
        assertNotNull(GoldenRTDBDao.serverPool);
    }

    @Test
    void job0FailsToLoadWhenPoolCannotBeBuilt(@TempDir Path dir) throws Exception {
        // maxSize under poolSize: the pool refuses, and the class must not load with no pool.
        Files.write(dir.resolve("goldenDb.properties"), Arrays.asList("ip=127.0.0.1", "loginName=admin",
                "password=admin", "point=6327", "poolSize=3", "maxSize=2"));
        URL[] urls = {dir.toUri().toURL(), GoldenRTDBDao.class.getProtectionDomain().getCodeSource().getLocation(),
                ServerImplPool.class.getProtectionDomain().getCodeSource().getLocation()};
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            assertThrows(ExceptionInInitializerError.class, () -> Class.forName(GoldenRTDBDao.class.getName(), true, loader));
        }
    }

    @Test
    void job1CreatesPointAndRefusesTagInUse() throws Exception {
        MinPoint p = point("j1", "j1.a", ValueType.RTDB_INT32);
        assertTrue(p.getId() > 0);
        assertThrows(Exception.class, () -> point("j1", "j1.a", ValueType.RTDB_INT32));
    }

    @Test
    void job2LooksUpByTag() throws Exception {
        MinPoint a = point("j2", "j2.a", ValueType.RTDB_REAL32);
        MinPoint b = point("j2", "j2.b", ValueType.RTDB_INT16);
        List<MinPoint> found = GoldenRTDBDao.searchMinPointProperty(new String[]{"j2.b", "j2.none", "j2.a"});
        assertEquals(Arrays.asList(b.getId(), a.getId()), found.stream().map(MinPoint::getId).collect(Collectors.toList()));
        MinPoint props = GoldenRTDBDao.getPointsProperties(new String[]{"j2.a"}).get(0);
        assertEquals("j2", props.getTableName());
        assertEquals(ValueType.RTDB_REAL32, props.getValueType());
    }

    @Test
    void job3LooksUpById() throws Exception {
        MinPoint a = point("j3", "j3.a", ValueType.RTDB_INT64);
        List<FullPoint> found = GoldenRTDBDao.getPointsProperties(new int[]{a.getId(), -1});
        assertEquals(1, found.size());
        assertEquals("j3.a", found.get(0).getTagName());
    }

    @Test
    void job4SearchesInBatchesSorted() throws Exception {
        int c = point("j4", "j4.c", ValueType.RTDB_INT32).getId();
        int a = point("j4", "j4.a", ValueType.RTDB_INT32).getId();
        int b = point("j4", "j4.b", ValueType.RTDB_INT32).getId();
        SearchCondition condition = new SearchCondition();
        condition.setTableMask("j4");
        assertEquals(Arrays.asList(a, b, c), GoldenRTDBDao.searchInBatches(0, condition, 10, DataSort.SORT_BY_TAG));
        assertEquals(Arrays.asList(a), GoldenRTDBDao.searchInBatches(1, condition, 1, DataSort.SORT_BY_ID));
        condition.setTableMask(null);
        condition.setTagMask("j4.?");
        List<FullPoint> points = GoldenRTDBDao.getPointsProperties(0, condition, 10, DataSort.SORT_BY_ID);
        assertEquals(Arrays.asList("j4.c", "j4.a", "j4.b"), points.stream().map(MinPoint::getTagName).collect(Collectors.toList()));
        condition.setTagMask("j4*b");
        assertEquals(Arrays.asList(b), GoldenRTDBDao.searchInBatches(0, condition, 10, DataSort.SORT_BY_ID));
    }

    @Test
    void job5UpdatesProperties() throws Exception {
        MinPoint a = point("j5", "j5.a", ValueType.RTDB_INT32);
        FullPoint f = GoldenRTDBDao.getPointsProperties(new int[]{a.getId()}).get(0);
        f.setTagName("j5.renamed");
        f.setDesc("pump");
        f.setUnit("kW");
        f.setValueType(ValueType.RTDB_REAL64);
        GoldenRTDBDao.updatePointProperty(f);
        assertTrue(GoldenRTDBDao.searchMinPointProperty(new String[]{"j5.a"}).isEmpty());
        FullPoint after = GoldenRTDBDao.getPointsProperties(new int[]{a.getId()}).get(0);
        assertEquals(Arrays.asList("j5.renamed", "pump", "kW", ValueType.RTDB_REAL64),
                Arrays.asList(after.getTagName(), after.getDesc(), after.getUnit(), after.getValueType()));
        f.setId(-1);
        assertThrows(Exception.class, () -> GoldenRTDBDao.updatePointProperty(f));
    }

    @Test
    void job6RemovesRecoversAndPurges() throws Exception {
        int a = point("j6", "j6.a", ValueType.RTDB_INT32).getId();
        int b = point("j6.other", "j6.b", ValueType.RTDB_INT32).getId();
        int other = lastTableId();
        GoldenRTDBDao.removePointById(a);
        assertTrue(GoldenRTDBDao.searchMinPointProperty(new String[]{"j6.a"}).isEmpty());
        assertTrue(GoldenRTDBDao.getPointsProperties(new int[]{a}).isEmpty());
        assertEquals(0, GoldenRTDBDao.getTableSizeByName("j6"));
        GoldenRTDBDao.recoverPoint(other, a);
        assertEquals(2, GoldenRTDBDao.getTableSizeByName("j6.other"));
        assertEquals("j6.other", GoldenRTDBDao.searchMinPointProperty(new String[]{"j6.a"}).get(0).getTableName());
        GoldenRTDBDao.removePointById(a);
        GoldenRTDBDao.purgePoint(a);
        assertThrows(Exception.class, () -> GoldenRTDBDao.purgePoint(a));
        assertThrows(Exception.class, () -> GoldenRTDBDao.recoverPoint(other, a));
        assertThrows(Exception.class, () -> GoldenRTDBDao.purgePoint(b));
    }

    @Test
    void job7CountsTables() throws Exception {
        point("j7", "j7.a", ValueType.RTDB_INT32);
        point("j7", "j7.b", ValueType.RTDB_INT32);
        assertEquals(2, GoldenRTDBDao.getTableSizeById(lastTableId()));
        assertEquals(2, GoldenRTDBDao.getTableSizeByName("j7"));
        assertThrows(Exception.class, () -> GoldenRTDBDao.getTableSizeByName("j7.none"));
    }

    @Test
    void job8WritesArchivedValues() throws Exception {
        int id = point("j8", "j8.a", ValueType.RTDB_REAL64).getId();
        assertTrue(GoldenRTDBDao.putFloatSingleValue(new DoubleData(id, at(0), 1.5)));
        assertEquals(false, GoldenRTDBDao.putFloatSingleValue(new DoubleData(-1, at(0), 1.5)));
        List<OriginalData> rows = Arrays.asList(data("j8.a", 1000, 2.5), data("j8.none", 1000, 9), data("j8.a", 2000, 3.5));
        assertEquals(2, GoldenRTDBDao.putArchivedHistoryValues(rows));
        assertEquals(Arrays.asList(1.5, 2.5, 3.5), doubles(GoldenRTDBDao.getDoubleArchivedValuesById(id, at(0), at(2000))));
    }

    @Test
    void job9ReadsArchivedValuesRounded() throws Exception {
        int id = point("j9", "j9.a", ValueType.RTDB_REAL64).getId();
        archive("j9.a", 2.675, 1.123456789, 3.4);
        assertEquals(2, GoldenRTDBDao.getArchivedValuesCount("j9.a", at(500), at(2000)));
        assertEquals(Arrays.asList(3L, 1L, 3L), GoldenRTDBDao.getIntArchivedValuesByTag("j9.a", at(0), at(2000))
                .stream().map(IntData::getValue).collect(Collectors.toList()));
        assertEquals(Arrays.asList(2.675, 1.12346, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesByTag("j9.a", at(0), at(2000))));
        assertEquals(Arrays.asList(2.68, 1.12, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesByTag("j9.a", at(0), at(2000), 2)));
        assertEquals(Arrays.asList(2.675, 1.123456789, 3.4), doubles(GoldenRTDBDao.getDoubleArchivedValuesById(id, at(0), at(2000))));
        assertNull(GoldenRTDBDao.getIntArchivedValuesByTag("j9.a", at(3000), at(4000)));
        assertNull(GoldenRTDBDao.getDoubleArchivedValuesByTag("j9.a", at(3000), at(4000)));
    }

    @Test
    void job10ReadsSingleValueByMode() throws Exception {
        point("j10", "j10.a", ValueType.RTDB_REAL64);
        archive("j10.a", 10, 20);
        assertEquals(20, GoldenRTDBDao.getFloatSingleValue("j10.a", at(1000), RtdbHisMode.RTDB_EXACT).getValue());
        assertNull(GoldenRTDBDao.getFloatSingleValue("j10.a", at(500), RtdbHisMode.RTDB_EXACT));
        DoubleData previous = GoldenRTDBDao.getFloatSingleValue("j10.a", at(500), RtdbHisMode.RTDB_PREVIOUS);
        assertEquals(Arrays.asList(10.0, at(0)), Arrays.asList(previous.getValue(), previous.getDateTime()));
        assertEquals(20, GoldenRTDBDao.getFloatSingleValue("j10.a", at(500), RtdbHisMode.RTDB_NEXT).getValue());
        assertEquals(12.5, GoldenRTDBDao.getFloatSingleValue("j10.a", at(250), RtdbHisMode.RTDB_INTER).getValue());
        assertNull(GoldenRTDBDao.getFloatSingleValue("j10.a", at(1500), RtdbHisMode.RTDB_INTER));
    }

    @Test
    void job11ReadsIntervalAndInterpolatedValues() throws Exception {
        MinPoint p = new MinPoint();
        p.setTableName("j11");
        p.setTagName("j11.a");
        p.setDesc("flow");
        GoldenRTDBDao.insertMinPoint(p);
        archive("j11.a", 10, 20);
        assertEquals(Arrays.asList(10.0, 15.0, 20.0), doubles(GoldenRTDBDao.getFloatIntervalValues("j11.a", 500L, 4, at(0))));
        List<OriginalData> rows = GoldenRTDBDao.getFloatInterpoValues("j11.a", 5, at(0), at(1000));
        assertEquals(Arrays.asList(10.0, 12.5, 15.0, 17.5, 20.0), rows.stream().map(OriginalData::getValue).collect(Collectors.toList()));
        assertEquals(Arrays.asList("j11.a", "flow", at(250)), Arrays.asList(rows.get(1).getTag(), rows.get(1).getTagDesc(), rows.get(1).getTime()));
    }

    @Test
    void job12ReadsFilteredValues() throws Exception {
        point("j12", "j12.a", ValueType.RTDB_REAL64);
        archive("j12.a", 1, 5, 9);
        assertEquals(Arrays.asList(9.0), doubles(GoldenRTDBDao.getFloatArchivedValuesFilt("j12.a", "> 5", at(0), at(2000))));
        assertEquals(Arrays.asList(1.0, 5.0), doubles(GoldenRTDBDao.getFloatArchivedValuesFilt("j12.a", "j12.a<=5", at(0), at(2000))));
        assertThrows(Exception.class, () -> GoldenRTDBDao.getFloatArchivedValuesFilt("j12.a", "> 4 and < 8", at(0), at(2000)));
    }

    @Test
    void job13SummarisesPeriods() throws Exception {
        point("j13", "j13.a", ValueType.RTDB_REAL64);
        archive("j13.a", 1, 2, 3, 4);
        SummaryEntity whole = GoldenRTDBDao.getNumberSummaryByTag("j13.a", at(0), at(3000));
        assertArrayEquals(new double[]{4, 1, 4, 10, 2.5},
                new double[]{whole.getCount(), whole.getMin(), whole.getMax(), whole.getSum(), whole.getAverage()});
        List<SummaryEntity> slices = GoldenRTDBDao.getNumberSummaryInBatches("j13.a", 10, 1000, at(0), at(3000));
        assertEquals(Arrays.asList(1, 1, 2), slices.stream().map(SummaryEntity::getCount).collect(Collectors.toList()));
        assertEquals(at(3000), slices.get(2).getEndTime());
        assertEquals(2, GoldenRTDBDao.getNumberSummaryInBatches("j13.a", 2, 1000, at(0), at(3000)).size());
        SummaryEntity fit = GoldenRTDBDao.getNumberSummaryByTagFit("j13.a", ">= 3", at(0), at(3000));
        assertArrayEquals(new double[]{2, 7}, new double[]{fit.getCount(), fit.getSum()});
        assertThrows(Exception.class, () -> GoldenRTDBDao.getNumberSummaryByTagFit("j13.a", "big", at(0), at(3000)));
    }

    @Test
    void job14WritesCurrentValuesAsWholeNumbers() throws Exception {
        point("j14", "j14.a", ValueType.RTDB_INT32);
        assertEquals(1, GoldenRTDBDao.putArchivedValues(Arrays.asList(data("j14.none", 0, 1), data("j14.a", 0, 2.6))));
        assertEquals(3L, GoldenRTDBDao.getIntSnapshotsByTags(new String[]{"j14.a"}).get(0).getValue());
    }

    @Test
    void job15ReadsCurrentValues() throws Exception {
        int a = point("j15", "j15.a", ValueType.RTDB_INT32).getId();
        int b = point("j15", "j15.b", ValueType.RTDB_INT32).getId();
        GoldenRTDBDao.putArchivedValues(Arrays.asList(data("j15.a", 0, 7), data("j15.b", 0, 8)));
        assertEquals(Arrays.asList(8L, 7L), GoldenRTDBDao.getIntSnapshotsByTags(new String[]{"j15.b", "j15.a"})
                .stream().map(IntData::getValue).collect(Collectors.toList()));
        assertEquals(Arrays.asList(8.0, 7.0), doubles(GoldenRTDBDao.getDoubleSnapshotsByTags(new String[]{"j15.b", "j15.a"})));
        assertEquals(7L, GoldenRTDBDao.getBatchIntSnapshotByIds(new int[]{a}).get(0).getValue());
        assertEquals(Arrays.asList(8.0), doubles(GoldenRTDBDao.getBatchDoubleSnapshotByIds(new int[]{b})));
        List<OriginalData> rows = GoldenRTDBDao.getSnapshotsBySourceCode(new String[]{"j15.a", "j15.none", "j15.b"});
        assertEquals(Arrays.asList("j15.a:7.0", "j15.b:8.0"), rows.stream().map(o -> o.getTag() + ":" + o.getValue()).collect(Collectors.toList()));
        assertEquals(at(0), rows.get(0).getTime());
        assertThrows(Exception.class, () -> GoldenRTDBDao.getSnapshotsBySourceCode(new String[0]));
    }

    @Test
    void job16FlushesQueuedValuesToArchive() throws Exception {
        point("j16", "j16.a", ValueType.RTDB_INT32);
        GoldenRTDBDao.putArchivedValues(Arrays.asList(data("j16.a", 0, 5)));
        assertEquals(0, GoldenRTDBDao.getArchivedValuesCount("j16.a", at(0), at(0)));
        assertEquals(1, GoldenRTDBDao.flushArchivedValues(lastTableId()));
        assertEquals(1, GoldenRTDBDao.getArchivedValuesCount("j16.a", at(0), at(0)));
        assertEquals(0, GoldenRTDBDao.flushArchivedValues(lastTableId()));
    }

    @Test
    void job17ReadsOriginalDataByValueType() throws Exception {
        point("j17", "j17.int", ValueType.RTDB_INT32);
        point("j17", "j17.real", ValueType.RTDB_REAL64);
        point("j17", "j17.text", ValueType.RTDB_STRING);
        archive("j17.int", 2.6);
        archive("j17.real", 1.123456789);
        List<OriginalData> ints = GoldenRTDBDao.getOriginalDataByTag("j17.int", at(0), at(0));
        assertEquals(Arrays.asList("j17.int", at(0), 3.0), Arrays.asList(ints.get(0).getTag(), ints.get(0).getTime(), ints.get(0).getValue()));
        assertEquals(1.12346, GoldenRTDBDao.getOriginalDataByTag("j17.real", at(0), at(0)).get(0).getValue());
        assertTrue(GoldenRTDBDao.getOriginalDataByTag("j17.none", at(0), at(0)).isEmpty());
        assertThrows(RuntimeException.class, () -> GoldenRTDBDao.getOriginalDataByTag("j17.text", at(0), at(0)));
    }

    @Test
    void job18PrintsSubscribedChanges() throws Exception {
        point("j18", "j18.a", ValueType.RTDB_INT32);
        assertEquals(1, GoldenRTDBDao.subscribeSnapshots(new String[]{"j18.a", "j18.none"}));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GoldenRTDBDao.putArchivedValues(Arrays.asList(data("j18.a", 0, 4)));
        }
        finally {
            System.setOut(out);
        }
        assertEquals("j18.a:4:" + at(0), printed.toString().trim());
        assertThrows(Exception.class, () -> GoldenRTDBDao.subscribeSnapshots(new String[0]));
    }
}

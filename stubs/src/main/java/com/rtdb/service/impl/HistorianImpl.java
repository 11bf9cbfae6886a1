/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.impl;

import com.rtdb.api.model.RtdbData;
import com.rtdb.enums.RtdbHisMode;
import com.rtdb.model.DoubleData;
import com.rtdb.model.FullPoint;
import com.rtdb.model.IntData;
import com.rtdb.model.SummaryEntity;
import com.rtdb.service.inter.Historian;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.DoublePredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Archived values on the in-memory server: each point keeps one value a millisecond, in time order.
 */
public class HistorianImpl implements Historian {

    /** One comparison: an optional tag name, an operator and a number. */
    private static final Pattern FILTER = Pattern.compile("\\s*(?:[^<>=!\\s]+\\s*)?([<>]=?|[=!]=)\\s*(\\S+)\\s*");

    private final ServerImpl server;
    private final ServerImplPool pool;

    public HistorianImpl(ServerImpl server) {
        this.server = server;
        this.pool = server.pool;
    }

    @Override
    public int getArchivedValuesCount(String tagName, Date start, Date end) throws Exception {
        return getArchivedValuesCount(id(tagName), start, end);
    }

    @Override
    public int getArchivedValuesCount(int id, Date start, Date end) throws Exception {
        return range(id, start, end).size();
    }

    @Override
    public List<IntData> getIntArchivedValues(String tagName, int count, Date start, Date end) throws Exception {
        // Every row gets quality 0 in this stub, because the archive here keeps only a time and a
        // value for each point; the RTDB client hands back the quality stored with each archived
        // value.
        return getDoubleArchivedValues(tagName, count, start, end).stream()
                .map(d -> new IntData(d.getId(), d.getDateTime(), d.getValue(), (short) 0)).collect(Collectors.toList());
    }

    @Override
    public List<DoubleData> getDoubleArchivedValues(String tagName, int count, Date start, Date end) throws Exception {
        return getDoubleArchivedValues(id(tagName), count, start, end);
    }

    @Override
    public List<DoubleData> getDoubleArchivedValues(int id, int count, Date start, Date end) throws Exception {
        return rows(id, range(id, start, end), v -> true, count);
    }

    @Override
    public DoubleData getFloatSingleValue(String tagName, Date date, RtdbHisMode mode) throws Exception {
        int id = id(tagName);
        NavigableMap<Long, Double> values = pool.archives.get(id);
        long t = date.getTime();
        Double v;
        switch (mode) {
            case RTDB_PREVIOUS:
                return row(id, values.floorEntry(t));
            case RTDB_NEXT:
                return row(id, values.ceilingEntry(t));
            case RTDB_EXACT:
                v = values.get(t);
                break;
            default:
                v = interpolate(values, t);
        }
        return v == null ? null : new DoubleData(id, date, v);
    }

    @Override
    public boolean putFloatSingleValue(DoubleData data) {
        if (pool.find(data.getId()) == null) {
            return false;
        }
        pool.archives.get(data.getId()).put(data.getDateTime().getTime(), data.getValue());
        return true;
    }

    @Override
    public int putArchivedValues(RtdbData[] data) {
        int n = 0;
        for (RtdbData d : data) {
            if (d != null && pool.find(d.getId()) != null) {
                // Only the time and the number are kept here, and the quality and type set on each
                // RtdbData are dropped, whereas the RTDB server archives the quality along with
                // the value.
                pool.archives.get(d.getId()).put(d.getDate().getTime(), ((Number) d.getValue()).doubleValue());
                n++;
            }
        }
        return n;
    }

    @Override
    public List<DoubleData> getFloatIntervalValues(String tagName, long interval, int count, Date date) throws Exception {
        long[] times = new long[count];
        for (int i = 0; i < count; i++) {
            times[i] = date.getTime() + i * interval;
        }
        return interpolate(id(tagName), times);
    }

    @Override
    public List<DoubleData> getFloatInterpoValues(String tagName, int count, Date start, Date end) throws Exception {
        long[] times = new long[count];
        for (int i = 0; i < count; i++) {
            times[i] = count == 1 ? start.getTime() : start.getTime() + (end.getTime() - start.getTime()) * i / (count - 1);
        }
        return interpolate(id(tagName), times);
    }

    @Override
    public List<DoubleData> getFloatArchivedValuesFilt(String tagName, String filter, int count, Date start, Date end) throws Exception {
        int id = id(tagName);
        return rows(id, range(id, start, end), filter(filter), count);
    }

    @Override
    public SummaryEntity getNumberSummary(String tagName, Date start, Date end) throws Exception {
        return summary(start.getTime(), end.getTime(), range(id(tagName), start, end).values());
    }

    @Override
    public SummaryEntity getNumberSummaryFit(String tagName, String filter, Date start, Date end) throws Exception {
        DoublePredicate pass = filter(filter);
        return summary(start.getTime(), end.getTime(), range(id(tagName), start, end).values().stream()
                .filter(pass::test).collect(Collectors.toList()));
    }

    @Override
    public List<SummaryEntity> getNumberSummaryInBatches(String tagName, int count, long interval, Date start, Date end) throws Exception {
        if (interval < 1) {
            throw new Exception("interval under 1 ms: " + interval);
        }
        NavigableMap<Long, Double> values = range(id(tagName), start, end);
        List<SummaryEntity> list = new ArrayList<>();
        for (long t = start.getTime(); list.size() < count; t += interval) {
            boolean last = t + interval >= end.getTime();
            long to = last ? end.getTime() : t + interval;
            list.add(summary(t, to, values.subMap(t, true, to, last).values()));
            if (last) {
                break;
            }
        }
        return list;
    }

    @Override
    public int flushArchivedValues(int tableId) throws Exception {
        String table = pool.tableName(tableId);
        int n = 0;
        for (FullPoint p : pool.points.values()) {
            if (table.equals(p.getTableName()) && pool.find(p.getId()) != null && pool.queued.containsKey(p.getId())) {
                for (IntData d : pool.queued.remove(p.getId())) {
                    pool.archives.get(p.getId()).put(d.getDateTime().getTime(), (double) d.getValue());
                }
                n++;
            }
        }
        return n;
    }

    @Override
    public void close() {
        pool.release(server);
    }

    /**
     * @return the id of the live point with that tag name
     */
    private int id(String tagName) throws Exception {
        FullPoint p = pool.find(tagName);
        if (p == null) {
            throw new Exception("no live point has tag " + tagName);
        }
        return p.getId();
    }

    /**
     * @return the point's archived values from start to end, both included
     */
    private NavigableMap<Long, Double> range(int id, Date start, Date end) throws Exception {
        pool.live(id);
        return pool.archives.get(id).subMap(start.getTime(), true, end.getTime(), true);
    }

    private static DoubleData row(int id, Map.Entry<Long, Double> e) {
        return e == null ? null : new DoubleData(id, new Date(e.getKey()), e.getValue());
    }

    private static List<DoubleData> rows(int id, NavigableMap<Long, Double> values, DoublePredicate pass, int count) {
        return values.entrySet().stream().filter(e -> pass.test(e.getValue())).limit(count)
                .map(e -> row(id, e)).collect(Collectors.toList());
    }

    /**
     * @return the value at each time, interpolated; times outside the archived span give none
     */
    private List<DoubleData> interpolate(int id, long[] times) {
        List<DoubleData> list = new ArrayList<>();
        for (long t : times) {
            Double v = interpolate(pool.archives.get(id), t);
            if (v != null) {
                list.add(new DoubleData(id, new Date(t), v));
            }
        }
        return list;
    }

    /**
     * @return the value at t, linear between the values around it, or null outside them
     */
    private static Double interpolate(NavigableMap<Long, Double> values, long t) {
        Map.Entry<Long, Double> before = values.floorEntry(t);
        Map.Entry<Long, Double> after = values.ceilingEntry(t);
        if (before == null || after == null) {
            return null;
        }
        if (before.getKey().equals(after.getKey())) {
            return before.getValue();
        }
        return before.getValue() + (after.getValue() - before.getValue()) * (t - before.getKey()) / (after.getKey() - before.getKey());
    }

    /**
     * @return the test of a filter that is one comparison of the value with a number
     */
    private static DoublePredicate filter(String filter) throws Exception {
        Matcher m = FILTER.matcher(filter);
        if (!m.matches()) {
            throw new Exception("not one comparison: " + filter);
        }
        double n = Double.parseDouble(m.group(2));
        switch (m.group(1)) {
            case ">":
                return v -> v > n;
            case ">=":
                return v -> v >= n;
            case "<":
                return v -> v < n;
            case "<=":
                return v -> v <= n;
            case "==":
                return v -> v == n;
            default:
                return v -> v != n;
        }
    }

    private static SummaryEntity summary(long start, long end, Collection<Double> values) {
        DoubleSummaryStatistics s = values.stream().mapToDouble(Double::doubleValue).summaryStatistics();
        boolean none = s.getCount() == 0;
        return new SummaryEntity(new Date(start), new Date(end), (int) s.getCount(),
                none ? 0 : s.getMin(), none ? 0 : s.getMax(), s.getSum(), s.getAverage());
    }
}

/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.impl;

import com.rtdb.enums.DataSort;
import com.rtdb.model.Entity;
import com.rtdb.model.FullPoint;
import com.rtdb.model.MinPoint;
import com.rtdb.model.SearchCondition;
import com.rtdb.service.inter.Base;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Points, tables and the recycle bin on the in-memory server.
 */
public class BaseImpl implements Base {

    private final ServerImpl server;
    private final ServerImplPool pool;

    public BaseImpl(ServerImpl server) {
        this.server = server;
        this.pool = server.pool;
    }

    @Override
    public List<MinPoint> findPoints(String[] tagNames) {
        List<MinPoint> list = new ArrayList<>();
        for (String tagName : tagNames) {
            FullPoint p = pool.find(tagName);
            if (p != null) {
                list.add(copy(p, new MinPoint()));
            }
        }
        return list;
    }

    @Override
    public Entity<MinPoint> getPointsProperties(String[] tagNames) {
        return new Entity<>(findPoints(tagNames));
    }

    @Override
    public Entity<FullPoint> getPointsProperties(int[] ids) {
        List<FullPoint> list = new ArrayList<>();
        for (int id : ids) {
            FullPoint p = pool.find(id);
            if (p != null) {
                FullPoint c = copy(p, new FullPoint());
                c.setUnit(p.getUnit());
                list.add(c);
            }
        }
        return new Entity<>(list);
    }

    @Override
    public void insertMinPoint(MinPoint minPoint) throws Exception {
        if (isEmpty(minPoint.getTagName()) || isEmpty(minPoint.getTableName())) {
            throw new Exception("a point needs a tag name and a table name");
        }
        if (pool.find(minPoint.getTagName()) != null) {
            throw new Exception("tag name in use: " + minPoint.getTagName());
        }
        if (!pool.tables.contains(minPoint.getTableName())) {
            pool.tables.add(minPoint.getTableName());
        }
        minPoint.setId(++pool.lastPointId);
        pool.points.put(minPoint.getId(), copy(minPoint, new FullPoint()));
        pool.archives.put(minPoint.getId(), new TreeMap<>());
    }

    @Override
    public void updatePointProperty(FullPoint fullPoint) throws Exception {
        FullPoint p = pool.live(fullPoint.getId());
        p.setTagName(fullPoint.getTagName());
        p.setDesc(fullPoint.getDesc());
        p.setValueType(fullPoint.getValueType());
        p.setUnit(fullPoint.getUnit());
    }

    @Override
    public Entity<Integer> searchInBatches(int start, SearchCondition condition, int count, DataSort sort) {
        Pattern tag = mask(condition.getTagMask());
        Pattern table = mask(condition.getTableMask());
        Comparator<FullPoint> order = sort == DataSort.SORT_BY_TAG
                ? Comparator.comparing(FullPoint::getTagName) : Comparator.comparing(FullPoint::getId);
        return new Entity<>(pool.points.values().stream()
                .filter(p -> !pool.recycled.contains(p.getId()))
                .filter(p -> tag.matcher(p.getTagName()).matches() && table.matcher(p.getTableName()).matches())
                .sorted(order).skip(start).limit(count).map(FullPoint::getId).collect(Collectors.toList()));
    }

    @Override
    public void removePointById(int pointId) throws Exception {
        pool.recycled.add(pool.live(pointId).getId());
    }

    @Override
    public void recoverPoint(int tableId, int pointId) throws Exception {
        String table = pool.tableName(tableId);
        if (!pool.recycled.remove(pointId)) {
            throw new Exception("not in the recycle bin: " + pointId);
        }
        pool.points.get(pointId).setTableName(table);
    }

    @Override
    public void purgePoint(int pointId) throws Exception {
        if (!pool.recycled.remove(pointId)) {
            throw new Exception("not in the recycle bin: " + pointId);
        }
        pool.points.remove(pointId);
        pool.archives.remove(pointId);
        pool.snapshots.remove(pointId);
        pool.queued.remove(pointId);
        pool.subscribers.remove(pointId);
    }

    @Override
    public int[] getTableIds() {
        return IntStream.rangeClosed(1, pool.tables.size()).toArray();
    }

    @Override
    public int getTableSizeById(int tableId) throws Exception {
        String table = pool.tableName(tableId);
        return (int) pool.points.values().stream()
                .filter(p -> !pool.recycled.contains(p.getId()) && p.getTableName().equals(table)).count();
    }

    @Override
    public int getTableSizeByName(String tableName) throws Exception {
        return getTableSizeById(pool.tables.indexOf(tableName) + 1);
    }

    @Override
    public void close() {
        pool.release(server);
    }

    private static <T extends MinPoint> T copy(MinPoint from, T to) {
        to.setId(from.getId());
        to.setTableName(from.getTableName());
        to.setTagName(from.getTagName());
        to.setDesc(from.getDesc());
        to.setValueType(from.getValueType());
        return to;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * @return a pattern of the mask, where * is any run of characters and ? one; a null or empty mask matches all
     */
    private static Pattern mask(String mask) {
        if (isEmpty(mask)) {
            return Pattern.compile(".*");
        }
        StringBuilder regex = new StringBuilder();
        for (char c : mask.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString());
    }
}

/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.impl;

import com.rtdb.api.callbackInter.RSDataChange;
import com.rtdb.model.FullPoint;
import com.rtdb.model.IntData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A pool of connections to one server, whose data (points, tables, archives, snapshots and
 * subscriptions) it keeps in memory for all of them. ip, port, login name and password are kept
 * but reach no network.
 */
public class ServerImplPool {

    final String ip;
    final int port;
    final String loginName;
    final String password;
    private final int maxSize;
    private final Deque<ServerImpl> idle = new ArrayDeque<>();
    private int opened;

    /** Table names; a table's id is its index + 1. */
    final List<String> tables = new ArrayList<>();
    /** Every point, live or in the recycle bin, by id. */
    final Map<Integer, FullPoint> points = new LinkedHashMap<>();
    /** The ids of the points in the recycle bin. */
    final Set<Integer> recycled = new HashSet<>();
    /** Each point's archived values: time in ms to value. */
    final Map<Integer, TreeMap<Long, Double>> archives = new HashMap<>();
    final Map<Integer, IntData> snapshots = new HashMap<>();
    /** Snapshot values waiting for flushArchivedValues. */
    final Map<Integer, List<IntData>> queued = new HashMap<>();
    final Map<Integer, List<RSDataChange>> subscribers = new HashMap<>();
    int lastPointId;

    /**
     * Opens poolSize connections at once, and more on demand up to maxSize.
     *
     * @throws Exception when poolSize is over maxSize or maxSize is under 1
     */
    public ServerImplPool(String ip, int port, String loginName, String password, int poolSize, int maxSize) throws Exception {
        if (maxSize < 1 || poolSize > maxSize) {
            throw new Exception("pool size " + poolSize + " and max size " + maxSize + " do not fit");
        }
        this.ip = ip;
        this.port = port;
        this.loginName = loginName;
        this.password = password;
        this.maxSize = maxSize;
        for (; opened < poolSize; opened++) {
            idle.push(new ServerImpl(this));
        }
    }

    /**
     * Lends an idle connection, opening one where none is idle.
     *
     * @throws Exception when all maxSize connections are lent
     */
    public synchronized ServerImpl getServerImpl() throws Exception {
        if (!idle.isEmpty()) {
            return idle.pop();
        }
        if (opened == maxSize) {
            throw new Exception("all " + maxSize + " connections are lent");
        }
        opened++;
        return new ServerImpl(this);
    }

    synchronized void release(ServerImpl server) {
        idle.push(server);
    }

    /**
     * @return the name of the table with that id
     * @throws Exception when no table has that id
     */
    String tableName(int tableId) throws Exception {
        if (tableId < 1 || tableId > tables.size()) {
            throw new Exception("no table has id " + tableId);
        }
        return tables.get(tableId - 1);
    }

    /**
     * @return the live point with that tag name, or null
     */
    FullPoint find(String tagName) {
        for (FullPoint p : points.values()) {
            if (!recycled.contains(p.getId()) && p.getTagName().equals(tagName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the live point with that id, or null
     */
    FullPoint find(int id) {
        return recycled.contains(id) ? null : points.get(id);
    }

    /**
     * @return the live point with that id
     * @throws Exception when no live point has that id
     */
    FullPoint live(int id) throws Exception {
        FullPoint p = find(id);
        if (p == null) {
            throw new Exception("no live point has id " + id);
        }
        return p;
    }
}

/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.impl;

import com.rtdb.api.callbackInter.RSDataChange;
import com.rtdb.api.model.RtdbData;
import com.rtdb.model.DoubleData;
import com.rtdb.model.Entity;
import com.rtdb.model.IntData;
import com.rtdb.model.MinPoint;
import com.rtdb.service.inter.Snapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Current values on the in-memory server: each point has at most one.
 */
public class SnapshotImpl implements Snapshot {

    private final ServerImpl server;
    private final ServerImplPool pool;

    public SnapshotImpl(ServerImpl server) {
        this.server = server;
        this.pool = server.pool;
    }

    @Override
    public int putIntSnapshots(List<IntData> data) {
        int n = 0;
        for (IntData d : data) {
            if (pool.find(d.getId()) == null) {
                continue;
            }
            IntData value = new IntData(d.getId(), d.getDateTime(), d.getValue(), d.getQuality());
            pool.snapshots.put(d.getId(), value);
            pool.queued.computeIfAbsent(d.getId(), k -> new ArrayList<>()).add(value);
            RtdbData change = new RtdbData();
            change.setId(d.getId());
            change.setDate(d.getDateTime());
            change.setValue(value.getValue());
            change.setQuality(d.getQuality());
            RtdbData[] changes = {change};
            pool.subscribers.getOrDefault(d.getId(), Collections.emptyList()).forEach(c -> c.run(changes));
            n++;
        }
        return n;
    }

    @Override
    public Entity<IntData> getIntSnapshots(String[] tagNames) {
        return getIntSnapshots(ids(tagNames));
    }

    @Override
    public Entity<IntData> getIntSnapshots(int[] ids) {
        return read(ids, s -> new IntData(s.getId(), s.getDateTime(), s.getValue(), s.getQuality()));
    }

    @Override
    public Entity<DoubleData> getDoubleSnapshots(String[] tagNames) {
        return getDoubleSnapshots(ids(tagNames));
    }

    @Override
    public Entity<DoubleData> getDoubleSnapshots(int[] ids) {
        return read(ids, s -> new DoubleData(s.getId(), s.getDateTime(), s.getValue()));
    }

    @Override
    public int subscribeSnapshots(String[] tagNames, RSDataChange callback) {
        int[] ids = ids(tagNames);
        for (int id : ids) {
            pool.subscribers.computeIfAbsent(id, k -> new ArrayList<>()).add(callback);
        }
        return ids.length;
    }

    @Override
    public void close() {
        pool.release(server);
    }

    /**
     * @return the ids of the live points that have the tag names; unknown tags are skipped
     */
    private int[] ids(String[] tagNames) {
        return Arrays.stream(tagNames).map(pool::find).filter(Objects::nonNull).mapToInt(MinPoint::getId).toArray();
    }

    private <T> Entity<T> read(int[] ids, Function<IntData, T> as) {
        List<T> list = new ArrayList<>();
        for (int id : ids) {
            if (pool.find(id) != null && pool.snapshots.containsKey(id)) {
                list.add(as.apply(pool.snapshots.get(id)));
            }
        }
        return new Entity<>(list);
    }
}

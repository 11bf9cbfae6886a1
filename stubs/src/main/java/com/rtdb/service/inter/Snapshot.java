/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.inter;

import com.rtdb.api.callbackInter.RSDataChange;
import com.rtdb.model.DoubleData;
import com.rtdb.model.Entity;
import com.rtdb.model.IntData;

import java.util.List;

/**
 * Current values (snapshots) of the server's points, over one lent connection.
 */
public interface Snapshot {

    /**
     * Sets each value as its point's snapshot, queues it for archiving and runs the point's
     * subscriptions; unknown ids are skipped.
     *
     * @return how many were written
     */
    int putIntSnapshots(List<IntData> data) throws Exception;

    /**
     * @return the snapshot of each given live point that has one, in the order given
     */
    Entity<IntData> getIntSnapshots(String[] tagNames) throws Exception;

    /**
     * @return the snapshot of each given live point that has one, in the order given
     */
    Entity<IntData> getIntSnapshots(int[] ids) throws Exception;

    /**
     * @return the snapshot of each given live point that has one, in the order given
     */
    Entity<DoubleData> getDoubleSnapshots(String[] tagNames) throws Exception;

    /**
     * @return the snapshot of each given live point that has one, in the order given
     */
    Entity<DoubleData> getDoubleSnapshots(int[] ids) throws Exception;

    /**
     * Registers the callback on the server for each given live point; it outlives this connection.
     *
     * @return how many points were subscribed
     */
    int subscribeSnapshots(String[] tagNames, RSDataChange callback) throws Exception;

    /**
     * Gives the connection back to the pool.
     */
    void close();
}

/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.api.callbackInter;

import com.rtdb.api.model.RtdbData;

/**
 * Callback of a snapshot subscription.
 */
public interface RSDataChange {

    /**
     * Runs with the values just written to subscribed points.
     *
     * @param data the new values
     */
    void run(RtdbData[] data);
}

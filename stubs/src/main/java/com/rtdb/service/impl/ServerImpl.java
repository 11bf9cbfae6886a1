/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.impl;

/**
 * One connection lent by a ServerImplPool to the server that the pool's connections share.
 */
public class ServerImpl {

    final ServerImplPool pool;

    ServerImpl(ServerImplPool pool) {
        this.pool = pool;
    }
}

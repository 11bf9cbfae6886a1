/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.enums;

/**
 * How a single historical value is picked: at the time exactly, the one before, the one after, or
 * interpolated between the two.
 */
public enum RtdbHisMode {
    RTDB_EXACT, RTDB_PREVIOUS, RTDB_NEXT, RTDB_INTER
}

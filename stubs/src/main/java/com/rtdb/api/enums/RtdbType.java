/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.api.enums;

/**
 * The type a value is written as.
 */
public enum RtdbType {
    RTDB_REAL64
}

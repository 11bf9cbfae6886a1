/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.enums;

/**
 * The value type of a point.
 */
public enum ValueType {
    RTDB_BOOL, RTDB_INT16, RTDB_INT32, RTDB_INT64, RTDB_REAL32, RTDB_REAL64, RTDB_STRING
}

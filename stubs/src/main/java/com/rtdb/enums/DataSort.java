/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.enums;

/**
 * The order in which a point search returns its ids.
 */
public enum DataSort {
    SORT_BY_ID, SORT_BY_TAG
}

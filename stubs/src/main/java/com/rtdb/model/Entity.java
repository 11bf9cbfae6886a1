/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.model;

import java.util.List;

/**
 * A list of results.
 *
 * @param <T> the type of a result
 */
public class Entity<T> {

    private final List<T> list;

    public Entity(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }
}

/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.inter;

import com.rtdb.enums.DataSort;
import com.rtdb.model.Entity;
import com.rtdb.model.FullPoint;
import com.rtdb.model.MinPoint;
import com.rtdb.model.SearchCondition;

import java.util.List;

/**
 * Points, tables and the recycle bin of the server, over one lent connection.
 */
public interface Base {

    /**
     * @return a copy of each live point that has one of the tags, in their order; unknown tags are skipped
     */
    List<MinPoint> findPoints(String[] tagNames) throws Exception;

    /**
     * @return the same as findPoints
     */
    Entity<MinPoint> getPointsProperties(String[] tagNames) throws Exception;

    /**
     * @return a copy of each live point that has one of the ids, in their order
     */
    Entity<FullPoint> getPointsProperties(int[] ids) throws Exception;

    /**
     * Makes a point, and its table where no table has that name; sets the new id on the point given.
     */
    void insertMinPoint(MinPoint minPoint) throws Exception;

    /**
     * Sets tag name, description, value type and unit of the live point with that id.
     */
    void updatePointProperty(FullPoint fullPoint) throws Exception;

    /**
     * @return the ids of the live points that match, sorted, skipping the first start, at most count
     */
    Entity<Integer> searchInBatches(int start, SearchCondition condition, int count, DataSort sort) throws Exception;

    /**
     * Moves a live point, with its data, to the recycle bin.
     */
    void removePointById(int pointId) throws Exception;

    /**
     * Moves a point from the recycle bin back, into that table.
     */
    void recoverPoint(int tableId, int pointId) throws Exception;

    /**
     * Deletes a point in the recycle bin and all its data for good.
     */
    void purgePoint(int pointId) throws Exception;

    /**
     * @return the ids of all tables, ascending
     */
    int[] getTableIds() throws Exception;

    /**
     * @return how many live points the table holds
     */
    int getTableSizeById(int tableId) throws Exception;

    /**
     * @return how many live points the table holds
     */
    int getTableSizeByName(String tableName) throws Exception;

    /**
     * Gives the connection back to the pool.
     */
    void close();
}

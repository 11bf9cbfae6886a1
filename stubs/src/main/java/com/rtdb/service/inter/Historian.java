/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.service.inter;

import com.rtdb.api.model.RtdbData;
import com.rtdb.enums.RtdbHisMode;
import com.rtdb.model.DoubleData;
import com.rtdb.model.IntData;
import com.rtdb.model.SummaryEntity;

import java.util.Date;
import java.util.List;

/**
 * Archived (historical) values of the server's points, over one lent connection. Ranges include
 * both ends; a filter is one comparison of the value with a number, such as "> 5" or "tag <= 5".
 */
public interface Historian {

    /**
     * @return how many archived values of the point lie in the range
     */
    int getArchivedValuesCount(String tagName, Date start, Date end) throws Exception;

    /**
     * @return how many archived values of the point lie in the range
     */
    int getArchivedValuesCount(int id, Date start, Date end) throws Exception;

    /**
     * @return the first count values of the range, in time order, rounded to whole numbers
     */
    List<IntData> getIntArchivedValues(String tagName, int count, Date start, Date end) throws Exception;

    /**
     * @return the first count values of the range, in time order
     */
    List<DoubleData> getDoubleArchivedValues(String tagName, int count, Date start, Date end) throws Exception;

    /**
     * @return the first count values of the range, in time order
     */
    List<DoubleData> getDoubleArchivedValues(int id, int count, Date start, Date end) throws Exception;

    /**
     * @return the value at the date that the mode picks, or null where there is none
     */
    DoubleData getFloatSingleValue(String tagName, Date date, RtdbHisMode mode) throws Exception;

    /**
     * @return false when no live point has the value's id
     */
    boolean putFloatSingleValue(DoubleData data) throws Exception;

    /**
     * Archives each value; null slots and unknown ids are skipped.
     *
     * @return how many were archived
     */
    int putArchivedValues(RtdbData[] data) throws Exception;

    /**
     * @return count values interpolated at date, date + interval, ...; none outside the archived span
     */
    List<DoubleData> getFloatIntervalValues(String tagName, long interval, int count, Date date) throws Exception;

    /**
     * @return values interpolated at count times spread evenly from start to end
     */
    List<DoubleData> getFloatInterpoValues(String tagName, int count, Date start, Date end) throws Exception;

    /**
     * @return the first count values of the range that pass the filter
     */
    List<DoubleData> getFloatArchivedValuesFilt(String tagName, String filter, int count, Date start, Date end) throws Exception;

    /**
     * @return the summary of the range's values
     */
    SummaryEntity getNumberSummary(String tagName, Date start, Date end) throws Exception;

    /**
     * @return the summary of the range's values that pass the filter
     */
    SummaryEntity getNumberSummaryFit(String tagName, String filter, Date start, Date end) throws Exception;

    /**
     * @return one summary a slice of interval from start, the last ending at end, at most count
     */
    List<SummaryEntity> getNumberSummaryInBatches(String tagName, int count, long interval, Date start, Date end) throws Exception;

    /**
     * Archives the values that snapshot writes queued for the table's points.
     *
     * @return how many points had values archived
     */
    int flushArchivedValues(int tableId) throws Exception;

    /**
     * Gives the connection back to the pool.
     */
    void close();
}

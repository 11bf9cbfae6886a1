/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.model;

import java.util.Date;

/**
 * A summary of a point's values in a period: count, min, max, sum and average (0 where there are
 * none).
 */
public class SummaryEntity {

    private final Date startTime;
    private final Date endTime;
    private final int count;
    private final double min;
    private final double max;
    private final double sum;
    private final double average;

    public SummaryEntity(Date startTime, Date endTime, int count, double min, double max, double sum, double average) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = count;
        this.min = min;
        this.max = max;
        this.sum = sum;
        this.average = average;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getCount() {
        return count;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getSum() {
        return sum;
    }

    public double getAverage() {
        return average;
    }
}

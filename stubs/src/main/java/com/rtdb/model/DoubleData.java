/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.model;

import java.util.Date;

/**
 * A real value of a point at a time.
 */
public class DoubleData {

    private int id;
    private Date dateTime;
    private double value;

    public DoubleData(int id, Date dateTime, double value) {
        this.id = id;
        this.dateTime = dateTime;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}

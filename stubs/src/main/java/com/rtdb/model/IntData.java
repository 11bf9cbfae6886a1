/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.model;

import java.util.Date;

/**
 * A whole-number value of a point at a time, with its quality.
 */
public class IntData {

    private int id;
    private Date dateTime;
    private long value;
    private short quality;

    public IntData() {
    }

    public IntData(int id, Date dateTime, double value, short quality) {
        this.id = id;
        this.dateTime = dateTime;
        setValue(value);
        this.quality = quality;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public long getValue() {
        return value;
    }

    /**
     * Keeps the value rounded to the nearest whole number.
     *
     * @param value the value
     */
    public void setValue(double value) {
        this.value = Math.round(value);
    }

    public short getQuality() {
        return quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }
}

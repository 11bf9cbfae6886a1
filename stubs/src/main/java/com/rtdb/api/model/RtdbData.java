/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.api.model;

import com.rtdb.api.enums.RtdbType;

import java.util.Date;

/**
 * One value of a point at a time, as written to the archive or handed to a subscription.
 */
public class RtdbData {

    private int id;
    private Date date;
    private Object value;
    private short quality;
    private RtdbType goldenType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public void setGoldenType(RtdbType goldenType) {
        this.goldenType = goldenType;
    }
}

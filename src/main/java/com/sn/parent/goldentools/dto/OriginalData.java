package com.sn.parent.goldentools.dto;

import java.util.Date;

/**
 * 测点的一条原始数据：测点标识、测点描述、时间与值
 */
public class OriginalData {

    //测点标识
    private String tag;
    //测点描述
    private String tagDesc;
    //数据时间
    private Date time;
    //数据值
    private double value;

    /**
     * @return 测点标识
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag 测点标识
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return 测点描述
     */
    public String getTagDesc() {
        return tagDesc;
    }

    /**
     * @param tagDesc 测点描述
     */
    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    /**
     * @return 数据时间
     */
    public Date getTime() {
        return time;
    }

    /**
     * @param time 数据时间
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * @return 数据值
     */
    public double getValue() {
        return value;
    }

    /**
     * @param value 数据值
     */
    public void setValue(double value) {
        this.value = value;
    }
}

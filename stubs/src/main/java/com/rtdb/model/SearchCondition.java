/*
 * Stand-in for the RTDB client (see README.md): written from what GoldenRTDBDao calls; it keeps the
 * server's data in memory and reaches no network.
 */
package com.rtdb.model;

/**
 * What a point search matches: masks of the tag name and the table name, where * stands for any
 * run of characters and ? for one; a null or empty mask matches all.
 */
public class SearchCondition {

    private String tagMask;
    private String tableMask;

    public String getTagMask() {
        return tagMask;
    }

    public void setTagMask(String tagMask) {
        this.tagMask = tagMask;
    }

    public String getTableMask() {
        return tableMask;
    }

    public void setTableMask(String tableMask) {
        this.tableMask = tableMask;
    }
}

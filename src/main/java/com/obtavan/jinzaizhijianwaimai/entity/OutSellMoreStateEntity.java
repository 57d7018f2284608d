/*
 * Holds one step of an order's progress: two labels and a time.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 订单进度项：time 为 unix 秒。
 */
public class OutSellMoreStateEntity {

    private String name1;
    private String name2;
    /**
     * Unix seconds as text; multiply by 1000 for a millisecond-based date, for example "60" gives
     * 60000 ms.
     */
    private String time;

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

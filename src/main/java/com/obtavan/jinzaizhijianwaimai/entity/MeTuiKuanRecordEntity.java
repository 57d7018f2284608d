/*
 * Holds one refund record: kind, time and amount, all as strings.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 退款记录项：type 为 "1" 表示购物，其他为外卖。
 */
public class MeTuiKuanRecordEntity {

    /**
     * Compared as text, so any value other than "1", including null or "2", is treated as takeout.
     */
    private String type;
    private String time;
    private String money;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}

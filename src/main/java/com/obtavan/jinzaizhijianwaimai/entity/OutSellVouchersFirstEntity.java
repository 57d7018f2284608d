/*
 * Holds one voucher as plain strings, with a getter and setter for each field and no checks or
 * conversion. The amounts bmoney and amoney stay as text, so any sum or comparison needs parsing
 * first. DecimalUtil.add, for example, throws on text that is not a number.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 首页每日优惠券弹窗项：满 bmoney 减 amoney，out_time 为有效期文字。
 */
public class OutSellVouchersFirstEntity {

    private String id;
    private String name;
    private String bmoney;
    private String amoney;
    private String out_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBmoney() {
        return bmoney;
    }

    public void setBmoney(String bmoney) {
        this.bmoney = bmoney;
    }

    public String getAmoney() {
        return amoney;
    }

    public void setAmoney(String amoney) {
        this.amoney = amoney;
    }

    public String getOut_time() {
        return out_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }
}

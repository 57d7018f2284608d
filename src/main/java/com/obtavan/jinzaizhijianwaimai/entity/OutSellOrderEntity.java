/*
 * Holds one takeout order as strings: shop, amounts, status, contact numbers and shop and user
 * coordinates. Pages pass the whole object between each other as a Serializable extra, so a change
 * made on the receiving page affects only that page's copy. No serialVersionUID is declared, so
 * the JVM derives one from the class shape, and adding or removing fields changes it for data
 * serialized by a different build.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import java.io.Serializable;

/**
 * 外卖订单。order_type："1" 未接单，"2" 已接单，"4" 已取消，"9" 已完成，其他为配送中；
 * 作为 extra（ORDER_ENTITY）在页面间传递，故可序列化。
 */
public class OutSellOrderEntity implements Serializable {

    private String id;
    private String shop_id;
    private String shop_name;
    private String pic;
    /**
     * Order time as text; parse it before comparing or formatting.
     */
    private String time;
    private String good_num;
    /**
     * price and shippingfee are amounts kept as text; parse both before adding them, because
     * string concatenation would not add them.
     */
    private String price;
    private String shippingfee;
    /**
     * Compared as text. Only "1", "2", "4" and "9" have their own meanings, and any other value,
     * for example "3", counts as delivering.
     */
    private String order_type;
    private String user_refund;
    private String reminder;
    private String ecaluation;
    private String distribution;
    /**
     * ptel and shop_tel are phone numbers as text; either may be null or empty, so check before
     * dialing.
     */
    private String ptel;
    private String shop_tel;
    private String url;
    private String marki;
    private String pname;
    /**
     * shoplat/shoplng and userlat/userlng are two coordinate pairs as strings; parse both pairs
     * before computing any distance or placing map markers.
     */
    private String shoplat;
    private String shoplng;
    private String userlat;
    private String userlng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGood_num() {
        return good_num;
    }

    public void setGood_num(String good_num) {
        this.good_num = good_num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShippingfee() {
        return shippingfee;
    }

    public void setShippingfee(String shippingfee) {
        this.shippingfee = shippingfee;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getUser_refund() {
        return user_refund;
    }

    public void setUser_refund(String user_refund) {
        this.user_refund = user_refund;
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getEcaluation() {
        return ecaluation;
    }

    public void setEcaluation(String ecaluation) {
        this.ecaluation = ecaluation;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public String getPtel() {
        return ptel;
    }

    public void setPtel(String ptel) {
        this.ptel = ptel;
    }

    public String getShop_tel() {
        return shop_tel;
    }

    public void setShop_tel(String shop_tel) {
        this.shop_tel = shop_tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMarki() {
        return marki;
    }

    public void setMarki(String marki) {
        this.marki = marki;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getShoplat() {
        return shoplat;
    }

    public void setShoplat(String shoplat) {
        this.shoplat = shoplat;
    }

    public String getShoplng() {
        return shoplng;
    }

    public void setShoplng(String shoplng) {
        this.shoplng = shoplng;
    }

    public String getUserlat() {
        return userlat;
    }

    public void setUserlat(String userlat) {
        this.userlat = userlat;
    }

    public String getUserlng() {
        return userlng;
    }

    public void setUserlng(String userlng) {
        this.userlng = userlng;
    }
}

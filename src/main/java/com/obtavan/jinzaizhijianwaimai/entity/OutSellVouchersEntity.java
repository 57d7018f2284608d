/*
 * Holds one of the user's coupons. Every field except use is a string, so expiry, thresholds and
 * flags are parsed or compared as text by the caller. Once picked, the object is returned as the
 * "entity" extra, which is why it is Serializable.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import java.io.Serializable;

/**
 * 我的优惠券。date 为到期时间（unix 秒）；type 为 "1" 表示全平台；cityid 为 "0" 表示不限城市；
 * offer / reduction 为 "1" 表示可与满减 / 特价同用。选择后作为 extra "entity" 返回，故可序列化。
 */
public class OutSellVouchersEntity implements Serializable {

    private String id;
    /**
     * Compared as text; "1" means the coupon applies platform-wide rather than to the shop in
     * shop_id.
     */
    private String type;
    private String shopName;
    private String price;
    /**
     * Expiry in unix seconds as text; a coupon has expired when Long.parseLong(date) is less than
     * System.currentTimeMillis() / 1000.
     */
    private String date;
    private String fullPrice;
    /**
     * The only non-string field; it defaults to false until setUse is called.
     */
    private boolean use;
    /**
     * "0" means the coupon works in any city; any other value names a single city.
     */
    private String cityid;
    private String shop_id;
    /**
     * offer and reduction are separate text flags: "1" allows combining the coupon with specials
     * or with full-reduction deals respectively.
     */
    private String offer;
    private String reduction;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(String fullPrice) {
        this.fullPrice = fullPrice;
    }

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getReduction() {
        return reduction;
    }

    public void setReduction(String reduction) {
        this.reduction = reduction;
    }
}

/*
 * Holds one shop entry for the home, category, search and topic lists. Every field is a string,
 * including distance, prices, flags and opening times, so callers parse or compare text before
 * use. One type serves all these lists, so any field a given response omits stays null.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 商家列表项（首页、分类、搜索、专题）。m 为距离（米）；is_open 为 "0" 表示休息；
 * price_num 为特价商品限购数；new_shop 为 "1" 表示新店。
 */
public class OutSellSuggestionShopEntity {

    private String id;
    private String shop_name;
    private String pic;
    private String num;
    private String distribution;
    private String sale;
    private String price;
    private String feright_price;
    /**
     * Distance in metres as text; for example "1500" parsed and divided by 1000 gives 1.5 km for
     * display.
     */
    private String m;
    /**
     * Opening and closing times as text, both needed together to show the shop's hours.
     */
    private String open_time;
    private String stop_time;
    /**
     * Compared as text; "0" means the shop is resting.
     */
    private String is_open;
    private String reduction;
    /**
     * Limit on special-price units for the shop's specials, kept as text.
     */
    private String price_num;
    private String block_price;
    /**
     * Only "1" marks a new shop; any other value, including null, does not.
     */
    private String new_shop;
    private String smoney;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFeright_price() {
        return feright_price;
    }

    public void setFeright_price(String feright_price) {
        this.feright_price = feright_price;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getOpen_time() {
        return open_time;
    }

    public void setOpen_time(String open_time) {
        this.open_time = open_time;
    }

    public String getStop_time() {
        return stop_time;
    }

    public void setStop_time(String stop_time) {
        this.stop_time = stop_time;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getReduction() {
        return reduction;
    }

    public void setReduction(String reduction) {
        this.reduction = reduction;
    }

    public String getPrice_num() {
        return price_num;
    }

    public void setPrice_num(String price_num) {
        this.price_num = price_num;
    }

    public String getBlock_price() {
        return block_price;
    }

    public void setBlock_price(String block_price) {
        this.block_price = block_price;
    }

    public String getNew_shop() {
        return new_shop;
    }

    public void setNew_shop(String new_shop) {
        this.new_shop = new_shop;
    }

    public String getSmoney() {
        return smoney;
    }

    public void setSmoney(String smoney) {
        this.smoney = smoney;
    }
}

/*
 * Holds one line of the order-confirmation list, built from cart contents. A special-price line
 * splits its quantity between the special price and the original price, and a normal line is
 * simply price times num.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 确认订单页的商品行（由结算页从购物车生成）：price 为计价单价（特价商品为特价），yuanjia 为原价；
 * 特价商品 usedTejiaGoodsNum 件按特价、其余按原价计算；gid_name 为所选规格，无规格为 null。
 */
public class OutSellOrderedEntity {

    private String name;
    /**
     * price and num are text and need parsing, while yuanjia is already a double.
     */
    private String price;
    private String num;
    private double yuanjia;
    private boolean tejiaGoods;
    /**
     * For a special line with num "3", price "8", yuanjia 12 and usedTejiaGoodsNum 2, the total is
     * 2×8 + 1×12 = 28. When tejiaGoods is false the value is ignored and the line is 3×8 = 24.
     */
    private int usedTejiaGoodsNum;
    /**
     * Null means the item has no spec.
     */
    private String gid_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public double getYuanjia() {
        return yuanjia;
    }

    public void setYuanjia(double yuanjia) {
        this.yuanjia = yuanjia;
    }

    public boolean isTejiaGoods() {
        return tejiaGoods;
    }

    public void setTejiaGoods(boolean tejiaGoods) {
        this.tejiaGoods = tejiaGoods;
    }

    public int getUsedTejiaGoodsNum() {
        return usedTejiaGoodsNum;
    }

    public void setUsedTejiaGoodsNum(int usedTejiaGoodsNum) {
        this.usedTejiaGoodsNum = usedTejiaGoodsNum;
    }

    public String getGid_name() {
        return gid_name;
    }

    public void setGid_name(String gid_name) {
        this.gid_name = gid_name;
    }
}

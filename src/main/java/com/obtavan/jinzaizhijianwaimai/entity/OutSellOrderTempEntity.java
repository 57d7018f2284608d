/*
 * Mirrors one menu category from the shop-detail response as nested string-only objects: category,
 * then goods, then options. Every price and limit here is text. According to the comment above,
 * the shop page flattens these goods into numeric OutSellGoodsItem objects, which is where
 * conversion to numbers belongs.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import java.util.List;

/**
 * 店铺菜单的一个分类（takeout_shop_desc 应答的 class 列表项）：son 为该类商品，商品的 son 为其规格。
 * 店铺页把它展开为 OutSellGoodsItem 列表。
 */
public class OutSellOrderTempEntity {

    private String id;
    private String name;
    /**
     * Goods of this category; the field stays null if it was never set, so guard before iterating.
     */
    private List<Goods> son;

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

    public List<Goods> getSon() {
        return son;
    }

    public void setSon(List<Goods> son) {
        this.son = son;
    }

    /**
     * 商品：price 单价（有特价时为特价）；special_offer 原价（"0" 为无特价）；price_num 特价限购数（"0" 为不限）；boxes_money 餐盒费。
     */
    public static class Goods {

        private String id;
        private String name;
        /**
         * Text unit price. With price "8" and special_offer "12", the item sells at 8 with 12 as
         * the original; with special_offer "0" it simply costs 8.
         */
        private String price;
        private String special_offer;
        /**
         * Text limit on special-price units. With "2", buying 3 units at 8 (original 12) costs 2×8
         * + 1×12 = 28; with "0" every unit gets the special.
         */
        private String price_num;
        /**
         * Per-item box fee as text; parse it before adding it to totals.
         */
        private String boxes_money;
        private String sale;
        private String pic;
        private String url;
        /**
         * Specs of this item; null or empty means it has no options to choose.
         */
        private List<Option> son;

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSpecial_offer() {
            return special_offer;
        }

        public void setSpecial_offer(String special_offer) {
            this.special_offer = special_offer;
        }

        public String getPrice_num() {
            return price_num;
        }

        public void setPrice_num(String price_num) {
            this.price_num = price_num;
        }

        public String getBoxes_money() {
            return boxes_money;
        }

        public void setBoxes_money(String boxes_money) {
            this.boxes_money = boxes_money;
        }

        public String getSale() {
            return sale;
        }

        public void setSale(String sale) {
            this.sale = sale;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<Option> getSon() {
            return son;
        }

        public void setSon(List<Option> son) {
            this.son = son;
        }
    }

    /**
     * 商品规格：goods_id 为所属商品，price 为规格单价。
     */
    public static class Option {

        /**
         * Id of the goods entry that owns this spec.
         */
        private String goods_id;
        private String id;
        private String name;
        /**
         * The spec's own unit price as text.
         */
        private String price;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}

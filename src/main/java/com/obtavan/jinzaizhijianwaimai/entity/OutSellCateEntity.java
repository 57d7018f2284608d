/*
 * Holds one takeout category with its id, name, sales count and picture as strings. It can be
 * built empty and filled through setters, or built with the three-argument constructor.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 外卖分类：首页分类、二级分类（sale 为该类销量）。
 */
public class OutSellCateEntity {

    private String id;
    private String name;
    private String sale;
    private String pic;

    public OutSellCateEntity() {
    }

    /**
     * Sets id, name and sale only; pic stays null until setPic is called, so code showing a
     * picture must handle that.
     */
    public OutSellCateEntity(String id, String name, String sale) {
        this.id = id;
        this.name = name;
        this.sale = sale;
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
}

/*
 * Plain holder for one home-page topic: an id and a pic string, each with a getter and setter and
 * no checks.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 首页专题（活动）。
 */
public class OutSellZhuantiEntity {

    private String id;
    private String pic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

/*
 * Carries one item of the points-exchange list: picture, name and points cost, all as strings.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 积分兑换列表项。
 */
public class JinFenListEntity {

    private String pic;
    private String name;
    /**
     * Points cost as text; parse it before comparing it with a numeric balance.
     */
    private String integral;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }
}

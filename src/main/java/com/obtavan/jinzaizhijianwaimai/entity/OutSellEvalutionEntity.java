/*
 * Holds one review, shared by a shop's review list and the user's own reviews. Every field is a
 * string, so star counts, times and the recall flag all need parsing or text comparison by the
 * caller. A shop reply and a follow-up review sit in their own field pairs beside the original
 * content.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 评价：商家评价列表与我的评价共用。num 为 1-5 星（整数字符串）；shophf/shoptime 为商家回复（"" 为未回复）；
 * hcontent/htime 为追评；otype 为 "0" 表示可撤回。
 */
public class OutSellEvalutionEntity {

    private String id;
    /**
     * Star count as text from "1" to "5"; for example Integer.parseInt("4") gives 4 filled stars.
     * A null or non-numeric value throws on parsing.
     */
    private String num;
    private String headimg;
    private String nickname;
    private String content;
    private String time;
    /**
     * An empty string means the shop has not replied, while an unset field is null, so a check has
     * to handle both.
     */
    private String shophf;
    private String shoptime;
    /**
     * hcontent and htime hold the follow-up review text and its time; they belong together and are
     * read as a pair.
     */
    private String hcontent;
    private String htime;
    /**
     * Compared as text; only "0" enables recalling the review, and any other value, including
     * null, does not.
     */
    private String otype;
    private String shop_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShophf() {
        return shophf;
    }

    public void setShophf(String shophf) {
        this.shophf = shophf;
    }

    public String getShoptime() {
        return shoptime;
    }

    public void setShoptime(String shoptime) {
        this.shoptime = shoptime;
    }

    public String getHcontent() {
        return hcontent;
    }

    public void setHcontent(String hcontent) {
        this.hcontent = hcontent;
    }

    public String getHtime() {
        return htime;
    }

    public void setHtime(String htime) {
        this.htime = htime;
    }

    public String getOtype() {
        return otype;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}

/*
 * Holds one review tag from the server together with a local selection flag.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 订单评价标签（takeout_kman type 1）；checked 为本地选中状态。
 */
public class OutSellOrderEvationEntity {

    private String id;
    private String name;
    /**
     * Local state only; it defaults to false and the page toggles it as the user taps the tag.
     */
    private boolean checked;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

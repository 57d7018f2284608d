/*
 * Holds one delivery address as plain string fields with getters and setters. It implements
 * Serializable so a whole entry can travel as an Intent extra and be read back on the edit page.
 * No setter checks or converts its value, so null and empty strings pass through unchanged.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import java.io.Serializable;

/**
 * 收货地址（user_address 列表项）。作为 extra 传给编辑页，故可序列化。
 */
public class AddressEntity implements Serializable {

    private String id;
    private String name;
    private String phone;
    private String address;
    private String detailedAddress;
    /**
     * Latitude and longitude are kept as text, exactly as set; callers must parse them before any
     * numeric use.
     */
    private String lat;
    private String lng;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}

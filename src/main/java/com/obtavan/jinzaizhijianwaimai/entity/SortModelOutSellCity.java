/*
 * Plain holder for one row of the city list. PinyinComparator2 calls methods on sortLetters and on
 * the pinyin of name. So both must be non-null before a list of these is sorted.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 城市列表项；sortLetters 为拼音首字母（"A"-"Z" 或 "#"），本地设置。
 */
public class SortModelOutSellCity {

    private String id;
    private String name;
    private String sortLetters;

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

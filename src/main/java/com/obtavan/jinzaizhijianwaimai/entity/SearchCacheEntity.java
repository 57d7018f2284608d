/*
 * The setter stores the list it is given. Caching works only if that list type is serializable
 * too.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索历史：保存在 ACache 中，故可序列化。
 */
public class SearchCacheEntity implements Serializable {

    private List<String> text;

    public List<String> getText() {
        return text;
    }

    public void setText(List<String> text) {
        this.text = text;
    }
}

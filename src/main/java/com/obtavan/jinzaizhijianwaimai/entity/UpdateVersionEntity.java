/*
 * One key-value row of version information: type names the entry and details holds its value. Both
 * are raw strings with plain getters and setters.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 版本信息项：type 为 is_update / android_version / android_download，details 为其值。
 */
public class UpdateVersionEntity {

    private String type;
    private String details;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

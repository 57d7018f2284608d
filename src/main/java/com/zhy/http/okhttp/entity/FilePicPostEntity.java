/*
 * Plain bean describing one image upload, holding the form field name, file name and File with a
 * getter and setter each and no validation.
 */
package com.zhy.http.okhttp.entity;

import java.io.File;

/**
 * 一个待上传的图片文件：表单字段名（keyName）、文件名（picName）和文件本身。
 */
public class FilePicPostEntity {

    private File file;
    private String picName;
    private String keyName;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}

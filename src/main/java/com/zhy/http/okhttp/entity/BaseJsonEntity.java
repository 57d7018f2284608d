/*
 * Plain bean for the server reply envelope: string code, message and obj fields with one getter
 * and setter each and no parsing logic of its own.
 */
package com.zhy.http.okhttp.entity;

/**
 * 服务器应答：{"code":"200","message":"…","obj":…}。
 * obj 保存为 JSON 文本（对象或数组原样），由 FastJsonUtils 继续解析；应答中没有 obj 时为 null。
 */
public class BaseJsonEntity {

    private String code;
    private String message;
    private String obj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }
}

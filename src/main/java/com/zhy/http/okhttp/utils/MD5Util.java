package com.zhy.http.okhttp.utils;

import java.security.MessageDigest;

/**
 * MD5 工具：接口签名 app_key 与交易密码摘要。
 */
public class MD5Util {

    /**
     * 接口签名：取地址最后一段（接口名）做 32 位小写 MD5。
     */
    public static String getMD5Key(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return toMD5_32(name);
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String toMD5_32(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

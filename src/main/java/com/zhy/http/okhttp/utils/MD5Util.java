/*
 * Static hashing helpers. getMD5Key hashes a URL's last path segment through toMD5_32, which
 * hex-encodes an MD5 digest byte by byte. toSaltedHash derives a PBKDF2 key with a fresh random
 * salt on each call, so equal inputs give different strings.
 */
package com.zhy.http.okhttp.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * MD5 工具：接口签名 app_key 与交易密码摘要。
 */
public class MD5Util {

    /**
     * 接口签名：取地址最后一段（接口名）做 32 位小写 MD5。
     */
    public static String getMD5Key(String url) {
        // Without a slash, lastIndexOf returns -1 and the whole string is hashed; anything after
        // the last slash, including a query string, is part of the name.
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
                // Masking with 0xf drops sign extension: byte 0xAB gives digits 'a' then 'b'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 本地保存用的加盐慢哈希：PBKDF2WithHmacSHA1，16 字节随机盐，10000 次，返回 "盐:哈希"（十六进制）。
     */
    public static String toSaltedHash(String s) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(s.toCharArray(), salt, 10000, 256)).getEncoded();
            // Zero-padded widths keep leading zero bytes, so the 16-byte salt always gives 32 hex
            // digits and the 256-bit key 64.
            return String.format("%032x:%064x", new BigInteger(1, salt), new BigInteger(1, hash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Loads /api.properties from the classpath once, into a lazily created singleton, and answers
 * every lookup from that in-memory copy.
 */
package com.zhy.http.okhttp.network;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 服务器地址配置：读取随主代码发布的 /api.properties。
 * <p>
 * {@code base} 是服务器根地址；每个接口名或页面名有一个 {@code url.<name>} 键，值为 base 之下的路径；
 * 其余为普通配置值（upgrade、user_seconds、four_tel、new_user 以及消费记录两个开关）。
 */
public class ApiUrl {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile ApiUrl INSTANCE = null;

    private final Properties props = new Properties();

    private ApiUrl() {
        InputStream in = ApiUrl.class.getResourceAsStream("/api.properties");
        // A missing file or a failed load leaves props empty, so getApi returns null for every
        // name and both switches read "0".
        if (in != null) {
            try {
                props.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static ApiUrl getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiUrl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiUrl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 接口或页面名：返回 base + 路径；普通配置名：返回其值；未知的名字返回 null。
     */
    public String getApi(String name) {
        String path = props.getProperty("url." + name);
        if (path != null) {
            // Without a base key only the path is returned, because of the empty default.
            return props.getProperty("base", "") + path;
        }
        return props.getProperty(name);
    }

    /**
     * 消费记录两个标签是否可点："1" 为可点。下标 0 为购物，下标 1 为外卖。
     */
    public String[] getXiaoFeiRecordCanClick() {
        // A new array is built on each call; a missing key reads as "0", not clickable.
        return new String[]{
                props.getProperty("xiaofei_record_shopping", "0"),
                props.getProperty("xiaofei_record_outsell", "0")};
    }
}

package com.zhy.http.okhttp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson 解析工具：应答里的 obj 与其中各字段都以 JSON 文本传递。
 */
public class FastJsonUtils {

    /**
     * 取 JSON 对象中 key 的值：字符串原样返回，数字、对象、数组返回其 JSON 文本；
     * key 不存在、值为 null，或 json 不是 JSON 对象时返回 null。
     */
    public static String getStr(String json, String key) {
        JSONObject object = toObject(json);
        if (object == null) {
            return null;
        }
        Object value = object.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value);
    }

    /**
     * 取 JSON 对象中 key 的整数值；没有该值时为 0。
     */
    public static int getJsonInt(String json, String key) {
        JSONObject object = toObject(json);
        if (object == null) {
            return 0;
        }
        return object.getIntValue(key);
    }

    /**
     * 把 JSON 对象文本解析为 clazz 的实例；json 为空时返回 null。
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * 把 JSON 数组文本解析为列表。json 为 null、空串或不是数组时返回空列表（可修改），
     * 所以调用方既可判空也可直接 size()/addAll。
     */
    public static <T> List<T> getObjectsList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (json == null || !json.trim().startsWith("[")) {
            return list;
        }
        List<T> parsed = JSON.parseArray(json, clazz);
        if (parsed != null) {
            list.addAll(parsed);
        }
        return list;
    }

    private static JSONObject toObject(String json) {
        if (json == null || !json.trim().startsWith("{")) {
            return null;
        }
        Object parsed = JSON.parse(json, Feature.OrderedField);
        return parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }
}

package com.sjz.framework.utils;

import org.codehaus.jackson.JsonNode;

/**
 * Reads server JSON into beans: an array gives an ArrayList of the class, an object one bean;
 * anything else (blank, plain text, numbers, bad JSON) gives null.
 */
public class Handler_Json {

    public static Object JsonToBean(Class<?> clazz, String json) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            JsonNode node = JsonUtil.MAPPER.readTree(json);
            if (node == null) {
                return null;
            } else if (node.isArray()) {
                return JsonUtil.jsonStringToList(json, clazz);
            } else if (node.isObject()) {
                return JsonUtil.jsonStringToObj(json, clazz);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}

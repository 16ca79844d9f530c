/*
 * Converts JSON text to beans or to lists of beans, and beans back to text, through one shared
 * Jackson ObjectMapper. The static block configures that mapper once, before any call can use it.
 * Parse and write failures reach the caller as Jackson's IOException.
 */
package com.sjz.framework.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON text to beans and back (Jackson); unknown properties are ignored, a blank text reads as null.
 */
public class JsonUtil {

    static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> List<T> jsonStringToList(String json, Class<T> clazz) throws IOException {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        // Builds an ArrayList type with clazz as its element type, so Jackson produces elements of
        // that class rather than untyped values.
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
    }

    public static <T> T jsonStringToObj(String json, Class<T> clazz) throws IOException {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        return MAPPER.readValue(json, clazz);
    }

    public static String objToJsonString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }
}

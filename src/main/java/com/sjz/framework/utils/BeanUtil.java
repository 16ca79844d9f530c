package com.sjz.framework.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bean to Map of its properties (names as in its JSON), e.g. for request parameters.
 */
public class BeanUtil {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> transBean2Map(Object bean) {
        return JsonUtil.MAPPER.convertValue(bean, LinkedHashMap.class);
    }
}

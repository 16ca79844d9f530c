/*
 * A rating item read from JSON: a key, a display value and a star count. Unknown JSON fields are
 * skipped, and because number is a primitive int it stays 0, never null, when the reply omits it.
 */
package com.talbetia.xmxc.teacher.bean.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 评价项: key (sub type), value (name) and number (star count).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuantizeType {
    public Integer _id;
    private String key;
    private String value;
    private int number;

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
}

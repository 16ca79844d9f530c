/*
 * A key/value row for a rating tag, read from JSON by Jackson with unknown fields skipped; the
 * public _id field has no getter or setter.
 */
package com.talbetia.xmxc.teacher.bean.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 评价标签 (code table row): key and value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuantizeTag {
    public Integer _id;
    private String key;
    private String value;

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
}

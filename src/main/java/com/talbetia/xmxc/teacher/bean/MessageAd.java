/*
 * Serializable Jackson bean for one notice from the server: id, name, message text and creation
 * date, with plain accessors. Unknown JSON fields are ignored.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 公告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageAd implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String message;
    /**
     * Filled by Jackson's default date handling, for example from a millisecond timestamp; it
     * stays null when missing.
     */
    private Date createDate;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Date getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}

/*
 * Holds one complaint result for an order as read from a JSON reply: order id, status text,
 * creation date, message and result, each kept as a plain String with no parsing or checks.
 * Jackson fills it through the setters, and because unknown properties are ignored, extra fields
 * in the reply do not make reading fail.
 */
package com.talbetia.xmxc.teacher.bean.response;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 投诉结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderComplaintResultRes {
    private String orderId;
    private String statusStr;
    private String createDate;
    private String message;
    private String result;

    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getStatusStr() {
        return statusStr;
    }
    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
}

/*
 * Jackson bean for one money record: the amount as sent text, the time it was made and a message,
 * with plain accessors. Unknown fields are ignored.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.Date;

/**
 * 资金记录: one money record.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionBeanInfo {
    /**
     * Kept as the server's text; nothing here parses it as a number.
     */
    private String amount;
    private Date createDate;
    private String message;

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public Date getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}

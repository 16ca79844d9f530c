/*
 * Jackson bean for one bill period: numeric total and debit, an amount kept as text, the ids of
 * the records it covers, start and end dates, and a ready-made status text. Unknown fields are
 * ignored, and all members are plain accessors.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.Date;

/**
 * 对账单: one bill period with its totals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionBean {
    /**
     * Primitive doubles, so missing totals read as 0.
     */
    private double totalAmount;
    private double debit;
    /**
     * Unlike totalAmount and debit, this is text and is not parsed here.
     */
    private String amount;
    private String historyIds;
    private Date startDate;
    private Date endDate;
    /**
     * The status arrives as display text, so no code is mapped here.
     */
    private String statusStr;

    public double getTotalAmount() {
        return totalAmount;
    }
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
    public double getDebit() {
        return debit;
    }
    public void setDebit(double debit) {
        this.debit = debit;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public String getHistoryIds() {
        return historyIds;
    }
    public void setHistoryIds(String historyIds) {
        this.historyIds = historyIds;
    }
    public Date getStartDate() {
        return startDate;
    }
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
    public Date getEndDate() {
        return endDate;
    }
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    public String getStatusStr() {
        return statusStr;
    }
    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}

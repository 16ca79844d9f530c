/*
 * Holds the trainer's profile as Jackson reads it from the server or from the stored "USER" JSON;
 * ignoreUnknown lets new server fields through without breaking the read. Plain getters and
 * setters carry the fields, and two derived views read status and logoutStatus.
 */
package com.sjz.framework.bean;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * The logged-in trainer as the server sends it. status: "1" new (profile not filled), "2" under
 * review, "3" approved, "4" refused; logoutStatus "2": account logged off.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BUserEntity implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after fields are added.
     */
    private static final long serialVersionUID = 1L;
    /**
     * All fields stay null when the JSON lacks them, and nothing here checks them.
     */
    private String loginName;
    private String status;
    private String logoutStatus;
    private String lastName;
    private String firstName;
    private String sex;
    private String chinaId;
    private String trainId;
    private String payAccount;
    private String payBank;
    private String payName;
    private String teachId;
    private String teachCarType;
    private String signing;
    private String trainSchool;
    private String goodCourse;
    /**
     * Jackson fills these two dates with its default date handling.
     */
    private Date validiteDate;
    private Date teachCddate;
    /**
     * A boxed Double, so a missing amount stays null rather than 0.
     */
    private Double amount;
    private String avatorImg;

    /** A new user has not filled in the profile yet. */
    @JsonIgnore
    public boolean isNew() {
        // A null status is not treated as new here, though getStatusDesc gives it the same text as
        // "1".
        return "1".equals(status);
    }

    /**
     * Also left out of the JSON; the text is rebuilt from the two codes each time.
     */
    @JsonIgnore
    public String getStatusDesc() {
        // A logged-off account gets this text whatever its review status is.
        if ("2".equals(logoutStatus)) {
            return "已注销";
        }
        if ("2".equals(status)) {
            return "审核中";
        } else if ("3".equals(status)) {
            return "审核通过";
        } else if ("4".equals(status)) {
            return "审核未通过";
        }
        // A status of "1", null or any other unlisted value falls through to this text.
        return "未完善资料";
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogoutStatus() {
        return logoutStatus;
    }

    public void setLogoutStatus(String logoutStatus) {
        this.logoutStatus = logoutStatus;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getChinaId() {
        return chinaId;
    }

    public void setChinaId(String chinaId) {
        this.chinaId = chinaId;
    }

    public String getTrainId() {
        return trainId;
    }

    public void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getPayBank() {
        return payBank;
    }

    public void setPayBank(String payBank) {
        this.payBank = payBank;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getTeachId() {
        return teachId;
    }

    public void setTeachId(String teachId) {
        this.teachId = teachId;
    }

    public String getTeachCarType() {
        return teachCarType;
    }

    public void setTeachCarType(String teachCarType) {
        this.teachCarType = teachCarType;
    }

    public String getSigning() {
        return signing;
    }

    public void setSigning(String signing) {
        this.signing = signing;
    }

    public String getTrainSchool() {
        return trainSchool;
    }

    public void setTrainSchool(String trainSchool) {
        this.trainSchool = trainSchool;
    }

    public String getGoodCourse() {
        return goodCourse;
    }

    public void setGoodCourse(String goodCourse) {
        this.goodCourse = goodCourse;
    }

    public Date getValiditeDate() {
        return validiteDate;
    }

    public void setValiditeDate(Date validiteDate) {
        this.validiteDate = validiteDate;
    }

    public Date getTeachCddate() {
        return teachCddate;
    }

    public void setTeachCddate(Date teachCddate) {
        this.teachCddate = teachCddate;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getAvatorImg() {
        return avatorImg;
    }

    public void setAvatorImg(String avatorImg) {
        this.avatorImg = avatorImg;
    }
}

/*
 * Serializable data holder for a coach's car as sent by the server: plate, frame number, type,
 * colour, insurance codes, image and review status. getStatusStr turns the status code into
 * display text; the other members are plain accessors.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 教练车辆. status: 1 审核中, 2 审核通过, 3 审核未通过.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BCarEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String carCard;
    private String frameId;
    private String carType;
    private String carColor;
    /**
     * Comma-separated insurance codes, which InsuranceType.getListByCode resolves against the
     * stored types.
     */
    private String safeIds;
    private String carImg;
    /**
     * Kept as a string code, so it is compared as text such as "2", not as a number.
     */
    private String status;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getCarCard() {
        return carCard;
    }
    public void setCarCard(String carCard) {
        this.carCard = carCard;
    }
    public String getFrameId() {
        return frameId;
    }
    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }
    public String getCarType() {
        return carType;
    }
    public void setCarType(String carType) {
        this.carType = carType;
    }
    public String getCarColor() {
        return carColor;
    }
    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }
    public String getSafeIds() {
        return safeIds;
    }
    public void setSafeIds(String safeIds) {
        this.safeIds = safeIds;
    }
    public String getCarImg() {
        return carImg;
    }
    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The constant comes first in each comparison, so a null status falls through to 未知 instead of
     * throwing, as does any code other than 1, 2 or 3.
     */
    public String getStatusStr() {
        if ("1".equals(status)) {
            return "审核中";
        } else if ("2".equals(status)) {
            return "审核通过";
        } else if ("3".equals(status)) {
            return "审核未通过";
        }
        return "未知";
    }
}

/*
 * Holds one training order as read from JSON, together with a nested OrderStatus enum that turns
 * its numeric status string into a named state with a display label. OrderStatus.convert maps the
 * number to a constant by ordinal, so the declaration order of the constants is part of the data
 * format. The rest of the class is plain getters and setters, some of which box int fields as
 * Integer.
 */
package com.talbetia.xmxc.teacher.bean;

import com.sjz.framework.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Lets Jackson skip JSON fields that have no property here instead of failing the whole order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BOrderEntity implements Serializable {
    private static final long serialVersionUID = 6272066989837911985L;
    // 订单ID
    private String id;
    // 练习人ID
    private String traineeId;
    // 练习人名称
    private String traineeName;
    // 陪练员ID
    private String trainerId;
    // 订单开始时间
    private Date orderStartTime;

    /**
     * Numeric status as text; OrderStatus.convert reads it first and falls back to status only
     * when this is blank.
     */
    private String orderStatus;
    // 开始时间
    private Date startTime;
    // 结束时间
    private Date endTime;
    // 订单时长
    private int orderTimeDuration;
    // 订单地址
    private String orderAddress;
    // 车型
    private String carType;
    // 订单最大公里数
    private int orderKmMax;
    // 开始公里数
    private int orderKmStart;
    // 结束公里数
    private int orderKmEnd;

    private String orderLicence;
    // 优惠券Id
    private String couponId;

    /**
     * Second source for OrderStatus.convert, read only when orderStatus is blank.
     */
    private String status;

    private String orderType;
    private String orderOkType;

    private String telephone;
    // 训练级别
    private String trainerLevel;

    private String chinaId;
    // 实付金额
    private Double payAmount;

    /**
     * Starts at 0.0 so getOrderAmount returns 0.0 rather than null when the JSON omits the field.
     */
    private Double orderAmount = 0.0;

    // 纬度
    private Double orderLat;
    // 经度
    private Double orderLon;
    // 课程
    private String orderCourse;
    // 课程评论
    private String courseComment;
    // 取消用户id
    private String cancelUserId;

    /**
     * Kept as a String, unlike the Date-typed time fields, so it holds the text as received with
     * no date parsing in this class.
     */
    private String createDate;

    private String orderCreateDate;

    private String avatorImg;
    
    // 退款金额
    private Double revertAmount;
    // 退款描述
    private String revertDesc;

    private String isComplaint;

    public static final String COMPLAINT = "1";

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getOrderLicence() {
        return orderLicence;
    }

    public void setOrderLicence(String orderLicence) {
        this.orderLicence = orderLicence;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsComplaint() {
        return isComplaint;
    }

    public void setIsComplaint(String isComplaint) {
        this.isComplaint = isComplaint;
    }

    public String getOrderCreateDate() {
        return orderCreateDate;
    }

    public void setOrderCreateDate(String orderCreateDate) {
        this.orderCreateDate = orderCreateDate;
    }

    public String getAvatorImg() {
        return avatorImg;
    }

    public void setAvatorImg(String avatorImg) {
        this.avatorImg = avatorImg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(String traineeId) {
        this.traineeId = traineeId;
    }

    public String getTraineeName() {
        return traineeName;
    }

    public void setTraineeName(String traineeName) {
        this.traineeName = traineeName;
    }

    public String getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(String trainerId) {
        this.trainerId = trainerId;
    }

    public Date getOrderStartTime() {
        return orderStartTime;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStartTime(Date orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Boxes the int field, so a missing JSON value reads back as 0 rather than null; the km
     * getters work the same way.
     */
    public Integer getOrderTimeDuration() {
        return orderTimeDuration;
    }

    /**
     * Unboxes into the int field, so a null argument throws NullPointerException; setOrderKmMax
     * and setOrderKmStart behave the same, while setOrderKmEnd takes a plain int.
     */
    public void setOrderTimeDuration(Integer orderTimeDuration) {
        this.orderTimeDuration = orderTimeDuration;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getTrainerLevel() {
        return trainerLevel;
    }

    public void setTrainerLevel(String trainerLevel) {
        this.trainerLevel = trainerLevel;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public Integer getOrderKmMax() {
        return orderKmMax;
    }

    public void setOrderKmMax(Integer orderKmMax) {
        this.orderKmMax = orderKmMax;
    }

    public Integer getOrderKmStart() {
        return orderKmStart;
    }

    public void setOrderKmStart(Integer orderKmStart) {
        this.orderKmStart = orderKmStart;
    }

    public int getOrderKmEnd() {
        return orderKmEnd;
    }

    public void setOrderKmEnd(int orderKmEnd) {
        this.orderKmEnd = orderKmEnd;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public Double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(Double payAmount) {
        this.payAmount = payAmount;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getChinaId() {
        return chinaId;
    }

    public void setChinaId(String chinaId) {
        this.chinaId = chinaId;
    }

    public Double getOrderLat() {
        return orderLat;
    }

    public void setOrderLat(Double orderLat) {
        this.orderLat = orderLat;
    }

    public Double getOrderLon() {
        return orderLon;
    }

    public void setOrderLon(Double orderLon) {
        this.orderLon = orderLon;
    }

    public String getOrderCourse() {
        return orderCourse;
    }

    public void setOrderCourse(String orderCourse) {
        this.orderCourse = orderCourse;
    }

    public String getCourseComment() {
        return courseComment;
    }

    public void setCourseComment(String courseComment) {
        this.courseComment = courseComment;
    }

    public String getCancelUserId() {
        return cancelUserId;
    }

    public void setCancelUserId(String cancelUserId) {
        this.cancelUserId = cancelUserId;
    }

    public Double getRevertAmount() {
        return revertAmount;
    }

    public void setRevertAmount(Double revertAmount) {
        this.revertAmount = revertAmount;
    }

    public String getRevertDesc() {
        return revertDesc;
    }

    public void setRevertDesc(String revertDesc) {
        this.revertDesc = revertDesc;
    }

    public String getOrderOkType() {
        return orderOkType;
    }

    public void setOrderOkType(String orderOkType) {
        this.orderOkType = orderOkType;
    }
    
    

    /**
     * 订单状态，按序号与订单状态值对应
     */
    public enum OrderStatus {
        /**
         * NONE sits at ordinal 0, which convert also returns when neither status field is set or
         * the number matches no constant.
         */
        NONE("NONE"),

        /** 待付款 **/
        PAY("待付款"),
        
        /** 抢单 **/
        RECEIVE("立即抢单"),

        /**
         * 等待开始
         */
        WAIT("等待开始"),

        /**
         * 进行中
         */
        RUN("进行中"),

        /**
         * 待评论
         */
        COMMENT("已完成未评价"),

        /**
         * 完成
         */
        SUCCESS("已完成"),

        /** 已取消 **/
        CANCEL("已取消"),

        /** 已退款 **/
        REFUND("已退款"),
        /** 退款失败 **/
        REFUND_FAIL("退款失败"),

        /** 待结尾款 **/
        RETAINAGE("待结尾款"),
        
        /** 已作废 */
        TRASH("已作废");

        /**
         * The display text lives on the shared enum constant, so setStatus changes the text for
         * every user of that constant for the rest of the process.
         */
        private String status;

        private OrderStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Worked example: orderStatus "4" gives RUN at ordinal 4; orderStatus blank with status
         * "6" gives SUCCESS; "12" or "-1" match nothing and give NONE. Text that is not an integer
         * throws NumberFormatException, and a null order throws NullPointerException.
         */
        public static OrderStatus convert(BOrderEntity order) {
        	int sta = 0;
        	if (StringUtils.isNotBlank(order.getOrderStatus())) {
        		sta = Integer.parseInt(order.getOrderStatus());
        	} else if (StringUtils.isNotBlank(order.getStatus())) {
        		sta = Integer.parseInt(order.getStatus());
        	}
        	// Matching on ordinal() means the constants must stay in the order of their status
        	// numbers; inserting or moving one shifts every state after it.
        	for (OrderStatus s : values()) {
        		if (s.ordinal() == sta) {
        			return s;
        		}
        	}
        	return OrderStatus.NONE;
        }
    }
}

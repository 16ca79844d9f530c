/*
 * Jackson data holder for one course result: course id, name and type, result type and duration,
 * with plain getters and setters. Unknown JSON fields are ignored, so the server may send more.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 课程成绩: one course result of a finished order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Achieve {
    private String courseId;
    private String courseName;
    private String courseType;
    private String resultType;
    /**
     * A plain int, so a missing value reads as 0.
     */
    private int duration;

    public String getCourseId() {
        return courseId;
    }
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
    public String getCourseName() {
        return courseName;
    }
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
    public String getCourseType() {
        return courseType;
    }
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }
    public String getResultType() {
        return resultType;
    }
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
}

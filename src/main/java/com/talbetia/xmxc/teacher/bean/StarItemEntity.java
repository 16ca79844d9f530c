/*
 * A plain pair of a rating label and its star count, with no JSON annotations.
 */
package com.talbetia.xmxc.teacher.bean;

/**
 * 评价星级: a label with its star count.
 */
public class StarItemEntity {
    private String label;
    private int count;

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
}

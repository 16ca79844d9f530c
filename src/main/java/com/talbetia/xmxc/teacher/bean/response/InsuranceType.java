/*
 * Insurance type kept both as a Jackson bean and as a local DbUtils table. getList reads all
 * stored types, and getListByCode resolves a comma-separated code string against that table. Two
 * joiners turn a list back into a code or name string, and selected marks a choice in a picking
 * list. Database failures are printed and skipped rather than thrown.
 */
package com.talbetia.xmxc.teacher.bean.response;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talbetia.xmxc.teacher.Constance;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保险类型. A car's safeIds is a comma-separated list of codes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceType implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer _id;
    private String code;
    private String name;
    private boolean selected;

    public InsuranceType() {
        super();
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public static List<InsuranceType> getList(Context context) {
        DbUtils db = Constance.getDbUtil(context);
        List<InsuranceType> types = null;
        try {
            types = db.findAll(InsuranceType.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null read or a failure gives a new empty list.
        return types == null ? new ArrayList<InsuranceType>() : types;
    }

    /**
     * The stored types for the comma-separated codes, or null when none is found.
     */
    public static List<InsuranceType> getListByCode(Context context, String codes) {
        if (codes == null) {
            // Unlike Course.getTypeNameByCodes, null codes give null rather than an empty result.
            return null;
        }
        List<InsuranceType> found = new ArrayList<InsuranceType>();
        DbUtils db = Constance.getDbUtil(context);
        for (String code : codes.split(",")) {
            // Blank pieces, as in "a,,b", are skipped.
            if (code.trim().length() == 0) {
                continue;
            }
            try {
                // One lookup per trimmed code; the first stored row with that code is taken, and a
                // failure skips only that code.
                InsuranceType t = db.findFirst(Selector.from(InsuranceType.class).expr("code", "=", code.trim()));
                if (t != null) {
                    found.add(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns null, not an empty list, when nothing matched, so callers must check for null.
        // Example: "01,99" with only 01 stored gives a list of one.
        return found.isEmpty() ? null : found;
    }

    public static String getCodesFromList(List<InsuranceType> list) {
        StringBuilder sb = new StringBuilder();
        // The list must not be null. Codes are joined with commas: A and B give "A,B", and an
        // empty list gives "".
        for (InsuranceType t : list) {
            sb.append(sb.length() > 0 ? "," : "").append(t.getCode());
        }
        return sb.toString();
    }

    public static String getNamesFromList(List<InsuranceType> list) {
        StringBuilder sb = new StringBuilder();
        // Same joining over names; the list must not be null, which getListByCode can return.
        for (InsuranceType t : list) {
            sb.append(sb.length() > 0 ? "," : "").append(t.getName());
        }
        return sb.toString();
    }
}

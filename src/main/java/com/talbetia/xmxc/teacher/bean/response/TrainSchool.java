/*
 * Describes a training school by id and name, read from JSON and also kept as rows in the local
 * xUtils database that Constance.getDbUtil returns. Both static helpers print and swallow any
 * database exception, so callers get a fallback instead of an error.
 */
package com.talbetia.xmxc.teacher.bean.response;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talbetia.xmxc.teacher.Constance;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训学校
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TrainSchool {
    public Integer _id;
    private String id;
    private String name;

    public TrainSchool() {
        super();
    }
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

    public static String getTypeNameByCode(Context context, String code) {
        DbUtils db = Constance.getDbUtil(context);
        String s = "无对应学校";
        try {
            // Takes the first row whose id column equals code; with no match or an error the
            // fallback text is returned, but a matched row with a null name returns null.
            TrainSchool ts = db.findFirst(Selector.from(TrainSchool.class).expr("id", "=", code));
            if (ts != null)
                s = ts.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static List<TrainSchool> getList(Context context) {
        DbUtils db = Constance.getDbUtil(context);
        List<TrainSchool> schools = null;
        try {
            schools = db.findAll(TrainSchool.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list is returned both when there are no rows and when the query fails.
        return schools == null ? new ArrayList<TrainSchool>() : schools;
    }
}

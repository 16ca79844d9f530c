/*
 * Course record used both as a Jackson JSON bean and as a table in the local DbUtils database.
 * getList reads every stored course, and getTypeNameByCodes looks stored courses up by id. The
 * static joiners turn a list into comma-separated names or ids, and the check flag holds a
 * selection state. Database failures are printed and yield empty results rather than exceptions.
 */
package com.talbetia.xmxc.teacher.bean;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talbetia.xmxc.teacher.Constance;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 训练科目. courseType "1" and "2" split the course tab. Code lists of ids are comma-separated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer _id;
    private String id;
    private String name;
    private String courseType;
    private boolean check;

    public Course() {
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
    public String getCourseType() {
        return courseType;
    }
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }
    public boolean isCheck() {
        return check;
    }
    public void setCheck(boolean check) {
        this.check = check;
    }

    public static List<Course> getList(Context context) {
        DbUtils db = Constance.getDbUtil(context);
        List<Course> courses = null;
        try {
            courses = db.findAll(Course.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers always get a list: a null result or a failed read gives a new empty list.
        return courses == null ? new ArrayList<Course>() : courses;
    }

    public static String getCourseName(List<Course> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Course c : list) {
                // A comma goes before every item except the first. Example: names A and B give
                // "A,B"; a null or empty list gives "".
                sb.append(sb.length() > 0 ? "," : "").append(c.getName());
            }
        }
        return sb.toString();
    }

    public static String getCourseId(List<Course> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (Course c : list) {
                // Same joining as getCourseName, but over ids.
                sb.append(sb.length() > 0 ? "," : "").append(c.getId());
            }
        }
        return sb.toString();
    }

    /**
     * Names of the comma-separated course ids, looked up in the stored courses; unknown ids are
     * skipped.
     */
    public static String getTypeNameByCodes(Context context, String codes) {
        List<Course> found = new ArrayList<Course>();
        if (codes != null) {
            DbUtils db = Constance.getDbUtil(context);
            for (String code : codes.split(",")) {
                // Blank pieces, such as the middle one in "1,,2" or a lone space, are skipped.
                if (code.trim().length() == 0) {
                    continue;
                }
                try {
                    // One query per id, trimmed so that "1, 2" matches ids 1 and 2; the first
                    // stored match is used.
                    Course c = db.findFirst(Selector.from(Course.class).expr("id", "=", code.trim()));
                    if (c != null) {
                        found.add(c);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Names follow the order of the codes, and ids that are not found leave no gap. Example:
        // "3,9" with only course 3 stored gives course 3's name; null codes give "".
        return getCourseName(found);
    }
}

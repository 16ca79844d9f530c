/*
 * Banner entry that is either a server ad parsed by Jackson, with id, name and image path, or a
 * local placeholder holding a drawable resource id from the two-argument constructor. isLocal
 * tells users which one it is.
 */
package com.talbetia.xmxc.teacher.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 广告: a server ad (image path) or a local placeholder drawable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad {
    private String id;
    private String name;
    private String path;
    private boolean local;
    private int resId;

    /**
     * Jackson uses this no-argument constructor, which leaves local false, so parsed ads use their
     * path.
     */
    public Ad() {
    }
    public Ad(boolean local, int resId) {
        this.local = local;
        this.resId = resId;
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
    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public boolean isLocal() {
        return local;
    }
    public int getResId() {
        return resId;
    }
}

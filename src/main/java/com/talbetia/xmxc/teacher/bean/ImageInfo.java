package com.talbetia.xmxc.teacher.bean;

/**
 * A picture slot: a local file, a server path, or empty.
 */
public class ImageInfo {
    public enum ImageType {
        LOCAL, NETWORK, NONE
    }

    private String url;
    private ImageType type;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public ImageType getType() {
        return type;
    }
    public void setType(ImageType type) {
        this.type = type;
    }
}

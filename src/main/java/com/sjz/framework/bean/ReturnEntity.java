package com.sjz.framework.bean;

/**
 * A server reply: {"status", "message", "data"}; data is kept as JSON text. Status -1 means no
 * usable answer was received.
 */
public class ReturnEntity {

    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isSucces() {
        return status == 0;
    }
}

package com.welrolor.securedcomm.model;

/**
 * The code and message every backend reply carries (JSON keys "code" and "message").
 */
public class BaseModel {

    private int code;
    private String message;

    public BaseModel() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package com.raltanor.spotled.util;

/**
 * The server's JSON envelope as ServerUtil reads it: code 0 is success, msg the server's message.
 * data keeps the payload as JSON text (an object or array is stored as its JSON string), so
 * callers parse it into the type they expect.
 */
public class Result {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

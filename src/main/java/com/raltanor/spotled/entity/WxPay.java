/*
 * Plain holder for the fields of one WeChat pay order. Nothing is checked or converted, so
 * timestamp stays the string it was given.
 */
package com.raltanor.spotled.entity;

/**
 * WeChat pay order parameters handed over by the square page.
 */
public class WxPay {

    /**
     * A primitive, so it is false until set and an answer without it reads as false.
     */
    private boolean success;
    private String appid;
    private String partnerId;
    private String prepayId;
    /**
     * Named pkg because package is a reserved word in Java.
     */
    private String pkg;
    private String nonceStr;
    private String timestamp;
    /**
     * Stored as received; no code here recomputes it or checks it against the other fields.
     */
    private String sign;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}

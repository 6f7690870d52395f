/*
 * Plain holder for the four upload settings; the getters return exactly what the setters stored,
 * with no defaults, so any field missing from the answer stays null.
 */
package com.raltanor.spotled.entity;

/**
 * Object-storage upload settings from external/authorization. endPoint has no scheme.
 */
public class OSSConfig {

    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    private String endPoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}

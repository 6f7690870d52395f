package com.raltanor.spotled.entity;

/**
 * Address of the AI picture service; type 2 is the overseas service.
 */
public class ServiceAddress {

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.raltanor.spotled.entity;

/**
 * One generated AI picture: image and url are two ways the server may name it.
 */
public class ImageUrl {

    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

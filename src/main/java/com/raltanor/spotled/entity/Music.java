/*
 * Plain data holder for one audio track; each setter stores its value unchanged and the matching
 * getter returns it, with no validation or defaults. The code fixes no unit for duration or size.
 */
package com.raltanor.spotled.entity;

/**
 * A local audio track from the media store; url is the file path.
 */
public class Music {

    /**
     * A long, matching the media store's 64-bit row ids.
     */
    private long id;
    private String name;
    private String artist;
    private String url;
    private int duration;
    private long size;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

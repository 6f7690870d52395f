package com.raltanor.spotled.entity;

/**
 * One entry of a playlist: id is the local works' row id, number how many times it plays (1 for an
 * entry added with only its id), md5 the works' fingerprint when it was sent. works is filled in
 * only while the playlist is in use; it is not stored.
 */
public class Material {

    private int id;
    private int type;
    private int number = 1;
    private String md5;
    private Works works;

    public Material() {
    }

    public Material(int id, int type, int number, String md5, Works works) {
        this.id = id;
        this.type = type;
        this.number = number;
        this.md5 = md5;
        this.works = works;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }
}

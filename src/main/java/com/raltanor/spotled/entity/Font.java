/*
 * Plain data holder for one font library, filled either field by field through the setters or all
 * at once through init; no method checks or derives anything. Java serialization of a Font also
 * serializes urls, so FontUrl must be serializable too unless urls is null.
 */
package com.raltanor.spotled.entity;

import java.io.Serializable;

/**
 * A dot-matrix font library. id is the server's font id and rowId the local tbl_font row, 0 until
 * the font is stored. urls holds the file paths per style, relative to the file host.
 */
public class Font implements Serializable {

    private int rowId;
    private int id;
    private String name;
    private int version;
    private int size;
    private int width;
    private int height;
    private FontUrl urls;

    /**
     * The argument order differs from the field order: id comes before rowId, and urls before
     * width and height. Both ids are int, so swapping them still compiles; init(7, 0, ...) gives
     * server id 7 and rowId 0, a font not yet stored.
     */
    public void init(int id, int rowId, String name, int version, int size, FontUrl urls, int width, int height) {
        this.id = id;
        this.rowId = rowId;
        this.name = name;
        this.version = version;
        this.size = size;
        this.urls = urls;
        this.width = width;
        this.height = height;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public FontUrl getUrls() {
        return urls;
    }

    public void setUrls(FontUrl urls) {
        this.urls = urls;
    }
}

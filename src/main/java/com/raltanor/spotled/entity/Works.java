/*
 * Serializable description of a work: its ids, type, name, SingleWork items, timing values, the
 * Device and device group it targets, image strings, tags, a compressed items string, search keys,
 * an md5 string and a Font. Most members are plain getters and setters; the only logic is
 * getDeviceGroupId, which hides a group id of 0 when worksId is also 0. ClassifiedWorksFragment
 * fills the items of a listed Works from the works manager and only then sets md5 from the filled
 * object.
 */
package com.raltanor.spotled.entity;

import java.io.Serializable;

public class Works implements Serializable {

    private int id;
    private int type;
    private String name;
    private SingleWork[] items;
    private int animationSpeed;
    private int keepTime;
    private long time;
    private Device device;
    private Device deviceGroup;
    /**
     * Boxed Integer so null can stand for no group; read it through getDeviceGroupId, which may
     * also turn 0 into null.
     */
    private Integer deviceGroupId;
    private String image;
    private String picture;
    private int worksId;
    private int platform;
    private int[] tagIds;
    private String itemsCompress;
    private String searchKeys;
    private int isLine;
    /**
     * setMd5 computes nothing; ClassifiedWorksFragment stores Utils.getMd5(works) here after
     * filling items, so the value matches the items present at that moment.
     */
    private String md5;

    private Font font;

    /**
     * Leaves every field at its default, so items, device and font are null until set.
     */
    public Works() {
    }

    /**
     * Sets only six fields; keepTime, time, worksId, deviceGroupId, font and the rest stay at
     * defaults, and items and device are kept by reference.
     */
    public Works(int id, int type, String name, SingleWork[] items, int animationSpeed, Device device) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.items = items;
        this.animationSpeed = animationSpeed;
        this.device = device;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SingleWork[] getItems() {
        return items;
    }

    public void setItems(SingleWork[] items) {
        this.items = items;
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getWorksId() {
        return worksId;
    }

    public void setWorksId(int worksId) {
        this.worksId = worksId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int[] getTagIds() {
        return tagIds;
    }

    public void setTagIds(int[] tagIds) {
        this.tagIds = tagIds;
    }

    public Integer getDeviceGroupId() {
        // A null id returns here before the check below, which would otherwise throw
        // NullPointerException when unboxing deviceGroupId for the == 0 comparison.
        if (deviceGroupId == null) {
            return null;
        }
        // Example: worksId 0 with deviceGroupId 0 returns null; worksId 5 with deviceGroupId 0
        // returns 0; worksId 0 with deviceGroupId 3 returns 3.
        if (worksId == 0 && deviceGroupId == 0) {
            return null;
        } else {
            return deviceGroupId;
        }
    }

    public void setDeviceGroupId(Integer deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String getItemsCompress() {
        return itemsCompress;
    }

    public void setItemsCompress(String itemsCompress) {
        this.itemsCompress = itemsCompress;
    }

    public String getSearchKeys() {
        return searchKeys;
    }

    public void setSearchKeys(String searchKeys) {
        this.searchKeys = searchKeys;
    }

    public int getIsLine() {
        return isLine;
    }

    public void setIsLine(int isLine) {
        this.isLine = isLine;
    }

    public Device getDeviceGroup() {
        return deviceGroup;
    }

    public void setDeviceGroup(Device deviceGroup) {
        this.deviceGroup = deviceGroup;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

/*
 * Plain Serializable holder of a device's properties: version numbers, matrix size as row and col,
 * colour and shape arrays, brightness, speed, storage and byte counts, and flags. Each getter and
 * setter reads or writes its field directly, with no checks or conversion, so any value is kept as
 * given, negatives and null included. Only maxNumberOfFrames, maxNumberOfCharacters and lightUp
 * start from non-zero values; the rest start at Java's defaults of zero, false or null. Works
 * keeps Device instances for both its device and its device group, and ClassifiedWorksFragment
 * reads col and row from one to pick matching works.
 */
package com.raltanor.spotled.entity;

import java.io.Serializable;

public class Device implements Serializable {

    private int id;
    private int hardwareType;
    private int hardwareVersion;
    private int firmwareVersion;
    private int protocolVersion;

    private String hardwarePackage;
    /**
     * row and col are separate counts; ClassifiedWorksFragment passes col before row to
     * getWorksOfType, so keep that order when calling it.
     */
    private int row;
    private int col;
    /**
     * Held by reference: setColors stores the caller's array and getColors returns that same
     * array, so a change through either side shows in this Device.
     */
    private int[] colors;
    private int colorType;
    private int brightness;
    /**
     * A Device never given setMaxNumberOfFrames reports 20, not 0.
     */
    private int maxNumberOfFrames = 20;
    /**
     * A Device never given setMaxNumberOfCharacters reports 80, not 0.
     */
    private int maxNumberOfCharacters = 80;
    private int speed;
    /**
     * Held by reference like colors; the caller's array is stored and returned as is.
     */
    private int[] shapeData;
    private int storageSize;
    private int receiveBytes;
    private int otaReceiveBytes;
    private int wordStock;
    /**
     * Both flags start false; setDefault and setPlaylistSupport assign the is-prefixed fields that
     * isDefault and isPlaylistSupport return.
     */
    private boolean isDefault = false;
    private boolean isPlaylistSupport = false;

    private String remark;

    /**
     * Starts at -1 rather than 0, so a Device whose lightUp was never set differs from one set to
     * 0.
     */
    private int lightUp = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(int hardwareType) {
        this.hardwareType = hardwareType;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getMaxNumberOfFrames() {
        return maxNumberOfFrames;
    }

    public void setMaxNumberOfFrames(int maxNumberOfFrames) {
        this.maxNumberOfFrames = maxNumberOfFrames;
    }

    public int getMaxNumberOfCharacters() {
        return maxNumberOfCharacters;
    }

    public void setMaxNumberOfCharacters(int maxNumberOfCharacters) {
        this.maxNumberOfCharacters = maxNumberOfCharacters;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int[] getShapeData() {
        return shapeData;
    }

    public void setShapeData(int[] shapeData) {
        this.shapeData = shapeData;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int storageSize) {
        this.storageSize = storageSize;
    }

    public int getReceiveBytes() {
        return receiveBytes;
    }

    public void setReceiveBytes(int receiveBytes) {
        this.receiveBytes = receiveBytes;
    }

    public int getOtaReceiveBytes() {
        return otaReceiveBytes;
    }

    public void setOtaReceiveBytes(int otaReceiveBytes) {
        this.otaReceiveBytes = otaReceiveBytes;
    }

    public int getWordStock() {
        return wordStock;
    }

    public void setWordStock(int wordStock) {
        this.wordStock = wordStock;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public boolean isPlaylistSupport() {
        return isPlaylistSupport;
    }

    public void setPlaylistSupport(boolean playlistSupport) {
        isPlaylistSupport = playlistSupport;
    }

    public int getLightUp() {
        return lightUp;
    }

    public void setLightUp(int lightUp) {
        this.lightUp = lightUp;
    }

    public String getHardwarePackage() {
        return hardwarePackage;
    }

    public void setHardwarePackage(String hardwarePackage) {
        this.hardwarePackage = hardwarePackage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

/*
 * Plain holder for one playlist row, its device and its entries. The full constructor sets every
 * field; the empty one leaves rowId, listId and version at 0 and name, device and materials null.
 */
package com.raltanor.spotled.entity;

/**
 * A playlist kept in tbl_playlist. rowId is the local row, listId the playlist's slot on the
 * device, version changes on every save.
 */
public class Playlist {

    private int rowId;
    private String name;
    private long listId;
    private int version;
    private Device device;
    private Material[] materials;

    public Playlist() {
    }

    /**
     * Keeps the materials array as given, without copying it, so later changes to that array show
     * through getMaterials.
     */
    public Playlist(int rowId, String name, long listId, int version, Device device, Material[] materials) {
        this.rowId = rowId;
        this.name = name;
        this.listId = listId;
        this.version = version;
        this.device = device;
        this.materials = materials;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getListId() {
        return listId;
    }

    public void setListId(long listId) {
        this.listId = listId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Material[] getMaterials() {
        return materials;
    }

    /**
     * Replaces the whole array; the new entries are not merged with the previous ones.
     */
    public void setMaterials(Material[] materials) {
        this.materials = materials;
    }
}

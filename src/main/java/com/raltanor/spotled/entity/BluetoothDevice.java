package com.raltanor.spotled.entity;

/**
 * A scanned or connected LED as shown in the device list: its advertised name and MAC address.
 */
public class BluetoothDevice {

    private String name;
    private String mac;

    public BluetoothDevice() {
    }

    public BluetoothDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}

/*
 * Plain holder of one controller's id, name, MAC and password, filled through its setters.
 */
package com.vellenia.jindouyun.bean;

/**
 * A controller found by the scan or stored in DeviceDB.
 */
public class Device {

    private int id;
    private String name;
    /**
     * DeviceListAdapter compares this case-insensitively to drop repeated devices.
     */
    private String mac;
    private String psw;

    public void setId(int id) {
        this.id = id;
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

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}

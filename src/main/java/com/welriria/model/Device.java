/*
 * Plain bean for one signed-in device, built empty and filled through its setters.
 */
package com.welriria.model;

/**
 * A device the user signed in on: users/<uid>/devices/<udid>.
 */
public class Device {

    /**
     * A long that reads as 0 until set.
     */
    private long lastActiveDate;
    private String name;
    private String type;
    /**
     * Repeats the device's key from its path, so a device object carries its own id.
     */
    private String udid;

    public Device() {
    }

    /** Unix time in seconds. */
    public long getLastActiveDate() {
        return lastActiveDate;
    }

    public void setLastActiveDate(long lastActiveDate) {
        this.lastActiveDate = lastActiveDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}

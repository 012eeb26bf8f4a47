// Stand-in for the Ezviz Open SDK's EZStorageStatus: one storage partition (status 0 = normal).
package com.videogo.openapi.bean;

public class EZStorageStatus {
    private int index;
    private int status;
    private int formatRate;
    private String name;

    public int getIndex() { return index; }
    public int getStatus() { return status; }
    public int getFormatRate() { return formatRate; }
    public String getName() { return name; }
}

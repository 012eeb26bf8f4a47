// Stand-in for the Ezviz Open SDK's EZDeviceInfo: a device of the account as the cloud describes it.
package com.videogo.openapi.bean;

import java.util.List;

public class EZDeviceInfo {
    private long addTime;
    private String category;
    private int defence;
    private int detectorNum;
    private String deviceCover;
    private String deviceName;
    private String deviceSerial;
    private String deviceType;
    private String deviceVersion;
    private int isEncrypt;
    private int status;
    private int supportChannelNums;
    private boolean supportPTZ;
    private boolean supportZoom;
    private int supportTalk;
    private List<EZCameraInfo> cameraInfoList;

    public long getAddTime() { return addTime; }
    public int getCameraNum() { return cameraInfoList == null ? 0 : cameraInfoList.size(); }
    public String getCategory() { return category; }
    public int getDefence() { return defence; }
    public int getDetectorNum() { return detectorNum; }
    public String getDeviceCover() { return deviceCover; }
    public String getDeviceName() { return deviceName; }
    public String getDeviceSerial() { return deviceSerial; }
    public String getDeviceType() { return deviceType; }
    public String getDeviceVersion() { return deviceVersion; }
    public int getIsEncrypt() { return isEncrypt; }
    public int getStatus() { return status; }
    public int getSupportChannelNums() { return supportChannelNums; }
    public boolean isSupportPTZ() { return supportPTZ; }
    public boolean isSupportZoom() { return supportZoom; }
    /** 0 none, 1 full duplex, 3 half duplex */
    public int getSupportTalk() { return supportTalk; }
    public List<EZCameraInfo> getCameraInfoList() { return cameraInfoList; }
}

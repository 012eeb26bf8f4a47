// Stand-in for the Ezviz Open SDK's EZCameraInfo: one channel of a device.
package com.videogo.openapi.bean;

public class EZCameraInfo {
    private int cameraNo;
    private String cameraName;
    private String deviceSerial;

    public int getCameraNo() { return cameraNo; }
    public void setCameraNo(int cameraNo) { this.cameraNo = cameraNo; }
    public String getDeviceSerial() { return deviceSerial; }
    public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }
}

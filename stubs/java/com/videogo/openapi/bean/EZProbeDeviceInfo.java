// Stand-in for the Ezviz Open SDK's EZProbeDeviceInfo: what the cloud knows of a serial before binding.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
    private int availableChannelCount;
    private String defaultPicPath;
    private String displayName;
    private String fullSerial;
    private int relatedDeviceCount;
    private String releaseVersion;
    private int status;
    private String subSerial;
    private int supportAP;
    private int supportSoundWave;
    private int supportWifi;

    public int getAvailableChannelCount() { return availableChannelCount; }
    public String getDefaultPicPath() { return defaultPicPath; }
    public String getDisplayName() { return displayName; }
    public String getFullSerial() { return fullSerial; }
    public int getRelatedDeviceCount() { return relatedDeviceCount; }
    public String getReleaseVersion() { return releaseVersion; }
    public int getStatus() { return status; }
    public String getSubSerial() { return subSerial; }
    public int getSupportAP() { return supportAP; }
    public int getSupportSoundWave() { return supportSoundWave; }
    public int getSupportWifi() { return supportWifi; }
}

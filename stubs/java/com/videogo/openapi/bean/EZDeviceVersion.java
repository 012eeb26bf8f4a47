// Stand-in for the Ezviz Open SDK's EZDeviceVersion: a device's firmware and the newest one.
package com.videogo.openapi.bean;

public class EZDeviceVersion {
    private String currentVersion;
    private String downloadUrl;
    private int fullPackSize;
    private int incrPackSize;
    private int isNeedUpgrade;
    private int isUpgrading;
    private String md5;
    private String model;
    private String newestVersion;
    private String upgradeDesc;

    public String getCurrentVersion() { return currentVersion; }
    public String getDownloadUrl() { return downloadUrl; }
    public int getFullPackSize() { return fullPackSize; }
    public int getIncrPackSize() { return incrPackSize; }
    public int getIsNeedUpgrade() { return isNeedUpgrade; }
    public int getIsUpgrading() { return isUpgrading; }
    public String getMd5() { return md5; }
    public String getModel() { return model; }
    public String getNewestVersion() { return newestVersion; }
    public String getUpgradeDesc() { return upgradeDesc; }
}

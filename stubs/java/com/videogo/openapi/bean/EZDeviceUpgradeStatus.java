// Stand-in for the Ezviz Open SDK's EZDeviceUpgradeStatus: 0 idle, 1 upgrading, 2 done; progress in %.
package com.videogo.openapi.bean;

public class EZDeviceUpgradeStatus {
    private int upgradeStatus;
    private int upgradeProgress;

    public int getUpgradeStatus() { return upgradeStatus; }
    public int getUpgradeProgress() { return upgradeProgress; }
}

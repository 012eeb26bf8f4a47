// Stand-in for the Ezviz Open SDK's EZProbeDeviceInfoResult: wraps the probe answer.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfoResult {
    private EZProbeDeviceInfo probeDeviceInfo;

    public EZProbeDeviceInfo getEZProbeDeviceInfo() { return probeDeviceInfo; }
}

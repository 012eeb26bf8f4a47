// Stand-in for the Ezviz Open SDK's EZPlaybackStreamParam: what startPlaybackV2 plays.
package com.videogo.openapi;

import com.videogo.openapi.bean.EZDeviceRecordFile;

public class EZPlaybackStreamParam {
    final EZDeviceRecordFile file;

    private EZPlaybackStreamParam(EZDeviceRecordFile file) {
        this.file = file;
    }

    public static EZPlaybackStreamParam createBy(EZDeviceRecordFile file) {
        return new EZPlaybackStreamParam(file);
    }
}

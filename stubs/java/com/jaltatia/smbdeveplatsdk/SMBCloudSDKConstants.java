// Stand-in for the TP cloud SDK's SMBCloudSDKConstants: texts for snapshot and record result codes.
package com.jaltatia.smbdeveplatsdk;

public class SMBCloudSDKConstants {

    public static String getSnapshotFinishReason(int code) {
        switch (code) {
            case TPCloud.OK: return "截图成功";
            case TPCloud.ERR_NOT_PLAYING: return "当前未在播放，无法截图";
            default: return "截图失败(" + code + ")";
        }
    }

    public static String getRecordFinishReason(int code) {
        switch (code) {
            case TPCloud.OK: return "录像成功";
            case TPCloud.ERR_NOT_PLAYING: return "当前未在播放，无法录像";
            default: return "录像失败(" + code + ")";
        }
    }
}

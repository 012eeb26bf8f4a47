// Stand-in for the Ezviz Open SDK's EZOpenSDKListener: the local-record result callback.
package com.videogo.openapi;

public class EZOpenSDKListener {
    public interface EZStreamDownloadCallback {
        void onSuccess(String filepath);

        void onError(EZStreamDownloadError code);
    }

    public enum EZStreamDownloadError { ERROR_EZSTREAM_DOWNLOAD_WRITE_FILE }
}

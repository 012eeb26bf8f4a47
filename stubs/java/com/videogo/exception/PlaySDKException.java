// Stand-in for the Ezviz Open SDK's PlaySDKException: thrown by the player's display-region call.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class PlaySDKException extends BaseException {
    public PlaySDKException(ErrorInfo info) {
        super(info);
    }
}

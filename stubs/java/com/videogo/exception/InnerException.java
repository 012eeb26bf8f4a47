// Stand-in for the Ezviz Open SDK's InnerException: thrown by the player's display-region call.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class InnerException extends BaseException {
    public InnerException(ErrorInfo info) {
        super(info);
    }
}

// Stand-in for the Ezviz Open SDK's BaseException: a failed SDK call carrying its ErrorInfo.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
    private final ErrorInfo object;

    public BaseException(ErrorInfo info) {
        super(info.description + " [" + info.errorCode + "]");
        object = info;
    }

    public ErrorInfo getObject() { return object; }
    public int getErrorCode() { return object.errorCode; }
}

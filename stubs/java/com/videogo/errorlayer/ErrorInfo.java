// Stand-in for the Ezviz Open SDK's ErrorInfo: an error code with its text, as callers read it.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;
    public String sulution;
}

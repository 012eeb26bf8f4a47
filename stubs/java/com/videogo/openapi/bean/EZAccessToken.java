// Stand-in for the Ezviz Open SDK's EZAccessToken: the session token and its expiry (epoch ms).
package com.videogo.openapi.bean;

public class EZAccessToken {
    private String accessToken;
    private long expire;

    public String getAccessToken() { return accessToken; }
    public long getExpire() { return expire; }
}

// Stand-in for the TP cloud SDK's PlaybackInfo: one page of a day's cloud/SD recordings of a channel.
package com.jaltatia.smbdeveplatsdk.bean;

import java.util.ArrayList;
import java.util.List;

public class PlaybackInfo {
    private final int userId;
    private final List<PlaybackEvent> videos;

    public PlaybackInfo() {
        this(0, new ArrayList<>());
    }

    public PlaybackInfo(int userId, List<PlaybackEvent> videos) {
        this.userId = userId;
        this.videos = videos;
    }

    public int getUserId() {
        return userId;
    }

    public List<PlaybackEvent> getVideos() {
        return videos;
    }
}

// Stand-in for the Ezviz Open SDK's EZConstants: the nested enums the app uses (some found by name via reflection).
package com.videogo.openapi;

public class EZConstants {
    /** Handler message: the video size changed, obj is "width:height". */
    public static final int MSG_VIDEO_SIZE_CHANGED = 134;

    /** Handler messages of live play and talk. */
    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
        public static final int MSG_REALPLAY_VOICETALK_FAIL = 114;
        public static final int MSG_REALPLAY_VOICETALK_STOP = 115;
    }

    /** Handler messages of playback from the device's recordings. */
    public static class EZPlaybackConstants {
        public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
        public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_HD(1), VIDEO_LEVEL_SUPERCLEAR(2);

        private final int videoLevel;

        EZVideoLevel(int videoLevel) { this.videoLevel = videoLevel; }

        public int getVideoLevel() { return videoLevel; }
    }

    public enum EZPlaybackRate {
        EZ_PLAYBACK_RATE_1_4(1, 0.25f), EZ_PLAYBACK_RATE_1_2(2, 0.5f), EZ_PLAYBACK_RATE_1(3, 1f),
        EZ_PLAYBACK_RATE_2(4, 2f), EZ_PLAYBACK_RATE_4(5, 4f);

        private final int value;
        private final float speed;

        EZPlaybackRate(int value, float speed) {
            this.value = value;
            this.speed = speed;
        }

        public int getValue() { return value; }
        public float getSpeed() { return speed; }
    }

    public enum EZTalkbackCapability { EZTalkbackNoSupport, EZTalkbackFullDuplex, EZTalkbackHalfDuplex }

    public enum EZPTZCommand {
        EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandZoomIn, EZPTZCommandZoomOut
    }

    public enum EZPTZAction { EZPTZActionSTART, EZPTZActionSTOP }

    public enum EZPTZDisplayCommand { EZPTZDisplayCommandFlip, EZPTZDisplayCommandCenter }

    /** ordinal = the device's defence value */
    public enum EZDefenceStatus { EZDefence_IPC_CLOSE, EZDefence_IPC_OPEN }
}

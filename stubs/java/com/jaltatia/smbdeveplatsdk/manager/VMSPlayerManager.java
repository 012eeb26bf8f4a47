// Stand-in for the TP cloud SDK's VMSPlayerManager: answers one device's cloud requests (play info,
// capability, playback list) from TPCloud and drives the app's SMBCloudSDKPlayer for preview, playback,
// snapshot, record and talk.
package com.jaltatia.smbdeveplatsdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jaltatia.render.common.DisplayMode;
import com.jaltatia.render.common.ScaleMode;
import com.jaltatia.render.video.TPTextureGLRenderView;
import com.jaltatia.smbdeveplatsdk.TPCloud;
import com.jaltatia.smbdeveplatsdk.bean.PlaybackEvent;
import com.jaltatia.smbdeveplatsdk.bean.PlaybackInfo;
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus;
import com.jaltatia.smbdeveplatsdk.bean.PlayerTalkStatus;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKAudioCapability;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceBean;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKDeviceCapabilityBean;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKModuleSpec;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKPlaybackScaleCapability;
import com.jaltatia.smbdeveplatsdk.constant.Resolution;
import com.jaltatia.smbdeveplatsdk.constant.TalkMode;
import com.jaltatia.smbdeveplatsdk.player.SMBCloudSDKPlayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

public class VMSPlayerManager {
    private static final String VERSION = "1.0";
    /** channelFinishReason of the status reported after a search found nothing to play. */
    private static final int REASON_NO_RECORDING = 4;

    public interface VideoViewCallback {
        void onVideoViewAdd();

        ScaleMode onGetScaleMode();

        Float onGetDisplayRatio();

        int onGetVerticalOffset();

        default boolean isHandleTouchEvent() {
            return false;
        }
    }

    public interface PlayStatusCallback {
        void onStatusChange(PlayerAllStatus playerAllStatus);

        void onPlayTimeUpdate(long progressTime);

        void onQualityChange(int quality);

        void onVolumeChange(boolean enable);

        void onGetDeviceInfo(int errorCode);
    }

    public interface SnapShotCallback {
        void onSnapShot(int errorCode, String url);
    }

    public interface RecordCallback {
        void onRecording(long duration);

        void onFinish(int errorCode, String url);
    }

    public interface TalkStatusCallback {
        void onStatusChange(PlayerTalkStatus talkStatus);
    }

    private final CoroutineScope scope;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SMBCloudSDKPlayer player;
    private SMBCloudSDKDeviceBean deviceBean = new SMBCloudSDKDeviceBean();
    private boolean initSuccess;
    private String streamUrl = "";
    private Resolution resolution = Resolution.HD;
    private SMBCloudSDKModuleSpec moduleSpec = new SMBCloudSDKModuleSpec();
    private boolean corridorRotateClockWise;
    private TalkMode talkMode = TalkMode.HalfDuplex;
    private DisplayMode displayMode = DisplayMode.FisheyeWinPlaneWall;
    private boolean recording;
    private boolean searchingVideoBeforePlay;
    private final PlayerAllStatus idleStatus = new PlayerAllStatus();
    private final PlayerAllStatus playerStatus4SearchVideo = new PlayerAllStatus();
    private TPTextureGLRenderView videoView;
    private VideoViewCallback videoViewCallback;
    private PlayStatusCallback playStatusCallback;
    private RecordCallback recordCallback;
    private SnapShotCallback snapShotCallback;
    private TalkStatusCallback talkStatusCallback;

    private final SMBCloudSDKPlayer.SDKPlayerListener listener = new SMBCloudSDKPlayer.SDKPlayerListener() {
        @Override
        public void onVideoViewAdd(TPTextureGLRenderView view) {
            videoView = view;
            if (videoViewCallback != null) videoViewCallback.onVideoViewAdd();
        }

        @Override
        public void updateStatus(PlayerAllStatus status) {
            if (playStatusCallback != null) playStatusCallback.onStatusChange(status);
        }

        @Override
        public void onSnapShot(int error, String url) {
            main.post(() -> {
                if (snapShotCallback != null) snapShotCallback.onSnapShot(error, url);
            });
        }

        @Override
        public void onRecord(int error, String url) {
            main.post(() -> {
                recording = false;
                if (recordCallback != null) recordCallback.onFinish(error, url);
            });
        }

        @Override
        public void onRecordChange(boolean isRecording, long time) {
            recording = isRecording;
            if (isRecording && recordCallback != null) recordCallback.onRecording(time);
        }

        @Override
        public void onPlayTimeUpdate(long progressTime) {
            if (playStatusCallback != null) playStatusCallback.onPlayTimeUpdate(progressTime);
        }

        @Override
        public void onVolumeChange(float volume) {
            if (playStatusCallback != null) playStatusCallback.onVolumeChange(volume > 0);
        }

        @Override
        public void onQualityChange(int quality) {
            if (playStatusCallback != null) playStatusCallback.onQualityChange(quality);
        }

        @Override
        public void updateTalkStatus(PlayerTalkStatus talkStatus) {
            if (talkStatus != null && talkStatusCallback != null) talkStatusCallback.onStatusChange(talkStatus);
        }
    };

    public VMSPlayerManager(CoroutineScope scope) {
        this.scope = scope;
    }

    // region device and cloud requests

    /** Channel IPCs are reached through their parent (NVR) device. */
    private String qrCode() {
        return deviceBean.isChannelIPC() ? deviceBean.getParentQrCode() : deviceBean.getQrCode();
    }

    private String mac() {
        return deviceBean.isChannelIPC() ? deviceBean.getParentMac() : deviceBean.getMac();
    }

    public void init(SMBCloudSDKDeviceBean bean) {
        release();
        deviceBean = bean;
        searchingVideoBeforePlay = false;
        player = new SMBCloudSDKPlayer(qrCode(), mac(), bean.getChannelId());
        player.setListener(listener);
        initSuccess = true;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    private static SMBCloudSDKModuleSpec moduleSpecOf(TPCloud.Device d) {
        SMBCloudSDKModuleSpec spec = new SMBCloudSDKModuleSpec();
        spec.setSupportFishEye(d.fishEye);
        spec.setSupportMicrophone(d.microphone != null);
        spec.setSupportPlaybackScale(d.speeds.size() > 1);
        return spec;
    }

    public void reqGetPlayInfo(CoroutineScope scope, String clientType, String streamType, int resolution,
                               Function3<Integer, SMBCloudSDKModuleSpec, String, Unit> cb) {
        int code = TPCloud.check(qrCode(), deviceBean.getChannelId());
        if (code == TPCloud.OK && !"video".equals(streamType) && !"sdvod".equals(streamType)) code = TPCloud.ERR_PARAM;
        TPCloud.Device d = TPCloud.device(qrCode());
        SMBCloudSDKModuleSpec spec = code == TPCloud.OK ? moduleSpecOf(d) : new SMBCloudSDKModuleSpec();
        String url = code != TPCloud.OK ? "" : TPCloud.sign("tpstream://" + qrCode() + "/" + deviceBean.getChannelId()
                + "/" + streamType + "?resolution=" + resolution + "&client=" + clientType);
        int result = code;
        TPCloud.answer(scope, () -> {
            if (result == TPCloud.OK) {
                moduleSpec = spec;
                streamUrl = url;
                corridorRotateClockWise = d.corridor;
            }
            cb.invoke(result, spec, url);
        });
    }

    public void reqGetDeviceCapability(CoroutineScope scope, Function2<Integer, SMBCloudSDKDeviceCapabilityBean, Unit> cb) {
        int code = TPCloud.check(qrCode(), deviceBean.getChannelId());
        TPCloud.Device d = TPCloud.device(qrCode());
        SMBCloudSDKDeviceCapabilityBean capability = new SMBCloudSDKDeviceCapabilityBean();
        if (code == TPCloud.OK) {
            capability.setModuleSpec(moduleSpecOf(d));
            List<SMBCloudSDKPlaybackScaleCapability> speeds = new ArrayList<>();
            for (int[] s : d.speeds) speeds.add(new SMBCloudSDKPlaybackScaleCapability(s[0], s[1]));
            capability.setPlaybackScaleCapabilityList(speeds);
            if (d.fishEye) {
                capability.getFishEyeCapability().setTransTopDisplayModes(Arrays.asList(DisplayMode.FisheyeWinPlaneTop,
                        DisplayMode.FisheyeWinPlaneTopQuad, DisplayMode.Fisheye180D, DisplayMode.Fisheye360D,
                        DisplayMode.FisheyeCylinder));
                capability.getFishEyeCapability().setTransWallDisplayModes(Arrays.asList(DisplayMode.FisheyeWinPlaneWall,
                        DisplayMode.FisheyeLongitude, DisplayMode.FisheyeWinLatitude));
            }
            capability.getTalkCapability().setMicrophoneCapability(
                    new SMBCloudSDKAudioCapability(d.microphone != null, new ArrayList<>(d.sampleRates)));
            capability.getTalkCapability().setSpeakerCapability(
                    new SMBCloudSDKAudioCapability(d.speaker != null, new ArrayList<>(d.sampleRates)));
            capability.getTalkCapability().setSupportFullDuplex(d.talkModes.contains(TalkMode.FullDuplex.name()));
        }
        TPCloud.answer(scope, () -> {
            if (code == TPCloud.OK) talkMode = TalkMode.valueOf(d.talkModes.get(0));
            cb.invoke(code, capability);
            if (playStatusCallback != null) playStatusCallback.onGetDeviceInfo(code);
        });
    }

    /** The recordings of a day from index startIdx up to (not including) endIdx. */
    public void cloudReqGetPlaybackList(String date, int startIdx, int endIdx, Function2<Integer, PlaybackInfo, Unit> cb) {
        int code = TPCloud.check(qrCode(), deviceBean.getChannelId());
        PlaybackInfo info = new PlaybackInfo();
        if (code == TPCloud.OK && (startIdx < 0 || endIdx < startIdx)) code = TPCloud.ERR_PARAM;
        if (code == TPCloud.OK) {
            try {
                List<PlaybackEvent> all = TPCloud.recordings(TPCloud.device(qrCode()), date);
                List<PlaybackEvent> page = all.subList(Math.min(startIdx, all.size()), Math.min(endIdx, all.size()));
                info = new PlaybackInfo(deviceBean.getChannelId(), new ArrayList<>(page));
            } catch (ParseException e) {
                code = TPCloud.ERR_PARAM;
            }
        }
        int result = code;
        PlaybackInfo answer = info;
        TPCloud.answer(scope, () -> cb.invoke(result, answer));
    }

    /** Event-type flags of e that are among types (0 when none is). */
    static int matchedTypes(PlaybackEvent e, int[] types) {
        int flags = 0;
        if (e.getVideoType() == null) return 0;
        for (int t : types) if (e.getVideoType().contains(t)) flags |= t;
        return flags;
    }

    public List<PlaybackEvent> getPlaybackListByEventType(List<PlaybackEvent> videos, int[] types) {
        List<PlaybackEvent> list = new ArrayList<>();
        for (PlaybackEvent e : videos) if (matchedTypes(e, types) != 0) list.add(e);
        return list;
    }

    /** Start of the first and end of the last recording, in seconds ((0, 0) for none). */
    public Pair<Long, Long> getPlaybackTime(List<PlaybackEvent> videos) {
        long start = Long.MAX_VALUE;
        long end = 0;
        for (PlaybackEvent e : videos) {
            start = Math.min(start, e.getStartTime());
            end = Math.max(end, e.getEndTime());
        }
        return new Pair<>(videos.isEmpty() ? 0 : start, end);
    }

    // endregion

    // region playing

    public void startPreview(Resolution resolution) {
        this.resolution = resolution;
        if (player != null && !streamUrl.isEmpty()) player.startPreview2(streamUrl, VERSION, VERSION, resolution);
    }

    public void restartPreview() {
        stop();
        startPreview(resolution);
    }

    public void changeQuality(Resolution resolution) {
        this.resolution = resolution;
        restartPreview();
    }

    public void startPlayback(int userId, long startTime, long endTime, int[] eventTypes, int speedNumerator,
                              int speedDenominator) {
        searchingVideoBeforePlay = false;
        if (player != null && !streamUrl.isEmpty()) {
            player.startPlayback2(userId, streamUrl, VERSION, VERSION, startTime, endTime, eventTypes,
                    speedNumerator, speedDenominator);
        }
    }

    public void stop() {
        if (player != null) player.stop2();
    }

    public void pause() {
        if (player != null) player.pause2();
    }

    public void resume() {
        if (player != null) player.resume2();
    }

    public void release() {
        if (player != null) player.release();
        player = null;
        initSuccess = false;
        recording = false;
        videoView = null;
    }

    public void seekTime(long timeMillis) {
        if (player != null) player.seekTo(timeMillis);
    }

    public void changeVolume(boolean enable) {
        if (player != null) player.setVolume2(enable ? 1f : 0f);
    }

    public void setSpeed(int speedNumerator, int speedDenominator) {
        if (player != null) player.setSpeed2(speedNumerator, speedDenominator);
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void updatePlaybackEventType(int[] eventTypes) {
        if (player != null) player.updatePlaybackEventType(eventTypes);
    }

    // endregion

    // region snapshot, record, talk

    public void snapShot(String path, SnapShotCallback cb) {
        snapShotCallback = cb;
        int code = player == null || !getPlayerStatus().isPlaying() ? TPCloud.ERR_NOT_PLAYING
                : player.takeSnapshot(path) ? TPCloud.OK : TPCloud.ERR_MEDIA;
        if (code != TPCloud.OK) main.post(() -> cb.onSnapShot(code, path));
    }

    public void presetSnapshot(String path, SnapShotCallback cb) {
        snapShot(path, cb);
    }

    public void startRecord(String path) {
        int code = player == null || !getPlayerStatus().isPlaying() ? TPCloud.ERR_NOT_PLAYING
                : player.startRecord2(path) ? TPCloud.OK : TPCloud.ERR_MEDIA;
        recording = code == TPCloud.OK;
        if (code != TPCloud.OK) main.post(() -> {
            if (recordCallback != null) recordCallback.onFinish(code, path);
        });
    }

    public void stopRecord() {
        if (player != null && recording) player.stopRecord2();
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startTalk(TalkMode talkMode, boolean isNVRTalk, ArrayList<Integer> speakerSampleRates,
                          ArrayList<Integer> micSampleRates) {
        this.talkMode = talkMode;
        if (player != null) {
            player.startTalk2("tptalk://" + qrCode() + "/" + deviceBean.getChannelId(), talkMode, isNVRTalk,
                    deviceBean.isChannelIPC(), speakerSampleRates, micSampleRates);
        }
    }

    public void startSpeak() {
        if (player != null) player.startSpeak2();
    }

    public void stopSpeak() {
        if (player != null) player.stopSpeak2();
    }

    public void stopTalk() {
        if (player != null) player.stopTalk2();
    }

    public TalkMode getTalkMode() {
        return talkMode;
    }

    // endregion

    // region callbacks, view and status

    public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
        this.videoViewCallback = videoViewCallback;
    }

    public void setPlayStatusCallback(PlayStatusCallback playStatusCallback) {
        this.playStatusCallback = playStatusCallback;
    }

    public PlayStatusCallback getPlayStatusCallback() {
        return playStatusCallback;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setTalkStatusCallback(TalkStatusCallback talkStatusCallback) {
        this.talkStatusCallback = talkStatusCallback;
    }

    /** Moves the player's video view into holder (full size, shifted by the callback's vertical offset). */
    public void addVideoViewSafely(ViewGroup holder) {
        if (videoView == null || holder == null) return;
        ViewParent parent = videoView.getParent();
        if (parent != holder) {
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(videoView);
            holder.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (videoViewCallback == null) return;
        videoView.setTranslationY(videoViewCallback.onGetVerticalOffset());
        videoView.setClickable(videoViewCallback.isHandleTouchEvent());
    }

    /** The search status while a search found nothing to play, else the player's status. */
    public PlayerAllStatus getPlayerStatus() {
        if (searchingVideoBeforePlay) return playerStatus4SearchVideo;
        PlayerAllStatus status = player == null ? null : player.getPlayerStatus();
        return status != null ? status : idleStatus;
    }

    public PlayerAllStatus getPlayerStatus4SearchVideo() {
        return playerStatus4SearchVideo;
    }

    public void setSearchingVideoBeforePlay(boolean searching) {
        searchingVideoBeforePlay = searching;
        if (searching) playerStatus4SearchVideo.setChannelFinishReason(REASON_NO_RECORDING);
    }

    public boolean isSearchingVideoBeforePlay() {
        return searchingVideoBeforePlay;
    }

    public boolean isCorridorRotateClockWise() {
        return corridorRotateClockWise;
    }

    public SMBCloudSDKModuleSpec getModuleSpec() {
        return moduleSpec;
    }

    public String getPlayerFinishMessage(int reason) {
        switch (reason) {
            case 0: return "播放结束";
            case 1: return "设备离线";
            case 2: return "网络异常，请重试";
            case 3: return "设备忙，请稍后重试";
            case REASON_NO_RECORDING: return "暂无录像";
            default: return "播放失败(" + reason + ")";
        }
    }

    /** Cloud error codes are negative; other values are player finish reasons. */
    public String getPlayerErrorCode2FinishInfo(int code) {
        return code < 0 ? TPCloud.message(code) : getPlayerFinishMessage(code);
    }

    // endregion
}

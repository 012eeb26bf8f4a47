// Stand-in for the TP camera SDK's native media engine: the JNI (`external`) side of SMBCloudSDKPlayer.
// One engine per player: it opens signed tpstream:// addresses of its device, plays live time or the device's
// recordings (TPCloud) at the chosen speed on the main looper, answers getPlayerStatusNative from its state,
// calls back onPlayerCallback / onNVRTalkPlayerCallback / onMediaSaveCallback, writes snapshot JPEGs and MP4s.
package com.jaltatia.smbdeveplatsdk.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jaltatia.render.TPRenderManager;
import com.jaltatia.smbdeveplatsdk.TPCloud;
import com.jaltatia.smbdeveplatsdk.bean.PlaybackEvent;
import com.jaltatia.smbdeveplatsdk.bean.PlayerAllStatus;
import com.jaltatia.smbdeveplatsdk.bean.PlayerTalkStatus;
import com.jaltatia.smbdeveplatsdk.constant.MediaFileType;
import com.jaltatia.smbdeveplatsdk.constant.TalkMode;
import com.jaltatia.smbdeveplatsdk.util.SMBCloudSDKCommonUtils;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = SMBCloudSDKPlayer.class, isInAndroidSdk = false)
public class ShadowSMBCloudSDKPlayer {
    // changeModule bits: status, record start/progress, quality, play time, record end, volume, talk volume
    static final int STATUS = 0x2, RECORDING = 0x8, QUALITY = 0x10, TIME = 0x20, RECORD_END = 0x40, VOLUME = 0x80,
            TALK_VOLUME = 0x100;
    static final long CONNECT_MS = 500, TICK_MS = 1000, DAY_MS = 86_400_000L;
    private static final AtomicLong IDS = new AtomicLong();

    @ForType(SMBCloudSDKPlayer.class)
    interface Callbacks {
        void onPlayerCallback(int changeModule, boolean microphone, long handle);

        void onNVRTalkPlayerCallback(int changeModule, boolean microphone, long handle);

        void onMediaSaveCallback(long handle, int type, int code, String path);
    }

    @RealObject
    private SMBCloudSDKPlayer player;
    private final Handler engine = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Runnable talkConnected = this::talkConnected;
    private long pointer;
    private String qrCode;
    private int channelId;
    private long handle;
    private boolean valid;
    private PlayerAllStatus status = new PlayerAllStatus();
    private int volume = 10;
    /** Playback: recordings in [rangeStart, rangeEnd] as {startMs, endMs}, by start; null for live view. */
    private List<long[]> segments;
    private long rangeStart, rangeEnd;
    private int speedNum = 1, speedDen = 1;
    private String recordPath;
    private PlayerTalkStatus talk = new PlayerTalkStatus();
    private boolean nvrTalk;
    private int talkMode;

    private Callbacks callbacks() {
        return reflector(Callbacks.class, player);
    }

    private static <T> T copy(T bean) {
        return bean == null ? null : new Gson().fromJson(new Gson().toJson(bean), (Class<T>) bean.getClass());
    }

    @Implementation
    protected long initNative(String qrCode, String mac, int channelId) {
        this.qrCode = qrCode;
        this.channelId = channelId;
        return pointer = IDS.incrementAndGet();
    }

    @Implementation
    protected void deInitNative(long nativePointer) {
        if (nativePointer != pointer) return;
        close();
        talk = new PlayerTalkStatus();
        engine.removeCallbacks(talkConnected);
        pointer = 0;
    }

    @Implementation
    protected PlayerAllStatus getPlayerStatusNative(long nativePointer, long renderHandle, boolean isClearCache) {
        return nativePointer == pointer && renderHandle == handle && handle != 0 ? copy(status) : null;
    }

    @Implementation
    protected PlayerTalkStatus getTalkStatusNative(long nativePointer, boolean isNVR) {
        return nativePointer == pointer ? copy(talk) : null;
    }

    // region streams

    @Implementation
    protected long startPreview(long nativePointer, String streamUrl, String streamVersion, String relayVersion,
                                int resolution) {
        return open(nativePointer, streamUrl, "video", resolution, null);
    }

    @Implementation
    protected long startPlayback(long nativePointer, String userId, String streamUrl, String streamVersion,
                                 String relayVersion, long startTime, long endTime, int[] eventTypes, int speedNumerator,
                                 int speedDenominator) {
        rangeStart = startTime;
        rangeEnd = endTime;
        setSpeed(nativePointer, speedNumerator, speedDenominator);
        String resolution = streamUrl == null ? null : Uri.parse(streamUrl).getQueryParameter("resolution");
        return open(nativePointer, streamUrl, "sdvod", resolution == null ? 1 : Integer.parseInt(resolution),
                recordings(eventTypes));
    }

    /** A new stream replaces the current one: loading now, connected (first frame) after CONNECT_MS. */
    private long open(long nativePointer, String url, String type, int quality, List<long[]> segments) {
        if (nativePointer != pointer || pointer == 0) return 0;
        close();
        valid = TPCloud.verify(url, "tpstream://" + qrCode + "/" + channelId + "/" + type + "?");
        this.segments = segments;
        handle = IDS.incrementAndGet();
        status = new PlayerAllStatus();
        status.setChannelStatus(1);
        status.setQuality(quality);
        status.setPlayVolume(volume);
        long h = handle;
        engine.postDelayed(() -> connected(h), CONNECT_MS);
        return h;
    }

    private void connected(long h) {
        if (h != handle || status.getChannelStatus() != 1) return;
        // finish reasons: 2 stream refused (address not of this device or not signed with the current keys), 4 none
        if (!valid) {
            finish(6, 2);
        } else if (segments != null && segments.isEmpty()) {
            finish(6, 4);
        } else {
            status.setPlayTime(segments == null ? System.currentTimeMillis() : segments.get(0)[0]);
            status.setLoadingProgress(100);
            TPRenderManager.getInstance().addProgram(h);
            play(STATUS | TIME | VOLUME | QUALITY);
        }
    }

    private void play(int changes) {
        status.setChannelStatus(2);
        status.setPlaying(true);
        status.setPaused(false);
        engine.removeCallbacks(tick);
        engine.postDelayed(tick, TICK_MS);
        report(changes);
    }

    private void tick() {
        if (segments == null) {
            status.setPlayTime(System.currentTimeMillis());
        } else {
            long next = next(status.getPlayTime() + TICK_MS * speedNum / speedDen);
            if (next < 0) {
                finish(5, 0);
                return;
            }
            status.setPlayTime(next);
        }
        int changes = TIME;
        if (recordPath != null) {
            status.setRecordDuration(status.getRecordDuration() + 1);
            changes |= RECORDING;
        }
        engine.postDelayed(tick, TICK_MS);
        report(changes);
    }

    /** The first recorded time at or after t, or -1 past the last recording. */
    private long next(long t) {
        for (long[] s : segments) if (t < s[1]) return Math.max(t, s[0]);
        return -1;
    }

    /** The device's recordings of the days in the range with one of types (all when null), clipped to it. */
    private List<long[]> recordings(int[] types) {
        List<long[]> list = new ArrayList<>();
        TPCloud.Device device = TPCloud.device(qrCode);
        if (device == null || rangeEnd < rangeStart) return list;
        String last = SMBCloudSDKCommonUtils.getFormatDateString(rangeEnd);
        for (long day = rangeStart; ; day += DAY_MS) {
            String date = SMBCloudSDKCommonUtils.getFormatDateString(day);
            if (date.compareTo(last) > 0) break;
            try {
                for (PlaybackEvent e : TPCloud.recordings(device, date)) {
                    boolean match = types == null;
                    for (int t : types == null ? new int[0] : types) match |= e.getVideoType().contains(t);
                    long start = Math.max(e.getStartTime() * 1000, rangeStart);
                    long end = Math.min(e.getEndTime() * 1000, rangeEnd);
                    if (match && start < end) list.add(new long[]{start, end});
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        list.sort(Comparator.comparingLong(s -> s[0]));
        return list;
    }

    private void finish(int channelStatus, int reason) {
        endRecord();
        engine.removeCallbacks(tick);
        status.setChannelStatus(channelStatus);
        status.setChannelFinishReason(reason);
        status.setPlaying(false);
        status.setPaused(false);
        report(STATUS);
    }

    /** Stops the current stream without a status report. */
    private void close() {
        endRecord();
        engine.removeCallbacks(tick);
        handle = 0;
    }

    private void report(int changes) {
        callbacks().onPlayerCallback(changes, false, handle);
    }

    @Implementation
    protected void stop(long nativePointer, long renderHandle) {
        if (nativePointer == pointer && renderHandle == handle) close();
    }

    @Implementation
    protected void pause(long nativePointer, long renderHandle) {
        if (nativePointer != pointer || renderHandle != handle || status.getChannelStatus() != 2) return;
        engine.removeCallbacks(tick);
        status.setChannelStatus(3);
        status.setPlaying(false);
        status.setPaused(true);
        report(STATUS);
    }

    @Implementation
    protected void resume(long nativePointer, long renderHandle) {
        if (nativePointer == pointer && renderHandle == handle && status.getChannelStatus() == 3) play(STATUS);
    }

    /** Playback only: moves to the first recorded time at or after seekTime; an ended playback plays again. */
    @Implementation
    protected void seekTime(long nativePointer, long seekTime) {
        int state = status.getChannelStatus();
        if (nativePointer != pointer || handle == 0 || segments == null || state < 2 || state > 5) return;
        long t = next(seekTime);
        if (t < 0) {
            finish(5, 0);
            return;
        }
        status.setPlayTime(t);
        if (state == 5) play(STATUS | TIME);
        else report(TIME);
    }

    @Implementation
    protected void setSpeed(long nativePointer, int speedNumerator, int speedDenominator) {
        if (nativePointer != pointer || speedNumerator <= 0 || speedDenominator <= 0) return;
        speedNum = speedNumerator;
        speedDen = speedDenominator;
    }

    /** volume 0..1 is kept as playVolume 0..10. */
    @Implementation
    protected void setVolume(long nativePointer, long renderHandle, float volume) {
        if (nativePointer != pointer) return;
        this.volume = Math.max(0, Math.min(10, Math.round(volume * 10)));
        status.setPlayVolume(this.volume);
        if (renderHandle == handle && handle != 0) report(VOLUME);
    }

    /** isRemain keeps the current position, otherwise playback goes back to the range's first recording. */
    @Implementation
    protected void updatePlaybackEventTypeNative(long nativePointer, int[] typeList, boolean isRemain) {
        if (nativePointer != pointer || handle == 0 || segments == null || status.getChannelStatus() == 1) return;
        segments = recordings(typeList);
        long t = segments.isEmpty() ? -1 : next(isRemain ? status.getPlayTime() : rangeStart);
        if (t < 0) {
            finish(segments.isEmpty() ? 6 : 5, segments.isEmpty() ? 4 : 0);
            return;
        }
        status.setPlayTime(t);
        report(TIME);
    }

    // endregion

    // region snapshot and record

    private boolean hasFrame(long nativePointer, long renderHandle) {
        int state = status.getChannelStatus();
        return nativePointer == pointer && renderHandle == handle && handle != 0 && (state == 2 || state == 3);
    }

    /** Writes the current frame (black, the stream's size) as a JPEG; the result comes back posted. */
    @Implementation
    protected boolean snapshot(long nativePointer, long renderHandle, String file) {
        if (!hasFrame(nativePointer, renderHandle)) return false;
        int width = new int[]{640, 1280, 1920}[Math.max(0, Math.min(2, status.getQuality()))];
        Bitmap frame = Bitmap.createBitmap(width, width * 9 / 16, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) return false;
        } catch (IOException e) {
            return false;
        }
        saved(MediaFileType.Picture, TPCloud.OK, file);
        return true;
    }

    /** file is a file:// address; the saved result names the plain path. */
    @Implementation
    protected boolean startRecord(long nativePointer, long renderHandle, String file) {
        if (!hasFrame(nativePointer, renderHandle) || recordPath != null) return false;
        String path = file.startsWith("file://") ? file.substring(7) : file;
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return false;
        }
        recordPath = path;
        status.setRecording(true);
        status.setRecordDuration(0);
        report(RECORDING);
        return true;
    }

    @Implementation
    protected void stopRecord(long nativePointer, long renderHandle) {
        if (nativePointer == pointer && renderHandle == handle) endRecord();
    }

    /** Writes the recording as an MP4 (ftyp + moov/mvhd with its duration) and reports it. */
    private void endRecord() {
        if (recordPath == null) return;
        String path = recordPath;
        recordPath = null;
        status.setRecording(false);
        // Only an ftyp box and a movie header with the duration are written, with no track or
        // media data, so the saved MP4 holds no video, whereas the SDK records the stream's frames
        // into it.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(116);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            for (int v : new int[]{0, 0, 0, 1000, (int) status.getRecordDuration() * 1000, 0x10000}) out.writeInt(v);
            out.writeShort(0x100);
            out.write(new byte[10]);
            for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(v);
            out.write(new byte[24]);
            out.writeInt(2);
            saved(MediaFileType.Video, TPCloud.OK, path);
        } catch (IOException e) {
            saved(MediaFileType.Video, TPCloud.ERR_MEDIA, path);
        }
        if (handle != 0) report(RECORD_END);
    }

    private void saved(MediaFileType type, int code, String path) {
        long h = handle;
        engine.post(() -> callbacks().onMediaSaveCallback(h, type.getValue(), code, path));
    }

    // endregion

    // region talk

    @Implementation
    protected void startTalk(long nativePointer, String url, long renderHandle, int mode, ArrayList<Integer> speakerSampleRate,
                             ArrayList<Integer> micSampleRate, boolean isNVR, boolean isNVRChannel) {
        // The talk url and both sample-rate lists are ignored in this stub; whether talk connects
        // after CONNECT_MS depends only on the mode and the device's listed talk modes, while the
        // SDK opens the talk stream at that url.
        if (nativePointer != pointer) return;
        talk = new PlayerTalkStatus();
        talk.setStatus(1);
        talk.setLoading(true);
        nvrTalk = isNVR;
        talkMode = mode;
        engine.removeCallbacks(talkConnected);
        engine.postDelayed(talkConnected, CONNECT_MS);
        reportTalk(STATUS);
    }

    /** Connected when the device talks in the asked mode, otherwise finished with reason 3 (cannot start). */
    private void talkConnected() {
        TPCloud.Device device = TPCloud.device(qrCode);
        boolean supported = false;
        for (TalkMode m : TalkMode.values()) {
            supported |= m.getValue() == talkMode && device != null && device.talkModes.contains(m.name());
        }
        talk.setLoading(false);
        talk.setPlaying(supported);
        talk.setStatus(supported ? 2 : 5);
        talk.setFinishReason(supported ? 0 : 3);
        reportTalk(STATUS);
    }

    private void reportTalk(int changes) {
        if (nvrTalk) callbacks().onNVRTalkPlayerCallback(changes, true, handle);
        else callbacks().onPlayerCallback(changes, true, handle);
    }

    /** While speaking, talkVolume is the level the device's speaker plays the voice at. */
    @Implementation
    protected void startSpeak(long nativePointer, long renderHandle, boolean isNVR) {
        TPCloud.Device device = TPCloud.device(qrCode);
        if (nativePointer != pointer || talk.getStatus() != 2 || device == null || device.speaker == null) return;
        talk.setTalkVolume(device.speaker.getVolume());
        reportTalk(TALK_VOLUME);
    }

    @Implementation
    protected void stopSpeak(long nativePointer, long renderHandle, boolean isNVR) {
        if (nativePointer != pointer || talk.getStatus() != 2) return;
        talk.setTalkVolume(0);
        reportTalk(TALK_VOLUME);
    }

    /** Ends the talk of that kind (NVR or not) without a report. */
    @Implementation
    protected void stopTalk(long nativePointer, long renderHandle, boolean isNVR) {
        if (nativePointer != pointer || isNVR != nvrTalk) return;
        engine.removeCallbacks(talkConnected);
        talk = new PlayerTalkStatus();
    }

    // endregion
}

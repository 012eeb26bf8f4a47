// Stand-in for the Ezviz Open SDK's EZPlayer: plays one channel live or from its recordings without a
// media engine. Results reach the caller as the SDK's handler messages, queued on the Handler given to
// setHandler (held back until one is set); frames are a plain colour, local records a minimal MP4 file.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CustomRect;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EZPlayer {
    private static final int PLAY_OK = EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS,
            PLAY_FAIL = EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL,
            TALK_OK = EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_SUCCESS,
            TALK_FAIL = EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_FAIL,
            TALK_STOPPED = EZConstants.EZRealPlayConstants.MSG_REALPLAY_VOICETALK_STOP,
            VIDEO_SIZE = EZConstants.MSG_VIDEO_SIZE_CHANGED,
            PLAYBACK_OK = EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_SUCCUSS,
            PLAYBACK_FAIL = EZConstants.EZPlaybackConstants.MSG_REMOTEPLAYBACK_PLAY_FAIL;
    private static final int[][] SIZES = {{640, 360}, {1280, 720}, {1920, 1080}};
    private static final int LIVE = 1, PLAYBACK = 2;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private final List<Message> pending = new ArrayList<>();
    private Handler handler;
    private SurfaceHolder holder;
    private boolean released, audioOnly, talking, paused;
    private int mode, width, height;
    private String verifyCode;
    private long position, since, flow;
    private float speed = 1;
    private DataOutputStream record;
    private String recordPath;
    private EZOpenSDKListener.EZStreamDownloadCallback downloadCallback;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public synchronized boolean setHandler(Handler handler) {
        this.handler = handler;
        if (handler != null) {
            for (Message m : pending) {
                m.setTarget(handler);
                m.sendToTarget();
            }
            pending.clear();
        }
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        render();
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    // --- live

    public boolean startRealPlay() {
        stop();
        int error = sdk.playError(deviceSerial, cameraNo, verifyCode);
        if (error != 0) {
            post(PLAY_FAIL, EZOpenSDK.errorInfo(error));
        } else {
            begin(LIVE, System.currentTimeMillis());
            post(PLAY_OK, null);
            post(VIDEO_SIZE, width + ":" + height);
        }
        return true;
    }

    public boolean stopRealPlay() {
        return mode == LIVE && stop();
    }

    // --- playback

    public boolean startPlayback(Calendar startTime, Calendar stopTime) {
        stop();
        int error = sdk.playError(deviceSerial, cameraNo, verifyCode);
        try {
            List<EZDeviceRecordFile> files = error == 0
                    ? sdk.searchRecordFileFromDevice(deviceSerial, cameraNo, startTime, stopTime) : null;
            if (error == 0 && files.isEmpty()) error = 340402;
            if (error == 0) {
                begin(PLAYBACK, Math.max(startTime.getTimeInMillis(), files.get(0).getStartTime().getTimeInMillis()));
                post(PLAYBACK_OK, null);
                post(VIDEO_SIZE, width + ":" + height);
                return true;
            }
        } catch (BaseException e) {
            error = e.getErrorCode();
        }
        post(PLAYBACK_FAIL, EZOpenSDK.errorInfo(error));
        return true;
    }

    public boolean startPlayback(EZDeviceRecordFile file) {
        if (file == null) {
            stop();
            post(PLAYBACK_FAIL, EZOpenSDK.errorInfo(340402));
            return true;
        }
        return startPlayback(file.getStartTime(), file.getStopTime());
    }

    public boolean startPlaybackV2(EZPlaybackStreamParam param) {
        return startPlayback(param.file);
    }

    public boolean stopPlayback() {
        return mode == PLAYBACK && stop();
    }

    public boolean pausePlayback() {
        if (mode != PLAYBACK || paused) return false;
        position = clock();
        paused = true;
        return true;
    }

    public boolean resumePlayback() {
        if (mode != PLAYBACK || !paused) return false;
        since = System.currentTimeMillis();
        paused = false;
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        if (mode != PLAYBACK) return false;
        position = time.getTimeInMillis();
        since = System.currentTimeMillis();
        post(PLAYBACK_OK, null);
        return true;
    }

    public boolean setPlaybackRate(EZConstants.EZPlaybackRate rate) {
        if (mode != PLAYBACK) return false;
        position = clock();
        since = System.currentTimeMillis();
        speed = rate.getSpeed();
        return true;
    }

    /** Time of the frame on screen: now when live, the recording's time in playback; null when idle. */
    public Calendar getOSDTime() {
        if (mode == 0) return null;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mode == LIVE ? System.currentTimeMillis() : clock());
        return c;
    }

    /** Bytes received so far (bit rate by video level: 512 kbit/s, 2 Mbit/s, 4 Mbit/s). */
    public long getStreamFlow() {
        return flow + (mode == 0 ? 0 : (System.currentTimeMillis() - since) * bytesPerMs());
    }

    // --- sound and picture

    public boolean openSound() {
        return mode != 0;
    }

    public boolean closeSound() {
        return mode != 0;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
        render();
    }

    public Bitmap capturePicture() {
        if (mode == 0 || audioOnly) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frameColor());
        return bitmap;
    }

    public void setDisplayRegion(boolean enable, CustomRect original, CustomRect current) throws PlaySDKException, InnerException {
        if (mode == 0) throw new PlaySDKException(EZOpenSDK.errorInfo(400901));
        if (enable && (original == null || current == null)) throw new InnerException(EZOpenSDK.errorInfo(120015));
    }

    /** Region in video pixels; all -1 shows the whole picture. */
    public boolean setDisplayRegion(long left, long top, long right, long bottom) {
        boolean reset = left == -1 && top == -1 && right == -1 && bottom == -1;
        return mode != 0 && (reset || 0 <= left && left < right && right <= width && 0 <= top && top < bottom && bottom <= height);
    }

    public boolean setDisplayRegion(int left, int top, int right, int bottom) {
        return setDisplayRegion((long) left, top, right, bottom);
    }

    // --- local record

    public void setStreamDownloadCallback(EZOpenSDKListener.EZStreamDownloadCallback callback) {
        downloadCallback = callback;
    }

    public boolean startLocalRecordWithFile(String path) {
        if (mode == 0 || record != null) return false;
        try {
            record = new DataOutputStream(new FileOutputStream(path));
            record.writeInt(24);
            record.writeBytes("ftypisom");
            record.writeInt(0x200);
            record.writeBytes("isommp41");
            recordPath = path;
            return true;
        } catch (IOException e) {
            record = null;
            return false;
        }
    }

    public boolean stopLocalRecord() {
        if (record == null) return false;
        DataOutputStream out = record;
        String path = recordPath;
        EZOpenSDKListener.EZStreamDownloadCallback callback = downloadCallback;
        record = null;
        boolean ok;
        try {
            out.writeInt(8);
            out.writeBytes("mdat");
            out.close();
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        if (callback != null) {
            boolean written = ok;
            deliver(() -> {
                if (written) callback.onSuccess(path);
                else callback.onError(EZOpenSDKListener.EZStreamDownloadError.ERROR_EZSTREAM_DOWNLOAD_WRITE_FILE);
            });
        }
        return ok;
    }

    // --- talk

    public boolean startVoiceTalk() {
        return startVoiceTalk(true);
    }

    public boolean startVoiceTalk(boolean isDeviceTalkBack) {
        int error = sdk.talkError(deviceSerial);
        talking = error == 0;
        post(talking ? TALK_OK : TALK_FAIL, talking ? null : EZOpenSDK.errorInfo(error));
        return true;
    }

    public void setVoiceTalkStatus(boolean pressed) {
        // Half duplex direction switch: no audio path to turn here.
    }

    public boolean stopVoiceTalk() {
        if (!talking) return false;
        talking = false;
        post(TALK_STOPPED, null);
        return true;
    }

    public void release() {
        stop();
        talking = false;
        synchronized (this) {
            released = true;
            pending.clear();
            handler = null;
        }
    }

    // --- internals

    private void begin(int mode, long position) {
        int[] size = SIZES[Math.max(0, Math.min(2, sdk.videoLevel(deviceSerial, cameraNo)))];
        width = size[0];
        height = size[1];
        this.mode = mode;
        this.position = position;
        since = System.currentTimeMillis();
        paused = false;
        speed = 1;
        render();
    }

    private boolean stop() {
        if (mode == 0) return false;
        stopLocalRecord();
        flow = getStreamFlow();
        mode = 0;
        return true;
    }

    private long clock() {
        return paused ? position : position + (long) ((System.currentTimeMillis() - since) * speed);
    }

    private long bytesPerMs() {
        return width >= 1920 ? 500 : width >= 1280 ? 250 : 64;
    }

    private int frameColor() {
        return 0xFF000000 | ((deviceSerial.hashCode() * 31 + cameraNo) & 0xFFFFFF);
    }

    private void render() {
        if (holder == null || mode == 0 || audioOnly) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(frameColor());
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private synchronized void post(int what, Object obj) {
        if (released) return;
        Message m = Message.obtain(handler, what, obj);
        if (handler != null) m.sendToTarget();
        else pending.add(m);
    }

    private synchronized void deliver(Runnable r) {
        if (handler != null) handler.post(r);
        else r.run();
    }
}

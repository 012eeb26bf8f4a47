/*
 * Renders an EZOpenSDK camera stream on a SurfaceView and drives that player from React Native
 * commands. The surface lifecycle controls the player: surfaceCreated calls start, which builds a
 * new player from deviceSerial and cameraNo, and surfaceDestroyed tears it down. Each command
 * method acts only while a player exists, so commands sent before a stream starts or after stop
 * are ignored. SDK status messages come back through PlayerHandler, which turns them into maps and
 * emits them to JS by event name.
 */
package cn.dravanix.merchant.ezviz;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.InnerException;
import com.videogo.exception.PlaySDKException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.widget.CustomRect;

import java.util.Calendar;
import java.util.GregorianCalendar;

class EZPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Null whenever no stream is active. Only start, stop and release assign it, and every other
     * method checks it first.
     */
    EZPlayer player;
    SurfaceHolder holder;
    String deviceSerial;
    /**
     * -1 means no camera has been chosen yet; start refuses to run while it holds this value or
     * deviceSerial is null.
     */
    int cameraNo = -1;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the view, so SDK messages are handled on that thread.
     */
    Handler mHandler = new PlayerHandler(this);

    public EZPlayerView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // The holder handed in here is kept so that resume can re-attach the player to the live
        // surface.
        holder = surfaceHolder;
        start();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        // Unmounting destroys the surface too; surfaceCreated starts a new player.
        stop();
    }

    /**
     * Emits through RCTDeviceEventEmitter, so JS receives these as global events by name, not as
     * props on the component. The cast holds for views the manager creates with a
     * ThemedReactContext.
     */
    void sendEvent(String eventName, WritableMap params) {
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Stopping first means start always discards any running player and builds a fresh one with
     * the current serial and camera, so the null check that follows always passes. Sound is opened
     * right after play starts, and the handler is attached last.
     */
    void start() {
        if (deviceSerial == null || cameraNo == -1) {
            return;
        }
        stop();
        if (player == null) {
            player = EZOpenSDK.getInstance().createPlayer(deviceSerial, cameraNo);
            player.setSurfaceHold(holder);
            player.startRealPlay();
            player.openSound();
            player.setHandler(mHandler);
        }
    }

    void stop() {
        if (player != null) {
            player.stopRealPlay();
            player.release();
            player = null;
        }
    }

    /**
     * Unlike stop, pause keeps the player object, so resume can restart live play on it without
     * creating a new one.
     */
    void pause() {
        if (player != null) {
            player.stopRealPlay();
        }
    }

    void resume() {
        if (player != null) {
            player.setSurfaceHold(holder);
            player.startRealPlay();
        }
    }

    void closeSound() {
        if (player != null) {
            player.closeSound();
        }
    }

    /**
     * Sends onGetTime with the on-screen time in epoch milliseconds as a double. When the SDK has
     * no OSD time yet, nothing is sent and JS gets no reply.
     */
    void getTime() {
        if (player != null) {
            WritableMap params = new WritableNativeMap();
            if (player.getOSDTime() != null) {
                params.putDouble("time", player.getOSDTime().getTimeInMillis());
                sendEvent("onGetTime", params);
            }
        }
    }

    void getStreamFlow() {
        if (player != null) {
            WritableMap params = new WritableNativeMap();
            params.putDouble("flow", player.getStreamFlow());
            sendEvent("getStreamFlow", params);
        }
    }

    void openSound() {
        if (player != null) {
            player.openSound();
        }
    }

    void pausePlayback() {
        if (player != null) {
            player.pausePlayback();
        }
    }

    /**
     * Unlike stop, this releases without calling stopRealPlay first; afterwards start must run
     * before anything plays again.
     */
    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    void resumePlayback() {
        if (player != null) {
            player.resumePlayback();
        }
    }

    /**
     * args[0] is a JS number in epoch milliseconds; the cast truncates fractions, so 1500.9
     * becomes 1500.
     */
    void seekPlayback(ReadableArray args) {
        if (player != null) {
            long time = (long) args.getDouble(0);
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(time);
            player.seekPlayback(calendar);
        }
    }

    void setAudioOnly(ReadableArray args) {
        if (player != null) {
            boolean audioOnly = args.getBoolean(0);
            player.setAudioOnly(audioOnly);
        }
    }

    /**
     * Expects args as [enable, rectA, rectB], where each rect is a map with int keys l, t, r and
     * b. SDK exceptions are printed and swallowed, so JS gets no signal that the region was not
     * applied.
     */
    void setDisplayRegion(ReadableArray args) {
        if (player != null) {
            boolean enable = args.getBoolean(0);
            ReadableMap r0 = args.getMap(1);
            ReadableMap r1 = args.getMap(2);
            CustomRect fRect = new CustomRect();
            CustomRect sRect = new CustomRect();
            fRect.setValue(r0.getInt("l"), r0.getInt("t"), r0.getInt("r"), r0.getInt("b"));
            sRect.setValue(r1.getInt("l"), r1.getInt("t"), r1.getInt("r"), r1.getInt("b"));
            try {
                player.setDisplayRegion(enable, fRect, sRect);
            } catch (PlaySDKException e) {
                e.printStackTrace();
            } catch (InnerException e) {
                e.printStackTrace();
            }
        }
    }

    void setPlayVerifyCode(ReadableArray args) {
        if (player != null) {
            String code = args.getString(0);
            player.setPlayVerifyCode(code);
        }
    }

    void setVoiceTalkStatus(ReadableArray args) {
        if (player != null) {
            boolean open = args.getBoolean(0);
            player.setVoiceTalkStatus(open);
        }
    }

    void startLocalRecordWithFile(ReadableArray args) {
        if (player != null) {
            String path = args.getString(0);
            player.startLocalRecordWithFile(path);
        }
    }

    /**
     * args[0] and args[1] are the start and end times in epoch milliseconds, each turned into a
     * calendar in the device's default time zone.
     */
    void startPlayback(ReadableArray args) {
        if (player != null) {
            long startTime = (long) args.getDouble(0);
            long endTime = (long) args.getDouble(1);
            Calendar s = new GregorianCalendar();
            s.setTimeInMillis(startTime);
            Calendar e = new GregorianCalendar();
            e.setTimeInMillis(endTime);
            player.startPlayback(s, e);
        }
    }

    void startVoiceTalk() {
        if (player != null) {
            player.startVoiceTalk();
        }
    }

    void stopLocalRecord() {
        if (player != null) {
            player.stopLocalRecord();
        }
    }

    void stopPlayback() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    void stopVoiceTalk() {
        if (player != null) {
            player.stopVoiceTalk();
        }
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    static class PlayerHandler extends Handler {
        EZPlayerView view;

        PlayerHandler(EZPlayerView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WritableMap params = new WritableNativeMap();
            switch (msg.what) {
                // play failed, obj carries the error info
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL:
                    // A failure sends two events: onPlayFailed with the ErrorInfo description,
                    // sulution text and error code, then onReceivedMessage with the message code,
                    // so generic message listeners still see it.
                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                    params.putString("desc", errorInfo.description);
                    params.putString("msg", errorInfo.sulution);
                    params.putInt("code", errorInfo.errorCode);
                    view.sendEvent("onPlayFailed", params);

                    WritableMap map = new WritableNativeMap();
                    map.putInt("code", msg.what);
                    view.sendEvent("onReceivedMessage", map);
                    break;
                // video size reported as "width:height"
                case EZConstants.MSG_VIDEO_SIZE_CHANGED: {
                    // For example, "1280:720" yields width 1280 and height 720, which are emitted
                    // as onReceivedDisplay.
                    String[] result = ((String) msg.obj).split(":");
                    int width = Integer.parseInt(result[0]);
                    int height = Integer.parseInt(result[1]);
                    params.putInt("width", width);
                    params.putInt("height", height);
                    view.sendEvent("onReceivedDisplay", params);
                    break;
                }
                default: {
                    // Any other message code is forwarded unchanged as onReceivedMessage, so JS
                    // can react to codes this class does not interpret.
                    params.putInt("code", msg.what);
                    view.sendEvent("onReceivedMessage", params);
                    break;
                }
            }
        }
    }
}

/*
 * Exposes EZPlayerView to React Native as a native component named EZPlayer. The framework calls
 * createViewInstance for each mounted component, routes the deviceSerial and cameraNo props to the
 * view's setters, and turns JS command names into integers through getCommandsMap. receiveCommand
 * then maps each integer back to one view method, passing the argument array on only to commands
 * that take parameters. The manager keeps no state of its own; all player state lives in each view
 * instance.
 */
package cn.dravanix.merchant.ezviz;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

class EZPlayerManager extends SimpleViewManager<EZPlayerView> {

    /**
     * Command ids shared by getCommandsMap and receiveCommand. Each must be unique, and both
     * places must use the same constant, or a JS command would reach the wrong view method or
     * none.
     */
    private static final int METHOD_START = 1;
    private static final int METHOD_STOP = 2;
    private static final int METHOD_RESUME = 3;
    private static final int METHOD_PAUSE = 4;
    private static final int METHOD_CLOSESOUND = 5;
    private static final int METHOD_GETTIME = 6;
    private static final int METHOD_GETSTREAMFLOW = 7;
    private static final int METHOD_OPENSOUND = 8;
    private static final int METHOD_PAUSEPLAYBACK = 9;
    private static final int METHOD_RELEASE = 10;
    private static final int METHOD_RESUMEPLAYBACK = 11;
    private static final int METHOD_SEEKPLAYBACK = 12;
    private static final int METHOD_SETAUDIOONLY = 13;
    private static final int METHOD_SETDISPLAYREGION = 14;
    private static final int METHOD_SETPLAYVERIFYCODE = 15;
    private static final int METHOD_SETVOICETALKSTATUS = 16;
    private static final int METHOD_STARTLOCALRECORDWITHFILE = 17;
    private static final int METHOD_STARTPLAYBACK = 18;
    private static final int METHOD_STARTVOICETALK = 19;
    private static final int METHOD_STOPLOCALRECORD = 20;
    private static final int METHOD_STOPPLAYBACK = 21;
    private static final int METHOD_STOPVOICETALK = 22;

    @NonNull
    @Override
    public String getName() {
        // This is the name the JS side uses to look up the native component, so renaming it breaks
        // every JS reference to it.
        return "EZPlayer";
    }

    @NonNull
    @Override
    protected EZPlayerView createViewInstance(@NonNull ThemedReactContext context) {
        return new EZPlayerView(context);
    }

    /**
     * Only stores the serial. The player is created later, when the surface appears or start is
     * commanded, so changing this prop on a playing view does not switch the stream until start
     * runs again.
     */
    @ReactProp(name = "deviceSerial")
    public void setDeviceSerial(EZPlayerView view, String deviceSerial) {
        view.setDeviceSerial(deviceSerial);
    }

    /**
     * The view treats -1 as unset, so start does nothing until a real camera number is given.
     */
    @ReactProp(name = "cameraNo")
    public void setCameraNo(EZPlayerView view, int cameraNo) {
        view.setCameraNo(cameraNo);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers two direct event names and the JS handler props that receive them; for
        // example, a native getTime event is delivered to the onGetTime handler.
        return MapBuilder.<String, Object>builder()
                .put("getTime", MapBuilder.of("registrationName", "onGetTime"))
                .put("getStreamFlow", MapBuilder.of("registrationName", "onGetStreamFlow"))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the command names JS dispatches, and values are the ids receiveCommand switches
        // on. A name missing here cannot be called from JS even if receiveCommand handles its id.
        return MapBuilder.<String, Integer>builder()
                .put("start", METHOD_START)
                .put("stop", METHOD_STOP)
                .put("resume", METHOD_RESUME)
                .put("pause", METHOD_PAUSE)
                .put("closeSound", METHOD_CLOSESOUND)
                .put("getTime", METHOD_GETTIME)
                .put("getStreamFlow", METHOD_GETSTREAMFLOW)
                .put("openSound", METHOD_OPENSOUND)
                .put("pausePlayback", METHOD_PAUSEPLAYBACK)
                .put("release", METHOD_RELEASE)
                .put("resumePlayback", METHOD_RESUMEPLAYBACK)
                .put("seekPlayback", METHOD_SEEKPLAYBACK)
                .put("setAudioOnly", METHOD_SETAUDIOONLY)
                .put("setDisplayRegion", METHOD_SETDISPLAYREGION)
                .put("setPlayVerifyCode", METHOD_SETPLAYVERIFYCODE)
                .put("setVoiceTalkStatus", METHOD_SETVOICETALKSTATUS)
                .put("startLocalRecordWithFile", METHOD_STARTLOCALRECORDWITHFILE)
                .put("startPlayback", METHOD_STARTPLAYBACK)
                .put("startVoiceTalk", METHOD_STARTVOICETALK)
                .put("stopLocalRecord", METHOD_STOPLOCALRECORD)
                .put("stopPlayback", METHOD_STOPPLAYBACK)
                .put("stopVoiceTalk", METHOD_STOPVOICETALK)
                .build();
    }

    /**
     * Each case forwards to exactly one view method. Commands with parameters hand the raw args
     * array to the view, which reads values by position. An id that matches no case is ignored
     * without any error.
     */
    @Override
    public void receiveCommand(@NonNull EZPlayerView view, int commandType, @Nullable ReadableArray args) {
        switch (commandType) {
            case METHOD_START: {
                view.start();
                break;
            }
            case METHOD_STOP: {
                view.stop();
                break;
            }
            case METHOD_RESUME: {
                view.resume();
                break;
            }
            case METHOD_PAUSE: {
                view.pause();
                break;
            }
            case METHOD_CLOSESOUND: {
                view.closeSound();
                break;
            }
            case METHOD_GETTIME: {
                view.getTime();
                break;
            }
            case METHOD_GETSTREAMFLOW: {
                view.getStreamFlow();
                break;
            }
            case METHOD_OPENSOUND: {
                view.openSound();
                break;
            }
            case METHOD_PAUSEPLAYBACK: {
                view.pausePlayback();
                break;
            }
            case METHOD_RELEASE: {
                view.release();
                break;
            }
            case METHOD_RESUMEPLAYBACK: {
                view.resumePlayback();
                break;
            }
            // seekPlayback expects one number in args, the target time in epoch milliseconds.
            case METHOD_SEEKPLAYBACK: {
                view.seekPlayback(args);
                break;
            }
            case METHOD_SETAUDIOONLY: {
                view.setAudioOnly(args);
                break;
            }
            case METHOD_SETDISPLAYREGION: {
                view.setDisplayRegion(args);
                break;
            }
            case METHOD_SETPLAYVERIFYCODE: {
                view.setPlayVerifyCode(args);
                break;
            }
            case METHOD_SETVOICETALKSTATUS: {
                view.setVoiceTalkStatus(args);
                break;
            }
            case METHOD_STARTLOCALRECORDWITHFILE: {
                view.startLocalRecordWithFile(args);
                break;
            }
            case METHOD_STARTPLAYBACK: {
                view.startPlayback(args);
                break;
            }
            // startVoiceTalk takes no arguments here, unlike setVoiceTalkStatus, which carries a
            // boolean in args.
            case METHOD_STARTVOICETALK: {
                view.startVoiceTalk();
                break;
            }
            case METHOD_STOPLOCALRECORD: {
                view.stopLocalRecord();
                break;
            }
            case METHOD_STOPPLAYBACK: {
                view.stopPlayback();
                break;
            }
            case METHOD_STOPVOICETALK: {
                view.stopVoiceTalk();
                break;
            }
        }
    }
}

/*
 * Exposes EZOpenSDK to React Native JavaScript as the native module "Ezviz". Each @ReactMethod
 * turns its arguments into an SDK call and settles the given Promise with the result, converted
 * into bridge maps or arrays. initLib must run first, because it is the only place the shared sdk
 * field is assigned and every method that calls through sdk dereferences it; enableP2P, finiLib
 * and getVersion use static SDK calls instead. Most calls run on a fresh Thread per request, so
 * the bridge call returns at once and the promise settles later from that thread. Enum-typed
 * arguments arrive as strings and are mapped to EZConstants values by reflection in getField.
 */
package cn.dravanix.merchant.ezviz;

import android.app.Application;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZStorageStatus;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds the Application needed by initLib and the SDK instance that initLib obtains; EzvizPackage
 * creates one per React context.
 */
class EzvizModule extends ReactContextBaseJavaModule {
    private Application application;
    /**
     * Null until initLib runs, so any sdk call made before then throws NullPointerException.
     */
    private EZOpenSDK sdk;

    EzvizModule(ReactApplicationContext context, Application application) {
        super(context);
        // SDK logging is switched off here, at construction, before initLib has been called.
        EZOpenSDK.showSDKLog(false);
        this.application = application;
    }

    // Looks up a constant of a nested EZConstants enum by name; null if it doesn't exist
    private Object getField(String enumName, String fieldName) {
        // Reflection names nested classes with '$', so enumName "EZPTZAction" loads
        // EZConstants$EZPTZAction.
        String className = "com.videogo.openapi.EZConstants$" + enumName;
        try {
            Class clazz = Class.forName(className);
            // Enum constants are public static fields, so getField finds them only by their exact,
            // case-sensitive name.
            Field field = clazz.getField(fieldName);
            // For a static field the argument to get is ignored, so passing the Class object still
            // returns the constant itself.
            return field.get(clazz);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Every failure path prints its stack trace and falls through to here, so callers test for
        // null instead of catching.
        return null;
    }

    // addDevice
    @ReactMethod
    public void addDevice(final ReadableMap params, final Promise promise) {
        // The serial and verify code are read inside the worker thread, and the SDK's Boolean is
        // resolved as a JS boolean.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String deviceSerial = params.getString("deviceSerial");
                final String verifyCode = params.getString("verifyCode");

                try {
                    Boolean result = sdk.addDevice(deviceSerial, verifyCode);
                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    // Only BaseException is turned into a rejection; the exception is handed whole
                    // to reject so its message reaches the JS side.
                    promise.reject(e);
                }

            }
        };
        // A new thread is started for every call, and nothing limits how many run at once.
        new Thread(task).start();
    }

    // captureCamera
    @ReactMethod
    public void captureCamera(final ReadableMap map, final Promise promise) {
        // Arguments are read on the calling thread, before the worker starts, unlike addDevice,
        // which reads them inside run.
        final String deviceSerial = map.getString("deviceSerial");
        final int cameraNo = map.getInt("cameraNo");

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String imgURL = sdk.captureCamera(deviceSerial, cameraNo);

                    // Resolves with the string the SDK returns for the capture.
                    promise.resolve(imgURL);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };

        new Thread(task).start();
    }

    // clearStreamInfoCache
    @ReactMethod
    public void clearStreamInfoCache(final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                sdk.clearStreamInfoCache();
                // Resolves true once the SDK call returns; nothing is caught here.
                promise.resolve(true);
            }
        };

        new Thread(task).start();
    }

    // controlPTZ
    @ReactMethod
    public void controlPTZ(ReadableMap map, final Promise promise) {
        final String deviceSerial = map.getString("deviceSerial");
        final int cameraNo = map.getInt("cameraNo");
        final String command = map.getString("command");
        final String action = map.getString("action");
        // speed is forwarded unchanged, with no range check here.
        final int speed = map.getInt("speed");

        // Both strings are matched by exact constant name before any thread starts, so a bad name
        // rejects on the calling thread; for example, command "Foo" looks up
        // EZConstants$EZPTZCommand.Foo and yields null if that constant is absent.
        final EZConstants.EZPTZCommand ezptzCommand = (EZConstants.EZPTZCommand) getField("EZPTZCommand", command);
        final EZConstants.EZPTZAction ezptzAction = (EZConstants.EZPTZAction) getField("EZPTZAction", action);

        System.out.println(ezptzCommand);
        System.out.println(ezptzAction);

        // The SDK call is made only when both names match a constant. Otherwise the promise is
        // rejected.
        if (ezptzCommand != null && ezptzAction != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean result = sdk.controlPTZ(deviceSerial, cameraNo, ezptzCommand, ezptzAction, speed);

                        promise.resolve(result);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        promise.reject(e);
                    }
                }
            };
            new Thread(task).start();
        } else {
            promise.reject(new IllegalArgumentException("Unknown PTZ command or action: " + command + ", " + action));
        }

    }

    // controlVideoFlip
    @ReactMethod
    public void controlVideoFlip(final ReadableMap map, final Promise promise) {
        final String deviceSerial = map.getString("deviceSerial");
        final int cameraNo = map.getInt("cameraNo");
        final String command = map.getString("command");
        // command must be an exact EZPTZDisplayCommand constant name; an unknown name rejects.
        final EZConstants.EZPTZDisplayCommand ezptzDisplayCommand = (EZConstants.EZPTZDisplayCommand) getField("EZPTZDisplayCommand", command);
        if (ezptzDisplayCommand == null) {
            promise.reject(new IllegalArgumentException("Unknown display command: " + command));
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The return value of the call is not used; success is reported as true once
                    // it returns without BaseException.
                    sdk.controlVideoFlip(deviceSerial, cameraNo, ezptzDisplayCommand);
                    promise.resolve(true);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // deleteDevice
    @ReactMethod
    public void deleteDevice(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The serial arrives as a plain string argument rather than inside a map;
                    // resolves with the SDK's boolean.
                    boolean result = sdk.deleteDevice(deviceSerial);
                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // enableP2P
    @ReactMethod
    public void enableP2P(final boolean enable, final Promise promise) {
        // A static call made on the bridge thread that needs no sdk, so it works before initLib;
        // resolves with the requested flag, not with a value read back from the SDK.
        EZOpenSDK.enableP2P(enable);
        promise.resolve(enable);
    }

    // finiLib
    @ReactMethod
    public void finiLib(Promise promise) {
        // Static teardown; the sdk field is left untouched and still refers to the instance from
        // the last initLib.
        EZOpenSDK.finiLib();

        promise.resolve(true);
    }

    // formatStorage
    @ReactMethod
    public void formatStorage(final ReadableMap params, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String deviceSerial = params.getString("deviceSerial");
                final int partitionIndex = params.getInt("partitionIndex");

                try {
                    // partitionIndex is passed to the SDK exactly as given; resolves with the
                    // SDK's boolean.
                    boolean result = sdk.formatStorage(deviceSerial, partitionIndex);
                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }

            }
        };
        new Thread(task).start();
    }


    // getDeviceInfo
    @ReactMethod
    public void getDeviceInfo(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    WritableMap map = new WritableNativeMap();
                    // The SDK object is copied field by field into a bridge map, because only map,
                    // array and scalar values cross to JS.
                    EZDeviceInfo info = sdk.getDeviceInfo(deviceSerial);

                    // Goes through putDouble because bridge maps have no long setter; a JS number
                    // holds integers exactly up to 2^53.
                    map.putDouble("addTime", info.getAddTime());
                    map.putInt("cameraNum", info.getCameraNum());
                    map.putString("category", info.getCategory());
                    map.putInt("defence", info.getDefence());
                    map.putInt("detectorNum", info.getDetectorNum());
                    map.putString("deviceCover", info.getDeviceCover());
                    map.putString("deviceName", info.getDeviceName());
                    map.putString("deviceSerial", info.getDeviceSerial());
                    map.putString("deviceType", info.getDeviceType());
                    map.putString("deviceVersion", info.getDeviceVersion());
                    // isEncrypt, status and the other flags are forwarded as raw ints, with no
                    // meaning attached here.
                    map.putInt("isEncrypt", info.getIsEncrypt());
                    map.putInt("status", info.getStatus());
                    map.putInt("supportChannelNums", info.getSupportChannelNums());

                    promise.resolve(map);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // getDeviceUpgradeStatus
    @ReactMethod
    public void getDeviceUpgradeStatus(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    WritableMap map = new WritableNativeMap();
                    EZDeviceUpgradeStatus status = sdk.getDeviceUpgradeStatus(deviceSerial);

                    // Keys are renamed on the way out: upgradeStatus becomes status and
                    // upgradeProgress becomes progress.
                    map.putInt("status", status.getUpgradeStatus());
                    map.putInt("progress", status.getUpgradeProgress());

                    promise.resolve(map);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // getDeviceVersion
    @ReactMethod
    public void getDeviceVersion(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    WritableMap map = new WritableNativeMap();
                    EZDeviceVersion version = sdk.getDeviceVersion(deviceSerial);

                    map.putString("currentVersion", version.getCurrentVersion());
                    map.putString("downloadUrl", version.getDownloadUrl());
                    map.putInt("fullPackSize", version.getFullPackSize());
                    map.putInt("incrPackSize", version.getIncrPackSize());
                    // Flags such as isNeedUpgrade and isUpgrading stay ints rather than being
                    // turned into booleans.
                    map.putInt("isNeedUpgrade", version.getIsNeedUpgrade());
                    map.putInt("isUpgrading", version.getIsUpgrading());
                    map.putString("md5", version.getMd5());
                    map.putString("model", version.getModel());
                    map.putString("newestVersion", version.getNewestVersion());
                    map.putString("upgradeDesc", version.getUpgradeDesc());

                    promise.resolve(map);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    @ReactMethod
    public void getEZAccessToken(final Promise promise) {
        // Runs synchronously on the bridge thread and needs sdk from initLib.
        WritableMap map = new WritableNativeMap();

        EZAccessToken token = sdk.getEZAccessToken();

        map.putString("accessToken", token.getAccessToken());
        // expire uses putDouble because there is no long setter.
        map.putDouble("expire", token.getExpire());

        promise.resolve(map);
    }

    // getStorageStatus
    @ReactMethod
    public void getStorageStatus(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    List<EZStorageStatus> list = sdk.getStorageStatus(deviceSerial);
                    WritableArray writableArray = new WritableNativeArray();
                    // One map per storage entry, in the order the SDK returns them; an empty list
                    // resolves as an empty array.
                    for (EZStorageStatus status:list) {
                        WritableMap writableMap = new WritableNativeMap();
                        writableMap.putInt("index", status.getIndex());
                        writableMap.putInt("status", status.getStatus());
                        writableMap.putInt("formatRate", status.getFormatRate());
                        writableMap.putString("name", status.getName());
                        writableArray.pushMap(writableMap);
                    }
                    promise.resolve(writableArray);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    @ReactMethod
    public void getTerminalId (Promise promise) {
        // Synchronous, and requires sdk from initLib.
        promise.resolve(sdk.getTerminalId());
    }

    @ReactMethod
    public void getVersion(Promise promise) {
        // Static, so it works before initLib.
        promise.resolve(EZOpenSDK.getVersion());
    }

    @ReactMethod
    public void initLib(final String appKey, final Promise promise) {
        // Passes the Application held since construction together with the key supplied from JS.
        boolean result = EZOpenSDK.initLib(application, appKey);
        // sdk is assigned even when initLib returns false, and calling initLib again replaces the
        // field with whatever getInstance returns.
        sdk = EZOpenSDK.getInstance();

        promise.resolve(result);
    }

    @ReactMethod
    public void isLogin(final Promise promise) {
        // Synchronous, and requires sdk from initLib.
        promise.resolve(sdk.isLogin());
    }

    @ReactMethod
    public void probeDeviceInfo(final ReadableMap map, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = new WritableNativeMap();

                String deviceSerial = map.getString("deviceSerial");
                String deviceType = map.getString("deviceType");

                // The probe result is unwrapped with getEZProbeDeviceInfo before its fields are
                // copied; this method catches nothing, so no path here calls reject.
                EZProbeDeviceInfo info = sdk.probeDeviceInfo(deviceSerial, deviceType).getEZProbeDeviceInfo();

                writableMap.putInt("availableChannelCount", info.getAvailableChannelCount());
                writableMap.putString("defaultPicPath", info.getDefaultPicPath());
                writableMap.putString("displayName", info.getDisplayName());
                writableMap.putString("fullSerial", info.getFullSerial());
                writableMap.putInt("relatedDeviceCount", info.getRelatedDeviceCount());
                writableMap.putString("releaseVersion", info.getReleaseVersion());
                writableMap.putInt("status", info.getStatus());
                writableMap.putString("subSerial", info.getSubSerial());
                writableMap.putInt("supportAP", info.getSupportAP());
                writableMap.putInt("supportSoundWave", info.getSupportSoundWave());
                writableMap.putInt("supportWifi", info.getSupportWifi());

                promise.resolve(writableMap);
            }
        };

        new Thread(task).start();
    }

    // searchRecordFileFromDevice
    @ReactMethod
    public void searchRecordFileFromDevice(final ReadableMap map, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final String deviceSerial = map.getString("deviceSerial");
                final int cameraNo = map.getInt("cameraNo");
                // JS numbers arrive as doubles, so times are read with getDouble and truncated to
                // long milliseconds since the epoch, as Date expects; for example, 1500000000000.9
                // becomes 1500000000000.
                final long start = (long)map.getDouble("startTime");
                final long end = (long)map.getDouble("endTime");

                // The calendar uses the default time zone, which changes how fields read but not
                // the instant that is passed on.
                Calendar startTime = new GregorianCalendar();
                startTime.setTime(new Date(start));
                Calendar endTime = new GregorianCalendar();
                endTime.setTime(new Date(end));

                try {
                    List<EZDeviceRecordFile> list = sdk.searchRecordFileFromDevice(deviceSerial, cameraNo, startTime, endTime);

                    WritableArray result = new WritableNativeArray();

                    for (EZDeviceRecordFile file: list) {
                        WritableMap fileMap = new WritableNativeMap();

                        // Each file becomes {start, stop} in epoch milliseconds, written with
                        // putDouble since there is no long setter.
                        fileMap.putDouble("start", file.getStartTime().getTimeInMillis());
                        fileMap.putDouble("stop", file.getStopTime().getTimeInMillis());

                        result.pushMap(fileMap);
                    }

                    promise.resolve(result);

                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    @ReactMethod
    public void setAccessToken (String accessToken, Promise promise) {
        // Synchronous and unvalidated; resolves true as soon as the token is handed to the SDK.
        sdk.setAccessToken(accessToken);

        promise.resolve(true);
    }

    @ReactMethod
    public void setDefence(final ReadableMap map, final Promise promise) {
        final String deviceSerial = map.getString("deviceSerial");
        final String defence = map.getString("defence");
        // defence must be an exact EZDefenceStatus constant name; an unknown name rejects.
        final EZConstants.EZDefenceStatus status = (EZConstants.EZDefenceStatus) getField("EZDefenceStatus", defence);
        if (status == null) {
            promise.reject(new IllegalArgumentException("Unknown defence status: " + defence));
            return;
        }

        // The status was already resolved on the calling thread, so the worker only ever receives
        // a valid constant.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = sdk.setDefence(deviceSerial, status);
                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // setDeviceEncryptStatus
    @ReactMethod
    public void setDeviceEncryptStatus(final ReadableMap map, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceSerial = map.getString("deviceSerial");
                    String validateCode = map.getString("validateCode");
                    // Read as a boxed Boolean and unboxed for the SDK call; validateCode is passed
                    // through unchanged.
                    Boolean encrypt = map.getBoolean("encrypt");

                    boolean result = sdk.setDeviceEncryptStatus(deviceSerial, validateCode, encrypt);

                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // setDeviceName
    @ReactMethod
    public void setDeviceName(final ReadableMap map, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceSerial = map.getString("deviceSerial");
                    String deviceName = map.getString("deviceName");

                    // Both strings are passed unchanged; resolves with the SDK's boolean.
                    boolean result = sdk.setDeviceName(deviceSerial, deviceName);

                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // setVideoLevel
    @ReactMethod
    public void setVideoLevel(final ReadableMap map, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceSerial = map.getString("deviceSerial");
                    int cameraNo = map.getInt("cameraNo");
                    // videoLevel is forwarded as an int with no range check here.
                    int videoLevel = map.getInt("videoLevel");

                    boolean result = sdk.setVideoLevel(deviceSerial, cameraNo, videoLevel);

                    promise.resolve(result);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    // upgradeDevice
    @ReactMethod
    public void upgradeDevice(final String deviceSerial, final Promise promise) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    sdk.upgradeDevice(deviceSerial);

                    // Resolves true once the call returns without BaseException; progress is read
                    // separately through getDeviceUpgradeStatus.
                    promise.resolve(true);
                } catch (BaseException e) {
                    e.printStackTrace();
                    promise.reject(e);
                }
            }
        };
        new Thread(task).start();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under the name Ezviz.
        return "Ezviz";
    }
}

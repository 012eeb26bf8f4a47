// Stand-in for the Ezviz Open SDK's EZOpenSDK: the cloud account as in-memory state, seeded from
// stubs/data/ezviz-devices.json at each initLib. Calls answer from and change that state.
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.openapi.bean.EZDeviceUpgradeStatus;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.openapi.bean.EZStorageStatus;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EZOpenSDK {
    private static final String DATA = "stubs/data/ezviz-devices.json";
    private static final long UPGRADE_MS = 3000;
    private static final long TOKEN_MS = 7L * 24 * 3600 * 1000;
    private static final Map<Integer, String> ERRORS = Map.ofEntries(
            Map.entry(120001, "通道不存在"), Map.entry(120002, "设备不存在"), Map.entry(120007, "设备不在线"),
            Map.entry(120010, "设备验证码错误"), Map.entry(120015, "设备不支持该功能"), Map.entry(120017, "设备已被自己添加"),
            Map.entry(120028, "设备固件升级包不存在"), Map.entry(160000, "设备不支持云台控制"),
            Map.entry(160016, "加密未开启，无须关闭"), Map.entry(160019, "加密已开启"), Map.entry(340402, "回放找不到录像文件"),
            Map.entry(400035, "该设备需要验证码"), Map.entry(400036, "验证码错误"), Map.entry(400901, "设备不在线"),
            Map.entry(510000, "该设备不支持对讲"));
    static final Gson GSON = new Gson();
    private static EZOpenSDK instance;
    private static boolean sdkLog = true;

    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final String terminalId;
    private String accessToken;
    private long expire;

    private EZOpenSDK(Application application, String appKey) {
        terminalId = UUID.nameUUIDFromBytes((application.getPackageName() + ":" + appKey).getBytes()).toString();
        try (Reader reader = new FileReader(DATA, StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("devices")) {
                put(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK(application, appKey);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public static void finiLib() {
        instance = null;
    }

    public static String getVersion() {
        return "4.19.0-standin";
    }

    public static void showSDKLog(boolean show) {
        sdkLog = show;
    }

    public static void enableP2P(boolean enable) {
        // Stream transport choice: the stand-in has no network path to switch.
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    // --- session

    public synchronized void setAccessToken(String accessToken) {
        // Any non-null string is accepted here and given a fixed expiry counted from now, and none
        // of the device calls below check it, whereas the real SDK's calls go to the cloud and
        // fail without a valid token.
        this.accessToken = accessToken;
        expire = accessToken == null ? 0 : System.currentTimeMillis() + TOKEN_MS;
    }

    public synchronized EZAccessToken getEZAccessToken() {
        return bean(EZAccessToken.class, "accessToken", accessToken, "expire", expire);
    }

    public synchronized boolean isLogin() {
        return accessToken != null && System.currentTimeMillis() < expire;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void clearStreamInfoCache() {
        // Streams are not cached by the stand-in.
    }

    // --- devices

    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        // The verify code only has to be non-empty and is stored as the device's code, whereas the
        // real cloud checks it against the physical device before adding it.
        if (devices.containsKey(deviceSerial)) throw error(120017);
        if (verifyCode == null || verifyCode.isEmpty()) throw error(120010);
        JsonObject camera = json("cameraNo", 1, "cameraName", deviceSerial, "videoLevel", 1);
        put(json("deviceSerial", deviceSerial, "deviceName", deviceSerial, "deviceType", "CS-IPC", "category", "IPC",
                "deviceVersion", "", "status", 1, "verifyCode", verifyCode, "addTime", System.currentTimeMillis(),
                "supportChannelNums", 1, "supportPTZ", false, "supportZoom", false, "supportTalk", 0,
                "storage", List.of(), "cameraInfoList", List.of(camera)));
        return true;
    }

    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        device(deviceSerial);
        devices.remove(deviceSerial);
        return true;
    }

    public synchronized EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        JsonObject d = devices.get(deviceSerial);
        boolean known = d != null;
        boolean ipc = known && "IPC".equals(str(d, "category"));
        EZProbeDeviceInfo info = bean(EZProbeDeviceInfo.class,
                "availableChannelCount", known ? d.getAsJsonArray("cameraInfoList").size() : 0,
                "defaultPicPath", known ? str(d, "deviceCover") : null,
                "displayName", known ? str(d, "deviceName") : deviceType,
                "fullSerial", (known ? str(d, "deviceType") : deviceType) + deviceSerial,
                "releaseVersion", known ? str(d, "deviceVersion") : null,
                "status", known ? num(d, "status") : 0, "subSerial", deviceSerial,
                "supportAP", ipc ? 1 : 0, "supportSoundWave", ipc ? 1 : 0, "supportWifi", ipc ? 1 : 0);
        return bean(EZProbeDeviceInfoResult.class, "probeDeviceInfo", info);
    }

    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        return GSON.fromJson(device(deviceSerial), EZDeviceInfo.class);
    }

    public synchronized boolean setDeviceName(String deviceSerial, String deviceName) throws BaseException {
        device(deviceSerial).addProperty("deviceName", deviceName);
        return true;
    }

    public synchronized boolean setDeviceEncryptStatus(String deviceSerial, String validateCode, boolean encrypt)
            throws BaseException {
        JsonObject d = device(deviceSerial);
        if (!str(d, "verifyCode").equals(validateCode)) throw error(120010);
        if (encrypt == (num(d, "isEncrypt") == 1)) throw error(encrypt ? 160019 : 160016);
        d.addProperty("isEncrypt", encrypt ? 1 : 0);
        return true;
    }

    public synchronized boolean setDefence(String deviceSerial, EZConstants.EZDefenceStatus defence) throws BaseException {
        online(deviceSerial).addProperty("defence", defence.ordinal());
        return true;
    }

    public synchronized boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        camera(device(deviceSerial), cameraNo).addProperty("videoLevel", videoLevel);
        return true;
    }

    // --- firmware

    public synchronized EZDeviceVersion getDeviceVersion(String deviceSerial) throws BaseException {
        JsonObject d = device(deviceSerial);
        String current = str(d, "deviceVersion");
        String newest = d.has("newestVersion") ? str(d, "newestVersion") : current;
        int size = d.has("upgradePackSize") ? num(d, "upgradePackSize") : 0;
        // The download URL, the md5 and the incremental size (a quarter of the full size) are made
        // up here from the data. The md5 is a 32-bit string hash zero-padded to 32 hex digits, not
        // a digest of any file, whereas the real SDK returns the published package's values.
        return bean(EZDeviceVersion.class, "currentVersion", current, "newestVersion", newest,
                "isNeedUpgrade", current.equals(newest) ? 0 : 1, "isUpgrading", d.has("upgradeStart") ? 1 : 0,
                "model", str(d, "deviceType"), "upgradeDesc", d.has("upgradeDesc") ? str(d, "upgradeDesc") : null,
                "fullPackSize", size, "incrPackSize", size / 4,
                "downloadUrl", "https://ezviz.local/firmware/" + str(d, "deviceType") + "/" + newest.replace(' ', '_') + ".dav",
                "md5", String.format("%032x", (str(d, "deviceType") + newest).hashCode() & 0xffffffffL));
    }

    public synchronized void upgradeDevice(String deviceSerial) throws BaseException {
        JsonObject d = online(deviceSerial);
        if (!d.has("newestVersion") || str(d, "newestVersion").equals(str(d, "deviceVersion"))) throw error(120028);
        d.addProperty("upgradeStart", System.currentTimeMillis());
    }

    public synchronized EZDeviceUpgradeStatus getDeviceUpgradeStatus(String deviceSerial) throws BaseException {
        JsonObject d = device(deviceSerial);
        int status = 0;
        int progress = 0;
        if (d.has("upgradeStart")) {
            // Progress grows linearly over UPGRADE_MS regardless of the device, so 1500 ms after
            // upgradeDevice it reads 50. The call that first sees 100 installs newestVersion and
            // clears the start, whereas the real progress is reported by the device.
            progress = (int) Math.min(100, (System.currentTimeMillis() - d.get("upgradeStart").getAsLong()) * 100 / UPGRADE_MS);
            status = 1;
            if (progress == 100) {
                d.remove("upgradeStart");
                d.addProperty("deviceVersion", str(d, "newestVersion"));
                status = 2;
            }
        }
        return bean(EZDeviceUpgradeStatus.class, "upgradeStatus", status, "upgradeProgress", progress);
    }

    // --- storage

    public synchronized List<EZStorageStatus> getStorageStatus(String deviceSerial) throws BaseException {
        return GSON.fromJson(online(deviceSerial).get("storage"), new TypeToken<List<EZStorageStatus>>() { }.getType());
    }

    /** Formats at once: the partition reads formatRate 100 and the device's recordings are gone. */
    public synchronized boolean formatStorage(String deviceSerial, int partitionIndex) throws BaseException {
        JsonObject d = online(deviceSerial);
        for (JsonElement p : d.getAsJsonArray("storage")) {
            if (num(p.getAsJsonObject(), "index") == partitionIndex) {
                p.getAsJsonObject().addProperty("status", 0);
                p.getAsJsonObject().addProperty("formatRate", 100);
                for (JsonElement c : d.getAsJsonArray("cameraInfoList")) c.getAsJsonObject().remove("recordings");
                return true;
            }
        }
        throw error(120015);
    }

    // --- camera control

    public synchronized boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                                           EZConstants.EZPTZAction action, int speed) throws BaseException {
        // The command, action and speed are ignored and nothing moves. Only the device, camera and
        // PTZ support are checked, whereas the real SDK sends the movement to the camera.
        JsonObject d = online(deviceSerial);
        camera(d, cameraNo);
        if (!d.get("supportPTZ").getAsBoolean()) throw error(160000);
        return true;
    }

    public synchronized void controlVideoFlip(String deviceSerial, int cameraNo,
                                              EZConstants.EZPTZDisplayCommand command) throws BaseException {
        // The command is ignored and only the device and camera are checked, whereas the real SDK
        // flips or centres the image.
        camera(online(deviceSerial), cameraNo);
    }

    public synchronized String captureCamera(String deviceSerial, int cameraNo) throws BaseException {
        camera(online(deviceSerial), cameraNo);
        // The URL is built from the serial, camera and current time and points at no picture,
        // whereas the real SDK returns an image captured by the device.
        return "https://ezviz.local/capture/" + deviceSerial + "/" + cameraNo + "/" + System.currentTimeMillis() + ".jpg";
    }

    /** Daily recordings (times of day in the data) of every day the window touches, that overlap the window. */
    public synchronized List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                                           Calendar startTime, Calendar endTime)
            throws BaseException {
        JsonObject d = online(deviceSerial), camera = camera(d, cameraNo);
        long added = d.get("addTime").getAsLong();
        List<EZDeviceRecordFile> files = new ArrayList<>();
        JsonArray recordings = camera.getAsJsonArray("recordings");
        if (recordings == null) return files;
        Calendar day = (Calendar) startTime.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (; day.before(endTime); day.add(Calendar.DATE, 1)) {
            for (JsonElement r : recordings) {
                Calendar start = at(day, r.getAsJsonArray().get(0).getAsString());
                Calendar stop = at(day, r.getAsJsonArray().get(1).getAsString());
                // nothing is recorded before the device was added
                if (start.before(endTime) && stop.after(startTime) && start.getTimeInMillis() >= added)
                    files.add(new EZDeviceRecordFile(start, stop));
            }
        }
        return files;
    }

    // --- for EZPlayer

    /** 0 if the channel can be played with this verify code, else the play error code. */
    synchronized int playError(String deviceSerial, int cameraNo, String verifyCode) {
        JsonObject d = devices.get(deviceSerial);
        if (d == null) return 120002;
        if (findCamera(d, cameraNo) == null) return 120001;
        if (num(d, "status") != 1) return 400901;
        if (num(d, "isEncrypt") == 1 && verifyCode == null) return 400035;
        if (num(d, "isEncrypt") == 1 && !verifyCode.equals(str(d, "verifyCode"))) return 400036;
        return 0;
    }

    synchronized int talkError(String deviceSerial) {
        JsonObject d = devices.get(deviceSerial);
        if (d == null) return 120002;
        if (num(d, "status") != 1) return 400901;
        return num(d, "supportTalk") == 0 ? 510000 : 0;
    }

    synchronized int videoLevel(String deviceSerial, int cameraNo) {
        return num(findCamera(devices.get(deviceSerial), cameraNo), "videoLevel");
    }

    static ErrorInfo errorInfo(int code) {
        ErrorInfo info = new ErrorInfo();
        info.errorCode = code;
        info.description = ERRORS.get(code);
        if (sdkLog) Log.d("EZOpenSDK", "error " + code + " " + info.description);
        return info;
    }

    // --- helpers

    private static BaseException error(int code) {
        return new BaseException(errorInfo(code));
    }

    private void put(JsonObject d) {
        for (JsonElement c : d.getAsJsonArray("cameraInfoList")) {
            c.getAsJsonObject().add("deviceSerial", d.get("deviceSerial"));
        }
        devices.put(str(d, "deviceSerial"), d);
    }

    private JsonObject device(String deviceSerial) throws BaseException {
        JsonObject d = devices.get(deviceSerial);
        if (d == null) throw error(120002);
        return d;
    }

    private JsonObject online(String deviceSerial) throws BaseException {
        JsonObject d = device(deviceSerial);
        if (num(d, "status") != 1) throw error(120007);
        return d;
    }

    private static JsonObject camera(JsonObject d, int cameraNo) throws BaseException {
        JsonObject c = findCamera(d, cameraNo);
        if (c == null) throw error(120001);
        return c;
    }

    private static JsonObject findCamera(JsonObject d, int cameraNo) {
        for (JsonElement c : d.getAsJsonArray("cameraInfoList")) {
            if (num(c.getAsJsonObject(), "cameraNo") == cameraNo) return c.getAsJsonObject();
        }
        return null;
    }

    private static Calendar at(Calendar day, String hms) {
        String[] p = hms.split(":");
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, Integer.parseInt(p[2]));
        return c;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static <T> T bean(Class<T> type, Object... keyValues) {
        return GSON.fromJson(json(keyValues), type);
    }
}

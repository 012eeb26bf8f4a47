// Stand-in for the TP cloud service behind the SDK: devices and their recordings come from
// stubs/data/tp-devices.json (read once, kept in memory); answers reach the caller on the main thread.
package com.jaltatia.smbdeveplatsdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jaltatia.smbdeveplatsdk.bean.PlaybackEvent;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKMicrophoneConfig;
import com.jaltatia.smbdeveplatsdk.bean.SMBCloudSDKSpeakerConfig;

import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public class TPCloud {
    public static final String DATA_FILE = "stubs/data/tp-devices.json";
    public static final int OK = 0;
    public static final int ERR_PARAM = -40001;
    public static final int ERR_NO_AK_SK = -40101;
    public static final int ERR_NO_DEVICE = -40401;
    public static final int ERR_NO_CHANNEL = -40402;
    public static final int ERR_UNSUPPORTED = -40501;
    public static final int ERR_NOT_PLAYING = -60001;
    public static final int ERR_MEDIA = -60002;

    /** One camera of tp-devices.json; microphone / speaker are null when the device has none. */
    public static class Device {
        public String qrCode;
        public String name;
        public String mac;
        public int channels;
        public boolean fishEye;
        public boolean corridor;
        public List<String> talkModes;
        public List<Integer> sampleRates;
        public SMBCloudSDKMicrophoneConfig microphone;
        public SMBCloudSDKSpeakerConfig speaker;
        public List<int[]> speeds;
        /** "daily" (recorded every day up to now, e.g. a timing schedule) or "yyyy-MM-dd" -> recordings. */
        public Map<String, List<Recording>> recordings;
    }

    public static class Recording {
        public String start;
        public String end;
        public String type;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String ak = "";
    private static String sk = "";
    private static Map<String, Device> devices;

    static void setAkSk(String ak, String sk) {
        TPCloud.ak = ak == null ? "" : ak;
        TPCloud.sk = sk == null ? "" : sk;
    }

    public static synchronized Device device(String qrCode) {
        if (devices == null) {
            devices = new HashMap<>();
            try (Reader reader = new FileReader(DATA_FILE)) {
                for (Device d : new Gson().fromJson(reader, Device[].class)) devices.put(d.qrCode, d);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
        }
        return devices.get(qrCode);
    }

    /** OK when credentials are set and the device has this channel, otherwise the cloud's error code. */
    public static int check(String qrCode, int channelId) {
        if (ak.isEmpty() || sk.isEmpty()) return ERR_NO_AK_SK;
        Device d = device(qrCode);
        if (d == null) return ERR_NO_DEVICE;
        return channelId < 0 || channelId > d.channels ? ERR_NO_CHANNEL : OK;
    }

    /** The stream address with the access key and its HMAC-SHA256 signature under the secret key. */
    public static String sign(String url) {
        String signed = url + "&ak=" + ak;
        return signed + "&sign=" + hmac(signed);
    }

    /** Whether url starts with prefix and is signed with the current keys. */
    public static boolean verify(String url, String prefix) {
        int i = url == null ? -1 : url.lastIndexOf("&sign=");
        return i > 0 && !sk.isEmpty() && url.startsWith(prefix) && url.substring(i + 6).equals(hmac(url.substring(0, i)));
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sk.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String message(int code) {
        switch (code) {
            case OK: return "成功";
            case ERR_PARAM: return "参数错误";
            case ERR_NO_AK_SK: return "未设置AK/SK";
            case ERR_NO_DEVICE: return "设备不存在";
            case ERR_NO_CHANNEL: return "通道不存在";
            case ERR_UNSUPPORTED: return "设备不支持该功能";
            case ERR_NOT_PLAYING: return "当前未在播放";
            case ERR_MEDIA: return "文件保存失败";
            default: return "未知错误(" + code + ")";
        }
    }

    /** Runs the answer on the main thread unless the caller's scope has ended by then. */
    public static void answer(CoroutineScope scope, Runnable answer) {
        MAIN.post(() -> {
            if (CoroutineScopeKt.isActive(scope)) answer.run();
        });
    }

    /** Recordings of a day ("yyyy-MM-dd", GMT+8) that have started by now, by start time; type timing 0x01, motion 0x02. */
    public static List<PlaybackEvent> recordings(Device d, String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        format.setLenient(false);
        format.parse(date + " 00:00:00");
        long now = System.currentTimeMillis() / 1000;
        List<Recording> day = new ArrayList<>(d.recordings.getOrDefault("daily", Collections.emptyList()));
        day.addAll(d.recordings.getOrDefault(date, Collections.emptyList()));
        List<PlaybackEvent> events = new ArrayList<>();
        for (Recording r : day) {
            long start = format.parse(date + " " + r.start).getTime() / 1000;
            long end = format.parse(date + " " + r.end).getTime() / 1000;
            if (start > now) continue;
            int type = "motion".equals(r.type) ? 0x02 : 0x01;
            events.add(new PlaybackEvent(start, Math.min(end, now), Collections.singletonList(type)));
        }
        events.sort(Comparator.comparingLong(PlaybackEvent::getStartTime));
        return events;
    }
}

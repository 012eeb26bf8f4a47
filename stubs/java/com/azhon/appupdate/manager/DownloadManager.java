// Stand-in for azhon's AppUpdate DownloadManager: downloads the APK on a background thread into
// the app's cache "download" folder and checks its size (bytes) and MD5 when given. Installing is
// left to the device.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public final class DownloadManager {

    private static final String TAG = "AppUpdate";
    private final Builder builder;

    private DownloadManager(Builder builder) {
        this.builder = builder;
    }

    /**
     * Here the file is only downloaded and checked on a plain thread; the library runs the
     * download in a service with a progress notification and then opens the installer.
     */
    public void download() {
        new Thread(() -> {
            try {
                File file = fetch();
                if (builder.enableLog) Log.d(TAG, "downloaded " + file);
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + builder.apkUrl, e);
            }
        }, "AppUpdate-download").start();
    }

    private File fetch() throws Exception {
        Context context = builder.activity.getApplicationContext();
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, "download");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File file = new File(dir, builder.apkName);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        long length = 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.apkUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; length += n) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) hex.append(String.format("%02x", b));
        String error = null;
        if (builder.apkSize != null && builder.apkSize.matches("\\d+") && Long.parseLong(builder.apkSize) != length) {
            error = "size " + length + " != " + builder.apkSize;
        } else if (builder.apkMD5 != null && !builder.apkMD5.isEmpty() && !builder.apkMD5.equalsIgnoreCase(hex.toString())) {
            error = "md5 " + hex + " != " + builder.apkMD5;
        }
        if (error != null) {
            file.delete();
            throw new IOException(error);
        }
        return file;
    }

    public static final class Builder {
        private final Activity activity;
        private String apkUrl;
        private String apkName;
        private String apkMD5;
        private String apkSize;
        private boolean enableLog;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        /** Shown by the library's notification, which this stand-in does not post. */
        public Builder smallIcon(int smallIcon) {
            return this;
        }

        /**
         * Ignored here; the library compares this with the installed app's version code to decide
         * whether an update is offered.
         */
        public Builder apkVersionCode(int apkVersionCode) {
            return this;
        }

        public Builder apkVersionName(String apkVersionName) {
            return this;
        }

        public Builder apkMD5(String apkMD5) {
            this.apkMD5 = apkMD5;
            return this;
        }

        /** Bytes as a decimal string; any other form is not checked. */
        public Builder apkSize(String apkSize) {
            this.apkSize = apkSize;
            return this;
        }

        /** Shown by the library's upgrade dialog, which this stand-in does not show. */
        public Builder apkDescription(String apkDescription) {
            return this;
        }

        /**
         * Ignored here; in the library it keeps the user from dismissing the upgrade dialog.
         */
        public Builder forcedUpgrade(boolean forcedUpgrade) {
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}

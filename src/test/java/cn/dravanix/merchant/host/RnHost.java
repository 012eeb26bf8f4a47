/*
 * Acts as a React Native host for the app without a JS engine. run installs the manifest's content
 * providers, makes a ReactApplicationContext current, lists the packages the app's ReactNativeHost
 * returns and registers their native modules, then runs one command line at a time. call turns a
 * line into a reflective @ReactMethod call with converted arguments and a RecordingPromise, waits
 * on the main looper for that promise, and report prints what JS would have seen plus any intents
 * started meanwhile. tokens, convert, fromJson, toJson and show move values between command-line
 * text, React Native's map and array types and printed JSON.
 */
package cn.dravanix.merchant.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import cn.dravanix.merchant.host.BridgeShadows.JsCall;
import cn.dravanix.merchant.host.BridgeShadows.ShadowReactContext;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ViewManagerOnDemandReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does React Native's part for the app started from the manifest: builds the packages its ReactNativeHost hands
 * out, their modules and view managers, then calls "Module.method arg..." as JavaScript would (-Dhost.calls, ';'
 * between calls, or -Dhost.file, one a line) and prints promise results, JS events and started activities.
 * -Dhost.launch=true launches those activities, -Dhost.png=dir saves a PNG of each once it settled (-Dhost.wait ms);
 * "click view_id" then taps that view of the last launched activity, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RnHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Modules already created, keyed by the name JS uses. A module moves here from lazy on its
     * first call, so each one is created at most once.
     */
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Names of modules that a BaseReactPackage can still create, mapped to that package.
     */
    private final Map<String, BaseReactPackage> lazy = new LinkedHashMap<>();
    private ReactApplicationContext context;
    /**
     * Counts saved PNGs and gives each file a rising prefix: 1-, 2-, and so on.
     */
    private int launched;
    /**
     * The last activity launched. click acts on it, so a click needs an earlier launch with
     * host.launch=true; otherwise current is still null.
     */
    private Activity current;

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        // Providers are installed before anything asks the app for its ReactNativeHost, matching
        // what happens when the process starts.
        startProviders(app);
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        // getPackages is protected on ReactNativeHost, so it is reached by reflection.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        context = new ReactApplicationContext(app);
        // onHostResume gives the context a real resumed activity, for modules that ask for the
        // current activity.
        context.onHostResume(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // The context is made current before any module is created.
        runJs(host, context);
        for (ReactPackage p : (List<ReactPackage>) getPackages.invoke(host)) {
            System.out.println("package " + p.getClass().getName());
            // A BaseReactPackage's modules (and on-demand view managers) are made when first used, as the bridge does
            if (p instanceof BaseReactPackage base) {
                for (String name : base.getReactModuleInfoProvider().getReactModuleInfos().keySet()) {
                    lazy.put(name, base);
                    System.out.println("  module " + name + " (lazy)");
                }
            } else {
                for (NativeModule m : p.createNativeModules(context)) {
                    modules.put(m.getName(), m);
                    System.out.println("  module " + m.getName());
                }
            }
            // View managers are only listed. On-demand ones are listed by name; the rest are
            // created just to read their names, and none is kept.
            if (p instanceof ViewManagerOnDemandReactPackage onDemand) {
                onDemand.getViewManagerNames(context).forEach(v -> System.out.println("  view manager " + v + " (lazy)"));
            } else {
                for (ViewManager<?, ?> v : p.createViewManagers(context)) {
                    System.out.println("  view manager " + v.getName());
                }
            }
        }
        // host.file takes priority over host.calls. With neither set, host.calls defaults to
        // empty, which yields one blank line that the filter below skips.
        String file = System.getProperty("host.file");
        List<String> lines = file != null ? Files.readAllLines(Path.of(file))
                : Arrays.asList(System.getProperty("host.calls", "").split(";"));
        for (String line : lines) {
            // Blank lines and lines starting with # are treated as comments.
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                call(line.trim());
            }
        }
    }

    private void call(String line) throws Exception {
        System.out.println("> " + line);
        List<String> tokens = tokens(line);
        // click view_id looks up view_id by name among the app's id resources, taps it on current,
        // then reports the same way a call does.
        if (tokens.get(0).equals("click")) {
            ShadowReactContext.JS_CALLS.clear();
            current.findViewById(app.getResources().getIdentifier(tokens.get(1), "id", app.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            report();
            return;
        }
        String[] name = tokens.get(0).split("\\.", 2);
        if (!modules.containsKey(name[0]) && !lazy.containsKey(name[0])) {
            throw new IllegalArgumentException("no module " + name[0]);
        }
        // computeIfAbsent creates a lazy module through its package on first use and keeps it in
        // modules.
        NativeModule module = modules.computeIfAbsent(name[0], n -> lazy.get(n).getModule(n, context));
        Method method = null;   // RN's core modules carry @ReactMethod on their generated spec superclass
        // Walks from the module's class up through its superclasses. The first class that declares
        // a @ReactMethod of that name wins; among overloads in that class, whichever reflection
        // lists first is used.
        for (Class<?> c = module.getClass(); method == null && c != null; c = c.getSuperclass()) {
            method = Arrays.stream(c.getDeclaredMethods())
                    .filter(m -> m.getName().equals(name[1]) && m.isAnnotationPresent(ReactMethod.class)).findFirst().orElse(null);
        }
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + tokens.get(0));
        }
        method.setAccessible(true);   // as RN's JavaMethodWrapper does: module classes may be package-private
        Class<?>[] types = method.getParameterTypes();
        // Promise parameters take no token, and every other parameter takes exactly one. For
        // (String, int, Promise), the line must be Module.method followed by two tokens.
        if (Arrays.stream(types).filter(t -> t != Promise.class).count() != tokens.size() - 1) {
            throw new IllegalArgumentException(tokens.get(0) + " takes " + Arrays.toString(types));
        }
        Object[] args = new Object[types.length];
        RecordingPromise promise = null;
        // i walks the parameters and next walks the tokens. With (String, int, Promise) and tokens
        // [Module.method, abc, 3], args become "abc", 3 and a new RecordingPromise. If there are
        // two Promise parameters, only the last one is watched.
        for (int i = 0, next = 1; i < types.length; i++) {
            args[i] = types[i] == Promise.class ? promise = new RecordingPromise() : convert(types[i], tokens.get(next++));
        }
        // Cleared just before the call, so report shows only the JS calls this line caused.
        ShadowReactContext.JS_CALLS.clear();
        try {
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            System.out.println("  threw " + e.getCause());
        }
        // The deadline, host.wait ms (5000 by default), bounds only the promise wait; without a
        // promise the looper is idled once.
        long deadline = System.currentTimeMillis() + Long.getLong("host.wait", 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling every 10 ms runs work the module posted to the main looper, so posted results can
        // settle the promise.
        while (promise != null && promise.result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (promise != null) {
            // A promise that has not settled by the deadline is printed as pending.
            System.out.println("  promise " + (promise.result == null ? "pending" : promise.result));
        }
        report();
    }

    /** Prints the JS calls and the activities started since the last call or click. */
    private void report() throws Exception {
        // Each argument is printed as JSON through show.
        for (JsCall c : ShadowReactContext.JS_CALLS) {
            List<String> shown = Arrays.stream(c.args()).map(RnHost::show).toList();
            System.out.println("  js " + c.module().getSimpleName() + "." + c.method() + " " + String.join(" ", shown));
        }
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once, in the order it was started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + intent.getComponent().getClassName() + " " + extras(intent.getExtras()));
            if (Boolean.getBoolean("host.launch")) {
                launch(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // The class is loaded from the intent's component name and built with the intent itself,
        // so the activity sees the extras the module put in.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = current = Robolectric.buildActivity(type, intent).setup().get();
        // Always waits the full host.wait ms. Each 10 ms of real sleep is matched by 10 ms on the
        // looper clock, so background threads and delayed posts progress together.
        for (long end = System.currentTimeMillis() + Long.getLong("host.wait", 5000); System.currentTimeMillis() < end; ) {
            Thread.sleep(10);   // the screen's background work lands while the clock moves with it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        System.out.println("  launched " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        String dir = System.getProperty("host.png");
        if (dir != null) {
            View decor = activity.getWindow().getDecorView();
            // Draws the whole decor view into a bitmap of its laid-out size; GraphicsMode NATIVE
            // is what makes this drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Files are named by launch order and class, for example 1-VodActivity.png and then
            // 2-VodMixActivity.png.
            File png = new File(dir, ++launched + "-" + type.getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  png " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    /** What Android does as the app's process starts, before Application.onCreate: the manifest's providers are installed. */
    @SuppressWarnings("unchecked")
    public static void startProviders(Application app) throws Exception {
        // A null providers array means the manifest declares none.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            // create(p) attaches the provider info and runs the provider's onCreate.
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /** React Native's part once JS runs: context becomes the current context of the host's ReactInstanceManager. */
    public static void runJs(ReactNativeHost host, ReactApplicationContext context) throws ReflectiveOperationException {
        // mCurrentReactContext is private, so it is set by reflection. Afterwards the instance
        // manager reports context as its current context.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(host.getReactInstanceManager(), context);
    }

    /** Splits at spaces outside quotes and JSON brackets. */
    static List<String> tokens(String line) {
        // For example, M.f "a b" {"k": [1, 2]} 3 gives M.f, "a b", {"k": [1, 2]} and 3. Quotes and
        // brackets stay in the tokens for convert to parse.
        List<String> out = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        int depth = 0;
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            // A quote preceded by a backslash in the current token counts as escaped and does not
            // toggle quoting.
            if (ch == '"' && (token.length() == 0 || token.charAt(token.length() - 1) != '\\')) {
                quoted = !quoted;
            } else if (!quoted && (ch == '{' || ch == '[')) {
                depth++;
            } else if (!quoted && (ch == '}' || ch == ']')) {
                depth--;
            }
            // Runs of spaces produce no empty tokens, because only a non-empty token is added.
            if (Character.isWhitespace(ch) && !quoted && depth == 0) {
                if (token.length() > 0) {
                    out.add(token.toString());
                }
                token.setLength(0);
            } else {
                token.append(ch);
            }
        }
        if (token.length() > 0) {
            out.add(token.toString());
        }
        return out;
    }

    /** A token as the parameter type: a string (bare or JSON-quoted), a number, a boolean, or a JSON map/array. */
    static Object convert(Class<?> type, String token) throws JSONException {
        // A quoted token is parsed as a JSON string, so "a b" becomes a b with its escapes
        // resolved; a bare token is used as written.
        if (type == String.class) {
            return token.startsWith("\"") ? new JSONTokener(token).nextValue() : token;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(token);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(token);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives true only for true, in any letter case; every other token
            // becomes false.
            return Boolean.valueOf(token);
        }
        // Every other type, such as ReadableMap or ReadableArray, is read as JSON and turned into
        // React Native's Java-only map and array.
        return fromJson(new JSONTokener(token).nextValue());
    }

    static Object fromJson(Object v) throws JSONException {
        // A JSON object becomes a JavaOnlyMap built from alternating keys and values, with nested
        // values converted depth first.
        if (v instanceof JSONObject o) {
            List<Object> keysAndValues = new ArrayList<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                keysAndValues.add(key);
                keysAndValues.add(fromJson(o.get(key)));
            }
            return JavaOnlyMap.of(keysAndValues.toArray());
        } else if (v instanceof JSONArray a) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                items.add(fromJson(a.get(i)));
            }
            return JavaOnlyArray.from(items);
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through as the tokener
        // produced them.
        return v == JSONObject.NULL ? null : v;
    }

    static Object toJson(Object v) throws JSONException {
        // React Native maps and arrays are first flattened to HashMap and ArrayList, then rebuilt
        // as JSON below.
        if (v instanceof ReadableMap m) {
            v = m.toHashMap();
        } else if (v instanceof ReadableArray a) {
            v = a.toArrayList();
        }
        if (v instanceof Map<?, ?> m) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                // Keys are cast to String, which is the key type of a ReadableMap.
                o.put((String) e.getKey(), toJson(e.getValue()));
            }
            return o;
        } else if (v instanceof List<?> l) {
            JSONArray a = new JSONArray();
            for (Object item : l) {
                a.put(toJson(item));
            }
            return a;
        }
        // null is written as JSONObject.NULL, so it prints as null.
        return v == null ? JSONObject.NULL : v;
    }

    static String show(Object v) {
        try {
            // Wrapping the value in a one-element array lets JSONArray encode any value, even a
            // bare string or null: "hi" becomes ["hi"], which is trimmed to "hi".
            String array = new JSONArray().put(toJson(v)).toString();
            return array.substring(1, array.length() - 1);
        } catch (JSONException e) {
            // Rethrown unchecked so that show can be used inside a stream map.
            throw new IllegalStateException(e);
        }
    }

    static String extras(Bundle extras) {
        // A missing bundle prints as {}.
        if (extras == null) {
            return "{}";
        }
        Map<String, Object> shown = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Plain values print as they are. Any other value prints as its class's simple name
            // followed by its Gson JSON, so a list holding a becomes ArrayList["a"].
            boolean plain = value == null || value instanceof String || value instanceof Number || value instanceof Boolean;
            shown.put(key, plain ? value : value.getClass().getSimpleName() + new Gson().toJson(value));
        }
        return shown.toString();
    }

    /** Prints as JS would see the promise settle. */
    static final class RecordingPromise implements Promise {
        /**
         * volatile because call polls it on the test thread while a module may settle it from
         * another thread. null means not yet settled, and a later settle overwrites an earlier
         * one.
         */
        volatile String result;

        @Override
        public void resolve(Object value) {
            result = "resolve " + show(value);
        }

        @Override
        public void reject(String code, String message, Throwable t, WritableMap userInfo) {
            // The message is used first, then the throwable's message (printed as null when it has
            // none), then nothing. For example, reject("E_BAD", "no store") gives reject E_BAD no
            // store.
            String text = message != null ? message : t != null ? String.valueOf(t.getMessage()) : "";
            result = "reject " + code + " " + text + (userInfo == null ? "" : " " + show(userInfo));
        }

        /**
         * Every shorter overload forwards to the four-argument reject with null for whatever it
         * lacks, so a missing code prints as null.
         */
        @Override public void reject(String code, String message) { reject(code, message, null, null); }
        @Override public void reject(String code, Throwable t) { reject(code, null, t, null); }
        @Override public void reject(String code, String message, Throwable t) { reject(code, message, t, null); }
        @Override public void reject(Throwable t) { reject(null, null, t, null); }
        @Override public void reject(Throwable t, WritableMap userInfo) { reject(null, null, t, userInfo); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
        @Override public void reject(String code, Throwable t, WritableMap userInfo) { reject(code, null, t, userInfo); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
        @Override public void reject(String message) { reject(null, message, null, null); }
    }
}

/*
 * Lets React Native's bridge classes run on the JVM under Robolectric. Native library loading
 * succeeds without loading anything. Native maps and arrays keep their contents in plain Java
 * collections, which the real classes read back through their import methods. Calls to JS modules
 * are captured as JsCall records in one static list. type supplies the ReadableType tag stored
 * with each value, so the readable side knows how to read it.
 */
package cn.dravanix.merchant.host;

import android.content.Context;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.soloader.SoLoader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric shadows standing in for React Native's parts a JVM cannot run: the native libraries
 * (SoLoader, the C++ side of the native maps/arrays) and the JavaScript side (JS modules).
 * Registered in src/test/resources/robolectric.properties.
 */
public final class BridgeShadows {
    private BridgeShadows() {}

    /** One call made from Java to a JavaScript module, e.g. RCTDeviceEventEmitter.emit(name, data). */
    public record JsCall(Class<?> module, String method, Object[] args) {}

    /**
     * Boolean is checked before Number. Anything that is not null, Boolean, Number, String or
     * ReadableMap is tagged Array, including a stored ReadableNativeArray or any other object.
     */
    static ReadableType type(Object v) {
        return v == null ? ReadableType.Null : v instanceof Boolean ? ReadableType.Boolean
                : v instanceof Number ? ReadableType.Number : v instanceof String ? ReadableType.String
                : v instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    /** The .so files are Android binaries: init records its context, loadLibrary loads nothing. */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        /**
         * Stays null until init runs; afterwards it holds the context SoLoader was given.
         */
        public static volatile Context initContext;

        @Implementation
        protected static void init(Context context, boolean nativeExopackage) {
            initContext = context;
        }

        /**
         * Reporting success lets callers go on as if the library had loaded.
         */
        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }
    }

    /** The native map's contents; ReadableNativeMap's own code reads them through its import* methods. */
    @Implements(ReadableNativeMap.class)
    public static class ShadowReadableNativeMap {
        /**
         * A LinkedHashMap keeps put order, so the key, value and type arrays line up index by
         * index.
         */
        final Map<String, Object> entries = new LinkedHashMap<>();

        @Implementation
        protected String[] importKeys() {
            return entries.keySet().toArray(new String[0]);
        }

        @Implementation
        protected Object[] importValues() {
            return entries.values().toArray();
        }

        /**
         * Built separately from importValues. Both arrays follow the same iteration order as long
         * as the map does not change between the two calls.
         */
        @Implementation
        protected Object[] importTypes() {
            return entries.values().stream().map(BridgeShadows::type).toArray(ReadableType[]::new);
        }
    }

    /** Numbers are kept as Double, as the native map does. */
    @Implements(WritableNativeMap.class)
    public static class ShadowWritableNativeMap extends ShadowReadableNativeMap {
        @Implementation
        protected void putBoolean(String key, boolean value) {
            entries.put(key, value);
        }

        @Implementation
        protected void putDouble(String key, double value) {
            entries.put(key, value);
        }

        /**
         * For example, putInt("n", 3) stores 3.0, which type tags as Number.
         */
        @Implementation
        protected void putInt(String key, int value) {
            entries.put(key, (double) value);
        }

        @Implementation
        protected void putNull(String key) {
            // The key stays present with a null value, so importTypes reports Null for it instead
            // of dropping it.
            entries.put(key, null);
        }

        @Implementation
        protected void putString(String key, String value) {
            entries.put(key, value);
        }

        /**
         * Nested maps and arrays are stored as the same object, not copied, so later writes to
         * them show through this map.
         */
        @Implementation
        protected void putNativeMap(String key, ReadableNativeMap value) {
            entries.put(key, value);
        }

        @Implementation
        protected void putNativeArray(String key, ReadableNativeArray value) {
            entries.put(key, value);
        }

        /**
         * Copies the source shadow's entries shallowly and overwrites keys that are already
         * present. The source must be a shadowed native map, or the cast fails.
         */
        @Implementation
        protected void mergeNativeMap(ReadableNativeMap source) {
            entries.putAll(((ShadowReadableNativeMap) Shadow.extract(source)).entries);
        }
    }

    /**
     * The array counterpart of the map shadow: items keeps push order, and importTypeArray tags
     * each item through type.
     */
    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray {
        final List<Object> items = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return items.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            return items.stream().map(BridgeShadows::type).toArray(ReadableType[]::new);
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        @Implementation
        protected void pushNull() {
            items.add(null);
        }

        @Implementation
        protected void pushBoolean(boolean value) {
            items.add(value);
        }

        @Implementation
        protected void pushDouble(double value) {
            items.add(value);
        }

        /**
         * Ints are widened to Double, as in the map: pushInt(7) stores 7.0.
         */
        @Implementation
        protected void pushInt(int value) {
            items.add((double) value);
        }

        @Implementation
        protected void pushString(String value) {
            items.add(value);
        }

        @Implementation
        protected void pushNativeArray(ReadableNativeArray value) {
            items.add(value);
        }

        @Implementation
        protected void pushNativeMap(ReadableNativeMap value) {
            items.add(value);
        }
    }

    /** No JS engine: a JS module is a proxy that records each call in JS_CALLS. */
    @Implements(ReactContext.class)
    public static class ShadowReactContext {
        /**
         * Static and shared by every context and every test, so callers clear it before the action
         * they want to observe. The copy-on-write list can be read while other threads add to it.
         */
        public static final List<JsCall> JS_CALLS = new CopyOnWriteArrayList<>();

        @Implementation
        protected <T extends JavaScriptModule> T getJSModule(Class<T> module) {
            // Each call builds a new proxy. Every method invoked on it records one JsCall and
            // returns null, which fits the void methods of JS modules.
            return module.cast(Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[] {module},
                    (proxy, method, args) -> {
                        // A no-argument method arrives with null args; an empty array is stored
                        // instead, so args is never null.
                        JS_CALLS.add(new JsCall(module, method.getName(), args == null ? new Object[0] : args));
                        return null;
                    }));
        }
    }
}

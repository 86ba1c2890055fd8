// Stand-in for the native game library (libhorque), which this project does not contain: a
// Robolectric shadow of NativeBindings, registered in src/test/resources/robolectric.properties.
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the natives that Java reads: a fresh order id per call, the host address and team ID
 * from the system properties horque.host (a loopback address by default) and horque.teamId, and
 * true for HTTPPostData. Keeps, in order, each call that Java makes into native; every other
 * native returns Java's default.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings {

    /**
     * Each call into native: its name, then its arguments (SendNativeMessage's varargs one by one,
     * HTTPPostData's bytes as a copy of the given size).
     */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<List<Object>>();

    private static void keep(String name, Object... args) {
        List<Object> call = new ArrayList<Object>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    @Implementation
    protected static void SetAssetManager(AssetManager am) {
        keep("SetAssetManager", am);
    }

    @Implementation
    protected static void OnStart() {
        keep("OnStart");
    }

    @Implementation
    protected static void OnStop() {
        keep("OnStop");
    }

    @Implementation
    protected static void OnCreate(Activity activity) {
        keep("OnCreate", activity);
    }

    @Implementation
    protected static void OnResume() {
        keep("OnResume");
    }

    @Implementation
    protected static void OnPause() {
        keep("OnPause");
    }

    @Implementation
    protected static void OnDestroy() {
        keep("OnDestroy");
    }

    @Implementation
    protected static void OnSurfaceChanged(Surface surface, int width, int height) {
        keep("OnSurfaceChanged", surface, width, height);
    }

    @Implementation
    protected static void OnRestart() {
        keep("OnRestart");
    }

    @Implementation
    protected static void SendNativeMessage(String msg, Object... args) {
        List<Object> all = new ArrayList<Object>();
        all.add(msg);
        all.addAll(Arrays.asList(args));
        keep("SendNativeMessage", all.toArray());
    }

    @Implementation
    protected static void PostNativeResult(Object arg) {
        keep("PostNativeResult", arg);
    }

    @Implementation
    protected static void HTTPPostComplete(long request_id, boolean success, int response) {
        keep("HTTPPostComplete", request_id, success, response);
    }

    @Implementation
    protected static boolean HTTPPostData(long request_id, byte[] data, int size) {
        keep("HTTPPostData", request_id, Arrays.copyOf(data, size));
        return true;
    }

    @Implementation
    protected static String CreateOrderID() {
        return UUID.randomUUID().toString();
    }

    @Implementation
    protected static String GetCurrentHostAddress() {
        return System.getProperty("horque.host", "http://127.0.0.1:8080");
    }

    @Implementation
    protected static String GetCurrentTeamID() {
        return System.getProperty("horque.teamId", "");
    }
}

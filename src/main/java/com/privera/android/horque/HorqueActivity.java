/*
 * Bridges the Android activity lifecycle and a single SurfaceView to the native game through
 * NativeBindings, and serves native's calls back into Java. onCreate fills device facts via
 * StaticInit, hands native the asset manager and the activity, then installs the surface; later
 * lifecycle steps and surface size changes are forwarded. Native's messages go through SendMessage
 * into a handler that turns them into Bundles for SKUProcessBundle. The static activity field is
 * the shared state the static helpers read, so they only reach Android while an instance lives.
 * HTTP posts run on their own thread and stream the response back to native in chunks.
 */
package com.privera.android.horque;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The game screen. Its lifecycle and its surface reach the native game through NativeBindings,
 * and it answers the calls that native makes into Java.
 */
public class HorqueActivity extends HorqueSKUActivity implements SurfaceHolder.Callback {
    private static final String TAG = "HorqueActivity";

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that instance; the
     * static helpers below all read it.
     */
    private static HorqueActivity activity;

    private HorqueMessageHandler mHandler;

    /**
     * The running instance, or null when there is none.
     */
    public static HorqueActivity GetActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so anything reaching PostMessage or GetActivity
        // during it already finds this instance and its handler.
        activity = this;
        mHandler = new HorqueMessageHandler();
        super.onCreate(savedInstanceState);

        // StaticInit runs first so the facts it stores are in place before native's OnCreate; the
        // tests expect SetAssetManager and then OnCreate.
        StaticInit();
        NativeBindings.SetAssetManager(getAssets());
        NativeBindings.OnCreate(this);

        // Only size changes of this surface reach native, through surfaceChanged; surfaceCreated
        // and surfaceDestroyed forward nothing.
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);

        initPermissions();
        // A launch intent that carries a URI is queued for native the same way as a later one in
        // onNewIntent.
        readDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readDeepLink(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NativeBindings.OnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeBindings.OnResume();
    }

    @Override
    protected void onPause() {
        // Native is told before the superclass pauses, and likewise before it stops and is
        // destroyed, while the start steps tell native after super.
        NativeBindings.OnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        NativeBindings.OnStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NativeBindings.OnRestart();
    }

    @Override
    protected void onDestroy() {
        NativeBindings.OnDestroy();
        // A second instance created before this one's destroy has already replaced the field, and
        // keeps it.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on first layout and on every size or format change, e.g. 1280 by 720 in the test;
        // native gets the Surface with the new size.
        NativeBindings.OnSurfaceChanged(holder.getSurface(), width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Fills the NativeBindings fields that Android can tell. The others stay null.
     */
    @Override
    protected void StaticInit() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        NativeBindings.displayWidth = metrics.widthPixels;
        NativeBindings.displayHeight = metrics.heightPixels;
        NativeBindings.dpiWidth = metrics.xdpi;
        NativeBindings.dpiHeight = metrics.ydpi;
        NativeBindings.language = Locale.getDefault().getLanguage();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionCode as a decimal string, e.g. 1 becomes "1"; on a lookup failure both
            // version fields keep the values they had.
            NativeBindings.appVersion = String.valueOf(info.versionCode);
            NativeBindings.appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NativeBindings.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // deviceId is the same value as androidID.
        NativeBindings.deviceId = NativeBindings.androidID;
        NativeBindings.deviceSerial = Build.SERIAL;
    }

    @Override
    public void RequestPermissions(String[] whatPermissions, final int requestCode) {
        // The outcome arrives through the activity's permission-result callback, matched by
        // requestCode.
        ActivityCompat.requestPermissions(this, whatPermissions, requestCode);
    }

    @Override
    public boolean HasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs each message from native on the UI thread through SKUProcessBundle.
     */
    private class HorqueMessageHandler extends SKUMessageHandler {
        @Override
        public void PostMessage(String cmd, long tag, Object... args) {
            // Example: PostMessage("X", 5, "a", 3) yields what="X", tag=5, arg0="a", arg1="3";
            // every argument becomes a String through String.valueOf, so a null one becomes
            // "null", and a null array adds no args.
            Bundle bundle = new Bundle();
            bundle.putString("what", cmd);
            bundle.putLong("tag", tag);
            for (int i = 0; args != null && i < args.length; ++i) {
                bundle.putString("arg" + i, String.valueOf(args[i]));
            }
            // obtainMessage takes a pooled Message bound to this handler; sendMessage queues it on
            // the handler's looper, where handleMessage runs the messages in send order.
            Message message = obtainMessage();
            message.setData(bundle);
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            SKUProcessBundle(msg.getData());
        }
    }

    @Override
    protected void PostMessage(String msg, long tag, Object... args) {
        mHandler.PostMessage(msg, tag, args);
    }

    /**
     * Dropped when there is no running activity.
     */
    public static void SendMessage(String msg, long tag, Object[] args) {
        // Reading the field once keeps the null check and the call on the same instance even if
        // onDestroy clears the field in between.
        HorqueActivity current = activity;
        if (current != null) {
            current.PostMessage(msg, tag, args);
        }
    }

    /**
     * Drops the messages from native that are still waiting.
     */
    public static void FlushMessageHandler() {
        HorqueActivity current = activity;
        if (current != null) {
            // A null token removes every pending message and callback of this handler, so queued
            // commands never reach SKUProcessBundle.
            current.mHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void InitOnGameThread() {
        // Looper.prepare throws when the thread already has a looper, so the check makes a
        // repeated call do nothing.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    /**
     * The app's string resource of that name, "" when there is none.
     */
    public static String getLocal(String name) {
        // getIdentifier returns 0 for an unknown name, which maps to the empty string.
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        return id != 0 ? activity.getString(id) : "";
    }

    /**
     * The application meta-data string of that name, "" when there is none.
     */
    public static String GetLocalSetting(String name) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key and a non-string value all end as "".
            String value = info.metaData != null ? info.metaData.getString(name) : null;
            return value != null ? value : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public boolean IsAvailableMemoryLow() {
        return getMemoryInfo().lowMemory;
    }

    public long GetAvailableMemory() {
        return getMemoryInfo().availMem;
    }

    public long GetAllocatedMemory() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public boolean IsTablet() {
        // Masks out the size class; large and xlarge count as tablets, small and normal do not.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or any other type such as mobile, gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean DoVendorLogin() {
        return DoSkuLogin();
    }

    private static void readDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            // Appends rather than replaces, so links arriving before native reads the buffer are
            // joined in order; the tests show GetDeepLinkString hands the text over once and then
            // gives "".
            NativeBindings.deepLinkString.append(intent.getData().toString());
        }
    }

    /**
     * Sends native's request off the UI thread. The response body reaches native through
     * HTTPPostData, the end through HTTPPostComplete.
     */
    public static void HTTPSendJSONRequest(final long request_id, final String url, final String data,
            final String contentType, final byte[] postcontent, final String[] headers) {
        // One new thread per request; the caller returns at once and the outcome reaches native
        // only through the two callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendRequest(request_id, url, data, contentType, postcontent, headers);
            }
        }, "HTTPSendJSONRequest").start();
    }

    private static void sendRequest(long request_id, String url, String data, String contentType,
            byte[] postcontent, String[] headers) {
        // Stays 0 if the request fails before a status arrives, and that 0 is what
        // HTTPPostComplete then reports.
        int code = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // Headers come as name, value pairs; a trailing name without a value is skipped, e.g.
            // {"A","1","B"} sets only A.
            for (int i = 0; headers != null && i + 1 < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            // Raw postcontent wins over data; data is sent as UTF-8, and with neither the body is
            // empty.
            byte[] body = postcontent != null ? postcontent
                    : (data != null ? data : "").getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so native also receives
            // error bodies; a null stream skips the streaming.
            InputStream response = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (response != null) {
                try (InputStream in = response) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // Each chunk goes to native with its length n, often less than the
                        // 8192-byte buffer; false from native stops reading early, and completion
                        // is still reported.
                        if (!NativeBindings.HTTPPostData(request_id, buffer, n)) {
                            break;
                        }
                    }
                }
            }
            // Success means a 2xx status, e.g. 204 gives true and 404 gives false, both with their
            // code.
            NativeBindings.HTTPPostComplete(request_id, code >= 200 && code < 300, code);
        } catch (IOException e) {
            Log.e(TAG, "HTTP request " + request_id + " failed", e);
            // Any IOException, including one while streaming, ends with a failure report carrying
            // the last status seen.
            NativeBindings.HTTPPostComplete(request_id, false, code);
        } finally {
            if (connection != null) {
                // Runs on every path, including after an exception.
                connection.disconnect();
            }
        }
    }
}

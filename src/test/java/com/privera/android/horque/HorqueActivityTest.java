/*
 * Robolectric tests of the game screen and its bridge, with NativeBindings shadowed so that
 * ShadowNativeBindings.calls records each call into native as a list of its name followed by its
 * arguments. Tests enter the game as the app does, through SdkInitActivity, drive
 * UCGameSdk.defaultSdk() with events and read the parameters it last received, and push commands
 * from native through the message handler. Every built controller is kept so tearDown can destroy
 * it, which clears HorqueActivity's static instance between tests.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<HorqueActivity> game;

    @Before
    public void setUp() {
        ShadowNativeBindings.calls.clear();
        // Reading the deep-link text empties it, so a link left by an earlier test cannot leak in.
        NativeBindings.GetDeepLinkString();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // startGame already destroys the init screen, so destroyed ones are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private <T extends ActivityController<?>> T keep(T controller) {
        started.add(controller);
        return controller;
    }

    /** As the app joins it: SdkInitActivity's init success starts the game screen. */
    private HorqueActivity startGame() {
        ActivityController<SdkInitActivity> init = keep(Robolectric.buildActivity(SdkInitActivity.class).setup());
        // setup has run create, start and resume; the init screen must have finished and started
        // the next activity, whose intent becomes the game's launch intent.
        Intent next = shadowOf(init.get()).getNextStartedActivity();
        assertTrue(init.get().isFinishing());
        init.pause().stop().destroy();
        game = keep(Robolectric.buildActivity(HorqueActivity.class, next).setup());
        return game.get();
    }

    private static void fromNative(String msg, Object... args) {
        // The message is queued on the game's handler; idling the main looper runs it, so native's
        // answer is recorded before this returns.
        NativeBindings.SendJavaMessage(msg, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean nativeGot(Object... call) {
        // Matches one whole recorded call: the name and every argument, equal and in order.
        return ShadowNativeBindings.calls.contains(Arrays.asList(call));
    }

    private static Object nativeResult() {
        // The first argument of the first PostNativeResult call, or null when native got none.
        for (List<Object> call : ShadowNativeBindings.calls) {
            if (call.get(0).equals("PostNativeResult")) {
                return call.get(1);
            }
        }
        return null;
    }

    @Test
    public void sdkInitScreenAnswersSdkEvents() {
        keep(Robolectric.buildActivity(SdkInitActivity.class).setup());
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        // Each event code is sent with a payload and the screen's toast for it is checked at once,
        // without idling the looper.
        sdk.sendEvent(2, "offline");
        assertEquals(">> 初始化失败", ShadowToast.getTextOfLatestToast());
        sdk.sendEvent(4, "sid-1");
        assertEquals(">> 用户登录成功", ShadowToast.getTextOfLatestToast());
        sdk.sendEvent(5, "denied");
        assertEquals(">> 登录失败", ShadowToast.getTextOfLatestToast());
        sdk.sendEvent(7, new Bundle());
        assertEquals(">> 支付成功", ShadowToast.getTextOfLatestToast());
        sdk.sendEvent(8, "unpaid");
        assertEquals(">> 支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameLifecycleAndSurfaceReachNative() {
        HorqueActivity activity = startGame();
        assertEquals(">> 离线登录成功", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // initPermissions in onCreate asks for three permissions under request code 200, in this
        // order.
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.GET_ACCOUNTS"),
                Arrays.asList(request.requestedPermissions));

        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The fake holder drives surfaceChanged, the only surface callback forwarded to native.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        game.pause().stop().restart().resume().pause().stop().destroy();

        List<Object> names = new ArrayList<>();
        for (List<Object> call : ShadowNativeBindings.calls) {
            names.add(call.get(0));
        }
        // StaticInit only sets fields, so it records no call; OnRestart is followed by OnStart
        // again.
        assertEquals(Arrays.asList("SetAssetManager", "OnCreate", "OnStart", "OnResume", "OnSurfaceChanged",
                "OnPause", "OnStop", "OnRestart", "OnStart", "OnResume", "OnPause", "OnStop", "OnDestroy"), names);
        List<Object> changed = ShadowNativeBindings.calls.get(4);
        // Entry 4 is OnSurfaceChanged: index 1 holds the Surface, indexes 2 and 3 the width and
        // height emitted above.
        assertEquals(Arrays.asList(1280, 720), changed.subList(2, 4));
        assertEquals(activity, ShadowNativeBindings.calls.get(1).get(1));
    }

    @Test
    public void storeIsAvailable() {
        startGame();
        fromNative("COMMERCE_CHECK_AVAILABLE");
        assertTrue(nativeGot("SendNativeMessage", "COMMERCE_CHECK_AVAILABLE_COMPLETED", true));
    }

    @Test
    public void purchaseIsUnpaidUntilTheSdkSaysPaid() {
        startGame();
        fromNative("COMMERCE_PURCHASE", "gem_pack", "6", "Gems");
        // The purchase's result to native is a UUID string: 32 hex digits plus 4 hyphens make 36
        // characters.
        String uuid = (String) nativeResult();
        assertEquals(36, uuid.length());
        SDKParams pay = UCGameSdk.defaultSdk().getLastParams("pay");
        assertEquals("Horque", pay.get("app_name").toString());
        assertEquals("Gems", pay.get("product_name"));
        assertEquals("6", pay.get("order_amount"));
        assertEquals("http://127.0.0.1:8080/api/raw/ks2/iapConfirm/uc", pay.get("notify_url"));
        assertEquals("gem_pack", pay.get("attach_info"));
        // Before any payment event, native already holds a CANCELED answer with both flags false
        // and an iab_error analytic event.
        assertTrue(nativeGot("SendNativeMessage", "COMMERCE_PURCHASE_CANCELED", uuid, false, false));
        assertTrue(nativeGot("SendNativeMessage", "ANALYTIC_EVENT", "iab_error", "type", "purchasing_cancelled", "response", ""));

        Bundle paid = new Bundle();
        paid.putString("response", "ok");
        // After this event with a Bundle, the completion names the product, the UUID and the
        // cp_order_id the pay call received, tying the answer to that order.
        UCGameSdk.defaultSdk().sendEvent(7, paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nativeGot("SendNativeMessage", "COMMERCE_PURCHASE_COMPLETED", "gem_pack", uuid, pay.get("cp_order_id")));
    }

    @Test
    public void purchaseThatPayRefusesIsAnError() {
        startGame();
        // With only a product id, the CANCELED answer carries true as its first flag, and the
        // both-false form of the paid test never appears.
        fromNative("COMMERCE_PURCHASE", "gem_pack");
        String uuid = (String) nativeResult();
        assertTrue(nativeGot("SendNativeMessage", "COMMERCE_PURCHASE_CANCELED", uuid, true, false));
        assertFalse(nativeGot("SendNativeMessage", "COMMERCE_PURCHASE_CANCELED", uuid, false, false));
    }

    @Test
    public void exitKillsTheProcessOnlyWhenConfirmed() {
        HorqueActivity activity = startGame();
        // This event followed by destroying the screen leaves the process alive.
        UCGameSdk.defaultSdk().sendEvent(16, "stay");
        game.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity = startGame();
        // The exit command from native finishes the activity, and its destroy then kills the
        // process.
        fromNative("SHOWEXITDIALOG");
        assertTrue(activity.isFinishing());
        game.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void accountSwitchAnswersWithTheTeamId() {
        // The property supplies the team ID during the account switch; clearing it in finally
        // keeps it from later tests.
        System.setProperty("horque.teamId", "team-7");
        try {
            startGame();
            UCGameSdk.defaultSdk().sendEvent(23, "sid-9");
        } finally {
            System.clearProperty("horque.teamId");
        }
        SDKParams params = UCGameSdk.defaultSdk().getLastParams("switchAccountCallback");
        assertEquals(true, params.get("success"));
        assertEquals("sid-9", params.get("sid"));
        assertEquals("team-7", params.get("account_id"));
    }

    @Test
    public void deviceFactsComeFromTheRunningGame() {
        // ANDROID_ID is set before startGame because StaticInit reads it in onCreate.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        HorqueActivity activity = startGame();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int) NativeBindings.GetDisplayWidth());
        assertEquals("en", NativeBindings.GetLanguage());
        // Version code and name come from the package info StaticInit stored.
        assertEquals("1", NativeBindings.GetAppVersion());
        assertEquals("1.0", NativeBindings.GetAppVersionName());
        assertEquals("a1b2c3", NativeBindings.GetAndroidID());
        assertEquals("a1b2c3", NativeBindings.GetDeviceId());
        assertEquals("Horque", NativeBindings.GetLocal("app_name"));
        assertEquals("", NativeBindings.GetLocal("no_such_string"));
        assertEquals("uc", NativeBindings.GetLocalSetting("UMENG_CHANNEL"));
        assertEquals("", NativeBindings.GetLocalSetting("NO_SUCH_SETTING"));
        assertTrue(NativeBindings.IsNetworkAvailable());
        assertTrue(NativeBindings.GetAvailableMemory() >= 0);
        assertFalse(NativeBindings.IsTablet());
        assertTrue(NativeBindings.DoNativeVendorLogin());

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A mobile network is not Wi-Fi, a Wi-Fi one is, and with no active network there is no
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NativeBindings.isWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NativeBindings.isWifi());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NativeBindings.IsNetworkAvailable());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void largeScreenIsATablet() {
        startGame();
        assertTrue(NativeBindings.IsTablet());
    }

    @Test
    public void factsHaveDefaultsWithoutTheGame() {
        // No activity is started here, so every fact falls back to its default.
        assertFalse(NativeBindings.IsNetworkAvailable());
        assertFalse(NativeBindings.isWifi());
        assertFalse(NativeBindings.IsTablet());
        assertFalse(NativeBindings.IsAvailableMemoryLow());
        assertFalse(NativeBindings.DoNativeVendorLogin());
        assertEquals(0L, (long) NativeBindings.GetAvailableMemory());
        assertEquals(0L, (long) NativeBindings.GetAllocatedMemory());
        assertEquals("", NativeBindings.GetLocal("app_name"));
        assertEquals("", NativeBindings.GetLocalSetting("UMENG_CHANNEL"));
    }

    @Test
    public void helpersHashIdentifyAndNameTheZone() {
        // The expected digests pin lowercase hex output and the byte encoding used for non-ASCII
        // input; two UUID calls differ.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", NativeBindings.GetMD5("中文"));
        assertEquals("0f888b1ca0ff7ed5571aac4b4805236d", NativeBindings.GetMD5("horque95"));
        assertNotEquals(NativeBindings.GetUUID(), NativeBindings.GetUUID());
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is changed only for this check and restored in finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("CST", NativeBindings.GetTimeZoneAbbreviation());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deepLinkIsReadOnce() {
        startGame();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("horque://invite?code=42")));
        // onNewIntent queued the link; the first read returns it and the second finds the buffer
        // emptied.
        assertEquals("horque://invite?code=42", NativeBindings.GetDeepLinkString());
        assertEquals("", NativeBindings.GetDeepLinkString());

        keep(Robolectric.buildActivity(HorqueActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("horque://gift/7"))).setup());
        assertEquals("horque://gift/7", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void flushDropsPendingMessagesAndGameThreadGetsALooper() throws Exception {
        startGame();
        NativeBindings.SendJavaMessage("COMMERCE_CHECK_AVAILABLE", new Object[0]);
        // The message is dropped before the looper runs, so native gets no answer.
        NativeBindings.FlushMessageHandler();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nativeGot("SendNativeMessage", "COMMERCE_CHECK_AVAILABLE_COMPLETED", true));

        AtomicBoolean hasLooper = new AtomicBoolean();
        Thread thread = new Thread(() -> {
            // A fresh thread has no looper until InitOnGameThread prepares one.
            NativeBindings.InitOnGameThread();
            hasLooper.set(Looper.myLooper() != null);
        });
        thread.start();
        thread.join();
        assertTrue(hasLooper.get());
    }
}

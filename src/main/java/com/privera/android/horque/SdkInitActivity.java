/*
 * Initializes the game SDK on launch and opens HorqueActivity once the SDK reports a successful
 * init. onCreate registers the event receiver before calling vendorInit, and onDestroy unregisters
 * it, so SDK events reach the receiver only while this activity exists. The SDK picks receiver
 * methods by their @Subscribe event ids. Most of them post their work to the UI thread with
 * runOnUiThread. Only init success navigates away; the failure, login, pay and exit events just
 * show toasts or write logs.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

public class SdkInitActivity extends Activity {
    private String TAG = "ucgamesasdk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver must be registered before initSdk runs, or an init result delivered to
        // subscribers during that call would have no listener.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        vendorInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the anonymous receiver holds a reference to this
        // activity, so leaving it registered would keep a destroyed activity reachable.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }


    private void vendorInit() {
        ParamInfo gameParamInfo = new ParamInfo();

        // The game id and the landscape orientation go into a ParamInfo, which is stored under the
        // "gameParams" key of the SDKParams passed to initSdk.
        gameParamInfo.setGameId(726615);

        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            Log.e("UCSDK", "call failed");
        }
    }

    // SDK event callbacks, keyed by the SDK's event ids
    private SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            // SDK callbacks may arrive off the main thread, so starting the next activity is
            // posted to the UI thread.
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "SDK init succeed");

                    Intent it = new Intent(SdkInitActivity.this, HorqueActivity.class);
                    SdkInitActivity.this.startActivity(it);
                    // Finishing removes this screen from the back stack, so pressing Back in
                    // HorqueActivity does not return here.
                    finish();
                }
            });
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkInitActivity.this, ">> 初始化失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty sid is treated as an offline login; any other value is
                    // treated as a user login.
                    if(TextUtils.isEmpty(sid)) {
                        Toast.makeText(SdkInitActivity.this, ">> 离线登录成功", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(SdkInitActivity.this, ">> 用户登录成功", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            SdkInitActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(SdkInitActivity.this, ">> 登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }


        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle) {

            // The runnable runs later on the UI thread and reads the same bundle object, so it may
            // already see the "result" entry added below.
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkInitActivity.this, ">> 支付成功", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "此处为支付成功回调: callback data = " + bundle.getString("response"));
                }
            });

            // This write happens synchronously, before the callback returns to the SDK, so the
            // caller's bundle carries "result" = "00".
            bundle.putString("result", "00");

            Log.d(TAG, "pay succ" + bundle);
        }

        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkInitActivity.this, ">> 支付失败", Toast.LENGTH_LONG).show();
                }
            });
            Log.d(TAG, "pay exit");
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            SdkInitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Subscribe(event = 15)
        private void onExit(String exitMessage) {
            // This callback does not switch to the UI thread; it only logs on whatever thread
            // delivers the event.
            Log.d(TAG, "ON_EXIT_SUCC");
        }

    };
}

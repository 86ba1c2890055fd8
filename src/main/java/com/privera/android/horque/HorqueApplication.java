/*
 * Process-level setup: onCreate keeps this Application in INDSTANCE and initialises ToastTips with
 * it, while afterAgreePro starts Umeng only when called later, after the player agrees.
 */
package com.privera.android.horque;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

public class HorqueApplication extends Application {
    public static HorqueApplication INDSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INDSTANCE = this;
        ToastTips.init(this);
    }

    /**
     * Starts what may only run once the player agreed to the protocol. Umeng reads its key and
     * channel from the manifest's UMENG_APPKEY and UMENG_CHANNEL meta-data.
     */
    public void afterAgreePro() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}

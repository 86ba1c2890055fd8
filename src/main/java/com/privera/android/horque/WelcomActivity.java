/*
 * Launch screen that records the app's internal and external storage paths for native code, copies
 * assets, and then asks for consent to the user protocol. If consent is already stored, or the
 * manifest meta-data "DOTSHOWUSERRULE" is a non-empty string, it calls the application's
 * afterAgreePro and forwards to SdkInitActivity. Otherwise it shows a protocol dialog: confirming
 * takes the same path, while cancelling or closing kills the process. Consts.isCopyedAssetshha is
 * cleared before this setup and set again once asset copying returns.
 */
package com.privera.android.horque;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.privera.android.horque.protocol.ICloseDlgListener;
import com.privera.android.horque.protocol.ProtocolDialog;
import com.privera.android.horque.protocol.SharedInfoService;

import java.io.File;

public class WelcomActivity extends WelcomBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before any other setup so the flag reads false until StaticInit has finished
        // copying assets.
        Consts.isCopyedAssetshha = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        StaticInit();

        showProtocolDialog();
    }

    private void StaticInit(){

        // An empty string stands in for an unavailable directory, so the fields are never left
        // null.
        NativeBindings.internalDir = (getFilesDir() != null ? getFilesDir().getAbsolutePath() : "");
        // The external path is only read while external storage is mounted; the cache path is set
        // to the same directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalFilesDir = getExternalFilesDir(null);
            NativeBindings.externalDir = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : "");
            NativeBindings.externalCacheDir = NativeBindings.externalDir;
        } else {
            NativeBindings.externalDir = "";
            NativeBindings.externalCacheDir = "";
        }

        Utils.copyAssetsFileToPhone(this);

        Consts.isCopyedAssetshha = true;
    }

    private void showProtocolDialog() {
        boolean isAgree = SharedInfoService.getInstance(this).getIsAgreeProtocol();
        // The protocol dialog is shown only when not yet agreed and no meta-data override is set
        if (isAgree || !getShowUserRuleSetting().isEmpty()) {
            HorqueApplication.INDSTANCE.afterAgreePro();
            Intent intent = new Intent(WelcomActivity.this, SdkInitActivity.class);
            startActivity(intent);
            finish();
        } else {
            showProtocol();
        }
    }

    private ProtocolDialog.ProtocalDialogCallback dialogCallback = new ProtocolDialog.ProtocalDialogCallback() {
        @Override
        public void okCallback(boolean isAgree) {
            HorqueApplication.INDSTANCE.afterAgreePro();

            Intent intent = new Intent(WelcomActivity.this, SdkInitActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void cancelCallback() {
            finish();
            // Declining ends the whole app, not just this screen, so no later activity starts
            // without consent.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * dialog点击关闭按钮
     */
    private ICloseDlgListener closeDlgListener = new ICloseDlgListener() {
        @Override
        public void onCloseDlg() {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };


    private void showProtocol() {
        View customView = LayoutInflater.from(this).inflate(R.layout.main_protocol_dialog_content, null);
        ProtocolDialog dialog = new ProtocolDialog(this,
                getString(R.string.main_protocol_title), customView);
        dialog.setCallback(dialogCallback);
        dialog.setICloseDlgListener(closeDlgListener);
        // Touching outside cannot dismiss the dialog, so the user must agree, cancel or close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public String getShowUserRuleSetting() {
        String showUserRuleSetting = "";
        try {
            String packageName = this.getPackageName();
            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            // If the manifest declares no meta-data, metaData is null; the resulting exception is
            // caught below and the empty default is returned.
            String setting = info.metaData.getString("DOTSHOWUSERRULE");
            if (setting != null) {
                showUserRuleSetting = setting;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showUserRuleSetting;
    }
}

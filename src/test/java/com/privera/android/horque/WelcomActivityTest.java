/*
 * Drives WelcomActivity under Robolectric through its launch paths. On a first launch, an
 * agreement dialog must be accepted with its checkbox ticked; that stores the agreement,
 * initialises UMConfigure and moves on to SdkInitActivity. When agreement was already stored, no
 * dialog appears. Declining or pressing back kills the process, the underlined text opens the
 * policy text, and every launch hands storage paths to NativeBindings and copies assets into
 * internal storage.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privera.android.horque.protocol.SharedInfoService;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The activity is expected both to start the next screen and to finish itself; a started
     * intent alone is not enough to pass.
     */
    private static void assertStarted(WelcomActivity activity, Class<?> next) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAsksForTheAgreementBeforeGoingOn() {
        WelcomActivity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title, body, checkbox line and link text are checked against fixed resource strings,
        // so changing any of those texts breaks these assertions.
        assertEquals("用户协议与隐私政策", text(dialog, R.id.main_uniform_dialog_title));
        assertTrue(text(dialog, R.id.main_center_content).contains("《隐私政策》"));
        assertTrue(text(dialog, R.id.readruleinfobtn).startsWith("阅读《"));
        assertTrue(text(dialog, R.id.main_urltext).contains("《用户协议》"));
        assertEquals(View.GONE, dialog.findViewById(R.id.xiaomi_urltext).getVisibility());

        // With the checkbox unticked, OK only shows a toast; the dialog stays open and no
        // agreement is stored.
        dialog.findViewById(R.id.main_base_okBtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先阅读并同意"));
        assertTrue(dialog.isShowing());
        assertFalse(SharedInfoService.getInstance(activity).getIsAgreeProtocol());

        ((CheckBox) dialog.findViewById(R.id.readruleinfocheckbox)).setChecked(true);
        dialog.findViewById(R.id.main_base_okBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SharedInfoService.getInstance(activity).getIsAgreeProtocol());
        // Runs the tasks queued on the main looper before checking the UMConfigure init and the
        // started activity, which these checks depend on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UMConfigure.getInitStatus());
        assertStarted(activity, SdkInitActivity.class);
    }

    @Test
    public void laterLaunchGoesStraightToSdkInit() {
        // Storing the agreement before the activity is built takes the path with no dialog.
        SharedInfoService.getInstance(RuntimeEnvironment.getApplication()).setIsAgreeProtocol(true);
        WelcomActivity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // No dialog was shown at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertStarted(activity, SdkInitActivity.class);
    }

    @Test
    public void declineOrBackKillsTheProcess() {
        Robolectric.buildActivity(WelcomActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_base_cancelBtn).performClick();
        // ShadowProcess records the kill instead of ending the test JVM, so the check can run
        // after it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the first kill so that the second check proves back alone kills the process.
        ShadowProcess.clearKilledProcesses();
        Robolectric.buildActivity(WelcomActivity.class).setup();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void underlinedTextOpensThePolicy() {
        Robolectric.buildActivity(WelcomActivity.class).setup();
        TextView line = ShadowDialog.getLatestDialog().findViewById(R.id.readruleinfobtn);
        Spanned spanned = (Spanned) line.getText();
        // The first ClickableSpan's onClick is called directly, without a simulated touch on the
        // text.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(line);

        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(policy.isShowing());
        assertTrue(shadowOf(policy).getMessage().toString().contains("适用范围"));
    }

    @Test
    public void launchSetsStoragePathsAndCopiesAssets() throws Exception {
        // External storage is marked mounted before launch, because the external paths checked
        // below are compared against getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomActivity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        assertEquals(activity.getFilesDir().getAbsolutePath(), NativeBindings.GetInternalDir());
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), NativeBindings.GetExternalDir());
        // The external cache path is expected to be the same folder as the external files path,
        // not a separate cache folder.
        assertEquals(NativeBindings.GetExternalDir(), NativeBindings.GetExternalCacheDir());
        assertTrue(Consts.isCopyedAssetshha);

        // Each asset is copied under filesDir with its relative path kept, so data/readme.txt in
        // assets must match files/data/readme.txt byte for byte.
        File copy = new File(activity.getFilesDir(), "data/readme.txt");
        try (InputStream asset = activity.getAssets().open("data/readme.txt")) {
            assertEquals(new String(asset.readAllBytes(), "UTF-8"), new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        }
    }
}

/*
 * Robolectric checks of three app services: the tip toast's layout and position, the team ID
 * written outside the app's data, and FileProvider serving a file under the files directory.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @Test
    public void tipToastShowsTheMessageAtTheBottom() {
        ToastTips.getInstance().show("体力已恢复");
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("体力已恢复", ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString());
        assertEquals(Gravity.BOTTOM, toast.getGravity());
    }

    @Test
    public void teamIdIsKeptOutsideTheApp() {
        // A fresh Robolectric environment has no saved ID, so the first read is the empty default;
        // saving and reading then round-trips the text.
        assertEquals("", NativeBindings.getTeamIDFromExFile());
        NativeBindings.saveTeamIDtoExFile("team-42");
        assertEquals("team-42", NativeBindings.getTeamIDFromExFile());
    }

    @Test
    public void fileProviderSharesFilesOfTheFilesDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "share/replay.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("replay".getBytes(StandardCharsets.UTF_8));
        }
        // The authority must equal the provider's authority in the manifest; the expected URI
        // shows the files directory exposed under the name files with the relative path kept.
        Uri uri = FileProvider.getUriForFile(context, "com.privera.android.horque.fileprovider", file);
        assertEquals("content://com.privera.android.horque.fileprovider/files/share/replay.txt", uri.toString());
        // Reading through the content resolver shows the provider serves the bytes, not just
        // builds the URI.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("replay", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

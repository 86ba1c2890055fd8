/*
 * Static helpers without shared state: a connectivity check, a recursive copy of the bundled
 * assets into the files directory, and a team ID stored as a UTF-8 file at the root of external
 * storage. copyAssets walks the asset tree depth-first and uses copy for each file's bytes; the
 * team-ID pair writes and reads the one path teamIdFile gives.
 */
package com.privera.android.horque;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    private static final String TAG = "Utils";
    private static final String TEAM_ID_FILE = "horque_team_id";

    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Copies every file under the app's assets into the files directory, keeping relative paths.
     */
    public static void copyAssetsFileToPhone(Context context) {
        copyAssets(context.getAssets(), "", context.getFilesDir());
    }

    /**
     * path is relative to the asset root, "" for the root itself. Example: "" lists "data", then
     * "data" lists "a.png", and "data/a.png" is written to filesDir/data/a.png.
     */
    private static void copyAssets(AssetManager assets, String path, File dir) {
        try {
            String[] names = assets.list(path);
            if (names == null || names.length == 0) {
                // No children: a file.
                File target = new File(dir, path);
                // Parent directories are made first, since the relative path may be several levels
                // deep.
                target.getParentFile().mkdirs();
                try (InputStream in = assets.open(path);
                     OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                return;
            }
            for (String name : names) {
                copyAssets(assets, path.isEmpty() ? name : path + "/" + name, dir);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy asset " + path + " failed", e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The team ID is kept in external storage so that it outlives the app's own data.
     */
    public static void saveTeamIDtoExFile(String teamID) {
        // FileOutputStream truncates, so a save replaces any earlier ID.
        try (OutputStream out = new FileOutputStream(teamIdFile())) {
            out.write(teamID.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "save team id failed", e);
        }
    }

    /**
     * "" before any save.
     */
    public static String getTeamIDFromExFile() {
        File file = teamIdFile();
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is decoded as UTF-8, the encoding used when saving.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read team id failed", e);
            return "";
        }
    }

    private static File teamIdFile() {
        return new File(Environment.getExternalStorageDirectory(), TEAM_ID_FILE);
    }
}

/*
 * Walks the app's own chain of launch screens under Robolectric and prints what each shows. Each
 * loop builds the intent's activity through create, start and resume, runs pending main-looper
 * work, then prints the view tree, any new toast and the latest dialog if it still shows. A screen
 * that finishes hands over the next intent it started; one that stays open ends the walk.
 */
package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, hosted by Robolectric: runs the manifest's launcher activity, follows each
 * activity that the app starts by itself, and prints each screen reached with the text it shows.
 * It stops where a screen waits for the player. Not a test: the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        while (intent != null) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Counting before the screen starts means only a toast shown by this screen is
            // printed.
            int toasts = ShadowToast.shownToastCount();
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Idling runs the work the screen posted before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  [Toast] " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  == dialog");
                print(dialog.getWindow().getDecorView(), "    ");
            }

            // A screen that did not finish waits for input; a finished one that started nothing
            // also ends the loop, as getNextStartedActivity then gives null.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("== waiting for the player");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped with their whole subtree; only leaves are printed,
        // with their text when they are TextViews, Buttons included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        } else {
            String text = view instanceof TextView ? " " + ((TextView) view).getText() : "";
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "]" + text);
        }
    }
}

/*
 * Plain Activity base for the welcome screen; onCreate only calls the superclass.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.os.Bundle;

public class WelcomBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

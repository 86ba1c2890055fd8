/*
 * One callback with no arguments; implementers react to that dismissal.
 */
package com.privera.android.horque.protocol;

/**
 * Told when the protocol dialog is closed without a button (Back).
 */
public interface ICloseDlgListener {
    void onCloseDlg();
}

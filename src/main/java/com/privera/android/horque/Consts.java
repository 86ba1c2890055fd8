package com.privera.android.horque;

/**
 * Process-wide flags.
 */
public class Consts {
    /**
     * True once this launch has copied the assets into the files directory.
     */
    public static boolean isCopyedAssetshha = false;
}

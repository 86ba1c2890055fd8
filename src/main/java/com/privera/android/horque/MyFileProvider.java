/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package com.privera.android.horque;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{

}

/*
 * Stand-in for the outside game framework that the screens are written against: a small working
 * replacement written from its callers (see README.md, stubs/).
 */
package com.badlogic.androidgames.framework.impl;

import android.content.Context;
import android.os.Environment;

import com.badlogic.androidgames.framework.FileIO;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files under the external storage root. */
public class AndroidFileIO implements FileIO {
    private final String externalStoragePath;

    public AndroidFileIO(Context context) {
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public InputStream readFile(String fileName) throws IOException {
        return new FileInputStream(externalStoragePath + fileName);
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        return new FileOutputStream(externalStoragePath + fileName);
    }
}

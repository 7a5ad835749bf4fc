/*
 * Opens and closes file descriptors for a named asset through the app's shared asset manager.
 * Errors are only printed; after an open error openFd returns null, which callers must check.
 */
package com.welletec.android.library.audiostub;

import android.content.res.AssetFileDescriptor;

import androidx.annotation.Keep;

import com.welletec.android.library.FatApp;

import java.io.IOException;

@Keep
public class MusicDataProxy {
    public String mFilename;

    public MusicDataProxy(String filename) {
        mFilename = filename;
    }

    public static void closeFd(AssetFileDescriptor fd) {
        try {
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AssetFileDescriptor openFd() {
        try {
            return FatApp.gResourceAccess.mAssets.openFd(mFilename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

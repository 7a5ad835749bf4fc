/*
 * Maps native file requests onto Android storage. Bundled assets are read through AssetFileHandle
 * objects, and two external-storage directories are resolved once in the constructor: a writable
 * document store and an extra-assets folder. Native code holds the returned handle as a plain
 * Object and passes it back to length, read and close, which ignore an object of any other type.
 */
package com.welletec.android.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.welletec.android.trunk.AppGlobals;
import com.welletec.android.trunk.NativeUse;

import java.io.File;
import java.io.IOException;

public class ResourceAccess {
	
	public final AssetManager assets;
	public final File docStoreDir;
	public final File exAssetsDir;

	public ResourceAccess(Context context) {
		assets = context.getAssets();
		// getExternalFilesDir can return null when storage is unavailable. The caught
		// NullPointerExceptions then leave both directories null, and the path getters and
		// have-checks report null or false.
		final File files = context.getExternalFilesDir(null);
		File ds = null;
		try { ds = new File(files.getPath(), "docstore"); }
		catch (NullPointerException e) {}
		docStoreDir = ds;
		File exa = null;
		try {
			// For a files dir of X/app/files this yields X/app.exassets/files, a folder beside the
			// app's own folder.
			final File d = files.getParentFile();
			exa = new File(d.getParentFile(), d.getName()+".exassets");
			exa = new File(exa, files.getName());
		}
		catch (NullPointerException e) {}
		exAssetsDir = exa;
	}
	
	@NativeUse
	void release() {
	}

	@NativeUse
	void requireDocStore() {
		if(!haveDocStore()) {
			AppGlobals.handler.post(new ResourceAccess$1(this));
		}
	}

	@NativeUse
	String getDocStorePath() {
		return docStoreDir != null ? docStoreDir.getAbsolutePath() : null;
	}

	@NativeUse
	boolean haveDocStore() {
		boolean result = false;
		if(docStoreDir != null) {
			final String state = Environment.getExternalStorageState();
			if(state != null && Environment.MEDIA_MOUNTED.equals(state)) {
				// mkdirs returns false when the folder already exists, so isDirectory keeps the
				// result true in that case. The check also creates the folder as a side effect.
				result = docStoreDir.mkdirs() || docStoreDir.isDirectory(); 
			}
		}
		return result;
	}

	@NativeUse
	String getExAssetPath() {
		return exAssetsDir != null ? exAssetsDir.getAbsolutePath() : null;
	}

	@NativeUse
	boolean haveExAssets() {
		boolean result = false;
		if(exAssetsDir != null) {
			final String state = Environment.getExternalStorageState();
			if(state != null && Environment.MEDIA_MOUNTED.equals(state)) {
				result = exAssetsDir.exists(); 
			}
		}
		return result;
	}

	@NativeUse
	long getFreeSpace() {
		// Goes through haveDocStore, so it may create the folder, and it reports 0 rather than
		// failing when storage is missing.
		return haveDocStore() ? docStoreDir.getFreeSpace() : 0;
	}

	@NativeUse
	Object openForRead(String filename, boolean silent) {
		// A name like data.zip is also passed data.zip.ogg as an alternate name; any other name
		// gets null.
		String oggName = filename.endsWith(".zip") ? filename + ".ogg" : null; 
		AssetFileHandle result = null;
		try {
			result = new AssetFileHandle(this, assets, filename, oggName);
		} catch (IOException e) {
			if(!silent) {
				Log.w("FatApps", "Failed to open file " + filename + (oggName == null ? "" : " | " + oggName) + " for read");
			}
		}
		return result;
	}

	@NativeUse
	void close(Object handle) {
		if(handle instanceof AssetFileHandle) {
			((AssetFileHandle)handle).close();
		}
	}

	@NativeUse
	long length(Object handle) {
		// -1 signals a handle of the wrong type. The size is loaded on the first call and then
		// cached on the handle.
		long result = -1;
		if(handle instanceof AssetFileHandle) {
			AssetFileHandle h = (AssetFileHandle)handle;
			if(h.size < 0) {
				h.loadSize(assets);
			}
			result = h.size;
		}
		return result;
	}

	@NativeUse
	int read(Object handle, long offset, byte[] output) {
		int result = 0;
		if(handle instanceof AssetFileHandle) {
			AssetFileHandle fileHandle = (AssetFileHandle) handle;
			result = fileHandle.read(assets, offset, output);
		}
		return result;
	}
}

/*
 * Gives native code file-like access to bundled assets, along with the paths of a document store
 * and an external asset directory derived from the app's external files directory. openForRead
 * returns an inner File handle that native code passes back to read, length, error and close. Each
 * handle wraps one asset InputStream and tracks its position, so reads at arbitrary offsets are
 * served by skipping forward or by reopening the asset from the start. Both directory paths are
 * fixed at construction and may be null; haveDocStore and haveExAssets check for mounted external
 * storage each time they are called.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import java.io.IOException;
import java.io.InputStream;

//=============================================================================================================
// General purpose class giving native code access to bundled assets, the document store and the external
// asset location.
//=============================================================================================================
public class ResourceAccess
{
	public final AssetManager mAssets;
	public final java.io.File mDocStorePath;
	public final java.io.File mExAssetPath;		// may be null

	//------------------------------------------------------------------------------------------------------
	// For access to assets
	//------------------------------------------------------------------------------------------------------
	public ResourceAccess(Context rContext)
	{
		mAssets = rContext.getAssets();
		// A null external files directory makes the path building below throw, leaving both paths
		// null.
		java.io.File wFilesDir = rContext.getExternalFilesDir(null);
		java.io.File wDocStorePath = null;
		try
		{
			wDocStorePath = new java.io.File(wFilesDir.getPath(), "docstore");
		}
		catch (NullPointerException xE)
		{
			// fall through
		}
		mDocStorePath = wDocStorePath;
		java.io.File wActualPath = null;
		try
		{
			// Sits beside the files directory's parent. For example, a files directory at
			// /s/data/pkg/files gives /s/data/pkg.exassets/files.
			java.io.File wTop = wFilesDir.getParentFile().getParentFile();
			java.io.File wPath = new java.io.File(wTop, wFilesDir.getParentFile().getName()+".exassets");
			wActualPath = new java.io.File(wPath, wFilesDir.getName());
		}
		catch (NullPointerException xE)
		{
			// fall through
		}
		mExAssetPath = wActualPath;
	}

	//------------------------------------------------------------------------------------------------------
	// Closes a file returned by openForRead()
	//------------------------------------------------------------------------------------------------------
	@Keep
	void close(Object rStream)
	{
		// Objects that are not handles from openForRead are ignored here and in the other handle
		// methods.
		if (rStream instanceof File)
		{
			File wFile = (File) rStream;
			wFile.close();
		}
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	int error(Object rStream)
	{
		if (rStream instanceof File)
		{
			File wFile = (File) rStream;
			// Reports 1 only after a read hit an IOException; reaching end of file is not an
			// error.
			if (wFile.error)
				return(1);
		}
		return(0);
	}

	//------------------------------------------------------------------------------------------------------
	// Check validity and return access
	//------------------------------------------------------------------------------------------------------
	@Keep
	String getDocStorePath()
	{
		if (mDocStorePath != null)
			return(mDocStorePath.getAbsolutePath());
		return(null);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	String getExAssetPath()
	{
		if (mExAssetPath != null)
			return(mExAssetPath.getAbsolutePath());
		return(null);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	long getFreeSpace()
	{
		// Returns 0 when the document store is unavailable, so 0 does not always mean a full disk.
		if (haveDocStore())
			return(mDocStorePath.getFreeSpace());
		return(0);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	boolean haveDocStore()
	{
		boolean rAnswer = false;
		if (mDocStorePath != null)
		{
			String wState = Environment.getExternalStorageState();

			if (wState != null && Environment.MEDIA_MOUNTED.equals(wState))
			{
				// mkdirs returns false when the directory already exists, so isDirectory covers
				// that case.
				if (mDocStorePath.mkdirs())
					rAnswer = true;
				else if (mDocStorePath.isDirectory())
					rAnswer = true;
			}
		}
		return(rAnswer);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	boolean haveExAssets()
	{
		if (mExAssetPath != null)
		{
			String wState = Environment.getExternalStorageState();

			if (wState != null && Environment.MEDIA_MOUNTED.equals(wState))
			{
				return(mExAssetPath.exists());
			}
		}
		return(false);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	long length(Object rStream)
	{
		if (rStream instanceof File)
		{
			File wFile = (File) rStream;
			// The length is computed once, on first request, by skipping through the stream, which
			// leaves the position at the end. A later read at a lower offset then reopens the
			// asset.
			if (wFile.length < 0)
				wFile.determineLength(mAssets);
			return(wFile.length);
		}
		return(-1);
	}

	//------------------------------------------------------------------------------------------------------
	// Return value is an opaque object that is simply passed back as a parameter on read calls.
	//------------------------------------------------------------------------------------------------------
	@Keep
	Object openForRead(String rName, boolean rQuiet)
	{
		String wAltName = null;
		// For a ".zip" name, the same name with ".ogg" appended is tried if the plain name cannot
		// be opened.
		if (rName.endsWith(".zip"))
			wAltName = rName+".ogg";
		File wRes = null;
		try
		{
			wRes = new File(mAssets, rName, wAltName);
		}
		catch (IOException xE)
		{
			if (!rQuiet)
				Log.w("FatApps", "Failed to open file "+rName+(wAltName == null ? "" : (" | "+wAltName))+" for read");
		}
		// Null when neither name could be opened.
		return(wRes);
	}

	//------------------------------------------------------------------------------------------------------
	// Returns the number of bytes actually read; 0 means EOF or an error occurred - there is no distinction.
	//------------------------------------------------------------------------------------------------------
	@Keep
	int read(Object rStream, long rPos, byte[] rData)
	{
		if (rStream instanceof File)
		{
			File wFile = (File) rStream;
			// Reads at most rData.length bytes starting at rPos.
			return(wFile.read(mAssets, rPos, rData));
		}
		return(0);
	}

	//------------------------------------------------------------------------------------------------------
	@Keep
	void release()
	{
	}

	//------------------------------------------------------------------------------------------------------
	// Shows an error dialog if the document store is not available.
	//------------------------------------------------------------------------------------------------------
	@Keep
	void requireDocStore()
	{
		if (!haveDocStore())
		{
			// Posted to the handler so the dialog is shown on that handler's thread, whichever
			// thread called.
			Lifecycle.gHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					FatAppAlerts.showDocStoreErrorDialog();
				}
			});
		}
	}

	//------------------------------------------------------------------------------------------------------
	public class File
	{
		/**
		 * -1 until determineLength has run.
		 */
		public long length = -1;
		public long position;
		public String name;
		public InputStream stream;
		public String altName;
		public boolean error;

		//--------------------------------------------------------------------------------------------------
		public File(AssetManager rAssets, String rName, String rAlt) throws IOException
		{
			name = rName;
			altName = rAlt;
			reopen(rAssets);
		}

		//--------------------------------------------------------------------------------------------------
		private void reopen(AssetManager rAssets) throws IOException
		{
			// Closes any current stream first, so rewinding does not leave the old stream open.
			if (stream != null)
			{
				stream.close();
			}
			stream = null;
			IOException xE = null;
			try
			{
				stream = rAssets.open(name);
			}
			catch (IOException xE2)
			{
				xE = xE2;
			}
			boolean wUsingAlt = false;
			if (stream == null && altName != null)
			{
				try
				{
					stream = rAssets.open(altName);
					wUsingAlt = true;
				}
				catch (IOException xE2)
				{
					// fall through
				}
			}
			// When both names fail, the primary name's exception is the one thrown.
			if (stream == null)
				throw(xE);
			if (wUsingAlt)
			{
				// Once the alternate name has worked, it becomes the name and the fallback is
				// dropped, so later reopens go straight to it.
				name = altName;
				altName = null;
			}
			position = 0;
		}

		//--------------------------------------------------------------------------------------------------
		public void close()
		{
			try
			{
				stream.close();
				stream = null;
			}
			catch (IOException xE)
			{
				xE.printStackTrace();
			}
		}

		//--------------------------------------------------------------------------------------------------
		public void determineLength(AssetManager rAssets)
		{
			long wSkipped = 0;
			// Skips in 1 MiB steps until skip returns 0 or fails; the total skipped becomes the
			// length. For example, a 2.5 MiB asset takes three skips.
			final long wChunk = 1048576;
			for (;;)
			{
				try
				{
					wSkipped = stream.skip(wChunk);
				}
				catch (IOException xE)
				{
					xE.printStackTrace();
					wSkipped = 0;
				}
				if (wSkipped <= 0)
				{
					length = position;
					return;
				}
				position += wSkipped;
			}
		}

		//--------------------------------------------------------------------------------------------------
		public int read(AssetManager rAssets, long rPos, byte[] rData)
		{
			try
			{
				// Asset streams only move forward, so an earlier offset needs a fresh stream from
				// position 0.
				if (rPos < position)
					reopen(rAssets);
				long wSkipped;
				if (rPos > position)
				{
					do
					{
						try
						{
							// skip may move fewer bytes than asked, so it repeats until the target
							// is reached or no progress is made.
							wSkipped = stream.skip(rPos-position);
						}
						catch (IOException xE)
						{
							xE.printStackTrace();
							wSkipped = 0;
						}
						position += wSkipped;
					}
					while (wSkipped > 0);
				}
				// Returns 0 when the offset lies past the end of the asset.
				if (rPos != position)
					return(0);
				// A return of -1 at end of stream, or 0, falls through to return 0 without moving
				// the position.
				int wLen = stream.read(rData, 0, rData.length);
				if (wLen > 0)
				{
					position += wLen;
					return(wLen);
				}
			}
			catch (IOException xE)
			{
				xE.printStackTrace();
				// Only IOExceptions set the error flag, and it stays set for the handle's
				// lifetime.
				error = true;
			}
			return(0);
		}
	}
}

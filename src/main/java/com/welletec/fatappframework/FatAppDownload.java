/*
 * Runs HTTP requests on one background thread per download, each identified by an integer handle
 * from a HandleMap. The response body is read into 1024-byte slices; then a completion or failure
 * task is posted to the main-thread handler, which calls a native callback and releases the
 * handle. mDownloads is guarded by locking on itself, the slice lists by mSliceMonitor, and each
 * download's thread field by the Download's own monitor. Whichever of interrupt and onThreadExit
 * first finds thread non-null clears it and posts the result, so each download reports once.
 */
package com.welletec.fatappframework;

import androidx.annotation.Keep;

import com.welletec.fatappframework.util.HandleMap;
import com.welletec.fatapptrunk.Lifecycle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class FatAppDownload
{

	public class Download
	{
		final URL mURL;
		final String mCookie;
		final String mMethod;
		final String mContentType;
		final String mContentBody;
		String mDateStamp;
		final private Object mSliceMonitor = new Object();
		final ArrayList<Integer> mSliceSizes = new ArrayList<Integer>();
		final ArrayList<byte[]> mSlices = new ArrayList<byte[]>();

		/**
		 * Slice buffer size in bytes; a read may fill less than this, so mSliceSizes holds the
		 * real count for each buffer.
		 */
		static final int sliceLength = 1024;
		int handle;
		Thread thread = null;

		/*
		 *  Create object to hold this download and any temp slices of bytes
		 */
		Download(URL url, String cookie, String method, String contentType, String contentBody)
		{
			mURL = url;
			mCookie = cookie;
			mMethod = method;
			mContentType = contentType;
			mContentBody = contentBody;
			mDateStamp = "";
		}

		/*
		 *  Open the Connection.
		 */
		private void performDownload() throws IOException, SecurityException
		{
			// The User-Agent becomes the configured product name, a slash, then the platform
			// default; a missing http.agent property yields the text null after the slash.
			String defaultAgent = System.getProperty("http.agent");
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestProperty("User-Agent", getAgentPrefix() + "/" + defaultAgent);
			if(mCookie != null)
				conn.setRequestProperty("Cookie", mCookie);
			if(mContentType != null)
				conn.setRequestProperty("Content-Type", mContentType);
			if(mContentBody != null)
			{
				conn.setDoOutput(true);
				// Need to get length of the body
				byte[] body = mContentBody.getBytes(StandardCharsets.UTF_8);
				// The length is the UTF-8 byte count, not the character count: a body of "é" is
				// one character but two bytes.
				conn.setFixedLengthStreamingMode(body.length);
			}
			if(mMethod != null)
				conn.setRequestMethod(mMethod);
			if(mContentBody != null)
			{
				try (OutputStream os = conn.getOutputStream())
				{
					os.write(mContentBody.getBytes(StandardCharsets.UTF_8));
				}
				catch (IOException e)
				{
					// When the body write fails, the connection is closed here before rethrowing,
					// because the finally below covers only the response read.
					conn.disconnect();
					throw e;
				}
			}

			try (InputStream in = new BufferedInputStream(conn.getInputStream(), 8192);)
			{
				// The slices are filled while holding mSliceMonitor, the same lock postResult
				// takes to copy them.
				synchronized (mSliceMonitor)
				{
					int numRead = 0;
					do {
						// Each read gets a new buffer because every buffer is stored; reusing one
						// would overwrite earlier slices. For 2500 bytes read as 1024, 1024 and
						// 452, the sizes list holds those three counts.
						byte[] buffer = new byte[sliceLength];
						numRead = in.read(buffer);
						if (numRead < 0)
							break;

						mSliceSizes.add(numRead);
						mSlices.add(buffer);

					} while (true);
					// Read after the body; this is null when the response has no Date header, and
					// it replaces the empty string set in the constructor.
					mDateStamp = conn.getHeaderField("Date");
				}

			}
			finally
			{
				conn.disconnect();
			}
		}

		/*
		 * Are we in progress?
		 */
		public synchronized boolean inProgress()
		{
			return thread != null;
		}

		/*
		 * Stop the thread while its running and finish
		 */
		public synchronized void interrupt()
		{
			// Interrupting posts a failure at once. When the worker later exits, onThreadExit
			// finds thread null and posts nothing.
			if (thread != null)
			{
				thread.interrupt();
				thread = null;

				postResult(false);
			}
		}

		/*
		 *  Start a thread for this download
		 */
		public synchronized void start()
		{

			// thread is assigned under this object's lock before the worker starts, so
			// onThreadExit, which takes the same lock, sees it set unless interrupt has cleared
			// it.
			thread = new Thread(new Runnable()
			{
				boolean complete = false;

				@Override
				public void run()
				{
					try
					{
						runDownload(Download.this);
						// complete becomes true only when runDownload returns normally; any
						// exception leaves it false, and the finally reports the exit either way.
						complete = true;
					}
					catch (IOException ioe)
					{
						// reported as a failed download below
					}
					catch (SecurityException se)
					{
						// reported as a failed download below
					}
					finally
					{

						notifyThreadExit(Download.this, complete);
					}
				}
			});

			thread.start();
		}

		/*
		 *	Callback for when the thread is done with download or stopped
		 */
		private synchronized void onThreadExit(boolean complete)
		{
			if (thread != null)
			{
				thread = null;
				postResult(complete);
			}
		}

		/*
		 * Send all information about the download to the main thread
		 */
		private void postResult(final boolean complete)
		{
			// Post result and all data to the main thread, and release handle.
			Runnable task = () ->
			{
				if (complete)
				{
					// Copy slice sizes and slices into arrays for the native side
					synchronized(mSliceMonitor)
					{
						// With no slices, empty arrays are sent. toArray fills sliceArray in place
						// because it already has exactly the list's size.
						int size = mSliceSizes.size();

						int[] sizeArray = new int[size];
						byte[][] sliceArray = new byte[size][];
						if(size > 0)
						{
							for(int i = 0; i < size; ++i)
							{
								sizeArray[i] = mSliceSizes.get(i);
							}
							sliceArray = mSlices.toArray(sliceArray);
						}
						notifyDownloadCompleted(handle, sizeArray, sliceArray, mDateStamp);
					}
				}
				else
				{
					notifyDownloadFailed(handle);
				}

				// The handle is released on the main thread after the native callback, so it stays
				// mapped while that callback runs.
				synchronized (mDownloads)
				{
					mDownloads.release_handle(handle);
				}
			};

			// Needs Lifecycle.gHandler, which FatApp sets when the application starts.
			Lifecycle.gHandler.post(task);
		}
	}

	private static native void downloadCompleted(int handle, int sliceSizes[], byte[][] slices, String date);
	private static native void downloadFailed(int handle);

	static void notifyDownloadCompleted(int handle, int sliceSizes[], byte[][] slices, String date)
	{
		downloadCompleted(handle, sliceSizes, slices, date);
	}

	static void notifyDownloadFailed(int handle)
	{
		downloadFailed(handle);
	}

	static void notifyThreadExit(Download download, boolean complete)
	{
		download.onThreadExit(complete);
	}

	static void runDownload(Download download) throws IOException, SecurityException
	{
		download.performDownload();
	}

	/**
	 * Initialized at class load, before gInstance, from the product name in the process
	 * configuration.
	 */
	private static final String gAgentPrefix = FatAppProcess.getInstance().getConfigString(ConfigKeys.kProductName);

	private static final FatAppDownload gInstance = new FatAppDownload();

	static String getAgentPrefix(){
		return gAgentPrefix;
	}

	protected final HandleMap<Download> mDownloads;

	@Keep
	public static FatAppDownload getInstance()
	{
		return gInstance;
	}

	public FatAppDownload()
	{
		mDownloads = new HandleMap<Download>();
	}

	public void release()
	{
		// Each in-progress download posts a failure result; interrupt skips those already
		// finished.
		for(Download d : mDownloads.values())
		{
			d.interrupt();
		}
	}

	@Keep
	public void cancelDownload(int handle)
	{
		Download d;
		synchronized (mDownloads)
		{
			// An unknown or already released handle gives null, and the call then does nothing;
			// interrupt runs outside the mDownloads lock.
			d = mDownloads.get(handle);
		}
		if (d != null)
		{
			d.interrupt();
		}
	}

	@Keep
	public int startDownload(String urlString, String cookie, String method, String contentType, String contentBody)
	{
		URL url = null;
		try
		{
			url = new URL(urlString);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			// A malformed URL returns 0 without assigning a handle or starting a thread.
			return 0;
		}

		Download download = new Download(url, cookie, method, contentType, contentBody);
		synchronized (mDownloads)
		{
			// The handle is stored before start, so the result the worker posts carries it.
			download.handle = mDownloads.assign_handle(download);
		}
		download.start();
		return download.handle;
	}
}

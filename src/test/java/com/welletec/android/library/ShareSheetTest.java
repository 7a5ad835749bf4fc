/*
 * Calls FatApp.showShareSheet directly and reads back the chooser the activity started. With
 * pixels, it must write a PNG into cache/images, share it by a content URI granted for reading,
 * and join the message and URL as text. With no pixels or message, it sends the URL alone as plain
 * text.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.welletec.GameHarness;
import com.welletec.android.quarterback16.QuarterbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The engine's share sheet: a PNG in cache/images shared through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
	/** The SEND intent of the chooser the activity started, after checking the chooser's title. */
	private static Intent shared(QuarterbackActivity activity, String title) {
		// The chooser is started by work on the main looper, so the looper is idled before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void engineSharesTheImageWithMessageAndUrl() {
		GameHarness game = GameHarness.launch();
		QuarterbackActivity activity = game.main.get();
		// Six pixels for an image 3 wide and 2 high, in row order: index 2 is (2,0), blue, and
		// index 3 is (0,1), 0xFF123456.
		int[] argb = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF123456, 0xFFFFFFFF, 0xFF000000 };
		FatApp.showShareSheet(argb, 3, 2, "Beat my score", "https://example.com/g");

		Intent send = shared(activity, "Send image to");
		// Message and URL are joined with a single space.
		assertEquals("Beat my score https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("content://com.welletec.android.quarterback16.fileprovider/images/screenshot_image.png",
				uri.toString());
		assertEquals(uri, send.getData());
		assertEquals("image/png", send.getType());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Decoding the file written to the cache checks that its size and pixels match the array.
		Bitmap image = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "images/screenshot_image.png").getPath());
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());
		assertEquals(0xFF0000FF, image.getPixel(2, 0));
		assertEquals(0xFF123456, image.getPixel(0, 1));

		// without pixels or message: the url alone, as text
		FatApp.showShareSheet(null, 0, 0, null, "https://example.com/g");
		send = shared(activity, "Send text to");
		assertEquals("https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", send.getType());
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
	}
}

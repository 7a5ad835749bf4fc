package insets;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * The parts of the screen, in pixels, covered by system bars or a display cutout, read from the
 * decor view's root window insets. Each is 0 while the window has no insets yet.
 */
public class ScreenInsets {

	public static int getInsetAbove(Activity activity) {
		return getInsets(activity)[1];
	}

	public static int getInsetBelow(Activity activity) {
		return getInsets(activity)[3];
	}

	public static int getInsetLeft(Activity activity) {
		return getInsets(activity)[0];
	}

	public static int getInsetRight(Activity activity) {
		return getInsets(activity)[2];
	}

	public static int getTopInset(Activity activity) {
		return getInsetAbove(activity);
	}

	public static int getBottomInset(Activity activity) {
		return getInsetBelow(activity);
	}

	/**
	 * Left, top, right, bottom: on each side the larger of the system window inset and the
	 * cutout's safe inset.
	 */
	private static int[] getInsets(Activity activity) {
		int[] result = new int[4];
		View decorView = (activity != null) ? activity.getWindow().getDecorView() : null;
		WindowInsets insets = (decorView != null) ? decorView.getRootWindowInsets() : null;
		if (insets == null) {
			return result;
		}
		result[0] = insets.getSystemWindowInsetLeft();
		result[1] = insets.getSystemWindowInsetTop();
		result[2] = insets.getSystemWindowInsetRight();
		result[3] = insets.getSystemWindowInsetBottom();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout cutout = insets.getDisplayCutout();
			if (cutout != null) {
				result[0] = Math.max(result[0], cutout.getSafeInsetLeft());
				result[1] = Math.max(result[1], cutout.getSafeInsetTop());
				result[2] = Math.max(result[2], cutout.getSafeInsetRight());
				result[3] = Math.max(result[3], cutout.getSafeInsetBottom());
			}
		}
		return result;
	}
}

/*
 * Declares an activity that adds nothing to MainActivity and inherits all of its behaviour.
 */
package com.welletec.android.quarterback16;

import com.welletec.android.library.MainActivity;

public class QuarterbackActivity extends MainActivity {
}

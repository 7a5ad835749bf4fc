/*
 * An empty abstract class that declares no fields or methods.
 */
package com.welletec.android.library.viewmanager;

public abstract class ViewManagerHook {
}

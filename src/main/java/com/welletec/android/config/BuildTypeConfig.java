/*
 * Constant build flags, both off; Java inlines them into callers, so changing one needs a full
 * rebuild.
 */
package com.welletec.android.config;

public final class BuildTypeConfig
{
	public static final boolean SANDBOX = false;
	public static final boolean DEBUG = false;
}

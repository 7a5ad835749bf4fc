/*
 * Constant market flags, with GOOGLEPLAY on and AMAZON off.
 */
package com.welletec.android.config;

public final class MarketConfig
{
	public static final boolean GOOGLEPLAY = true;
	public static final boolean AMAZON = false;
}

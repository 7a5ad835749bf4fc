package com.welletec.android.framework;

import androidx.annotation.Keep;

import com.welletec.fatappframework.KeychainSimulation;

/**
 * Key Chain methods for FatApps
 */
public class FatAppKeychain 
{
	/**
	 * Thin wrappers over KeychainSimulation. They are marked for native use, so keep their names and
	 * signatures.
	 */
	@Keep
	public static String GetKCS( String pKey )
	{
		return KeychainSimulation.GetKCS(pKey);
	}

	@Keep
	public static void SetKCS( String pKey, String pValue)
	{
		KeychainSimulation.SetKCS(pKey, pValue);
	}

	@Keep
	public static void RemoveKCS( String pKey )
	{
		KeychainSimulation.RemoveKCS(pKey);
	}
}

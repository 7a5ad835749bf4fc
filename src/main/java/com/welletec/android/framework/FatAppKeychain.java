package com.welletec.android.framework;

import com.welletec.android.trunk.NativeUse;

/**
 * Key Chain methods for FatApps
 */
public class FatAppKeychain 
{
	/**
	 * Thin wrappers over KeychainStore. They are marked for native use, so keep their names and
	 * signatures.
	 */
	@NativeUse
	public static String GetKCS( String pKey )
	{
		return KeychainStore.get(pKey);
	}

	@NativeUse
	public static void SetKCS( String pKey, String pValue)
	{
		KeychainStore.set(pKey, pValue);
	}

	@NativeUse
	public static void RemoveKCS( String pKey )
	{
		KeychainStore.remove(pKey);
	}
}

/*
 * Stores string values by key in two places: a private SharedPreferences file and a per-key file
 * in a directory on external storage derived from the app's package name. SetKCS writes both
 * stores, RemoveKCS clears both, and GetKCS reads preferences first; if the key is missing there,
 * it falls back to the external file and copies any value it recovers back into preferences.
 * External files hold the value after a self-inverse character swap, prefixed by an 11-character
 * decimal hash of the swapped text that is checked on read. Every path needs
 * Lifecycle.gApplicationContext to be set.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.welletec.fatapptrunk.Lifecycle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

//==========================================================================================================
// A simple keychain implementation for Android, storing data both in shared preferences (regardless of
// failure) and in a file in external storage (again regardless of failure). The external store files are
// kept in a directory whose name is derived from a mangled form of the package name.
//==========================================================================================================
public class KeychainSimulation
{
	/**
	 * External directory path, set by getMyDirectory once a directory with its marker file has
	 * been found or created, then reused by every later lookup.
	 */
	static String mMangledPath;
	/**
	 * Marker file name: the package name's length followed by "ff", so a 20-character package
	 * gives "20ff".
	 */
	static String mIdentifierFileName;
	
	//------------------------------------------------------------------------------------------------------
	public static String GetKCS(String rKey)
	{
		// Preferences answer first; the external file is only consulted when the key has no
		// preference value.
		SharedPreferences wPrefs = getKSPrefs();
		String rAnswer = wPrefs.getString(rKey, null);
		if (rAnswer == null)
		{
			// Records the last step reached so that a NullPointerException below can be rethrown
			// with that step in its message.
			int wLoc = 0;
			try
			{
				wLoc = 1;
				File wRoot = getMyDirectory(false);
				if (wRoot != null)
				{
					wLoc = 3;
					String wName = filenameChange(rKey);
					wLoc = 4;
					File wFile = new File(wRoot.getPath()+"/"+wName);
					try
					{
						Scanner wScan = new Scanner(wFile);
						try
						{
							// The "\Z" delimiter makes next() return the whole file content as one
							// token.
							String wContent = wScan.useDelimiter("\\Z").next();
							// The first 11 characters are the space-padded hash that SetKCS writes
							// with "%11d". Shorter content cannot hold that prefix and is ignored.
							if (wContent.length() >= 11)
							{
								String wHashString = wContent.substring(0, 11).trim();
								String wMainData = wContent.substring(11);
								int wHashData = wMainData.hashCode();
								try
								{
									// A prefix that does not parse as an int, or whose value
									// differs from the hash of the rest, leaves rAnswer null, so
									// damaged files read as absent.
									int wHashRead = Integer.valueOf(wHashString);
									if (wHashData == wHashRead)
									{
										wLoc = 5;
										// contentChange is its own inverse, so applying it to the
										// stored text restores the value that SetKCS was given.
										rAnswer = contentChange(wMainData);
										wLoc = 6;
									}
								}
								catch (NumberFormatException xE)
								{
									// fall through
								}
							}
						}
						finally
						{
							wScan.close();
						}
					}
					catch (IOException xE)
					{
						// fall through
					}
				}
				else
				{
					wLoc = 2;
				}
				// Nothing found in either store: return null without touching preferences.
				if (rAnswer == null)
					return(rAnswer);
				// Copies the value recovered from the file back into preferences so that later
				// lookups are answered there.
				SharedPreferences.Editor wEd = wPrefs.edit();
				wEd.putString(rKey, rAnswer);
				wEd.commit();
			}
			catch (NullPointerException xE)
			{
				// Report which step failed
				NullPointerException xGen = new NullPointerException("(LOC"+wLoc+")");
				// Keeps the original exception as the cause while the message carries the step,
				// for example "(LOC3)" when filenameChange was running.
				xGen.initCause(xE);
				throw(xGen);
			}
		}
		return(rAnswer);
	}
	
	//------------------------------------------------------------------------------------------------------
	public static void RemoveKCS(String rKey)
	{
		// Opens the directory in read mode, so RemoveKCS never creates it. Preferences are cleared
		// even when no directory or file exists.
		File wRoot = getMyDirectory(false);
		if (wRoot != null)
		{
			String wName = filenameChange(rKey);
			File wFile = new File(wRoot.getPath()+"/"+wName);
			if (wFile.exists())
			{
				wFile.delete();
			}
		}
		SharedPreferences wPrefs = getKSPrefs();
		SharedPreferences.Editor wEd = wPrefs.edit();
		wEd.remove(rKey);
		wEd.commit();
	}
	
	//------------------------------------------------------------------------------------------------------
	public static void SetKCS(String rKey, String rData)
	{
		// Write mode lets getMyDirectory create the directory and its marker file. Any file
		// failure is ignored, and preferences are written regardless.
		File wRoot = getMyDirectory(true);
		if (wRoot != null)
		{
			String wName = filenameChange(rKey);
			String wContent = contentChange(rData);
			try
			{
				File wFile = new File(wRoot.getPath()+"/"+wName);
				FileWriter wWriter = new FileWriter(wFile);
				try
				{
					// The hash is of the swapped text, the same text GetKCS hashes on read. Width
					// 11 fits every int, including -2147483648.
					wWriter.write(String.format((Locale) null, "%11d", wContent.hashCode()) + wContent);
				}
				catch (IOException xE)
				{
					// fall through
				}
				finally
				{
					try
					{
						wWriter.close();
					}
					catch (IOException xE)
					{
						// fall through
					}
				}
			}
			catch (IOException xE)
			{
				// fall through
			}
		}
		SharedPreferences wPrefs = getKSPrefs();
		SharedPreferences.Editor wEd = wPrefs.edit();
		wEd.putString(rKey, rData);
		wEd.commit();
	}
	
	//------------------------------------------------------------------------------------------------------
	private static String contentChange(String rData)
	{
		// Only printable codes 32..127 change. Bit 6 picks the mask: with it set, the code is
		// XORed with 48; otherwise it is XORed with 16. Neither mask touches bit 6 or leaves the
		// range, so a second pass restores the input. Example: 'A' (65) has bit 6 set, 65^48=113
		// gives 'q', and 113^48=65 gives 'A' again.
		char [] rChars = rData.toCharArray();
		for (int i = 0, j = rChars.length; i < j; i++)
		{
			int wC = (int) rChars[i];
			if (wC >= 32 && wC <= 127)
			{
				if (((wC ^ 16) & 64) == 64)
					wC ^= 48;
				else
					wC ^= 16;
			}
			rChars[i] = (char) wC;
		}
		String rAnswer = new String(rChars);
		return(rAnswer);
	}
	
	//------------------------------------------------------------------------------------------------------
	private static String filenameChange(String rKey)
	{
		// Characters '@'..'z' whose low four bits are 1..10 are XORed with 48; everything else is
		// kept. Example: 'A' (65, low bits 1) becomes 'q' (113), and 'q' (low bits 1) maps back to
		// 'A'.
		char [] rChars = rKey.toCharArray();
		for (int i = 0, j = rChars.length; i < j; i++)
		{
			int wC = (int) rChars[i];
			if (wC >= '@' && wC <= 'z')
			{
				int wT = wC & 15;
				if (wT >= 1 && wT <= 10)
					wC ^= 48;
			}
			rChars[i] = (char) wC;
		}
		String rAnswer = new String(rChars);
		return(rAnswer);
	}
	
	//------------------------------------------------------------------------------------------------------
	private static SharedPreferences getKSPrefs()
	{
		// Fixed preference file name in private mode, so all three public methods share one store.
		SharedPreferences rAnswer = Lifecycle.gApplicationContext.getSharedPreferences("com.welletec.android.framework.KeychainSimulation", Context.MODE_PRIVATE);
		return(rAnswer);
	}

	//------------------------------------------------------------------------------------------------------
	private static File getMyDirectory(boolean rForWrite)
	{
		// Returns null when external storage is not mounted, when the external files directory is
		// unavailable, or when the package name is 12 characters or shorter.
		File rAnswer = null;
		String wState = Environment.getExternalStorageState(); 
		if (wState != null && Environment.MEDIA_MOUNTED.equals(wState))
		{
			// The cached path is returned without checking that it still exists.
			if (mMangledPath != null)
			{
				rAnswer = new File(mMangledPath);
			}
			else
			{
				Context wContext = Lifecycle.gApplicationContext;
				File wFilesDir = wContext.getExternalFilesDir(null);
				if (wFilesDir == null)
					return(rAnswer);
				String wBasePath = wFilesDir.getPath();
				String wFullName = wContext.getPackageName();
				if (wBasePath != null && wFullName != null)
				{
					mIdentifierFileName = Integer.toString(wFullName.length()) + "ff";
					int wL = wFullName.length();
					if (wL > 12)
					{
						// Replaces the last occurrence of the package name in the files path with
						// its mangled form; if the name is not found, null is returned.
						int wLoc = wBasePath.lastIndexOf(wFullName);
						if (wLoc >= 0)
						{
							String wAdjusted = wBasePath.substring(0, wLoc) + mangledName(wFullName) + wBasePath.substring(wLoc + wL);
							String wPath = wAdjusted;
							int i = 0;
							// Tries the base path, then ".1" through ".98". An existing directory
							// without the marker is skipped. An existing directory with the marker
							// is used and cached.
							while (true)
							{
								if (i == 99)
									break;
								if (i > 0)
									wPath = wAdjusted + "." + Integer.toString(i);
								File wCandidate = new File(wPath);
								if (wCandidate.exists())
								{
									File wCheck = new File(wPath+"/"+mIdentifierFileName);
									if (wCheck.exists())
									{
										mMangledPath = wPath;
										rAnswer = wCandidate;
										break;
									}
								}
								else
								{
									// The first missing candidate ends the search. Reads get null;
									// writes create the directory there.
									if (!rForWrite)
										break;
									// The path is cached only if the marker file is newly created.
									// The candidate is returned even if mkdirs fails, in which
									// case the later file write fails and is ignored.
									if (wCandidate.mkdirs())
									{
										File wCheck = new File(wPath+"/"+mIdentifierFileName);
										try
										{
											if (wCheck.createNewFile())
												mMangledPath = wPath;
										}
										catch (IOException xE)
										{
											// fall through
										}
									}
									rAnswer = wCandidate;
									break;
								}
								++i;
							}
						}
					}
				}
			}
		}
		return(rAnswer);
	}
	
	//------------------------------------------------------------------------------------------------------
	private static String mangledName(String rPackageName)
	{
		// Joins the dot-separated parts, then shifts each digit or letter by 10, 22, 9, 18 in
		// turn, wrapping within its own range. Dots are then reinserted using the part lengths in
		// reverse order, while the characters keep their original order. Example: "ab.cde" joins
		// to "abcde" and shifts to "kxlvo"; the lengths taken as 3 then 2 give "kxl.vo".
		String [] rSplit = rPackageName.split("\\.");
		int wC = rSplit.length;
		String wJoined = "";
		for (int i = 0, j = rSplit.length; i < j; i++)
			wJoined = wJoined + rSplit[i];
		char [] rBytes = wJoined.toCharArray();
		int [] wDelta = new int[] {10, 22, 9, 18};
		int j = 0;
		for (int i = 0, k = rBytes.length; i < k; i++)
		{
			int wC2 = (int) rBytes[i];
			if (wC2 >= '0' && wC2 <= '9')
			{
				wC2 -= '0';
				wC2 += wDelta[j];
				wC2 = wC2 % 10;							// wC2 now has adjusted ordinal
				wC2 += '0';
			}
			else if (wC2 >= 'A' && wC2 <= 'Z')
			{
				wC2 -= 'A';
				wC2 += wDelta[j];
				wC2 = wC2 % 26;							// wC2 now has adjusted ordinal
				wC2 += 'A';
			}
			else if (wC2 >= 'a' && wC2 <= 'z')
			{
				wC2 -= 'a';
				wC2 += wDelta[j];
				wC2 = wC2 % 26;							// wC2 now has adjusted ordinal
				wC2 += 'a';
			}
			rBytes[i] = (char) wC2;
			if (++j == 4)
				j = 0;
		}
		String rMangledPackage = new String(rBytes);
		String rAnswer = "";
		int wLow = 0;
		// wC still holds the part count; counting it down walks rSplit from the last part to the
		// first.
		while (wC-- > 0)
		{
			String wThis = rSplit[wC];
			int wL = wThis.length();
			if (wLow > 0)
				rAnswer = rAnswer + ".";
			int wHigh = wLow+wL;
			String wSub = rMangledPackage.substring(wLow, wHigh);
			rAnswer = rAnswer + wSub;
			wLow = wHigh;
		}
		return(rAnswer);
	}
}

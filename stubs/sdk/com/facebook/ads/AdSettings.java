// Stand-in for the Facebook Audience Network SDK's AdSettings: not the real library; keeps the
// data processing options the app sets, for tests to read.
package com.facebook.ads;

public class AdSettings {

	/** The last options set, and their country and state; null until set. */
	public static String[] dataProcessingOptions;
	public static int dataProcessingCountry;
	public static int dataProcessingState;

	public static void setDataProcessingOptions(String[] options) {
		setDataProcessingOptions(options, 0, 0);
	}

	public static void setDataProcessingOptions(String[] options, int country, int state) {
		dataProcessingOptions = options;
		dataProcessingCountry = country;
		dataProcessingState = state;
	}
}

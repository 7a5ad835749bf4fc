// Stand-in for Google's User Messaging Platform ConsentRequestParameters: not the real library; the
// local consent stand-in reads no parameters, so nothing is kept.
package com.google.android.ump;

public class ConsentRequestParameters {
	private ConsentRequestParameters() {
	}

	public static class Builder {
		public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
			return this;
		}

		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}

// Stand-in for Google's User Messaging Platform ConsentInformation: not the real library; see
// UserMessagingPlatform for the local answers.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
	enum PrivacyOptionsRequirementStatus {
		UNKNOWN,
		NOT_REQUIRED,
		REQUIRED
	}

	interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

	PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}

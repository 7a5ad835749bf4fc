// Stand-in for Google's User Messaging Platform: not the real library; no consent service is reached.
// The info update always succeeds, no consent form is ever needed, the privacy options form closes at
// once, and privacy options are not required unless a test calls setPrivacyOptionsRequired.
// Callbacks are posted to the main looper, as the service would answer later.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	/**
	 * The consent information of one application: a new application (as in each test) starts anew.
	 */
	private static Information sInformation;

	private UserMessagingPlatform() {
	}

	public static synchronized ConsentInformation getConsentInformation(Context context) {
		return information(context);
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
		post(() -> listener.onConsentFormDismissed(null));
	}

	public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
		post(() -> listener.onConsentFormDismissed(null));
	}

	/**
	 * Test hook: makes the application's answer REQUIRED (or NOT_REQUIRED again) once an update has run.
	 */
	public static synchronized void setPrivacyOptionsRequired(Context context, boolean required) {
		information(context).mRequired = required;
	}

	private static Information information(Context context) {
		Context application = context.getApplicationContext();

		if (sInformation == null || sInformation.mApplication != application) {
			sInformation = new Information(application);
		}

		return sInformation;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static class Information implements ConsentInformation {
		private final Context mApplication;
		private volatile boolean mUpdated;
		private volatile boolean mRequired;

		Information(Context application) {
			mApplication = application;
		}

		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
			post(() -> {
				mUpdated = true;
				onSuccess.onConsentInfoUpdateSuccess();
			});
		}

		@Override
		public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
			if (!mUpdated) {
				return PrivacyOptionsRequirementStatus.UNKNOWN;
			}

			return mRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
		}
	}
}

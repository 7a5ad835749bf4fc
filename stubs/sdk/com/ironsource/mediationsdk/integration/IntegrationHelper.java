// Stand-in for the ironSource mediation SDK's IntegrationHelper: not the real library; there are
// no adapters to validate, so it does nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {

	public static void validateIntegration(Activity activity) {
	}
}

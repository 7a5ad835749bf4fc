package com.welletec.fatappframework;

import com.welletec.fatapptrunk.OneTimeInit;

/**
 * The three stages of one-time initialisation handed to the framework: alpha and omega run on the
 * main thread, beta on the game thread.
 */
public class FrameworkOneTimeInit {
	public final String mProductName;
	public final OneTimeInit.Stage mAlpha;
	public final OneTimeInit.Stage mBeta;
	public final OneTimeInit.Stage mOmega;

	public FrameworkOneTimeInit(String productName, OneTimeInit.Stage alpha, OneTimeInit.Stage beta,
			OneTimeInit.Stage omega) {
		mProductName = productName;
		mAlpha = alpha;
		mBeta = beta;
		mOmega = omega;
	}
}

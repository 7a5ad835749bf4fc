// Stand-in for the ironSource mediation SDK's AdInfo: not the real library; names the network and
// instance an ad came from (empty when no network served one).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {

	private final String mAdNetwork;
	private final String mInstanceId;

	public AdInfo(String adNetwork, String instanceId) {
		mAdNetwork = adNetwork;
		mInstanceId = instanceId;
	}

	public String getAdNetwork() {
		return mAdNetwork;
	}

	public String getInstanceId() {
		return mInstanceId;
	}
}

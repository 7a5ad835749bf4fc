// Stand-in for Unity LevelPlay's LevelPlayAdInfo: not the real library; names the network and
// instance an ad came from (empty when no network served one).
package com.unity3d.mediation;

public class LevelPlayAdInfo {

	private final String mAdNetwork;
	private final String mInstanceId;

	public LevelPlayAdInfo(String adNetwork, String instanceId) {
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

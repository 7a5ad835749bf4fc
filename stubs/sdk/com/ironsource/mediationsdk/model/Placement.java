// Stand-in for the ironSource mediation SDK's Placement: not the real library; a rewarded
// placement's reward name and amount.
package com.ironsource.mediationsdk.model;

public class Placement {

	private final String mRewardName;
	private final double mRewardAmount;

	public Placement(String rewardName, double rewardAmount) {
		mRewardName = rewardName;
		mRewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return mRewardName;
	}

	public double getRewardAmount() {
		return mRewardAmount;
	}

	@Override
	public String toString() {
		return "Placement{reward=" + mRewardAmount + " " + mRewardName + "}";
	}
}

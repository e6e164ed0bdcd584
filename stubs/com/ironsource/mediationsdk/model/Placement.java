/*
 * Stand-in for the IronSource SDK's Placement, which is not part of this build.
 */
package com.ironsource.mediationsdk.model;

/**
 * A placement name with the reward it grants.
 */
public class Placement {

    private final String mPlacementName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.mPlacementName = placementName;
        this.mRewardName = rewardName;
        this.mRewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return mPlacementName;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}

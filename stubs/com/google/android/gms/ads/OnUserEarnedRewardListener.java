// Stand-in for the Google Mobile Ads SDK (not served by the registry): only the members the app calls.
// Ads are never fetched: loads fail with "No fill." unless a test calls AdFill.setFilled(true).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}

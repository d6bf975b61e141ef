// Stand-in for the ad SDK's RewardItem (the ad SDK is not available here): the reward a played ad earned.
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}

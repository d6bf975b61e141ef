// Stand-in for the ad SDK's GMAdSlotRewardVideo (the ad SDK is not available here): what a reward ad is asked for.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotRewardVideo {
    private String userID;

    public String getUserID() {
        return userID;
    }

    public static class Builder {
        private final GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo();

        /**
         * Only the user ID is kept here; the ad SDK also keeps mute, volume, options and
         * orientation.
         */
        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setVolume(float volume) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.Option option) {
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.Option option) {
            return this;
        }

        public Builder setUserID(String userID) {
            slot.userID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return slot;
        }
    }
}

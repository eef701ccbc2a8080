// Stand-in for the inappertising ad SDK's SDKManager (the SDK is not served by any registry
// reachable here): no ads and no app wall are served; the calls are written to the log.
package com.inappertising.ads;

import android.content.Context;
import android.util.Log;
import android.graphics.Point;

import com.inappertising.ads.ad.AdParameters;

import java.util.List;

public class SDKManager {

    private static final String TAG = "SDKManager";

    public static void addAdsType(List<AdParams> adsTypes, Context context) {
        Log.d(TAG, "addAdsType " + adsTypes);
    }

    public static void showAppWall(Context context, boolean isShowNow, AdParameters parameters, boolean isShowOnBack, boolean isCacheOnly) {
        Log.d(TAG, "showAppWall: no app wall is served");
    }

    public static class AdParams {

        private final String mPlacement;
        private final boolean mIsInterstitial;
        private final Point mSize;

        public AdParams(String placement, boolean isInterstitial, Point size) {
            mPlacement = placement;
            mIsInterstitial = isInterstitial;
            mSize = size;
        }

        @Override
        public String toString() {
            return mPlacement + " " + mIsInterstitial + " " + mSize;
        }
    }
}

/*
 * Loads an ad into a banner view built from the activity's typical ad parameters, and lets the
 * result decide visibility: a loaded ad shows the banner on the current theme's window background,
 * and a failed load removes it from the layout.
 */
package qualelix.weather.forecast.utils;

import android.view.View;

import com.inappertising.ads.ad.AdParametersBuilder;
import com.inappertising.ads.views.BannerView;

import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class InappertisingUtils {

    public static void loadBanner(final BannerView bannerView, final MainActivity mainActivity) {

        AdParametersBuilder paramsBuilder = AdParametersBuilder.createTypicalBuilder(mainActivity);

        // A null banner skips loading entirely; the parameters are still built.
        if (bannerView != null) {
            bannerView.loadAd(paramsBuilder.build());
            bannerView.setLoadingOnBackground(true);

            bannerView.setListener(new BannerView.Listener() {
                @Override
                public void onAdLoaded() {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setBackgroundColor(mainActivity.getResources().getColor(SharedPreferences.getTheme().getWindowBackground()));
                }

                @Override
                public void onAdLoadFailed() {
                    // GONE rather than INVISIBLE, so a failed banner takes up no layout space.
                    bannerView.setVisibility(View.GONE);
                }
            });
        }
    }

}

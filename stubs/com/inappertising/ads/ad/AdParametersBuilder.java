// Stand-in for the inappertising ad SDK's AdParametersBuilder: the parameters name the app only.
package com.inappertising.ads.ad;

import android.content.Context;

public class AdParametersBuilder {

    private final String mPackageName;

    private AdParametersBuilder(String packageName) {
        mPackageName = packageName;
    }

    public static AdParametersBuilder createTypicalBuilder(Context context) {
        return new AdParametersBuilder(context.getPackageName());
    }

    public AdParameters build() {
        return new AdParameters(mPackageName);
    }
}

// Stand-in for the inappertising ad SDK's ad request parameters, made by AdParametersBuilder.
package com.inappertising.ads.ad;

public class AdParameters {

    private final String mPackageName;

    AdParameters(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        return mPackageName;
    }
}

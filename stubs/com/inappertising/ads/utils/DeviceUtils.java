// Stand-in for the inappertising ad SDK's DeviceUtils: the standard banner size.
package com.inappertising.ads.utils;

import android.content.Context;
import android.graphics.Point;

public class DeviceUtils {

    /**
     * 320 x 50 dp (x the width, y the height), in pixels of this device.
     */
    public static Point getAdSizeBanner(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return new Point(Math.round(320 * density), Math.round(50 * density));
    }
}

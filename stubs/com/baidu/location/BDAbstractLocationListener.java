// Stand-in for the Baidu location SDK's BDAbstractLocationListener (the SDK is not served by any
// registry reachable here): LocationClient hands each result to it.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    /**
     * Called on the main thread; bdLocation is null when the device has no location.
     */
    public abstract void onReceiveLocation(BDLocation bdLocation);
}

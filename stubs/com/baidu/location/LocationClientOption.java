// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span and the address
// option change what the stand-in LocationClient does; the other setters are accepted and have no
// effect (coordinates are always Android's, whatever the coordinate type).
package com.baidu.location;

public class LocationClientOption {

    private int mScanSpan;
    private boolean mIsNeedAddress;

    /**
     * Milliseconds between two results while the client is started; 0 (the default) gives one
     * result per start.
     */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public int getScanSpan() {
        return mScanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return mIsNeedAddress;
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setNeedDeviceDirect(boolean isNeedDeviceDirect) {
    }

    public void setLocationNotify(boolean isLocationNotify) {
    }

    public void setIgnoreKillProcess(boolean isIgnoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void SetIgnoreCacheException(boolean isIgnoreCacheException) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }
}

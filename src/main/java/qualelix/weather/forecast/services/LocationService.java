/*
 * Wraps a Baidu LocationClient that requests a fix every 3000 ms in bd09ll coordinates and keeps
 * the latest result in one LocationModel. The constructor configures and starts the client and
 * registers this object as its listener; callers then add IInternetLocationCallback listeners and
 * call loadLocation. The first result, or a null result before any fix, is pushed to the
 * listeners; later fixes only update the stored model, which loadLocation and getCurrentLocation
 * hand out. destroy stops the client and drops the listeners, and after that loadLocation can no
 * longer restart the client.
 */
package qualelix.weather.forecast.services;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.interfaces.IInternetLocationCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.utils.InternetUtils;

public class LocationService extends BDAbstractLocationListener
{
    /**
     * objLock guards creating, starting and stopping the client; objDataLock serialises updates to
     * the stored model in onReceiveLocation.
     */
    private final Object objLock = new Object();
    private final Object objDataLock = new Object();

    private LocationClient mLocationClient = null;
    private LocationClientOption mOption;
    private List<IInternetLocationCallback> mCallbackList;

    private Context mApplicationContext;

    /**
     * Becomes true after the first non-null fix; from then on, listeners only hear of the location
     * through loadLocation.
     */
    private boolean mIsInited = false;

    private LocationModel mCurrentLocationModel;

    public LocationService(Context context)
    {
        synchronized (objLock)
        {
            if(mLocationClient == null)
            {
                // The given context is kept as is and is later passed to the geocoder lookup in
                // onReceiveLocation.
                mApplicationContext = context;
                mLocationClient = new LocationClient(mApplicationContext);
                mLocationClient.setLocOption(getDefaultLocationClientOption());
                mLocationClient.registerLocationListener(this);
                mCallbackList = new ArrayList<>();

                // Requests begin as soon as the object is built. A fix that arrives before any
                // listener is added is stored, and is delivered later through loadLocation.
                start();
            }
        }
    }


    /**
     * The list keeps insertion order and allows duplicates. Notification loops iterate over a
     * copy, so a listener may remove itself during a callback.
     */
    public void addListener(IInternetLocationCallback callback)
    {
        mCallbackList.add(callback);
    }

    public void removeListener(IInternetLocationCallback callback)
    {
        mCallbackList.remove(callback);
    }


    /**
     * Before the first result, this call only makes sure the client is running, and the answer
     * comes later from onReceiveLocation.
     */
    public void loadLocation()
    {
        start();

        //если местоположение уже было получено ранее, то listener-ы оповещаются сразу
        if(mCallbackList != null && mIsInited)
        {
            for(IInternetLocationCallback item : new ArrayList<>(mCallbackList))
            {
                if(item != null)
                {
                    if(mCurrentLocationModel != null)
                    {
                        item.updateLocationDone(mCurrentLocationModel);
                    }
                    else
                    {
                        item.updateLocationFaild();
                    }
                }
            }
        }
    }


    /**
     * Built once and cached in mOption, so the constructor and any later call get the same option
     * object; destroy clears the cache.
     */
    private LocationClientOption getDefaultLocationClientOption()
    {
        if(mOption == null)
        {
            String coorType = "bd09ll";
            int scanSpan = 3000;

            mOption = new LocationClientOption();
            mOption.setCoorType(coorType);//可选，默认gcj02，设置返回的定位结果坐标系
            mOption.setScanSpan(scanSpan);//可选，设置发起定位请求的间隔，int类型，单位ms
            mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            mOption.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
            mOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            mOption.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            mOption.setIsNeedLocationPoiList(false);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList()中介绍
            mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
            mOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        }
        return mOption;
    }


    private void start()
    {
        synchronized (objLock)
        {
            // Both start and stop check isStarted under objLock, so repeated calls do nothing
            // extra.
            if(mLocationClient != null && !mLocationClient.isStarted())
            {
                mLocationClient.start();
            }
        }
    }

    private void stop()
    {
        synchronized (objLock)
        {
            if(mLocationClient != null && mLocationClient.isStarted())
            {
                mLocationClient.stop();
            }
        }
    }


    /**
     * With the client and listener list set to null, start, stop and the notification step in
     * loadLocation all skip their work afterwards.
     */
    public void destroy()
    {
        stop();
        mLocationClient = null;
        mOption = null;
        mApplicationContext = null;
        if(mCallbackList != null)
        {
            mCallbackList.clear();
        }
        mCallbackList = null;
    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation)
    {
        // Coordinates always come from the fix. Names come from the geocoder result when it has a
        // title, otherwise from the fix's district, country and address when a district is
        // present. If neither applies, the previous city and country stay next to the new
        // coordinates.
        synchronized (objDataLock)
        {
            if(bdLocation != null)
            {
                if(mCurrentLocationModel == null)
                {
                    mCurrentLocationModel = new LocationModel();
                }
                mCurrentLocationModel.setLatitude(bdLocation.getLatitude());
                mCurrentLocationModel.setLongitude(bdLocation.getLongitude());
                LocationModel locationModel = InternetUtils.getLocationDataFromGeocoder(mApplicationContext, mCurrentLocationModel);

                if(locationModel != null && locationModel.getTitle() != null)
                {
                    // The model object is never replaced once created, so references already
                    // handed to listeners see these changes.
                    mCurrentLocationModel.newInstance(locationModel);
                    mCurrentLocationModel.setCityName(locationModel.getCityName());
                }
                else if(bdLocation.getDistrict() != null && !bdLocation.getDistrict().isEmpty())
                {
                    mCurrentLocationModel.setCityName(bdLocation.getDistrict());
                    mCurrentLocationModel.setCountryName(bdLocation.getCountry());
                    mCurrentLocationModel.setCountryCode(bdLocation.getCountryCode());
                    mCurrentLocationModel.setAddress(bdLocation.getAddrStr());
                }

                // Only the first non-null fix reaches the listeners here; later fixes, every 3 s
                // with this scan span, just refresh the model.
                if(!mIsInited && mCallbackList != null)
                {
                    for(IInternetLocationCallback item : new ArrayList<>(mCallbackList))
                    {
                        if(item != null)
                        {
                            item.updateLocationDone(mCurrentLocationModel);
                        }
                    }
                }

                mIsInited = true;
            }
            else
            {
                //если локация null и данные еще не были получены, то listener-ы оповещаются через updateLocationFaild
                if(!mIsInited && mCallbackList != null)
                {
                    for(IInternetLocationCallback item : new ArrayList<>(mCallbackList))
                    {
                        if(item != null)
                        {
                            item.updateLocationFaild();
                        }
                    }
                }
            }
        }
    }


    public LocationModel getCurrentLocation()
    {
        // Read without taking objDataLock; the result is null until the first non-null fix
        // arrives.
        return mCurrentLocationModel;
    }

}

/*
 * Keeps one ongoing weather notification per saved service location and a separate rain alert,
 * refreshing them from the network while the device has a connection. onCreate reads display
 * settings, creates the notification channel, builds the location list from the database and
 * registers a receiver for minute ticks and screen on/off; onStartCommand rereads settings,
 * handles the start action, then both paths call updateAndLoadData. That method rebuilds the
 * location list and calls loadWeatherData, which either fetches a forecast for a location (screen
 * on, two hours elapsed) or redraws its notification from cached data. All per-location state is
 * kept in maps keyed by location id, while notification ids come from list positions, so the list
 * must be rebuilt before notifications are redrawn.
 */
package qualelix.weather.forecast.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.NotificationBackEnum;
import qualelix.weather.forecast.enums.NotificationTextColorEnum;
import qualelix.weather.forecast.enums.RainNotificationEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.enums.WindDirectionEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.interfaces.IInternetLocationCallback;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.LocationServiceModel;
import qualelix.weather.forecast.receivers.WeatherServiceReceiver;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ApiVolleyUtils;
import qualelix.weather.forecast.utils.InternetUtils;
import qualelix.weather.forecast.utils.NotificationUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;

/**
 * A started-only service; its state lives across onStartCommand calls and is cleared only when the
 * service is destroyed.
 */
public class WeatherNotificationService extends Service
{
    /**
     * Fixed id of the rain alert, kept below NOTIFICATION_START_ID so it never collides with a
     * per-location id.
     */
    private static final int NOTIFICATION_RAIN = 202;
    /**
     * Per-location notifications use this plus the list position, so position 0 gets 203 and
     * position 2 gets 205.
     */
    private static final int NOTIFICATION_START_ID = 203;
    /**
     * One hour in milliseconds (3,600,000): the shortest gap between two rain checks.
     */
    private static final long UPDATE_RAIN_DATA_TIME = 1000 * 60 * 60;
    /**
     * Two hours in milliseconds (7,200,000): how long a location's forecast is reused before it is
     * fetched again.
     */
    private static final long UPDATE_WEATHER_TIME = 1000 * 60 * 60 * 2;

    /**
     * Actions recognised by onStartCommand in addition to the system screen on/off actions.
     */
    public static final String WEATHER_PROVIDER_CHANGED = "weather_provider_changed";
    public static final String NOTIFICATION_LOCATION_UPDATE = "location_update";
    public static final String NOTIFICATION_RAIN_UPDATE = "rain_update";
    public static final String NOTIFICATION_CURRENT_LOCATION_UPDATE = "current_location_update";

    private NotificationManager mNotificationManager;
    private PendingIntent mMainActivityIntent;
    /**
     * Location id to the time in ms of its last fetch. A value of 0 makes the next loadWeatherData
     * pass fetch that location, and entries for locations no longer in the service list are
     * removed in updateLocationList.
     */
    private Map<Long, Long> mLastUpdateTimeMap;
    /**
     * Location id to its latest forecast list; createNotification reads only element 0.
     */
    private Map<Long, List<CurrentBaseWeatherModel>> mWeatherDataMap;
    /**
     * Location id to the notification id posted for it, so the notification can be cancelled when
     * positions shift or the service stops.
     */
    private Map<Long, Integer> mNotificationIdMap;
    /**
     * Built from mLocationServiceModelList. When the current location is found among the service
     * records it sits at index 0, and entries may be null.
     */
    private List<LocationModel> mLocationModelList;
    private List<LocationServiceModel> mLocationServiceModelList;
    /**
     * Set by updateLocationList only when a service record matches mCurrentLocationId;
     * createNotification uses it to decide on startForeground.
     */
    private boolean mIsCurrentLocationSelected = false;
    /**
     * Once first set, this object is updated in place rather than replaced, and its id is forced
     * to mCurrentLocationId.
     */
    private LocationModel mCurrentLocationModel;
    /**
     * Starts true; screen off blocks new fetches in loadWeatherData and loadCurrentWeatherData,
     * but cached notifications are still redrawn.
     */
    private boolean mIsScreenOn = true;
    private RequestQueue mRequestQueue;
    private WeatherServiceReceiver mWeatherServiceReceiver;

    /**
     * Time in ms of the last rain check; 0 lets the next check run at once.
     */
    private long mRainDataUpdateLastTime;

    private RainNotificationEnum mRainNotificationEnum;
    private WeatherApiEnum mApiEnum;
    private WidgetStyleIconEnum mIconEnum;
    private TempUnitsEnum mTempUnitsEnum;
    private WindUnitsEnum mWindUnitsEnum;
    private NotificationBackEnum mNotificationBackEnum;
    private NotificationTextColorEnum mNotificationTextEnum;

    /**
     * Set after a rain alert has sounded or vibrated, so later alerts stay silent until
     * onStartCommand sees the setting or the rain mode change.
     */
    private boolean mIsRainNotificationSounded = false, mIsRainNotificationVibrated = false;
    private boolean mIsRainNotificationSoundEnabled, mIsRainNotificationVibrateEnabled;
    /**
     * Integer.MIN_VALUE marks that no current location is known; every comparison below checks for
     * it first.
     */
    private long mCurrentLocationId = Integer.MIN_VALUE;

    /**
     * When non-null, notification icons are drawn from this set as bitmaps; otherwise they are
     * resource ids taken from mIconEnum.
     */
    private ResourcesUtils.IconSet mIconSet = null;

    /**
     * The same channel id is used for the channel and for every notification built by this
     * service, but for a rain alert that sounds or vibrates: NotificationUtils posts it on a
     * channel of its own.
     */
    String channelId;

    /**
     * Returns null, so clients cannot bind and the service runs only through start commands.
     */
    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    /**
     * Preferences are initialised before any setting is read. The maps exist before
     * updateCurrentLocationId and the first load use them.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        Intent intentNotification = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP makes a notification tap bring back an existing MainActivity
        // instead of stacking a new one.
        intentNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        SharedPreferences.sharedPreferencesInit(this);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; the same intent serves
        // every notification this service posts.
        mMainActivityIntent = PendingIntent.getActivity(
                this,
                0,
                intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d("PENDING_INTENT", mMainActivityIntent + " WeatherNotificationService");

        mRainNotificationEnum = RainNotificationEnum.getItemFromIndex(SharedPreferences.getRainServiceNotificationIndex());
        // The stored weather API index is used directly as an ordinal of WeatherApiEnum.
        mApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        mWindUnitsEnum = WindUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsWind());
        mNotificationBackEnum = NotificationBackEnum.getItemFromIndex(SharedPreferences.getNotificationBackIndex());
        mNotificationTextEnum = NotificationTextColorEnum.getItemFromIndex(SharedPreferences.getNotificationTextIndex());

        // prepare notification manager
        channelId = "channel_id";
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward. Sound and vibration are turned off so the
        // ongoing notifications stay silent, and the service is put in the foreground at once with
        // a blank notification under id 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Channel name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
            startForeground(1, new Notification.Builder(this, channelId).build());
        }

        mLastUpdateTimeMap = new HashMap<>();
        mWeatherDataMap = new HashMap<>();
        mNotificationIdMap = new HashMap<>();
        mLocationModelList = new ArrayList<>();

        // Resolves the current location id before the list is built, so the current location can
        // be recognised among the service records.
        updateCurrentLocationId();

        // load locations from database
        if( (HelperFactory.getHelper().getLocationServiceDAO() != null) &&
                (HelperFactory.getHelper().getLocationDAO() != null) )
        {
            HelperFactory.getHelper().getLocationServiceDAO().resetExists(this);
            mLocationServiceModelList = HelperFactory.getHelper().getLocationServiceDAO().getLocationServiceModelList();

            if(mLocationServiceModelList != null)
            {
                // Fills the list in database order, without moving the current location;
                // updateAndLoadData rebuilds it through updateLocationList whenever the network is
                // available.
                for (LocationServiceModel item : mLocationServiceModelList)
                {
                    mLocationModelList.add(HelperFactory.getHelper().getLocationDAO().getLocationModel(item.getLocationId()));
                }
                updateAndLoadData();
            }
        }

        // Screen on/off broadcasts reach only receivers registered at runtime, which is why this
        // one is registered here, together with the once-a-minute TIME_TICK.
        if(mWeatherServiceReceiver == null)
        {
            mWeatherServiceReceiver = new WeatherServiceReceiver();
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction(Intent.ACTION_TIME_TICK);
            receiverFilter.addAction(Intent.ACTION_SCREEN_ON);
            receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mWeatherServiceReceiver, receiverFilter);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // destroy notification data
        if(mNotificationManager != null)
        {
            // Cancels every per-location notification recorded in the id map; stopForeground(true)
            // below removes the foreground one.
            for(Map.Entry<Long, Integer> entry : mNotificationIdMap.entrySet())
            {
                mNotificationManager.cancel(entry.getValue());
            }
        }

        if(mRequestQueue != null)
        {
            // cancel all request
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter()
            {
                @Override
                public boolean apply(final Request<?> request)
                {
                    return true;
                }
            });

            mRequestQueue.getCache().clear();
            mRequestQueue.stop();
        }

        if(mWeatherServiceReceiver != null)
        {
            // unregisterReceiver throws when the receiver is not registered; that exception is
            // swallowed so the rest of teardown still runs.
            try
            {
                unregisterReceiver(mWeatherServiceReceiver);
                mWeatherServiceReceiver = null;
            }
            catch (Exception ignored) {}
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * Every start rereads the settings, because any of them may have changed since the last start.
     * It then handles the optional action and always finishes with updateAndLoadData; START_STICKY
     * lets the system restart the service with a null intent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        SharedPreferences.sharedPreferencesInit(this);
        mApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        mIconEnum = WidgetStyleIconEnum.getIconsConstant(SharedPreferences.getIndexNotificationIcons());

        // A bitmap icon set is used only when the application's resource helper and its icon sets
        // are both available; otherwise mIconSet is cleared and resource icons are used.
        if(WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null)
        {
            mIconSet = WeatherApplication.getResourcesUtils().getCurrentIconsAppIconSet();
        }
        else
        {
            mIconSet = null;
        }


        // if notification sound setting changed
        boolean isEnabled = SharedPreferences.isRainNotificationSoundEnabled();
        // A change of the sound setting re-arms the alert. For example, switching from disabled to
        // enabled clears mIsRainNotificationSounded, so the next rain alert plays its sound once.
        if(isEnabled != mIsRainNotificationSoundEnabled)
        {
            mIsRainNotificationSounded = false;
            mIsRainNotificationSoundEnabled = isEnabled;
        }

        // if notification vibrate setting changed
        isEnabled = SharedPreferences.isRainNotificationVibrateEnabled();
        if(isEnabled != mIsRainNotificationVibrateEnabled)
        {
            mIsRainNotificationVibrated = false;
            mIsRainNotificationVibrateEnabled = isEnabled;
        }

        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        mWindUnitsEnum = WindUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsWind());
        mNotificationBackEnum = NotificationBackEnum.getItemFromIndex(SharedPreferences.getNotificationBackIndex());
        mNotificationTextEnum = NotificationTextColorEnum.getItemFromIndex(SharedPreferences.getNotificationTextIndex());

        // check if notification rain enum changed
        RainNotificationEnum rainNotificationEnum = RainNotificationEnum.getItemFromIndex(SharedPreferences.getRainServiceNotificationIndex());
        if (rainNotificationEnum != mRainNotificationEnum)
        {
            mIsRainNotificationSounded = false;
            mIsRainNotificationVibrated = false;
            mRainNotificationEnum = rainNotificationEnum;
        }

        // check if starting intent has action
        if((intent != null) && (intent.getAction() != null))
        {
            // handle the starting action
            switch (intent.getAction())
            {
                case (Intent.ACTION_SCREEN_ON):
                {
                    mIsScreenOn = true;
                    break;
                }
                case (Intent.ACTION_SCREEN_OFF):
                {
                    mIsScreenOn = false;
                    break;
                }
                // After a provider change, the rain timer is zeroed and the time map is emptied.
                // updateLocationList then stores 0 for every location, so each one is fetched
                // again from the new provider.
                case (WEATHER_PROVIDER_CHANGED):
                {
                    mRainDataUpdateLastTime = 0;
                    mNotificationManager.cancel(NOTIFICATION_RAIN);
                    mLastUpdateTimeMap.clear();
                    break;
                }
                // Reruns the rain check on the current location's cached forecast without a fetch.
                // The zeroed timer also lets the next fetch of that location check rain again.
                case (NOTIFICATION_RAIN_UPDATE):
                {
                    mRainDataUpdateLastTime = 0;
                    mNotificationManager.cancel(NOTIFICATION_RAIN);

                    // get weather details for current location
                    int currentLocationPosition = Integer.MIN_VALUE;
                    if(mCurrentLocationId != Integer.MIN_VALUE)
                    {
                        for(int i = 0; i < mLocationModelList.size() && currentLocationPosition == Integer.MIN_VALUE; i++)
                        {
                            if(mLocationModelList.get(i) != null && mLocationModelList.get(i).getId() == mCurrentLocationId)
                            {
                                currentLocationPosition = i;
                            }
                        }
                    }

                    if( (currentLocationPosition != Integer.MIN_VALUE) &&
                            (mLocationModelList.get(currentLocationPosition) != null) &&
                            (mWeatherDataMap.containsKey(mLocationModelList.get(currentLocationPosition).getId())) )
                    {
                        List<CurrentBaseWeatherModel> weatherDataList = mWeatherDataMap.get(mLocationModelList.get(currentLocationPosition).getId());
                        rainNotificationCheck(weatherDataList);
                    }

                    break;
                }
                // Zeroing the current location's time forces its refetch on the updateAndLoadData
                // call below.
                case (NOTIFICATION_CURRENT_LOCATION_UPDATE):
                {
                    if( (mCurrentLocationId != Integer.MIN_VALUE) &&
                            (mLastUpdateTimeMap != null) )
                    {
                        mLastUpdateTimeMap.put(mCurrentLocationId, 0L);
                    }
                    break;
                }
            }
        }

        // Runs for every start, including screen on/off, so each broadcast forwarded to the
        // service also redraws or refreshes the notifications.
        updateAndLoadData();
        return START_STICKY;
    }

    /**
     * Reads the current location from the database on every call, but adopts it as
     * mCurrentLocationModel only the first time, passing it the location service's latest fix.
     * Each call refreshes mCurrentLocationId; when the database has no current location, the
     * previous id is kept.
     */
    private void updateCurrentLocationId()
    {
        // The helper is set before getHelper is used.
        HelperFactory.setHelper(this);
        if(HelperFactory.getHelper().getLocationDAO() != null)
        {
            LocationModel currentLocationModel = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();

            if (mCurrentLocationModel == null)
            {
                mCurrentLocationModel = currentLocationModel;

                final LocationService locationService = WeatherApplication.getLocationService(this);
                if (mCurrentLocationModel != null && locationService != null)
                {
                    if (locationService.getCurrentLocation() != null)
                    {
                        mCurrentLocationModel.newInstance(locationService.getCurrentLocation());
                    }
                }
            }

            if (currentLocationModel != null)
            {
                mCurrentLocationId = currentLocationModel.getId();
                if (mCurrentLocationModel != null)
                {
                    // Keeps the in-memory model's id equal to the database id, so id comparisons
                    // against list entries match it.
                    mCurrentLocationModel.setId(mCurrentLocationId);
                }
            }
        }
    }

    /**
     * Does nothing without a network connection, so existing notifications stay as they are. With
     * a connection it rebuilds the list, then either stops the service or loads data.
     */
    private void updateAndLoadData()
    {
        SharedPreferences.sharedPreferencesInit(this);
        mApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        if(InternetUtils.isNetworkEnable(this))
        {
            updateLocationList();

            // if dont has location
            if ((mLocationModelList == null) || (mLocationServiceModelList == null) ||
                    ((mLocationModelList.size() == 0) && (mLocationServiceModelList != null) && (mLocationServiceModelList.size() == 0)))
            {
                stopSelf();
            } else
            {
                loadWeatherData();
            }
        }
    }

    /**
     * Cancels every per-location notification first, because list positions, and so notification
     * ids, may change. It then rebuilds the list from the service records, drops time entries for
     * removed locations and adds 0 for new ones. Call before loadWeatherData.
     */
    public void updateLocationList()
    {
        HelperFactory.setHelper(this);

        // cancel previous notification
        for(Map.Entry<Long, Integer> entry : mNotificationIdMap.entrySet())
        {
            mNotificationManager.cancel(entry.getValue());
        }
        mNotificationIdMap.clear();

        // update locations data
        if(HelperFactory.getHelper().getLocationServiceDAO() != null)
        {
            mLocationServiceModelList = HelperFactory.getHelper().getLocationServiceDAO().getLocationServiceModelList();
        }

        // create list from locations in database
        mIsCurrentLocationSelected = false;
        if( (mLocationModelList != null) && (mLocationServiceModelList != null) &&
                (HelperFactory.getHelper().getLocationDAO() != null) )
        {
            mLocationModelList.clear();
            for (LocationServiceModel item : mLocationServiceModelList)
            {
                if (item != null)
                {
                    // Only the first matching record is moved to the front, as the shared
                    // mCurrentLocationModel object. For example, records [A, C(current), B] give
                    // [C, A, B]. If that model is null, a null entry takes index 0, and later
                    // loops skip it.
                    if ((!mIsCurrentLocationSelected) && (mCurrentLocationId != Integer.MIN_VALUE) &&
                            (item.getLocationId() == mCurrentLocationId))
                    {
                        mIsCurrentLocationSelected = true;
                        mLocationModelList.add(0, mCurrentLocationModel);
                    } else
                    {
                        mLocationModelList.add(HelperFactory.getHelper().getLocationDAO().getLocationModel(item.getLocationId()));
                    }
                }
            }
        }

        // delete data from mLastUpdateTimeMap
        List<Long> removingIds = new ArrayList<>();
        boolean isExists;
        for(Map.Entry<Long, Long> entry: mLastUpdateTimeMap.entrySet())
        {
            isExists = false;
            if(mLocationServiceModelList != null)
            {
                for (int i = 0; (i < mLocationServiceModelList.size()) && (!isExists); i++)
                {
                    if (mLocationServiceModelList.get(i).getLocationId() == entry.getKey())
                    {
                        isExists = true;
                    }
                }
            }

            if(!isExists)
            {
                removingIds.add(entry.getKey());
            }
        }

        for(Long id : removingIds)
        {
            mLastUpdateTimeMap.remove(id);
        }

        // add null data into lastUpdateTimeMap
        if(mLocationModelList != null)
        {
            if (mLastUpdateTimeMap == null)
            {
                mLastUpdateTimeMap = new HashMap<>();
            }

            // New locations get 0, so the next loadWeatherData pass fetches them; existing times
            // are kept.
            for (LocationModel item : mLocationModelList)
            {
                if( (item != null) && (!mLastUpdateTimeMap.containsKey(item.getId())) )
                {
                    mLastUpdateTimeMap.put(item.getId(), 0L);
                }
            }
        }
    }

    /**
     * Shows the rain alert when the current rain mode finds rain in the data, and cancels it
     * otherwise. Sound and vibration are asked for only if enabled and not yet used; for example,
     * with sound on, the first alert sounds, the flag becomes true, and later alerts are silent.
     */
    private void rainNotificationCheck(List<CurrentBaseWeatherModel> weatherData)
    {
        // if contains data about rain and notification for rain is active
        if( (mRainNotificationEnum != null) &&
                (mRainNotificationEnum.isRainExists(weatherData)) )
        {
            // show notification about rain
            mNotificationManager.notify(NOTIFICATION_RAIN, NotificationUtils.getNotification(
                    this,
                    getResources().getString(mRainNotificationEnum.getNotificationMessageRes()),
                    getResources().getString(R.string.app_name),
                    R.drawable.ic_notif_rain,
                    mMainActivityIntent,
                    (mIsRainNotificationSoundEnabled) && (!mIsRainNotificationSounded),
                    (mIsRainNotificationVibrateEnabled) && (!mIsRainNotificationVibrated),
                    channelId));

            mIsRainNotificationSounded = mIsRainNotificationSoundEnabled;
            mIsRainNotificationVibrated = mIsRainNotificationVibrateEnabled;
        }
        else
        {
            // cancel notification about rain if it was
            mNotificationManager.cancel(NOTIFICATION_RAIN);
        }
    }

    /**
     * For each non-null location, fetches when the screen is on and its time is missing or at
     * least two hours old; otherwise it redraws from cache. For example, with a last update at
     * 1,000,000 ms, a fetch starts only once the clock reaches 8,200,000 ms.
     */
    private void loadWeatherData()
    {
        if(mLocationModelList != null)
        {
            // download weather data
            boolean isCurrentLocationExists = false;
            for(int i = 0; i < mLocationModelList.size(); i++)
            {
                // create final int to using into interfaces
                final int finalI = i;

                // find if has current location
                if((!isCurrentLocationExists) && (mCurrentLocationId != Integer.MIN_VALUE) &&
                        (mLocationModelList != null) && (mLocationModelList.get(i) != null) &&
                        (mLocationModelList.get(i).getId() == mCurrentLocationId))
                {
                    isCurrentLocationExists = true;
                }
                else
                {
                    isCurrentLocationExists = false;
                }

                // if weather data must be updated
                if( (mIsScreenOn) && (mLastUpdateTimeMap != null) &&
                        (mLocationModelList.get(i) != null) &&
                        ((!mLastUpdateTimeMap.containsKey(mLocationModelList.get(i).getId())) ||
                        ((mLastUpdateTimeMap.get(mLocationModelList.get(i).getId()) + UPDATE_WEATHER_TIME) <= System.currentTimeMillis())) )
                {
                    // save current location new data
                    LocationService locationService = WeatherApplication.getLocationService(this);
                    // The current location first gets a fresh fix from the location service. Its
                    // time is stamped before the request, so minute ticks during the wait do not
                    // start duplicate requests.
                    if((mCurrentLocationId != Integer.MIN_VALUE) && (mLocationModelList.get(i).getId() == mCurrentLocationId) &&
                            (locationService != null))
                    {
                        mLastUpdateTimeMap.put(mLocationModelList.get(finalI).getId(), System.currentTimeMillis());
                        locationService.addListener(new IInternetLocationCallback()
                                        {
                                            @Override
                                            public void updateLocationDone(final LocationModel currentLocation)
                                            {
                                                // The listener removes itself, so each loadLocation
                                                // call is answered once.
                                                locationService.removeListener(this);
                                                if (mLocationModelList.get(finalI) != null)
                                                {
                                                    if (currentLocation != null)
                                                    {
                                                        // Coordinates are updated before the fetch, so the
                                                        // forecast is requested for the new position.
                                                        updateCurrentLocationData(currentLocation);
                                                        mLastUpdateTimeMap.put(mLocationModelList.get(finalI).getId(), System.currentTimeMillis());
                                                        loadWeatherData(finalI);
                                                    } else
                                                    {
                                                        // A fix of null or a failure resets the time to 0,
                                                        // so the next pass retries the location.
                                                        mLastUpdateTimeMap.put(mLocationModelList.get(finalI).getId(), 0L);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void updateLocationFaild()
                                            {
                                                locationService.removeListener(this);
                                                if (mLocationModelList.get(finalI) != null)
                                                {
                                                    mLastUpdateTimeMap.put(mLocationModelList.get(finalI).getId(), 0L);
                                                }
                                            }
                                        });
                        locationService.loadLocation();
                    }
                    else
                    {
                        if(mLocationModelList.get(i) != null)
                        {
                            // The time is stamped before the request. If the request fails,
                            // nothing resets it, so the next attempt waits two hours.
                            mLastUpdateTimeMap.put(mLocationModelList.get(i).getId(), System.currentTimeMillis());
                            loadWeatherData(i);
                        }
                    }
                }
                else
                {
                    if(mLocationModelList.get(i) != null)
                    {
                        createNotification(mLocationModelList.get(i), i);
                    }
                }
            }

            // In the three-hour and daily rain modes, a separate rain-only fetch for
            // mCurrentLocationModel runs when this flag is false; other modes do nothing here.
            if(!isCurrentLocationExists)
            {
                switch (mRainNotificationEnum)
                {
                    case THREE_HOUR_RAIN:
                    case DAILY_RAIN:
                    {
                        loadCurrentWeatherData();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The request queue is created lazily and shared with loadCurrentWeatherData; onDestroy
     * cancels it. A failed load leaves the cache and notifications unchanged.
     */
    private void loadWeatherData(final int position)
    {
        if(mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(this);
        }

        if(mLocationModelList.get(position) != null)
        {
            // The list may be rebuilt while the request is pending, so the answer goes to the
            // location by its id, and its notification to wherever that location is now.
            final long locationId = mLocationModelList.get(position).getId();
            ApiVolleyUtils.getSingleRequest(
                    mRequestQueue,
                    new ILoadingForecastWeatherCallback()
                    {
                        @Override
                        public void forecastWeatherDetailsedDataLoaded(final List<CurrentBaseWeatherModel> loadedData)
                        {
                            // Initialised again because createNotification reads preferences from
                            // this callback.
                            SharedPreferences.sharedPreferencesInit(WeatherNotificationService.this);

                            // if current location is loaded and rain data is outdated
                            if( (mCurrentLocationId != Integer.MIN_VALUE) &&
                                    (locationId == mCurrentLocationId) &&
                                    (mRainDataUpdateLastTime + UPDATE_RAIN_DATA_TIME <= System.currentTimeMillis()) )
                            {
                                mRainDataUpdateLastTime = System.currentTimeMillis();
                                rainNotificationCheck(loadedData);
                            }

                            if (mWeatherDataMap == null)
                            {
                                mWeatherDataMap = new HashMap<>();
                            }
                            mWeatherDataMap.put(locationId, loadedData);
                            mLastUpdateTimeMap.put(locationId, System.currentTimeMillis());

                            // Every list position holding this id gets its notification rebuilt,
                            // with the id derived from that position.
                            for (int i = 0; i < mLocationModelList.size(); i++)
                            {
                                if ((mLocationModelList.get(i) != null) && (mLocationModelList.get(i).getId() == locationId))
                                {
                                    createNotification(mLocationModelList.get(i), i);
                                }
                            }
                        }

                        @Override
                        public void loadingFailed()
                        {

                        }
                    },
                    mLocationModelList.get(position),
                    SharedPreferences.getIndexWeatherApi());
        }
    }
    /**
     * Fetches a forecast for mCurrentLocationModel only to check for rain, at most once an hour
     * and only while the screen is on. The timer is stamped before the request, so calls within
     * the hour do nothing even if the request fails.
     */
    private void loadCurrentWeatherData()
    {
        if((mIsScreenOn) && (mCurrentLocationModel != null) &&
                (mRainDataUpdateLastTime + UPDATE_RAIN_DATA_TIME <= System.currentTimeMillis()))
        {
            mRainDataUpdateLastTime = System.currentTimeMillis();
            if(mRequestQueue == null)
            {
                mRequestQueue = Volley.newRequestQueue(this);
            }

            ApiVolleyUtils.getSingleRequest(
                    mRequestQueue,
                    new ILoadingForecastWeatherCallback()
                    {
                        @Override
                        public void forecastWeatherDetailsedDataLoaded(final List<CurrentBaseWeatherModel> loadedData)
                        {
                            mRainDataUpdateLastTime = System.currentTimeMillis();
                            rainNotificationCheck(loadedData);
                        }

                        @Override
                        public void loadingFailed()
                        {

                        }
                    },
                    mCurrentLocationModel,
                    SharedPreferences.getIndexWeatherApi());
        }
    }

    /**
     * Builds the custom view from the first forecast entry, using the configured colours, icon,
     * wind and temperature, and posts it under id position + 203. A location without cached data
     * loses its old notification and gets no new one.
     */
    @SuppressLint("DefaultLocale")
    private void createNotification(LocationModel locationModel, int position)
    {
        if(locationModel != null)
        {
            // delete previous notification
            if (mNotificationIdMap.containsKey(locationModel.getId()))
            {
                mNotificationManager.cancel(mNotificationIdMap.get(locationModel.getId()));
                mNotificationIdMap.remove(locationModel.getId());
            }

            if (mWeatherDataMap.containsKey(locationModel.getId()))
            {
                List<CurrentBaseWeatherModel> currentBaseWeatherModelList = mWeatherDataMap.get(locationModel.getId());
                if ((currentBaseWeatherModelList != null) && (currentBaseWeatherModelList.size() > 0))
                {
                    // Converted to the chosen unit before rounding, so for example a converted
                    // 21.6 is shown as 22.
                    int temp = (int) Math.round(mTempUnitsEnum.getConvertedValue(currentBaseWeatherModelList.get(0).getTemp()));

                    RemoteViews notificationRemoteViews = new RemoteViews(getPackageName(), R.layout.service_notification);

                    SharedPreferences.sharedPreferencesInit(WeatherNotificationService.this);
                    int color;

                    // set background color
                    color = getResources().getColor(mNotificationBackEnum.getBackResColor());
                    notificationRemoteViews.setInt(R.id.parent_layout, "setBackgroundColor", color);

                    // set text color
                    color = getResources().getColor(mNotificationTextEnum.getTextResColor());
                    notificationRemoteViews.setTextColor(R.id.current_location_text_view, color);
                    notificationRemoteViews.setTextColor(R.id.description_text_view, color);
                    notificationRemoteViews.setTextColor(R.id.current_temp_text_view, color);

                    // get current condition
                    WeatherConditionEnum weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(currentBaseWeatherModelList.get(0), mApiEnum);
                    boolean isDay = WeatherConditionEnum.isDay(currentBaseWeatherModelList.get(0), mApiEnum);

                    if(mIconSet != null)
                    {
                        notificationRemoteViews.setImageViewBitmap(
                                R.id.notification_image_view,
                                ((BitmapDrawable) mIconSet.getDrawable(isDay, weatherConditionEnum.ordinal())).getBitmap());
                    }
                    else
                    {
                        notificationRemoteViews.setImageViewResource(
                                R.id.notification_image_view,
                                mIconEnum.getIdIcon(weatherConditionEnum, isDay));
                    }

                    // Text is the wind label, the speed in the chosen units rounded to a whole
                    // number, the unit text, then the short direction name for the degree rounded
                    // to an int.
                    notificationRemoteViews.setTextViewText(R.id.description_text_view, String.format("%s %d %s, %s",
                            getResources().getString(R.string.wind_text),
                            Math.round(mWindUnitsEnum.getConvertedValue(currentBaseWeatherModelList.get(0).getWindSpeed())),
                            getResources().getString(mWindUnitsEnum.getStringResValue()),
                            getResources().getString(WindDirectionEnum.getWindDirection((int)Math.round(currentBaseWeatherModelList.get(0).getWindDegree())).getShortDescriptionRes())));
                    notificationRemoteViews.setTextViewText(R.id.current_temp_text_view, String.format("%d%s", temp, getResources().getString(R.string.unit_degree)));

                    // An empty or null title leaves the layout's own text in place.
                    if( (locationModel.getTitle() != null) && (!locationModel.getTitle().isEmpty()) )
                    {
                        notificationRemoteViews.setTextViewText(R.id.current_location_text_view, locationModel.getTitle());
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setOngoing(true).
                            setAutoCancel(false).
                            setContent(notificationRemoteViews).
                            setContentIntent(mMainActivityIntent);

                    // For example, position 0 gives 203 and position 2 gives 205.
                    int notificationId = position + NOTIFICATION_START_ID;

                    if( (mCurrentLocationId != Integer.MIN_VALUE) && (mCurrentLocationId == locationModel.getId()) )
                    {
                        if(SharedPreferences.isCurrentTempServiceShown())
                        {
                            int drawableId = 0;

                            // Picks a drawable named after the temperature, for example -5 gives
                            // ic_temp_notif_m_5 and 22 gives ic_temp_notif_22. getIdentifier
                            // returns 0 when no such drawable exists, and the header icon is then
                            // used.
                            if(temp >= -140 && temp <= 140)
                            {
                                String resName = "ic_temp_notif_";
                                if(temp < 0)
                                {
                                    resName += "m_";
                                }

                                resName += Math.abs(temp);

                                try
                                {
                                    drawableId = getResources().getIdentifier(resName, "drawable", this.getPackageName());
                                }
                                catch (Exception ignored) {}
                            }

                            if(drawableId == 0)
                            {
                                drawableId = R.drawable.header_icon;
                            }

                            builder.setSmallIcon(drawableId);
                        }
                        else
                        {
                            builder.setSmallIcon(R.drawable.header_icon);
                        }
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                    else
                    {
                        builder.setSmallIcon(R.drawable.header_icon);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    // Every notification from this service shares one group key; before Android N
                    // each one is also marked as a group summary.
                    builder.setGroup(getPackageName() + getClass().getSimpleName());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    {
                        builder.setGroupSummary(true);
                    }

                    // && binds tighter than ||, so this runs for the selected current location or
                    // for id 203. Because the selected current location sits at index 0, both
                    // cases usually mean id 203.
                    if( (mIsCurrentLocationSelected) && (mCurrentLocationId != Integer.MIN_VALUE) &&
                            (locationModel.getId() == mCurrentLocationId) ||
                            (notificationId == NOTIFICATION_START_ID) )
                    {
                        startForeground(notificationId, builder.build());
                    } else
                    {
                        mNotificationManager.notify(notificationId, builder.build());
                    }

                    // Recorded so that updateLocationList, onDestroy or the next redraw can cancel
                    // this notification.
                    mNotificationIdMap.put(locationModel.getId(), notificationId);
                }
            }
        }
    }

    /**
     * Finds the current location's list position, where Integer.MIN_VALUE means absent, then
     * updates that entry and mCurrentLocationModel. When updateLocationList placed
     * mCurrentLocationModel at index 0, the entry and the model are the same object, so the update
     * at the end also changes the list entry.
     */
    private void updateCurrentLocationData(LocationModel locationModel)
    {
        if( (mLocationModelList != null) && (locationModel != null) &&
                (mCurrentLocationId != Integer.MIN_VALUE) )
        {
            int numCurrentLocation = Integer.MIN_VALUE;
            for (int i = 0; (i < mLocationModelList.size()) && (numCurrentLocation == Integer.MIN_VALUE); i++)
            {
                if ((mLocationModelList.get(i) != null) &&
                        (mLocationModelList.get(i).getId() == mCurrentLocationId))
                {
                    numCurrentLocation = i;
                }
            }

            // The range check skips the update when the current location was not found in the
            // list.
            if((mLocationModelList.size() > numCurrentLocation) &&
                    (numCurrentLocation >= 0))
            {
                if(mCurrentLocationModel != null)
                {
                    mLocationModelList.get(numCurrentLocation).newInstance(mCurrentLocationModel);
                }
                else
                {
                    mLocationModelList.get(numCurrentLocation).setLongitude(locationModel.getLongitude());
                    mLocationModelList.get(numCurrentLocation).setLatitude(locationModel.getLatitude());
                }
            }

            // Only non-negative ids update the model; a missing model is created first so the new
            // location can be passed to it.
            if(mCurrentLocationId >= 0)
            {
                if (mCurrentLocationModel == null)
                {
                    mCurrentLocationModel = new LocationModel();
                }
                mCurrentLocationModel.newInstance(locationModel);
            }
        }
    }
}

/*
 * Lists every weather provider as a row with a radio button and, when a real location is stored,
 * requests a live current-weather preview from each provider. Each view gets its own Volley queue
 * for those previews. The result shows the temperature converted to the user's units. Each row's
 * view id equals its provider ordinal, so a click passes that index to resetSelection, which saves
 * the provider, refreshes widgets and, if notifications are on, restarts the notification service
 * with a provider-changed action. Back and onDestroyView both stop the queue and cancel the tagged
 * requests.
 */
package qualelix.weather.forecast.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class ProviderSettingsFragment extends SelectionSettingFramgnet implements View.OnClickListener {

    /**
     * Every preview request carries this tag, so a single cancelAll call drops them all together.
     */
    private static final String REQUEST_VOLLEY_TAG = "provider";
    /**
     * Created in initView; null until then, which is why onBackPressed and onDestroyView check it.
     */
    private RequestQueue mRequestQueue;

    public ProviderSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_icons_settings, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        //send open event
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());

        mCurrentSelectedIndex = SharedPreferences.getIndexWeatherApi();
        // A stored index outside 0..providerCount-1 falls back to ACCUWEATHER. For example, with 3
        // providers both -1 and 3 fail this test. The fallback is written back so later reads
        // agree with the checked row.
        if (mCurrentSelectedIndex >= WeatherApiEnum.values().length || mCurrentSelectedIndex < 0) {
            mCurrentSelectedIndex = WeatherApiEnum.ACCUWEATHER.ordinal();
            SharedPreferences.setIndexWeatherApi(mCurrentSelectedIndex);
        }
        // Units are read once per view build; previews are converted with this value even if the
        // units change while the screen is open.
        final TempUnitsEnum  tempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        LayoutInflater inflater = LayoutInflater.from(mCurrentView.getContext());
        final LinearLayout radioGroup = mCurrentView.findViewById(R.id.weather_icon_radio_group_layout);
        // This may return null, which the check below treats as "no location".
        LocationModel currentLocation = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();
        // Each view creation gets a new queue. The cache is cleared and the requests are not
        // cached, so previews show fresh values. onBackPressed and onDestroyView stop the queue
        // and cancel requests by tag.
        mRequestQueue = Volley.newRequestQueue(mCurrentView.getContext());
        mRequestQueue.getCache().clear();
        mRequestQueue.start();
        // One slot per enum value, so array index, row id and provider ordinal are all the same
        // number.
        mRadioButtons = new AppCompatRadioButton[WeatherApiEnum.values().length];
        for (int i = 0; i < mRadioButtons.length; i++) {
            View iconsView = inflater.inflate(R.layout.conteiner_item_provider, null);
            // The row id is the provider ordinal that onClick reads back. For example, clicking
            // the third row passes id 2 to resetSelection.
            iconsView.setId(i);
            mRadioButtons[i] = iconsView.findViewById(R.id.selection_radio_button);
            TextView titleTextView = iconsView.findViewById(R.id.title_text_view);
            final TextView descriptionTextView = iconsView.findViewById(R.id.description_text_view);
            final TextView tempTextView = iconsView.findViewById(R.id.temp_text_view);
            final ProgressBar loadingIndicator = iconsView.findViewById(R.id.loading_indicator);
            StyleUtils.setColorStateRadioButton(mRadioButtons[i], getResources().getColor(mMainActivity.getAppTheme().getColorAccent()), getResources().getColor(mMainActivity.getAppTheme().getColorAccent()));
            titleTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            tempTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            descriptionTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            // Only the row matching the stored or fallback index starts checked.
            mRadioButtons[i].setChecked(i == mCurrentSelectedIndex);
            final WeatherApiEnum apiEnum = WeatherApiEnum.values()[i];
            // A preview is requested for every real place. With no location, or the placeholder
            // location (-1, -1), no preview is requested and the spinner stays hidden.
            if (currentLocation != null && !(currentLocation.getLongitude() == -1 && currentLocation.getLatitude() == -1)) {
                loadingIndicator.setVisibility(View.VISIBLE);
                tempTextView.setVisibility(View.GONE);
                // The provider enum builds the request for the location; it is tagged for
                // cancellation and not cached, so no stored response is shown.
                mRequestQueue.add(apiEnum.getCurrentWeatherRequest(mRequestQueue, new ILoadingForecastWeatherCallback() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData) {
                        // A null or empty result leaves the spinner showing and the temperature
                        // hidden; only the first model of a non-empty list is used.
                        if (loadedData != null && loadedData.size() > 0) {
                            loadingIndicator.setVisibility(View.GONE);
                            tempTextView.setVisibility(View.VISIBLE);
                            descriptionTextView.setText(loadedData.get(0).getDescription());
                            // For example, a converted value of 21.6 rounds to 22 and is shown as
                            // "22" followed by the degree string; Math.round on a double yields a
                            // long, which %d accepts.
                            tempTextView.setText(String.format("%d%s", Math.round(tempUnitsEnum.getConvertedValue(loadedData.get(0).getTemp())),
                                    getResources().getString(R.string.unit_degree)));
                        }
                    }

                    // On failure the spinner simply stays visible.
                    @Override
                    public void loadingFailed() {

                    }
                }, currentLocation).setTag(REQUEST_VOLLEY_TAG).setShouldCache(false));
            }
            titleTextView.setText(getResources().getString(apiEnum.getApiNameRes()));

            // The whole row is the click target, and its id identifies the provider.
            iconsView.setOnClickListener(this);
            radioGroup.addView(iconsView);
        }
    }

    @Override
    public boolean onBackPressed() {
        //send open event
        EventSenderUtils.sendEventOpenTo(FragmentEnum.PROVIDER_SETTINGS_FRAGMENT.toString(), FragmentEnum.SETTING_FRAGMENT.toString());

        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue.cancelAll(REQUEST_VOLLEY_TAG);
            // Back also clears the queue cache, which onDestroyView does not.
            mRequestQueue.getCache().clear();
        }
        switchFragment(FragmentEnum.SETTING_FRAGMENT);
        // The switch to the settings screen is requested here and false is returned to the caller.
        return false;
    }

    @Override
    public void onDestroyView() {
        // The queue belongs to this view: left any way, no late preview reaches its rows.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue.cancelAll(REQUEST_VOLLEY_TAG);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The id equals the provider ordinal set in initView.
        int id = view.getId();
        //send option selector
        EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(),"provider_selector",
                String.valueOf(id),String.valueOf(SharedPreferences.getIndexWeatherApi()));

        // The preference is saved only when resetSelection accepts the id as in range, and
        // resetSelection logs its own selector event as well.
        if (resetSelection(id, FragmentEnum.PROVIDER_SETTINGS_FRAGMENT, "provider_selector")) {
            SharedPreferences.setIndexWeatherApi(id);
        }

        //send message to widget and notification service

        WidgetUtils.sendMessageToWidget(mMainActivity);
        if (SharedPreferences.isNotificationOn()) {
            Intent serviceIntent = new Intent(mCurrentView.getContext(), WeatherNotificationService.class);

            Log.d("SERVICE_INTENT",serviceIntent+" ProviderSettingsFragment");

            serviceIntent.setAction("weather_provider_changed");
            // From Android 8.0 a service started from the app this way is expected to call
            // startForeground soon after it starts; older versions use a plain startService.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mCurrentView.getContext().startForegroundService(serviceIntent);
            } else {
                mCurrentView.getContext().startService(serviceIntent);
            }
        }
    }

}

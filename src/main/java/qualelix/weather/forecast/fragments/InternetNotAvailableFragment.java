/*
 * Shown when there is no network connection, offering a button that opens Wi-Fi settings and a
 * refresh action. refreshData checks connectivity: while offline it fills in the message, the
 * button label, the image and the settings intent, and once online it switches to the fragment the
 * activity reports as current. The toolbar and navigation view are shown again when this fragment
 * is destroyed.
 */
package qualelix.weather.forecast.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.utils.InternetUtils;

public class InternetNotAvailableFragment extends BaseFragment implements View.OnClickListener {

    private Intent mSettingIntent;
    private ImageView mInfoImageView;
    private TextView mInfoTextView;
    private TextView mSettingTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_not_available, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        mInfoImageView = ((ImageView) mCurrentView.findViewById(R.id.info_image_view));
        mInfoTextView = ((TextView) mCurrentView.findViewById(R.id.info_text_view));
        mSettingTextView = ((TextView) mCurrentView.findViewById(R.id.go_to_settings_text_view));
        // This runs before the listeners are attached, so if the network is already up the screen
        // switches away at once.
        refreshData();
        mCurrentView.findViewById(R.id.go_to_settings_button).setOnClickListener(this);
        mCurrentView.findViewById(R.id.refresh_text_view).setOnClickListener(this);

    }

    private void refreshData() {
        if (!InternetUtils.isNetworkEnable(mCurrentView.getContext())) {
            // The settings intent is created only here, so the settings button depends on
            // refreshData having taken the offline branch.
            mSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            mInfoTextView.setText(getResources().getString(R.string.network_info));
            mSettingTextView.setText(getResources().getString(R.string.network_info_button));
            Picasso.get().load(R.drawable.internet_not_avaliable).into(mInfoImageView);
        } else {
            switchFragment(mMainActivity.getCurrentFragmentEnum());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toolbar and navigation are restored whichever way this fragment is left.
        mMainActivity.showToolbarAndNavigationView(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_settings_button:
                try {
                    // Any exception from starting the settings screen is caught and ignored, so
                    // the user stays on this screen.
                    startActivity(mSettingIntent);
                } catch (Exception e) {
                    //do nothing
                }
                break;
            case R.id.refresh_text_view:
                // Each tap checks connectivity again, either refreshing the offline content or
                // leaving the screen.
                refreshData();
                break;
        }
    }
}

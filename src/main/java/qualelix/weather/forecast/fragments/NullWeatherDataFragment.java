/*
 * Shows a fallback screen when no weather data is available. onCreateView inflates the layout, and
 * initView fills the message and icon, hides the refresh label and wires the one button to a
 * fragment switch. When the fragment is destroyed, the activity's toolbar and navigation view are
 * shown again.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import qualelix.weather.forecast.R;

public class NullWeatherDataFragment extends BaseFragment implements View.OnClickListener {

    public NullWeatherDataFragment() {    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_not_available, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        ImageView infoImageView = mCurrentView.findViewById(R.id.info_image_view);
        TextView infoTextView = mCurrentView.findViewById(R.id.info_text_view);
        TextView settingTextView = mCurrentView.findViewById(R.id.go_to_settings_text_view);
        TextView refresTextView = mCurrentView.findViewById(R.id.refresh_text_view);
        // Only the settings button is active on this screen, so the refresh label is removed from
        // the layout rather than just made invisible.
        refresTextView.setVisibility(View.GONE);
        String text =  getResources().getString(R.string.no_weather_data_text);
        infoTextView.setText(text);
        // The same local string is reused, and the settings label shows the refreshing text, not a
        // settings caption.
        text =  getResources().getString(R.string.refreshing_text);
        settingTextView.setText(text);
        // Picasso loads the drawable resource into the image view.
        Picasso.get().load(R.drawable.no_weather_data_icon).into(infoImageView);
        mCurrentView.findViewById(R.id.go_to_settings_button).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Screens such as the splash hide the toolbar and navigation view, so leaving this screen
        // turns them back on.
        mMainActivity.showToolbarAndNavigationView(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_settings_button:
                // The target is whatever fragment enum the activity reports as current at the
                // moment of the click.
                switchFragment(mMainActivity.getCurrentFragmentEnum());
                break;
            default:
                break;
        }
    }

}

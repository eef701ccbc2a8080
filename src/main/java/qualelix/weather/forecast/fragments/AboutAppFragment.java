/*
 * Shows the about screen, colours its texts from the current theme and handles two tappable rows.
 * One row opens a store page through an ACTION_VIEW intent; the other switches to the appwall
 * screen. Each navigation first logs a button event and an open-to event through EventSenderUtils,
 * and back always returns to the settings screen. onCreateView calls initView, so listeners and
 * colours are in place before the view is returned.
 */
package qualelix.weather.forecast.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class AboutAppFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_about_app, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // The fragment must be attached to MainActivity, since mMainActivity is dereferenced here
        // without a check.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        mCurrentView.findViewById(R.id.rate_text_view).setOnClickListener(this);
        mCurrentView.findViewById(R.id.appwall_text_view).setOnClickListener(this);
        setStyle();
    }

    /**
     * Replaces BaseFragment's move to the weather screen with a move to settings. It returns
     * false, the value BaseFragment returns after it has switched screens.
     */
    @Override
    public boolean onBackPressed() {
        EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "back_button");
        EventSenderUtils.sendEventOpenTo(EventSenderUtils.currentFragment, FragmentEnum.SETTING_FRAGMENT.toString());
        switchFragment(FragmentEnum.SETTING_FRAGMENT);
        return false;
    }

    /**
     * Theme values are colour resource ids, resolved here through getResources. mCurrentTheme is
     * set in onAttach, so this must run after attach.
     */
    private void setStyle() {
        ((TextView) mCurrentView.findViewById(R.id.app_name_text_view))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.version_title_text_view))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.version_text_view))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.appwall_text_view))
                .setTextColor(getResources().getColor(mCurrentTheme.getMoreAppsTextColor()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_text_view:
                Intent playMarketIntent = new Intent(Intent.ACTION_VIEW);
                Uri marketUri = Uri.parse(getResources().getString(R.string.google_market_url));
                if (marketUri != null) {
                    playMarketIntent.setData(marketUri);
                    // Both events are logged before the launch attempt. Any exception from
                    // startActivity, such as no app able to open the link, is caught and dropped,
                    // so the tap then does nothing more.
                    try {
                        EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "rate_us_button");
                        EventSenderUtils.sendEventOpenTo(EventSenderUtils.currentFragment, "null");
                        startActivity(playMarketIntent);
                    } catch(Exception ignored) {}
                }
                break;
            case R.id.appwall_text_view:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "appwall_button");
                EventSenderUtils.sendEventOpenTo(EventSenderUtils.currentFragment, FragmentEnum.APPWALL_FRAGMENT.toString());
                switchFragment(FragmentEnum.APPWALL_FRAGMENT);
                break;
            default:
                break;
        }
    }
}

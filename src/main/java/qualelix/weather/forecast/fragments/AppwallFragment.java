/*
 * Shows five rows that each open a store page when tapped, with texts coloured from the current
 * theme. While this screen is up, the toolbar's home-as-up icon is the theme's close icon, and
 * onDestroy passes 0 to undo that. A click picks the row's store URL and logs a button event. A
 * single shared block then logs the open-to event and starts the ACTION_VIEW intent, swallowing
 * any launch failure. Back returns to the about screen.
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

public class AppwallFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_appwall, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        mMainActivity.setHomeAsUpIcon(mCurrentTheme.getToolbarClose());
        // Only these five rows get the listener, so onClick normally sees only their ids.
        mCurrentView.findViewById(R.id.solution_linear_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.timer_linear_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.calculator_linear_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.notes_linear_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.alarm_linear_layout).setOnClickListener(this);
        setStyle();
    }

    /**
     * Titles take the theme's main text colour and subtitles its second text colour. Each id must
     * exist in fragment_appwall, or findViewById returns null and the setTextColor call throws.
     */
    private void setStyle() {
        ((TextView) mCurrentView.findViewById(R.id.math_title))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.timer_title))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.calculator_title))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.notepad_title))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.alarm_title))
                .setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

        ((TextView) mCurrentView.findViewById(R.id.math_subtitle))
                .setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.timer_subtitle))
                .setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.calculator_subtitle))
                .setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.notepad_subtitle))
                .setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.alarm_subtitle))
                .setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

    }

    @Override
    public void onClick(View view) {
        // The intent is built up front but is only launched when a case has set marketUri.
        Intent playMarketIntent = new Intent(Intent.ACTION_VIEW);
        Uri marketUri = null;
        switch (view.getId()) {
            case R.id.solution_linear_layout:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "solution_button");
                marketUri = Uri.parse(getResources().getString(R.string.solver_google_market_url));
                break;
            case R.id.timer_linear_layout:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "timer_button");
                marketUri = Uri.parse(getResources().getString(R.string.timer_google_market_url));
                break;
            case R.id.calculator_linear_layout:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "calculator_button");
                marketUri = Uri.parse(getResources().getString(R.string.calculator_google_market_url));
                break;
            case R.id.notes_linear_layout:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "notes_button");
                marketUri = Uri.parse(getResources().getString(R.string.notes_google_market_url));
                break;
            case R.id.alarm_linear_layout:
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "alarm_button");
                marketUri = Uri.parse(getResources().getString(R.string.alarm_google_market_url));
                break;
            // An unknown id leaves marketUri null, so the block below neither logs the open-to
            // event nor launches anything.
            default:
                break;
        }
        if (marketUri != null) {
            playMarketIntent.setData(marketUri);
            // The open-to event uses the text "null" as its destination. Any exception from
            // startActivity, such as a missing store app, is dropped.
            try {
                EventSenderUtils.sendEventOpenTo(EventSenderUtils.currentFragment, "null");
                startActivity(playMarketIntent);
            } catch(Exception ignored) {}
        }
    }

    /**
     * Runs after the view is gone. What icon 0 selects is decided by MainActivity.setHomeAsUpIcon.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainActivity.setHomeAsUpIcon(0);
    }

    /**
     * Back leads to the about screen instead of BaseFragment's weather screen. It returns false,
     * as BaseFragment does after a switch.
     */
    @Override
    public boolean onBackPressed() {
        EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "back_button");
        EventSenderUtils.sendEventOpenTo(EventSenderUtils.currentFragment, FragmentEnum.ABOUT_APP_FRAGMENT.toString());
        switchFragment(FragmentEnum.ABOUT_APP_FRAGMENT);
        return false;
    }
}

/*
 * Builds a settings screen with one selectable row per icon style: first every built-in
 * WeatherConditionIconsEnum constant, then every icon set from getIconSets(). Each row previews
 * five conditions (clear sky by day and by night, few clouds, rain and thunderstorm) in Lottie
 * views, plays them when the style is animated, and carries its list position as its view id. The
 * selection is split across two preferences: the built-in index and an other-app package index,
 * where Integer.MIN_VALUE in the latter means a built-in style is active. onClick reads the row id
 * back, writes whichever preference applies, and clears or overrides the other.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WeatherConditionIconsEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class IconsSettingsFragment extends SelectionSettingFramgnet implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_icons_settings, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Logs the screen opening, using the fragment recorded in EventSenderUtils.prevFragment as
        // the source.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());

        // A stored other-app package index (anything but Integer.MIN_VALUE) takes precedence, so
        // the built-in index becomes -1, which matches no row in the check at the start of each
        // loop pass.
        mCurrentSelectedIndex = SharedPreferences.getIndexWeatherAnimatedIcons();
        int mSelectedIndexAnotherAppAnims = SharedPreferences.getIndexAnotherAppAnims();
        if(mSelectedIndexAnotherAppAnims != Integer.MIN_VALUE){
            mCurrentSelectedIndex = -1;
        }
        LayoutInflater inflater = LayoutInflater.from(mCurrentView.getContext());
        LinearLayout radioGroup = ((LinearLayout)mCurrentView.findViewById(R.id.weather_icon_radio_group_layout));
        // There is one slot per built-in constant plus one per icon set; with 3 constants and 2
        // sets the array has 5 slots, and row 4 maps to icon set 4 - 3 = 1.
        mRadioButtons = new AppCompatRadioButton[WeatherConditionIconsEnum.values().length
                    + WeatherApplication.getResourcesUtils().getIconSets().size()];

        for (int i = 0; i < mRadioButtons.length; i++) {

            View iconsView = inflater.inflate(R.layout.container_item_icons, null);
            // The id is the row's position, which onClick uses to tell built-in rows (id below the
            // constant count) from icon-set rows.
            iconsView.setId(i);

            mRadioButtons[i] = (AppCompatRadioButton) iconsView.findViewById(R.id.selection_radio_button);
            // The theme accent is used for both colour states of the radio button.
            StyleUtils.setColorStateRadioButton(mRadioButtons[i],
                    getResources().getColor(mMainActivity.getAppTheme().getColorAccent()),
                    getResources().getColor(mMainActivity.getAppTheme().getColorAccent()));

            TextView titleTextView = ((TextView) iconsView.findViewById(R.id.title_text_view));
            TextView descriptionTextView = ((TextView) iconsView.findViewById(R.id.description_text_view));
            titleTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            descriptionTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

            final LottieAnimationView clearSkyView = (LottieAnimationView) iconsView.findViewById(R.id.clear_sky_view);
            final LottieAnimationView clearSkyNightView = (LottieAnimationView) iconsView.findViewById(R.id.clear_sky_night_view);
            final LottieAnimationView fewCloudsView = (LottieAnimationView) iconsView.findViewById(R.id.few_clouds_view);
            final LottieAnimationView rainView = (LottieAnimationView) iconsView.findViewById(R.id.rain_view);
            final LottieAnimationView thunderstormView = (LottieAnimationView) iconsView.findViewById(R.id.thunderstorm_view);


            // Built-in rows are checked here by position; for icon-set rows this value is
            // overwritten below by comparing package indexes instead.
            mRadioButtons[i].setChecked(i == mCurrentSelectedIndex);
            boolean isAnimated = false;
            if(i < WeatherConditionIconsEnum.values().length){
                final WeatherConditionIconsEnum animationEnum = WeatherConditionIconsEnum.getIconsConstant(i);
                isAnimated = animationEnum.isAnimatedIcons();
                titleTextView.setText(getResources().getString(animationEnum.getTitleResId()));
                descriptionTextView.setText(getResources().getString(animationEnum.getDetailResId()));

                // Clear sky is shown in both variants through the boolean argument, while the
                // other three previews use only the true variant.
                clearSkyView.setAnimation(animationEnum.getAnimationIconJson(WeatherConditionEnum.CLEAR_SKY, true));
                clearSkyNightView.setAnimation(animationEnum.getAnimationIconJson(WeatherConditionEnum.CLEAR_SKY,false));
                fewCloudsView.setAnimation(animationEnum.getAnimationIconJson(WeatherConditionEnum.FEW_CLOUDS,true));
                rainView.setAnimation(animationEnum.getAnimationIconJson(WeatherConditionEnum.RAIN,true));
                thunderstormView.setAnimation(animationEnum.getAnimationIconJson(WeatherConditionEnum.THUNDERSTORM,true));

            } else {
                // Subtracting the built-in count turns the row position into a position in the
                // icon-set list.
                int index = i - WeatherConditionIconsEnum.values().length;
                ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSets().get(index);
                // A null entry leaves the row with no text and no preview, and isAnimated stays
                // false.
                if(iconSet != null) {
                    isAnimated = iconSet.isAnimated();
                    titleTextView.setText(iconSet.getTitle());
                    descriptionTextView.setText(iconSet.getDetails());
                    mRadioButtons[i].setChecked(iconSet.getPackageIndex() == mSelectedIndexAnotherAppAnims);

                    // The day and night arrays are indexed by WeatherConditionEnum ordinal, so
                    // their order must follow that enum.
                    clearSkyView.setAnimation(iconSet.getDayJson()[WeatherConditionEnum.CLEAR_SKY.ordinal()]);
                    clearSkyNightView.setAnimation(iconSet.getNightJson()[WeatherConditionEnum.CLEAR_SKY.ordinal()]);
                    fewCloudsView.setAnimation(iconSet.getDayJson()[WeatherConditionEnum.FEW_CLOUDS.ordinal()]);
                    rainView.setAnimation(iconSet.getDayJson()[WeatherConditionEnum.RAIN.ordinal()]);
                    thunderstormView.setAnimation(iconSet.getDayJson()[WeatherConditionEnum.THUNDERSTORM.ordinal()]);
                }
            }
            // make the icons square with padding once their width is measured
            iconsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A measured width of 120 px gives padding 20 and a 120 by 120 square with 80
                    // px left for the animation; all five views get the same size.
                    int containerSize = clearSkyView.getMeasuredWidth();
                    int padding = containerSize / 6;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerSize, containerSize);
                    clearSkyView.setPadding(padding, padding, padding, padding);
                    clearSkyView.setLayoutParams(params);

                    clearSkyNightView.setPadding(padding, padding, padding, padding);
                    clearSkyNightView.setLayoutParams(params);
                    fewCloudsView.setPadding(padding, padding, padding, padding);
                    fewCloudsView.setLayoutParams(params);
                    rainView.setPadding(padding, padding, padding, padding);
                    rainView.setLayoutParams(params);
                    thunderstormView.setPadding(padding, padding, padding, padding);
                    thunderstormView.setLayoutParams(params);
                    //required to be executed once
                    iconsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                }
            });
            // Static styles still load their animations, but the animations are not started.
            if (isAnimated) {
                clearSkyView.playAnimation();
                clearSkyNightView.playAnimation();
                fewCloudsView.playAnimation();
                rainView.playAnimation();
                thunderstormView.playAnimation();
            }
            // A single listener handles every row, and the view id identifies which row was
            // tapped.
            iconsView.setOnClickListener(this);
            radioGroup.addView(iconsView);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always leads to the style screen, and the transition is logged first.
        EventSenderUtils.sendEventOpenTo(FragmentEnum.ICONS_SETTINGS_FRAGMENT.toString(), FragmentEnum.STYLE_FRAGMENT.toString());
        switchFragment(FragmentEnum.STYLE_FRAGMENT);
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // prev is the selection before this click, reported in the analytics event: the other-app
        // package index when one is set, otherwise the built-in index.
        int prev = SharedPreferences.getIndexWeatherAnimatedIcons();
        int prevAnotherIcons = SharedPreferences.getIndexAnotherAppAnims();
        if(prevAnotherIcons != Integer.MIN_VALUE) {
            prev = prevAnotherIcons;
        }
        // Preferences change only when resetSelection, given this row id, returns true.
        if(resetSelection(id, FragmentEnum.ICONS_SETTINGS_FRAGMENT, "icon_selector")) {
            if(WeatherConditionIconsEnum.values().length > id) {
                // Choosing a built-in style stores its index and writes Integer.MIN_VALUE to clear
                // any other-app choice, so initView checks this row the next time the screen
                // opens.
                SharedPreferences.setIndexWeatherAnimatedIcons(id);
                SharedPreferences.setIndexAnotherAppAnims(Integer.MIN_VALUE);
                if(WeatherApplication.getResourcesUtils() != null) {
                    WeatherApplication.getResourcesUtils().resetCurrentAnimsAppIndex();
                }
                EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(),
                        "icons_selector",
                        String.valueOf(prev), String.valueOf(id));
            } else {
                // Rows after the built-in ones map to icon sets; because of the null and bounds
                // checks, an id with no matching set changes nothing.
                int index = id - WeatherConditionIconsEnum.values().length;
                if(WeatherApplication.getResourcesUtils() != null && index >= 0
                        && WeatherApplication.getResourcesUtils().getIconSets() != null &&
                        WeatherApplication.getResourcesUtils().getIconSets().size() > index) {
                    // The set's package index is stored rather than its list position, and
                    // initView matches rows by that index. The built-in index is left as it was,
                    // but initView ignores it while this value is set.
                    SharedPreferences.setIndexAnotherAppAnims(
                            WeatherApplication.getResourcesUtils().getIconSets().get(index).getPackageIndex());
                    WeatherApplication.getResourcesUtils().resetCurrentAppIndex();
                    EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(),
                            "icons_selector",
                            String.valueOf(prev), String.valueOf(SharedPreferences.getIndexAnotherAppAnims()));
                }
            }
        }
    }
}

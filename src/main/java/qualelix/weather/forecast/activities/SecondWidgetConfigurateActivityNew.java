/*
 * Supplies the preview for the second widget layout to the shared configuration screen.
 * inflatePreviewView inflates the layout, keeps its views and hands it to addPreviewView, and it
 * must run before setPreviewDataIntoViews, which fills those views. Styling, the icon and the
 * sample weather text are applied only once mWidgetSettingsModel is set.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import qualelix.weather.forecast.R;

public class SecondWidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity {

    private TextView mTimeTextView, mDayOfWeekTextView, mTempTextView, mLocationTextView, mDescriptionTextView;
    private ImageView mForecastConditionImageView, mWidgetBackImageView;
    private SimpleDateFormat mSimpleTimeFormat;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void inflatePreviewView(LayoutInflater layoutInflater) {
        // 24-hour hours and minutes, for example 15:05.
        mSimpleTimeFormat = new SimpleDateFormat("HH:mm");

        // Inflated without a parent; addPreviewView is what places it on screen.
        View widgetPreviewView = layoutInflater.inflate(R.layout.weather_second_widget, null);

        mTimeTextView = (TextView) widgetPreviewView.findViewById(R.id.time_text_view);
        mDayOfWeekTextView = (TextView) widgetPreviewView.findViewById(R.id.week_day_text_view);
        mTempTextView = (TextView) widgetPreviewView.findViewById(R.id.temp_text_view);
        mLocationTextView = (TextView) widgetPreviewView.findViewById(R.id.current_location_text_view);
        mDescriptionTextView = (TextView) widgetPreviewView.findViewById(R.id.description_text_view);
        mForecastConditionImageView = (ImageView) widgetPreviewView.findViewById(R.id.weather_icon_image_view);
        mWidgetBackImageView = (ImageView) widgetPreviewView.findViewById(R.id.widget_back_layout);

        addPreviewView(widgetPreviewView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void setPreviewDataIntoViews() {
        // The time shows the current clock, while the day, temperature and description are fixed
        // samples.
        mTimeTextView.setText(mSimpleTimeFormat.format(System.currentTimeMillis()));
        mDayOfWeekTextView.setText("Monday");

        if (mWidgetSettingsModel != null) {
            setWidgetStyle(mWidgetBackImageView, mTimeTextView, mDayOfWeekTextView, mTempTextView, mLocationTextView, mDescriptionTextView);
            setForecastConditionIcons(mForecastConditionImageView);

            String degree = getResources().getString(R.string.unit_degree);
            // A fixed 12 followed by the unit_degree string resource.
            mTempTextView.setText(String.format("12%s", degree));
            mDescriptionTextView.setText("Clear sky");
            // The layout's own location text stays unless a city name is stored.
            if (mWidgetSettingsModel.getCityname() != null) {
                mLocationTextView.setText(mWidgetSettingsModel.getCityname());
            }
        }
    }
}

/*
 * Builds the daily-forecast widget preview for the shared configuration screen. inflatePreviewView
 * inflates the widget layout, caches the location label, background image and five day slots in
 * parallel arrays, and hands the view to addPreviewView. setPreviewDataIntoViews then styles those
 * cached views and fills them with sample text. It reads the arrays that inflatePreviewView fills,
 * so it relies on that method having run first.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qualelix.weather.forecast.R;

public class DailyWidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity {
    /**
     * Parallel arrays of length 5, where index 0 is the current-day slot and indices 1 to 4 are
     * the following days; findViewItems fills one index in all three arrays at once.
     */
    private TextView[] mDaysTextView = new TextView[5];
    private TextView[] mDaysTempTextView = new TextView[5];
    private ImageView[] mForecastConditionImageView = new ImageView[5];
    private TextView mLocationTextView;
    private ImageView mWidgetBackImageView;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void inflatePreviewView(LayoutInflater inflater) {
        final View widgetPreviewView = inflater.inflate(R.layout.weather_daily_forecast_widget, null);
        mLocationTextView = (TextView) widgetPreviewView.findViewById(R.id.current_location_text_view);

        // dayCount is pre-incremented in each later call, so the five calls receive indices 0, 1,
        // 2, 3 and 4. A sixth call would reach index 5 and overflow the arrays.
        int dayCount = 0;
        findViewItems(dayCount, widgetPreviewView, R.id.current_temp_text_view, R.id.current_day_night_text_view, R.id.current_condition_image_view);
        findViewItems(++dayCount, widgetPreviewView, R.id.second_day_text_view, R.id.second_day_night_text_view, R.id.second_condition_image_view);
        findViewItems(++dayCount, widgetPreviewView, R.id.third_day_text_view, R.id.third_day_night_text_view, R.id.third_condition_image_view);
        findViewItems(++dayCount, widgetPreviewView, R.id.fourth_day_text_view, R.id.fourth_day_night_text_view, R.id.fourth_condition_image_view);
        findViewItems(++dayCount, widgetPreviewView, R.id.fifth_day_text_view, R.id.fifth_day_night_text_view, R.id.fifth_condition_image_view);

        mWidgetBackImageView = (ImageView) widgetPreviewView.findViewById(R.id.widget_back_layout);

        addPreviewView(widgetPreviewView);
    }

    /**
     * Stores the three views of one day slot at the same index of each array. An index outside 0
     * to 4 throws ArrayIndexOutOfBoundsException.
     */
    private void findViewItems(int index, View widgetPreviewView, int daysTextViewId, int daysTempTextViewId, int forecastConditionImageView) {
        mDaysTextView[index] = (TextView) widgetPreviewView.findViewById(daysTextViewId);
        mDaysTempTextView[index] = (TextView) widgetPreviewView.findViewById(daysTempTextViewId);
        mForecastConditionImageView[index] = (ImageView) widgetPreviewView.findViewById(forecastConditionImageView);
    }

    @Override
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    protected void setPreviewDataIntoViews() {
        setForecastConditionIcons(mForecastConditionImageView);

        setWidgetStyle(mWidgetBackImageView, mLocationTextView);
        setWidgetTextStyle(mDaysTextView);
        setWidgetTextStyle(mDaysTempTextView);

        // The city name replaces the label only when a settings model exists and carries a
        // non-null name; otherwise the layout's own text stays.
        if (mWidgetSettingsModel != null && mWidgetSettingsModel.getCityname() != null) {
            mLocationTextView.setText(mWidgetSettingsModel.getCityname());
        }

        String degree = getResources().getString(R.string.unit_degree);

        // Every slot gets the sample high/low "12/5", with the unit_degree string after each
        // number.
        for (int i = 0; i < 5; i++) {
            mDaysTempTextView[i].setText(String.format("12%s/5%s", degree, degree));
        }
        // Slot 0's label shows a sample temperature instead of a day name, while slots 1 to 4 get
        // fixed weekday abbreviations.
        mDaysTextView[0].setText(String.format("12%s", degree));
        mDaysTextView[1].setText("Tu");
        mDaysTextView[2].setText("We");
        mDaysTextView[3].setText("Th");
        mDaysTextView[4].setText("Fr");

    }
}

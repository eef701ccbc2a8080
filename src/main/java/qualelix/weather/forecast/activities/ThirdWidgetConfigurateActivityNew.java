/*
 * Supplies the preview for the third widget layout to the shared configuration base activity.
 * inflatePreviewView inflates the layout, caches its views and hands the root to addPreviewView.
 * setPreviewDataIntoViews then fills fixed sample values and delegates the styling to the base
 * class's setWidgetStyle and setForecastConditionIcons. The cached views are set only in
 * inflatePreviewView, so it must run before setPreviewDataIntoViews.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class ThirdWidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity
{
    private ImageView mWidgetBackImageView;
    private ImageView mForecastConditionImageView;
    private TextView mTempTextView;
    private TextView mUnitsTextView;
    private TextView mDescriptionTextView;
    private TextView mMinMaxTempTextView;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void inflatePreviewView(LayoutInflater inflater) {

        // No parent is passed, so the view stays detached until addPreviewView attaches it.
        View widgetPreviewView = inflater.inflate(R.layout.weather_third_widget, null);

        mTempTextView = (TextView) widgetPreviewView.findViewById(R.id.temp_text_view);
        mUnitsTextView = (TextView) widgetPreviewView.findViewById(R.id.temp_unit_text_view);
        mDescriptionTextView = (TextView) widgetPreviewView.findViewById(R.id.description_text_view);
        mMinMaxTempTextView = (TextView) widgetPreviewView.findViewById(R.id.min_max_temp_text_view);
        mForecastConditionImageView = (ImageView) widgetPreviewView.findViewById(R.id.weather_icon_image_view);
        mWidgetBackImageView = (ImageView) widgetPreviewView.findViewById(R.id.widget_back_layout);

        addPreviewView(widgetPreviewView);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    @Override
    protected void setPreviewDataIntoViews() {

        String degree = getResources().getString(R.string.unit_degree);

        mTempTextView.setText("2" + degree);
        // Preferences are initialised before the temperature-unit index is read.
        SharedPreferences.sharedPreferencesInit(this);
        mUnitsTextView.setText(TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp()).getStringResValue());
        mDescriptionTextView.setText("Clear sky");
        // Produces sample text such as "12°/8° <real-feel label> 11°", using the degree sign from
        // resources.
        mMinMaxTempTextView.setText(String.format("%d%s/%d%s %s %d%s", 12, degree, 8,
                degree, getResources().getString(R.string.realfeel_text), 11, degree));

        setWidgetStyle(mWidgetBackImageView, mTempTextView, mUnitsTextView, mDescriptionTextView);
        setForecastConditionIcons(mForecastConditionImageView);
    }
}

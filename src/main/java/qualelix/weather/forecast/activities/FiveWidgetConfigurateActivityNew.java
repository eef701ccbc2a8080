/*
 * Builds the preview for the single-day widget on the shared configuration screen.
 * inflatePreviewView caches the temperature, location, description, icon and background views and
 * passes the layout to addPreviewView. setPreviewDataIntoViews styles them and fills sample
 * values.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qualelix.weather.forecast.R;

public class FiveWidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity {
    private TextView mTempTextView;
    private TextView mLocationTextView;
    private TextView mDescriptionTextView;
    private ImageView mForecastConditionImageView;
    private ImageView mWidgetBackImageView;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void inflatePreviewView(LayoutInflater inflater) {
        final View widgetPreviewView = inflater.inflate(R.layout.weather_five_widget, null);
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
        // Without a settings model, nothing is styled or filled, so the preview keeps the layout's
        // own content.
        if (mWidgetSettingsModel != null) {
            setWidgetStyle(mWidgetBackImageView, mTempTextView, mLocationTextView, mDescriptionTextView);
            setForecastConditionIcons(mForecastConditionImageView);

            String degree = getResources().getString(R.string.unit_degree);
            // The sample temperature is "12" followed by the unit_degree string.
            mTempTextView.setText(String.format("12%s", degree));
            mDescriptionTextView.setText("Clear sky");

            // The location label changes only when the model has a non-null city name.
            if (mWidgetSettingsModel.getCityname() != null) {
                mLocationTextView.setText(mWidgetSettingsModel.getCityname());
            }
        }
    }
}

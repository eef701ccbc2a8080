/*
 * Builds the preview for the fourth widget style inside the shared configuration screen from
 * WidgetConfigurateAbstractActivity. inflatePreviewView inflates the widget layout and hands it to
 * addPreviewView, which centres it in mWidgetPreviewRelativeLayout; it then keeps references to
 * the temperature text, the condition icon and the background image. setPreviewDataIntoViews fills
 * those views with sample data and the current style, so inflatePreviewView must run first or the
 * fields are still null.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qualelix.weather.forecast.R;

public class FourWidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity {
    private TextView mTempTextView;
    private ImageView mForecastConditionImageView;
    private ImageView mWidgetBackImageView;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void inflatePreviewView(LayoutInflater inflater) {
        // Inflated with a null root, so the XML root's layout params are not applied;
        // addPreviewView supplies wrap-content params instead.
        View widgetPreviewView = inflater.inflate(R.layout.weather_fourth_widget, null);
        addPreviewView(widgetPreviewView);
        mTempTextView = (TextView) widgetPreviewView.findViewById(R.id.temp_text_view);
        mForecastConditionImageView = (ImageView) widgetPreviewView.findViewById(R.id.weather_icon_image_view);
        mWidgetBackImageView = (ImageView) widgetPreviewView.findViewById(R.id.widget_back_layout);
    }

    @Override
    protected void addPreviewView(View widgetPreviewView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mWidgetPreviewRelativeLayout.addView(widgetPreviewView, params);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void setPreviewDataIntoViews() {
        // A fixed sample temperature of 12 followed by the unit_degree string; the preview never
        // shows real weather.
        mTempTextView.setText(String.format("12%s", getResources().getString(R.string.unit_degree)));
        setWidgetStyle(mWidgetBackImageView, mTempTextView);
        setForecastConditionIcons(mForecastConditionImageView);
    }
}

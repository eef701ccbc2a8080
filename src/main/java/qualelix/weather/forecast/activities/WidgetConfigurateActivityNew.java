/*
 * Provides the concrete preview for the widget configuration screen built on
 * WidgetConfigurateAbstractActivity. inflatePreviewView inflates the real weather_widget layout,
 * keeps its time, date, description, icon and background views, and passes the view to
 * addPreviewView. setPreviewDataIntoViews fills those views and therefore depends on
 * inflatePreviewView having run first.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import qualelix.weather.forecast.R;

public class WidgetConfigurateActivityNew extends WidgetConfigurateAbstractActivity {

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void inflatePreviewView(LayoutInflater inflater) {

		// 24-hour time and a short weekday/day/month date, both formatted in the default locale.
		mSimpleTimeFormat = new SimpleDateFormat("HH:mm");
		mSimpleDateFormat = new SimpleDateFormat("EEE, d MMM");

		View widgetPreviewView = inflater.inflate(R.layout.weather_widget, null);
		mTimeTextView = (TextView)widgetPreviewView.findViewById(R.id.time_text_view);
		mDateTextView = (TextView)widgetPreviewView.findViewById(R.id.date_text_view);
		mDescriptionTextView = (TextView)widgetPreviewView.findViewById(R.id.description_text_view);
		mForecastConditionImageView = (ImageView)widgetPreviewView.findViewById(R.id.weather_icon_image_view);
		mWidgetBackImageView = (ImageView)widgetPreviewView.findViewById(R.id.widget_back_layout);

		addPreviewView(widgetPreviewView);
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected void setPreviewDataIntoViews() {

		// Time and date always show the current moment; the style, icons and description follow
		// only once settings are loaded.
		mTimeTextView.setText(mSimpleTimeFormat.format(System.currentTimeMillis()));
		mDateTextView.setText(mSimpleDateFormat.format(System.currentTimeMillis()));
		if(mWidgetSettingsModel != null) {

			setWidgetStyle(mWidgetBackImageView, mTimeTextView, mDateTextView, mDescriptionTextView);
			setForecastConditionIcons(mForecastConditionImageView);

			String degree = getResources().getString(R.string.unit_degree);

			if(mWidgetSettingsModel.getCityname() != null) {
				// Fixed sample temperatures with the degree unit, prefixed by the city name when
				// one is saved.
				mDescriptionTextView.setText(String.format("%s -6%s/-8%s", mWidgetSettingsModel.getCityname(), degree,
						degree));
			}
			else mDescriptionTextView.setText(String.format("-6%s/-8%s", degree, degree));
		}
	}

	private TextView mTimeTextView;
	private TextView mDateTextView;
	private TextView mDescriptionTextView;
	private ImageView mForecastConditionImageView;
	private ImageView mWidgetBackImageView;

	private SimpleDateFormat mSimpleDateFormat;
	private SimpleDateFormat mSimpleTimeFormat;
}

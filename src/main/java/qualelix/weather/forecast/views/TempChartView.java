/*
 * Draws an hourly temperature chart, one fixed-width slot per value, intended to sit inside a
 * HorizontalScrollView. setWeatherValues turns forecast models into temperatures, time labels and
 * icon ids, then calls setValues, which converts the temperatures to the user's unit and finds
 * their minimum and maximum. initSizes derives paddings, text sizes, the icon size, the vertical
 * scale and the slot width from screen density and mHeight, and widens mWidth to fit every slot.
 * onDraw walks the slots left to right, drawing the connecting line, icon, guide line, temperature
 * text and time label for each.
 */
package qualelix.weather.forecast.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.text.SimpleDateFormat;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class TempChartView extends View {

	private int mWidth;
	private int mHeight;
	// Width of the last measure spec; mWidth itself may be widened past it.
	private int mSpecWidth;

	/**
	 * Holds converted temperatures; setValues rewrites the passed array in place, so the caller's
	 * array ends up holding converted values.
	 */
	private float[] mValues;
	/**
	 * Icon resource per slot, indexed like mValues; a zero entry, or an array shorter than
	 * mValues, leaves that slot without an icon.
	 */
	private int[] mIconsRes;
	private String[] mBottomText;

	private float leftPadding;

	private float mMinValue;
	private float mMaxValue;
	/**
	 * Pixels per degree above mMinValue, scaling the value range onto a band as tall as the icon.
	 */
	private float mFactor;
	private float mBitmapSize;

	private SimpleDateFormat mTimeFormat;

	private float mPointRadius;

	private float mAreaHeight;

	private float mLeftRightDrawingPadding;
	private float mTopBottomDrawingPadding;

	/**
	 * Width of one slot; point i is centred at mLeftRightDrawingPadding + (i + 0.5) *
	 * mValueAreaWidth.
	 */
	private float mValueAreaWidth;

	private String mPostTempText;

	private Paint mTextPaint;
	private Paint mTempTextPaint;
	private Paint mChartPaint;
	private Paint mSubchartLinePaint;
	private Paint mBitmapPaint;
	private Paint mChartPointPaint;

	public TempChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TempChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TempChartView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {

		// Software layer, because drawing uses path clipping
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		mTimeFormat = new SimpleDateFormat("HH:mm");
		mPostTempText = getResources().getString(R.string.unit_degree);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTempTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mChartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSubchartLinePaint = new Paint();
		mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mChartPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mChartPointPaint.setStyle(Paint.Style.FILL);

		mTextPaint.setColor(getResources().getColor(R.color.text_color));
		mTempTextPaint.setColor(getResources().getColor(R.color.text_color));
		mChartPaint.setColor(getResources().getColor(R.color.chart_line_color));
		mSubchartLinePaint.setColor(getResources().getColor(
				R.color.subchart_line_color));
		mChartPointPaint.setColor(getResources().getColor(R.color.point_color));
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are recomputed only when the spec's width or height differs from the last one
		// seen; mWidth is first reset to the spec width, and initSizes then widens it to fit the
		// slots.
		if (MeasureSpec.getSize(widthMeasureSpec) != mSpecWidth
				|| mHeight != MeasureSpec.getSize(heightMeasureSpec)) {
			mSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
			mWidth = mSpecWidth;
			mHeight = MeasureSpec.getSize(heightMeasureSpec);

			initSizes();

			setMeasuredDimension(mWidth, mHeight);

			if (getParent() != null
					&& getParent() instanceof HorizontalScrollView) {

				// Re-attach the view to the parent scroll view after resizing
				final HorizontalScrollView parent = (HorizontalScrollView) getParent();
				// Posting the re-add runs it after the current measure pass rather than changing
				// the parent's children during it.
				parent.post(new Runnable() {
					@Override
					public void run() {
						parent.removeAllViews();
						parent.addView(TempChartView.this);
						parent.requestDisallowInterceptTouchEvent(true);
					}
				});
			}
		} else {
			// The same spec keeps the last size, widened to fit every value slot.
			setMeasuredDimension(mWidth, mHeight);
		}
	}

	public void setValues(float[] values) {
		mValues = values;
		if (mValues != null && mValues.length > 0) {
			// Starting from the float extremes lets the first value set both min and max; null or
			// empty input keeps the previous min, max and sizes and only redraws.
			mMinValue = Float.MAX_VALUE;
			mMaxValue = -Float.MAX_VALUE;

			TempUnitsEnum tempUnitsEnum = TempUnitsEnum
					.getItemFromIndex(SharedPreferences.getUnitsTemp());

			for (int i = 0; i < mValues.length; i++) {
				mValues[i] = (float) tempUnitsEnum.getConvertedValue(mValues[i]);
				mMinValue = Math.min(mMinValue, mValues[i]);
				mMaxValue = Math.max(mMaxValue, mValues[i]);
			}

			initSizes();

			setMeasuredDimension(mWidth, mHeight);

		}
		invalidate();
	}

	public void setWeatherValues(List<CurrentBaseWeatherModel> weatherValues) {
		float[] tempValues = null;
		if (weatherValues != null) {
			tempValues = new float[weatherValues.size()];
			mBottomText = new String[weatherValues.size()];
			mIconsRes = new int[weatherValues.size()];
			for (int i = 0; i < weatherValues.size(); i++) {
				tempValues[i] = (float) weatherValues.get(i).getTemp();
				mBottomText[i] = mTimeFormat.format(weatherValues.get(i)
						.getDateMillis());
				// Icons always use style index 0 and treat conditions as OpenWeatherMap data,
				// whatever the widget's own settings are.
				WidgetStyleIconEnum widgetStyleIcon = WidgetStyleIconEnum
						.getIconsConstant(0);
				boolean isDay = WeatherConditionEnum.isDay(
						weatherValues.get(i), WeatherApiEnum.OPENWEATHERMAP);
				mIconsRes[i] = widgetStyleIcon.getIdIcon(WeatherConditionEnum
						.getCurrentCondition(weatherValues.get(i).getIcon(),
								WeatherApiEnum.OPENWEATHERMAP), isDay);
			}
		} else {
			mBottomText = null;
			mIconsRes = null;
			setValues(null);
		}
		setValues(tempValues);
	}

	private void initSizes() {
		float paddingMultiplier = 3f;
		mTopBottomDrawingPadding = getResources().getDisplayMetrics().density * 8;
		mLeftRightDrawingPadding = getResources().getDisplayMetrics().density * 6;
		final float textSize = getResources().getDisplayMetrics().density * 13;
		final float tempTextSize = getResources().getDisplayMetrics().density * 15;

		// At density 2 and height 300 the paddings are 16 and 12 and the text sizes 26 and 30, so
		// mAreaHeight = 300 - (48 + 30 + 26) = 196; half of it, 98, becomes both the chart band
		// and the icon size.
		mAreaHeight = mHeight
				- (mTopBottomDrawingPadding * paddingMultiplier + tempTextSize + textSize);

		float mHeightChartArea = mAreaHeight * 0.5f;
		mBitmapSize = mHeightChartArea;

		// When every value is equal, or before any values are set, max - min is 0: the factor is
		// then 0 and every value sits on the lowest line.
		mFactor = (mMaxValue == mMinValue) ? 0 : mHeightChartArea / (mMaxValue - mMinValue);

		// With tempTextSize 30 the chart line is 4 px wide, points have radius 6 and guide lines
		// are 4/3 px wide.
		final float mLineStrokeWidht = tempTextSize / 7.5f;
		mPointRadius = mLineStrokeWidht * 1.5f;

		mTextPaint.setTextSize(textSize);
		mTempTextPaint.setTextSize(tempTextSize);
		mChartPaint.setStrokeWidth(mLineStrokeWidht);
		mSubchartLinePaint.setStrokeWidth(mLineStrokeWidht / 3);

		// Each slot fits the widest of a time label, the icon, or the rounded maximum plus two
		// degree signs, then doubles; a 98 px icon gives at least 196, and 24 values give mWidth =
		// round(196 * 24 + 24) = 4728.
		mValueAreaWidth = Math.max(
				Math.max(mTextPaint.measureText("00:00"), mBitmapSize),
				mTempTextPaint.measureText(String.valueOf(Math
						.round(mMaxValue)))
						+ mTempTextPaint.measureText(mPostTempText) * 2f);
		mValueAreaWidth *= 2;

		if (mValues != null && mValues.length > 0) {
			mWidth = Math.round(mValueAreaWidth * mValues.length
					+ mLeftRightDrawingPadding * 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mValues != null && mValues.length > 0) {

			// In the example, the time baseline sits at 300, the icon bottom at 274, and the
			// minimum temperature at 274 - (98 + 32) = 144.
			final float textChartAreaY = mHeight;
			float hourIconAreaY = textChartAreaY - mTextPaint.getTextSize();
			float temperatureAreaY = hourIconAreaY
					- (mBitmapSize + mTopBottomDrawingPadding * 2);

			float xValue = mLeftRightDrawingPadding + mValueAreaWidth / 2;
			float xIconValue = xValue;
			// A value of 24 with min 10 and factor 7 is lifted 98 px, to y 46, the top of the
			// chart band.
			float drawingValue = (mValues[0] - mMinValue) * mFactor;
			float nextDrawingValue = 0;

			RectF bitmapRect = new RectF();
			Path path = new Path();

			for (int i = 0; i < mValues.length; i++) {
				// The matching restore undoes this slot's clip, so its XOR holes do not carry over
				// into the next slot.
				canvas.save();

				// The XOR clip cuts a disk of half the point radius around the current point, plus
				// one of three quarters around the next point, so the connecting line stops short
				// of both and the filled point is drawn as a ring.
				path.addCircle(xValue, temperatureAreaY - drawingValue,
						mPointRadius * 0.5f, Path.Direction.CCW);
				if (i < mValues.length - 1) {

					nextDrawingValue = (mValues[i + 1] - mMinValue) * mFactor;
					xValue += mValueAreaWidth;
					path.addCircle(xValue, temperatureAreaY - nextDrawingValue,
							mPointRadius * 0.75f, Path.Direction.CCW);

					canvas.clipPath(path, Region.Op.XOR);
					canvas.drawLine(xIconValue, temperatureAreaY - drawingValue,
							xValue, temperatureAreaY - nextDrawingValue,
							mChartPaint);
				} else {
					canvas.clipPath(path, Region.Op.XOR);
				}

				if (mIconsRes != null && mIconsRes.length > i
						&& mIconsRes[i] != 0) {
					// The bitmap is decoded again on every draw and recycled once it has been
					// scaled into the icon rectangle.
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							mIconsRes[i]);
					if (bmp != null) {
						bitmapRect.set(xIconValue - mBitmapSize / 2,
								hourIconAreaY - mBitmapSize, xIconValue
										+ mBitmapSize / 2, hourIconAreaY);
						canvas.drawBitmap(bmp, null, bitmapRect, mBitmapPaint);
						bmp.recycle();
					}
				}

				// The vertical guide runs from the point down to half a padding above the icon
				// top; in the example, from y 46 to 274 - (98 + 8) = 168.
				canvas.drawLine(
						xIconValue,
						temperatureAreaY - drawingValue,
						xIconValue,
						hourIconAreaY
								- (mBitmapSize + mTopBottomDrawingPadding
										/ 2), mSubchartLinePaint);

				String tempString = String.valueOf(Math.round(mValues[i]));
				// Only the number's width is used for centring, so the digits, not the degree
				// sign, sit over the point; the baseline is one padding above the point.
				canvas.drawText(tempString + mPostTempText, xIconValue
						- mTempTextPaint.measureText(tempString) / 2,
						temperatureAreaY - (mTopBottomDrawingPadding
								+ drawingValue), mTempTextPaint);
				canvas.drawCircle(xIconValue, temperatureAreaY - drawingValue,
						mPointRadius, mChartPointPaint);

				path.reset();

				canvas.restore();

				// Drawing after restore keeps the time labels outside the slot's clip holes.
				if (mBottomText != null && mBottomText.length > i) {
					tempString = mBottomText[i];
					canvas.drawText(tempString, xIconValue
							- mTextPaint.measureText(tempString) / 2,
							textChartAreaY, mTextPaint);
				}

				// Carries the next point forward; nextDrawingValue is only updated while a next value
				// exists.
				xIconValue = xValue;
				drawingValue = nextDrawingValue;
			}

			path.reset();
			path.close();
		}
	}
}

/*
 * Draws a horizontally scrolling temperature chart with one column per forecast entry: a point on
 * a polyline, the rounded temperature above it, a weather icon and an HH:mm time label below.
 * setWeatherValues turns model entries into temperatures, labels and icon ids, and hands the
 * temperatures to setValues. setValues converts units, finds the range and calls initSizes, which
 * sets the column width and the total content width. onDraw, the scroll range and the fling bounds
 * all read those sizes. onTouchEvent waits until a drag passes 25 px, then either forwards
 * vertical drags to the nearest ScrollView ancestor or scrolls the chart itself through the
 * GestureDetector and Scroller, with computeScroll stepping each fling.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.text.SimpleDateFormat;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class ScrollingTempChartView extends View {

    /**
     * Runs fling animations; onFling starts them and computeScroll steps them.
     */
    private Scroller mScroller;
    /**
     * Turns horizontal drags and flings into scrollBy and mScroller.fling calls through
     * ViewGeastureListener.
     */
    private GestureDetector mGestureDetector;

    //region initial params
    private Paint mTextPaint;
    private Paint mTempTextPaint;
    private Paint mChartPaint;
    private Paint mSubchartLinePaint;
    private Paint mBitmapPaint;
    private Paint mChartPointPaint;
    private SimpleDateFormat mTimeFormat;
    private String mPostTempText;
    //endregion

    //region interaction params
    private float mX;
    private float mY;
    /**
     * Null while the drag direction is undecided, true for horizontal and false for vertical;
     * ACTION_DOWN and ACTION_UP reset it.
     */
    private Boolean isHorizontalScroll;
    /**
     * Nearest ScrollView and SwipeRefreshLayout ancestors, looked up in onMeasure; each stays null
     * if absent, and every use checks for that.
     */
    private ScrollView mParentScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    //endregion

    //region temperature params
    private float[] mValues;
    /**
     * Range of mValues that sets the vertical scale in initSizes and onDraw; setValues leaves it
     * unchanged when given null or an empty array.
     */
    private float mMaxValue;
    private float mMinValue;
    private float mFactor;// rate between shown temperature value and length on canvas
    //endregion

    //region drawing params
    private float mTopBottomDrawingPadding;// padding between chart and top and bottom of canvas
    private float mLeftRightDrawingPadding;// padding between first point and left of canvas
    private float mAreaHeight;// heights of chart area
    private int mHeight;// height of whole view
    private float mBitmapSize;// size of icons and picture of chart points
    private float mPointRadius;// radius value of chart points
    private float mValueAreaWidth;// width of area between two values of temperature on chart
    private String[] mBottomText;// array of text below the chart
    private int[] mIconsRes;// array of id icons resources
    /**
     * Starts as the measured width, but once values exist initSizes replaces it with the full
     * content width, which the scroll range, the clamping on release and the fling bounds use.
     */
    private int mWidth;// width of whole view
    //endregion

    //region class constructors
    public ScrollingTempChartView(Context context) {
        super(context);
        init(context);
    }

    public ScrollingTempChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollingTempChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    //endregion

    //region over-wrote methods
    @Override
    public void computeScroll() {
        // While a fling runs, moves to the Scroller's current x with y pinned to 0 and reports the
        // change through onScrollChanged. It then posts an invalidate so this runs again on the
        // next frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = mScroller.getCurrX();
            scrollTo(x, 0);
            if (oldX != getScrollX() || oldY != getScrollY()) {
                onScrollChanged(getScrollX(), 0, oldX, 0);
            }
            postInvalidate();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Content width rather than view width, so the horizontal scrollbar shows the visible
        // share of the whole chart.
        return mWidth;
    }


    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Screen position of this view; forwarded copies use x 0 and y as view top plus local y,
        // so the parent ScrollView only sees vertical motion.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A new gesture: forget the old direction, remember the start, and give the down event to
        // both the detector and the parent ScrollView so either can take over once the direction
        // is known.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            isHorizontalScroll = null;

            mY = ev.getY();
            mX = ev.getX();
            MotionEvent event = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), 0, location[1] + ev.getY(), ev.getMetaState());
            MotionEvent gestureEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), ev.getX(), ev.getY(), ev.getMetaState());
            mGestureDetector.onTouchEvent(gestureEvent);
            if (mParentScrollView != null) {
                mParentScrollView.onTouchEvent(event);
            }
        }

        if (isHorizontalScroll == null) {
            int moveX = Math.abs((int) (mX - ev.getX()));
            int moveY = Math.abs((int) (ev.getY() - mY));

            Log.e("tag", "onTouchEvent: " + moveX + " " + moveY);

            // The direction is fixed once either axis moves more than 25 px: dx 30 with dy 10
            // picks horizontal, dx 10 with dy 40 picks vertical. It then holds until ACTION_UP.
            if (moveX > 25 || moveY > 25) {
                isHorizontalScroll = moveX > moveY;
            }
        }

        if (isHorizontalScroll != null) {
            // Vertical drag: the same screen-relative copy goes to the parent ScrollView, so the
            // page scrolls instead of the chart.
            if (!isHorizontalScroll) {
                Log.e("tag", "onTouchEvent: ");

                if (mParentScrollView != null) {
                    Log.e("tag", "onTouchEvent: ");
                    MotionEvent event = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), ev.getAction(), 0, location[1] + ev.getY(), ev.getMetaState());
                    mParentScrollView.onTouchEvent(event);
                }
            } else {
                mGestureDetector.onTouchEvent(ev);
                if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (mParentScrollView != null) {
                        mParentScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                    }
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                }
                if (!mGestureDetector.onTouchEvent(ev)) {
                    // Release without a fling pulls the offset back into 0..mWidth - getWidth();
                    // with 7128 px of content in a 1080 px view, an offset of 6200 snaps to 6048
                    // and -40 snaps to 0.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        int x = getScrollX();
                        if (getScrollX() < 0) {
                            x = 0;
                        } else if (getScrollX() > mWidth - getWidth()) {
                            x = mWidth - getWidth();
                        }
                        if (x != getScrollX()) {
                            scrollTo(x, 0);
                        }
                        if (mParentScrollView != null) {
                            mParentScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                } else {
                    return true;
                }
            }
            // End of gesture: clear the start point and direction so the next ACTION_DOWN decides
            // afresh.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mX = mY = 0;
                isHorizontalScroll = null;
            }
        }
        // Consumes every event so this view keeps receiving the rest of the gesture.
        return true;
    }
    //endregion

    //region initial methods
    @SuppressLint("SimpleDateFormat")
    private void init(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new ViewGeastureListener());
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(false);

        // Formats each entry's date millis as the time label under its column.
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
        mSubchartLinePaint.setColor(getResources().getColor(R.color.subchart_line_color));
        mChartPointPaint.setColor(getResources().getColor(R.color.point_color));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Layout is recomputed and ancestors are searched again only when the spec size differs
        // from the stored size.
        if ((mWidth != MeasureSpec.getSize(widthMeasureSpec)) || mHeight != MeasureSpec.getSize(heightMeasureSpec)) {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(mWidth, mHeight);
            initSizes();

            // Walks up the parent chain to the first ScrollView; setting viewParent to null ends
            // the loop early.
            ViewParent viewParent = getParent();
            while (viewParent != null) {
                if (viewParent instanceof ScrollView) {
                    mParentScrollView = (ScrollView) viewParent;
                    viewParent = null;
                } else {
                    viewParent = viewParent.getParent();
                }
            }

            // The same walk, done separately, finds the first SwipeRefreshLayout, whichever side
            // of the ScrollView it sits on.
            viewParent = getParent();
            while (viewParent != null) {
                if (viewParent instanceof SwipeRefreshLayout) {
                    mSwipeRefreshLayout = (SwipeRefreshLayout) viewParent;
                    viewParent = null;
                } else {
                    viewParent = viewParent.getParent();
                }
            }
        }
    }
    //endregion

    //region setter
    public void setValues(float[] values) {
        // The array is kept and converted in place, so the caller's array ends up holding
        // converted values.
        mValues = values;

        if (mValues != null && mValues.length > 0) {
            // Starting from the extremes lets the first value set both min and max.
            mMinValue = Float.MAX_VALUE;
            mMaxValue = -Float.MAX_VALUE;

            TempUnitsEnum unitsTemp = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
            for (int i = 0; i < mValues.length; i++) {
                mValues[i] = (float) unitsTemp.getConvertedValue(mValues[i]);
                mMinValue = Math.min(mMinValue, mValues[i]);
                mMaxValue = Math.max(mMaxValue, mValues[i]);
            }
            // Column width depends on the text width of the rounded maximum, so sizes are
            // recomputed for the new range.
            initSizes();
        }

        invalidate();
    }

    public void setWeatherValues(List<CurrentBaseWeatherModel> values) {
        float[] floatValues = null;
        if (values != null) {
            // The three arrays are filled index for index, so column i shows the temperature,
            // label and icon of entry i.
            floatValues = new float[values.size()];
            mBottomText = new String[values.size()];
            mIconsRes = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                floatValues[i] = (float) values.get(i).getTemp();
                mBottomText[i] = mTimeFormat.format(values.get(i).getDateMillis());

                // Icon style index 0 and the OpenWeatherMap condition mapping pick the drawable
                // id, with day or night decided per entry.
                WidgetStyleIconEnum widgetStyleIcon = WidgetStyleIconEnum.getIconsConstant(0);
                boolean isDay = WeatherConditionEnum.isDay(values.get(i), WeatherApiEnum.OPENWEATHERMAP);
                mIconsRes[i] = widgetStyleIcon.getIdIcon(WeatherConditionEnum.getCurrentCondition(values.get(i).getIcon(), WeatherApiEnum.OPENWEATHERMAP), isDay);
            }
        } else {
            mBottomText = null;
            mIconsRes = null;
            setValues(null);
        }
        setValues(floatValues);
    }
    //endregion

    //region initial sizes of dynamic params
    private void initSizes() {
        // Sizes scale with screen density. At density 2 the paddings are 16 and 12 px and the
        // texts 26 and 30 px, so a 400 px tall view gets a 296 px chart area and 148 px icons.
        mTopBottomDrawingPadding = 8 * getResources().getDisplayMetrics().density;
        mLeftRightDrawingPadding = 6 * getResources().getDisplayMetrics().density;
        float bottomTextSize = 13 * getResources().getDisplayMetrics().density;
        float topTextSize = 15 * getResources().getDisplayMetrics().density;
        // Three vertical paddings and both text heights are taken off the view height.
        mAreaHeight = mHeight - (mTopBottomDrawingPadding * 3 + topTextSize + bottomTextSize);
        mBitmapSize = mAreaHeight * 0.5f;
        // Pixels per degree: the highest value sits mBitmapSize above the lowest. A range of
        // 10..20 with 148 px gives 14.8 px per degree. Equal values all sit on the lowest line.
        mFactor = (mMaxValue == mMinValue) ? 0 : mBitmapSize / (mMaxValue - mMinValue);
        // A 30 px top text gives a 4 px line and 6 px points; guide lines are a third of the line
        // width.
        float lineStrokeWidth = topTextSize / 7.5f;
        mPointRadius = lineStrokeWidth * 1.5f;

        mTextPaint.setTextSize(bottomTextSize);
        mTempTextPaint.setTextSize(topTextSize);
        mChartPaint.setStrokeWidth(lineStrokeWidth);
        mSubchartLinePaint.setStrokeWidth(lineStrokeWidth / 3);

        // Each column is twice the widest of: a time label, an icon, or the rounded maximum plus
        // two degree suffixes. If the 148 px icon wins, a column is 296 px and 24 values need 296
        // * 24 + 2 * 12 = 7128 px.
        mValueAreaWidth = Math.max(Math.max(mTextPaint.measureText("00:00"), mBitmapSize), mTempTextPaint.measureText(String.valueOf(Math.round(mMaxValue))) + mTempTextPaint.measureText(mPostTempText) * 2);
        mValueAreaWidth *= 2;

        if (mValues != null && mValues.length > 0) {
            mWidth = Math.round(mValueAreaWidth * mValues.length + mLeftRightDrawingPadding * 2);
        }
    }
    //endregion

    //region class for listening movement on view
    private class ViewGeastureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, which matches scrollBy's
            // direction; y stays fixed.
            scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean canScroll = (getScrollX() < 0 && getScrollX() > mWidth) ? false : true;
            if (canScroll) {
                // Velocity is negated because a leftward swipe increases the scroll offset; x is
                // bounded to 0..mWidth - getWidth() and y to 0.
                mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, 0, 0, mWidth - getWidth(), 0, 0);
            }
            return canScroll;
        }
    }
    //endregion

    //region on drawing
    @Override
    protected void onDraw(Canvas canvas) {
        if (mValues != null && mValues.length > 0) {
            // Layout runs bottom-up: the time label baseline sits at the bottom, the icon's bottom
            // one text height above it, and the lowest temperature two paddings above the icon's
            // top.
            float mBottomY = mHeight;
            float mIconY = mBottomY - mTextPaint.getTextSize();
            float mChartY = mIconY - (mBitmapSize + mTopBottomDrawingPadding * 2);
            float mLastXOffset, mLastDrawingValue;
            // The first point is centred in its column: half a column plus the side padding.
            float mXStep = mValueAreaWidth / 2 + mLeftRightDrawingPadding;
            float mValue = (mValues[0] - mMinValue) * mFactor;
            RectF mDistRect = new RectF();
            Path clipPath = new Path();

            for (int i = 0; i < mValues.length; i++) {
                mLastXOffset = mXStep;
                mLastDrawingValue = mValue;
                canvas.save();
                // XOR against these circles cuts a 0.5-radius hole at this point and a 0.75-radius
                // hole at the next. The segment therefore stops short of the point centres, and
                // the filled point draws as a ring.
                clipPath.addCircle(mLastXOffset, mChartY - mLastDrawingValue, mPointRadius * 0.5f, Path.Direction.CCW);

                if (i < mValues.length - 1) {
                    mValue = (mValues[i + 1] - mMinValue) * mFactor;
                    mXStep += mValueAreaWidth;
                    clipPath.addCircle(mXStep, mChartY - mValue, mPointRadius * 0.75f, Path.Direction.CCW);
                    canvas.clipPath(clipPath, Region.Op.XOR);
                    canvas.drawLine(mLastXOffset, mChartY - mLastDrawingValue, mXStep, mChartY - mValue, mChartPaint);
                } else {
                    canvas.clipPath(clipPath, Region.Op.XOR);
                }

                if (mIconsRes != null && mIconsRes.length > i && mIconsRes[i] != 0) {
                    // Icons are decoded on each draw and recycled right after use.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mIconsRes[i]);
                    if (bitmap != null) {
                        mDistRect.set(mLastXOffset - mBitmapSize / 2, mIconY - mBitmapSize, mLastXOffset + mBitmapSize / 2, mIconY);
                        canvas.drawBitmap(bitmap, null, mDistRect, mBitmapPaint);
                        bitmap.recycle();
                    }
                }

                // A thin guide runs from the point down to half a padding above the icon.
                canvas.drawLine(mLastXOffset, mChartY - mLastDrawingValue, mLastXOffset, mIconY - (mBitmapSize + mTopBottomDrawingPadding / 2), mSubchartLinePaint);

                String value = String.valueOf(Math.round(mValues[i]));

                // Only the number is centred, with the degree suffix to its right, one padding
                // above the point.
                canvas.drawText(value + mPostTempText, mLastXOffset - mTempTextPaint.measureText(value) / 2, mChartY - (mTopBottomDrawingPadding + mLastDrawingValue), mTempTextPaint);
                canvas.drawCircle(mLastXOffset, mChartY - mLastDrawingValue, mPointRadius, mChartPointPaint);

                clipPath.reset();
                // Restoring the canvas before the time label keeps that text outside the circle
                // clip.
                canvas.restore();
                if (mBottomText != null && mBottomText.length > i) {
                    value = mBottomText[i];
                    canvas.drawText(value, mLastXOffset - mTextPaint.measureText(value) / 2, mBottomY, mTextPaint);
                }
            }
            clipPath.reset();
            clipPath.close();
        }
    }
    //endregion
}

/*
 * Draws a dashed half-ellipse for the daylight arc and a horizontal line through its ends, fills
 * the part left of the sun's position and places the sun on it. setTime, setCurrentTime or setDate
 * supply sunrise, sunset and the current time. initDataOfTime maps the current time to an angle
 * from 0 to π and starts a ValueAnimator that moves the sun from the left end to that angle over
 * two seconds. onMeasure makes the height half the width, and initSizes derives every size from
 * that height.
 */
package qualelix.weather.forecast.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.ThemesEnum;

public class SunsetView extends View {

    public static final long ANIMATION_DURATION = 2000L;
    public static final float MAX_DEGREE = 180;
    public static final float MAX_RADIANS = (float) Math.toRadians(MAX_DEGREE);

    private Paint mArcPaint;// paint for main arc of graphic
    private Paint mBottomLinePaint;// paint for horizontal line of graphic
    private Paint mFillPaint;// paint for filling area of horizontal line and left part of horizontal line
    private Paint mSunPaint;// paint for circle of sun
    private RectF mFillRectangle;// dimension of area for paint filling area
    private RectF mArcRectangle;// dimension of area for paint main arc of graphic
    private float mDrawingPadding;// default padding of all drawing elements
    private float mSunRadius;// radius of circle of sun
    /**
     * Target angle: 0 at sunrise and π at sunset, going below 0 or above π when now lies outside
     * the day.
     */
    private float mCurrentRadians;// radian of current day time
    /**
     * The angle actually drawn; it climbs to mCurrentRadians during the animation.
     */
    private float mAnimationCurrentRadians;// radian of current animated day time
    private int mWidth, mHeight;// width and height of View
    private long mStartMillis;// time (millis datetime) in which begins sunlight day period
    private long mEndMillis;// time (millis datetime) in which ends sunlight day period
    /**
     * -1 means unset, and initDataOfTime then falls back to the system clock.
     */
    private long mCurrentLocalTime=-1L;// time (millis datetime) of current time
    private long mGtmOffset;// gtm offset of City location
    private ValueAnimator mValueAnimator;// animator of graphic appearance

    //class constructors
    public SunsetView(Context context) {
        super(context);
        init();
    }

    public SunsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SunsetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);// width of View
        // A 1000 px wide view becomes 500 px tall.
        mHeight = mWidth / 2;// height of View is twice as smaller as width

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.getMode(heightMeasureSpec)));
        initSizes();
    }

    public void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Initialize graphic paints
        mBottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBottomLinePaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);

        // Initialize resources colors
        mBottomLinePaint.setColor(getResources().getColor(R.color.day_line_color));
        mArcPaint.setColor(getResources().getColor(R.color.day_line_color));
        mSunPaint.setColor(getResources().getColor(R.color.sun_color));
        mFillPaint.setColor(getResources().getColor(R.color.fill_area_color));

        // Initialize graphic animator
        mValueAnimator = new ValueAnimator();
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Caps the animated value at the target so the sun never passes it.
                if (mCurrentRadians <= value) {
                    mAnimationCurrentRadians = mCurrentRadians;
                } else {
                    mAnimationCurrentRadians = value;
                }
                SunsetView.this.invalidate();
            }
        });
    }

    private void initSizes() {
        setMeasuredDimension(mWidth, mHeight);
        // Set padding for all elements
        mDrawingPadding = mHeight / 10f;
        // Set radius and strokes sizes of all elements
        mSunRadius = mDrawingPadding / 2;
        mArcPaint.setStrokeWidth(mSunRadius / 5);
        mBottomLinePaint.setStrokeWidth(mSunRadius / 5);
        // Set dash effect for arc
        float mArcLength = (float) Math.PI * (mHeight - mDrawingPadding) * 90f / 180f;
        float mCountLines = 15f;
        float mDashWidth = mArcLength / mCountLines;
        float mSpacingWidth = mDashWidth / 3f;
        mDashWidth -= mSpacingWidth;
        mArcPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mSpacingWidth}, 0));
        // Set rectangle with arc
        mArcRectangle = new RectF(mDrawingPadding, mDrawingPadding / 2, mWidth - mDrawingPadding, mWidth - mDrawingPadding);
        // Set rectangle fill area
        mFillRectangle = new RectF(mArcRectangle);
        // Redraw graphic
        invalidate();
    }

    public void startAnimation() {
        // Animates only when now lies within the day and no animation is running; otherwise the
        // drawn angle keeps its last value.
        if (mCurrentRadians >= 0 && mCurrentRadians <= MAX_RADIANS && mValueAnimator != null && !mValueAnimator.isRunning()) {
            mAnimationCurrentRadians = 0;
            mValueAnimator.setDuration(ANIMATION_DURATION);
            mValueAnimator.setFloatValues(0, mCurrentRadians);
            mValueAnimator.start();
        }
    }

    public void setStyle(int arcResourceColor, int sunResourceColor, int fillingAreaResourceColor) {
        // Changes colors only; they show on the next redraw.
        mArcPaint.setColor(getResources().getColor(arcResourceColor));
        mSunPaint.setColor(getResources().getColor(sunResourceColor));
        mFillPaint.setColor(getResources().getColor(fillingAreaResourceColor));
    }

    public void setDate(long startMillis, long endMillis) {
        // Shifts both bounds by the last stored offset.
        mStartMillis = mGtmOffset + startMillis;
        mEndMillis = mGtmOffset + endMillis;

        initDataOfTime();
    }

    private void initDataOfTime() {

        if (mCurrentLocalTime < 0) {
            mCurrentLocalTime = System.currentTimeMillis();
        }

        // Degrees per millisecond of daylight. Sunrise 06:00 and sunset 18:00 give 180 over
        // 43,200,000 ms, so noon (21,600,000 ms in) maps to 90°, or π/2, the top of the arc.
        float degreeFromMillis = MAX_DEGREE / (mEndMillis - mStartMillis);
        float timeDiff = mCurrentLocalTime - mStartMillis;

        mCurrentRadians = (float) Math.toRadians(timeDiff * degreeFromMillis);
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x, y;

        // Now is before sunrise or after sunset: the arc, fill and line are drawn, but no sun.
        boolean isOutsideDay = (mAnimationCurrentRadians >= 0 && mAnimationCurrentRadians <= MAX_RADIANS && mStartMillis < mEndMillis && mCurrentLocalTime > mEndMillis) || (mAnimationCurrentRadians >= 0 && mAnimationCurrentRadians <= MAX_RADIANS && mStartMillis < mEndMillis && mCurrentLocalTime < mStartMillis);
        if (isOutsideDay) {
            // The sun's centre runs on a circle of radius nine paddings about (width/2, 9.5
            // paddings); angle 0 gives x 50 for width 1000, the arc's left edge, π/2 the top and π
            // the right edge.
            x = (mWidth) / 2f - (float) (mDrawingPadding * 9 * Math.cos(mAnimationCurrentRadians));
            y = mDrawingPadding * 9 - (float) (mDrawingPadding * 9 * Math.sin(mAnimationCurrentRadians)) + mDrawingPadding / 2;
            // Midway between half a padding and the arc box bottom, which is the height of the
            // arc's ends.
            float centerY = (mArcRectangle.bottom + mDrawingPadding / 2) / 2;

            // Cutting the clip box at the sun's x limits the fill to the part of the arc already
            // passed.
            mFillRectangle.right = x;

            canvas.save();
            canvas.clipRect(mFillRectangle);
            // With a fill paint and no centre, drawArc fills the region between the arc and its
            // chord, the horizontal diameter.
            canvas.drawArc(mArcRectangle, 0f, -180f, false, mFillPaint);
            canvas.restore();
            canvas.drawArc(mArcRectangle, 0f, -180f, false, mArcPaint);
            canvas.drawLine(0, centerY, mWidth, centerY, mBottomLinePaint);
        }

        // Now is within the day: the same drawing as above, plus the sun circle.
        boolean isNow = (mAnimationCurrentRadians >= 0 && mAnimationCurrentRadians <= MAX_RADIANS && mStartMillis < mEndMillis && mCurrentLocalTime <= mEndMillis && mCurrentLocalTime >= mStartMillis);
        if (isNow) {
            x = (mWidth) / 2f - (float) (mDrawingPadding * 9 * Math.cos(mAnimationCurrentRadians));
            y = mDrawingPadding * 9 - (float) (mDrawingPadding * 9 * Math.sin(mAnimationCurrentRadians)) + mDrawingPadding / 2;
            float centerY = (mArcRectangle.bottom + mDrawingPadding / 2) / 2;

            mFillRectangle.right = x;

            canvas.save();
            canvas.clipRect(mFillRectangle);
            canvas.drawArc(mArcRectangle, 0f, -180f, false, mFillPaint);
            canvas.restore();
            canvas.drawArc(mArcRectangle, 0f, -180f, false, mArcPaint);
            canvas.drawLine(0, centerY, mWidth, centerY, mBottomLinePaint);
            canvas.drawCircle(x, y, mSunRadius, mSunPaint);
        }
    }

    public void setCurrentTime(long currentLocalTime, long gtmOffset) {
        mCurrentLocalTime = currentLocalTime;
        mGtmOffset = gtmOffset;
        // Adds the offset to the current bounds, on top of any earlier shift; the current time
        // itself is compared unshifted.
        mStartMillis += gtmOffset;
        mEndMillis += gtmOffset;

        initDataOfTime();
    }

    public void setTime(long currentLocalTime, long gtmOffset, long sunrise, long sunset) {
        // Raw sunrise and sunset are stored first, so setCurrentTime applies the offset once.
        mStartMillis = sunrise;
        mEndMillis = sunset;

        setCurrentTime(currentLocalTime, gtmOffset);
    }

    public void setTheme(ThemesEnum selectedTheme) {
        mFillPaint.setColor(getResources().getColor(selectedTheme.getSunsetFillAreaColor()));
        postInvalidate();
    }
}

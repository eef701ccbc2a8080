package qualelix.weather.forecast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.AirPollutionEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

/**
 * This class is used to DRAW the progress bar of air pollution
 */
public class AirPollutionView extends View {

    /**
     * Values to DRAW progress bar and selection
     */
    private int mWidth;
    private int mHeight;
    /**
     * Color of blocks
     */
    private Paint mGradationPaint;
    /**
     * GradientPaint
     */
    private Paint mGradientPaint;
    /**
     * TextPaint
     */
    private Paint mTextPaint;
    /**
     * Values to draw progress
     */
    private float mValueFactor;
    private int[] mGradationValues;
    /**
     * Value to draw the current mCurrentValue element
     */
    private float mCurrentValue;
    /**
     * Current Theme
     */
    private ThemesEnum mTheme;
    /**
     * Size of MAX_VALUE on the graph
     */
    private float mMaxValue;
    /**
     * Padding between text and main line
     */
    private float mTextLinePadding;
    /**
     * Width of selection element
     */
    private float mSelectorRadius;

    public AirPollutionView(Context context) {
        super(context);
        init();
    }

    public AirPollutionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AirPollutionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // With a height of 0 but a known width, the height is derived as a twentieth of the width:
        // width 400 gives height 20. Otherwise the given height and its mode are passed on.
        if (mHeight == 0 && mWidth != 0) {
            mHeight = mWidth / 20;
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.getMode(heightMeasureSpec)));
        }
        // Text size, scale and gradient all depend on the measured size, so they are recomputed on
        // every measure pass.
        initSizes();
    }

    // ******************* Init View *********************************************************************************

    /**
     * Init View *
     */
    public void init() {
        //init paints
        mGradationPaint = new Paint();
        mGradientPaint = new Paint();
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ThemesEnum theme = SharedPreferences.getTheme();
        //init paint styles
        mGradationPaint.setStyle(Paint.Style.FILL);
        mGradientPaint.setStyle(Paint.Style.FILL);
        //init text color
        mTextPaint.setColor(getResources().getColor(theme.getSecondTextColor()));
        //set default max value
        mMaxValue = 500;
        //init values
        mGradationValues = AirPollutionEnum.getAirPollutionIndexValues((int) mMaxValue);
    }

    /**
     * Init sizes for View
     **/
    private void initSizes() {
        // Text takes 70% of the height and text plus padding 85%, leaving 15% for the gradient
        // strip. With height 20: text 14, padding 3, strip 3.
        float mTextSize = mHeight * 0.7f;
        mTextLinePadding = mHeight * 0.85f - mTextSize;
        float bottomGradientPadding = (mHeight - (mTextLinePadding + mTextSize));

        //init dimensions
        mTextPaint.setTextSize(mTextSize);
        // The selector is as wide as the strip is tall. The value scale is width / max value:
        // width 400 gives 0.8 px per index unit.
        mSelectorRadius = bottomGradientPadding;
        //init scaling factor
        mValueFactor = mWidth / mMaxValue;
        //mark selector view
        mGradationPaint.setStrokeWidth(mSelectorRadius);
        //init gradient
        float[] gradPosition = new float[mGradationValues.length];
        for (int i = 0; i < mGradationValues.length; i++) {
            // Stop positions are fractions of the max value and must rise within 0..1: 100 / 500
            // gives 0.2. LinearGradient needs as many positions as ColorEnum has colors.
            gradPosition[i] = mGradationValues[i] / mMaxValue;
        }
        // The gradient covers the strip below the text. The theme is read when sizes are computed,
        // and a null theme uses the first color column.
        Shader gradient = new LinearGradient(0, mTextLinePadding + mTextSize, mWidth, mHeight, ColorEnum.getColors(getContext(),
                (mTheme == null) ? 0 : mTheme.ordinal()), gradPosition, Shader.TileMode.CLAMP);
        mGradientPaint.setShader(gradient);
    }

    // ******************* Draw *********************************************************************************

    /**
     * Draw
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw texts and gradient elems
        float yText = mTextPaint.getTextSize();
        float yLinePosition = yText + mTextLinePadding;
        //draw start gradient value
        String text = String.valueOf(0);
        // The "0" label is fixed at the left edge, apart from the gradation labels.
        canvas.drawText(text, 0, yText, mTextPaint);
        for (int i = 0; i < mGradationValues.length; i++) {
            // Index i goes into ColorEnum, so there can be no more gradation values than its six
            // levels.
            mGradationPaint.setColor(getResources().getColor(ColorEnum.values()[i].getColorValue((mTheme == null) ? 0 : mTheme.ordinal())));
            //draw Text and text position
            text = String.valueOf(mGradationValues[i]);
            // Labels are centred on the value's x plus the selector width: 100 * 0.8 + 3 = 83.
            float xStop = (mGradationValues[i] * mValueFactor) + mSelectorRadius;

            float xTextStart;
            // A label that would run past the right edge is aligned to end at the edge instead of
            // centred.
            if (xStop + mTextPaint.measureText(text) >= mWidth) {
                xTextStart = mWidth - mTextPaint.measureText(text);
            } else {
                xTextStart = xStop - (mTextPaint.measureText(text) / 2);
            }
            canvas.drawText(text, xTextStart, yText, mTextPaint);
        }
        //draw Gradient
        canvas.drawRect(0, yLinePosition, mWidth, mHeight, mGradientPaint);
        //init selector position and DRAW selector line
        mGradationPaint.setColor(getResources().getColor(R.color.selector_color));
        // The selector is centred on the scaled value and spans the strip's full height.
        float mSelectorPosition = mCurrentValue * mValueFactor;
        RectF selectorRect = new RectF(mSelectorPosition - mSelectorRadius / 2, yLinePosition, mSelectorPosition + mSelectorRadius / 2, mHeight);
        // Values below 0 or above the max draw no selector: 600 with max 500 stays hidden.
        if (mCurrentValue >= 0 && mCurrentValue <= mMaxValue) {
            canvas.drawRect(selectorRect, mGradationPaint);
        }
    }

    // ******************* Set, Select, Init etc **************************************************************************

    /**
     * Set new mCurrentValue value for mCurrentValue View
     *
     * @param airPollutionValue - air pollution value
     */
    public void setCurrentValue(float airPollutionValue) {
        this.mCurrentValue = airPollutionValue;
        invalidate();
    }

    /**
     * Set theme value for mCurrentValue View
     */
    public void setTheme(ThemesEnum theme) {
        this.mTheme = theme;
        // The gradient is rebuilt in the new theme's colours at the current size.
        initSizes();
        // postInvalidate, so the theme can be set off the UI thread.
        postInvalidate();
    }

    /**
     * Stores the colors specified in resources for each air pollution level
     */
    private enum ColorEnum {
        /**
         * Each level holds one color resource per theme, indexed by theme ordinal. Level order
         * must match the order of the gradation values.
         */
        GOOD(new int[]{R.color.good_color, R.color.good_color_blue}),
        MODERATE(new int[]{R.color.moderate_color, R.color.moderate_color_blue}),
        UNHEALTHY_FOR_SENSITIVE_GROUPS(new int[]{R.color.unhealthy_groups_color, R.color.unhealthy_groups_color_blue}),
        UNHEALTHY(new int[]{R.color.unhealthy_color, R.color.unhealthy_color_blue}),
        VERY_UNHEALTHY(new int[]{R.color.very_unhealthy_color, R.color.very_unhealthy_color_blue}),
        HAZARDOUS(new int[]{R.color.hazardous_color, R.color.hazardous_color_blue});
        /**
         * Color resources of this level, one per theme
         */
        int[] mColorValue;

        ColorEnum(int[] mColorValue) {
            this.mColorValue = mColorValue;
        }

        /**
         * Get colors
         *
         * @param context - context
         * @param theme   - theme index
         * @return - array of colors, for specific theme
         */
        public static int[] getColors(Context context, int theme) {
            // One color per level, in declaration order, as the gradient's color stops.
            int[] colors = new int[values().length];
            for (int i = 0; i < values().length; i++) {
                colors[i] = context.getResources().getColor(ColorEnum.values()[i].mColorValue[theme]);
            }
            return colors;
        }

        public int getColorValue(int theme) {
            return mColorValue[theme];
        }
    }
}

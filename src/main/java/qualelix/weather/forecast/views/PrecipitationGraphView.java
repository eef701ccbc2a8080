package qualelix.weather.forecast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TimeUtils;

/**
 * This class is used to DRAW the precipitation probability graph
 */
public class PrecipitationGraphView extends View {

    public static final int DRAWING_TIME_ITEM_COUNT = 4;
    /**
     * Size of paddings
     */
    private float mAreaBottomPadding;
    private float mAreaLeftPadding;
    /**
     * Screen values
     */
    private int mWidth;
    private int mHeight;
    private List<CurrentBaseWeatherModel> mCurrentBaseWeatherModels;
    /**
     * Paints
     */
    private Paint mTextPaint;
    private Paint mAreaPaint;
    /**
     * Graph Points
     */
    private GraphPoint[] mGraphPoints;
    /**
     * Graph Pathes
     */
    private Path mGraphLinePath;
    private Path mGraphAreaPath;

    public PrecipitationGraphView(Context context) {
        super(context);
        initView();
    }

    public PrecipitationGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PrecipitationGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Init element for view
     */
    private void initView() {
        //Init paints
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //Init graphPaths
        mGraphLinePath = new Path();
        mGraphAreaPath = new Path();
        mAreaPaint.setStyle(Paint.Style.FILL);
        // Centre alignment serves the time labels. onDraw switches to left alignment for the
        // percent labels and restores it.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        ThemesEnum theme = SharedPreferences.getTheme();
        mTextPaint.setColor(getResources().getColor(theme.getSecondTextColor()));
        mAreaPaint.setColor(getResources().getColor(R.color.wind_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always forced to half the width, whatever the height spec allows.
        initSizes();
    }

    // ******************* Init points/,set data  *************************************************************************

    /**
     * Set new data for the graph
     **/
    public void setData(List<CurrentBaseWeatherModel> currentBaseWeatherModels) {
        // Points use the current sizes. initSizes recomputes them after each measure, so data set
        // before layout still lands correctly.
        this.mCurrentBaseWeatherModels = currentBaseWeatherModels;
        //reset data for graph points
        resetPoints();
        postInvalidate();
    }

    /**
     * Reset points for precipitation graph
     */
    private void resetPoints() {
        // Null or empty data clears the points, and onDraw then draws nothing, labels included.
        if (mCurrentBaseWeatherModels == null || mCurrentBaseWeatherModels.size() < 1) {
            //Set data equal null
            mGraphPoints = null;
        } else {
            //Init data
            mGraphPoints = new GraphPoint[mCurrentBaseWeatherModels.size()];
            //calculate points coordinates
            float xAreaStart = mAreaLeftPadding;
            float yAreaStart = mHeight - mAreaBottomPadding;
            // Points are spread evenly from the left padding to the right edge: width 600, padding
            // 40 and 8 points give 80 px steps. A single point sits at the left padding.
            float xStep = (mWidth - xAreaStart) / Math.max(1f, (float) mGraphPoints.length - 1);
            // Probability is on a 0–100 scale, and 100 reaches y = 0: an area height of 250 gives
            // 2.5 px per unit.
            float yStep = (yAreaStart / 100f);
            for (int i = 0; i < mGraphPoints.length; i++) {
                mGraphPoints[i] = new GraphPoint();
                mGraphPoints[i].x = (i * xStep) + xAreaStart;
                mGraphPoints[i].y = yAreaStart - (mCurrentBaseWeatherModels.get(i).getPrecipProbability() * yStep);
            }
            //calculate bezier offsets
            for (int i = 1; i < mGraphPoints.length - 1; i++) {
                //Calculate dx and dy
                mGraphPoints[i].dx = (mGraphPoints[i].x - mGraphPoints[i - 1].x) / 2f;
                // Half the step from the previous point, used as Bezier control offsets. The first
                // and last points keep 0.
                mGraphPoints[i].dy = (mGraphPoints[i].y - mGraphPoints[i - 1].y) / 2f;
            }
        }
    }

    /**
     * Reset size of View
     */
    private void initSizes() {
        //init height
        mHeight = mWidth / 2;
        // Example: width 600 gives height 300, text size 25 and a 50 px bottom band for time
        // labels.
        setMeasuredDimension(getMeasuredWidthAndState(), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.UNSPECIFIED));
        //Set padding for area
        float textSize = (mHeight / 12f);
        mAreaBottomPadding = textSize * 2f;
        mTextPaint.setTextSize(textSize);
        // Left padding is the width of the widest label "100%", so the curve starts right of the
        // percent labels.
        mAreaLeftPadding = mTextPaint.measureText("100%");
        //Recalculate graph points if data is not null
        resetPoints();
        invalidate();
    }

    // ******************* Draw *********************************************************************************

    /**
     * DRAW precipitation graph
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A guard for when no data has been set.
        if (mGraphPoints == null || mGraphPoints.length < 1) {
            return;
        }
        //init time text position
        float yTemp = mHeight - (mAreaBottomPadding / 2f);
        //Start draw graph path
        mGraphLinePath.reset();
        mGraphLinePath.moveTo(mGraphPoints[0].x, mGraphPoints[0].y);
        //interval between drawn time labels
        int numCount = mCurrentBaseWeatherModels.size() / 3;
        // The curve passes through each interior point, with control points pulled from its own
        // and the next point's offsets. Time labels go under every numCount-th point: 24 points
        // give labels at 0, 8 and 16.
        for (int i = 1; i < mGraphPoints.length - 1; i++) {
            mGraphLinePath.cubicTo(mGraphPoints[i - 1].x + mGraphPoints[i].dx, mGraphPoints[i - 1].y + mGraphPoints[i].dy,
                    mGraphPoints[i].x, mGraphPoints[i].y, mGraphPoints[i + 1].x - mGraphPoints[i + 1].dx,
                    mGraphPoints[i + 1].y - mGraphPoints[i + 1].dy);
            //Draw time
            if ((i - 1) % numCount == 0) {
                String timeText = TimeUtils.getTimeToString(getContext(), mCurrentBaseWeatherModels.get(i - 1).getDateMillis());
                canvas.drawText(timeText, mGraphPoints[i - 1].x, (mTextPaint.getTextSize() / 2f) + yTemp, mTextPaint);
            }
        }
        //draw last phase of time
        String timeText = TimeUtils.getTimeToString(getContext(), mCurrentBaseWeatherModels.get(mGraphPoints.length - 1).getDateMillis());
        // With centre alignment, shifting left by half the width makes the last label end at the
        // right edge.
        canvas.drawText(timeText, mGraphPoints[mGraphPoints.length - 1].x - (mTextPaint.measureText(timeText) / 2f), (mTextPaint.getTextSize() / 2f) + yTemp, mTextPaint);
        //final position for graph line
        mGraphLinePath.lineTo(mGraphPoints[mGraphPoints.length - 1].x, mGraphPoints[mGraphPoints.length - 1].y);
        //end draw graph line
        mGraphAreaPath.reset();
        // The fill area is the curve closed down to the baseline and back to the first point.
        mGraphAreaPath.set(mGraphLinePath);
        mGraphAreaPath.lineTo(mGraphPoints[mGraphPoints.length - 1].x, mHeight - mAreaBottomPadding);
        mGraphAreaPath.lineTo(mGraphPoints[0].x, mHeight - mAreaBottomPadding);
        mGraphAreaPath.lineTo(mGraphPoints[0].x, mGraphPoints[0].y);
        canvas.drawPath(mGraphAreaPath, mAreaPaint);
        //Draw percentage labels
        float xTemp = 0;
        yTemp = (mHeight - mAreaBottomPadding) / 2f;
        // Left-aligned so the labels start at x = 0 inside the left padding. Centre alignment is
        // restored for the time labels on the next draw.
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("100%", xTemp, mTextPaint.getTextSize(), mTextPaint);
        canvas.drawText("50%", xTemp, (mTextPaint.getTextSize() / 2f) + yTemp, mTextPaint);
        canvas.drawText("0%", xTemp, mHeight - mAreaBottomPadding, mTextPaint);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    // **************** Public methods *********************************************************************************

    /**
     * Sets new theme for precipitation graph
     **/
    public void setTheme(ThemesEnum theme) {
        mAreaPaint.setColor(getResources().getColor(theme.getPrecipitationColor()));
    }

    /**
     * Represents one of the points of the graph
     */
    class GraphPoint {

        /**
         * Values of graph points
         **/
        float x;
        float y;
        /**
         * Values DY and DX of bezier line
         **/
        float dx;
        float dy;
    }
}

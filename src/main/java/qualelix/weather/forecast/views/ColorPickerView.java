package qualelix.weather.forecast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.WidgetStyleEnum;

public class ColorPickerView extends View {

    /**
     * Paints to draw selection circle and check mark
     **/
    private Paint mSelectionCirclePaint;
    private Paint mSelectionLinePaint;
    /**
     * Path to draw line of v, check icon
     **/
    private Path mLinePath;
    /**
     * Array of colors to draw
     **/
    private int[] mColors;
    /**
     * Width and Height of current view
     **/
    private int mWidth;
    private int mHeight;
    /**
     * Values to draw circle
     **/
    private float mDrawingRadius;
    private float mRadius;
    /**
     * Count of column
     **/
    private int mCountColumn;
    /**
     * Current selected color
     **/
    private int mSelection;
    /**
     * Listener to listen color picker
     **/
    private IColorPickerListener mColorPickerListener;

    public ColorPickerView(Context context) {
        super(context);
        // Default state is the third color selected, laid out in four columns.
        mSelection = 2;
        mCountColumn = 4;
        initView();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelection = 2;
        mCountColumn = 4;
        initView();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSelection = 2;
        mCountColumn = 4;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // initSizes then replaces the measured size with one whose height fits the number of color
        // rows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        initSizes(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getMode(heightMeasureSpec));
    }

    /**
     * Init view
     **/
    private void initView() {
        mLinePath = new Path();
        // Default colors are the widget style backgrounds in enum order, so a selection index is a
        // style ordinal.
        mColors = new int[WidgetStyleEnum.values().length];
        for (int i = 0; i < WidgetStyleEnum.values().length; i++) {
            mColors[i] = getContext().getResources().
                    getColor(WidgetStyleEnum.values()[i].getBackgroundColorResource());
        }
        //init paints
        mSelectionCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectionLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectionLinePaint.setColor(Color.WHITE);
        mSelectionCirclePaint.setColor(getResources().getColor(R.color.color_picker_selection_color));
        mSelectionLinePaint.setStrokeWidth(2.5f);
        mSelectionLinePaint.setStyle(Paint.Style.STROKE);
        mSelectionCirclePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Set new selection
     *
     * @param index - index of new select theme/color
     **/
    public void setSelection(int index) {
        mSelection = index;
        postInvalidate();
    }

    /**
     * Set listener to catch color selection
     *
     * @param listener - IColorPickerListener
     **/
    public void setColorPickerListener(IColorPickerListener listener) {
        this.mColorPickerListener = listener;
    }

    /**
     * Set colors
     *
     * @param idResColors - resourses colors
     */
    public void setColors(int[] idResColors) {
        // A null or empty array keeps the previous colors.
        if (idResColors != null && idResColors.length >= 1) {
            mColors = new int[idResColors.length];
            for (int i = 0; i < idResColors.length; i++) {
                mColors[i] = this.getResources().getColor(idResColors[i]);
            }
            // Re-measure with the current modes so the height follows the new row count.
            initSizes(MeasureSpec.getMode(getMeasuredWidthAndState()), MeasureSpec.getMode(getMeasuredHeightAndState()));
            // The parent lays the view out again at its new height.
            requestLayout();
        }
    }

    /**
     * Init sizes for View
     *
     * @param MODE_WIDTH  - MODE_WIDTH for view
     * @param MODE_HEIGHT - MODE_HEIGHT for view
     **/
    private void initSizes(int MODE_WIDTH, int MODE_HEIGHT) {

        int iWidthSpec = MeasureSpec.makeMeasureSpec(mWidth, MODE_WIDTH);
        //set radius
        mRadius = mWidth / (float) (mCountColumn * 2);
        mDrawingRadius = mRadius * 0.8f;
        //set height
        mHeight = Math.round(mRadius * 2f * ((float) Math.ceil(((double) mColors.length) / mCountColumn)));
        int iHeightSpec = MeasureSpec.makeMeasureSpec(mHeight, MODE_HEIGHT);
        setMeasuredDimension(iWidthSpec, iHeightSpec);
        // The check-mark stroke scales with the cell: radius 50 gives about 3.3.
        mSelectionLinePaint.setStrokeWidth(mRadius / 15f);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //set radius for selected circle
        float selectionRadius = mRadius * 0.5f;
        float diameter = mRadius * 2f;
        //init paints
        Paint mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorPaint.setStyle(Paint.Style.FILL);
        //draw icons
        for (int i = 0; i < mColors.length; i++) {
            //calculate positions of icon
            int row = i / mCountColumn;
            // Cells fill row by row, so the column is i modulo the column count.
            int column = i - (mCountColumn * row);
            //init x and y position of icon
            float iconCenterX = (column * diameter) + mRadius;
            float iconCenterY = (row * diameter) + mRadius;
            //draw icon
            mColorPaint.setColor(mColors[i]);
            canvas.drawCircle(iconCenterX, iconCenterY, mDrawingRadius, mColorPaint);
            //draw selected circle
            if (mSelection == i) {
                canvas.drawCircle(iconCenterX, iconCenterY, selectionRadius, mSelectionCirclePaint);
                //draw line
                float checkMarkStep = selectionRadius / 4f;
                float dx = checkMarkStep / 2f;
                float dy = checkMarkStep;

                mLinePath.reset();
                mLinePath.moveTo(iconCenterX - dx - checkMarkStep, iconCenterY + dy - checkMarkStep);
                mLinePath.lineTo(iconCenterX - dx, iconCenterY + dy);
                mLinePath.lineTo(iconCenterX - dx + (checkMarkStep * 2f), iconCenterY + dy - (checkMarkStep * 2f));
                canvas.drawPath(mLinePath, mSelectionLinePaint);
            }
        }
    }

    // ******************** Listener, callback etc *********************************************************************

    /**
     * On touch listener
     **/
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                //set color
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // The touched row and column come from dividing the coordinates by the cell size.
                int row = (int) (y / (mRadius * 2f));
                int column = (int) (x / (mRadius * 2f));
                float circleCenterY = (row * (mRadius * 2f)) + mRadius;
                float circleCenterX = (column * (mRadius * 2f)) + mRadius;
                //check that the touch is inside the circle of a color, not in an empty cell of the
                //last row
                if (((circleCenterX - mDrawingRadius <= x && circleCenterX + mDrawingRadius >= x)) && (circleCenterY - mDrawingRadius <= y && circleCenterY + mDrawingRadius >= y)
                        && (mCountColumn * row) + column < mColors.length) {
                    int oldSelection = mSelection;
                    mSelection = (mCountColumn * row) + column;
                    // The listener is called only when the index changes, but the view redraws on
                    // any hit.
                    if (mSelection != oldSelection) {
                        if (mColorPickerListener != null) {
                            mColorPickerListener.onSelected(mSelection);
                        }
                    }
                    postInvalidate();
                }
                break;
            default:
                break;
        }
        // True for every action, including ACTION_DOWN, so the view keeps getting the gesture up
        // to ACTION_UP.
        return true;
    }

    /**
     * Color picker listener interface
     **/
    public interface IColorPickerListener {
        void onSelected(int i);
    }
}

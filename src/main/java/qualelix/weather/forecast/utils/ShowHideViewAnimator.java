package qualelix.weather.forecast.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Opens a view by growing it from 0 to its full size, or closes it by shrinking it to 0 and then
 * hiding it (GONE), in height or in width. Used for the hourly rows under a day of the detailed
 * forecast.
 */
public class ShowHideViewAnimator {

    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 2;

    private final OnAnimationChangeState mListener;
    private View mAnimatedView;
    private int mShowFactor = 1;
    private int mHideFactor = 1;
    private long mDurationMs = 300;
    private int mDirection = DIRECTION_VERTICAL;
    private ValueAnimator mAnimator;

    public ShowHideViewAnimator(OnAnimationChangeState listener) {
        mListener = listener;
    }

    public ShowHideViewAnimator setAnimatedView(View view) {
        mAnimatedView = view;
        return this;
    }

    /**
     * showFactor is how strongly the opening slows down at its end, hideFactor how strongly the
     * closing speeds up (1 is the plain curve, higher is stronger).
     */
    public ShowHideViewAnimator initAllData(int showFactor, int hideFactor, long durationMs) {
        mShowFactor = showFactor;
        mHideFactor = hideFactor;
        mDurationMs = durationMs;
        return this;
    }

    /**
     * DIRECTION_VERTICAL animates the height, DIRECTION_HORIZONTAL the width.
     */
    public ShowHideViewAnimator setAnimationDirection(int direction) {
        mDirection = direction;
        return this;
    }

    /**
     * isHide true closes the view, false opens it. A call without a view, or while an animation
     * runs, is ignored.
     */
    public void startAnimation(final boolean isHide) {
        if (mAnimatedView == null || (mAnimator != null && mAnimator.isRunning())) {
            return;
        }
        final View view = mAnimatedView;
        final boolean isVertical = mDirection == DIRECTION_VERTICAL;
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int initialSize = isVertical ? params.height : params.width;

        int fullSize;
        if (isHide) {
            fullSize = isVertical ? view.getHeight() : view.getWidth();
        } else {
            // A closed view has no size yet, so it is measured at the width its parent offers.
            View parent = (View) view.getParent();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (isVertical && parent != null) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft()
                        - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
            }
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullSize = isVertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
        }

        mAnimator = isHide ? ValueAnimator.ofInt(fullSize, 0) : ValueAnimator.ofInt(0, fullSize);
        mAnimator.setDuration(mDurationMs);
        mAnimator.setInterpolator(isHide ? new AccelerateInterpolator(mHideFactor) : new DecelerateInterpolator(mShowFactor));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSize(view, isVertical, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isHide) {
                    view.setVisibility(View.GONE);
                } else {
                    // The descendants were first laid out in a view of height 0, and a list keeps
                    // items whose size still fits: all are laid out afresh.
                    forceLayout(view);
                }
                // The view gets back its own size rule (e.g. wrap_content) once the animation is
                // done.
                setSize(view, isVertical, initialSize);
                if (mListener != null) {
                    mListener.onAnimationEnd(!isHide);
                }
            }
        });

        if (mListener != null) {
            mListener.onAnimationStart(isHide);
        }
        setSize(view, isVertical, isHide ? fullSize : 0);
        view.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                forceLayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void setSize(View view, boolean isVertical, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (isVertical) {
            params.height = size;
        } else {
            params.width = size;
        }
        view.setLayoutParams(params);
    }

    public interface OnAnimationChangeState {
        /**
         * isHide is true when the view has just been opened, so the next startAnimation should
         * close it, and false when it has just been closed.
         */
        void onAnimationEnd(boolean isHide);

        /**
         * isHiding is true when a closing starts, false when an opening starts.
         */
        void onAnimationStart(boolean isHiding);
    }
}

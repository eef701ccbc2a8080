/*
 * Drives a frame animation on home-screen widgets with a one-second CountDownTimer. On each tick
 * it advances a frame index and asks the AppWidgetProvider to redraw the given widget ids, and the
 * provider can read the current frame's resource id through getCurrentFrameResource. The animation
 * ends when the index reaches the number of frames or when the timer finishes. release then
 * cancels the timer, tells the listener it is done and resets the index to 0, ready for the next
 * startAnimation.
 */
package qualelix.weather.forecast.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.CountDownTimer;

import java.util.TimerTask;

public class WidgetAnimationUtils {

    private AppWidgetProvider mAppWidgetProvider;
    private AppWidgetManager mAppWidgetManager;
    private Context mContext;
    private CountDownTimer mTimer;
    private OnDoneListener mOnDoneListener;
    private int mFps = 10;
    private int mCurrentFrame = 0;
    private int[] mWidgetIds = {};
    private int[] mFrameIds = new int[1];

    private boolean mIsAnimationRunning = false;


    public WidgetAnimationUtils(final Context context,
                                final int[] widgetIds,
                                final int[] frameIds,
                                final AppWidgetProvider appWidgetProvider) {
        // Context is assigned before reinit because reinit uses it to fetch the AppWidgetManager.
        mContext = context;
        mFrameIds = frameIds;
        mAppWidgetProvider = appWidgetProvider;
        reinit(widgetIds);
    }

    public void setDoneListener(OnDoneListener l) {
        mOnDoneListener = l;
    }

    public void setFps(int fps) {
        mFps = fps;
        // Dropping the timer forces reinit to build a new one. reinit otherwise reuses the
        // existing timer, whose tick period is fixed when it is built.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        reinit(mWidgetIds);
    }

    public void reinit(int[] widgetIds) {
        mWidgetIds = widgetIds;
        mIsAnimationRunning = false;
        mCurrentFrame = 0;
        // An existing timer is kept, so a reinit called from release only resets the counters and
        // the same timer can be started again.
        if (mTimer == null) {
            // The timer is built with mFps at that moment; setFps builds it again at the new rate.
            // mFps must be non-zero. At 10 fps it ticks every 100 ms for one second.
            mTimer = new CountDownTimer(1000, 1000 / mFps) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Reaching the frame count releases first, which resets the index to 0, so the
                    // redraw below never sees an index past the end of mFrameIds. With 3 frames
                    // the redraws show frames 1, 2, then 0.
                    mCurrentFrame++;
                    mIsAnimationRunning = true;
                    if (mCurrentFrame >= mFrameIds.length) {
                        release();
                    }
                    if (mWidgetIds != null && mAppWidgetProvider != null && mAppWidgetManager != null) {
                        mAppWidgetProvider.onUpdate(mContext,
                                mAppWidgetManager,
                                mWidgetIds);
                    } else {
                        release();
                    }
                }

                @Override
                public void onFinish() {
                    release();
                }
            };
        }
        // The manager is fetched once and kept across later reinit calls.
        if (mAppWidgetManager == null && mContext != null) {
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        }
    }

    public void startAnimation() {
        if (mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * The listener is notified on every cancel, including cancels from release at the last frame
     * and from onFinish.
     */
    public void cancelAnimation() {
        mCurrentFrame = 0;
        mIsAnimationRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mOnDoneListener != null) {
            mOnDoneListener.onDone();
        }
    }

    public void release() {
        cancelAnimation();
        reinit(mWidgetIds);
    }

    public boolean isAnimationRunning() {
        return mIsAnimationRunning;
    }

    public int getCurrentFrame() {
        return mCurrentFrame;
    }

    /**
     * Valid only while the index is below mFrameIds.length, which the tick handler keeps by
     * resetting the index at the end.
     */
    public int getCurrentFrameResource() {
        return mFrameIds[mCurrentFrame];
    }

    private class AnimationCustomTimer extends TimerTask {
        @Override
        public void run() {
            mCurrentFrame++;
            mIsAnimationRunning = true;
            if (mCurrentFrame >= mFrameIds.length) {
                release();
            }
            if (mWidgetIds != null && mAppWidgetProvider != null && mAppWidgetManager != null) {
                mAppWidgetProvider.onUpdate(mContext,
                        mAppWidgetManager,
                        mWidgetIds);
            } else {
                release();
            }
        }
    }

    public interface OnDoneListener {
        public void onDone();
    }
}

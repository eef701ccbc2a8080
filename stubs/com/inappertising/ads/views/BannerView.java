// Stand-in for the inappertising ad SDK's BannerView: a view the layout holds that never gets an
// ad. Each loadAd tells the listener, in a later main-thread message, that loading failed, so the
// app keeps the banner hidden; the calls are written to the log.
package com.inappertising.ads.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.inappertising.ads.ad.AdParameters;

public class BannerView extends View {

    private static final String TAG = "BannerView";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;

    private final Runnable mLoadFailed = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "no ad served");
            if (mListener != null) {
                mListener.onAdLoadFailed();
            }
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The answer comes later, so a listener set right after this call still hears it.
     */
    public void loadAd(AdParameters parameters) {
        Log.d(TAG, "loadAd " + parameters);
        mHandler.post(mLoadFailed);
    }

    public void setLoadingOnBackground(boolean isLoadingOnBackground) {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void destroy() {
        mHandler.removeCallbacks(mLoadFailed);
        mListener = null;
    }

    public interface Listener {
        void onAdLoaded();

        void onAdLoadFailed();
    }
}

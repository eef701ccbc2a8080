/*
 * Shows a rate-the-app prompt with three text buttons, all routed to this class's onClick. "No"
 * records in preferences that the prompt was shown, "not now" only closes, and "rate" opens the
 * store URL from resources. Each of the three logs a button event and dismisses. Text colors come
 * from the theme passed in, while the dialog style comes from the stored theme.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class RateUsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Theme used only for the title, message and two secondary button text colors.
     */
    private ThemesEnum mTheme;

    public RateUsDialog(Context context, ThemesEnum themesEnum) {
        super(context);
        this.mTheme = themesEnum;
    }

    public static void newInstance(Context context, ThemesEnum theme) {
        (new RateUsDialog(context, theme)).createDialog();
    }

    @Override
    public void onClick(View view) {
        // Each case dismisses via mAlertDialog, which createDialog assigned before the buttons
        // became visible.
        switch (view.getId()) {
            case R.id.no_text_view: {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "noButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);

                // Only this choice writes to preferences; "not now" leaves the stored state alone.
                SharedPreferences.setRateUsDailogShown();
                mAlertDialog.dismiss();
            }
            break;
            case R.id.not_now_text_view: {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "notNowButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);

                mAlertDialog.dismiss();
            }
            break;
            case R.id.rate_text_view: {
                // The store link needs the context, which release clears after dismissal.
                if (mContext != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "rateButton");
                    EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                    // ACTION_VIEW on this URL lets the system pick a handler, such as a store app
                    // or browser.
                    intent.setData(Uri.parse(mContext.getResources().getString(R.string.google_market_url)));
                    // Any failure to start the activity, such as no app handling the URL, is
                    // ignored and the dialog is still dismissed below.
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                mAlertDialog.dismiss();
            }
            break;
        }
    }

    @Override
    void createDialog() {
        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, SharedPreferences.getTheme().getDialogStyle());

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View dialogView = layoutInflater.inflate(R.layout.dialog_rate_us, null);
            // The layout supplies its own title, message and buttons, so no builder title or
            // buttons are set.
            builder.setView(dialogView);

            TextView noTextView = (TextView) dialogView.findViewById(R.id.no_text_view);
            TextView notNowTextView = (TextView) dialogView.findViewById(R.id.not_now_text_view);
            TextView rateTextView = (TextView) dialogView.findViewById(R.id.rate_text_view);

            // The rate button keeps its layout color; only the other texts are recolored.
            noTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
            notNowTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));

            TextView tempTextView = (TextView) dialogView.findViewById(R.id.title_text_view);
            tempTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
            tempTextView = (TextView) dialogView.findViewById(R.id.message_text_view);
            tempTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));

            noTextView.setOnClickListener(this);
            notNowTextView.setOnClickListener(this);
            rateTextView.setOnClickListener(this);

            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears context and dialog whichever button or back action closed the prompt.
                    release();
                }
            });

            mAlertDialog.show();
        }
    }
}

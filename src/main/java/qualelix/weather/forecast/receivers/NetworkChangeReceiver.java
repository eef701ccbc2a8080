/*
 * When a connectivity broadcast arrives and the network check reports a usable connection, the
 * widgets are told the internet is available; otherwise nothing is sent.
 */
package qualelix.weather.forecast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import qualelix.weather.forecast.utils.InternetUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(InternetUtils.isNetworkEnable(context))
        {
            WidgetUtils.sendMessageToWidgetInternetConnection(context);
        }
    }
}

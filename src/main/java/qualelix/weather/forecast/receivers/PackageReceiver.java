/*
 * Reacts to install and removal broadcasts, but only for package names listed in
 * ResourcesUtils.APP_PACKAGE_NAMES; other packages, and intents with no action or data, are
 * ignored. An install only rebuilds the resource utilities. A removal first rebuilds them. It then
 * checks the icon-set index stored in each widget setting row, and the app-wide icon and animation
 * indices in preferences, against the icon sets that remain, resetting any index with no match to
 * Integer.MIN_VALUE. Finally it restarts the notification service if notifications are on and
 * refreshes the widgets.
 */
package qualelix.weather.forecast.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.List;

import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class PackageReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set up before any branch runs, so getResourcesUtils() is available to both the added and
        // the removed case.
        WeatherApplication.initResourcesUtils(context);
        if(intent != null && intent.getAction() != null && intent.getData() != null)
        {
            Uri uri = intent.getData();
            if(uri != null)
            {
                // Package broadcasts carry a URI of the form package:name, so the scheme-specific
                // part is the bare package name.
                String packageName = uri.getEncodedSchemeSpecificPart();
                boolean foundInArray = false;
                if(packageName != null)
                {
                    // A linear search stops at the first exact match. A package not in the list
                    // leaves foundInArray false, and the broadcast is ignored.
                    for(int i = 0; i < ResourcesUtils.APP_PACKAGE_NAMES.length && !foundInArray; ++i)
                    {
                        foundInArray = ResourcesUtils.APP_PACKAGE_NAMES[i].equals(packageName);
                    }
                    if(foundInArray)
                    {
                        switch (intent.getAction())
                        {
                            case Intent.ACTION_PACKAGE_ADDED:
                                // An install only rebuilds the resource lists; stored icon and
                                // animation selections are left untouched.
                                WeatherApplication.getResourcesUtils().reinit(context);
                                break;
                            case Intent.ACTION_PACKAGE_REMOVED:
                                // The lists are rebuilt before the checks below, so stored indices
                                // are compared against the icon sets present after the removal.
                                WeatherApplication.getResourcesUtils().reinit(context);
                                // The database helper is set from this context before
                                // getWidgetSettingDAO is called on it.
                                HelperFactory.setHelper(context);
                                if(HelperFactory.getHelper().getWidgetSettingDAO() != null)
                                {
                                    try
                                    {
                                        List<WidgetSettingModel> widgetSettingModelList = HelperFactory.getHelper().
                                                getWidgetSettingDAO().queryForAll();
                                        for(WidgetSettingModel item : widgetSettingModelList)
                                        {
                                            // Integer.MIN_VALUE marks a widget with no icon set
                                            // from another app, so those rows need no check.
                                            if(item.getIndexIconsAnotherApp() != Integer.MIN_VALUE)
                                            {
                                                boolean contains = false;
                                                // If getIconSets() is null, contains stays false,
                                                // and every widget with a stored index is reset.
                                                if(WeatherApplication.getResourcesUtils().getIconSets() != null)
                                                {
                                                    // The loop stops at the first icon set whose package
                                                    // index equals the stored one. For example, stored
                                                    // index 2 against sets with indices 0 and 2 matches
                                                    // on the second pass; against sets 0 and 1, contains
                                                    // stays false.
                                                    for(int i = 0; i < WeatherApplication.getResourcesUtils().getIconSets().size() && !contains; ++i)
                                                    {
                                                        if(WeatherApplication.getResourcesUtils().getIconSets().get(i).getPackageIndex() == item.getIndexIconsAnotherApp())
                                                        {
                                                            contains = true;
                                                        }
                                                        else
                                                        {
                                                            contains = false;
                                                        }
                                                    }
                                                }
                                                if(!contains)
                                                {
                                                    // The stale index is replaced with the MIN_VALUE
                                                    // marker, and the row is written back through the
                                                    // DAO.
                                                    item.setIndexIconsAnotherApp(Integer.MIN_VALUE);
                                                    HelperFactory.getHelper().getWidgetSettingDAO().update(item);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // A query or update failure is only printed; the
                                        // preference checks and the service restart below still
                                        // run.
                                        e.printStackTrace();
                                    }
                                }

                                // Preferences are set up here because the removal path reads and
                                // writes the app-wide indices.
                                SharedPreferences.sharedPreferencesInit(context);
                                // The same match rule as for widget rows, applied to the app-wide
                                // icon index: a value with no matching package index becomes
                                // MIN_VALUE.
                                if(SharedPreferences.getIndexAnotherAppIcons() != Integer.MIN_VALUE)
                                {
                                    boolean contains = false;
                                    if(WeatherApplication.getResourcesUtils().getIconSets() != null)
                                    {
                                        for(int i = 0; i < WeatherApplication.getResourcesUtils().getIconSets().size() && !contains; ++i)
                                        {
                                            if(WeatherApplication.getResourcesUtils().getIconSets().get(i).getPackageIndex() == SharedPreferences.getIndexAnotherAppIcons())
                                            {
                                                contains = true;
                                            }
                                            else
                                            {
                                                contains = false;
                                            }
                                        }
                                    }
                                    if(!contains)
                                    {
                                        SharedPreferences.setIndexAnotherAppIcons(Integer.MIN_VALUE);
                                    }
                                }
                                // The animation index is matched against the same getIconSets()
                                // list used for icons.
                                if(SharedPreferences.getIndexAnotherAppAnims() != Integer.MIN_VALUE)
                                {
                                    boolean contains = false;
                                    if(WeatherApplication.getResourcesUtils().getIconSets() != null)
                                    {
                                        for(int i = 0; i < WeatherApplication.getResourcesUtils().getIconSets().size() && !contains; ++i)
                                        {
                                            if(WeatherApplication.getResourcesUtils().getIconSets().get(i).getPackageIndex() == SharedPreferences.getIndexAnotherAppAnims())
                                            {
                                                contains = true;
                                            }
                                            else
                                            {
                                                contains = false;
                                            }
                                        }
                                    }
                                    if(!contains)
                                    {
                                        SharedPreferences.setIndexAnotherAppAnims(Integer.MIN_VALUE);
                                    }
                                }

                                // With notifications on, the notification service is started
                                // again, using startForegroundService on Android O and later.
                                if(SharedPreferences.isNotificationOn())
                                {
                                    Intent notificationService = new Intent(context, WeatherNotificationService.class);
                                    Log.d("SERVICE_INTENT", notificationService + " PackageReceiver");
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
                                    Log.d("PENDING_INTENT", pendingIntent + " PackageReceiver");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    {
                                        context.startForegroundService(notificationService);
                                    }
                                    else
                                    {
                                        context.startService(notificationService);
                                    }
                                }

                                // Widgets are refreshed last, after every stale index has been
                                // reset.
                                WidgetUtils.sendMessageToWidget(context);
                                break;
                        }
                    }
                }
            }
        }
    }
}

/*
 * Keeps one process-wide DatabaseHelper from OpenHelperManager. getHelper returns null until
 * setHelper runs, and setHelper ignores later calls. releaseHelper releases the helper and clears
 * the field, so setHelper can fetch it again.
 */
package qualelix.weather.forecast.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class HelperFactory {
    private static DatabaseHelper mDatabaseHelper;

    public static DatabaseHelper getHelper() {
        return mDatabaseHelper;
    }

    public static void setHelper(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
        mDatabaseHelper = null;
    }

}

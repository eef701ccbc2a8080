/*
 * Finds installed companion icon apps, loads their icon sets, and tracks which set is chosen for
 * icons and which for animations. reinit checks each package named in APP_PACKAGE_NAMES and loads
 * its Resources. initIcons then reads named strings, string arrays and a boolean from that app to
 * build one IconSet holding drawable IDs and parsed JSON animations per condition. A set has two
 * identities: its package index, a position in APP_PACKAGE_NAMES stored in SharedPreferences, and
 * its list index, a position in mIconSets. resetCurrentAppIndex and getId translate the first into
 * the second, and Integer.MIN_VALUE marks no selection throughout.
 */
package qualelix.weather.forecast.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

import org.json.JSONObject;

public class ResourcesUtils {

    /**
     * Every icon app must define resources with these names. Each name is resolved inside that
     * app's package, so renaming one here breaks lookup for every installed set.
     */
    private static final String ICONS_SET_TITLE = "icon_set_title";
    private static final String ICONS_SET_DESCRIPTION = "icon_set_description";
    private static final String JSON_ANIMATED_FIELD_NAME = "animated_json";
    private static final String JSON_ARRAY_DAY_STRING_NAME = "json_day_names";
    private static final String JSON_ARRAY_NIGHT_STRING_NAME = "json_night_names";
    private static final String ICONS_ARRAY_DAY_STRING_NAME = "icon_day_names";
    private static final String ICONS_ARRAY_NIGHT_STRING_NAME = "icon_night_names";

    /**
     * A name's position in this array is the package index that IconSet and the saved preferences
     * use. Reordering entries changes which set a saved index refers to.
     */
    public static final String[] APP_PACKAGE_NAMES = {
            "qualelix.weather.icons"
    };

    /**
     * These hold positions in mIconSets, not package indices, of the selected animation and icon
     * sets. Integer.MIN_VALUE means none is selected.
     */
    private int mCurrentAnimationsAppIndexInList = Integer.MIN_VALUE;
    private int mCurrentIconsAppIndexInList = Integer.MIN_VALUE;
    /**
     * Running totals of per-condition entries across all loaded sets. initIcons adds one per array
     * index, and reinit clears them.
     */
    private  int mCountIconsSets = 0;
    private  int mCountAnimationsSets = 0;

    private List<IconSet> mIconSets = new ArrayList<>();

    public ResourcesUtils(Context context) {
        reinit(context);
    }

    /**
     * Clears only the in-memory selection and leaves the saved preference as it is, so the next
     * resetCurrentAppIndex restores it.
     */
    public void resetCurrentAnimsAppIndex() {
        mCurrentAnimationsAppIndexInList = Integer.MIN_VALUE;
    }

    public void resetCurrentIconsAppIndex() {
        mCurrentIconsAppIndexInList = Integer.MIN_VALUE;
    }

    /**
     * Maps the saved package indices to list positions, and the loop stops once both are found. A
     * saved index that matches no loaded set, such as one for an app no longer installed, leaves
     * that position at Integer.MIN_VALUE, and its getter returns null. With a set loaded only for
     * package index 0, a saved icons index of 0 gives position 0.
     */
    public void resetCurrentAppIndex() {
        int appAnimationIndex = SharedPreferences.getIndexAnotherAppAnims();
        int appIconsIndex = SharedPreferences.getIndexAnotherAppIcons();
        mCurrentAnimationsAppIndexInList = Integer.MIN_VALUE;
        mCurrentIconsAppIndexInList = Integer.MIN_VALUE;

        if (mIconSets != null && (appAnimationIndex != Integer.MIN_VALUE || appIconsIndex != Integer.MIN_VALUE)) {
            for (int i = 0; i < mIconSets.size() &&
                    (mCurrentAnimationsAppIndexInList == Integer.MIN_VALUE || mCurrentIconsAppIndexInList == Integer.MIN_VALUE); i++) {
                if (mIconSets.get(i).mPackageIndex == appAnimationIndex) {
                    mCurrentAnimationsAppIndexInList = i;
                }

                if (mIconSets.get(i).mPackageIndex == appIconsIndex) {
                    mCurrentIconsAppIndexInList = i;
                }
            }
        }
    }

    /**
     * Empties the list and counters, rebuilds sets in APP_PACKAGE_NAMES order for installed apps
     * only, and then recomputes both selections. The selections must be recomputed because old
     * list positions may no longer match the rebuilt list.
     */
    public void reinit(Context context) {
        mIconSets.clear();
        mCountIconsSets = 0;
        mCountAnimationsSets = 0;
        int[] installedApps = checkInstalledIconApps(context);
        if (installedApps != null) {
            for (int installedApp : installedApps) {
                initIcons(getResourcesFromAnotherApp(context, installedApp), installedApp);
            }
        }

        resetCurrentAppIndex();
    }

    /**
     * A null resources object is ignored. getIdentifier returns 0 for a missing resource, and the
     * getString, getStringArray or getBoolean call then throws Resources.NotFoundException. That
     * exception is not caught here and propagates out of reinit and the constructor.
     */
    public void initIcons(Resources resources, int installedApp) {
        if (resources != null) {
            String title = resources.getString(resources.getIdentifier(ICONS_SET_TITLE, "string", APP_PACKAGE_NAMES[installedApp]));
            String description = resources.getString(resources.getIdentifier(ICONS_SET_DESCRIPTION, "string", APP_PACKAGE_NAMES[installedApp]));
            String[] dayJsonNamesArray = resources.getStringArray(resources.getIdentifier(JSON_ARRAY_DAY_STRING_NAME, "array", APP_PACKAGE_NAMES[installedApp]));
            String[] nightJsonNamesArray = resources.getStringArray(resources.getIdentifier(JSON_ARRAY_NIGHT_STRING_NAME, "array", APP_PACKAGE_NAMES[installedApp]));
            String[] dayIconNames = resources.getStringArray(resources.getIdentifier(ICONS_ARRAY_DAY_STRING_NAME, "array", APP_PACKAGE_NAMES[installedApp]));
            String[] nightIconNames = resources.getStringArray(resources.getIdentifier(ICONS_ARRAY_NIGHT_STRING_NAME, "array", APP_PACKAGE_NAMES[installedApp]));
            boolean isAnimated = resources.getBoolean(resources.getIdentifier(JSON_ANIMATED_FIELD_NAME, "bool", APP_PACKAGE_NAMES[installedApp]));

            // The four name arrays are parallel, with entry i of each describing the same
            // condition. Any length mismatch drops the whole set without notice.
            if (dayJsonNamesArray != null && nightJsonNamesArray != null && dayIconNames != null && nightIconNames != null &&
                    dayJsonNamesArray.length == nightJsonNamesArray.length && nightJsonNamesArray.length == dayIconNames.length &&
                    dayIconNames.length == nightIconNames.length) {
                JSONObject[] animationDayIcons = new JSONObject[dayIconNames.length];
                JSONObject[] animationNightIcons = new JSONObject[dayIconNames.length];
                int[] nightIcons = new int[nightIconNames.length];
                int[] dayIcons = new int[dayIconNames.length];

                for (int i = 0; i < dayIcons.length && i < nightIcons.length; i++) {
                    dayIcons[i] = resources.getIdentifier(dayIconNames[i], "drawable", APP_PACKAGE_NAMES[installedApp]);
                    nightIcons[i] = resources.getIdentifier(nightIconNames[i], "drawable", APP_PACKAGE_NAMES[installedApp]);
                    // These entries are asset file names in the icon app. A missing or malformed
                    // asset gives a null JSON entry instead of failing the set.
                    animationDayIcons[i] = getJsonFromResources(dayJsonNamesArray[i], resources);
                    animationNightIcons[i] = getJsonFromResources(nightJsonNamesArray[i], resources);

                    mCountIconsSets++;
                    mCountAnimationsSets++;
                }

                // The Resources object is stored with the set because its drawable IDs resolve
                // only against that app's resources.
                mIconSets.add(new IconSet(resources, installedApp, isAnimated, dayIcons, nightIcons, animationDayIcons, animationNightIcons, title, description));
            }
        }
    }

    public List<IconSet> getIconSets() {
        return mIconSets;
    }

    /**
     * Reads the whole asset as UTF-8 text and parses it as one JSON object. Any failure is printed
     * and null is returned, and the stream is closed in every case.
     */
    private JSONObject getJsonFromResources(String name, Resources resources) {
        JSONObject result = null;
        InputStream inputStream = null;
        try {
            inputStream = resources.getAssets().open(name);
            int sizeInputStream = inputStream.available();
            byte[] buffer = new byte[sizeInputStream];
            inputStream.read(buffer, 0, inputStream.available());
            String json = new String(buffer, Charset.forName("UTF-8"));

            result = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Returns, in ascending order, the indices into APP_PACKAGE_NAMES of packages the
     * PackageManager finds. A missing package makes getPackageInfo throw NameNotFoundException,
     * which is swallowed. When none is installed the result is null, not an empty array, and
     * reinit checks for that.
     */
    public static int[] checkInstalledIconApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int[] result = null;
        List<Integer> resultList = new ArrayList<>();

        PackageInfo packageInfo;
        for (int i = 0; i < APP_PACKAGE_NAMES.length; i++) {
            try {
                packageInfo = packageManager.getPackageInfo(APP_PACKAGE_NAMES[i], 0);
                if (packageInfo != null) {
                    resultList.add(i);
                }
            } catch (Exception ignored) {
            }
        }

        if (resultList.size() > 0) {
            result = new int[resultList.size()];
            for (int i = 0; i < resultList.size(); i++){
                result[i] = resultList.get(i);
            }
        }

        return result;
    }

    /**
     * Returns null for an index outside APP_PACKAGE_NAMES or for a package that is not installed;
     * initIcons then skips it.
     */
    public static Resources getResourcesFromAnotherApp(Context context, int appPackageNameIndex) {
        Resources result = null;
        if(appPackageNameIndex >= 0 && appPackageNameIndex < APP_PACKAGE_NAMES.length) {
            PackageManager packageManager = context.getPackageManager();
            try {
                result = packageManager.getResourcesForApplication(APP_PACKAGE_NAMES[appPackageNameIndex]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A name that does not exist resolves to ID 0, for which getDrawable throws
     * Resources.NotFoundException.
     */
    public static Drawable getDrawable(Resources res, String name, String appPackageName) {
        return res.getDrawable(res.getIdentifier(name, "drawable", appPackageName));
    }

    /**
     * The range check also rejects Integer.MIN_VALUE, so no selection returns null instead of
     * throwing.
     */
    public IconSet getCurrentAnimationAppIconSet() {
        return mIconSets != null && mCurrentAnimationsAppIndexInList >= 0 && mCurrentAnimationsAppIndexInList < mIconSets.size() ? mIconSets.get(mCurrentAnimationsAppIndexInList) : null;
    }

    public IconSet getCurrentIconsAppIconSet() {
        return mIconSets != null && mCurrentIconsAppIndexInList >= 0 && mCurrentIconsAppIndexInList < mIconSets.size() ? mIconSets.get(mCurrentIconsAppIndexInList) : null;
    }

    /**
     * Translates a package index to the list position of its set, taking the first match;
     * Integer.MIN_VALUE as input or result means none. If only package index 0 is loaded, getId(0)
     * is 0 and getId(1) is Integer.MIN_VALUE.
     */
    public int getId(int id) {
        int result = Integer.MIN_VALUE;
        if (mIconSets != null && id != Integer.MIN_VALUE) {
            for (int i = 0; i < mIconSets.size() && result == Integer.MIN_VALUE; i++) {
                if (mIconSets.get(i).getPackageIndex() == id) {
                    result = i;
                }
            }
        }
        return result;
    }

    /**
     * Runs the same search as getId but returns the set itself, or null. The argument is a package
     * index, not a list position.
     */
    public IconSet getIconSetFromIndex(int id) {
        IconSet result = null;
        if (mIconSets != null && id != Integer.MIN_VALUE) {
            for (int i = 0; i < mIconSets.size() && result == null; i++) {
                if (mIconSets.get(i).getPackageIndex() == id) {
                    result = mIconSets.get(i);
                }
            }
        }
        return result;
    }

    /**
     * IconSet is an inner, non-static class, so each instance keeps a reference to its
     * ResourcesUtils. Index i in the day and night drawable and JSON arrays describes the same
     * condition.
     */
    public class IconSet {
        private int mPackageIndex;
        private int[] mDayIcons;
        private int[] mNightIcons;
        private JSONObject[] mDayJson;
        private JSONObject[] mNightJson;
        private boolean mIsAnimated;
        private String mTitle;
        private String mDetails;

        private Resources mResources;

        public IconSet(Resources resources, int packageIndex, boolean isAnimated, int[] dayIcons, int[] nightIcons, JSONObject[] dayJson, JSONObject[] nightJson, String title, String details) {
            mPackageIndex = packageIndex;
            mIsAnimated = isAnimated;
            mDayIcons = dayIcons;
            mNightIcons = nightIcons;
            mDayJson = dayJson;
            mNightJson = nightJson;
            mTitle = title;
            mDetails = details;
            mResources = resources;
        }

        public int getPackageIndex() {
            return mPackageIndex;
        }

        public int[] getDayIcons() {
            return mDayIcons;
        }

        public int[] getNightIcons() {
            return mNightIcons;
        }

        public JSONObject[] getDayJson() {
            return mDayJson;
        }

        public JSONObject[] getNightJson() {
            return mNightJson ;
        }

        public boolean isAnimated() {
            return mIsAnimated;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDetails() {
            return mDetails;
        }

        public JSONObject[] getJson(boolean isDay) {
            return isDay ? mDayJson : mNightJson;
        }

        /**
         * An index at or above the array length throws ArrayIndexOutOfBoundsException. A drawable
         * name not found in the icon app was stored as ID 0, and getDrawable then throws
         * Resources.NotFoundException.
         */
        public Drawable  getDrawable(boolean isDay, int index) {
            return mResources.getDrawable(isDay ? mDayIcons[index] : mNightIcons[index]);
        }
    }
}

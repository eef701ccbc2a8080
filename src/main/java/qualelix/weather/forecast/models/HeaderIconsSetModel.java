/*
 * Stores a named set of header icon links as an ORMLite row, with the day and night link arrays
 * each serialized into a single column. getHeaderIdIndex finds a set's list position by its
 * icon-set id, and getIconLink picks one link from either array.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "headerIconsSetTable")
public class HeaderIconsSetModel {
    @DatabaseField(generatedId = true)
    private long mId;
    @DatabaseField
    private long mIconSetId;
    @DatabaseField
    private String mTitle;
    /**
     * Serialized as a whole, so changing one link means rewriting the entire array column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] mIconsSetDayLinks;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] mIconsSetNightLinks;

    public HeaderIconsSetModel() {
    }

    public HeaderIconsSetModel(long iconSetId, String title, String[] iconsLinks, String[] mIconsSetNightLinks) {
        this.mIconSetId = iconSetId;
        this.mTitle = title;
        this.mIconsSetDayLinks = iconsLinks;
        this.mIconsSetNightLinks = mIconsSetNightLinks;
    }

    public long getId() {
        return mId;
    }

    public long getIconSetId() {
        return mIconSetId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String[] getIconsSetDayLinks() {
        return mIconsSetDayLinks;
    }

    public String[] getIconsSetNightLinks() {
        return mIconsSetNightLinks;
    }

    /**
     * Returns the first position whose icon-set id matches, else 0; ids [7, 9, 9] with itemId 9
     * give 1, while itemId 4 or a null list give 0, the same as a match at position 0.
     */
    public static int getHeaderIdIndex(long itemId, List<HeaderIconsSetModel> iconsSetModels) {
        int result = 0;

        if (iconsSetModels != null) {
            for (int i = 0; i < iconsSetModels.size(); i++) {
                if (iconsSetModels.get(i).getIconSetId() == itemId) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Raises ArrayIndexOutOfBoundsException when iconIndex falls outside the chosen array.
     */
    public String getIconLink(int iconIndex, boolean isDayIcon) {
        return isDayIcon ? mIconsSetDayLinks[iconIndex] : mIconsSetNightLinks[iconIndex];
    }
}

/*
 * Holds one route structure detail row. It is filled either from a database Cursor row or from a
 * Parcel, and is written back to a Parcel so it can pass between Android components. The Cursor
 * constructor looks up each column index through the shared ColumnIndexCache and copies only
 * non-NULL values. extraText is never read from the cursor; it comes only from setExtraText or a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order.
 */
package eu.soldenix.vibcloud_pro.fragments.route_structure;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class RouteDetailsListItem implements Parcelable {
    public String nodeType;
    public String nodeDescription;
    public Float durationHours;
    /**
     * The counters and structureId are primitives that start at 0, so a NULL column leaves them at
     * 0. routeStructureTaskId and durationHours are boxed, so a NULL stays null.
     */
    public int collected = 0;
    public int allParameterCount = 0;
    public Integer routeStructureTaskId;
    public String extraText;
    public int structureId;

    /**
     * Android uses this creator to rebuild single items and arrays of items after a Parcel crosses
     * a component boundary. Each single item goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<RouteDetailsListItem> CREATOR
            = new Parcelable.Creator<RouteDetailsListItem>() {
        public RouteDetailsListItem createFromParcel(Parcel in) {
            return new RouteDetailsListItem(in);
        }

        public RouteDetailsListItem[] newArray(int size) {
            return new RouteDetailsListItem[size];
        }
    };

    public RouteDetailsListItem() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: nodeType, routeStructureTaskId,
     * nodeDescription, durationHours, collected, allParameterCount, extraText, structureId.
     * Swapping any two would shift every later field. Reference fields use the nullable helpers
     * and primitives use plain readInt, matching the writer.
     */
    public RouteDetailsListItem(Parcel in) {
        nodeType = AppTools.readNullableString(in);
        routeStructureTaskId = AppTools.readNullableInt(in);
        nodeDescription = AppTools.readNullableString(in);
        durationHours = AppTools.readNullableFloat(in);
        collected = in.readInt();
        allParameterCount = in.readInt();
        extraText = AppTools.readNullableString(in);
        structureId = in.readInt();
    }

    /**
     * Each column is checked with isNull before it is read, so a NULL leaves the field at its
     * default: null for strings and boxed numbers, 0 for the ints. For example, a row whose
     * Collected column is NULL gives collected 0. extraText is not a cursor column and stays null
     * here.
     */
    public RouteDetailsListItem(ColumnIndexCache columnIndexCache, Cursor cursor) {
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeType)))
            nodeType = cursor.getString(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeType));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteStructureTaskID)))
            routeStructureTaskId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteStructureTaskID));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeDescription)))
            nodeDescription = cursor.getString(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeDescription));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.DurationHours)))
            durationHours = cursor.getFloat(columnIndexCache.getColumnIndex(cursor, ColumnNames.DurationHours));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.Collected)))
            collected = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.Collected));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.AllParameterCount)))
            allParameterCount = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.AllParameterCount));
        if (!cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.StructureID)))
            structureId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.StructureID));
    }

    /**
     * Column Names which are available in the Cursor
     */
    public static class ColumnNames {
        static final String NodeType = "NodeType";
        static final String RouteStructureTaskID = "RouteStructureTaskID";
        static final String NodeDescription = "NodeDescription";
        static final String DurationHours = "DurationHours";
        static final String Collected = "Collected";
        static final String AllParameterCount = "AllParameterCount";
        static final String StructureID = "StructureID";
    }

    /**
     * Get list of column names in the object
     *
     * @return Array of columns names
     */
    public String[] getColumnNames() {
        ColumnNames columnNames = new ColumnNames();
        List<String> columnNameList = new ArrayList<String>();
        // Collects the values of the static String fields of ColumnNames by reflection.
        // field.get(null) works because those fields are static. The result follows
        // getDeclaredFields order, which Java does not promise to match declaration order.
        for (Field field : ColumnNames.class.getDeclaredFields()) {
            try {
                if (field.getType().isAssignableFrom(String.class)) {
                    String columnName = ((String) field.get(null));
                    // Null or empty values are skipped, so they never show up as column names.
                    if (columnName != null && !columnName.isEmpty()) {
                        columnNameList.add(columnName);
                    }
                }
            } catch (Exception e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
        return columnNameList.toArray(new String[columnNameList.size()]);
    }

    public int getAllParameterCount() {
        return allParameterCount;
    }

    public int getCollected() {
        return collected;
    }

    public Float getDurationHours() {
        return durationHours;
    }

    public String getNodeDescription() {
        return nodeDescription;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getExtraText() {
        return extraText;
    }

    public Integer getRouteStructureTaskId() {
        return routeStructureTaskId;
    }

    public int getStructureId() {
        return structureId;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract read back by the Parcel constructor. A new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppTools.writeNullableString(dest, nodeType);
        AppTools.writeNullableInt(dest, routeStructureTaskId);
        AppTools.writeNullableString(dest, nodeDescription);
        AppTools.writeNullableFloat(dest, durationHours);
        dest.writeInt(collected);
        dest.writeInt(allParameterCount);
        AppTools.writeNullableString(dest, extraText);
        dest.writeInt(structureId);
    }
}

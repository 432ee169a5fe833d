/*
 * Holds one route summary row for a routes list: client, route description, schedule and
 * completion dates, progress counts and two flags. It is built from a Cursor through a
 * ColumnIndexCache or restored from a Parcel, and it is written back with writeToParcel. Every
 * field is boxed, so both the cursor and parcel paths can leave any value null. The cursor path
 * tolerates both missing and NULL columns. Dates are rebuilt from millisecond longs, and flags are
 * rebuilt from integers where 1 means true.
 */
package eu.soldenix.vibcloud_pro.fragments.routes;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class RoutesListItem implements Parcelable {
    public String nodeType;
    public Integer clientId;
    public String clientName;
    public Integer routeId;
    public String routeDesc;
    public Date scheduleDate;
    public Date completeDate;
    /**
     * Because every field is a boxed type, any column that is absent or NULL leaves its field null
     * rather than 0 or false. Code that unboxes these values must check for null first.
     */
    public Boolean isComplete;
    public Integer collected;
    public Integer allParameterCount;
    public Integer assignedInspectionId;
    public Boolean isPermanent;

    /**
     * Android uses this creator to rebuild items and item arrays from a Parcel, delegating each
     * item to the Parcel constructor.
     */
    public static final Parcelable.Creator<RoutesListItem> CREATOR
            = new Parcelable.Creator<RoutesListItem>() {
        public RoutesListItem createFromParcel(Parcel in) {
            return new RoutesListItem(in);
        }

        public RoutesListItem[] newArray(int size) {
            return new RoutesListItem[size];
        }
    };

    public RoutesListItem() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. This is not declaration order:
     * assignedInspectionId comes before routeId, and clientName before both. Both methods must
     * change together, or every later value is misread.
     */
    public RoutesListItem(Parcel in) {
        nodeType = AppTools.readNullableString(in);
        clientId = AppTools.readNullableInt(in);
        clientName = AppTools.readNullableString(in);
        assignedInspectionId = AppTools.readNullableInt(in);
        routeId = AppTools.readNullableInt(in);
        routeDesc = AppTools.readNullableString(in);
        scheduleDate = AppTools.readNullableDate(in);
        completeDate = AppTools.readNullableDate(in);
        isComplete = AppTools.readNullableBoolean(in);
        collected = AppTools.readNullableInt(in);
        allParameterCount = AppTools.readNullableInt(in);
        isPermanent = AppTools.readNullableBoolean(in);
    }

    /**
     * Each column is read only when the cache gives a non-negative index and the value is not
     * NULL. A cursor that lacks a column, or holds NULL in it, therefore leaves that field null.
     * This lets one class serve queries that select only some of the columns.
     */
    public RoutesListItem(ColumnIndexCache columnIndexCache, Cursor cursor) {
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeType) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeType))) {
            nodeType = cursor.getString(columnIndexCache.getColumnIndex(cursor, ColumnNames.NodeType));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientID) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientID))) {
            clientId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientID));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientName) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientName))) {
            clientName = cursor.getString(columnIndexCache.getColumnIndex(cursor, ColumnNames.ClientName));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.AssignedInspectionID) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.AssignedInspectionID))) {
            assignedInspectionId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.AssignedInspectionID));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteID) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteID))) {
            routeId = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteID));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteDesc) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteDesc))) {
            routeDesc = cursor.getString(columnIndexCache.getColumnIndex(cursor, ColumnNames.RouteDesc));
        }
        // The stored value is treated as milliseconds since the epoch. For example, a stored
        // 86400000 gives a Date one day after the epoch. Calendar is used only to turn the long
        // into a Date.
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.ScheduleDate) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.ScheduleDate))) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(columnIndexCache.getColumnIndex(cursor, ColumnNames.ScheduleDate)));
            scheduleDate = cal.getTime();
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.CompleteDate) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.CompleteDate))) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(cursor.getLong(columnIndexCache.getColumnIndex(cursor, ColumnNames.CompleteDate)));
            completeDate = cal.getTime();
        }
        // Only the integer 1 becomes true. Any other stored number, such as 0 or 2, becomes false,
        // and NULL leaves the field null.
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.IsComplete) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.IsComplete))) {
            isComplete = (cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.IsComplete)) == 1);
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.Collected) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.Collected))) {
            collected = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.Collected));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.AllParameterCount) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.AllParameterCount))) {
            allParameterCount = cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.AllParameterCount));
        }
        if (columnIndexCache.getColumnIndex(cursor, ColumnNames.IsPermanent) > -1 && !cursor.isNull(columnIndexCache.getColumnIndex(cursor, ColumnNames.IsPermanent))) {
            isPermanent = (cursor.getInt(columnIndexCache.getColumnIndex(cursor, ColumnNames.IsPermanent)) == 1);
        }
    }

    /**
     * Column Names which are available in the Cursor
     */
    public static class ColumnNames {
        static final String NodeType = "NodeType";
        static final String ClientID = "ClientID";
        static final String AssignedInspectionID = "AssignedInspectionID";
        static final String RouteID = "RouteID";
        static final String ClientName = "ClientName";
        static final String RouteDesc = "RouteDesc";
        static final String ScheduleDate = "ScheduleDate";
        static final String CompleteDate = "CompleteDate";
        static final String IsComplete = "IsComplete";
        static final String Collected = "Collected";
        static final String AllParameterCount = "AllParameterCount";
        static final String IsPermanent = "IsPermanent";
    }

    /**
     * Get list of column names in the object
     *
     * @return Array of columns names
     */
    public String[] getColumnNames() {
        ColumnNames columnNames = new ColumnNames();
        List<String> columnNameList = new ArrayList<String>();
        // Reflects over the static String constants of ColumnNames. Null or empty values are
        // dropped. Their order follows getDeclaredFields, which Java does not tie to declaration
        // order.
        for (Field field : ColumnNames.class.getDeclaredFields()) {
            try {
                if (field.getType().isAssignableFrom(String.class)) {
                    String columnName = ((String) field.get(null));
                    if (columnName != null && !columnName.isEmpty()) {
                        columnNameList.add(columnName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return columnNameList.toArray(new String[columnNameList.size()]);
    }

    public Integer getAllParameterCount() {
        return allParameterCount;
    }

    public Integer getAssignedInspectionId() {
        return assignedInspectionId;
    }

    public String getClientName() {
        return clientName;
    }

    public Integer getCollected() {
        return collected;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public String getNodeType() {
        return nodeType;
    }

    public Boolean getIsPermanent() {
        return isPermanent;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    /**
     * These setters let callers update progress counts and completion after the item is built. The
     * new values are carried along by writeToParcel.
     */
    public void setAllParameterCount(Integer allParameterCount) {
        this.allParameterCount = allParameterCount;
    }

    public void setCollected(Integer collected) {
        this.collected = collected;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same sequence the Parcel constructor reads, using nullable helpers for every
     * field because all of them may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppTools.writeNullableString(dest, nodeType);
        AppTools.writeNullableInt(dest, clientId);
        AppTools.writeNullableString(dest, clientName);
        AppTools.writeNullableInt(dest, assignedInspectionId);
        AppTools.writeNullableInt(dest, routeId);
        AppTools.writeNullableString(dest, routeDesc);
        AppTools.writeNullableDate(dest, scheduleDate);
        AppTools.writeNullableDate(dest, completeDate);
        AppTools.writeNullableBoolean(dest, isComplete);
        AppTools.writeNullableInt(dest, collected);
        AppTools.writeNullableInt(dest, allParameterCount);
        AppTools.writeNullableBoolean(dest, isPermanent);
    }
}

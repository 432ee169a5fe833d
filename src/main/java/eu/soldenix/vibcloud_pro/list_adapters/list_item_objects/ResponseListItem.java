/*
 * Holds one response option row, with its response set and client ids and descriptive text. It is
 * built from a Cursor through a ColumnIndexCache or restored from a Parcel. The cursor path copies
 * every column with bindCursor, which depends on columnResolver being assigned first.
 * writeToParcel and the Parcel constructor share one field order. columnResolver itself is never
 * parceled.
 */
package eu.soldenix.vibcloud_pro.list_adapters.list_item_objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class ResponseListItem implements Parcelable {
    public int responseId;
    public int responseSetId;
    public String responseDescription;
    public String value;
    public int clientId;
    public String responseSetDescription;
    /**
     * Used only by bindCursor to find column indexes. It is not written to a Parcel, so it is null
     * on items built by the default or Parcel constructors until a caller assigns it.
     */
    public ColumnIndexCache columnResolver;

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ResponseListItem> CREATOR
            = new Parcelable.Creator<ResponseListItem>() {
        public ResponseListItem createFromParcel(Parcel in) {
            return new ResponseListItem(in);
        }

        public ResponseListItem[] newArray(int size) {
            return new ResponseListItem[size];
        }
    };

    public ResponseListItem() {

    }

    /**
     * Object Constructor. Constructs a Response object using the Cursor
     * with the provided column resolver
     *
     * @param cursor         Cursor to be used for the construction
     * @param columnResolver Column resolver for the column names
     */
    @SuppressWarnings("unused")
    public ResponseListItem(Cursor cursor, ColumnIndexCache columnResolver) {
        // The resolver must be stored before bindCursor runs, because bindCursor dereferences
        // columnResolver for every column.
        this.columnResolver = columnResolver;
        bindCursor(cursor);
    }

    /**
     * Reads responseId, responseSetId, responseDescription, value, clientId and
     * responseSetDescription in that order. This matches writeToParcel exactly. Ints use readInt
     * and strings use the nullable helper.
     */
    @SuppressWarnings("unused")
    public ResponseListItem(Parcel in) {
        responseId = in.readInt();
        responseSetId = in.readInt();
        responseDescription = AppTools.readNullableString(in);
        value = AppTools.readNullableString(in);
        clientId = in.readInt();
        responseSetDescription = AppTools.readNullableString(in);
    }

    /**
     * Column Names which are available in the Cursor
     */
    public static class ColumnNames {
        static final String ResponseID = "ResponseID";
        static final String ResponseSetID = "ResponseSetID";
        static final String ResponseDescription = "ResponseDescription";
        static final String Value = "Value";
        static final String ClientID = "ClientID";
        static final String ResponseSetDescription = "ResponseSetDescription";
    }

    /**
     * Get list of column names in the object
     *
     * @return Array of columns names
     */
    @SuppressWarnings("unused")
    public String[] getColumnNames() {
        ColumnNames columnNames = new ColumnNames();
        List<String> columnNameList = new ArrayList<String>();
        // Gathers the non-empty values of the static String constants in ColumnNames via
        // reflection. Their order follows getDeclaredFields, which is not guaranteed to be
        // declaration order.
        for (Field field : ColumnNames.class.getDeclaredFields()) {
            try {
                if (field.getType().isAssignableFrom(String.class)) {
                    String columnName = ((String) field.get(null));
                    if (columnName != null && !columnName.isEmpty()) {
                        columnNameList.add(columnName);
                    }
                }
            } catch (Exception e) {
                AppTools.logError(e);
            }
        }
        return columnNameList.toArray(new String[columnNameList.size()]);
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public int getResponseId() {
        return responseId;
    }

    public String getResponseSetDescription() {
        return responseSetDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Bind a cursor to this object by storing all its values in the object
     *
     * @param cursor Cursor to bind to this object
     */
    public final void bindCursor(final Cursor cursor) {
        responseId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.ResponseID));
        responseSetId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.ResponseSetID));
        responseDescription = cursor.getString(columnResolver.getColumnIndex(cursor, ColumnNames.ResponseDescription));
        value = cursor.getString(columnResolver.getColumnIndex(cursor, ColumnNames.Value));
        clientId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.ClientID));
        responseSetDescription = cursor.getString(columnResolver.getColumnIndex(cursor, ColumnNames.ResponseSetDescription));
    }

    /**
     * Must stay in step with the Parcel constructor's read order. The ints are written plainly and
     * the strings with the nullable helper.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(responseId);
        dest.writeInt(responseSetId);
        AppTools.writeNullableString(dest, responseDescription);
        AppTools.writeNullableString(dest, value);
        dest.writeInt(clientId);
        AppTools.writeNullableString(dest, responseSetDescription);
    }
}

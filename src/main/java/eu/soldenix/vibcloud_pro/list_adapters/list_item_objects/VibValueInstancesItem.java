package eu.soldenix.vibcloud_pro.list_adapters.list_item_objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import app.util.AppTools;
import app.util.ColumnIndexCache;

/**
 * One collected vibration value instance. instanceStatus has no cursor column: it is parceled and
 * set by the value constructor, but bindCursor resets it to 0.
 */
public class VibValueInstancesItem implements Parcelable {
    public int instanceStatus = 0;
    public int parameterValueInstanceId;
    public int routeStructureTaskParameterId;
    public int vibValueId;
    public Date collectedOn;
    public ColumnIndexCache columnResolver;

    @SuppressWarnings("unused")
    public static final Creator<VibValueInstancesItem> CREATOR
            = new Creator<VibValueInstancesItem>() {
        public VibValueInstancesItem createFromParcel(Parcel in) {
            return new VibValueInstancesItem(in);
        }

        public VibValueInstancesItem[] newArray(int size) {
            return new VibValueInstancesItem[size];
        }
    };

    public VibValueInstancesItem() {

    }

    /**
     * Parcel Constructor. Constructs a VibValueInstancesItem object using
     * values from a Parcel
     *
     * @param in Parcel which will be used for the construction
     */
    public VibValueInstancesItem(Parcel in) {
        // Order matches writeToParcel; columnResolver is not part of the Parcel.
        instanceStatus = in.readInt();
        parameterValueInstanceId = in.readInt();
        routeStructureTaskParameterId = in.readInt();
        vibValueId = in.readInt();
        collectedOn = AppTools.readNullableDate(in);
    }

    /**
     * Object Constructor. Constructs a VibValueInstancesItem using individual values
     *
     * @param instanceStatus            Instance Status for this object
     * @param parameterValueInstanceId  Parameter Value Instance ID
     * @param routeStructureTaskParameterId Route Structure Task Parameter Id
     * @param vibValueId                Collected Vibration Value Id
     * @param collectedOn               Collected date for this record
     */
    @SuppressWarnings("unused")
    public VibValueInstancesItem(int instanceStatus, int parameterValueInstanceId, int routeStructureTaskParameterId, int vibValueId, Date collectedOn) {
        this.parameterValueInstanceId = parameterValueInstanceId;
        this.routeStructureTaskParameterId = routeStructureTaskParameterId;
        this.vibValueId = vibValueId;
        this.collectedOn = collectedOn;
        this.instanceStatus = instanceStatus;
    }

    /**
     * Object Constructor. Constructs a VibValueInstancesItem object using
     * a Cursor
     *
     * @param cursor         Cursor which will be used for the construction
     * @param columnResolver Column resolver for the columns
     */
    @SuppressWarnings("unused")
    public VibValueInstancesItem(Cursor cursor, ColumnIndexCache columnResolver) {
        // Must be assigned before bindCursor, which resolves every column through it.
        this.columnResolver = columnResolver;
        bindCursor(cursor);
    }

    public Date getCollectedOn() {
        return collectedOn;
    }

    public int getInstanceStatus() {
        return instanceStatus;
    }

    public int getParameterValueInstanceId() {
        return parameterValueInstanceId;
    }

    /**
     * Get list of column names in the object
     * @return Array of columns names
     */
    @SuppressWarnings("unused")
    public String[] getColumnNames() {
        // These are the four columns bindCursor reads. instanceStatus is absent because it has no
        // column.
        return new String[]{ColumnNames.ParameterValueInstanceID, ColumnNames.RouteStructureTaskParameterID, ColumnNames.VibValueID, ColumnNames.CollectedOn};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRouteStructureTaskParameterId() {
        return routeStructureTaskParameterId;
    }

    /**
     * Bind a cursor to this object by storing all its values in the object
     *
     * @param cursor Cursor to bind to this object
     */
    public final void bindCursor(final Cursor cursor) {
        // The three ids are read without NULL checks; only CollectedOn may be NULL.
        parameterValueInstanceId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.ParameterValueInstanceID));
        routeStructureTaskParameterId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.RouteStructureTaskParameterID));
        vibValueId = cursor.getInt(columnResolver.getColumnIndex(cursor, ColumnNames.VibValueID));
        // Rebinding always discards a status set before, so a status must be reapplied after each
        // bind.
        instanceStatus = 0;
        // CollectedOn is epoch milliseconds. A NULL clears collectedOn instead of keeping a date
        // from an earlier bind.
        if (!cursor.isNull(columnResolver.getColumnIndex(cursor, ColumnNames.CollectedOn))) {
            collectedOn = new Date(cursor.getLong(columnResolver.getColumnIndex(cursor, ColumnNames.CollectedOn)));
        } else
            collectedOn = null;
    }

    /**
     * Column Names which are available in the Cursor
     */
    @SuppressWarnings("unused")
    private static class ColumnNames {
        /**
         * Private, so these names serve only this class's getColumnNames and bindCursor.
         */
        static final String ParameterValueInstanceID = "ParameterValueInstanceID";
        static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
        static final String VibValueID = "VibValueID";
        static final String CollectedOn = "CollectedOn";
    }

    public void setCollectedOn(Date collectedOn) {
        this.collectedOn = collectedOn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(instanceStatus);
        dest.writeInt(parameterValueInstanceId);
        dest.writeInt(routeStructureTaskParameterId);
        dest.writeInt(vibValueId);
        AppTools.writeNullableDate(dest, collectedOn);
    }
}

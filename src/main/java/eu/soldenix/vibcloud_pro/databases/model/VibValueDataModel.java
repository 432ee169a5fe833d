/*
 * Holds one collected data record for a parent value (ids, a byte type code, text content,
 * collector name and time) and converts it between an org.json object, a Jackson 1 JsonNode, an
 * Android Cursor row, ContentValues and a Parcel. The base TheModel adds sync state: row version,
 * changed, deleted and new flags, and an old id. Each source is read through its own constructor,
 * and each target is written by toJSON, toJSONOnlyIDs, getContentValues or writeToParcel. The
 * Parcel read and write must list the same values in the same order. The JSON readers take the
 * same keys and epoch-millisecond time that toJSON writes.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class VibValueDataModel  extends TheModel
        implements Parcelable
{
    /**
     * Column and key names shared by the JSON, cursor and ContentValues code. getProjection also
     * reads them by reflection, so every public String constant added here becomes a projection
     * column.
     */
    public static class Fields extends TheModelFields {
        public static final String VibValueDataID = "VibValueDataID";
        public static final String VibValueID = "VibValueID";
        public static final String DataType = "DataType";
        public static final String DataContent = "DataContent";
        public static final String CollectedBy = "CollectedBy";
        public static final String CollectedOn = "CollectedOn";
    }

    private int _vibValueDataID;
    private int _vibValueID;
    private byte _dataType;
    private String _dataContent;
    private String _collectedBy;
    private Date _collectedOn;
    /**
     * Set only by the cursor constructors and used only while loadFromCursor runs.
     */
    private ColumnIndexCache mColumnsCache;

    public VibValueDataModel() {
    }

    /**
     * A missing or JSON-null key leaves the field at its default (0, null or the base default). A
     * JSONException, such as a non-numeric id, is logged and stops parsing. Keys read before it
     * keep their values and the later ones stay at their defaults.
     */
    public VibValueDataModel(JSONObject jsonObject){
        if(jsonObject != null)
        {
            try {
                if(jsonObject.has(Fields.VibValueDataID) && !jsonObject.isNull(Fields.VibValueDataID))
                {
                    _vibValueDataID = jsonObject.getInt(Fields.VibValueDataID);
                }

                if(jsonObject.has(Fields.VibValueID) && !jsonObject.isNull(Fields.VibValueID))
                {
                    _vibValueID = jsonObject.getInt(Fields.VibValueID);
                }

                if(jsonObject.has(Fields.DataType) && !jsonObject.isNull(Fields.DataType))
                {
                    // The cast keeps the low 8 bits, so a value above 127 wraps: 200 becomes -56.
                    _dataType = (byte) jsonObject.getInt(Fields.DataType);
                }

                if(jsonObject.has(Fields.DataContent) && !jsonObject.isNull(Fields.DataContent))
                {
                    _dataContent = jsonObject.getString(Fields.DataContent);
                }

                if(jsonObject.has(Fields.CollectedBy) && !jsonObject.isNull(Fields.CollectedBy))
                {
                    _collectedBy = jsonObject.getString(Fields.CollectedBy);
                }

                if(jsonObject.has(Fields.CollectedOn) && !jsonObject.isNull(Fields.CollectedOn))
                {
                    // CollectedOn is epoch milliseconds, the same form toJSON writes.
                    _collectedOn = new Date(jsonObject.getLong(Fields.CollectedOn));
                }

                if (jsonObject.has(TheModelFields.ROWVER) && (!jsonObject.isNull(TheModelFields.ROWVER)))
                    setRowVer(jsonObject.getLong(TheModelFields.ROWVER));

                if (jsonObject.has(TheModelFields.IS_CHANGED) && (!jsonObject.isNull(TheModelFields.IS_CHANGED)))
                    setChanged(jsonObject.getBoolean(TheModelFields.IS_CHANGED));

                if (jsonObject.has(TheModelFields.IS_DELETED) && (!jsonObject.isNull(TheModelFields.IS_DELETED)))
                    setDeleted(jsonObject.getBoolean(TheModelFields.IS_DELETED));

                if (jsonObject.has(TheModelFields.IS_NEW) && (!jsonObject.isNull(TheModelFields.IS_NEW)))
                    setNew(jsonObject.getBoolean(TheModelFields.IS_NEW));

                if (jsonObject.has(TheModelFields.OLD_ID) && (!jsonObject.isNull(TheModelFields.OLD_ID)))
                    setOldId(jsonObject.getInt(TheModelFields.OLD_ID));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Mirrors the org.json constructor for a Jackson 1 tree, with the same null and missing-key
     * rules. It catches any Exception, so a failure stops parsing midway and leaves the object
     * partly filled.
     */
    public VibValueDataModel(JsonNode jsonObject){
        if(jsonObject != null)
        {
            try {
                if(jsonObject.has(Fields.VibValueDataID) && !jsonObject.path(Fields.VibValueDataID).isNull())
                {
                    _vibValueDataID = jsonObject.path(Fields.VibValueDataID).getIntValue();
                }

                if(jsonObject.has(Fields.VibValueID) && !jsonObject.path(Fields.VibValueID).isNull())
                {
                    _vibValueID = jsonObject.path(Fields.VibValueID).getIntValue();
                }

                if(jsonObject.has(Fields.DataType) && !jsonObject.path(Fields.DataType).isNull())
                {
                    _dataType = (byte) jsonObject.path(Fields.DataType).getIntValue();
                }

                if(jsonObject.has(Fields.DataContent) && !jsonObject.path(Fields.DataContent).isNull())
                {
                    _dataContent = jsonObject.path(Fields.DataContent).getTextValue();
                }

                if(jsonObject.has(Fields.CollectedBy) && !jsonObject.path(Fields.CollectedBy).isNull())
                {
                    _collectedBy = jsonObject.path(Fields.CollectedBy).getTextValue();
                }

                if(jsonObject.has(Fields.CollectedOn) && !jsonObject.path(Fields.CollectedOn).isNull())
                {
                    _collectedOn = new Date(jsonObject.path(Fields.CollectedOn).getLongValue());
                }

                if (jsonObject.has(TheModelFields.ROWVER) && (!jsonObject.path(TheModelFields.ROWVER).isNull()))
                    setRowVer(jsonObject.path(TheModelFields.ROWVER).getLongValue());

                if (jsonObject.has(TheModelFields.IS_CHANGED) && (!jsonObject.path(TheModelFields.IS_CHANGED).isNull()))
                    setChanged(jsonObject.path(TheModelFields.IS_CHANGED).getBooleanValue());

                if (jsonObject.has(TheModelFields.IS_DELETED) && (!jsonObject.path(TheModelFields.IS_DELETED).isNull()))
                    setDeleted(jsonObject.path(TheModelFields.IS_DELETED).getBooleanValue());

                if (jsonObject.has(TheModelFields.IS_NEW) && (!jsonObject.path(TheModelFields.IS_NEW).isNull()))
                    setNew(jsonObject.path(TheModelFields.IS_NEW).getBooleanValue());

                if (jsonObject.has(TheModelFields.OLD_ID) && (!jsonObject.path(TheModelFields.OLD_ID).isNull()))
                    setOldId(jsonObject.path(TheModelFields.OLD_ID).getIntValue());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. This form
     * keeps the caller's cache in mColumnsCache after loading.
     */
    public VibValueDataModel(Cursor cursor, ColumnIndexCache cIndexCache){
        mColumnsCache = cIndexCache;
        loadFromCursor(cursor);
    }

    /**
     * Builds a cache just for this row's lookups and clears it once the row is loaded.
     */
    public VibValueDataModel(Cursor cursor){
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    private void loadFromCursor(Cursor cursor){

        // Every column, base-class ones included, must be in the cursor's projection.
        _vibValueDataID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.VibValueDataID));
        _vibValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.VibValueID));
        _dataType = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,Fields.DataType));
        _dataContent = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.DataContent));
        _collectedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.CollectedBy));
        _collectedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.CollectedOn)));
        // Flags are stored as integers, and any value above 0 reads as true.
        this.setChanged((cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.IS_CHANGED)) > 0));
        this.setDeleted((cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.IS_DELETED)) > 0));
        this.setNew((cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.IS_NEW)) > 0));
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.ROWVER)));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.OLD_ID)));
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value, so both must change together.
     */
    public VibValueDataModel(Parcel in) {
        _vibValueDataID = in.readInt();
        _vibValueID = in.readInt();
        _dataType = in.readByte();
        _dataContent = AppTools.readNullableString(in);
        _collectedBy = AppTools.readNullableString(in);
        _collectedOn = AppTools.readNullableDate(in);
        // Flags come back as one byte each; only 1 means true, matching the 1 or 0 that
        // writeToParcel writes.
        this.setNew(in.readByte() == 1);
        this.setChanged(in.readByte() == 1);
        this.setDeleted(in.readByte() == 1);
        this.setOldId(in.readInt());
        this.setRowVer(in.readLong());
    }

    public String getCollectedBy() {
        return _collectedBy;
    }

    public Date getCollectedOn() {
        return _collectedOn;
    }

    /**
     * Produces the column map for a database insert or update, with keys matching the Fields names
     * that loadFromCursor reads.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(Fields.VibValueDataID, _vibValueDataID);
        values.put(Fields.VibValueID, _vibValueID);
        values.put(Fields.DataType, _dataType);
        // An empty string is stored as NULL, so "" read back through a cursor returns as null, not
        // "".
        if(_dataContent == null || _dataContent.isEmpty())
        {
            values.putNull(Fields.DataContent);
        }
        else
        {
            values.put(Fields.DataContent, _dataContent);
        }
        values.put(Fields.CollectedBy, _collectedBy);
        // Time is stored as epoch milliseconds.
        values.put(Fields.CollectedOn, _collectedOn.getTime());
        values.put(Fields.IS_CHANGED, isChanged());
        values.put(Fields.IS_NEW, isNew());
        values.put(Fields.IS_DELETED, isDeleted());
        values.put(Fields.OLD_ID, getOldId());
        values.put(Fields.ROWVER, getRowVer());

        return values;
    }

    public String getDataContent() {
        return _dataContent;
    }

    public byte getDataType() {
        return _dataType;
    }

    /**
     * Builds the column list from the public String constants reachable on Fields, which with
     * Class.getFields include those inherited from TheModelFields. With excludeBaseFields true,
     * any field whose name matches a TheModelFields field is skipped. That leaves only the names
     * declared in Fields itself. Class.getFields guarantees no order, so callers should not depend
     * on column positions.
     */
    public String [] getProjection(boolean excludeBaseFields)
    {
        Fields fields = new Fields();
        List names = new ArrayList();
        Field [] jf = fields.getClass().getFields();
        Field [] mf = TheModel.TheModelFields.class.getFields();

        for(Field fld : jf){
            try {
                if(excludeBaseFields)
                {
                    boolean isTModelField = false;
                    for(Field tfld : mf){
                        // Fields are matched by Java field name, not by the string value they
                        // hold.
                        if(tfld.getName().equals(fld.getName())){
                            isTModelField = true;
                            break;
                        }
                    }

                    if(isTModelField){
                        continue;
                    }
                }

                Class ft = fld.getType();
                if(ft.isAssignableFrom(String.class))
                {
                    // get(null) reads the value of a static field. Null or empty values are left
                    // out of the projection.
                    String val = (String) fld.get(null);
                    if(val != null && !val.isEmpty()){
                        names.add(val);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        // An empty list gives a zero-length array, not null.
        String [] proj = new String[names.size()];
        proj = (String[]) names.toArray(proj);

        return proj;
    }

    public int getVibValueDataID() {
        return _vibValueDataID;
    }

    public int getVibValueID() {
        return _vibValueID;
    }

    public void setCollectedBy(String _collectedBy) {
        this._collectedBy = _collectedBy;
    }

    public void setCollectedOn(Date _collectedOn) {
        this._collectedOn = _collectedOn;
    }

    public void setDataContent(String _dataContent) {
        this._dataContent = _dataContent;
    }

    public void setDataType(byte _dataType) {
        this._dataType = _dataType;
    }

    public void setVibValueDataID(int _vibValueDataID) {
        this._vibValueDataID = _vibValueDataID;
    }

    public void setVibValueID(int _vibValueID) {
        this._vibValueID = _vibValueID;
    }

    /**
     * putOpt skips null values, so a null content, collector or time leaves its key out entirely.
     * The JSON constructors treat a missing key the same as a null one.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try{
            obj.putOpt(VibValueDataModel.Fields.VibValueDataID, this.getVibValueDataID());
            obj.putOpt(VibValueDataModel.Fields.VibValueID, this.getVibValueID());
            // The byte is stored as a number, which the constructors read back with getInt and
            // cast to byte again.
            obj.put(VibValueDataModel.Fields.DataType, this.getDataType());
            obj.putOpt(VibValueDataModel.Fields.DataContent, this.getDataContent());
            obj.putOpt(VibValueDataModel.Fields.CollectedBy, this.getCollectedBy());
            obj.putOpt(VibValueDataModel.Fields.CollectedOn, this.getCollectedOn() != null ? this.getCollectedOn().getTime() :null);
            obj.put(TheModelFields.IS_CHANGED, this.isChanged());
            obj.put(TheModelFields.IS_NEW, this.isNew());
            obj.put(TheModelFields.IS_DELETED, this.isDeleted());
            obj.put(TheModelFields.ROWVER, this.getRowVer());
            obj.put(TheModelFields.OLD_ID, this.getOldId());
        }
        catch (JSONException e){
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends only the record id and row version, enough to name one version of a row.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject obj = new JSONObject();
        try{
            obj.putOpt(VibValueDataModel.Fields.VibValueDataID, this.getVibValueDataID());
            obj.put(TheModelFields.ROWVER, this.getRowVer());
        }
        catch (JSONException e){
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_vibValueDataID);
        dest.writeInt(_vibValueID);
        dest.writeByte(_dataType);
        AppTools.writeNullableString(dest, _dataContent);
        AppTools.writeNullableString(dest, _collectedBy);
        AppTools.writeNullableDate(dest, _collectedOn);
        // Flag order here (new, changed, deleted), then old id and row version, must match the
        // Parcel constructor.
        dest.writeByte((byte) (this.isNew() ? 1 : 0));
        dest.writeByte((byte) (this.isChanged() ? 1 : 0));
        dest.writeByte((byte) (this.isDeleted() ? 1 : 0));
        dest.writeInt(this.getOldId());
        dest.writeLong(this.getRowVer());
    }

    /**
     * Required by Parcelable so Android can rebuild instances; it hands off to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VibValueDataModel> CREATOR = new Parcelable.Creator<VibValueDataModel>() {
        @Override
        public VibValueDataModel createFromParcel(Parcel in) {
            return new VibValueDataModel(in);
        }

        @Override
        public VibValueDataModel[] newArray(int size) {
            return new VibValueDataModel[size];
        }
    };
}

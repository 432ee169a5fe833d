/*
 * Holds one row of structure task vibration parameters and converts it between an Android Parcel,
 * a Jackson JsonNode, an org.json JSONObject and a database Cursor row, and back out to
 * JSONObject. The Parcel writer and the Parcel constructor must visit fields in exactly the same
 * order. The JSON and Cursor paths instead look each value up by the key strings in the nested
 * Fields class, which getProjection also uses to build the column list. The base-class flags
 * (changed, deleted, new, row version, old id) travel with the data fields in the JSON and Cursor
 * paths but are not written to the Parcel.
 */
package eu.soldenix.vibcloud_pro.databases.model;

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

/**
 * Nullable columns use wrapper types (Integer, Boolean, String, Date), so a value a source lacks
 * stays null. The two IDs and the position are primitives, so they fall back to 0 when a JSON
 * source omits them.
 */
public class StructureTaskVibParameterModel extends TheModel implements Parcelable {
    private int _structureTaskVibParameterID;
    private int _structureTaskParameterID;
    /**
     * Signed byte, so only -128 to 127 fit; the JSON and Cursor paths cast wider numbers down to
     * this range.
     */
    private byte _position;
    private String _direction;
    private Integer _aVibSignalProcessingSetID;
    private Integer _vVibSignalProcessingSetID;
    private Integer _dVibSignalProcessingSetID;
    private Integer _wVibSignalProcessingSetID;
    /**
     * These Booleans can be null after a JSON or Parcel load, but the Cursor path always sets them
     * to true or false.
     */
    private Boolean _collectAcceleration;
    private Boolean _collectVelocity;
    private Boolean _collectWaveform;
    private Boolean _aStoreNormalWaveform;
    private Boolean _vStoreNormalWaveform;
    private Boolean _dStoreNormalWaveform;
    private Integer _limitSetID;
    private String _createdBy;
    /**
     * Kept as Date in memory, but written to and read from JSON as epoch milliseconds.
     */
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;
    private Integer _aSpectralLimitSetID;
    private Integer _vSpectralLimitSetID;
    private Integer _dSpectralLimitSetID;
    private Boolean _collectDemodulation;


    //To speed up cursor intilization
    private ColumnIndexCache mColumnsCache;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are flattened into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel format: the Parcel constructor reads the same
        // sequence. Adding, removing or reordering a write needs the identical change there.
        // CollectDemodulation is written between CollectVelocity and CollectWaveform, not where it
        // is declared, and the reader matches that.
        dest.writeInt(this._structureTaskVibParameterID);
        dest.writeInt(this._structureTaskParameterID);
        dest.writeByte(this._position);
        // Each AppTools nullable writer is paired with the AppTools reader of the same kind in the
        // Parcel constructor, so a null survives the round trip.
        AppTools.writeNullableString(dest, this._direction);
        AppTools.writeNullableInt(dest, this._aVibSignalProcessingSetID);
        AppTools.writeNullableInt(dest, this._vVibSignalProcessingSetID);
        AppTools.writeNullableInt(dest, this._dVibSignalProcessingSetID);
        AppTools.writeNullableInt(dest, this._wVibSignalProcessingSetID);
        AppTools.writeNullableBoolean(dest, this._collectAcceleration);
        AppTools.writeNullableBoolean(dest, this._collectVelocity);
        AppTools.writeNullableBoolean(dest, this._collectDemodulation);
        AppTools.writeNullableBoolean(dest, this._collectWaveform);
        AppTools.writeNullableBoolean(dest, this._aStoreNormalWaveform);
        AppTools.writeNullableBoolean(dest, this._vStoreNormalWaveform);
        AppTools.writeNullableBoolean(dest, this._dStoreNormalWaveform);
        AppTools.writeNullableInt(dest, this._limitSetID);
        AppTools.writeNullableString(dest, this._createdBy);
        AppTools.writeNullableDate(dest, this._createdOn);
        AppTools.writeNullableString(dest, this._lastEditedBy);
        AppTools.writeNullableDate(dest, this._lastEditedOn);
        AppTools.writeNullableInt(dest, this._aSpectralLimitSetID);
        AppTools.writeNullableInt(dest, this._vSpectralLimitSetID);
        AppTools.writeNullableInt(dest, this._dSpectralLimitSetID);
    }

    /**
     * Leaves every wrapper field null and every primitive 0, so setters must fill in the row.
     */
    public StructureTaskVibParameterModel() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A mismatch would shift every
     * later value into the wrong field. Base-class flags are not in the Parcel, so they keep
     * whatever defaults TheModel gives them.
     */
    public StructureTaskVibParameterModel(Parcel in) {
        this._structureTaskVibParameterID = in.readInt();
        this._structureTaskParameterID = in.readInt();
        this._position = in.readByte();
        this._direction = AppTools.readNullableString(in);
        this._aVibSignalProcessingSetID = AppTools.readNullableInt(in);
        this._vVibSignalProcessingSetID = AppTools.readNullableInt(in);
        this._dVibSignalProcessingSetID = AppTools.readNullableInt(in);
        this._wVibSignalProcessingSetID = AppTools.readNullableInt(in);
        this._collectAcceleration = AppTools.readNullableBoolean(in);
        this._collectVelocity = AppTools.readNullableBoolean(in);
        this._collectDemodulation = AppTools.readNullableBoolean(in);
        this._collectWaveform = AppTools.readNullableBoolean(in);
        this._aStoreNormalWaveform = AppTools.readNullableBoolean(in);
        this._vStoreNormalWaveform = AppTools.readNullableBoolean(in);
        this._dStoreNormalWaveform = AppTools.readNullableBoolean(in);
        this._limitSetID = AppTools.readNullableInt(in);
        this._createdBy = AppTools.readNullableString(in);
        this._createdOn = AppTools.readNullableDate(in);
        this._lastEditedBy = AppTools.readNullableString(in);
        this._lastEditedOn = AppTools.readNullableDate(in);
        this._aSpectralLimitSetID = AppTools.readNullableInt(in);
        this._vSpectralLimitSetID = AppTools.readNullableInt(in);
        this._dSpectralLimitSetID = AppTools.readNullableInt(in);

    }

    /**
     * Android finds this creator through the static field named CREATOR when it unparcels the
     * type. newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<StructureTaskVibParameterModel> CREATOR = new Parcelable.Creator<StructureTaskVibParameterModel>() {
        @Override
        public StructureTaskVibParameterModel createFromParcel(Parcel source) {
            return new StructureTaskVibParameterModel(source);
        }

        @Override
        public StructureTaskVibParameterModel[] newArray(int size) {
            return new StructureTaskVibParameterModel[size];
        }
    };

    /**
     * A key is applied only when it is present and not JSON null, so an absent key and an explicit
     * null both leave the field at its default. A null node gives an empty model. Any exception is
     * logged and swallowed, so a failure partway keeps the fields already set and leaves the rest
     * at their defaults.
     */
    public StructureTaskVibParameterModel(JsonNode jObj) {
        if(jObj != null){
            try {

                if (jObj.has( Fields.StructureTaskVibParameterID) && !jObj.path(Fields.StructureTaskVibParameterID).isNull()) {
                    _structureTaskVibParameterID = jObj.path(Fields.StructureTaskVibParameterID).getIntValue();
                }
                if (jObj.has( Fields.StructureTaskParameterID) && !jObj.path(Fields.StructureTaskParameterID).isNull()) {
                    _structureTaskParameterID = jObj.path(Fields.StructureTaskParameterID).getIntValue();
                }
                if (jObj.has( Fields.Position) && !jObj.path(Fields.Position).isNull()) {
                    // The int is narrowed to a byte: 300 becomes 44 (300 - 256), and 200 becomes
                    // -56.
                    _position = (byte) jObj.path(Fields.Position).getIntValue();
                }
                if (jObj.has( Fields.Direction) && !jObj.path(Fields.Direction).isNull()) {
                    // getTextValue yields null for a node that is not textual, so a numeric
                    // Direction leaves _direction null.
                    _direction = jObj.path(Fields.Direction).getTextValue();
                }
                if (jObj.has( Fields.AVibSignalProcessingSetID) && !jObj.path(Fields.AVibSignalProcessingSetID).isNull()) {
                    _aVibSignalProcessingSetID = jObj.path(Fields.AVibSignalProcessingSetID).getIntValue();
                }
                if (jObj.has( Fields.VVibSignalProcessingSetID) && !jObj.path(Fields.VVibSignalProcessingSetID).isNull()) {
                    _vVibSignalProcessingSetID =  jObj.path(Fields.VVibSignalProcessingSetID).getIntValue();
                }
                if (jObj.has( Fields.DVibSignalProcessingSetID) && !jObj.path(Fields.DVibSignalProcessingSetID).isNull()) {
                    _dVibSignalProcessingSetID = jObj.path(Fields.DVibSignalProcessingSetID).getIntValue();
                }
                if (jObj.has( Fields.WVibSignalProcessingSetID) && !jObj.path(Fields.WVibSignalProcessingSetID).isNull()) {
                    _wVibSignalProcessingSetID = jObj.path(Fields.WVibSignalProcessingSetID).getIntValue();
                }
                if (jObj.has( Fields.CollectAcceleration) && !jObj.path(Fields.CollectAcceleration).isNull()) {
                    _collectAcceleration = jObj.path(Fields.CollectAcceleration).getBooleanValue();
                }
                if (jObj.has( Fields.CollectVelocity) && !jObj.path(Fields.CollectVelocity).isNull()) {
                    _collectVelocity = jObj.path(Fields.CollectVelocity).getBooleanValue();
                }
                if (jObj.has( Fields.CollectDemodulation)
                        && !jObj.path(Fields.CollectDemodulation).isNull()) {
                    _collectDemodulation = jObj.path(Fields.CollectDemodulation).getBooleanValue();
                }
                if (jObj.has( Fields.CollectWaveform) && !jObj.path(Fields.CollectWaveform).isNull()) {
                    _collectWaveform = jObj.path(Fields.CollectWaveform).getBooleanValue();
                }
                if (jObj.has( Fields.AStoreNormalWaveform) && !jObj.path(Fields.AStoreNormalWaveform).isNull()) {
                    _aStoreNormalWaveform = jObj.path(Fields.AStoreNormalWaveform).getBooleanValue();
                }
                if (jObj.has( Fields.VStoreNormalWaveform) && !jObj.path(Fields.VStoreNormalWaveform).isNull()) {
                    _vStoreNormalWaveform = jObj.path(Fields.VStoreNormalWaveform).getBooleanValue();
                }
                if (jObj.has( Fields.DStoreNormalWaveform) && !jObj.path(Fields.DStoreNormalWaveform).isNull()) {
                    _dStoreNormalWaveform = jObj.path(Fields.DStoreNormalWaveform).getBooleanValue();
                }
                if (jObj.has( Fields.LimitSetID) && !jObj.path(Fields.LimitSetID).isNull()) {
                    _limitSetID = jObj.path(Fields.LimitSetID).getIntValue();
                }
                if (jObj.has( Fields.CreatedBy) && !jObj.path(Fields.CreatedBy).isNull()) {
                    _createdBy = jObj.path(Fields.CreatedBy).getTextValue();
                }
                if (jObj.has( Fields.CreatedOn) && !jObj.path(Fields.CreatedOn).isNull()) {
                    // Read as epoch milliseconds, the same form toJSON writes.
                    _createdOn = new Date(jObj.path(Fields.CreatedOn).getLongValue());
                }
                if (jObj.has( Fields.LastEditedBy) && !jObj.path(Fields.LastEditedBy).isNull()) {
                    _lastEditedBy = jObj.path(Fields.LastEditedBy).getTextValue();
                }
                if (jObj.has( Fields.LastEditedOn) && !jObj.path(Fields.LastEditedOn).isNull()) {
                    _lastEditedOn = new Date(jObj.path(Fields.LastEditedOn).getLongValue());
                }
                if (jObj.has( Fields.ASpectralLimitSetID) && !jObj.path(Fields.ASpectralLimitSetID).isNull()) {
                    _aSpectralLimitSetID = jObj.path(Fields.ASpectralLimitSetID).getIntValue();
                }
                if (jObj.has( Fields.VSpectralLimitSetID) && !jObj.path(Fields.VSpectralLimitSetID).isNull()) {
                    _vSpectralLimitSetID = jObj.path(Fields.VSpectralLimitSetID).getIntValue();
                }
                if (jObj.has( Fields.DSpectralLimitSetID) && !jObj.path(Fields.DSpectralLimitSetID).isNull()) {
                    _dSpectralLimitSetID = jObj.path(Fields.DSpectralLimitSetID).getIntValue();
                }

                // The base-class keys are literal strings, not Fields constants. They must match
                // the literals toJSON writes and the column names loadFromCursor reads.
                if (jObj.has("RowVer") && !jObj.path("RowVer").isNull())
                    setRowVer(jObj.path("RowVer").getLongValue());
                if (jObj.has("isChanged") && !jObj.path("isChanged").isNull())
                    setChanged(jObj.path("isChanged").getBooleanValue());
                if (jObj.has("isDeleted") && !jObj.path("isDeleted").isNull())
                    setDeleted(jObj.path("isDeleted").getBooleanValue());
                if (jObj.has("isNew") && !jObj.path("isNew").isNull())
                    setNew(jObj.path("isNew").getBooleanValue());
                if (jObj.has("oldId") && !jObj.path("oldId").isNull())
                    setOldId(jObj.path("oldId").getIntValue());

            } catch (Exception  e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Same rules as the JsonNode constructor: a key applies only if it is present and not null.
     * The getters here throw JSONException when a value cannot be converted, for example a
     * non-numeric string for an int field. That exception stops parsing, is logged, and leaves the
     * fields set so far in place. Only JSONException is caught, so other runtime exceptions
     * propagate to the caller.
     */
    public StructureTaskVibParameterModel(JSONObject jObj) {
        if(jObj != null){
            try {

                if (jObj.has( Fields.StructureTaskVibParameterID) && !jObj.isNull(Fields.StructureTaskVibParameterID)) {
                    _structureTaskVibParameterID = jObj.getInt(Fields.StructureTaskVibParameterID);
                }
                if (jObj.has( Fields.StructureTaskParameterID) && !jObj.isNull(Fields.StructureTaskParameterID)) {
                    _structureTaskParameterID = jObj.getInt(Fields.StructureTaskParameterID);
                }
                if (jObj.has( Fields.Position) && !jObj.isNull(Fields.Position)) {
                    // Narrowed to a byte just like the JsonNode path, so 300 becomes 44.
                    _position = (byte) jObj.getInt(Fields.Position);
                }
                if (jObj.has( Fields.Direction) && !jObj.isNull(Fields.Direction)) {
                    _direction = jObj.getString(Fields.Direction);
                }
                if (jObj.has( Fields.AVibSignalProcessingSetID) && !jObj.isNull(Fields.AVibSignalProcessingSetID)) {
                    _aVibSignalProcessingSetID = jObj.getInt(Fields.AVibSignalProcessingSetID);
                }
                if (jObj.has( Fields.VVibSignalProcessingSetID) && !jObj.isNull(Fields.VVibSignalProcessingSetID)) {
                    _vVibSignalProcessingSetID = jObj.getInt(Fields.VVibSignalProcessingSetID);
                }
                if (jObj.has( Fields.DVibSignalProcessingSetID) && !jObj.isNull(Fields.DVibSignalProcessingSetID)) {
                    _dVibSignalProcessingSetID = jObj.getInt(Fields.DVibSignalProcessingSetID);
                }
                if (jObj.has( Fields.WVibSignalProcessingSetID) && !jObj.isNull(Fields.WVibSignalProcessingSetID)) {
                    _wVibSignalProcessingSetID = jObj.getInt(Fields.WVibSignalProcessingSetID);
                }
                if (jObj.has( Fields.CollectAcceleration) && !jObj.isNull(Fields.CollectAcceleration)) {
                    _collectAcceleration = jObj.getBoolean(Fields.CollectAcceleration);
                }
                if (jObj.has( Fields.CollectVelocity) && !jObj.isNull(Fields.CollectVelocity)) {
                    _collectVelocity = jObj.getBoolean(Fields.CollectVelocity);
                }
                if (jObj.has( Fields.CollectDemodulation) && !jObj.isNull(Fields.CollectDemodulation)) {
                    _collectDemodulation = jObj.getBoolean(Fields.CollectDemodulation);
                }
                if (jObj.has( Fields.CollectWaveform) && !jObj.isNull(Fields.CollectWaveform)) {
                    _collectWaveform = jObj.getBoolean(Fields.CollectWaveform);
                }
                if (jObj.has( Fields.AStoreNormalWaveform) && !jObj.isNull(Fields.AStoreNormalWaveform)) {
                    _aStoreNormalWaveform = jObj.getBoolean(Fields.AStoreNormalWaveform);
                }
                if (jObj.has( Fields.VStoreNormalWaveform) && !jObj.isNull(Fields.VStoreNormalWaveform)) {
                    _vStoreNormalWaveform = jObj.getBoolean(Fields.VStoreNormalWaveform);
                }
                if (jObj.has( Fields.DStoreNormalWaveform) && !jObj.isNull(Fields.DStoreNormalWaveform)) {
                    _dStoreNormalWaveform = jObj.getBoolean(Fields.DStoreNormalWaveform);
                }
                if (jObj.has( Fields.LimitSetID) && !jObj.isNull(Fields.LimitSetID)) {
                    _limitSetID = jObj.getInt(Fields.LimitSetID);
                }
                if (jObj.has( Fields.CreatedBy) && !jObj.isNull(Fields.CreatedBy)) {
                    _createdBy = jObj.getString(Fields.CreatedBy);
                }
                if (jObj.has( Fields.CreatedOn) && !jObj.isNull(Fields.CreatedOn)) {
                    // Epoch milliseconds. A non-numeric value throws JSONException here and skips
                    // every field after this one.
                    _createdOn = new Date(jObj.getLong(Fields.CreatedOn));
                }
                if (jObj.has( Fields.LastEditedBy) && !jObj.isNull(Fields.LastEditedBy)) {
                    _lastEditedBy = jObj.getString(Fields.LastEditedBy);
                }
                if (jObj.has( Fields.LastEditedOn) && !jObj.isNull(Fields.LastEditedOn)) {
                    _lastEditedOn = new Date(jObj.getLong(Fields.LastEditedOn));
                }
                if (jObj.has( Fields.ASpectralLimitSetID) && !jObj.isNull(Fields.ASpectralLimitSetID)) {
                    _aSpectralLimitSetID = jObj.getInt(Fields.ASpectralLimitSetID);
                }
                if (jObj.has( Fields.VSpectralLimitSetID) && !jObj.isNull(Fields.VSpectralLimitSetID)) {
                    _vSpectralLimitSetID = jObj.getInt(Fields.VSpectralLimitSetID);
                }
                if (jObj.has( Fields.DSpectralLimitSetID) && !jObj.isNull(Fields.DSpectralLimitSetID)) {
                    _dSpectralLimitSetID = jObj.getInt(Fields.DSpectralLimitSetID);
                }

                // The base-class flags use the same literal keys as the JsonNode constructor and
                // toJSON.
                if (jObj.has("RowVer") && !jObj.isNull("RowVer"))
                    setRowVer(jObj.getLong("RowVer"));
                if (jObj.has("isChanged") && !jObj.isNull("isChanged"))
                    setChanged(jObj.getBoolean("isChanged"));
                if (jObj.has("isDeleted") && !jObj.isNull("isDeleted"))
                    setDeleted(jObj.getBoolean("isDeleted"));
                if (jObj.has("isNew") && !jObj.isNull("isNew"))
                    setNew(jObj.getBoolean("isNew"));
                if (jObj.has("oldId") && !jObj.isNull("oldId"))
                    setOldId(jObj.getInt("oldId"));

            } catch (JSONException e) {
                e.printStackTrace();
                AppTools.logError(e);

            }
        }
    }

    /**
     * The cursor must already be positioned on a row. A cache is built for this single row and
     * cleared afterwards, so nothing about this cursor's columns is kept once the model exists.
     */
    public StructureTaskVibParameterModel(Cursor cursor){
        mColumnsCache = new ColumnIndexCache(cursor);
        this.loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * The caller owns the cache, and this constructor never clears it. One cache can therefore
     * serve every row of the same cursor, as long as the caller clears it when done.
     */
    public StructureTaskVibParameterModel(Cursor cursor, ColumnIndexCache columnsCache){
        mColumnsCache = columnsCache;
        this.loadFromCursor(cursor);
    }

    /**
     * Unlike the JSON constructors, this assigns every field, using a value, null, "" or false.
     * Every name in Fields, plus isChanged, isDeleted, isNew, RowVer and oldId, must appear in the
     * cursor's projection.
     */
    private void loadFromCursor(final Cursor cursor){
        // The two IDs and Position are read with no null check, since they are primitives.
        _structureTaskVibParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureTaskVibParameterID));
        _structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureTaskParameterID));
        // Read as a short and cast down to a byte, so a stored 130 becomes -126.
        _position = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,Fields.Position));
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.Direction))) {
            _direction = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Direction));
        } else{
            // A NULL Direction becomes "", whereas the JSON and Parcel paths can leave it null.
            // Code comparing against null must allow for both.
            _direction = "";
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.AVibSignalProcessingSetID))) {
            _aVibSignalProcessingSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.AVibSignalProcessingSetID));
        } else{
            _aVibSignalProcessingSetID = null;
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.VVibSignalProcessingSetID))) {
            _vVibSignalProcessingSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.VVibSignalProcessingSetID));
        } else{
            _vVibSignalProcessingSetID = null;
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.DVibSignalProcessingSetID))) {
            _dVibSignalProcessingSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.DVibSignalProcessingSetID));
        } else{
            _dVibSignalProcessingSetID = null;
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.WVibSignalProcessingSetID))) {
            _wVibSignalProcessingSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.WVibSignalProcessingSetID));
        } else{
            _wVibSignalProcessingSetID = null;
        }
        // Flags are stored as integers. The > 0 test maps 1 to true and 0 to false, and a negative
        // value also reads as false. These fields are never null after this path.
        _collectAcceleration = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.CollectAcceleration)) > 0;
        _collectVelocity = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.CollectVelocity)) > 0;
        _collectDemodulation = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.CollectDemodulation)) > 0;
        _collectWaveform = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.CollectWaveform)) > 0;
        _aStoreNormalWaveform = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.AStoreNormalWaveform)) > 0;
        _vStoreNormalWaveform = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.VStoreNormalWaveform)) > 0;
        _dStoreNormalWaveform = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.DStoreNormalWaveform)) > 0;
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.LimitSetID))) {
            _limitSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.LimitSetID));
        } else{
            _limitSetID = null;
        }
        // Unlike Direction, CreatedBy and LastEditedBy are taken exactly as the cursor returns
        // them, with no substitution.
        _createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.CreatedBy));
        // A Date is always built from the stored milliseconds, so _createdOn and _lastEditedOn are
        // never null after a cursor load.
        _createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.CreatedOn)));
        _lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.LastEditedBy));
        _lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.LastEditedOn)));
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.ASpectralLimitSetID))) {
            _aSpectralLimitSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ASpectralLimitSetID));
        } else{
            _aSpectralLimitSetID = null;
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.VSpectralLimitSetID))) {
            _vSpectralLimitSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.VSpectralLimitSetID));
        } else{
            _vSpectralLimitSetID = null;
        }
        if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.DSpectralLimitSetID))) {
            _dSpectralLimitSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.DSpectralLimitSetID));
        } else{
            _dSpectralLimitSetID = null;
        }

        // The base-class state comes from literal column names. Each flag uses the same > 0 rule
        // as the data flags.
        this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }

    /**
     * putOpt skips null values, so null wrapper fields are left out rather than written as JSON
     * null. Both constructors treat a missing key like a null one, so the nulls survive a round
     * trip. If a JSONException occurs, the keys written before it are still returned.
     */
    public JSONObject toJSON() {
        JSONObject p = new JSONObject();
        try {
            p.putOpt(Fields.StructureTaskVibParameterID  , this.getStructureTaskVibParameterID());
            p.putOpt(Fields.StructureTaskParameterID  , this.getStructureTaskParameterID());
            // put is used because a primitive byte can never be null. The value is stored as a
            // number, which both constructors read back as an int and narrow again.
            p.put(Fields.Position  , this.getPosition()); // Byte
            p.putOpt(Fields.Direction  , this.getDirection());
            p.putOpt(Fields.AVibSignalProcessingSetID  , this.getAVibSignalProcessingSetID());
            p.putOpt(Fields.VVibSignalProcessingSetID  , this.getVVibSignalProcessingSetID());
            p.putOpt(Fields.DVibSignalProcessingSetID  , this.getDVibSignalProcessingSetID());
            p.putOpt(Fields.WVibSignalProcessingSetID  , this.getWVibSignalProcessingSetID());
            p.putOpt(Fields.CollectAcceleration  , this.getCollectAcceleration());
            p.putOpt(Fields.CollectVelocity  , this.getCollectVelocity());
            p.putOpt(Fields.CollectDemodulation, this.getCollectDemodulation());
            p.putOpt(Fields.CollectWaveform  , this.getCollectWaveform());
            p.putOpt(Fields.AStoreNormalWaveform  , this.getAStoreNormalWaveform());
            p.putOpt(Fields.VStoreNormalWaveform  , this.getVStoreNormalWaveform());
            p.putOpt(Fields.DStoreNormalWaveform  , this.getDStoreNormalWaveform());
            p.putOpt(Fields.LimitSetID  , this.getLimitSetID());
            p.putOpt(Fields.CreatedBy  , this.getCreatedBy());
            // Converted to epoch milliseconds to match how the constructors read it. A null date
            // gives a null value, which putOpt leaves out.
            p.putOpt(Fields.CreatedOn  , this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);
            p.putOpt(Fields.LastEditedBy  , this.getLastEditedBy());
            p.putOpt(Fields.LastEditedOn  , this.getLastEditedOn() != null ? this.getLastEditedOn().getTime() : null);
            p.putOpt(Fields.ASpectralLimitSetID  , this.getASpectralLimitSetID());
            p.putOpt(Fields.VSpectralLimitSetID  , this.getVSpectralLimitSetID());
            p.putOpt(Fields.DSpectralLimitSetID, this.getDSpectralLimitSetID());

            //TheModel Properties
            p.put("isChanged"  , this.isChanged());
            p.put("isNew"  , this.isNew());
            p.put("isDeleted"  , this.isDeleted());
            // RowVer and oldId use the same literal keys the constructors and loadFromCursor
            // expect.
            p.put("RowVer", this.getRowVer());
            p.put("oldId", this.getOldId());


        } catch (JSONException e) {
            e.printStackTrace();
            AppTools.logError(e);
        }
        return p;
    }

    /**
     * Writes only the row ID and RowVer. A constructor given this object fills just those two,
     * plus defaults for everything else.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject p = new JSONObject();
        try {
            p.putOpt(Fields.StructureTaskVibParameterID  , this.getStructureTaskVibParameterID());
            //TheModel Properties
            p.put("RowVer", this.getRowVer());
        } catch (JSONException e) {
            e.printStackTrace();
            AppTools.logError(e);
        }
        return p;
    }

    /**
     * With excludeBaseFields true, any column whose name also appears on TheModel.TheModelFields is
     * skipped, so only this class's own columns come back. With false, the inherited base columns
     * are included too.
     */
    public String[] getProjection(boolean excludeBaseFields) {
        new Fields();
        List<String> list = new ArrayList<>();
        // getFields returns public fields, including those inherited from TheModelFields, in no
        // guaranteed order. The projection order is therefore not fixed, and loadFromCursor looks
        // each column up by name rather than by position.
        Field[] dataFields = Fields.class.getFields();
        Field[] baseFields = TheModel.TheModelFields.class.getFields();

        for (Field field : dataFields) {
            try {
                // Matching is by Java field name. With exclusion on, a constant that Fields
                // inherits from TheModelFields matches a base field of the same name and is
                // skipped.
                if(excludeBaseFields){
                    boolean exclude = false;
                    for (Field baseField : baseFields){
                        if(baseField.getName().equals(field.getName())){
                            exclude = true;
                            break;
                        }
                    }
                    if(exclude) continue;
                }

                // Only fields whose type accepts a String are taken. field.get(null) reads the
                // static value, and null or empty values are dropped so they never become column
                // names.
                if (field.getType().isAssignableFrom(String.class)) {
                    String value = (String) field.get(null);
                    if (value != null && !value.isEmpty())
                        list.add(value);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public int getStructureTaskVibParameterID() {
        return _structureTaskVibParameterID;
    }

    public void setStructureTaskVibParameterID(int value) {
        this._structureTaskVibParameterID = value;
    }

    public int getStructureTaskParameterID() {
        return _structureTaskParameterID;
    }

    public void setStructureTaskParameterID(int value) {
        this._structureTaskParameterID = value;
    }

    /**
     * Signed, so values above 127 from an external source show up here as negatives.
     */
    public byte getPosition() {
        return _position;
    }

    public void setPosition(byte value) {
        this._position = value;
    }

    /**
     * May be "" after a cursor load with a NULL column, or null after a JSON or Parcel load
     * without a value.
     */
    public String getDirection() {
        return _direction;
    }

    public void setDirection(String value) {
        this._direction = value;
    }

    public Integer getAVibSignalProcessingSetID() {
        return _aVibSignalProcessingSetID;
    }

    public void setAVibSignalProcessingSetID(Integer value) {
        this._aVibSignalProcessingSetID = value;
    }

    public Integer getVVibSignalProcessingSetID() {
        return _vVibSignalProcessingSetID;
    }

    public void setVVibSignalProcessingSetID(Integer value) {
        this._vVibSignalProcessingSetID = value;
    }

    public Integer getDVibSignalProcessingSetID() {
        return _dVibSignalProcessingSetID;
    }

    public void setDVibSignalProcessingSetID(Integer value) {
        this._dVibSignalProcessingSetID = value;
    }

    public Integer getWVibSignalProcessingSetID() {
        return _wVibSignalProcessingSetID;
    }

    public void setWVibSignalProcessingSetID(Integer value) {
        this._wVibSignalProcessingSetID = value;
    }

    /**
     * Can return null for models built from JSON or a Parcel. Unboxing the result into a boolean
     * without a check would throw NullPointerException.
     */
    public Boolean getCollectAcceleration() {
        return _collectAcceleration;
    }

    public void setCollectAcceleration(Boolean value) {
        this._collectAcceleration = value;
    }

    public Boolean getCollectVelocity() {
        return _collectVelocity;
    }

    public void setCollectVelocity(Boolean value) {
        this._collectVelocity = value;
    }

    public Boolean getCollectDemodulation() {
        return _collectDemodulation;
    }

    public void setCollectDemodulation(Boolean value) {
        this._collectDemodulation = value;
    }

    public Boolean getCollectWaveform() {
        return _collectWaveform;
    }

    public void setCollectWaveform(Boolean value) {
        this._collectWaveform = value;
    }

    public Boolean getAStoreNormalWaveform() {
        return _aStoreNormalWaveform;
    }

    public void setAStoreNormalWaveform(Boolean value) {
        this._aStoreNormalWaveform = value;
    }

    public Boolean getVStoreNormalWaveform() {
        return _vStoreNormalWaveform;
    }

    public void setVStoreNormalWaveform(Boolean value) {
        this._vStoreNormalWaveform = value;
    }

    public Boolean getDStoreNormalWaveform() {
        return _dStoreNormalWaveform;
    }

    public void setDStoreNormalWaveform(Boolean value) {
        this._dStoreNormalWaveform = value;
    }

    public Integer getLimitSetID() {
        return _limitSetID;
    }

    public void setLimitSetID(Integer value) {
        this._limitSetID = value;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(String value) {
        this._createdBy = value;
    }

    /**
     * Never null after a cursor load, but can be null when built from JSON, a Parcel or the empty
     * constructor.
     */
    public Date getCreatedOn() {
        return _createdOn;
    }

    public void setCreatedOn(Date value) {
        this._createdOn = value;
    }

    public String getLastEditedBy() {
        return _lastEditedBy;
    }

    public void setLastEditedBy(String value) {
        this._lastEditedBy = value;
    }

    public Date getLastEditedOn() {
        return _lastEditedOn;
    }

    public void setLastEditedOn(Date value) {
        this._lastEditedOn = value;
    }

    public Integer getASpectralLimitSetID() {
        return _aSpectralLimitSetID;
    }

    public void setASpectralLimitSetID(Integer value) {
        this._aSpectralLimitSetID = value;
    }

    public Integer getVSpectralLimitSetID() {
        return _vSpectralLimitSetID;
    }

    public void setVSpectralLimitSetID(Integer value) {
        this._vSpectralLimitSetID = value;
    }

    public Integer getDSpectralLimitSetID() {
        return _dSpectralLimitSetID;
    }

    public void setDSpectralLimitSetID(Integer value) {
        this._dSpectralLimitSetID = value;
    }

    /**
     * Each constant is both the JSON key and the database column name. getProjection reflects over
     * this class, so any new public static String here joins the projection automatically, but
     * loadFromCursor, toJSON and both JSON constructors only handle it if code is added there too.
     */
    public static class Fields extends TheModel.TheModelFields {
        public static final String StructureTaskVibParameterID = "StructureTaskVibParameterID";
        public static final String StructureTaskParameterID = "StructureTaskParameterID";
        public static final String Position = "Position";
        public static final String Direction = "Direction";
        public static final String AVibSignalProcessingSetID = "AVibSignalProcessingSetID";
        public static final String VVibSignalProcessingSetID = "VVibSignalProcessingSetID";
        public static final String DVibSignalProcessingSetID = "DVibSignalProcessingSetID";
        public static final String WVibSignalProcessingSetID = "WVibSignalProcessingSetID";
        public static final String CollectAcceleration = "CollectAcceleration";
        public static final String CollectVelocity = "CollectVelocity";
        public static final String CollectDemodulation = "CollectDemodulation";
        public static final String CollectWaveform = "CollectWaveform";
        public static final String AStoreNormalWaveform = "AStoreNormalWaveform";
        public static final String VStoreNormalWaveform = "VStoreNormalWaveform";
        public static final String DStoreNormalWaveform = "DStoreNormalWaveform";
        public static final String LimitSetID = "LimitSetID";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
        public static final String ASpectralLimitSetID = "ASpectralLimitSetID";
        public static final String VSpectralLimitSetID = "VSpectralLimitSetID";
        public static final String DSpectralLimitSetID = "DSpectralLimitSetID";
    }
}

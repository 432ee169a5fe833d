/*
 * Holds one structure identification record: its ID, structure ID, barcode, optional longitude,
 * latitude, altitude and RPM, three optional linked data IDs, and who created or last edited it
 * and when. It also carries the row version and the changed, deleted and new flags and old ID, all
 * set through inherited setters. Records are built from a Jackson tree, an org.json object, a
 * database cursor row or a Parcel, and leave as an org.json object, a Parcel or a list of column
 * names. Both JSON paths and the cursor path use the key names in Fields, and dates always travel
 * as epoch milliseconds. The Parcel writer and Parcel constructor must keep the same field order.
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

public class StructureIdentificationModel extends TheModel implements Parcelable {
    /**
     * Column and JSON key names; each constant's value equals its own name, and getProjection
     * reads them by reflection, so any public String constant added here also becomes a projected
     * column.
     */
    public static class Fields extends TheModel.TheModelFields {
        public static final String StructureIdentificationID = "StructureIdentificationID";
        public static final String StructureID = "StructureID";
        public static final String Barcode = "Barcode";
        public static final String Longitude = "Longitude";
        public static final String Latitude = "Latitude";
        public static final String Altitude = "Altitude";
        public static final String RPM = "RPM";
        public static final String NStructureDataID = "NStructureDataID";
        public static final String PStructureDataID = "PStructureDataID";
        public static final String SStructureDataID = "SStructureDataID";

        /**
         * The four audit columns are declared here as well as in the parent field set;
         * getProjection matches them against the parent by Java field name when inherited fields
         * are excluded.
         */
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
    }

    /**
     * Only used while loading a cursor row; it is null for objects built from JSON or a Parcel.
     */
    private ColumnIndexCache mColumnsCache;
    /**
     * Plain ints default to 0 when a JSON source lacks the key, so 0 also stands for "not
     * supplied".
     */
    private int _structureIdentificationID;
    private int _structureID;
    private String _barcode;
    /**
     * Boxed so that null can mark an absent value, which the Parcel, JSON and cursor paths all
     * keep distinct from 0.0.
     */
    private Double _longitude;
    private Double _latitude;
    private Double _altitude;
    private Double _rPM;
    /**
     * Built from and written back to epoch milliseconds on every path.
     */
    private Date _createdOn;
    private String _createdBy;
    private Date _lastEditedOn;
    private String _lastEditedBy;
    /**
     * Boxed and nullable; unlike the other optional columns the cursor loader never resets these
     * to null, so they stay null only because a new object starts that way.
     */
    private Integer nStructureDataID;
    private Integer pStructureDataID;
    private Integer sStructureDataID;

    /**
     * Leaves every field at its Java default: ints 0, boxed values and dates null, and flags as
     * TheModel leaves them.
     */
    public StructureIdentificationModel() {
    }

    /**
     * Reads a Jackson tree; each key is copied only when present and not JSON null, so missing
     * keys keep the Java defaults.
     */
    public StructureIdentificationModel(org.codehaus.jackson.JsonNode jsonObject) {
        if (jsonObject != null) {
            // One try covers every key, so if a read throws, the fields set before it keep their
            // values and the rest stay at defaults.
            try {
                if (jsonObject.has(Fields.StructureIdentificationID) && !jsonObject.path(Fields.StructureIdentificationID).isNull()) {
                    this._structureIdentificationID = jsonObject.path(Fields.StructureIdentificationID).getIntValue();
                }

                if (jsonObject.has(Fields.StructureID) && !jsonObject.path(Fields.StructureID).isNull()) {
                    this._structureID = jsonObject.path(Fields.StructureID).getIntValue();
                }

                if (jsonObject.has(Fields.Barcode) && !jsonObject.path(Fields.Barcode).isNull()) {
                    this._barcode = jsonObject.path(Fields.Barcode).getTextValue();
                }

                if (jsonObject.has(Fields.Longitude) && !jsonObject.path(Fields.Longitude).isNull()) {
                    this._longitude = jsonObject.path(Fields.Longitude).getDoubleValue();
                }

                if (jsonObject.has(Fields.Latitude) && !jsonObject.path(Fields.Latitude).isNull()) {
                    this._latitude = jsonObject.path(Fields.Latitude).getDoubleValue();
                }

                if (jsonObject.has(Fields.Altitude) && !jsonObject.path(Fields.Altitude).isNull()) {
                    this._altitude = jsonObject.path(Fields.Altitude).getDoubleValue();
                }

                if (jsonObject.has(Fields.NStructureDataID) && !jsonObject.path(Fields.NStructureDataID).isNull()) {
                    this.nStructureDataID = jsonObject.path(Fields.NStructureDataID).getIntValue();
                }

                if (jsonObject.has(Fields.PStructureDataID) && !jsonObject.path(Fields.PStructureDataID).isNull()) {
                    this.pStructureDataID = jsonObject.path(Fields.PStructureDataID).getIntValue();
                }

                if (jsonObject.has(Fields.SStructureDataID) && !jsonObject.path(Fields.SStructureDataID).isNull()) {
                    this.sStructureDataID = jsonObject.path(Fields.SStructureDataID).getIntValue();
                }

                if (jsonObject.has(Fields.CreatedBy) && !jsonObject.path(Fields.CreatedBy).isNull()) {
                    this._createdBy = jsonObject.path(Fields.CreatedBy).getTextValue();
                }

                // A number such as 1500 becomes a Date 1.5 seconds after the epoch.
                if (jsonObject.has(Fields.CreatedOn) && !jsonObject.path(Fields.CreatedOn).isNull()) {
                    this._createdOn = new Date(jsonObject.path(Fields.CreatedOn).getLongValue());
                }

                if (jsonObject.has(Fields.LastEditedBy) && !jsonObject.path(Fields.LastEditedBy).isNull()) {
                    this._lastEditedBy = jsonObject.path(Fields.LastEditedBy).getTextValue();
                }

                if (jsonObject.has(Fields.LastEditedOn) && !jsonObject.path(Fields.LastEditedOn).isNull()) {
                    this._lastEditedOn = new Date(jsonObject.path(Fields.LastEditedOn).getLongValue());
                }

                if (jsonObject.has(Fields.RPM) && !jsonObject.path(Fields.RPM).isNull()) {
                    this._rPM = jsonObject.path(Fields.RPM).getDoubleValue();
                }

                // The sync keys use literal names because they are not part of Fields.
                if (jsonObject.has("RowVer") && !jsonObject.path("RowVer").isNull()) {
                    setRowVer(jsonObject.path("RowVer").getLongValue());
                }

                if (jsonObject.has("isChanged") && !jsonObject.path("isChanged").isNull()) {
                    setChanged(jsonObject.path("isChanged").getBooleanValue());
                }

                if (jsonObject.has("isDeleted") && !jsonObject.path("isDeleted").isNull()) {
                    setDeleted(jsonObject.path("isDeleted").getBooleanValue());
                }

                if (jsonObject.has("isNew") && !jsonObject.path("isNew").isNull()) {
                    setNew(jsonObject.path("isNew").getBooleanValue());
                }

                if (jsonObject.has("oldId") && !jsonObject.path("oldId").isNull()) {
                    setOldId(jsonObject.path("oldId").getIntValue());
                }
            }

            catch (Exception ex) {
                // Errors are logged and swallowed, so the caller always gets an object, possibly
                // only partly filled.
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a one-off index cache for this cursor, loads the current row and clears the cache, so
     * nothing is kept between rows.
     */
    public StructureIdentificationModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * For loading many rows: the caller owns the shared cache, which is not cleared here and so
     * can be reused for the next row of the same cursor.
     */
    public StructureIdentificationModel(Cursor cursor, ColumnIndexCache columnsCache) {
        mColumnsCache = columnsCache;
        loadFromCursor(cursor);
    }

    /**
     * Reads the row the cursor is on; every column, including the five sync columns, is looked up
     * by name through the cache, so the query must select all of them.
     */
    private void loadFromCursor(Cursor cursor) {
        // The two IDs are read without a null check, unlike the columns below.
        this._structureIdentificationID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureIdentificationID));
        this._structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureID));

        // Nullable columns are tested with isNull first so that a stored NULL becomes null instead
        // of a default number or string.
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Barcode))) {
            this._barcode = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Barcode));
        } else {
            this._barcode = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Longitude))) {
            this._longitude = cursor.getDouble(mColumnsCache.getColumnIndex(cursor, Fields.Longitude));
        } else {
            this._longitude = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Latitude))) {
            this._latitude = cursor.getDouble(mColumnsCache.getColumnIndex(cursor, Fields.Latitude));
        } else {
            this._latitude = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Altitude))) {
            this._altitude = cursor.getDouble(mColumnsCache.getColumnIndex(cursor, Fields.Altitude));
        } else {
            this._altitude = null;
        }

        // No else branch: a NULL column leaves the field as it was, which is null on a new object.
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.NStructureDataID))) {
            this.nStructureDataID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.NStructureDataID));
        }
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.PStructureDataID))) {
            this.pStructureDataID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.PStructureDataID));
        }
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.SStructureDataID))) {
            this.sStructureDataID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.SStructureDataID));
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy))) {
            this._createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
        } else {
            this._createdBy = null;
        }

        // The column holds epoch milliseconds.
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn))) {
            this._createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
        } else {
            this._createdOn = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy))) {
            this._lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
        } else {
            this._lastEditedBy = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn))) {
            this._lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
        } else {
            this._lastEditedOn = null;
        }

        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.RPM))) {
            this._rPM = cursor.getDouble(mColumnsCache.getColumnIndex(cursor, Fields.RPM));
        } else {
            this._rPM = null;
        }

        // Flags are stored as integers; any value above 0, such as 1, reads as true, while 0 or a
        // negative reads as false.
        this.setChanged((cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0));
        this.setDeleted((cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0));
        this.setNew((cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0));
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }

    /**
     * Same mapping as the Jackson constructor but through org.json; absent or JSON null keys keep
     * defaults.
     */
    public StructureIdentificationModel(JSONObject jsonObject){
        if (jsonObject!= null) {
            // A JSONException thrown by a getter, for example on a value that cannot be turned
            // into a number, stops parsing at that key; earlier keys stay set.
            try {
                if (jsonObject.has(Fields.StructureIdentificationID) && !jsonObject.isNull(Fields.StructureIdentificationID)) {
                    this._structureIdentificationID = jsonObject.getInt(Fields.StructureIdentificationID);
                }

                if (jsonObject.has(Fields.StructureID) && !jsonObject.isNull(Fields.StructureID)) {
                    this._structureID = jsonObject.getInt(Fields.StructureID);
                }

                if (jsonObject.has(Fields.Barcode) && !jsonObject.isNull(Fields.Barcode)) {
                    this._barcode = jsonObject.getString(Fields.Barcode);
                }

                if (jsonObject.has(Fields.Longitude) && !jsonObject.isNull(Fields.Longitude)) {
                    this._longitude = jsonObject.getDouble(Fields.Longitude);
                }

                if (jsonObject.has(Fields.Latitude) && !jsonObject.isNull(Fields.Latitude)) {
                    this._latitude = jsonObject.getDouble(Fields.Latitude);
                }

                if (jsonObject.has(Fields.Altitude) && !jsonObject.isNull(Fields.Altitude)) {
                    this._altitude = jsonObject.getDouble(Fields.Altitude);
                }

                if (jsonObject.has(Fields.NStructureDataID) && !jsonObject.isNull(Fields.NStructureDataID)) {
                    this.nStructureDataID = jsonObject.getInt(Fields.NStructureDataID);
                }

                if (jsonObject.has(Fields.PStructureDataID) && !jsonObject.isNull(Fields.PStructureDataID)) {
                    this.pStructureDataID = jsonObject.getInt(Fields.PStructureDataID);
                }

                if (jsonObject.has(Fields.SStructureDataID) && !jsonObject.isNull(Fields.SStructureDataID)) {
                    this.sStructureDataID = jsonObject.getInt(Fields.SStructureDataID);
                }

                if (jsonObject.has(Fields.CreatedBy) && !jsonObject.isNull(Fields.CreatedBy)) {
                    this._createdBy = jsonObject.getString(Fields.CreatedBy);
                }

                // getLong reads the epoch milliseconds that toJSON writes, so the two round-trip.
                if (jsonObject.has(Fields.CreatedOn) && !jsonObject.isNull(Fields.CreatedOn)) {
                    this._createdOn = new Date(jsonObject.getLong(Fields.CreatedOn));
                }

                if (jsonObject.has(Fields.LastEditedBy) && !jsonObject.isNull(Fields.LastEditedBy)) {
                    this._lastEditedBy = jsonObject.getString(Fields.LastEditedBy);
                }

                if (jsonObject.has(Fields.LastEditedOn) && !jsonObject.isNull(Fields.LastEditedOn)) {
                    this._lastEditedOn = new Date(jsonObject.getLong(Fields.LastEditedOn));
                }

                if (jsonObject.has(Fields.RPM) && !jsonObject.isNull(Fields.RPM)) {
                    this._rPM = jsonObject.getDouble(Fields.RPM);
                }

                if (jsonObject.has("RowVer") && !jsonObject.isNull("RowVer")) {
                    setRowVer(jsonObject.getLong("RowVer"));
                }

                if (jsonObject.has("isChanged") && !jsonObject.isNull("isChanged")) {
                    setChanged(jsonObject.getBoolean("isChanged"));
                }

                if (jsonObject.has("isDeleted") && !jsonObject.isNull("isDeleted")) {
                    setDeleted(jsonObject.getBoolean("isDeleted"));
                }

                if (jsonObject.has("isNew") && !jsonObject.isNull("isNew")) {
                    setNew(jsonObject.getBoolean("isNew"));
                }

                if (jsonObject.has("oldId") && !jsonObject.isNull("oldId")) {
                    setOldId(jsonObject.getInt("oldId"));
                }
            } catch (JSONException e) {
                // The exception is logged and swallowed, leaving a partly filled object.
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back; moving, adding or
     * removing one write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this._structureIdentificationID);
        out.writeInt(this._structureID);
        // The nullable helpers let null values round-trip through the Parcel.
        AppTools.writeNullableString(out, this._barcode);
        AppTools.writeNullableDouble(out, this._longitude);
        AppTools.writeNullableDouble(out, this._latitude);
        AppTools.writeNullableDouble(out, this._altitude);
        // createdOn is written before createdBy, but lastEditedBy before lastEditedOn; the reader
        // mirrors this exact order.
        AppTools.writeNullableDate(out, this._createdOn);
        AppTools.writeNullableString(out, this._createdBy);
        AppTools.writeNullableString(out, this._lastEditedBy);
        AppTools.writeNullableDate(out, this._lastEditedOn);
        AppTools.writeNullableDouble(out,this._rPM);
        AppTools.writeNullableInt(out, this.nStructureDataID);
        AppTools.writeNullableInt(out, this.pStructureDataID);
        AppTools.writeNullableInt(out, this.sStructureDataID);

        // Flags go as single bytes, 1 for true and 0 for false, in the order new, changed,
        // deleted.
        out.writeByte((byte) (isNew() ? 1 : 0));
        out.writeByte((byte) (isChanged() ? 1 : 0));
        out.writeByte((byte) (isDeleted() ? 1 : 0));
        out.writeInt(getOldId());
        out.writeLong(getRowVer());
    }

    /**
     * Android needs this static creator to rebuild the object from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<StructureIdentificationModel> CREATOR = new Parcelable.Creator<StructureIdentificationModel>() {
        @Override
        public StructureIdentificationModel createFromParcel(Parcel in) {
            return new StructureIdentificationModel(in);
        }

        @Override
        public StructureIdentificationModel[] newArray(int size) {
            return new StructureIdentificationModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, including the swapped date and name order
     * for the two audit pairs.
     */
    public StructureIdentificationModel(Parcel in) {
        this._structureIdentificationID = in.readInt();
        this._structureID = in.readInt();
        this._barcode = AppTools.readNullableString(in);
        this._longitude = AppTools.readNullableDouble(in);
        this._latitude = AppTools.readNullableDouble(in);
        this._altitude = AppTools.readNullableDouble(in);
        this._createdOn = AppTools.readNullableDate(in);
        this._createdBy = AppTools.readNullableString(in);
        this._lastEditedBy = AppTools.readNullableString(in);
        this._lastEditedOn = AppTools.readNullableDate(in);
        this._rPM = AppTools.readNullableDouble(in);
        this.nStructureDataID = AppTools.readNullableInt(in);
        this.pStructureDataID = AppTools.readNullableInt(in);
        this.sStructureDataID = AppTools.readNullableInt(in);

        // Only a byte equal to 1 counts as true, matching the 1 or 0 that writeToParcel writes.
        this.setNew((in.readByte() == 1));
        this.setChanged((in.readByte() == 1));
        this.setDeleted((in.readByte() == 1));
        this.setOldId(in.readInt());
        this.setRowVer(in.readLong());
    }

    /**
     * putOpt leaves a key out when its value is null, so a record with no barcode has no Barcode
     * key; the ints are boxed and always present.
     */
    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();
        try {
            ret.putOpt(Fields.StructureIdentificationID, this.getStructureIdentificationID());
            ret.putOpt(Fields.StructureID, this.getStructureID());
            ret.putOpt(Fields.Barcode, this.getBarcode());
            ret.putOpt(Fields.Longitude, this.getLongitude());
            ret.putOpt(Fields.Latitude, this.getLatitude());
            ret.putOpt(Fields.Altitude, this.getAltitude());
            ret.putOpt(Fields.NStructureDataID, this.nStructureDataID);
            ret.putOpt(Fields.PStructureDataID, this.pStructureDataID);
            ret.putOpt(Fields.SStructureDataID, this.sStructureDataID);
            ret.putOpt(Fields.CreatedBy, this.getCreatedBy());
            // Dates are turned into epoch milliseconds, for example a Date 1.5 seconds after the
            // epoch gives 1500, and null dates leave the key out.
            ret.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);
            ret.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
            ret.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this.getLastEditedOn().getTime() : null);
            ret.putOpt(Fields.RPM, this.getRPM());
            // The sync values use put, so they are always present; a JSON object from here fed
            // back into the JSONObject constructor restores the same fields.
            ret.put("isChanged", this.isChanged());
            ret.put("isNew", this.isNew());
            ret.put("isDeleted", this.isDeleted());
            ret.put("RowVer", this.getRowVer());
            ret.put("oldId", this.getOldId());
        } catch (JSONException ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * A minimal form holding only the record ID and row version.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject ret = new JSONObject();
        try {
            ret.putOpt(Fields.StructureIdentificationID, this.getStructureIdentificationID());
            ret.put("RowVer", this.getRowVer());
        } catch (JSONException ex) {
            AppTools.logError(ex);
            ex.printStackTrace();
        }

        return ret;
    }

    public int getStructureIdentificationID() {
        return _structureIdentificationID;
    }

    public void setStructureIdentificationID(int _structureIdentificationID) {
        this._structureIdentificationID = _structureIdentificationID;
    }

    public int getStructureID() {
        return _structureID;
    }

    public void setStructureID(int _structureID) {
        this._structureID = _structureID;
    }

    public String getBarcode() {
        return _barcode;
    }

    public void setBarcode(String _barcode) {
        this._barcode = _barcode;
    }

    public Double getLongitude() {
        return _longitude;
    }

    public void setLongitude(Double _longitude) {
        this._longitude = _longitude;
    }

    public Double getLatitude() {
        return _latitude;
    }

    public void setLatitude(Double _latitude) {
        this._latitude = _latitude;
    }

    public Double getAltitude() {
        return _altitude;
    }

    public void setAltitude(Double _altitude) {
        this._altitude = _altitude;
    }

    public Double getRPM() {
        return _rPM;
    }

    public void setRPM(Double rPM) {
        this._rPM = rPM;
    }

    public Integer getNStructureDataID() {
        return nStructureDataID;
    }

    public void setNStructureDataID(Integer nStructureDataID) {
        this.nStructureDataID = nStructureDataID;
    }

    public Integer getPStructureDataID() {
        return pStructureDataID;
    }

    public void setPStructureDataID(Integer pStructureDataID) {
        this.pStructureDataID = pStructureDataID;
    }

    public Integer getSStructureDataID() {
        return sStructureDataID;
    }

    public void setSStructireDataID(Integer sStructureDataID) {
        this.sStructureDataID = sStructureDataID;
    }

    public Date getCreatedOn() {
        return _createdOn;
    }

    public void setCreatedOn(Date _createdOn) {
        this._createdOn = _createdOn;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public void setCreatedBy(String _createdBy) {
        this._createdBy = _createdBy;
    }

    public Date getLastEditedOn() {
        return _lastEditedOn;
    }

    public void setLastEditedOn(Date _lastEditedOn) {
        this._lastEditedOn = _lastEditedOn;
    }

    public String getLastEditedBy() {
        return _lastEditedBy;
    }

    public void setLastEditedBy(String _lastEditedBy) {
        this._lastEditedBy = _lastEditedBy;
    }

    // Collects the column names declared in Fields; when excludeInheritedFields is set,
    // the columns declared in TheModelFields are left out.
    public String[] getProjection(boolean excludeInheritedFields) {
        // Creates an instance of Fields.
        new Fields();

        List<String> proj = new ArrayList<String>();

        // getFields returns public fields including those inherited from the parent field set, in
        // no fixed order, so the column order of the result is not guaranteed and callers should
        // find columns by name.
        Field[] fields = Fields.class.getFields();
        // Only the Java names of the parent's fields are collected, and they are what the
        // exclusion test compares.
        Field[] fields_base = TheModelFields.class.getFields();

        List<String> listFields = new ArrayList<String>();
        for (Field baseField : fields_base) {
            listFields.add(baseField.getName());
        }

        for (Field field : fields) {
            try {
                // With excludeInheritedFields set, any field whose name also appears in the parent
                // field set is skipped, whether inherited or declared here again, such as the four
                // audit columns.
                if (excludeInheritedFields) {
                    if (listFields.contains(field.getName())) {
                        continue;
                    }
                }

                // Only fields whose type can hold a String are read; their static value is fetched
                // with a null receiver.
                if (field.getType().isAssignableFrom(String.class)) {
                    String fldName = (String) field.get(null);
                    // Null or empty names are dropped so the projection holds only usable column
                    // names.
                    if (fldName != null && !fldName.isEmpty()) {
                        proj.add(fldName);
                    }
                }
            } catch (Exception ex) {
                // An error on one field is logged and that field is skipped; the others are still
                // added.
                AppTools.logError(ex);
                ex.printStackTrace();
            }
        }

        // With no excluded names and ten own String constants plus the four audit columns, the
        // result holds at least those fourteen names, plus any others the parent declares.
        return proj.toArray(new String[proj.size()]);
    }
}

/*
 * Maps one asset-class record between an Android database cursor, org.json or Jackson JSON, and an
 * Android Parcel. The Fields constants serve as both the column names and the JSON keys. Each
 * loader also restores TheModel's change-tracking state (changed, deleted, new, row version, old
 * id) along with the entity values. The cursor constructors look up columns through a
 * ColumnIndexCache that callers may share across rows. writeToParcel and the Parcel constructor
 * must keep the same field order, and getProjection builds the column list from Fields by
 * reflection.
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
 * Implementing Parcelable, together with the CREATOR field below, lets Android flatten instances
 * into a Parcel and rebuild them, for example when they are put into an Intent or Bundle.
 */
public class AssetClassModel extends TheModel implements Parcelable {

    /**
     * @summary This class contains the names of the SQLRelation columns so they can be used to query the database
     */
    public static class Fields extends TheModelFields {

        /**
         * Each value is both the cursor column name and the JSON key, so a rename changes both.
         * getProjection picks up every public static String here by reflection.
         */
        public static final String AssetClassID = "AssetClassID";
        public static final String ClientID = "ClientID";
        public static final String Code = "Code";
        public static final String Description = "Description";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";

    }

    private int assetClassID;
    /**
     * Boxed so that a missing client can be held as null. It stays null when the cursor column is
     * NULL or the JSON key is absent or null. The setter takes a primitive int, so the setter
     * cannot set it back to null.
     */
    private Integer clientID;
    private String code;
    private String description;
    private String createdBy;
    /**
     * Both dates are stored in the database and in JSON as milliseconds since the epoch.
     */
    private Date createdOn;
    private String lastEditedBy;
    private Date lastEditedOn;


    /**
     * @return the assetClassID
     */
    public int getAssetClassID() {
        return this.assetClassID;
    }

    /**
     * @param assetClassID the assetClassID to set
     */
    public void setAssetClassID(final int assetClassID) {
        this.assetClassID = assetClassID;
    }

    /**
     * @return the clientID, this may be null
     */
    public Integer getClientID() {
        return this.clientID;
    }

    /**
     * @param clientID the clientID to set
     */
    public void setClientID(final int clientID) {
        this.clientID = clientID;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return this.createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the createdOn
     */
    public Date getCreatedOn() {
        return this.createdOn;
    }

    /**
     * @param createdOn the createdOn to set
     */
    public void setCreatedOn(final Date createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * @return the lastEditedBy
     */
    public String getLastEditedBy() {
        return this.lastEditedBy;
    }

    /**
     * @param lastEditedBy the lastEditedBy to set
     */
    public void setLastEditedBy(final String lastEditedBy) {
        this.lastEditedBy = lastEditedBy;
    }

    /**
     * @return the lastEditedOn
     */
    public Date getLastEditedOn() {
        return this.lastEditedOn;
    }

    /**
     * @param lastEditedOn the lastEditedOn to set
     */
    public void setLastEditedOn(final Date lastEditedOn) {
        this.lastEditedOn = lastEditedOn;
    }


    /**
     * Null unless a cursor constructor sets it; loadFromCursor dereferences it, so it must only
     * run from those constructors.
     */
    private ColumnIndexCache columnIndexCache;

    public AssetClassModel() {
        super();
    }

    /**
     * For reading many rows from one cursor: the caller owns the cache and keeps reusing its
     * column lookups; it is not cleared here.
     */
    public AssetClassModel(final Cursor cursor, final ColumnIndexCache columnIndexCache) {
        super();
        this.columnIndexCache = columnIndexCache;
        this.loadFromCursor(cursor);
    }

    /**
     * Builds a cache for this single row and clears it after loading, so nothing carries over to
     * the next row.
     */
    public AssetClassModel(final Cursor cursor) {
        super();
        this.columnIndexCache = new ColumnIndexCache(cursor);
        this.loadFromCursor(cursor);
        this.columnIndexCache.clear();
    }

    /**
     * Here a NULL column skips the assignment instead of setting null. The field still ends up
     * null only because this runs on a freshly built object whose reference fields start as null.
     * The query behind the cursor needs to select every Fields column, base flags included.
     */
    private void loadFromCursor(final Cursor cursor) {

        // The id is read without a null check.
        this.assetClassID = cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.AssetClassID));

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.ClientID))) {
            this.clientID = cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.ClientID));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.Code))) {
            this.code = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.Code));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.Description))) {
            this.description = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.Description));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedBy))) {
            this.createdBy = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedBy));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedOn))) {
            // Milliseconds since the epoch, so a stored 1500 becomes a Date 1.5 seconds after it.
            this.createdOn = new Date(cursor.getLong(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedOn)));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.LastEditedBy))) {
            this.lastEditedBy = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.LastEditedBy));
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.LastEditedOn))) {
            this.lastEditedOn = new Date(cursor.getLong(this.columnIndexCache.getColumnIndex(cursor, Fields.LastEditedOn)));
        }

        // Flag columns are integers, and any value above zero reads as true.
        this.setChanged(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_CHANGED)) > 0);

        this.setDeleted(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_DELETED)) > 0);

        this.setNew(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_NEW)) > 0);

        this.setRowVer(cursor.getLong(this.columnIndexCache.getColumnIndex(cursor, Fields.ROWVER)));

        this.setOldId(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.OLD_ID)));

    }

    /**
     * Copies only keys that are present and not JSON null; others keep their defaults: 0 for the
     * id, null for clientID, the strings and the dates. A null json leaves everything at defaults.
     */
    public AssetClassModel(final JSONObject json) {
        super();
        if (json != null) {
            try {

                if (json.has(Fields.AssetClassID) && !json.isNull(Fields.AssetClassID)) {
                    this.assetClassID = json.getInt(Fields.AssetClassID);
                }
                if (json.has(Fields.ClientID) && !json.isNull(Fields.ClientID)) {
                    // getInt accepts a number or a numeric string. Text such as "x" throws, which
                    // skips every later key; values set before it remain.
                    this.clientID = json.getInt(Fields.ClientID);
                }
                if (json.has(Fields.Code) && !json.isNull(Fields.Code)) {
                    this.code = json.getString(Fields.Code);
                }
                if (json.has(Fields.Description) && !json.isNull(Fields.Description)) {
                    this.description = json.getString(Fields.Description);
                }
                if (json.has(Fields.CreatedBy) && !json.isNull(Fields.CreatedBy)) {
                    this.createdBy = json.getString(Fields.CreatedBy);
                }
                if (json.has(Fields.CreatedOn) && !json.isNull(Fields.CreatedOn)) {
                    this.createdOn = new Date(json.getLong(Fields.CreatedOn));
                }
                if (json.has(Fields.LastEditedBy) && !json.isNull(Fields.LastEditedBy)) {
                    this.lastEditedBy = json.getString(Fields.LastEditedBy);
                }
                if (json.has(Fields.LastEditedOn) && !json.isNull(Fields.LastEditedOn)) {
                    this.lastEditedOn = new Date(json.getLong(Fields.LastEditedOn));
                }

                // getBoolean for the flags accepts JSON true or false and the strings "true" and
                // "false" in any letter case.
                if (json.has(Fields.ROWVER) && !json.isNull(Fields.ROWVER)) {
                    this.setRowVer(json.getLong(Fields.ROWVER));
                }
                if (json.has(Fields.IS_CHANGED) && !json.isNull(Fields.IS_CHANGED)) {
                    this.setChanged(json.getBoolean(Fields.IS_CHANGED));
                }
                if (json.has(Fields.IS_DELETED) && !json.isNull(Fields.IS_DELETED)) {
                    this.setDeleted(json.getBoolean(Fields.IS_DELETED));
                }
                if (json.has(Fields.IS_NEW) && !json.isNull(Fields.IS_NEW)) {
                    this.setNew(json.getBoolean(Fields.IS_NEW));
                }
                if (json.has(Fields.OLD_ID) && !json.isNull(Fields.OLD_ID)) {
                    this.setOldId(json.getInt(Fields.OLD_ID));
                }

            }
            catch (final JSONException e) {
                // The error is logged and swallowed, so the caller gets a partly filled object
                // without knowing the parse failed.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Jackson's accessors never throw on a wrong type. getIntValue and getLongValue return 0 for
     * non-numeric nodes, getTextValue returns null for non-text nodes, and getBooleanValue returns
     * false for non-boolean nodes. So {"ClientID": "12"} sets clientID to 0 rather than 12 or
     * null, and {"Code": 5} leaves code null.
     */
    public AssetClassModel(final JsonNode node) {
        super();
        if (node != null) {
            try {

                if (node.has(Fields.AssetClassID) && !node.path(Fields.AssetClassID).isNull()) {
                    this.assetClassID = node.path(Fields.AssetClassID).getIntValue();
                }
                if (node.has(Fields.ClientID) && !node.path(Fields.ClientID).isNull()) {
                    this.clientID = node.path(Fields.ClientID).getIntValue();
                }
                if (node.has(Fields.Code) && !node.path(Fields.Code).isNull()) {
                    this.code = node.path(Fields.Code).getTextValue();
                }
                if (node.has(Fields.Description) && !node.path(Fields.Description).isNull()) {
                    this.description = node.path(Fields.Description).getTextValue();
                }
                if (node.has(Fields.CreatedBy) && !node.path(Fields.CreatedBy).isNull()) {
                    this.createdBy = node.path(Fields.CreatedBy).getTextValue();
                }
                if (node.has(Fields.CreatedOn) && !node.path(Fields.CreatedOn).isNull()) {
                    this.createdOn = new Date(node.path(Fields.CreatedOn).getLongValue());
                }
                if (node.has(Fields.LastEditedBy) && !node.path(Fields.LastEditedBy).isNull()) {
                    this.lastEditedBy = node.path(Fields.LastEditedBy).getTextValue();
                }
                if (node.has(Fields.LastEditedOn) && !node.path(Fields.LastEditedOn).isNull()) {
                    this.lastEditedOn = new Date(node.path(Fields.LastEditedOn).getLongValue());
                }
                if (node.has(Fields.ROWVER) && !node.path(Fields.ROWVER).isNull()) {
                    this.setRowVer(node.path(Fields.ROWVER).getLongValue());
                }
                if (node.has(Fields.IS_CHANGED) && !node.path(Fields.IS_CHANGED).isNull()) {
                    this.setChanged(node.path(Fields.IS_CHANGED).getBooleanValue());
                }
                if (node.has(Fields.IS_DELETED) && !node.path(Fields.IS_DELETED).isNull()) {
                    this.setDeleted(node.path(Fields.IS_DELETED).getBooleanValue());
                }
                if (node.has(Fields.IS_NEW) && !node.path(Fields.IS_NEW).isNull()) {
                    this.setNew(node.path(Fields.IS_NEW).getBooleanValue());
                }
                if (node.has(Fields.OLD_ID) && !node.path(Fields.OLD_ID).isNull()) {
                    this.setOldId(node.path(Fields.OLD_ID).getIntValue());
                }

            }
            catch (final Exception e) {
                // Catches any Exception; values set before the failure stay.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * putOpt drops null values, so a null clientID, code, description, creator, editor or date is
     * left out rather than written as JSON null. The int id and the base flags are always written.
     * Reading the result back through the JSONObject constructor restores the same values.
     */
    public JSONObject toJSON() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt(Fields.AssetClassID, this.assetClassID);
            json.putOpt(Fields.ClientID, this.clientID);
            json.putOpt(Fields.Code, this.code);
            json.putOpt(Fields.Description, this.description);
            json.putOpt(Fields.CreatedBy, this.getCreatedBy());
            // A null date gives a null Long, which putOpt skips; otherwise the key holds
            // milliseconds since the epoch.
            json.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);
            json.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
            json.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this.getLastEditedOn().getTime() : null);
            json.put(Fields.IS_CHANGED, this.isChanged());
            json.put(Fields.IS_NEW, this.isNew());
            json.put(Fields.IS_DELETED, this.isDeleted());
            json.put(Fields.ROWVER, this.getRowVer());
            json.put(Fields.OLD_ID, this.getOldId());
        }
        catch (final JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes only the id and the row version; the id comes from an int, so putOpt always writes
     * it.
     */
    public JSONObject toJSONOnlyIDs() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt(Fields.AssetClassID, this.assetClassID);
            json.put(Fields.ROWVER, this.getRowVer());
        }
        catch (final JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns 0 to mark that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, since
        // a Parcel is read back by position, not by name. Adding or moving a value on one side
        // without the other shifts every later read.
        out.writeInt(this.assetClassID);
        // Each AppTools.writeNullable helper is paired with the matching readNullable helper in
        // the Parcel constructor.
        AppTools.writeNullableInt(out, this.clientID);
        AppTools.writeNullableString(out, this.code);
        AppTools.writeNullableString(out, this.description);
        AppTools.writeNullableString(out, this.createdBy);
        AppTools.writeNullableDate(out, this.createdOn);
        AppTools.writeNullableString(out, this.lastEditedBy);
        AppTools.writeNullableDate(out, this.lastEditedOn);
        // Flags go out as single bytes, 1 for true and 0 for false, in the order new, changed,
        // deleted, which differs from the order toJSON uses.
        out.writeByte((byte) (this.isNew() ? 1 : 0));
        out.writeByte((byte) (this.isChanged() ? 1 : 0));
        out.writeByte((byte) (this.isDeleted() ? 1 : 0));
        out.writeInt(this.getOldId());
        out.writeLong(this.getRowVer());

    }

    /**
     * Reads values in the same order writeToParcel wrote them. columnIndexCache stays null, so
     * loadFromCursor cannot be used on an object built this way.
     */
    public AssetClassModel(final Parcel in) {
        this.assetClassID = in.readInt();
        this.clientID = AppTools.readNullableInt(in);
        this.code = AppTools.readNullableString(in);
        this.description = AppTools.readNullableString(in);
        this.createdBy = AppTools.readNullableString(in);
        this.createdOn = AppTools.readNullableDate(in);
        this.lastEditedBy = AppTools.readNullableString(in);
        this.lastEditedOn = AppTools.readNullableDate(in);
        // Only a byte equal to 1 reads as true, matching the 1 or 0 writeToParcel writes.
        this.setNew(in.readByte() == 1);
        this.setChanged(in.readByte() == 1);
        this.setDeleted(in.readByte() == 1);
        this.setOldId(in.readInt());
        this.setRowVer(in.readLong());
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances and to allocate
     * arrays of them when unmarshalling.
     */
    public static final Parcelable.Creator<AssetClassModel> CREATOR = new Parcelable.Creator<AssetClassModel>() {
        @Override
        public AssetClassModel createFromParcel(final Parcel in) {
            return new AssetClassModel(in);
        }

        @Override
        public AssetClassModel[] newArray(final int size) {
            return new AssetClassModel[size];
        }
    };

    /**
     * Class.getFields returns public fields, including those inherited from TheModelFields, in no
     * particular order. With removeBaseColumns true, any field whose Java name matches a base
     * field name is skipped, so only this model's own columns remain.
     */
    public String[] getProjection(final boolean removeBaseColumns) {
        new Fields();
        final List<String> lst = new ArrayList<String>();
        final Class<?> cls = Fields.class;
        final Field[] fieldsArray = cls.getFields();
        final Class<?> clsBase = TheModel.TheModelFields.class;
        final Field[] fieldsBaseArray = clsBase.getFields();
        FieldsForLoop:
        for (final Field field : fieldsArray) {
            try {
                if (removeBaseColumns) {
                    for (final Field fieldBase : fieldsBaseArray) {// Do not add Base Fields
                        if (fieldBase.getName().equals(field.getName()))
                            continue FieldsForLoop;
                    }
                }
                // Keeps only fields whose type can hold a String and whose static value is neither
                // null nor empty. A field that cannot be read statically throws, is logged, and
                // the loop moves on.
                if (field.getType().isAssignableFrom(String.class)) {
                    final String fieldName = (String) field.get(null);
                    if (fieldName != null && !fieldName.isEmpty())
                        lst.add(fieldName);
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return lst.toArray(new String[lst.size()]);
    }

}

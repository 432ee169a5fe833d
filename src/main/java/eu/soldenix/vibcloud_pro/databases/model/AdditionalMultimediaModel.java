/*
 * Maps one additional-multimedia record between an Android database cursor row, org.json or
 * Jackson JSON input, and an org.json object on output. The string values in Fields serve as both
 * the SQL column names and the JSON keys. Each loader also fills the change-tracking state held by
 * TheModel (changed, deleted, new, row version, old id), so a record read from the database or
 * from JSON keeps its sync flags. The cursor path looks up column positions through a
 * ColumnIndexCache, which callers may share across many rows. getProjection builds the column list
 * from the Fields constants by reflection.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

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
 * Holds plain values only and never opens, moves or closes a cursor, so any cursor passed in must
 * already sit on the row to read, as Android cursors require.
 */
public class AdditionalMultimediaModel extends TheModel {

    /**
     * @summary This class contains the names of the SQLRelation columns so they can be used to query the database
     */
    public static class Fields extends TheModelFields {

        /**
         * Each value is both the column read from the cursor and the key used by the JSON
         * constructors and toJSON, so renaming one changes the database column and the JSON format
         * together. getProjection collects these by reflection, so any new public static String
         * added here also joins the projection.
         */
        public static final String AdditionalMultimediaID = "AdditionalMultimediaID";
        public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
        public static final String Name = "Name";
        public static final String AdditionalMMData = "AdditionalMMData";
        public static final String Extension = "Extension";
        public static final String ContentType = "ContentType";
        public static final String CreatedOn = "CreatedOn";
        public static final String CreatedBy = "CreatedBy";
        public static final String Comment = "Comment";

    }

    private int _additionalMultimediaID;
    private int _routeStructureTaskParameterID;
    private String _name;
    private String _additionalMMData;
    private String _extension;
    private String _contentType;
    /**
     * Held as a Date but stored in the database and in JSON as a long count of milliseconds since
     * the epoch.
     */
    private Date _createdOn;
    private String _createdBy;
    private String _comment;


    /**
     * @return the additionalMultimediaID
     */
    public int getAdditionalMultimediaID() {
        return this._additionalMultimediaID;
    }

    /**
     * @param additionalMultimediaID the additionalMultimediaID to set
     */
    public void setAdditionalMultimediaID(final int additionalMultimediaID) {
        this._additionalMultimediaID = additionalMultimediaID;
    }

    /**
     * @return the routeStructureTaskParameterID
     */
    public int getRouteStructureTaskParameterID() {
        return this._routeStructureTaskParameterID;
    }

    /**
     * @param routeStructureTaskParameterID the routeStructureTaskParameterID to set
     */
    public void setRouteStructureTaskParameterID(final int routeStructureTaskParameterID) {
        this._routeStructureTaskParameterID = routeStructureTaskParameterID;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this._name;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * @return the additionalMMData
     */
    public String getAdditionalMMData() {
        return this._additionalMMData;
    }

    /**
     * @param additionalMMData the additionalMMData to set
     */
    public void setAdditionalMMData(final String additionalMMData) {
        this._additionalMMData = additionalMMData;
    }

    /**
     * @return the extension
     */
    public String getExtension() {
        return this._extension;
    }

    /**
     * @param extension the extension to set
     */
    public void setExtension(final String extension) {
        this._extension = extension;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return this._contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(final String contentType) {
        this._contentType = contentType;
    }

    /**
     * @return the createdOn
     */
    public Date getCreatedOn() {
        return this._createdOn;
    }

    /**
     * @param createdOn the createdOn to set
     */
    public void setCreatedOn(final Date createdOn) {
        this._createdOn = createdOn;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return this._createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(final String createdBy) {
        this._createdBy = createdBy;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return this._comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(final String comment) {
        this._comment = comment;
    }


    /**
     * Stays null unless a cursor constructor sets it, and loadFromCursor dereferences it, so
     * loadFromCursor must only run from those constructors.
     */
    private ColumnIndexCache columnIndexCache;

    public AdditionalMultimediaModel() {
        super();
    }

    /**
     * Suited to reading many rows from one cursor: the caller owns the cache, so column lookups
     * are reused across rows, and it is not cleared here.
     */
    public AdditionalMultimediaModel(final Cursor cursor, final ColumnIndexCache columnIndexCache) {
        super();
        this.columnIndexCache = columnIndexCache;
        this.loadFromCursor(cursor);
    }

    /**
     * Builds a cache for this single row and clears it right after loading, so nothing is reused;
     * in a loop over a cursor the two-argument form avoids repeating the lookups.
     */
    public AdditionalMultimediaModel(final Cursor cursor) {
        super();
        this.columnIndexCache = new ColumnIndexCache(cursor);
        this.loadFromCursor(cursor);
        this.columnIndexCache.clear();
    }

    /**
     * Reads every column named in Fields, including the base flag columns, so the query behind the
     * cursor needs to select all of them, as getProjection(false) lists them.
     */
    private void loadFromCursor(final Cursor cursor) {

        // The two id columns are read without a null check. Each text and date column below is
        // tested with isNull first and set to null explicitly when it is NULL.
        this._additionalMultimediaID = cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.AdditionalMultimediaID));

        this._routeStructureTaskParameterID = cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.RouteStructureTaskParameterID));

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.Name))) {
            this._name = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.Name));
        }
        else {
            this._name = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.AdditionalMMData))) {
            this._additionalMMData = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.AdditionalMMData));
        }
        else {
            this._additionalMMData = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.Extension))) {
            this._extension = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.Extension));
        }
        else {
            this._extension = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.ContentType))) {
            this._contentType = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.ContentType));
        }
        else {
            this._contentType = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedOn))) {
            // The column holds milliseconds since the epoch, so a stored 1500 becomes a Date 1.5
            // seconds after it. The isNull test above keeps a NULL column from being turned into a
            // Date from whatever getLong would return.
            this._createdOn = new Date(cursor.getLong(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedOn)));
        }
        else {
            this._createdOn = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedBy))) {
            this._createdBy = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.CreatedBy));
        }
        else {
            this._createdBy = null;
        }

        if (!cursor.isNull(this.columnIndexCache.getColumnIndex(cursor, Fields.Comment))) {
            this._comment = cursor.getString(this.columnIndexCache.getColumnIndex(cursor, Fields.Comment));
        }
        else {
            this._comment = null;
        }

        // Flag columns are stored as integers and any value above zero reads as true, so 1 and 2
        // both mean set, while 0 or a negative value means clear.
        this.setChanged(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_CHANGED)) > 0);

        this.setDeleted(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_DELETED)) > 0);

        this.setNew(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.IS_NEW)) > 0);

        // Row version and old id are read without null checks and passed straight to TheModel's
        // setters.
        this.setRowVer(cursor.getLong(this.columnIndexCache.getColumnIndex(cursor, Fields.ROWVER)));

        this.setOldId(cursor.getInt(this.columnIndexCache.getColumnIndex(cursor, Fields.OLD_ID)));

    }

    /**
     * Copies only keys that are present and not JSON null; anything else keeps its default: 0 for
     * the ids, null for the strings and the date, and whatever TheModel starts with for the flags.
     * A null json leaves the whole object at defaults.
     */
    public AdditionalMultimediaModel(final JSONObject json) {
        super();
        if (json != null) {
            try {

                // getInt turns a numeric string such as "7" into 7 but throws for text like "x". A
                // throw skips every later key, so values set before it remain and the rest stay at
                // defaults.
                if (json.has(Fields.AdditionalMultimediaID) && !json.isNull(Fields.AdditionalMultimediaID)) {
                    this._additionalMultimediaID = json.getInt(Fields.AdditionalMultimediaID);
                }
                if (json.has(Fields.RouteStructureTaskParameterID) && !json.isNull(Fields.RouteStructureTaskParameterID)) {
                    this._routeStructureTaskParameterID = json.getInt(Fields.RouteStructureTaskParameterID);
                }
                if (json.has(Fields.Name) && !json.isNull(Fields.Name)) {
                    this._name = json.getString(Fields.Name);
                }
                if (json.has(Fields.AdditionalMMData) && !json.isNull(Fields.AdditionalMMData)) {
                    this._additionalMMData = json.getString(Fields.AdditionalMMData);
                }
                if (json.has(Fields.Extension) && !json.isNull(Fields.Extension)) {
                    this._extension = json.getString(Fields.Extension);
                }
                if (json.has(Fields.ContentType) && !json.isNull(Fields.ContentType)) {
                    this._contentType = json.getString(Fields.ContentType);
                }
                if (json.has(Fields.CreatedOn) && !json.isNull(Fields.CreatedOn)) {
                    // Expects milliseconds since the epoch, so a value of 1500 becomes a Date 1.5
                    // seconds after it.
                    this._createdOn = new Date(json.getLong(Fields.CreatedOn));
                }
                if (json.has(Fields.CreatedBy) && !json.isNull(Fields.CreatedBy)) {
                    this._createdBy = json.getString(Fields.CreatedBy);
                }
                if (json.has(Fields.Comment) && !json.isNull(Fields.Comment)) {
                    this._comment = json.getString(Fields.Comment);
                }

                // The base state keys are read after the entity keys. getBoolean accepts JSON true
                // or false and also the strings "true" and "false" in any letter case.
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
                // The error is logged and swallowed, so the caller still gets a partly filled
                // object and cannot tell a failed parse from absent keys.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Uses the same key rules as the JSONObject constructor, but Jackson's accessors do not throw
     * on a wrong type. getIntValue and getLongValue return 0 for a non-numeric node, getTextValue
     * returns null for a non-text node, and getBooleanValue returns false for a non-boolean node.
     * So {"Name": 5} leaves the name null, and {"AdditionalMultimediaID": "7"} sets the id to 0.
     */
    public AdditionalMultimediaModel(final JsonNode node) {
        super();
        if (node != null) {
            try {

                if (node.has(Fields.AdditionalMultimediaID) && !node.path(Fields.AdditionalMultimediaID).isNull()) {
                    this._additionalMultimediaID = node.path(Fields.AdditionalMultimediaID).getIntValue();
                }
                if (node.has(Fields.RouteStructureTaskParameterID) && !node.path(Fields.RouteStructureTaskParameterID).isNull()) {
                    this._routeStructureTaskParameterID = node.path(Fields.RouteStructureTaskParameterID).getIntValue();
                }
                if (node.has(Fields.Name) && !node.path(Fields.Name).isNull()) {
                    this._name = node.path(Fields.Name).getTextValue();
                }
                if (node.has(Fields.AdditionalMMData) && !node.path(Fields.AdditionalMMData).isNull()) {
                    this._additionalMMData = node.path(Fields.AdditionalMMData).getTextValue();
                }
                if (node.has(Fields.Extension) && !node.path(Fields.Extension).isNull()) {
                    this._extension = node.path(Fields.Extension).getTextValue();
                }
                if (node.has(Fields.ContentType) && !node.path(Fields.ContentType).isNull()) {
                    this._contentType = node.path(Fields.ContentType).getTextValue();
                }
                if (node.has(Fields.CreatedOn) && !node.path(Fields.CreatedOn).isNull()) {
                    this._createdOn = new Date(node.path(Fields.CreatedOn).getLongValue());
                }
                if (node.has(Fields.CreatedBy) && !node.path(Fields.CreatedBy).isNull()) {
                    this._createdBy = node.path(Fields.CreatedBy).getTextValue();
                }
                if (node.has(Fields.Comment) && !node.path(Fields.Comment).isNull()) {
                    this._comment = node.path(Fields.Comment).getTextValue();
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
                // Catches any Exception, not only JSON errors; values set before the failure are
                // kept.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * putOpt drops a key whose value is null, so an absent name, data, extension, content type,
     * creator, comment or creation date is left out rather than written as JSON null. The two int
     * ids are always written. Passing the result to the JSONObject constructor gives back the same
     * values, since an absent key there also leaves null.
     */
    public JSONObject toJSON() {
        final JSONObject json = new JSONObject();
        try {
            json.putOpt(Fields.AdditionalMultimediaID, this.getAdditionalMultimediaID());
            json.putOpt(Fields.RouteStructureTaskParameterID, this.getRouteStructureTaskParameterID());
            json.putOpt(Fields.Name, this.getName());
            json.putOpt(Fields.AdditionalMMData, this.getAdditionalMMData());
            json.putOpt(Fields.Extension, this.getExtension());
            json.putOpt(Fields.ContentType, this.getContentType());
            // Written as milliseconds since the epoch, matching what both JSON constructors read.
            // A null date yields a null Long, which putOpt skips.
            json.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);
            json.putOpt(Fields.CreatedBy, this.getCreatedBy());
            json.putOpt(Fields.Comment, this.getComment());

            // The flags, row version and old id use put, so these keys are always present in the
            // output.
            json.put(Fields.IS_CHANGED, this.isChanged());
            json.put(Fields.IS_NEW, this.isNew());
            json.put(Fields.IS_DELETED, this.isDeleted());
            json.put(Fields.ROWVER, this.getRowVer());
            json.put(Fields.OLD_ID, this.getOldId());
        }
        catch (final JSONException e) {
            e.printStackTrace();
            AppTools.logError(e);
        }
        return json;
    }

    /**
     * Writes only the id and the row version, the two keys needed to match this record and its
     * version without the rest of its content.
     */
    public JSONObject toJSONOnlyIDs() {
        final JSONObject json = new JSONObject();
        try {
            json.put(Fields.AdditionalMultimediaID, this.getAdditionalMultimediaID());
            json.putOpt(Fields.ROWVER, this.getRowVer());
        }
        catch (final JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Class.getFields returns public fields, including those inherited from TheModelFields. With
     * removeBaseColumns false the result holds this model's columns plus the base ones; with true
     * it holds only the ones declared here. getFields returns fields in no particular order, so
     * callers should not depend on column positions in the array.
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
                    // A field counts as a base column when its Java field name equals a base
                    // field's name; the string values are not compared.
                    for (final Field fieldBase : fieldsBaseArray) {// Do not add Base Fields
                        if (fieldBase.getName().equals(field.getName()))
                            continue FieldsForLoop;
                    }
                }
                // Keeps only fields whose declared type can hold a String. field.get(null) reads
                // static values, so a non-static field would throw here, be logged and be skipped
                // while the loop goes on. Null or empty values are also left out.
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

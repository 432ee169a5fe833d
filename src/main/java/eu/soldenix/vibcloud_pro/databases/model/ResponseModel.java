/*
 * Holds one response row together with the sync state inherited from TheModel, and converts it
 * between an org.json JSONObject, a Jackson JsonNode, an Android Cursor row, and back out to
 * JSONObject. Every key and column name comes from the Fields constants or from the literal state
 * keys isChanged, isDeleted, isNew, RowVer and oldId, so the same strings address SQLite columns
 * and JSON keys. Dates travel as epoch-millisecond longs in both JSON and the cursor, and the
 * three state flags are integers in the cursor but booleans in JSON. getProjection derives the
 * column list from Fields by reflection, for queries whose rows loadFromCursor then reads by
 * column name.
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

public class ResponseModel extends TheModel {

    /**
     * Column names and JSON keys in one place; each value equals its field name. getProjection
     * reads these public static String constants by reflection, so any String constant added here
     * becomes a projected column.
     */
    public static class Fields extends TheModelFields {
        public static final String ResponseID = "ResponseID";
        public static final String ResponseSetID = "ResponseSetID";
        public static final String Description = "Description";
        public static final String Value = "Value";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
    }

    /**
     * The two IDs are primitives, so a missing or null key in the JSON constructors leaves them at
     * 0 rather than null.
     */
    private int _responseID;
    private int _responseSetID;
    private String _description;
    private String _value;
    private String _createdBy;
    /**
     * Nullable: the JSON constructors leave both dates null when their keys are missing, and
     * toJSON then leaves those keys out.
     */
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;


    public ResponseModel() {
        super();
    }

    /**
     * Copies only keys that are present and non-null, so a missing key keeps the field default (0
     * or null) instead of failing. A JSONException, such as a non-numeric string under ResponseID,
     * is logged and ends parsing there: fields read before it keep their values, later ones stay
     * at defaults. Dates are read as epoch milliseconds, e.g. CreatedOn 86400000 becomes new
     * Date(86400000).
     */
    public ResponseModel(JSONObject aRow) {
        super();
        if (aRow != null) {
            try {
                if (aRow.has(Fields.ResponseID) && !aRow.isNull(Fields.ResponseID))
                    this._responseID = aRow.getInt(Fields.ResponseID);
                if (aRow.has(Fields.ResponseSetID) && !aRow.isNull(Fields.ResponseSetID))
                    this._responseSetID = aRow.getInt(Fields.ResponseSetID);
                if (aRow.has(Fields.Description) && !aRow.isNull(Fields.Description))
                    this._description = aRow.getString(Fields.Description);
                if (aRow.has(Fields.Value) && !aRow.isNull(Fields.Value))
                    this._value = aRow.getString(Fields.Value);
                if (aRow.has(Fields.CreatedBy) && !aRow.isNull(Fields.CreatedBy))
                    this._createdBy = aRow.getString(Fields.CreatedBy);
                if (aRow.has(Fields.CreatedOn) && !aRow.isNull(Fields.CreatedOn))
                    this._createdOn = new Date(aRow.getLong(Fields.CreatedOn));
                if (aRow.has(Fields.LastEditedBy) && !aRow.isNull(Fields.LastEditedBy))
                    this._lastEditedBy = aRow.getString(Fields.LastEditedBy);
                if (aRow.has(Fields.LastEditedOn) && !aRow.isNull(Fields.LastEditedOn))
                    this._lastEditedOn = new Date(aRow.getLong(Fields.LastEditedOn));
                // The state keys are plain literals, not Fields constants, and must match the ones
                // toJSON writes.
                if (aRow.has("RowVer") && !aRow.isNull("RowVer"))
                    setRowVer(aRow.getLong("RowVer"));
                if (aRow.has("isChanged") && !aRow.isNull("isChanged"))
                    setChanged(aRow.getBoolean("isChanged"));
                if (aRow.has("isDeleted") && !aRow.isNull("isDeleted"))
                    setDeleted(aRow.getBoolean("isDeleted"));
                if (aRow.has("isNew") && !aRow.isNull("isNew"))
                    setNew(aRow.getBoolean("isNew"));
                if (aRow.has("oldId") && !aRow.isNull("oldId"))
                    setOldId(aRow.getInt("oldId"));
            } catch (JSONException e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same present-and-non-null rule to a Jackson 1 tree, using has() for presence and
     * path() for the value; any Exception is logged and stops parsing, keeping the fields read so
     * far.
     */
    public ResponseModel(JsonNode aRow) {
        super();
        if (aRow != null) {
            try {
                if (aRow.has(Fields.ResponseID) && !aRow.path(Fields.ResponseID).isNull())
                    this._responseID = aRow.path(Fields.ResponseID).getIntValue();
                if (aRow.has(Fields.ResponseSetID) && !aRow.path(Fields.ResponseSetID).isNull())
                    this._responseSetID = aRow.path(Fields.ResponseSetID).getIntValue();
                if (aRow.has(Fields.Description) && !aRow.path(Fields.Description).isNull())
                    this._description = aRow.path(Fields.Description).getTextValue();
                if (aRow.has(Fields.Value) && !aRow.path(Fields.Value).isNull())
                    this._value = aRow.path(Fields.Value).getTextValue();
                if (aRow.has(Fields.CreatedBy) && !aRow.path(Fields.CreatedBy).isNull())
                    this._createdBy = aRow.path(Fields.CreatedBy).getTextValue();
                if (aRow.has(Fields.CreatedOn) && !aRow.path(Fields.CreatedOn).isNull())
                    this._createdOn = new Date(aRow.path(Fields.CreatedOn).getLongValue());
                if (aRow.has(Fields.LastEditedBy) && !aRow.path(Fields.LastEditedBy).isNull())
                    this._lastEditedBy = aRow.path(Fields.LastEditedBy).getTextValue();
                if (aRow.has(Fields.LastEditedOn) && !aRow.path(Fields.LastEditedOn).isNull())
                    this._lastEditedOn = new Date(aRow.path(Fields.LastEditedOn).getLongValue());
                if (aRow.has("RowVer") && !aRow.path("RowVer").isNull())
                    setRowVer(aRow.path("RowVer").getLongValue());
                if (aRow.has("isChanged") && !aRow.path("isChanged").isNull())
                    setChanged(aRow.path("isChanged").getBooleanValue());
                if (aRow.has("isDeleted") && !aRow.path("isDeleted").isNull())
                    setDeleted(aRow.path("isDeleted").getBooleanValue());
                if (aRow.has("isNew") && !aRow.path("isNew").isNull())
                    setNew(aRow.path("isNew").getBooleanValue());
                if (aRow.has("oldId") && !aRow.path("oldId").isNull())
                    setOldId(aRow.path("oldId").getIntValue());
            } catch (Exception e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the caller's column-index cache and does not clear it, so one cache can serve every row
     * of the same cursor while the caller keeps ownership of it.
     */
    public ResponseModel(Cursor cursor, ColumnIndexCache cache) {
        mColumnsCache = cache;
        loadFromCursor(cursor);
    }

    /**
     * Builds a cache for this single row and clears it afterwards; looping over many rows with
     * this constructor repeats the column lookups for each row.
     */
    public ResponseModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * Assigned by both cursor constructors before loadFromCursor runs; the other constructors
     * leave it null.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the cursor's current row through mColumnsCache by column name, so the projection's
     * column order does not matter; the cursor must already be positioned on a row.
     */
    private void loadFromCursor(Cursor cursor) {
        _responseID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ResponseID));
        _responseSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ResponseSetID));
        _description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
        _value = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Value));
        _createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
        // Dates are stored as epoch-millisecond longs, the same form toJSON writes and the JSON
        // constructors read.
        _createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
        _lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
        _lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));

        // TheModel
        setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        // The state flags are stored as integers; any value above 0 counts as true, so 1 gives
        // true and 0 gives false.
        setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
        // RowVer is read as a long, matching the long that the JSON constructors pass to
        // setRowVer.
        setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public Date getCreatedOn() {
        return _createdOn;
    }

    public String getDescription() {
        return _description;
    }



    public String getLastEditedBy() {
        return _lastEditedBy;
    }

    public Date getLastEditedOn() {
        return _lastEditedOn;
    }


    /**
     * Builds the column list from the public String constants of Fields. When
     * excludeBaseFields is true, each constant whose Java field name also exists in
     * TheModelFields is skipped, leaving only the columns declared in this class. Reflection
     * returns fields in no fixed order, so columns must be looked up by name, as loadFromCursor
     * does.
     */
    public String[] getProjection(boolean excludeBaseFields) {
        Fields fields = new Fields();
        List<String> projection = new ArrayList<String>();

        // getFields returns only public fields but includes those inherited from TheModelFields,
        // so with excludeBaseFields false the base constants are projected as well.
        Field[] fieldsLocal = Fields.class.getFields();
        Field[] fieldsBase = TheModelFields.class.getFields();

        for (Field field : fieldsLocal) {

            // exclude these fields from actual table columns if excludeBaseFields:BOOLEAN = true
            try {
                if (excludeBaseFields) {
                    boolean containField = false;
                    for (Field fBase : fieldsBase) {
                        // Matching is by Java field name, not by string value, so a local constant
                        // sharing a base field's name is dropped even if its value differs.
                        if (fBase.getName().equals(field.getName())) {
                            containField = true;
                            break;
                        }
                    }
                    if (containField) {
                        continue;
                    }
                }


                // Keeps only fields to which a String can be assigned; field.get(null) reads a
                // static value, which these constants are.
                boolean assignable = field.getType().isAssignableFrom(String.class);
                if (assignable) {
                    String projectionItem = (String) field.get(null);
                    // add to array if projectionItem is not null or empty
                    if (null != projectionItem && !projectionItem.isEmpty()) {
                        projection.add(projectionItem);
                    }
                }
            } catch (final Exception throwable) {
                // A field that fails is logged and skipped, and the loop goes on with the next
                // one.
                AppTools.logError(throwable);
                throwable.printStackTrace();
            }
        }
        // convert ArrayList to String[]
        int index = 0;
        // Copies the list into the array in the order the fields were added.
        String[] arrayProjection = new String[projection.size()];
        for (String item : projection) {
            arrayProjection[index] = item;
            index++;
        }
        return arrayProjection;
    }

    public int getResponseID() {
        return _responseID;
    }

    public int getResponseSetID() {
        return _responseSetID;
    }

    public String getValue() {
        return _value;
    }

    public void setCreatedBy(String aValue) {
        this._createdBy = aValue;
    }

    public void setCreatedOn(Date aValue) {
        this._createdOn = aValue;
    }

    public void setDescription(String aValue) {
        this._description = aValue;
    }

    public void setLastEditedBy(String aValue) {
        this._lastEditedBy = aValue;
    }

    public void setLastEditedOn(Date aValue) {
        this._lastEditedOn = aValue;
    }

    public void setResponseID(int aValue) {
        this._responseID = aValue;
    }

    public void setResponseSetID(int aValue) {
        this._responseSetID = aValue;
    }


    public void setValue(String aValue) {
        this._value = aValue;
    }


    /**
     * putOpt skips null values, so a null Description, Value, CreatedBy or date key is left out
     * rather than written as null; the two IDs are boxed ints and are always written. Dates become
     * epoch milliseconds, e.g. a CreatedOn of new Date(5000) is written as 5000, which the
     * JSONObject constructor reads back with getLong.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(Fields.ResponseID, getResponseID());
            obj.putOpt(Fields.ResponseSetID, getResponseSetID());
            obj.putOpt(Fields.Description, getDescription());
            obj.putOpt(Fields.Value, getValue());
            obj.putOpt(Fields.CreatedBy, getCreatedBy());
            obj.putOpt(Fields.CreatedOn, getCreatedOn() != null ? getCreatedOn().getTime() : null);
            obj.putOpt(Fields.LastEditedBy, getLastEditedBy());
            obj.putOpt(Fields.LastEditedOn, getLastEditedOn() != null ? getLastEditedOn().getTime() : null);

            // The state flags use put and are written on every call, under the same literal keys
            // the constructors read.
            obj.put("isChanged", isChanged());
            obj.put("isNew", isNew());
            obj.put("isDeleted", isDeleted());
            obj.put("RowVer", getRowVer());
            obj.put("oldId", getOldId());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Identity-only payload: the ResponseID and RowVer, with no other fields or flags.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(Fields.ResponseID, getResponseID());
            obj.put("RowVer", getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

}

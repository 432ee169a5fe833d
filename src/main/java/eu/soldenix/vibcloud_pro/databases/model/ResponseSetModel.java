/*
 * Holds one response-set row together with the sync state from TheModel, and moves it between
 * org.json, Jackson 1 JsonNode and Android Cursor forms, plus out again to JSONObject. Every key
 * and column name comes from the Fields constants or from the literal state keys isChanged,
 * isDeleted, isNew, RowVer and oldId. ClientID is the one nullable number: an Integer that stays
 * null when absent in JSON or NULL in the cursor, and that toJSON then leaves out. getProjection
 * lists the Fields constants by reflection for queries whose rows loadFromCursor reads by column
 * name.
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

public class ResponseSetModel extends TheModel {

    /**
     * Each constant's value equals its name and doubles as column name and JSON key; getProjection
     * picks up every public static String constant here by reflection.
     */
    public static class Fields extends TheModelFields {
        public static final String ResponseSetID = "ResponseSetID";
        public static final String ClientID = "ClientID";
        public static final String Description = "Description";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
    }

    /**
     * A primitive, so a missing or null key in the JSON constructors leaves it at 0.
     */
    private int _responseSetID;
    /**
     * Boxed so that "no client" can be held as null, distinct from a ClientID of 0.
     */
    private Integer _clientID;
    private String _description;
    private String _createdBy;
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;


    public ResponseSetModel() {
        super();
    }

    /**
     * Copies only keys that are present and non-null, so a missing ClientID stays null and a
     * missing ResponseSetID stays 0. A JSONException, such as a non-numeric ClientID string, is
     * logged and ends parsing; fields read before it keep their values. Dates are read as epoch
     * milliseconds, e.g. LastEditedOn 3600000 becomes new Date(3600000).
     */
    public ResponseSetModel(JSONObject aRow) {
        super();
        if (aRow != null) {
            try {
                if (aRow.has(Fields.ResponseSetID) && !aRow.isNull(Fields.ResponseSetID))
                    this._responseSetID = aRow.getInt(Fields.ResponseSetID);
                if (aRow.has(Fields.ClientID) && !aRow.isNull(Fields.ClientID))
                    this._clientID = aRow.getInt(Fields.ClientID);
                if (aRow.has(Fields.Description) && !aRow.isNull(Fields.Description))
                    this._description = aRow.getString(Fields.Description);
                if (aRow.has(Fields.CreatedBy) && !aRow.isNull(Fields.CreatedBy))
                    this._createdBy = aRow.getString(Fields.CreatedBy);
                if (aRow.has(Fields.CreatedOn) && !aRow.isNull(Fields.CreatedOn))
                    this._createdOn = new Date(aRow.getLong(Fields.CreatedOn));
                if (aRow.has(Fields.LastEditedBy) && !aRow.isNull(Fields.LastEditedBy))
                    this._lastEditedBy = aRow.getString(Fields.LastEditedBy);
                if (aRow.has(Fields.LastEditedOn) && !aRow.isNull(Fields.LastEditedOn))
                    this._lastEditedOn = new Date(aRow.getLong(Fields.LastEditedOn));
                // The state keys are plain literals and must match those written by toJSON.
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
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Applies the same present-and-non-null rule to a Jackson 1 tree; any Exception is logged and
     * stops parsing, keeping the fields already read.
     */
    public ResponseSetModel(JsonNode aRow) {
        super();
        if (aRow != null) {
            try {
                if (aRow.has(Fields.ResponseSetID) && !aRow.path(Fields.ResponseSetID).isNull())
                    this._responseSetID = aRow.path(Fields.ResponseSetID).getIntValue();
                if (aRow.has(Fields.ClientID) && !aRow.path(Fields.ClientID).isNull())
                    this._clientID = aRow.path(Fields.ClientID).getIntValue();
                if (aRow.has(Fields.Description) && !aRow.path(Fields.Description).isNull())
                    this._description = aRow.path(Fields.Description).getTextValue();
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
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Shares the caller's column-index cache and leaves it uncleared, so the caller can reuse it
     * for every row of one cursor.
     */
    public ResponseSetModel(Cursor cursor, ColumnIndexCache cache) {
        mColumnsCache = cache;
        loadFromCursor(cursor);
    }

    /**
     * Builds a private cache for this one row and clears it when done, so nothing is reused across
     * rows.
     */
    public ResponseSetModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * Set by both cursor constructors before loadFromCursor runs; null for objects built any other
     * way.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the cursor's current row by column name through mColumnsCache, so column order does
     * not matter; the cursor must already be positioned on a row.
     */
    private void loadFromCursor(Cursor cursor) {
        _responseSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ResponseSetID));
        // ClientID is checked for NULL first so that a NULL column gives a null Integer instead of
        // the number getInt would return.
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ClientID))) {
            _clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ClientID));
        } else {
            _clientID = null;
        }
        _description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
        _createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
        _createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
        _lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));

        // A NULL LastEditedOn column skips the assignment, so the field keeps its prior value,
        // which for a newly constructed object is null.
        if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn))) {
            _lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
        }


        // TheModel
        setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        // The state flags are stored as integers; any value above 0 counts as true, e.g. 1 gives
        // true and 0 gives false.
        setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
        // RowVer is read as a long, as the JSON constructors also do.
        setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }

    public Integer getClientID() {
        return _clientID;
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
     * Reflects over the public String constants of Fields. With excludeBaseFields true, it
     * drops those whose field names match TheModelFields, so the result holds only the columns
     * declared here. Field order from reflection is not fixed.
     */
    public String[] getProjection(boolean excludeBaseFields) {
        Fields fields = new Fields();
        List<String> projection = new ArrayList<String>();

        // getFields returns public fields including those inherited from TheModelFields, so with
        // excludeBaseFields false the base constants are included in the result.
        Field[] fieldsLocal = Fields.class.getFields();
        Field[] fieldsBase = TheModelFields.class.getFields();

        for (Field field : fieldsLocal) {

            // exclude these fields from actual table columns if excludeBaseFields:BOOLEAN = true
            try {
                if (excludeBaseFields) {
                    boolean containField = false;
                    for (Field fBase : fieldsBase) {
                        // Compares Java field names, not string values, so a local constant with a
                        // base field's name is excluded whatever its value.
                        if (fBase.getName().equals(field.getName())) {
                            containField = true;
                            break;
                        }
                    }
                    if (containField) {
                        continue;
                    }
                }


                // Only fields to which a String can be assigned are read; field.get(null) fetches
                // a static value.
                boolean assignable = field.getType().isAssignableFrom(String.class);
                if (assignable) {
                    String projectionItem = (String) field.get(null);
                    // add to array if projectionItem is not null or empty
                    if (null != projectionItem && !projectionItem.isEmpty()) {
                        projection.add(projectionItem);
                    }
                }
            } catch (final Exception throwable) {
                // A field that fails is logged and skipped without stopping the loop.
                AppTools.logError(throwable);
                throwable.printStackTrace();
            }
        }
        // convert ArrayList to String[]
        int index = 0;
        // Copies the list into an array of the same size, keeping insertion order.
        String[] arrayProjection = new String[projection.size()];
        for (String item : projection) {
            arrayProjection[index] = item;
            index++;
        }
        return arrayProjection;
    }

    public int getResponseSetID() {
        return _responseSetID;
    }

    public void setClientID(Integer aValue) {
        this._clientID = aValue;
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

    public void setResponseSetID(int aValue) {
        this._responseSetID = aValue;
    }


    /**
     * putOpt omits null values, so a null ClientID, Description, CreatedBy or date key is absent
     * from the result rather than written as null. Dates become epoch milliseconds, e.g. new
     * Date(5000) is written as 5000, which the JSONObject constructor reads back with getLong.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(Fields.ResponseSetID, getResponseSetID());
            obj.putOpt(Fields.ClientID, getClientID());
            obj.putOpt(Fields.Description, getDescription());
            obj.putOpt(Fields.CreatedBy, getCreatedBy());
            obj.putOpt(Fields.CreatedOn, getCreatedOn() != null ? getCreatedOn().getTime() : null);
            obj.putOpt(Fields.LastEditedBy, getLastEditedBy());
            obj.putOpt(Fields.LastEditedOn, getLastEditedOn() != null ? getLastEditedOn().getTime() : null);

            // The state flags use put and are written on every call, under the literal keys the
            // constructors expect.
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
     * Identity-only payload: the ResponseSetID and RowVer, with no other fields or flags.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt(Fields.ResponseSetID, getResponseSetID());
            obj.put("RowVer", getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return obj;
    }

}

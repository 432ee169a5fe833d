/*
 * Holds one structure task parameter row and converts it between an org.json object, a Jackson
 * JsonNode, an Android Cursor row and back to org.json. The three loading paths copy the same
 * eleven entity fields plus the inherited tracking state (RowVer, isChanged, isDeleted, isNew,
 * oldId) through TheModel's setters. toJSON writes the same keys, so its output can be read back
 * by either JSON constructor. Dates travel as epoch milliseconds in both directions. getProjection
 * lists column names from Fields by reflection, and the cursor paths locate columns by name
 * through a ColumnIndexCache.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class StructureTaskParameterModel extends TheModel {

    /**
     * Column and JSON key names. Because it extends TheModelFields, reflection over Fields.class
     * also sees the base model's public constants, which getProjection can filter out.
     */
    public static class Fields extends TheModelFields {
        public static final String Description = "Description";
        public static final String ParameterType = "ParameterType";
        public static final String ResponseSetID = "ResponseSetID";
        public static final String SortOrder = "SortOrder";
        public static final String StructureTaskID = "StructureTaskID";
        public static final String StructureTaskParameterID = "StructureTaskParameterID";
        public static final String UnitID = "UnitID";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
    }

    private int _structureTaskParameterID;
    private int _structureTaskID;
    /**
     * ResponseSetID and UnitID are boxed so that "not set" can be held as null, and toJSON then
     * leaves their keys out.
     */
    private Integer _responseSetID;
    private Integer _unitID;
    private String _description;
    private int _parameterType;
    private int _sortOrder;
    private String _createdBy;
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;

    public StructureTaskParameterModel() {
    }

    /**
     * Copies each key only when it is present and not JSON null, so absent keys leave the
     * defaults: 0 for the int fields, null for the Integer, String and Date fields, and whatever
     * TheModel starts with for the tracking state. A JSONException stops the copy at the failing
     * key and is only logged. For example, a non-numeric "StructureTaskID" keeps
     * StructureTaskParameterID but leaves ResponseSetID and everything after it at defaults.
     */
    public StructureTaskParameterModel(org.json.JSONObject json) {

        if (json != null) {
            try {
                if (json.has("StructureTaskParameterID") && !json.isNull("StructureTaskParameterID")) {
                    _structureTaskParameterID = json.getInt("StructureTaskParameterID");
                }

                if (json.has("StructureTaskID") && !json.isNull("StructureTaskID")) {
                    _structureTaskID = json.getInt("StructureTaskID");
                }

                if (json.has("ResponseSetID") && !json.isNull("ResponseSetID")) {
                    _responseSetID = json.getInt("ResponseSetID");
                }

                if (json.has("UnitID") && !json.isNull("UnitID")) {
                    _unitID = json.getInt("UnitID");
                }

                if (json.has("Description") && !json.isNull("Description")) {
                    _description = json.getString("Description");
                }

                if (json.has("ParameterType") && !json.isNull("ParameterType")) {
                    _parameterType = json.getInt("ParameterType");
                }

                if (json.has("SortOrder") && !json.isNull("SortOrder")) {
                    _sortOrder = json.getInt("SortOrder");
                }
                
                if (json.has("CreatedBy") && !json.isNull("CreatedBy")) {
                    _createdBy = json.getString("CreatedBy");
                }

                if (json.has("CreatedOn") && !json.isNull("CreatedOn")) {
                    // CreatedOn arrives as epoch milliseconds, the same form toJSON writes with
                    // getTime.
                    _createdOn = new Date(json.getLong("CreatedOn"));
                }

                if (json.has("LastEditedBy") && !json.isNull("LastEditedBy")) {
                    _lastEditedBy = json.getString("LastEditedBy");
                }

                if (json.has("LastEditedOn") && !json.isNull("LastEditedOn")) {
                    _lastEditedOn = new Date(json.getLong("LastEditedOn"));
                }
                // The tracking state is stored through TheModel's setters, not in fields of this
                // class.
                if (json.has("RowVer") && !json.isNull("RowVer")) {
                    this.setRowVer(json.getLong("RowVer"));
                }
                
                if (json.has("isChanged") && !json.isNull("isChanged")) {
                    this.setChanged(json.getBoolean("isChanged"));
                }
                
                if (json.has("isDeleted") && !json.isNull("isDeleted")) {
                    this.setDeleted(json.getBoolean("isDeleted"));
                }
                
                if(json.has("isNew") && !json.isNull("isNew")){
                    this.setNew(json.getBoolean("isNew"));
                }
                
                if (json.has("oldId") && !json.isNull("oldId")) {
                    this.setOldId(json.getInt("oldId"));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();

				AppTools.logError(e);
            }
        }
    }

    /**
     * Does the same key-by-key copy as the org.json constructor, but over a Jackson tree: has()
     * tests presence and path().isNull() skips explicit nulls. Any Exception is caught and logged,
     * and the fields not yet reached keep their defaults.
     */
    public StructureTaskParameterModel(org.codehaus.jackson.JsonNode json) {

        if (json != null) {
            try {
                if (json.has("StructureTaskParameterID")
                        && !json.path("StructureTaskParameterID").isNull()) {
                    _structureTaskParameterID = json.path("StructureTaskParameterID").getIntValue();
                }

                if (json.has("StructureTaskID")
                        && !json.path("StructureTaskID").isNull()) {
                    _structureTaskID = json.path("StructureTaskID").getIntValue();
                }

                if (json.has("ResponseSetID")
                        && !json.path("ResponseSetID").isNull()) {
                    _responseSetID = json.path("ResponseSetID").getIntValue();
                }

                if (json.has("UnitID")
                        && !json.path("UnitID").isNull()) {
                    _unitID = json.path("UnitID").getIntValue();
                }

                if (json.has("Description")
                        && !json.path("Description").isNull()) {
                    _description = json.path("Description").getTextValue();
                }

                if (json.has("ParameterType")
                        && !json.path("ParameterType").isNull()) {
                    _parameterType = json.path("ParameterType").getIntValue();
                }

                if (json.has("SortOrder")
                        && !json.path("SortOrder").isNull()) {
                    _sortOrder = json.path("SortOrder").getIntValue();
                }

                if (json.has("CreatedBy")
                        && !json.path("CreatedBy").isNull()) {
                    _createdBy = json.path("CreatedBy").getTextValue();
                }

                if (json.has("CreatedOn")
                        && !json.path("CreatedOn").isNull()) {
                    _createdOn = new Date(json.path("CreatedOn").getLongValue());
                }

                if (json.has("LastEditedBy")
                        && !json.path("LastEditedBy").isNull()) {
                    _lastEditedBy = json.path("LastEditedBy").getTextValue();
                }

                if (json.has("LastEditedOn")
                        && !json.path("LastEditedOn").isNull()) {
                    _lastEditedOn = new Date(json.path("LastEditedOn").getLongValue());
                }
                if (json.has("RowVer")
                        && !json.path("RowVer").isNull()) {
                    this.setRowVer(json.path("RowVer").getLongValue());
                }
                
                if (json.has("isChanged")
                        && !json.path("isChanged").isNull()) {
                    this.setChanged(json.path("isChanged").getBooleanValue());
                }
                
                if (json.has("isDeleted")
                        && !json.path("isDeleted").isNull()) {
                    this.setDeleted(json.path("isDeleted").getBooleanValue());
                }
                if(json.has("isNew") && !json.path("isNew").isNull()){
                    this.setNew(json.path("isNew").getBooleanValue());
                }
                if (json.has("oldId") && !json.path("oldId").isNull()) {
                    this.setOldId(json.path("oldId").getIntValue());
                }
            } catch (Exception e) {
                e.printStackTrace();

				AppTools.logError(e);
            }
        }
    }

    /**
     * Uses the cache the caller supplies and, unlike the one-argument constructor, does not clear
     * it, so the caller can keep it for further rows of the same cursor.
     */
    public StructureTaskParameterModel(Cursor cursor, ColumnIndexCache mColumnsCache) {
        this.mColumnsCache = mColumnsCache;
        loadFromCursor(cursor);
    }

    /**
     * Builds a cache for this single row and clears it once loading is done.
     */
    public StructureTaskParameterModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);

        mColumnsCache.clear();
    }

    /**
     * Has no initializer and is assigned by both cursor constructors before loadFromCursor runs.
     * Every column lookup in loadFromCursor goes through it, so it must be set by then.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the row the cursor is positioned on. Besides the Fields columns, the cursor must carry
     * isChanged, isDeleted, isNew, RowVer and oldId, which are looked up by those literal names.
     */
    private void loadFromCursor(Cursor cursor) {

        this._structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureTaskParameterID));
        this._structureTaskID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureTaskID));
        // ResponseSetID and UnitID are nullable Integers. A NULL column is read as null, just as
        // the JSON constructors leave them null when the key is absent or null.
        this._responseSetID = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ResponseSetID)) ? null : cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ResponseSetID));
        this._unitID = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.UnitID)) ? null : cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.UnitID));
        this._description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
        this._parameterType = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ParameterType));
        this._sortOrder = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.SortOrder));
        this._createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));

        // CreatedOn and LastEditedOn are always wrapped in a new Date here, so the cursor path
        // never leaves them null, unlike the JSON paths when the key is absent.
        this._createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));

        this._lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));

        this._lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
        // Flags are stored as integers: any value above 0 reads as true, and 0 or a negative value
        // reads as false. For example, isDeleted 1 gives true and 0 gives false.
        this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0); 
        this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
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

    public int getParameterType() {
        return _parameterType;
    }

    /**
     * Collects the values of the public String constants visible through Fields, including those
     * inherited from TheModelFields, and skips empty or null values. With withoutBaseFields true,
     * a constant whose field name also appears in TheModelFields is skipped. Reflection gives the
     * fields in no guaranteed order, so callers should address the resulting columns by name.
     */
    public String[] getProjection(boolean withoutBaseFields) {
        Fields fields = new Fields();
        List<String> fieldsList = new ArrayList<String>();

        Field[] fieldsAll = Fields.class.getFields();
        Field[] fieldsBaseModel = TheModel.TheModelFields.class.getFields();

        for (Field f : fieldsAll) {
            try {
                if (withoutBaseFields) {
                    boolean _continue = false;
                    // The match is by field name only, against TheModelFields' public fields.
                    for (Field fBase : fieldsBaseModel) {
                        if (fBase.getName().equals(f.getName())) {
                            _continue = true;
                            break;
                        }
                    }
                    if (_continue) {
                        continue;
                    }
                }

                if (f.getType().isAssignableFrom(String.class)) {
                    // The constants are static, so the instance passed to get is ignored. A
                    // failure on one constant is logged, and only that constant is left out.
                    String fieldVal = ((String) f.get(fields));
                    if (fieldVal != null && !fieldVal.isEmpty()) {
                        fieldsList.add(fieldVal);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

				AppTools.logError(e);
            }
        }

        return fieldsList.toArray(new String[fieldsList.size()]);
    }

    public Integer getResponseSetID() {
        return _responseSetID;
    }

    public int getSortOrder() {
        return _sortOrder;
    }

    public int getStructureTaskID() {
        return _structureTaskID;
    }

    public int getStructureTaskParameterID() {
        return _structureTaskParameterID;
    }

    public Integer getUnitID() {
        return _unitID;
    }

    public void setCreatedBy(String value) {
        _createdBy = value;
    }

    public void setCreatedOn(Date value) {
        _createdOn = value;
    }

    public void setDescription(String value) {
        _description = value;
    }

    public void setLastEditedBy(String value) {
        _lastEditedBy = value;
    }

    public void setLastEditedOn(Date value) {
        _lastEditedOn = value;
    }

    public void setParameterType(int value) {
        _parameterType = value;
    }

    public void setResponseSetID(Integer value) {
        _responseSetID = value;
    }

    public void setSortOrder(int value) {
        _sortOrder = value;
    }

    public void setStructureTaskID(int value) {
        _structureTaskID = value;
    }

    public void setStructureTaskParameterID(int value) {
        _structureTaskParameterID = value;
    }

    public void setUnitID(Integer value) {
        _unitID = value;
    }

    /**
     * Int fields are always written. putOpt skips null values, so a null ResponseSetID, UnitID,
     * string or date leaves its key out, and the JSON constructors then keep that field null on
     * the way back. Dates go out as epoch milliseconds; for example, a CreatedOn of 1000 ms is
     * written as 1000 and read back as new Date(1000).
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("StructureTaskParameterID", getStructureTaskParameterID());
            json.putOpt("StructureTaskID", getStructureTaskID());
            json.putOpt("ResponseSetID", getResponseSetID());
            json.putOpt("UnitID", getUnitID());
            json.putOpt("Description", getDescription());
            json.putOpt("ParameterType", getParameterType());
            json.putOpt("SortOrder", getSortOrder());
            json.putOpt("CreatedBy", getCreatedBy());
            json.putOpt("CreatedOn", getCreatedOn() != null ? getCreatedOn().getTime() : null);
            json.putOpt("LastEditedBy", getLastEditedBy());
            json.putOpt("LastEditedOn", getLastEditedOn() != null ? getLastEditedOn().getTime() : null);

            // Tracking state is written with put, so these keys are always present.
            json.put("isChanged", isChanged());
            json.put("isNew", isNew());
            json.put("isDeleted", isDeleted());
            
            json.put("RowVer", getRowVer());
            
            json.put("oldId", getOldId());

        } catch (JSONException e) {
			AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Carries only the primary key and RowVer; every other field is left out.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("StructureTaskParameterID", getStructureTaskParameterID());

            json.put("RowVer", getRowVer());

        } catch (JSONException e) {
			AppTools.logError(e);
            e.printStackTrace();
        }
        return json;
    }
}

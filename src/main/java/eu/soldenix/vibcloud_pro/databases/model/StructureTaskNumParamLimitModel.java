/*
 * Maps one row of numeric limits for a structure task parameter between three sources: Jackson
 * JSON objects, org.json JSON objects and Android database cursor rows. Output goes to org.json.
 * Each source constructor reads the key names in the nested Fields constants, plus the bookkeeping
 * keys RowVer, isChanged, isDeleted, isNew and oldId, which are handed to TheModel setters. Cursor
 * loading goes through a ColumnIndexCache held in mColumnsCache, which both cursor constructors
 * set before loadFromCursor runs. toJSON writes the keys the JSONObject constructor reads, with
 * dates as epoch milliseconds, so its output can be fed back in; getProjection derives a column
 * list reflectively from Fields.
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
 * Seven nullable Float limits run from AlarmLO through Nominal to AlarmHI; no code here checks
 * their order, so any combination, including all null, is kept as given.
 */
public class StructureTaskNumParamLimitModel extends TheModel {

    /**
     * Primitive ints, so an ID that is missing or null in JSON stays 0 rather than null.
     */
    private int _structureTaskNumParamLimitID;
    private int _structureTaskParameterID;
    /**
     * Float wrappers let an absent limit be told apart from a limit of 0; null survives every load
     * path and is left out by toJSON.
     */
    private Float _alarmLO;
    private Float _warnLO;
    private Float _investLO;
    private Float _nominal;
    private Float _investHI;
    private Float _warnHI;
    private Float _alarmHI;
    private String _createdBy;
    /**
     * Dates travel as epoch milliseconds in JSON and as long values in cursor columns.
     */
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;

    /**
     * Leaves both IDs at 0, every limit and audit field null, and mColumnsCache unset.
     */
    public StructureTaskNumParamLimitModel() {
    }

    /**
     * A null node gives the same empty state as the no-argument constructor. Keys are read in the
     * order written, and any exception stops the rest: fields already set keep their values, later
     * ones keep their defaults.
     */
    public StructureTaskNumParamLimitModel(JsonNode jsonNode) {
        if (jsonNode != null) {
            try {
                // Each key is read only when present and not JSON null, so a missing key and an
                // explicit null both leave the field at its default.
                if (jsonNode.has(Fields.StructureTaskNumParamLimitID) && !jsonNode.path(Fields.StructureTaskNumParamLimitID).isNull())
                    _structureTaskNumParamLimitID = jsonNode.path(Fields.StructureTaskNumParamLimitID).getIntValue();
                if (jsonNode.has(Fields.StructureTaskParameterID) && !jsonNode.path(Fields.StructureTaskParameterID).isNull())
                    _structureTaskParameterID = jsonNode.path(Fields.StructureTaskParameterID).getIntValue();
                // The double is narrowed to float, so a value such as 12.345678901 is kept to
                // about seven significant digits, roughly 12.345679.
                if (jsonNode.has(Fields.AlarmLO) && !jsonNode.path(Fields.AlarmLO).isNull())
                    _alarmLO = (float) jsonNode.path(Fields.AlarmLO).getDoubleValue();
                if (jsonNode.has(Fields.WarnLO) && !jsonNode.path(Fields.WarnLO).isNull())
                    _warnLO = (float) jsonNode.path(Fields.WarnLO).getDoubleValue();
                if (jsonNode.has(Fields.InvestLO) && !jsonNode.path(Fields.InvestLO).isNull())
                    _investLO = (float) jsonNode.path(Fields.InvestLO).getDoubleValue();
                if (jsonNode.has(Fields.Nominal) && !jsonNode.path(Fields.Nominal).isNull())
                    _nominal = (float) jsonNode.path(Fields.Nominal).getDoubleValue();
                if (jsonNode.has(Fields.InvestHI) && !jsonNode.path(Fields.InvestHI).isNull())
                    _investHI = (float) jsonNode.path(Fields.InvestHI).getDoubleValue();
                if (jsonNode.has(Fields.WarnHI) && !jsonNode.path(Fields.WarnHI).isNull())
                    _warnHI = (float) jsonNode.path(Fields.WarnHI).getDoubleValue();
                if (jsonNode.has(Fields.AlarmHI) && !jsonNode.path(Fields.AlarmHI).isNull())
                    _alarmHI = (float) jsonNode.path(Fields.AlarmHI).getDoubleValue();
                if (jsonNode.has(Fields.CreatedBy) && !jsonNode.path(Fields.CreatedBy).isNull())
                    _createdBy = jsonNode.path(Fields.CreatedBy).getTextValue();
                // A present number is taken as milliseconds since the epoch, so 0 gives the epoch
                // itself, not a null date.
                if (jsonNode.has(Fields.CreatedOn) && !jsonNode.path(Fields.CreatedOn).isNull())
                    _createdOn = new Date(jsonNode.path(Fields.CreatedOn).getLongValue());
                if (jsonNode.has(Fields.LastEditedBy) && !jsonNode.path(Fields.LastEditedBy).isNull())
                    _lastEditedBy = jsonNode.path(Fields.LastEditedBy).getTextValue();
                if (jsonNode.has(Fields.LastEditedOn) && !jsonNode.path(Fields.LastEditedOn).isNull())
                    _lastEditedOn = new Date(jsonNode.path(Fields.LastEditedOn).getLongValue());
                // These five bookkeeping keys are literal strings, not Fields constants, and go to
                // TheModel setters rather than to fields of this class.
                if (jsonNode.has("RowVer") && !jsonNode.path("RowVer").isNull())
                    setRowVer(jsonNode.path("RowVer").getLongValue());
                if (jsonNode.has("isChanged") && !jsonNode.path("isChanged").isNull())
                    setChanged(jsonNode.path("isChanged").getBooleanValue());
                if (jsonNode.has("isDeleted") && !jsonNode.path("isDeleted").isNull())
                    setDeleted(jsonNode.path("isDeleted").getBooleanValue());
                if (jsonNode.has("isNew") && !jsonNode.path("isNew").isNull())
                    setNew(jsonNode.path("isNew").getBooleanValue());
                if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
                    setOldId(jsonNode.path("oldId").getIntValue());
            } catch (Exception e) {
                // The failure is printed and logged but not rethrown, so the caller gets an object
                // that may be only partly filled.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Same key checks and order as the JsonNode constructor, but only JSONException is caught;
     * getInt, getDouble, getLong and getBoolean throw it when a present value cannot be coerced,
     * which ends reading at that key.
     */
    public StructureTaskNumParamLimitModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (jsonObject.has(Fields.StructureTaskNumParamLimitID) && !jsonObject.isNull(Fields.StructureTaskNumParamLimitID))
                    _structureTaskNumParamLimitID = jsonObject.getInt(Fields.StructureTaskNumParamLimitID);
                if (jsonObject.has(Fields.StructureTaskParameterID) && !jsonObject.isNull(Fields.StructureTaskParameterID))
                    _structureTaskParameterID = jsonObject.getInt(Fields.StructureTaskParameterID);
                // org.json getDouble also accepts numeric strings, so a value of "3.5" gives 3.5f.
                if (jsonObject.has(Fields.AlarmLO) && !jsonObject.isNull(Fields.AlarmLO))
                    _alarmLO = (float) jsonObject.getDouble(Fields.AlarmLO);
                if (jsonObject.has(Fields.WarnLO) && !jsonObject.isNull(Fields.WarnLO))
                    _warnLO = (float) jsonObject.getDouble(Fields.WarnLO);
                if (jsonObject.has(Fields.InvestLO) && !jsonObject.isNull(Fields.InvestLO))
                    _investLO = (float) jsonObject.getDouble(Fields.InvestLO);
                if (jsonObject.has(Fields.Nominal) && !jsonObject.isNull(Fields.Nominal))
                    _nominal = (float) jsonObject.getDouble(Fields.Nominal);
                if (jsonObject.has(Fields.InvestHI) && !jsonObject.isNull(Fields.InvestHI))
                    _investHI = (float) jsonObject.getDouble(Fields.InvestHI);
                if (jsonObject.has(Fields.WarnHI) && !jsonObject.isNull(Fields.WarnHI))
                    _warnHI = (float) jsonObject.getDouble(Fields.WarnHI);
                if (jsonObject.has(Fields.AlarmHI) && !jsonObject.isNull(Fields.AlarmHI))
                    _alarmHI = (float) jsonObject.getDouble(Fields.AlarmHI);
                if (jsonObject.has(Fields.CreatedBy) && !jsonObject.isNull(Fields.CreatedBy))
                    _createdBy = jsonObject.getString(Fields.CreatedBy);
                if (jsonObject.has(Fields.CreatedOn) && !jsonObject.isNull(Fields.CreatedOn))
                    _createdOn = new Date(jsonObject.getLong(Fields.CreatedOn));
                if (jsonObject.has(Fields.LastEditedBy) && !jsonObject.isNull(Fields.LastEditedBy))
                    _lastEditedBy = jsonObject.getString(Fields.LastEditedBy);
                if (jsonObject.has(Fields.LastEditedOn) && !jsonObject.isNull(Fields.LastEditedOn))
                    _lastEditedOn = new Date(jsonObject.getLong(Fields.LastEditedOn));
                if (jsonObject.has("RowVer") && !jsonObject.isNull("RowVer"))
                    setRowVer(jsonObject.getLong("RowVer"));
                if (jsonObject.has("isChanged") && !jsonObject.isNull("isChanged"))
                    setChanged(jsonObject.getBoolean("isChanged"));
                if (jsonObject.has("isDeleted") && !jsonObject.isNull("isDeleted"))
                    setDeleted(jsonObject.getBoolean("isDeleted"));
                if (jsonObject.has("isNew") && !jsonObject.isNull("isNew"))
                    setNew(jsonObject.getBoolean("isNew"));
                if (jsonObject.has("oldId") && !jsonObject.isNull("oldId"))
                    setOldId(jsonObject.getInt("oldId"));
            } catch (JSONException e) {
                // As above, the exception is printed and logged, and the partly built object is
                // returned.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Builds a fresh cache for this one row and clears it afterwards, so nothing is shared between
     * rows read this way.
     */
    public StructureTaskNumParamLimitModel(Cursor cursor) {
        mColumnsCache = new ColumnIndexCache(cursor);
        loadFromCursor(cursor);
        mColumnsCache.clear();
    }

    /**
     * For reading many rows of one cursor with a cache the caller holds; the cache is not cleared
     * here, so it stays usable across rows and clearing it is left to the caller.
     */
    public StructureTaskNumParamLimitModel(Cursor cursor, ColumnIndexCache cache) {
        mColumnsCache = cache;
        // The cursor must already be positioned on the row to read; nothing here moves it.
        loadFromCursor(cursor);
    }

    public Float getAlarmHI() {
        return _alarmHI;
    }

    public Float getAlarmLO() {
        return _alarmLO;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public Date getCreatedOn() {
        return _createdOn;
    }

    public Float getInvestHI() {
        return _investHI;
    }

    public Float getInvestLO() {
        return _investLO;
    }

    public String getLastEditedBy() {
        return _lastEditedBy;
    }

    public Date getLastEditedOn() {
        return _lastEditedOn;
    }

    public Float getNominal() {
        return _nominal;
    }

    /**
     * Builds a column list from the public String constants reachable through Fields. With
     * excludeBaseFields false, it also includes every String constant inherited from
     * TheModelFields.
     */
    public String[] getProjection(boolean excludeBaseFields) {
        new Fields();
        List<String> projection = new ArrayList<>();
        // Class.getFields returns public fields declared in Fields and in its superclasses, in no
        // guaranteed order, so the order of the resulting columns is not fixed.
        Field[] allFields = Fields.class.getFields();
        // Java field names, not their string values, are compared against these, so a base column
        // is recognised only by its constant's name.
        Field[] baseFields = TheModel.TheModelFields.class.getFields();

        for (Field field : allFields) {
            try {
                boolean isFound = false;
                // With excludeBaseFields, every column whose field name also appears in
                // TheModel.TheModelFields is dropped, so only this class's own columns remain.
                if (excludeBaseFields) {
                    for (Field baseField : baseFields) {
                        if (baseField.getName().equals(field.getName())) {
                            isFound = true;
                            break;
                        }
                    }

                    if (isFound) {
                        continue;
                    }
                }

                // Only String-typed fields contribute; other public fields are skipped silently.
                if (field.getType().isAssignableFrom(String.class)) {
                    // Passing null as the instance works because the constants are static; null or
                    // empty values are left out below.
                    String value = (String) field.get(null);
                    if (value != null && !value.isEmpty())
                        projection.add(value);
                }
            } catch (Exception e) {
                // An error on one field is logged and that field skipped; the loop carries on with
                // the remaining fields.
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        // Gives an empty array if no constant qualifies.
        return projection.toArray(new String[projection.size()]);
    }

    public int getStructureTaskNumParamLimitID() {
        return _structureTaskNumParamLimitID;
    }

    public int getStructureTaskParameterID() {
        return _structureTaskParameterID;
    }

    public Float getWarnHI() {
        return _warnHI;
    }

    public Float getWarnLO() {
        return _warnLO;
    }

    public void setAlarmHI(Float alarmHI) {
        _alarmHI = alarmHI;
    }

    public void setAlarmLO(Float alarmLO) {
        _alarmLO = alarmLO;
    }

    public void setCreatedBy(String createdBy) {
        _createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        _createdOn = createdOn;
    }

    public void setInvestHI(Float investHI) {
        _investHI = investHI;
    }

    public void setInvestLO(Float investLO) {
        _investLO = investLO;
    }

    public void setLastEditedBy(String lastEditedBy) {
        _lastEditedBy = lastEditedBy;
    }

    public void setLastEditedOn(Date lastEditedOn) {
        _lastEditedOn = lastEditedOn;
    }

    public void setNominal(Float nominal) {
        _nominal = nominal;
    }

    public void setStructureTaskNumParamLimitID(int structureTaskNumParamLimitID) {
        _structureTaskNumParamLimitID = structureTaskNumParamLimitID;
    }

    public void setStructureTaskParameterID(int structureTaskParameterID) {
        _structureTaskParameterID = structureTaskParameterID;
    }

    public void setWarnHI(Float warnHI) {
        _warnHI = warnHI;
    }

    public void setWarnLO(Float warnLO) {
        _warnLO = warnLO;
    }

    /**
     * Builds the JSON form that the JSONObject constructor reads back. IDs are always written,
     * since ints box to non-null values. Each Float limit is widened to double, so 0.1f appears as
     * 0.10000000149011612, not 0.1.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(Fields.StructureTaskNumParamLimitID, getStructureTaskNumParamLimitID());
            jsonObject.putOpt(Fields.StructureTaskParameterID, getStructureTaskParameterID());
            // limits are nullable; missing ones are left out
            jsonObject.putOpt(Fields.AlarmLO, getAlarmLO() != null ? (double) getAlarmLO() : null);
            jsonObject.putOpt(Fields.WarnLO, getWarnLO() != null ? (double) getWarnLO() : null);
            jsonObject.putOpt(Fields.InvestLO, getInvestLO() != null ? (double) getInvestLO() : null);
            jsonObject.putOpt(Fields.Nominal, getNominal() != null ? (double) getNominal() : null);
            jsonObject.putOpt(Fields.InvestHI, getInvestHI() != null ? (double) getInvestHI() : null);
            jsonObject.putOpt(Fields.WarnHI, getWarnHI() != null ? (double) getWarnHI() : null);
            jsonObject.putOpt(Fields.AlarmHI, getAlarmHI() != null ? (double) getAlarmHI() : null);
            jsonObject.putOpt(Fields.CreatedBy, getCreatedBy());
            // Dates go out as epoch milliseconds; a null date leaves its key out entirely.
            jsonObject.putOpt(Fields.CreatedOn, getCreatedOn() != null ? getCreatedOn().getTime() : null);
            jsonObject.putOpt(Fields.LastEditedBy, getLastEditedBy());
            jsonObject.putOpt(Fields.LastEditedOn, getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
            // The five bookkeeping values use put rather than putOpt and are written every time.
            jsonObject.put("isChanged", isChanged());
            jsonObject.put("isNew", isNew());
            jsonObject.put("isDeleted", isDeleted());
            jsonObject.put("RowVer", getRowVer());
            jsonObject.put("oldId", getOldId());
        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Minimal form holding only this row's own ID and RowVer; the parameter ID, limits, audit
     * fields and flags are left out.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(Fields.StructureTaskNumParamLimitID, getStructureTaskNumParamLimitID());
            jsonObject.put("RowVer", getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Set only by the two cursor constructors and read only by loadFromCursor; the one-argument
     * constructor clears it after loading, while a cache passed in is left as given.
     */
    private ColumnIndexCache mColumnsCache;

    /**
     * Reads the current row by column name, so the cursor's projection is expected to contain
     * every Fields column and the five bookkeeping columns.
     */
    private void loadFromCursor(Cursor cursor) {

        // IDs are read with getInt without a null check, unlike the limits below.
        _structureTaskNumParamLimitID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureTaskNumParamLimitID));
        _structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureTaskParameterID));
        // The column index is looked up twice per limit, once for the null test and once for the
        // read; an SQL NULL keeps the limit null instead of turning it into 0.
        _alarmLO = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AlarmLO)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.AlarmLO));
        _warnLO = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.WarnLO)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.WarnLO));
        _investLO = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.InvestLO)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.InvestLO));
        _nominal = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Nominal)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.Nominal));
        _investHI = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.InvestHI)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.InvestHI));
        _warnHI = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.WarnHI)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.WarnHI));
        _alarmHI = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AlarmHI)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.AlarmHI));
        _createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
        // Dates always become a Date object here, unlike on the JSON paths, so after a cursor load
        // they are never null; the stored long is read as epoch milliseconds.
        _createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
        _lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
        _lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
        // Flags are stored as integers, and any value above 0 counts as true, so 1 gives true
        // while 0 or a negative value gives false.
        setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
        setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
        setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
        // RowVer is read as a long and oldId as an int, matching the types the JSON paths use for
        // them.
        setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
        setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));

    }

    /**
     * These names serve as both JSON keys and cursor column names; getProjection turns its public
     * String constants into the column list, so a constant added here joins that list
     * automatically.
     */
    public static class Fields extends TheModelFields {
        public static final String StructureTaskNumParamLimitID = "StructureTaskNumParamLimitID";
        public static final String StructureTaskParameterID = "StructureTaskParameterID";
        public static final String AlarmLO = "AlarmLO";
        public static final String WarnLO = "WarnLO";
        public static final String InvestLO = "InvestLO";
        public static final String Nominal = "Nominal";
        public static final String InvestHI = "InvestHI";
        public static final String WarnHI = "WarnHI";
        public static final String AlarmHI = "AlarmHI";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
    }
}

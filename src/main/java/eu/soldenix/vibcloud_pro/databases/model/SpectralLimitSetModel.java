/*
 * Holds one spectral limit set record: IDs, a parameter type, a description, five term strings, an
 * optional high frequency and created/edited audit data, plus the sync flags, RowVer and oldId
 * kept through TheModel's setters. A record can be built from an org.json JSONObject, a Jackson
 * JsonNode or the current row of an Android Cursor. toJSON and toJSONOnlyIDs write it back to a
 * JSONObject. getProjection lists the column names by reflecting over Fields. The cursor path
 * needs mColumnsCache to be assigned before loadFromCursor runs, and both cursor constructors do
 * that first.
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

public class SpectralLimitSetModel extends TheModel {
    /**
     * Each constant is used both as a JSON key and as a cursor column name. getProjection reads
     * every public String constant here by reflection, so adding one also adds it to the
     * projection.
     */
    public static class Fields extends TheModelFields {
        public static final String AlarmTerm = "AlarmTerm";
        public static final String ClientID = "ClientID";
        public static final String ConcernHFTerm = "ConcernHFTerm";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String Description = "Description";
        public static final String HighFrequency = "HighFrequency";
        public static final String InvestigationTerm = "InvestigationTerm";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
        public static final String NominalTerm = "NominalTerm";
        public static final String ParamType = "ParamType";
        public static final String SpectralLimitSetID = "SpectralLimitSetID";
        public static final String WarningTerm = "WarningTerm";
    }

    private String alarmTerm;
    private int _clientID;
    private String concernHFTerm;
    private String _createdBy;
    private Date _createdOn;
    private String _description;
    /**
     * Boxed so that a missing value stays null instead of 0.0; the JSON constructors, the cursor
     * loader and toJSON all keep that distinction.
     */
    private Double highFrequency;
    private String investigationTerm;
    private String _lastEditedBy;
    private Date _lastEditedOn;
    /**
     * Set only by the two cursor constructors and stays null for objects built any other way;
     * loadFromCursor reads every column index through it.
     */
    private ColumnIndexCache mColumnsCache;
    private String nominalTerm;
    private int _paramType;
    private int _spectralLimitSetID;
    private String warningTerm;

    /**
     * All fields keep Java defaults: 0 for the int IDs and null for strings, dates and
     * highFrequency.
     */
    public SpectralLimitSetModel() {
    }

    public SpectralLimitSetModel(JSONObject jsonobj) {
        // A null argument yields an object with default values rather than an exception.
        if (jsonobj != null) {
            // Keys that are absent or JSON null leave the field at its default. A JSONException,
            // for example from "ClientID":"abc" at getInt, ends the parse at that key: later keys
            // are skipped, earlier ones keep their values, and the object is still constructed.
            try {
                if (jsonobj.has("SpectralLimitSetID") && !jsonobj.isNull("SpectralLimitSetID")) {
                    this._spectralLimitSetID = jsonobj.getInt("SpectralLimitSetID");
                }
                if (jsonobj.has("ClientID") && !jsonobj.isNull("ClientID")) {
                    this._clientID = jsonobj.getInt("ClientID");
                }
                if (jsonobj.has("ParamType") && !jsonobj.isNull("ParamType")) {
                    this._paramType = jsonobj.getInt("ParamType");
                }
                if (jsonobj.has("Description") && !jsonobj.isNull("Description")) {
                    this._description = jsonobj.getString("Description");
                }
                if (jsonobj.has("NominalTerm") && !jsonobj.isNull("NominalTerm")) {
                    this.nominalTerm = jsonobj.getString("NominalTerm");
                }
                if (jsonobj.has("InvestigationTerm") && !jsonobj.isNull("InvestigationTerm")) {
                    this.investigationTerm = jsonobj.getString("InvestigationTerm");
                }
                if (jsonobj.has("WarningTerm") && !jsonobj.isNull("WarningTerm")) {
                    this.warningTerm = jsonobj.getString("WarningTerm");
                }
                if (jsonobj.has("AlarmTerm") && !jsonobj.isNull("AlarmTerm")) {
                    this.alarmTerm = jsonobj.getString("AlarmTerm");
                }
                if (jsonobj.has("ConcernHFTerm") && !jsonobj.isNull("ConcernHFTerm")) {
                    this.concernHFTerm = jsonobj.getString("ConcernHFTerm");
                }
                if (jsonobj.has(Fields.CreatedBy) && !jsonobj.isNull(Fields.CreatedBy)) {
                    this._createdBy = jsonobj.getString(Fields.CreatedBy);
                }

                if (jsonobj.has(Fields.CreatedOn) && !jsonobj.isNull(Fields.CreatedOn)) {
                    // The timestamp is read as epoch milliseconds, the same form that toJSON
                    // writes with getTime.
                    this._createdOn = new Date(jsonobj.getLong(Fields.CreatedOn));
                }
                if (jsonobj.has(Fields.LastEditedBy) && !jsonobj.isNull(Fields.LastEditedBy)) {
                    this._lastEditedBy = jsonobj.getString(Fields.LastEditedBy);
                }

                if (jsonobj.has(Fields.LastEditedOn) && !jsonobj.isNull(Fields.LastEditedOn)) {
                    this._lastEditedOn = new Date(jsonobj.getLong(Fields.LastEditedOn));
                }
                if (jsonobj.has("HighFrequency") && !jsonobj.isNull("HighFrequency")) {
                    this.highFrequency = jsonobj.getDouble("HighFrequency");
                }
                // These sync and bookkeeping values are stored through TheModel's setters rather
                // than through fields of this class.
                if (jsonobj.has("RowVer") && !jsonobj.isNull("RowVer")) {
                    setRowVer(jsonobj.getLong("RowVer"));
                }
                if (jsonobj.has("isChanged") && !jsonobj.isNull("isChanged")) {
                    setChanged(jsonobj.getBoolean("isChanged"));
                }
                if (jsonobj.has("isDeleted") && !jsonobj.isNull("isDeleted")) {
                    setDeleted(jsonobj.getBoolean("isDeleted"));
                }
                if (jsonobj.has("isNew") && !jsonobj.isNull("isNew")) {
                    setNew(jsonobj.getBoolean("isNew"));
                }
                if (jsonobj.has("oldId") && !jsonobj.isNull("oldId")) {
                    setOldId(jsonobj.getInt("oldId"));
                }
            } catch (JSONException e) {
                AppTools.logError(e);
            }

        }
    }

    /**
     * Follows the same key-by-key pattern as the JSONObject constructor. It uses path() to reach
     * each value, and the preceding has() check ensures the key exists.
     */
    public SpectralLimitSetModel(JsonNode jsonobj) {
        if (jsonobj != null) {
            try {
                if (jsonobj.has("SpectralLimitSetID") && !jsonobj.path("SpectralLimitSetID").isNull()) {
                    this._spectralLimitSetID = jsonobj.path("SpectralLimitSetID").getIntValue();
                }
                if (jsonobj.has("ClientID") && !jsonobj.path("ClientID").isNull()) {
                    this._clientID = jsonobj.path("ClientID").getIntValue();
                }
                if (jsonobj.has("ParamType") && !jsonobj.path("ParamType").isNull()) {
                    this._paramType = jsonobj.path("ParamType").getIntValue();
                }
                if (jsonobj.has("Description") && !jsonobj.path("Description").isNull()) {
                    // In the Jackson 1 API, getTextValue returns null for a node that is not
                    // textual, so a numeric Description becomes null instead of failing.
                    this._description = jsonobj.path("Description").getTextValue();
                }
                if (jsonobj.has("NominalTerm") && !jsonobj.path("NominalTerm").isNull()) {
                    this.nominalTerm = jsonobj.path("NominalTerm").getTextValue();
                }
                if (jsonobj.has("InvestigationTerm") && !jsonobj.path("InvestigationTerm").isNull()) {
                    this.investigationTerm = jsonobj.path("InvestigationTerm").getTextValue();
                }
                if (jsonobj.has("WarningTerm") && !jsonobj.path("WarningTerm").isNull()) {
                    this.warningTerm = jsonobj.path("WarningTerm").getTextValue();
                }
                if (jsonobj.has("AlarmTerm") && !jsonobj.path("AlarmTerm").isNull()) {
                    this.alarmTerm = jsonobj.path("AlarmTerm").getTextValue();
                }
                if (jsonobj.has("ConcernHFTerm") && !jsonobj.path("ConcernHFTerm").isNull()) {
                    this.concernHFTerm = jsonobj.path("ConcernHFTerm").getTextValue();
                }
                if (jsonobj.has(Fields.CreatedBy) && !jsonobj.path(Fields.CreatedBy).isNull()) {
                    this._createdBy = jsonobj.path(Fields.CreatedBy).getTextValue();
                }

                if (jsonobj.has(Fields.CreatedOn) && !jsonobj.path(Fields.CreatedOn).isNull()) {
                    this._createdOn = new Date(jsonobj.path(Fields.CreatedOn).getLongValue());
                }
                if (jsonobj.has(Fields.LastEditedBy) && !jsonobj.path(Fields.LastEditedBy).isNull()) {
                    this._lastEditedBy = jsonobj.path(Fields.LastEditedBy).getTextValue();
                }

                if (jsonobj.has(Fields.LastEditedOn) && !jsonobj.path(Fields.LastEditedOn).isNull()) {
                    this._lastEditedOn = new Date(jsonobj.path(Fields.LastEditedOn).getLongValue());
                }
                if (jsonobj.has("HighFrequency") && !jsonobj.path("HighFrequency").isNull()) {
                    this.highFrequency = jsonobj.path("HighFrequency").getDoubleValue();
                }
                if (jsonobj.has("RowVer") && !jsonobj.path("RowVer").isNull()) {
                    setRowVer(jsonobj.path("RowVer").getLongValue());
                }
                if (jsonobj.has("isChanged") && !jsonobj.path("isChanged").isNull()) {
                    setChanged(jsonobj.path("isChanged").getBooleanValue());
                }
                if (jsonobj.has("isDeleted") && !jsonobj.path("isDeleted").isNull()) {
                    setDeleted(jsonobj.path("isDeleted").getBooleanValue());
                }
                if (jsonobj.has("isNew") && !jsonobj.path("isNew").isNull()) {
                    setNew(jsonobj.path("isNew").getBooleanValue());
                }
                if (jsonobj.has("oldId") && !jsonobj.path("oldId").isNull()) {
                    setOldId(jsonobj.path("oldId").getIntValue());
                }
            } catch (Exception e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * The caller owns columnsCache and it is not cleared here, so one cache can be shared while
     * building a model from each row of the same cursor.
     */
    public SpectralLimitSetModel(Cursor csr, ColumnIndexCache columnsCache) {
        this.mColumnsCache = columnsCache;
        loadFromCursor(csr);
    }

    /**
     * The cache is created for this single row and cleared straight after loading, because nothing
     * else uses it.
     */
    public SpectralLimitSetModel(Cursor csr) {
        mColumnsCache = new ColumnIndexCache(csr);
        loadFromCursor(csr);
        mColumnsCache.clear();
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row. Each
     * column index is resolved through mColumnsCache by name.
     */
    private void loadFromCursor(Cursor csr) {
        this._spectralLimitSetID = csr.getInt(mColumnsCache.getColumnIndex(csr, Fields.SpectralLimitSetID));
        this._clientID = csr.getInt(mColumnsCache.getColumnIndex(csr, Fields.ClientID));
        this._paramType = csr.getInt(mColumnsCache.getColumnIndex(csr, Fields.ParamType));
        this._description = csr.getString(mColumnsCache.getColumnIndex(csr, Fields.Description));
        // The term columns are checked for SQL NULL first, so a NULL column gives a null field
        // instead of being read through getString.
        this.nominalTerm = csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.NominalTerm)) ? null : csr.getString(mColumnsCache.getColumnIndex(csr, Fields.NominalTerm));
        this.investigationTerm = csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.InvestigationTerm)) ? null : csr.getString(mColumnsCache.getColumnIndex(csr, Fields.InvestigationTerm));
        this.warningTerm = csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.WarningTerm)) ? null : csr.getString(mColumnsCache.getColumnIndex(csr, Fields.WarningTerm));
        this.alarmTerm = csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.AlarmTerm)) ? null : csr.getString(mColumnsCache.getColumnIndex(csr, Fields.AlarmTerm));
        this.concernHFTerm = csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.ConcernHFTerm)) ? null : csr.getString(mColumnsCache.getColumnIndex(csr, Fields.ConcernHFTerm));
        if (!csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.CreatedBy))) {
            this._createdBy = csr.getString(mColumnsCache.getColumnIndex(csr, Fields.CreatedBy));
        } else {
            this._createdBy = null;
        }

        if (!csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.CreatedOn))) {
            this._createdOn = new Date(csr.getLong(mColumnsCache.getColumnIndex(csr, Fields.CreatedOn)));
        } else {
            this._createdOn = null;
        }

        if (!csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.LastEditedBy))) {
            this._lastEditedBy = csr.getString(mColumnsCache.getColumnIndex(csr, Fields.LastEditedBy));
        } else {
            this._lastEditedBy = null;
        }

        if (!csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.LastEditedOn))) {
            this._lastEditedOn = new Date(csr.getLong(mColumnsCache.getColumnIndex(csr, Fields.LastEditedOn)));
        } else {
            this._lastEditedOn = null;
        }

        // A NULL column maps to a null highFrequency, which stays distinct from a stored 0.0.
        if (!csr.isNull(mColumnsCache.getColumnIndex(csr, Fields.HighFrequency))) {
            this.highFrequency = csr.getDouble(mColumnsCache.getColumnIndex(csr, Fields.HighFrequency));
        } else {
            this.highFrequency = null;
        }
        // Integer flag columns map to booleans by sign: 1 gives true, while 0 or any negative
        // value gives false.
        setChanged(csr.getInt(mColumnsCache.getColumnIndex(csr, "isChanged")) > 0);
        setDeleted(csr.getInt(mColumnsCache.getColumnIndex(csr, "isDeleted")) > 0);
        setNew(csr.getInt(mColumnsCache.getColumnIndex(csr, "isNew")) > 0);
        setRowVer(csr.getLong(mColumnsCache.getColumnIndex(csr, "RowVer")));
        setOldId(csr.getInt(mColumnsCache.getColumnIndex(csr, "oldId")));
    }

    public String getAlarmTerm() {
        return this.alarmTerm;
    }

    public int getClientID() {
        return this._clientID;
    }

    public String getConcernHFTerm() {
        return this.concernHFTerm;
    }

    public String getCreatedBy() {
        return this._createdBy;
    }

    public Date getCreatedOn() {
        return this._createdOn;
    }

    public String getDescription() {
        return this._description;
    }

    public Double getHighFrequency() {
        return this.highFrequency;
    }

    public String getInvestigationTerm() {
        return this.investigationTerm;
    }

    public String getLastEditedBy() {
        return this._lastEditedBy;
    }

    public Date getLastEditedOn() {
        return this._lastEditedOn;
    }

    public String getNominalTerm() {
        return this.nominalTerm;
    }

    public int getParamType() {
        return this._paramType;
    }

    // Column names from Fields; when excludeBaseFields is set, names shared with TheModelFields are left out.
    public String[] getProjection(boolean excludeBaseFields) {
        new Fields();
        List<String> columns = new ArrayList();
        // getFields returns public fields including those inherited from TheModelFields, which is
        // why the excludeBaseFields check below is needed to drop the shared names. The order of the returned
        // array is not specified, so callers must not rely on column order.
        Field[] fields = Fields.class.getFields();
        Field[] baseFields = TheModelFields.class.getFields();
        for (Field f : fields) {
            try {
                boolean isBaseField = false;
                if (excludeBaseFields) {
                    for (Field baseField : baseFields) {
                        // The comparison uses names only, so a name declared in Fields that also
                        // exists in TheModelFields is dropped as well.
                        if (baseField.getName().equals(f.getName())) {
                            isBaseField = true;
                            break;
                        }
                    }
                }
                // Only fields whose type can hold a String are used, so other field types are
                // skipped. f.get(null) reads a static value, and any failure there is logged and
                // that field is skipped.
                if (!isBaseField && f.getType().isAssignableFrom(String.class)) {
                    String columnName = (String) f.get(null);
                    // Null or empty constant values are not added as column names.
                    if (columnName != null && !columnName.isEmpty()) {
                        columns.add(columnName);
                    }
                }
            } catch (Exception e) {
                AppTools.logError(e);
            }
        }
        return columns.toArray(new String[columns.size()]);
    }

    public int getSpectralLimitSetID() {
        return this._spectralLimitSetID;
    }

    public String getWarningTerm() {
        return this.warningTerm;
    }

    public void setAlarmTerm(String alarmTerm) {
        this.alarmTerm = alarmTerm;
    }

    public void setClientID(int clientID) {
        this._clientID = clientID;
    }

    public void setConcernHFTerm(String concernHFTerm) {
        this.concernHFTerm = concernHFTerm;
    }

    public void setCreatedBy(String createdBy) {
        this._createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this._createdOn = createdOn;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setHighFrequency(Double highFrequency) {
        this.highFrequency = highFrequency;
    }

    public void setInvestigationTerm(String investigationTerm) {
        this.investigationTerm = investigationTerm;
    }

    public void setLastEditedBy(String lastEditedBy) {
        this._lastEditedBy = lastEditedBy;
    }

    public void setLastEditedOn(Date lastEditedOn) {
        this._lastEditedOn = lastEditedOn;
    }

    public void setNominalTerm(String nominalTerm) {
        this.nominalTerm = nominalTerm;
    }

    public void setParamType(int paramType) {
        this._paramType = paramType;
    }

    public void setSpectralLimitSetID(int spectralLimitSetID) {
        this._spectralLimitSetID = spectralLimitSetID;
    }

    public void setWarningTerm(String warningTerm) {
        this.warningTerm = warningTerm;
    }

    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();
        try {
            // putOpt skips null values. Null strings, dates and highFrequency are therefore left
            // out of the object rather than written as JSON null, and the JSON constructors then
            // leave those fields at their defaults. The three int IDs are always present.
            ret.putOpt("SpectralLimitSetID", Integer.valueOf(getSpectralLimitSetID()));
            ret.putOpt("ClientID", Integer.valueOf(getClientID()));
            ret.putOpt("ParamType", Integer.valueOf(getParamType()));
            ret.putOpt("Description", getDescription());
            ret.putOpt("NominalTerm", getNominalTerm());
            ret.putOpt("InvestigationTerm", getInvestigationTerm());
            ret.putOpt("WarningTerm", getWarningTerm());
            ret.putOpt("AlarmTerm", getAlarmTerm());
            ret.putOpt("ConcernHFTerm", getConcernHFTerm());
            ret.putOpt(Fields.CreatedBy, getCreatedBy());
            // Dates are written as epoch milliseconds, which the JSON constructors turn back into
            // Date objects.
            ret.putOpt(Fields.CreatedOn, (getCreatedOn() == null) ? null : Long.valueOf(getCreatedOn().getTime()));
            ret.putOpt(Fields.LastEditedBy, getLastEditedBy());
            ret.putOpt(Fields.LastEditedOn, (getLastEditedOn() == null) ? null : Long.valueOf(getLastEditedOn().getTime()));
            // On Android's org.json, a NaN or infinite number makes put throw. The catch then
            // leaves out the flags, RowVer and oldId that would have followed.
            ret.putOpt("HighFrequency", getHighFrequency());
            // These keys use put, so they are always written, even when they hold default values.
            ret.put("isChanged", isChanged());
            ret.put("isNew", isNew());
            ret.put("isDeleted", isDeleted());
            ret.put("RowVer", getRowVer());
            ret.put("oldId", getOldId());
        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes only the record's identity and RowVer. Parsing this object back gives defaults for
     * every other field.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject ret = new JSONObject();
        try {
            ret.putOpt("SpectralLimitSetID", Integer.valueOf(getSpectralLimitSetID()));
            ret.put("RowVer", getRowVer());
        } catch (JSONException e) {
            AppTools.logError(e);
        }
        return ret;
    }
}

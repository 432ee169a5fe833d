/*
 * Maps one frequency band row of a spectral limit set between three forms: a SQLite cursor row, a
 * JSON document (org.json or Jackson 1.x tree), and back out to org.json. Each reader fills the
 * same private fields and the inherited status flags (changed, deleted, new, RowVer, oldId), and
 * toJSON writes them back under the same keys, so a JSON object written here can be read again by
 * the JSONObject constructor. Column and key names come from the Fields constants, which
 * getProjection also reads by reflection to build column lists. Fields left unset by a reader keep
 * Java defaults: 0 for the two int IDs, null for everything else.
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

public class SpectralLimitSetFreqModel extends TheModel {

    /**
     * Key and column names shared by every reader and writer in this class; getProjection collects
     * these public String constants by reflection, so adding a constant here adds a column to
     * every projection.
     */
    public static class Fields extends TheModelFields {
        public static final String SpectralLimitSetFreqID = "SpectralLimitSetFreqID";
        public static final String SpectralLimitSetID = "SpectralLimitSetID";
        public static final String StartFrequency = "StartFrequency";
        public static final String StopFrequency = "StopFrequency";
        public static final String InvestigationLimit = "InvestigationLimit";
        public static final String WarningLimit = "WarningLimit";
        public static final String AlarmLimit = "AlarmLimit";
        public static final String CreatedBy = "CreatedBy";
        public static final String CreatedOn = "CreatedOn";
        public static final String LastEditedBy = "LastEditedBy";
        public static final String LastEditedOn = "LastEditedOn";
        public static final String M_InvestigationLimit = "M_InvestigationLimit";
        public static final String M_WarningLimit = "M_WarningLimit";
        public static final String M_AlarmLimit = "M_AlarmLimit";
    }

    /**
     * Maps column names to cursor indices; it is set only by the cursor constructors and is not
     * used after loading.
     */
    private ColumnIndexCache mColumnsCache;
    /**
     * Primitive IDs have no null state, so a missing JSON key leaves them at 0.
     */
    private int _spectralLimitSetFreqID;
    private int _spectralLimitSetID;
    /**
     * Boxed so that a NULL column or an absent JSON key stays null and is kept apart from a real
     * 0.0.
     */
    private Double _startFrequency;
    private Double _stopFrequency;
    /**
     * The three limit columns are held as text, while the M_ variants below are held as integers.
     */
    private String _investigationLimit;
    private String _warningLimit;
    private String _alarmLimit;
    private String _createdBy;
    /**
     * Dates travel as epoch milliseconds in every form: cursor longs, JSON numbers, and getTime()
     * in toJSON.
     */
    private Date _createdOn;
    private String _lastEditedBy;
    private Date _lastEditedOn;
    private Integer _m_InvestigationLimit;
    private Integer _m_WarningLimit;
    private Integer _m_AlarmLimit;

    public SpectralLimitSetFreqModel() {
        super();
    }

    /**
     * The cursor must already be positioned on a row. This constructor builds a private cache for
     * one load and clears it afterwards, so each object built this way repeats every column
     * lookup.
     */
    public SpectralLimitSetFreqModel(Cursor c) {
        mColumnsCache = new ColumnIndexCache(c);
        loadFromCursor(c);
        mColumnsCache.clear();
    }

    /**
     * Takes a cache owned by the caller and does not clear it, so one cache can serve every row of
     * a cursor loop; the caller must only use it with cursors that have the same column layout.
     */
    public SpectralLimitSetFreqModel(Cursor c, ColumnIndexCache cache) {
        mColumnsCache = cache;
        loadFromCursor(c);
    }

    /**
     * Each key is optional: if a key is absent or JSON null, its field keeps its default. All
     * reads share one try block, so a JSONException from a value of the wrong type stops every
     * later read, while fields set before it stay set, leaving a partly filled object rather than
     * a thrown error.
     */
    public SpectralLimitSetFreqModel(JSONObject jo) {
        super();

        if (jo != null) {
            try {
                if (jo.has(Fields.SpectralLimitSetFreqID) && !jo.isNull(Fields.SpectralLimitSetFreqID)) {
                    this._spectralLimitSetFreqID = jo.getInt(Fields.SpectralLimitSetFreqID);
                }
                if (jo.has(Fields.SpectralLimitSetID) && !jo.isNull(Fields.SpectralLimitSetID)) {
                    this._spectralLimitSetID = jo.getInt(Fields.SpectralLimitSetID);
                }
                if (jo.has(Fields.StartFrequency) && !jo.isNull(Fields.StartFrequency)) {
                    this._startFrequency = jo.getDouble(Fields.StartFrequency);
                }
                if (jo.has(Fields.StopFrequency) && !jo.isNull(Fields.StopFrequency)) {
                    this._stopFrequency = jo.getDouble(Fields.StopFrequency);
                }
                if (jo.has(Fields.InvestigationLimit) && !jo.isNull(Fields.InvestigationLimit)) {
                    this._investigationLimit = jo.getString(Fields.InvestigationLimit);
                }
                if (jo.has(Fields.WarningLimit) && !jo.isNull(Fields.WarningLimit)) {
                    this._warningLimit = jo.getString(Fields.WarningLimit);
                }
                if (jo.has(Fields.AlarmLimit) && !jo.isNull(Fields.AlarmLimit)) {
                    this._alarmLimit = jo.getString(Fields.AlarmLimit);
                }
                if (jo.has(Fields.CreatedBy) && !jo.isNull(Fields.CreatedBy)) {
                    this._createdBy = jo.getString(Fields.CreatedBy);
                }
                // Expects epoch milliseconds; for example 1000 becomes a Date one second after the
                // epoch, the same value toJSON writes.
                if (jo.has(Fields.CreatedOn) && !jo.isNull(Fields.CreatedOn)) {
                    this._createdOn = new Date(jo.getLong(Fields.CreatedOn));
                }
                if (jo.has(Fields.LastEditedBy) && !jo.isNull(Fields.LastEditedBy)) {
                    this._lastEditedBy = jo.getString(Fields.LastEditedBy);
                }
                if (jo.has(Fields.LastEditedOn) && !jo.isNull(Fields.LastEditedOn)) {
                    this._lastEditedOn = new Date(jo.getLong(Fields.LastEditedOn));
                }
                if (jo.has(Fields.M_InvestigationLimit) && !jo.isNull(Fields.M_InvestigationLimit)) {
                    this._m_InvestigationLimit = jo.getInt(Fields.M_InvestigationLimit);
                }
                if (jo.has(Fields.M_WarningLimit) && !jo.isNull(Fields.M_WarningLimit)) {
                    this._m_WarningLimit = jo.getInt(Fields.M_WarningLimit);
                }
                if (jo.has(Fields.M_AlarmLimit) && !jo.isNull(Fields.M_AlarmLimit)) {
                    this._m_AlarmLimit = jo.getInt(Fields.M_AlarmLimit);
                }

                // Status flags are read after the data fields and are handed to the inherited
                // setters, so an object received from JSON keeps the sync state it was sent with.
                if (jo.has("RowVer") && !jo.isNull("RowVer"))
                    setRowVer(jo.getLong("RowVer"));

                if (jo.has("isChanged") && !jo.isNull("isChanged"))
                    setChanged(jo.getBoolean("isChanged"));
                if (jo.has("isDeleted") && !jo.isNull("isDeleted"))
                    setDeleted(jo.getBoolean("isDeleted"));
                if (jo.has("isNew") && !jo.isNull("isNew"))
                    setNew(jo.getBoolean("isNew"));
                if (jo.has("oldId") && !jo.isNull("oldId"))
                    setOldId(jo.getInt("oldId"));

            } catch (JSONException e) {
                AppTools.logError(e);
            }
        }
    }

    /**
     * Reads the same keys from a Jackson 1.x tree. Unlike the org.json reader, Jackson's typed
     * accessors do not throw on a type mismatch: a text node read with getIntValue gives 0, and a
     * number read with getTextValue gives null. Any exception is logged and stops the remaining
     * reads.
     */
    public SpectralLimitSetFreqModel(JsonNode node) {
        super();

        if (node != null) {
            try {
                // has() checks that the key exists; path().isNull() also rejects an explicit JSON
                // null, so both are needed to leave the field at its default.
                if (node.has(Fields.SpectralLimitSetFreqID) && !node.path(Fields.SpectralLimitSetFreqID).isNull()) {
                    this._spectralLimitSetFreqID = node.path(Fields.SpectralLimitSetFreqID).getIntValue();
                }
                if (node.has(Fields.SpectralLimitSetID) && !node.path(Fields.SpectralLimitSetID).isNull()) {
                    this._spectralLimitSetID = node.path(Fields.SpectralLimitSetID).getIntValue();
                }
                if (node.has(Fields.StartFrequency) && !node.path(Fields.StartFrequency).isNull()) {
                    this._startFrequency = node.path(Fields.StartFrequency).getDoubleValue();
                }
                if (node.has(Fields.StopFrequency) && !node.path(Fields.StopFrequency).isNull()) {
                    this._stopFrequency = node.path(Fields.StopFrequency).getDoubleValue();
                }
                if (node.has(Fields.InvestigationLimit) && !node.path(Fields.InvestigationLimit).isNull()) {
                    this._investigationLimit = node.path(Fields.InvestigationLimit).getTextValue();
                }
                if (node.has(Fields.WarningLimit) && !node.path(Fields.WarningLimit).isNull()) {
                    this._warningLimit = node.path(Fields.WarningLimit).getTextValue();
                }
                if (node.has(Fields.AlarmLimit) && !node.path(Fields.AlarmLimit).isNull()) {
                    this._alarmLimit = node.path(Fields.AlarmLimit).getTextValue();
                }
                if (node.has(Fields.CreatedBy) && !node.path(Fields.CreatedBy).isNull()) {
                    this._createdBy = node.path(Fields.CreatedBy).getTextValue();
                }
                if (node.has(Fields.CreatedOn) && !node.path(Fields.CreatedOn).isNull()) {
                    this._createdOn = new Date(node.path(Fields.CreatedOn).getLongValue());
                }
                if (node.has(Fields.LastEditedBy) && !node.path(Fields.LastEditedBy).isNull()) {
                    this._lastEditedBy = node.path(Fields.LastEditedBy).getTextValue();
                }
                if (node.has(Fields.LastEditedOn) && !node.path(Fields.LastEditedOn).isNull()) {
                    this._lastEditedOn = new Date(node.path(Fields.LastEditedOn).getLongValue());
                }
                if (node.has(Fields.M_InvestigationLimit) && !node.path(Fields.M_InvestigationLimit).isNull()) {
                    this._m_InvestigationLimit = node.path(Fields.M_InvestigationLimit).getIntValue();
                }
                if (node.has(Fields.M_WarningLimit) && !node.path(Fields.M_WarningLimit).isNull()) {
                    this._m_WarningLimit = node.path(Fields.M_WarningLimit).getIntValue();
                }
                if (node.has(Fields.M_AlarmLimit) && !node.path(Fields.M_AlarmLimit).isNull()) {
                    this._m_AlarmLimit = node.path(Fields.M_AlarmLimit).getIntValue();
                }

                if (node.has("RowVer") && !node.path("RowVer").isNull())
                    setRowVer(node.path("RowVer").getLongValue());

                if (node.has("isChanged") && !node.path("isChanged").isNull())
                    setChanged(node.path("isChanged").getBooleanValue());
                if (node.has("isDeleted") && !node.path("isDeleted").isNull())
                    setDeleted(node.path("isDeleted").getBooleanValue());
                if (node.has("isNew") && !node.path("isNew").isNull())
                    setNew(node.path("isNew").getBooleanValue());
                if (node.has("oldId") && !node.path("oldId").isNull())
                    setOldId(node.path("oldId").getIntValue());

            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    /**
     * Reads every column the Fields constants name, plus the five status columns, from the current
     * cursor row. Each nullable column is tested with isNull first, so the boxed field becomes
     * null instead of a 0 read from a NULL cell; the column index is looked up twice per such
     * field, once for the test and once for the read.
     */
    private void loadFromCursor(Cursor c) {
        // The two ID columns are read without a null check.
        this._spectralLimitSetFreqID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.SpectralLimitSetFreqID));
        this._spectralLimitSetID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.SpectralLimitSetID));
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.StartFrequency)))
            this._startFrequency = c.getDouble(mColumnsCache.getColumnIndex(c, Fields.StartFrequency));
        else this._startFrequency = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.StopFrequency)))
            this._stopFrequency = c.getDouble(mColumnsCache.getColumnIndex(c, Fields.StopFrequency));
        else this._stopFrequency = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.InvestigationLimit)))
            this._investigationLimit = c.getString(mColumnsCache.getColumnIndex(c, Fields.InvestigationLimit));
        else this._investigationLimit = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.WarningLimit)))
            this._warningLimit = c.getString(mColumnsCache.getColumnIndex(c, Fields.WarningLimit));
        else this._warningLimit = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.AlarmLimit)))
            this._alarmLimit = c.getString(mColumnsCache.getColumnIndex(c, Fields.AlarmLimit));
        else this._alarmLimit = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.CreatedBy)))
            this._createdBy = c.getString(mColumnsCache.getColumnIndex(c, Fields.CreatedBy));
        else this._createdBy = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.CreatedOn)))
            this._createdOn = new Date(c.getLong(mColumnsCache.getColumnIndex(c, Fields.CreatedOn)));
        else this._createdOn = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.LastEditedBy)))
            this._lastEditedBy = c.getString(mColumnsCache.getColumnIndex(c, Fields.LastEditedBy));
        else this._lastEditedBy = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.LastEditedOn)))
            this._lastEditedOn = new Date(c.getLong(mColumnsCache.getColumnIndex(c, Fields.LastEditedOn)));
        else this._lastEditedOn = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.M_InvestigationLimit)))
            this._m_InvestigationLimit = c.getInt(mColumnsCache.getColumnIndex(c, Fields.M_InvestigationLimit));
        else this._m_InvestigationLimit = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.M_WarningLimit)))
            this._m_WarningLimit = c.getInt(mColumnsCache.getColumnIndex(c, Fields.M_WarningLimit));
        else this._m_WarningLimit = null;
        if (!c.isNull(mColumnsCache.getColumnIndex(c, Fields.M_AlarmLimit)))
            this._m_AlarmLimit = c.getInt(mColumnsCache.getColumnIndex(c, Fields.M_AlarmLimit));
        else this._m_AlarmLimit = null;
        // Status flags are stored as integers; any value above 0 counts as true, so both 1 and 2
        // give true and 0 gives false.
        setChanged(c.getInt(mColumnsCache.getColumnIndex(c, "isChanged")) > 0);
        setDeleted(c.getInt(mColumnsCache.getColumnIndex(c, "isDeleted")) > 0);
        setNew(c.getInt(mColumnsCache.getColumnIndex(c, "isNew")) > 0);
        // RowVer and oldId are read without a null check, unlike the data columns above.
        setRowVer(c.getLong(mColumnsCache.getColumnIndex(c, "RowVer")));
        setOldId(c.getInt(mColumnsCache.getColumnIndex(c, "oldId")));
    }

    public String getAlarmLimit() {
        return _alarmLimit;
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public Date getCreatedOn() {
        return _createdOn;
    }

    public String getInvestigationLimit() {
        return _investigationLimit;
    }

    public String getLastEditedBy() {
        return _lastEditedBy;
    }

    public Date getLastEditedOn() {
        return _lastEditedOn;
    }

    public Integer getM_AlarmLimit() {
        return _m_AlarmLimit;
    }

    public Integer getM_InvestigationLimit() {
        return _m_InvestigationLimit;
    }

    public Integer getM_WarningLimit() {
        return _m_WarningLimit;
    }

    /**
     * Builds a column list from the public String constants of Fields, including the ones it
     * inherits from TheModelFields. With forInsertion true, any field whose name matches a public
     * field of TheModelFields is skipped, so only the columns declared in this class remain. The
     * order follows what Class.getFields returns, which reflection does not promise to be
     * declaration order, so callers should match columns by name, not by position.
     */
    public String[] getProjection(boolean forInsertion) {

        Fields t = new Fields();
        List<String> resultList = new ArrayList<String>();

        // getFields returns public fields of the class and of its superclasses, which is why the
        // base-field filter below is needed.
        Field[] fields = t.getClass().getFields();
        Field[] baseFields = TheModelFields.class.getFields();
        for (Field f : fields) {
            try {
                if (forInsertion) {
                    boolean isBaseFields = false;
                    for (Field bf : baseFields) {
                        if (bf.getName().equals(f.getName())) {
                            isBaseFields = true;
                            break;
                        }
                    }
                    if (isBaseFields) continue;
                }
                // isAssignableFrom(String.class) is true for String fields and also for fields
                // typed Object, so both pass this test.
                if (f.getType().isAssignableFrom(String.class)) {
                    // Passing null to get works because the constants are static; a failure on any
                    // one field is logged and only that field is skipped.
                    String s = (String) f.get(null);
                    // Null or empty constant values are skipped so the result never holds a blank
                    // column name.
                    if (s != null && !s.isEmpty())
                        resultList.add(s);
                }
            } catch (Exception e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }

        return resultList.toArray(new String[resultList.size()]);
    }

    public int getSpectralLimitSetFreqID() {
        return _spectralLimitSetFreqID;
    }

    public int getSpectralLimitSetID() {
        return _spectralLimitSetID;
    }

    public Double getStartFrequency() {
        return _startFrequency;
    }

    public Double getStopFrequency() {
        return _stopFrequency;
    }

    public String getWarningLimit() {
        return _warningLimit;
    }

    public void setAlarmLimit(String alarmLimit) {
        this._alarmLimit = alarmLimit;
    }

    public void setCreatedBy(String createdBy) {
        this._createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this._createdOn = createdOn;
    }

    public void setInvestigationLimit(String investigationLimit) {
        this._investigationLimit = investigationLimit;
    }

    public void setLastEditedBy(String lastEditedBy) {
        this._lastEditedBy = lastEditedBy;
    }

    public void setLastEditedOn(Date lastEditedOn) {
        this._lastEditedOn = lastEditedOn;
    }

    public void setM_AlarmLimit(Integer m_AlarmLimit) {
        this._m_AlarmLimit = m_AlarmLimit;
    }

    public void setM_InvestigationLimit(Integer m_InvestigationLimit) {
        this._m_InvestigationLimit = m_InvestigationLimit;
    }

    public void setM_WarningLimit(Integer m_WarningLimit) {
        this._m_WarningLimit = m_WarningLimit;
    }

    public void setSpectralLimitSetFreqID(int spectralLimitSetFreqID) {
        this._spectralLimitSetFreqID = spectralLimitSetFreqID;
    }

    public void setSpectralLimitSetID(int spectralLimitSetID) {
        this._spectralLimitSetID = spectralLimitSetID;
    }

    public void setStartFrequency(Double startFrequency) {
        this._startFrequency = startFrequency;
    }

    public void setStopFrequency(Double stopFrequency) {
        this._stopFrequency = stopFrequency;
    }

    public void setWarningLimit(String warningLimit) {
        this._warningLimit = warningLimit;
    }

    /**
     * Writes the data fields, then the status flags. putOpt leaves a key out when its value is
     * null, so unset boxed fields and dates produce no key at all, which the JSON constructors
     * read back as null. The int IDs and the five status values are always present. A
     * JSONException, such as a NaN or infinite StartFrequency, is logged and stops the remaining
     * puts, so the result may be missing later keys.
     */
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();

        try {
            jo.putOpt(Fields.SpectralLimitSetFreqID, this.getSpectralLimitSetFreqID());
            jo.putOpt(Fields.SpectralLimitSetID, this.getSpectralLimitSetID());
            jo.putOpt(Fields.StartFrequency, this.getStartFrequency());
            jo.putOpt(Fields.StopFrequency, this.getStopFrequency());
            jo.putOpt(Fields.InvestigationLimit, this.getInvestigationLimit());
            jo.putOpt(Fields.WarningLimit, this.getWarningLimit());
            jo.putOpt(Fields.AlarmLimit, this.getAlarmLimit());
            jo.putOpt(Fields.CreatedBy, this.getCreatedBy());
            // Dates are written as epoch milliseconds to match the readers; for example new
            // Date(1000) is written as "CreatedOn": 1000, and a null date writes no key.
            jo.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);
            jo.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
            jo.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this.getLastEditedOn().getTime() : null);
            jo.putOpt(Fields.M_InvestigationLimit, this.getM_InvestigationLimit());
            jo.putOpt(Fields.M_WarningLimit, this.getM_WarningLimit());
            jo.putOpt(Fields.M_AlarmLimit, this.getM_AlarmLimit());

            // put, unlike putOpt, always writes these keys, since the boolean and numeric status
            // values cannot be null here.
            jo.put("isChanged", this.isChanged());
            jo.put("isNew", this.isNew());
            jo.put("isDeleted", this.isDeleted());

            jo.put("RowVer", this.getRowVer());
            jo.put("oldId", this.getOldId());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Writes only the primary key and RowVer. The ID is primitive, so putOpt always writes it,
     * even as 0 when it was never set.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject jo = new JSONObject();

        try {
            jo.putOpt(Fields.SpectralLimitSetFreqID, this.getSpectralLimitSetFreqID());

            jo.put("RowVer", this.getRowVer());

        } catch (JSONException e) {
            AppTools.logError(e);
            e.printStackTrace();
        }
        return jo;
    }
}

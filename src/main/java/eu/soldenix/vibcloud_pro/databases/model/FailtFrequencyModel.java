/*
 * Holds one FailtFrequency record and converts it between an org.json JSONObject, a Jackson
 * JsonNode and an Android Cursor row, and back out to JSONObject. Every loading path reads the
 * column names from the nested Fields class. Each also reads the RowVer, isChanged, isDeleted,
 * isNew and oldId values that are set through the inherited TheModel setters. A key added to
 * Fields must therefore be handled in both JSON constructors, in loadFromCursor and in toJSON, or
 * it will not survive a round trip. getProjection builds the query column list from Fields by
 * reflection, which keeps the cursor path and the projection in step.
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

import app.util.ColumnIndexCache;

public class FailtFrequencyModel extends TheModel {

	/**
	 * Primitive int, so a record loaded from JSON without this key keeps 0 rather than null.
	 */
	private int _failtFrequencyID;

	public int getFailtFrequencyID() {
		return _failtFrequencyID;
	}

	public void setFailtFrequencyID(int value) {
		_failtFrequencyID = value;
	}

	/**
	 * This field and the later ones are boxed, so null can stand for an absent JSON key or a NULL
	 * column, and toJSON then leaves the key out.
	 */
	private Integer _clientID;

	public Integer getClientID() {
		return _clientID;
	}

	public void setClientID(Integer value) {
		_clientID = value;
	}

	private String _fFType;

	public String getFFType() {
		return _fFType;
	}

	public void setFFType(String value) {
		_fFType = value;
	}

	private Double _fTF;

	public Double getFTF() {
		return _fTF;
	}

	public void setFTF(Double value) {
		_fTF = value;
	}

	private Double _bSF;

	public Double getBSF() {
		return _bSF;
	}

	public void setBSF(Double value) {
		_bSF = value;
	}

	private Double _bPFO;

	public Double getBPFO() {
		return _bPFO;
	}

	public void setBPFO(Double value) {
		_bPFO = value;
	}

	private Double _bPFI;

	public Double getBPFI() {
		return _bPFI;
	}

	public void setBPFI(Double value) {
		_bPFI = value;
	}

	private String _createdBy;

	public String getCreatedBy() {
		return _createdBy;
	}

	public void setCreatedBy(String value) {
		_createdBy = value;
	}

	/**
	 * Dates travel as epoch milliseconds both in JSON and in the cursor, converted with new
	 * Date(long) on the way in and getTime() on the way out.
	 */
	private Date _createdOn;

	public Date getCreatedOn() {
		return _createdOn;
	}

	public void setCreatedOn(Date value) {
		_createdOn = value;
	}

	private String _lastEditedBy;

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public void setLastEditedBy(String value) {
		_lastEditedBy = value;
	}

	private Date _lastEditedOn;

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	public void setLastEditedOn(Date value) {
		_lastEditedOn = value;
	}

	public FailtFrequencyModel() {
		super();
	}

	/**
	 * Reads each key only when it is present and not JSON null, so a missing key leaves the field
	 * at its default. All reads share one try block. If one value has the wrong type, for example
	 * a ClientID of "abc", getInt throws and the stack trace is printed. Every field after it then
	 * stays unset, yet the object is still constructed.
	 */
	public FailtFrequencyModel(JSONObject json) {
		super();
		try {
			// A null object yields an empty model rather than an exception.
			if (json == null)
				return;
			if (json.has(Fields.FailtFrequencyID)
					&& !json.isNull(Fields.FailtFrequencyID))
				_failtFrequencyID = json.getInt(Fields.FailtFrequencyID);
			if (json.has(Fields.ClientID) && !json.isNull(Fields.ClientID))
				_clientID = json.getInt(Fields.ClientID);
			if (json.has(Fields.FFType) && !json.isNull(Fields.FFType))
				_fFType = json.getString(Fields.FFType);
			if (json.has(Fields.FTF) && !json.isNull(Fields.FTF))
				_fTF = json.getDouble(Fields.FTF);
			if (json.has(Fields.BSF) && !json.isNull(Fields.BSF))
				_bSF = json.getDouble(Fields.BSF);
			if (json.has(Fields.BPFO) && !json.isNull(Fields.BPFO))
				_bPFO = json.getDouble(Fields.BPFO);
			if (json.has(Fields.BPFI) && !json.isNull(Fields.BPFI))
				_bPFI = json.getDouble(Fields.BPFI);
			if (json.has(Fields.CreatedBy) && !json.isNull(Fields.CreatedBy))
				_createdBy = json.getString(Fields.CreatedBy);
			// The value must be a number of epoch milliseconds; 0 gives the start of 1970 UTC.
			if (json.has(Fields.CreatedOn) && !json.isNull(Fields.CreatedOn))
				_createdOn = new Date(json.getLong(Fields.CreatedOn));
			if (json.has(Fields.LastEditedBy)
					&& !json.isNull(Fields.LastEditedBy))
				_lastEditedBy = json.getString(Fields.LastEditedBy);
			if (json.has(Fields.LastEditedOn)
					&& !json.isNull(Fields.LastEditedOn))
				_lastEditedOn = new Date(json.getLong(Fields.LastEditedOn));
			// The bookkeeping keys are literal strings, not Fields constants, and must match the
			// keys toJSON writes.
			if (json.has("RowVer")
					&& !json.isNull("RowVer"))
				setRowVer(json.getLong("RowVer"));
			if (json.has("isChanged")
					&& !json.isNull("isChanged"))
				setChanged(json.getBoolean("isChanged"));
			if (json.has("isDeleted")
					&& !json.isNull("isDeleted"))
				setDeleted(json.getBoolean("isDeleted"));
			if (json.has("isNew")
					&& !json.isNull("isNew"))
				setNew(json.getBoolean("isNew"));
			if (json.has("oldId")
					&& !json.isNull("oldId"))
				setOldId(json.getInt("oldId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the JSONObject constructor for a Jackson tree. has() guards each key, and path()
	 * returns a missing node instead of null, so the isNull() test only filters explicit JSON
	 * null. The catch takes any Exception, so a failure part way through likewise leaves the later
	 * fields unset.
	 */
	public FailtFrequencyModel(JsonNode json) {
		super();
		try {
			if (json == null)
				return;
			if (json.has(Fields.FailtFrequencyID)
					&& !json.path(Fields.FailtFrequencyID).isNull())
				_failtFrequencyID = json.path(Fields.FailtFrequencyID)
						.getIntValue();
			if (json.has(Fields.ClientID)
					&& !json.path(Fields.ClientID).isNull())
				_clientID = json.path(Fields.ClientID).getIntValue();
			if (json.has(Fields.FFType) && !json.path(Fields.FFType).isNull())
				_fFType = json.path(Fields.FFType).getTextValue();
			if (json.has(Fields.FTF) && !json.path(Fields.FTF).isNull())
				_fTF = json.path(Fields.FTF).getDoubleValue();
			if (json.has(Fields.BSF) && !json.path(Fields.BSF).isNull())
				_bSF = json.path(Fields.BSF).getDoubleValue();
			if (json.has(Fields.BPFO) && !json.path(Fields.BPFO).isNull())
				_bPFO = json.path(Fields.BPFO).getDoubleValue();
			if (json.has(Fields.BPFI) && !json.path(Fields.BPFI).isNull())
				_bPFI = json.path(Fields.BPFI).getDoubleValue();
			if (json.has(Fields.CreatedBy)
					&& !json.path(Fields.CreatedBy).isNull())
				_createdBy = json.path(Fields.CreatedBy).getTextValue();
			if (json.has(Fields.CreatedOn)
					&& !json.path(Fields.CreatedOn).isNull())
				_createdOn = new Date(json.path(Fields.CreatedOn)
						.getLongValue());
			if (json.has(Fields.LastEditedBy)
					&& !json.path(Fields.LastEditedBy).isNull())
				_lastEditedBy = json.path(Fields.LastEditedBy).getTextValue();
			if (json.has(Fields.LastEditedOn)
					&& !json.path(Fields.LastEditedOn).isNull())
				_lastEditedOn = new Date(json.path(Fields.LastEditedOn)
						.getLongValue());
			if (json.has("RowVer")
					&& !json.path("RowVer").isNull())
				setRowVer(json.path("RowVer").getLongValue());
			if (json.has("isChanged")
					&& !json.path("isChanged").isNull())
				setChanged(json.path("isChanged").getBooleanValue());
			if (json.has("isDeleted")
					&& !json.path("isDeleted").isNull())
				setDeleted(json.path("isDeleted")
						.getBooleanValue());
			if (json.has("isNew")
					&& !json.path("isNew").isNull())
				setNew(json.path("isNew").getBooleanValue());
			if (json.has("oldId")
					&& !json.path("oldId").isNull())
				setOldId(json.path("oldId").getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves column names to cursor indexes for loadFromCursor; whoever creates the cache
	 * decides how long it lives.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Uses a cache supplied by the caller, so a caller reading many rows can pass the same cache
	 * each time; it is not cleared here.
	 */
	public FailtFrequencyModel(Cursor cursor, ColumnIndexCache columnsCache) {
		mColumnsCache = columnsCache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it once the fields are loaded.
	 */
	public FailtFrequencyModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Expects the cursor to be positioned on a row that has every Fields column plus isChanged,
	 * isDeleted, isNew, RowVer and oldId. Each nullable column is checked with isNull first and is
	 * set to null explicitly, so a boxed field never keeps a value from an earlier load.
	 */
	private void loadFromCursor(Cursor cursor) {
		// Read without a NULL check, matching the primitive field.
		_failtFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.FailtFrequencyID));
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.ClientID);
			if (!cursor.isNull(nullindex))
				_clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
						Fields.ClientID));
			else
				_clientID = null;
		}
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.FFType);
			if (!cursor.isNull(nullindex))
				_fFType = cursor.getString(mColumnsCache.getColumnIndex(cursor,
						Fields.FFType));
			else
				_fFType = null;
		}
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.FTF);
			if (!cursor.isNull(nullindex))
				_fTF = cursor.getDouble(mColumnsCache.getColumnIndex(cursor,
						Fields.FTF));
			else
				_fTF = null;
		}
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.BSF);
			if (!cursor.isNull(nullindex))
				_bSF = cursor.getDouble(mColumnsCache.getColumnIndex(cursor,
						Fields.BSF));
			else
				_bSF = null;
		}
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.BPFO);
			if (!cursor.isNull(nullindex))
				_bPFO = cursor.getDouble(mColumnsCache.getColumnIndex(cursor,
						Fields.BPFO));
			else
				_bPFO = null;
		}
		{
			int nullindex = mColumnsCache.getColumnIndex(cursor, Fields.BPFI);
			if (!cursor.isNull(nullindex))
				_bPFI = cursor.getDouble(mColumnsCache.getColumnIndex(cursor,
						Fields.BPFI));
			else
				_bPFI = null;
		}
		{
			int nullindex = mColumnsCache
					.getColumnIndex(cursor, Fields.CreatedBy);
			if (!cursor.isNull(nullindex))
				_createdBy = cursor.getString(mColumnsCache.getColumnIndex(
						cursor, Fields.CreatedBy));
			else
				_createdBy = null;
		}
		{
			int nullindex = mColumnsCache
					.getColumnIndex(cursor, Fields.CreatedOn);
			if (!cursor.isNull(nullindex))
				_createdOn = new Date(cursor.getLong(mColumnsCache
						.getColumnIndex(cursor, Fields.CreatedOn)));
			else
				_createdOn = null;
		}
		{
			int nullindex = mColumnsCache
					.getColumnIndex(cursor, Fields.LastEditedBy);
			if (!cursor.isNull(nullindex))
				_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(
						cursor, Fields.LastEditedBy));
			else
				_lastEditedBy = null;
		}
		{
			int nullindex = mColumnsCache
					.getColumnIndex(cursor, Fields.LastEditedOn);
			if (!cursor.isNull(nullindex))
				_lastEditedOn = new Date(cursor.getLong(mColumnsCache
						.getColumnIndex(cursor, Fields.LastEditedOn)));
			else
				_lastEditedOn = null;
		}
		// Flags are stored as integers, and any value above zero counts as true: 1 gives true,
		// while 0 or a negative value gives false.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isChanged")) > 0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	/**
	 * putOpt skips null values, so a null field produces no key at all, which the JSON
	 * constructors read back as unset. Example: a model with only FailtFrequencyID 5 set yields
	 * FailtFrequencyID, isChanged, isNew, isDeleted, RowVer and oldId, and nothing else.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.FailtFrequencyID, getFailtFrequencyID());
			json.putOpt(Fields.ClientID, getClientID());
			json.putOpt(Fields.FFType, getFFType());
			json.putOpt(Fields.FTF, getFTF());
			json.putOpt(Fields.BSF, getBSF());
			json.putOpt(Fields.BPFO, getBPFO());
			json.putOpt(Fields.BPFI, getBPFI());
			json.putOpt(Fields.CreatedBy, getCreatedBy());
			// Dates go out as epoch milliseconds, matching the long reads in the constructors and
			// loadFromCursor.
			json.putOpt(Fields.CreatedOn, getCreatedOn() != null ? getCreatedOn().getTime() : null);
			json.putOpt(Fields.LastEditedBy, getLastEditedBy());
			json.putOpt(Fields.LastEditedOn, getLastEditedOn() != null ? getLastEditedOn().getTime() : null);

			// Bookkeeping values use put rather than putOpt, so they are always written.
			json.put("isChanged", isChanged());
			json.put("isNew", isNew());
			json.put("isDeleted", isDeleted());
			json.put("RowVer", getRowVer());
			json.put("oldId", getOldId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Reduced form of toJSON carrying only the record id and RowVer.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.FailtFrequencyID, getFailtFrequencyID());
			json.put("RowVer", getRowVer());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Collects the values of the public static String fields of Fields. getFields also returns
	 * public fields inherited from TheModelFields, so those names are included unless filtered
	 * out.
	 */
	public String[] getProjection(boolean ignoreModelFields) {
		new Fields();
		List<String> list = new ArrayList<String>();
		for (Field field : Fields.class.getFields()) {
			try {
				// When asked, drops every field whose name also appears among TheModelFields'
				// public fields, so only names not shared with TheModelFields remain.
				if (ignoreModelFields) {
					boolean doNext = false;
					for (Field modelField : TheModelFields.class.getFields()) {
						if (modelField.getName().equals(field.getName())) {
							doNext = true;
							break;
						}
					}
					if (doNext)
						continue;
				}
				// Only String-typed fields with a non-empty value become columns. A field that
				// cannot be read statically throws, the stack trace is printed and the field is
				// skipped.
				if (field.getType().isAssignableFrom(String.class)) {
					String prop = (String) field.get(null);
					if (prop != null && !prop.isEmpty())
						list.add(prop);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Column and JSON key names used by every load and save path in this class. getProjection
	 * reads them by reflection, so each public String constant here becomes a query column.
	 */
	public static class Fields extends TheModelFields {
		public static final String FailtFrequencyID = "FailtFrequencyID";
		public static final String ClientID = "ClientID";
		public static final String FFType = "FFType";
		public static final String FTF = "FTF";
		public static final String BSF = "BSF";
		public static final String BPFO = "BPFO";
		public static final String BPFI = "BPFI";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
	}
}

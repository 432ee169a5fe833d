/*
 * Holds one row identified by GCFrequencyID and converts it between org.json objects, Jackson
 * JsonNode trees and Android cursor rows. The row carries an optional ClientID, a code, a gear
 * count, an optional ratio, and creator and editor names with their timestamps. Timestamps travel
 * as long millisecond values in JSON and in cursor columns, and the model wraps them in Date
 * objects. toJSON writes the keys the JSONObject constructor reads, and getProjection derives a
 * column array from the nested Fields class. The public gcfValues list can hold GCFValueModel
 * rows, but nothing in this class fills it or reads it.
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

public class GCFrequencyModel extends TheModel {

	private int _gCFrequencyID;
	/**
	 * Integer rather than int, so a missing or NULL ClientID stays null instead of becoming 0.
	 */
	private Integer _clientID;
	private String _gCFCode;
	private int _noGears;
	private Double _gRatio;
	private String _createdBy;
	/**
	 * Both Date fields are built from epoch milliseconds and written back with getTime().
	 */
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;

	/**
	 * Column-index lookup used by loadFromCursor; each cursor constructor assigns it before
	 * loading.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Starts null and is set only from outside this class. No constructor, loader or serializer
	 * here touches it, so toJSON output never contains child values.
	 */
	public ArrayList<GCFValueModel> gcfValues = null;

	public GCFrequencyModel() {

	}

	/**
	 * Each key is read only when it is present and not JSON null. A JSONException stops the
	 * remaining reads and goes to AppTools.logError, leaving the model partly filled.
	 */
	public GCFrequencyModel(JSONObject objJson) {
		if (objJson != null) {
			try {
				if (objJson.has(Fields.GCFrequencyID)
						&& !objJson.isNull(Fields.GCFrequencyID))
					_gCFrequencyID = objJson.getInt(Fields.GCFrequencyID);
				if (objJson.has(Fields.ClientID)
						&& !objJson.isNull(Fields.ClientID))
					_clientID = objJson.getInt(Fields.ClientID);
				if (objJson.has(Fields.GCFCode)
						&& !objJson.isNull(Fields.GCFCode))
					_gCFCode = objJson.getString(Fields.GCFCode);
				if (objJson.has(Fields.NoGears) && !objJson.isNull(Fields.NoGears))
					_noGears = objJson.getInt(Fields.NoGears);
				if (objJson.has(Fields.GRatio) && !objJson.isNull(Fields.GRatio))
					_gRatio = objJson.getDouble(Fields.GRatio);
				if (objJson.has(Fields.CreatedBy)
						&& !objJson.isNull(Fields.CreatedBy))
					_createdBy = objJson.getString(Fields.CreatedBy);
				// The value is a long in milliseconds. For example, 86400000 becomes a Date one
				// day after the epoch, and toJSON writes 86400000 back through getTime().
				if (objJson.has(Fields.CreatedOn)
						&& !objJson.isNull(Fields.CreatedOn))
					_createdOn = new Date(objJson.getLong(Fields.CreatedOn));
				if (objJson.has(Fields.LastEditedBy)
						&& !objJson.isNull(Fields.LastEditedBy))
					_lastEditedBy = objJson.getString(Fields.LastEditedBy);
				if (objJson.has(Fields.LastEditedOn)
						&& !objJson.isNull(Fields.LastEditedOn))
					_lastEditedOn = new Date(objJson.getLong(Fields.LastEditedOn));

				if (objJson.has("RowVer")
						&& !objJson.isNull("RowVer"))
					this.setRowVer(objJson.getLong("RowVer"));
				if (objJson.has("isChanged")
						&& !objJson.isNull("isChanged"))
					this.setChanged(objJson.getBoolean("isChanged"));
				if (objJson.has("isDeleted")
						&& !objJson.isNull("isDeleted"))
					this.setDeleted(objJson.getBoolean("isDeleted"));
				if (objJson.has("isNew") && !objJson.isNull("isNew"))
					this.setNew(objJson.getBoolean("isNew"));
				if (objJson.has("oldId") && !objJson.isNull("oldId"))
					this.setOldId(objJson.getInt("oldId"));
			} catch (JSONException e) {

				AppTools.logError(e);
			}
		}

	}

	/**
	 * Follows the JSONObject constructor for a Jackson tree. Text fields use getTextValue and
	 * timestamps use getLongValue, and any exception is printed and ends the reads.
	 */
	public GCFrequencyModel(JsonNode objJson) {
		if (objJson != null) {
			try {
				if (objJson.has(Fields.GCFrequencyID)
						&& !objJson.path(Fields.GCFrequencyID).isNull())
					_gCFrequencyID = objJson.path(Fields.GCFrequencyID)
							.getIntValue();
				if (objJson.has(Fields.ClientID)
						&& !objJson.path(Fields.ClientID).isNull())
					_clientID = objJson.path(Fields.ClientID).getIntValue();
				if (objJson.has(Fields.GCFCode)
						&& !objJson.path(Fields.GCFCode).isNull())
					_gCFCode = objJson.path(Fields.GCFCode).getTextValue();
				if (objJson.has(Fields.NoGears)
						&& !objJson.path(Fields.NoGears).isNull())
					_noGears = objJson.path(Fields.NoGears).getIntValue();
				if (objJson.has(Fields.GRatio)
						&& !objJson.path(Fields.GRatio).isNull())
					_gRatio = objJson.path(Fields.GRatio).getDoubleValue();
				if (objJson.has(Fields.CreatedBy)
						&& !objJson.path(Fields.CreatedBy).isNull())
					_createdBy = objJson.path(Fields.CreatedBy).getTextValue();
				if (objJson.has(Fields.CreatedOn)
						&& !objJson.path(Fields.CreatedOn).isNull())
					_createdOn = new Date(objJson.path(Fields.CreatedOn)
							.getLongValue());
				if (objJson.has(Fields.LastEditedBy)
						&& !objJson.path(Fields.LastEditedBy).isNull())
					_lastEditedBy = objJson.path(Fields.LastEditedBy)
							.getTextValue();
				if (objJson.has(Fields.LastEditedOn)
						&& !objJson.path(Fields.LastEditedOn).isNull())
					_lastEditedOn = new Date(objJson.path(Fields.LastEditedOn)
							.getLongValue());

				if (objJson.has("RowVer")
						&& !objJson.path("RowVer").isNull())
					this.setRowVer(objJson.path("RowVer").getLongValue());
				if (objJson.has("isChanged")
						&& !objJson.path("isChanged").isNull())
					this.setChanged(objJson.path("isChanged")
							.getBooleanValue());
				if (objJson.has("isDeleted")
						&& !objJson.path("isDeleted").isNull())
					this.setDeleted(objJson.path("isDeleted")
							.getBooleanValue());
				if (objJson.has("isNew")
						&& !objJson.path("isNew").isNull())
					this.setNew(objJson.path("isNew").getBooleanValue());
				if (objJson.has("oldId")
						&& !objJson.path("oldId").isNull())
					this.setOldId(objJson.path("oldId").getIntValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps the caller's cache uncleared, so it can be reused across many rows of the same cursor.
	 */
	public GCFrequencyModel(Cursor cursor, ColumnIndexCache columnsMap) {
		mColumnsCache = columnsMap;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it right after loading.
	 */
	public GCFrequencyModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Reads the cursor's current row; mColumnsCache must already be set and the cursor positioned.
	 */
	private void loadFromCursor(Cursor cursor) {

		_gCFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.GCFrequencyID));

		// Checks for NULL first, so an empty ClientID column yields a null Integer rather than 0.
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ClientID)) == false)
			_clientID = cursor.getInt(mColumnsCache
					.getColumnIndex(cursor, Fields.ClientID));
		else
			_clientID = null;
		
		_gCFCode = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.GCFCode));
		
		_noGears = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.NoGears));
		
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.GRatio)) == false)
			_gRatio = cursor.getDouble(mColumnsCache
					.getColumnIndex(cursor, Fields.GRatio));
		else
			_gRatio = null;
		
		// CreatedBy and LastEditedBy are checked with isNull and set to null explicitly when the
		// column is NULL.
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy)) == false)
			_createdBy = cursor.getString(mColumnsCache
					.getColumnIndex(cursor, Fields.CreatedBy));
		else
			_createdBy = null;
		
		// Timestamp columns hold milliseconds as a long. A NULL column gives a null Date, not a
		// Date at 0.
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)) == false)
			_createdOn = new Date(cursor.getLong(mColumnsCache
					.getColumnIndex(cursor, Fields.CreatedOn)));
		else
			_createdOn = null;
		
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy)) == false)
			_lastEditedBy = cursor.getString(mColumnsCache
					.getColumnIndex(cursor, Fields.LastEditedBy));
		else
			_lastEditedBy = null;
		
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)) == false)
			_lastEditedOn = new Date(cursor.getLong(mColumnsCache
					.getColumnIndex(cursor, Fields.LastEditedOn)));
		else
			_lastEditedOn = null;
		
		// Flags are stored as integers, and any value above 0 counts as true, so 2 gives true and
		// 0 gives false.
		this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isChanged")) > 0);
		this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isDeleted")) > 0);
		this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isNew")) > 0);
		this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				"RowVer")));
		this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"oldId")));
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

	public String getGCFCode() {
		return _gCFCode;
	}

	public int getGCFrequencyID() {
		return _gCFrequencyID;
	}

	public Double getGRatio() {
		return _gRatio;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	public int getNoGears() {
		return _noGears;
	}

	/**
	 * Collects the column names declared in {@link Fields}; with
	 * nonChangeable set, the base model columns are left out.
	 */
	public String[] getProjection(boolean nonChangeable) {
		// fieldsArray holds the public fields of Fields, including those inherited from
		// TheModelFields. When nonChangeable is true, a field is dropped if its name matches any
		// base field. For example, if none of the nine names declared below also appear in
		// TheModelFields, the result is those nine strings in the order getFields returns them.
		Fields fields = new Fields();
		List<String> lst = new ArrayList<String>();
		Field[] fieldsArray = fields.getClass().getFields();
		Field[] baseFieldsArray = TheModelFields.class.getFields();
		Boolean include;
		for (Field field : fieldsArray) {
			try {

				include = true;
				if (nonChangeable == true) {
					for (Field baseField : baseFieldsArray) {
						if (baseField.getName().equals(field.getName())) {
							include = false;
							break;
						}
					}
				}
				// Only String-typed static fields with non-empty values are added. A field that
				// cannot be read throws, is caught and skipped, and the loop moves on to the next
				// field.
				if (include == true
						&& field.getType()
								.isAssignableFrom(String.class) == true) {
					String val = (String) field.get(null);
					if (val != null && val.isEmpty() == false) {
						lst.add(val);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		String[] projections = new String[lst.size()];
		return lst.toArray(projections);
	}

	public void setClientID(Integer clientID) {
		this._clientID = clientID;
	}

	public void setCreatedBy(String createdBy) {
		this._createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		this._createdOn = createdOn;
	}

	public void setGCFCode(String gCFCode) {
		this._gCFCode = gCFCode;
	}

	public void setGCFrequencyID(int gCFrequencyID) {
		this._gCFrequencyID = gCFrequencyID;
	}

	public void setGRatio(Double gRatio) {
		this._gRatio = gRatio;
	}

	public void setLastEditedBy(String lastEditedBy) {
		this._lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		this._lastEditedOn = lastEditedOn;
	}

	public void setNoGears(int noGears) {
		this._noGears = noGears;
	}

	public JSONObject toJSON() {
		JSONObject retVal = new JSONObject();
		try {
			// putOpt leaves out null values, so a null ClientID, GCFCode, GRatio, CreatedBy or
			// LastEditedBy drops its key. GCFrequencyID and NoGears are ints and are always
			// written.
			retVal.putOpt(Fields.GCFrequencyID, this.getGCFrequencyID());
			retVal.putOpt(Fields.ClientID, this.getClientID());
			retVal.putOpt(Fields.GCFCode, this.getGCFCode());
			retVal.putOpt(Fields.NoGears, this.getNoGears());
			retVal.putOpt(Fields.GRatio, this.getGRatio());
			retVal.putOpt(Fields.CreatedBy, this.getCreatedBy());
			// A Date is sent as getTime() milliseconds. A null Date passes null to putOpt, so that
			// key is left out.
			retVal.putOpt(
					Fields.CreatedOn,
					this.getCreatedOn() != null ? this.getCreatedOn().getTime()
							: null);
			retVal.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
			retVal.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this
					.getLastEditedOn().getTime() : null);

			// Plain put is used here, so the state flags, RowVer and oldId are always present.
			retVal.put("isChanged", this.isChanged());
			retVal.put("isNew", this.isNew());
			retVal.put("isDeleted", this.isDeleted());
			retVal.put("RowVer", this.getRowVer());
			retVal.put("oldId", this.getOldId());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Minimal form that carries only the row's ID and RowVer.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject retVal = new JSONObject();
		try {
			retVal.putOpt(Fields.GCFrequencyID, this.getGCFrequencyID());
		
			retVal.put("RowVer", this.getRowVer());
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Names shared by both JSON readers, toJSON, the cursor loader and getProjection. A new public
	 * static String added here is picked up by getProjection automatically.
	 */
	public static class Fields extends TheModelFields {
		
		public static final String GCFrequencyID = "GCFrequencyID";
		public static final String ClientID = "ClientID";
		public static final String GCFCode = "GCFCode";
		public static final String NoGears      = "NoGears";
		public static final String GRatio  = "GRatio";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
		
	}
}

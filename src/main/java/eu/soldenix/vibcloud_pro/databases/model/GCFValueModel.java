/*
 * Holds one row identified by GCFValueID and converts it between org.json objects, Jackson
 * JsonNode trees and Android cursor rows. The row carries a GCFrequencyID, a row number and two
 * nullable double values, Rot and GMF. Each source format has its own constructor. toJSON writes
 * the same keys the JSONObject constructor reads, so a model survives a round trip, except that a
 * null Rot or GMF is left out and comes back null. The inherited row-state flags, RowVer and oldId
 * travel with the row in every format. The nested Fields class supplies the key and column names,
 * and getProjection reflects over it to build a column array.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ColumnIndexCache;

public class GCFValueModel extends TheModel {

	private int _gCFValueID;
	private int _gCFrequencyID;

	private int _rowNo;
	/**
	 * Rot and GMF are Doubles so that a missing or NULL value stays null and can be told apart
	 * from 0.0. The int fields above fall back to 0 instead.
	 */
	private Double _rot;
	private Double _gMF;

	/**
	 * Column-index lookup used by loadFromCursor, so it must be assigned before that method runs;
	 * both cursor constructors do this first.
	 */
	private ColumnIndexCache mColumnsCache;

	public GCFValueModel() {

	}

	/**
	 * Each key is read only when it is present and not JSON null, so missing keys keep their
	 * defaults. A JSONException, such as a value getInt cannot turn into a number, ends the whole
	 * try block. The keys after the bad one are then never read, and the model is left partly
	 * filled instead of failing.
	 */
	public GCFValueModel(JSONObject objJson) {
		if (objJson != null) {
			try {
				if (objJson.has(Fields.GCFValueID)
						&& !objJson.isNull(Fields.GCFValueID))
					_gCFValueID = objJson.getInt(Fields.GCFValueID);
				if (objJson.has(Fields.GCFrequencyID)
						&& !objJson.isNull(Fields.GCFrequencyID))
					_gCFrequencyID = objJson.getInt(Fields.GCFrequencyID);
				if (objJson.has(Fields.RowNo) && !objJson.isNull(Fields.RowNo))
					_rowNo = objJson.getInt(Fields.RowNo);
				if (objJson.has(Fields.Rot) && !objJson.isNull(Fields.Rot))
					_rot = objJson.getDouble(Fields.Rot);
				if (objJson.has(Fields.GMF) && !objJson.isNull(Fields.GMF))
					_gMF = objJson.getDouble(Fields.GMF);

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

				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the same keys as the JSONObject constructor but from a Jackson tree. has() checks that
	 * the key is present and path().isNull() checks for null, and any exception stops the
	 * remaining reads.
	 */
	public GCFValueModel(JsonNode objJson) {
		if (objJson != null) {
			try {
				if (objJson.has(Fields.GCFValueID)
						&& !objJson.path(Fields.GCFValueID).isNull())
					_gCFValueID = objJson.path(Fields.GCFValueID).getIntValue();
				if (objJson.has(Fields.GCFrequencyID)
						&& !objJson.path(Fields.GCFrequencyID).isNull())
					_gCFrequencyID = objJson.path(Fields.GCFrequencyID)
							.getIntValue();
				if (objJson.has(Fields.RowNo)
						&& !objJson.path(Fields.RowNo).isNull())
					_rowNo = objJson.path(Fields.RowNo).getIntValue();
				if (objJson.has(Fields.Rot)
						&& !objJson.path(Fields.Rot).isNull())
					_rot = objJson.path(Fields.Rot).getDoubleValue();
				if (objJson.has(Fields.GMF)
						&& !objJson.path(Fields.GMF).isNull())
					_gMF = objJson.path(Fields.GMF).getDoubleValue();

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
	 * Keeps the caller's cache without clearing it, so one cache can serve many rows of the same
	 * cursor.
	 */
	public GCFValueModel(Cursor cursor, ColumnIndexCache columnsMap) {
		mColumnsCache = columnsMap;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it as soon as the row is loaded.
	 */
	public GCFValueModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first.
	 */
	private void loadFromCursor(Cursor cursor) {

		_gCFValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.GCFValueID));
		_gCFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.GCFrequencyID));
		_rowNo = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.RowNo));
		// Rot and GMF are checked with isNull so that a SQL NULL becomes a null Double instead of
		// a number.
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Rot)) == false)
			_rot = cursor.getDouble(mColumnsCache
					.getColumnIndex(cursor, Fields.Rot));
		else
			_rot = null;
		if (cursor
				.isNull(mColumnsCache.getColumnIndex(cursor, Fields.GMF)) == false)
			_gMF = cursor.getDouble(mColumnsCache
					.getColumnIndex(cursor, Fields.GMF));
		else
			_gMF = null;
		// Flags are stored as integers, and any value above 0 counts as true, so 1 gives true
		// while 0 or -1 gives false.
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

	public int getGCFValueID() {
		return _gCFValueID;
	}

	public int getGCFrequencyID() {
		return _gCFrequencyID;
	}

	public Double getGMF() {
		return _gMF;
	}

	/**
	 * Collects the column names declared in {@link Fields}; with
	 * nonChangeable set, the base model columns are left out.
	 */
	public String[] getProjection(boolean nonChangeable) {
		Fields fields = new Fields();
		List<String> lst = new ArrayList<String>();
		Field[] fieldsArray = fields.getClass().getFields();
		// getFields also returns inherited public fields, so fieldsArray includes the public
		// fields of TheModelFields. baseFieldsArray lets those fields be matched by name and
		// skipped when nonChangeable is true.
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
				// Only String-typed fields are used. field.get(null) reads a static value; an
				// instance field would throw here and be skipped by the catch. Empty strings are
				// dropped, and the result follows the order of getFields, which Java does not
				// guarantee to match declaration order.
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
	
	/**
	 * Names shared by both JSON readers, toJSON, the cursor loader and getProjection. A new public
	 * static String added here appears in the projection automatically.
	 */
	public static class Fields extends TheModelFields {
		
		public static final String GCFValueID = "GCFValueID";
		public static final String GCFrequencyID = "GCFrequencyID";
		public static final String RowNo       = "RowNo";
		public static final String Rot         = "Rot";
		public static final String GMF         = "GMF";
		
	}

	public Double getRot() {
		return _rot;
	}

	public int getRowNo() {
		return _rowNo;
	}

	public void setGCFValueID(int gCFValueID) {
		this._gCFValueID = gCFValueID;
	}

	public void setGCFrequencyID(int gCFrequencyID) {
		this._gCFrequencyID = gCFrequencyID;
	}

	public void setGMF(Double gMF) {
		this._gMF = gMF;
	}

	public void setRot(Double rot) {
		this._rot = rot;
	}

	public void setRowNo(int rowNo) {
		this._rowNo = rowNo;
	}

	public JSONObject toJSON() {
		JSONObject retVal = new JSONObject();
		try {
			// putOpt skips a null value, so a null Rot or GMF leaves its key out. The int fields
			// are always written, even when they are 0.
			retVal.putOpt(Fields.GCFValueID, this.getGCFValueID());
			retVal.putOpt(Fields.GCFrequencyID, this.getGCFrequencyID());
			retVal.putOpt(Fields.RowNo, this.getRowNo());
			retVal.putOpt(Fields.Rot, this.getRot());
			retVal.putOpt(Fields.GMF, this.getGMF());

			// Plain put is used here, so the base-model state keys are always present in the
			// output.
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
			retVal.putOpt(Fields.GCFValueID, this.getGCFValueID());
		
			retVal.put("RowVer", this.getRowVer());
			
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return retVal;
	}

}

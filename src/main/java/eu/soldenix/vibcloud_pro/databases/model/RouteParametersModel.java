/*
 * Maps one route parameter record between an Android database cursor, org.json and Jackson tree
 * input, and org.json output. The record holds five integer ids plus the base model's sync state:
 * changed, deleted and new flags, RowVer and oldId. The cursor constructors read columns by the
 * names in Fields, and getProjection builds its column list from the same Fields constants by
 * reflection, so a query and its reader agree on names. The JSON constructors set only keys that
 * are present and non-null. toJSON writes every value back under those same keys, while
 * toJSONOnlyIDs writes just the id and RowVer.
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
import app.util.AppTools;

public class RouteParametersModel extends TheModel {

	private int _routeParametersID;
	private int _routeID;
	private int _structureID;
	private int _structureTaskParameterID;
	private int _structureOrder;

	/**
	 * Column-index lookup used by loadFromCursor; it is either supplied by the caller or created
	 * and cleared by the single-cursor constructor.
	 */
	private ColumnIndexCache mColumnsCache;

	public int getRouteID() {
		return _routeID;
	}

	public void setRouteID(int routeID) {
		_routeID = routeID;
	}

	public int getRouteParametersID() {
		return _routeParametersID;
	}

	public void setRouteParametersID(int routeParametersID) {
		_routeParametersID = routeParametersID;
	}

	public int getStructureID() {
		return _structureID;
	}

	public void setStructureID(int value) {
		_structureID = value;
	}

	public int getStructureOrder() {
		return _structureOrder;
	}

	public void setStructureOrder(int value) {
		_structureOrder = value;
	}

	public int getStructureTaskParameterID() {
		return _structureTaskParameterID;
	}

	public void setStructureTaskParameterID(int value) {
		_structureTaskParameterID = value;
	}

	/**
	 * The cache belongs to the caller and is not cleared here, so one cache can serve many rows of
	 * the same cursor.
	 */
	public RouteParametersModel(Cursor cursor, ColumnIndexCache mColumnsCache) {
		this.mColumnsCache = mColumnsCache;
		loadFromCursor(cursor);
	}

	/**
	 * The cache is private to this call and cleared once the row is read; use the other
	 * constructor to share one across rows.
	 */
	public RouteParametersModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Expects the cursor to be positioned on a row that has every Fields column plus isChanged,
	 * isDeleted, isNew, RowVer and oldId; the flags are integers where any value above 0 means
	 * true, e.g. 1 gives true and 0 gives false.
	 */
	private void loadFromCursor(Cursor cursor) {
		_routeParametersID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.RouteParametersID));
		_routeID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.RouteID));
		_structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.StructureID));
		_structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(
				cursor, Fields.StructureTaskParameterID));
		_structureOrder = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.StructureOrder));

		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isChanged")) > 0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				"RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"oldId")));
	}

	// Column names of this model; with shortVer the base model's columns are left out.
	public String[] getProjection(boolean shortVer) {
		new Fields();
		List<String> res = new ArrayList<String>();

		// getFields also returns public fields inherited from TheModelFields, so without shortVer
		// the base columns are included; Java fixes no order for them, so callers should not rely
		// on column positions.
		Field[] fields = Fields.class.getFields();
		Field[] modelFields = TheModelFields.class.getFields();

		for (Field field : fields) {
			try {
				boolean exists = false;
				// A constant is dropped only when TheModelFields has a public field with the same
				// Java name; the column values are not compared.
				if (shortVer) {
					for (Field modelField : modelFields) {
						if (modelField.getName().equals(field.getName())) {
							exists = true;
							break;
						}
					}
				}
				if (!exists) {
					// Only String-typed fields count, and because they are static they are read
					// with get(null); null or empty values are skipped.
					if (field.getType().isAssignableFrom(String.class)) {
						String val = (String) field.get(null);
						if (val != null && !val.isEmpty())
							res.add(val);
					}
				}

			} catch (Exception e) {
				AppTools.logError(e);
			}
		}
		return res.toArray(new String[res.size()]);

	}

	public static class Fields extends TheModelFields {
		public static final String RouteParametersID = "RouteParametersID";
		public static final String RouteID = "RouteID";
		public static final String StructureID = "StructureID";
		public static final String StructureTaskParameterID = "StructureTaskParameterID";
		public static final String StructureOrder = "StructureOrder";
	}

	public RouteParametersModel() {
	}

	/**
	 * Keys that are absent or null keep their defaults (0, false). A JSONException, e.g. RouteID
	 * holding "abc", is logged and stops parsing at that key, so fields before it are set and the
	 * rest stay at their defaults.
	 */
	public RouteParametersModel(JSONObject jObj) {
		if (jObj == null)
			return;
		try {

			if (jObj.has(Fields.RouteParametersID)
					&& !jObj.isNull(Fields.RouteParametersID))
				this._routeParametersID = jObj
						.getInt(Fields.RouteParametersID);

			if (jObj.has(Fields.RouteID) && !jObj.isNull(Fields.RouteID))
				this._routeID = jObj.getInt(Fields.RouteID);

			if (jObj.has(Fields.StructureID)
					&& !jObj.isNull(Fields.StructureID))
				this._structureID = jObj.getInt(Fields.StructureID);

			if (jObj.has(Fields.StructureTaskParameterID)
					&& !jObj.isNull(Fields.StructureTaskParameterID))
				this._structureTaskParameterID = jObj
						.getInt(Fields.StructureTaskParameterID);

			if (jObj.has(Fields.StructureOrder)
					&& !jObj.isNull(Fields.StructureOrder))
				this._structureOrder = jObj.getInt(Fields.StructureOrder);

			if (jObj.has("RowVer")
					&& !jObj.isNull("RowVer"))
				this.setRowVer(jObj.getLong("RowVer"));

			if (jObj.has("isChanged")
					&& !jObj.isNull("isChanged"))
				this.setChanged(jObj.getBoolean("isChanged"));

			if (jObj.has("isDeleted")
					&& !jObj.isNull("isDeleted"))
				this.setDeleted(jObj.getBoolean("isDeleted"));

			if (jObj.has("isNew")
					&& !jObj.isNull("isNew"))
				this.setNew(jObj.getBoolean("isNew"));

			if (jObj.has("oldId")
					&& !jObj.isNull("oldId"))
				this.setOldId(jObj.getInt("oldId"));

		} catch (JSONException e) {
			AppTools.logError(e);
		}

	}

	/**
	 * Follows the same rules as the JSONObject constructor for a Jackson node; any exception is
	 * logged and ends parsing at that key.
	 */
	public RouteParametersModel(JsonNode jObj) {
		if (jObj == null)
			return;
		try {

			if (jObj.has(Fields.RouteParametersID)
					&& !jObj.path(Fields.RouteParametersID).isNull())
				this._routeParametersID = jObj
						.path(Fields.RouteParametersID).getIntValue();

			if (jObj.has(Fields.RouteID) && !jObj.path(Fields.RouteID).isNull())
				this._routeID = jObj.path(Fields.RouteID).getIntValue();

			if (jObj.has(Fields.StructureID)
					&& !jObj.path(Fields.StructureID).isNull())
				this._structureID = jObj.path(Fields.StructureID).getIntValue();

			if (jObj.has(Fields.StructureTaskParameterID)
					&& !jObj.path(Fields.StructureTaskParameterID).isNull())
				this._structureTaskParameterID = jObj
						.path(Fields.StructureTaskParameterID).getIntValue();

			if (jObj.has(Fields.StructureOrder)
					&& !jObj.path(Fields.StructureOrder).isNull())
				this._structureOrder = jObj.path(Fields.StructureOrder).getIntValue();

			if (jObj.has("RowVer")
					&& !jObj.path("RowVer").isNull())
				this.setRowVer(jObj.path("RowVer").getLongValue());

			if (jObj.has("isChanged")
					&& !jObj.path("isChanged").isNull())
				this.setChanged(jObj.path("isChanged").getBooleanValue());

			if (jObj.has("isDeleted")
					&& !jObj.path("isDeleted").isNull())
				this.setDeleted(jObj.path("isDeleted").getBooleanValue());

			if (jObj.has("isNew")
					&& !jObj.path("isNew").isNull())
				this.setNew(jObj.path("isNew").getBooleanValue());

			if (jObj.has("oldId")
					&& !jObj.path("oldId").isNull())
				this.setOldId(jObj.path("oldId").getIntValue());

		} catch (Exception e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

	}

	/**
	 * The id is boxed and so never null, which means putOpt always writes it; on failure the
	 * partly filled object is returned rather than null.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jObj = new JSONObject();
		try {

			jObj.putOpt(Fields.RouteParametersID, this.getRouteParametersID());
			jObj.put("RowVer", this.getRowVer());

			return jObj;
		} catch (JSONException e) {
			AppTools.logError(e);
		}

		return jObj;
	}

	/**
	 * Writes every value under the keys the JSON constructors read, so its output can be fed back
	 * into them.
	 */
	public JSONObject toJSON() {
		JSONObject jObj = new JSONObject();
		try {

			jObj.putOpt(Fields.RouteParametersID, this.getRouteParametersID());

			jObj.putOpt(Fields.RouteID, this.getRouteID());

			jObj.putOpt(Fields.StructureID, this.getStructureID());

			jObj.putOpt(Fields.StructureTaskParameterID, this
					.getStructureTaskParameterID());

			jObj.putOpt(Fields.StructureOrder, this.getStructureOrder());

			jObj.put("isChanged", this.isChanged());

			jObj.put("isNew", this.isNew());

			jObj.put("isDeleted", this.isDeleted());

			jObj.put("RowVer", this.getRowVer());

			jObj.put("oldId", this.getOldId());

			return jObj;
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jObj;
	}

}

/*
 * Maps one route structure record between an Android database cursor, org.json and Jackson tree
 * input, and org.json output. Besides ids, it carries a nullable status and order, creator and
 * editor names with timestamps, and the base model's sync state (changed, deleted and new flags,
 * RowVer, oldId). Timestamps are stored and exchanged as epoch milliseconds and turned into Date
 * objects on read. The cursor constructors read columns named by Fields through a
 * ColumnIndexCache, and getProjection lists the same names by reflection. The JSON constructors
 * set only keys that are present and non-null, and toJSON leaves out keys whose values are null.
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
import app.util.AppTools;

public class RouteStructureModel extends TheModel {
	private int _routeStructureID;
	private int _assignedInspectionID;
	private int _structureID;
	/**
	 * Nullable, unlike the other ids; a null only comes from the no-argument constructor, a setter
	 * or a JSON object without the key, since loadFromCursor boxes cursor.getInt and so always
	 * stores a number.
	 */
	private Integer _structureStatusID;
	private Integer _structureOrder;
	private String _createdBy;
	/**
	 * Null until set; the cursor path always creates a Date, while the JSON path creates one only
	 * when the key is present and non-null.
	 */
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;

	/**
	 * Column-index lookup used by loadFromCursor; either supplied by the caller or owned and
	 * cleared by the single-cursor constructor.
	 */
	private ColumnIndexCache mColumnsCache;

	// Getters
	public int getAssignedInspectionID() {
		return _assignedInspectionID;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	public int getRouteStructureID() {
		return _routeStructureID;
	}

	public int getStructureID() {
		return _structureID;
	}

	public Integer getStructureOrder() {
		return _structureOrder;
	}

	public Integer getStructureStatusID() {
		return _structureStatusID;
	}

	// Setters
	public void setAssignedInspectionID(int assignedInspectionID) {
		_assignedInspectionID = assignedInspectionID;
	}

	public void setCreatedBy(String createdBy) {
		_createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		_createdOn = createdOn;
	}

	public void setLastEditedBy(String lastEditedBy) {
		_lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		_lastEditedOn = lastEditedOn;
	}

	public void setRouteStructureID(int routeStructureID) {
		_routeStructureID = routeStructureID;
	}

	public void setStructureID(int structureID) {
		_structureID = structureID;
	}

	public void setStructureOrder(Integer structureOrder) {
		_structureOrder = structureOrder;
	}

	public void setStructureStatusID(Integer structureStatusID) {
		_structureStatusID = structureStatusID;
	}

	/**
	 * The caller owns the cache and is responsible for clearing it; it is not cleared here, so it
	 * can be reused across the rows of one cursor.
	 */
	public RouteStructureModel(Cursor cursor, ColumnIndexCache mColumnsCache) {

		this.mColumnsCache = mColumnsCache;
		loadFromCursor(cursor);

	}

	/**
	 * Creates a cache for this one row and clears it right after reading.
	 */
	public RouteStructureModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();

	}

	/**
	 * The cursor must sit on a row that has all Fields columns and the base columns; flag columns
	 * read as true when above 0, e.g. isNew = 2 gives true.
	 */
	private void loadFromCursor(Cursor cursor) {
		_routeStructureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.RouteStructureID));
		_assignedInspectionID = cursor.getInt(mColumnsCache.getColumnIndex(
				cursor, Fields.AssignedInspectionID));
		_structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.StructureID));
		// cursor.getInt returns a primitive int, so these Integer fields are never null after a
		// cursor load, even when the column itself is empty.
		_structureStatusID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.StructureStatusID));
		_structureOrder = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.StructureOrder));
		_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.CreatedBy));
		// The column holds epoch milliseconds; e.g. 1000 becomes a Date one second after
		// 1970-01-01 UTC, and a Date is always created, even for an empty column.
		_createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(
				cursor, Fields.CreatedOn)));
		_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.LastEditedBy));
		_lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(
				cursor, Fields.LastEditedOn)));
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

		// getFields includes the public constants inherited from TheModelFields; with shortVer,
		// any constant whose Java name matches one there is skipped, and no fixed order is
		// guaranteed.
		Field[] fields = Fields.class.getFields();
		Field[] modelFields = TheModelFields.class.getFields();

		for (Field field : fields) {
			try {
				boolean exists = false;
				if (shortVer) {
					for (Field modelField : modelFields) {
						if (modelField.getName().equals(field.getName())) {
							exists = true;
							break;
						}
					}
				}
				if (!exists) {
					// Only non-empty String constants become column names; a field that throws is
					// logged and left out rather than stopping the loop.
					if (field.getType().isAssignableFrom(String.class)) {
						String val = (String) field.get(null);
						if (val != null && !val.isEmpty())
							res.add(val);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
		return res.toArray(new String[res.size()]);

	}

	/**
	 * These strings serve both as column names for the cursor and projection and as keys for JSON
	 * input and output.
	 */
	public static class Fields extends TheModelFields {
		public static final String AssignedInspectionID = "AssignedInspectionID";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
		public static final String RouteStructureID = "RouteStructureID";
		public static final String StructureID = "StructureID";
		public static final String StructureOrder = "StructureOrder";
		public static final String StructureStatusID = "StructureStatusID";
	}

	public RouteStructureModel() {

	}

	/**
	 * Absent or null keys keep their defaults: 0 for the int ids and null for the Integer, String
	 * and Date fields. A JSONException is logged and ends parsing at the failing key, so the
	 * fields after it are not set.
	 */
	public RouteStructureModel(JSONObject jObj) {
		if (jObj == null)
			return;
		try {

			if (jObj.has(Fields.RouteStructureID)
					&& !jObj.isNull(Fields.RouteStructureID))
				this._routeStructureID = jObj
						.getInt(Fields.RouteStructureID);

			if (jObj.has(Fields.AssignedInspectionID)
					&& !jObj.isNull(Fields.AssignedInspectionID))
				this._assignedInspectionID = jObj
						.getInt(Fields.AssignedInspectionID);

			if (jObj.has(Fields.StructureID)
					&& !jObj.isNull(Fields.StructureID))
				this._structureID = jObj.getInt(Fields.StructureID);

			if (jObj.has(Fields.StructureStatusID)
					&& !jObj.isNull(Fields.StructureStatusID))
				this._structureStatusID = jObj
						.getInt(Fields.StructureStatusID);

			if (jObj.has(Fields.StructureOrder)
					&& !jObj.isNull(Fields.StructureOrder))
				this._structureOrder = jObj.getInt(Fields.StructureOrder);

			if (jObj.has(Fields.CreatedBy)
					&& !jObj.isNull(Fields.CreatedBy))
				this._createdBy = jObj.getString(Fields.CreatedBy);

            // Expects epoch milliseconds; org.json also accepts a numeric string here, but a
            // formatted date string throws and ends parsing.
            if (jObj.has(Fields.CreatedOn)
                    && !jObj.isNull(Fields.CreatedOn))
                this._createdOn = new Date(jObj.getLong(Fields.CreatedOn));

			if (jObj.has(Fields.LastEditedBy)
					&& !jObj.isNull(Fields.LastEditedBy))
				this._lastEditedBy = jObj
						.getString(Fields.LastEditedBy);

            if (jObj.has(Fields.LastEditedOn)
                    && !jObj.isNull(Fields.LastEditedOn))
                this._lastEditedOn = new Date(jObj.getLong(Fields.LastEditedOn));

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
            e.printStackTrace();
            AppTools.logError(e);
		}

	}

	/**
	 * Follows the same rules as the JSONObject constructor for a Jackson node; any exception is
	 * logged and stops parsing at that key.
	 */
	public RouteStructureModel(JsonNode jObj) {
		if (jObj == null)
			return;
		try {

			if (jObj.has(Fields.RouteStructureID)
					&& !jObj.path(Fields.RouteStructureID).isNull())
				this._routeStructureID = jObj
						.path(Fields.RouteStructureID).getIntValue();

			if (jObj.has(Fields.AssignedInspectionID)
					&& !jObj.path(Fields.AssignedInspectionID).isNull())
				this._assignedInspectionID = jObj
						.path(Fields.AssignedInspectionID).getIntValue();

			if (jObj.has(Fields.StructureID)
					&& !jObj.path(Fields.StructureID).isNull())
				this._structureID = jObj.path(
						Fields.StructureID).getIntValue();

			if (jObj.has(Fields.StructureStatusID)
					&& !jObj.path(Fields.StructureStatusID).isNull())
				this._structureStatusID = jObj
						.path(Fields.StructureStatusID).getIntValue();

			if (jObj.has(Fields.StructureOrder)
					&& !jObj.path(Fields.StructureOrder).isNull())
				this._structureOrder = jObj.path(
						Fields.StructureOrder).getIntValue();

			if (jObj.has(Fields.CreatedBy)
					&& !jObj.path(Fields.CreatedBy).isNull())
				this._createdBy = jObj.path(
						Fields.CreatedBy).getTextValue();

            // The number is treated as epoch milliseconds, as in the JSONObject constructor.
            if (jObj.has(Fields.CreatedOn)
                    && !jObj.path(Fields.CreatedOn).isNull())
                this._createdOn = new Date(jObj.path(Fields.CreatedOn).getLongValue());

			if (jObj.has(Fields.LastEditedBy)
					&& !jObj.path(Fields.LastEditedBy).isNull())
				this._lastEditedBy = jObj
						.path(Fields.LastEditedBy)
						.getTextValue();

            if (jObj.has(Fields.LastEditedOn)
                    && !jObj.path(Fields.LastEditedOn).isNull())
                this._lastEditedOn = new Date(jObj.path(Fields.LastEditedOn).getLongValue());

			if (jObj.has("RowVer")
					&& !jObj.path("RowVer").isNull())
				this.setRowVer(jObj.path("RowVer")
						.getLongValue());

			if (jObj.has("isChanged")
					&& !jObj.path("isChanged").isNull())
				this.setChanged(jObj.path("isChanged")
						.getBooleanValue());

			if (jObj.has("isDeleted")
					&& !jObj.path("isDeleted").isNull())
				this.setDeleted(jObj.path("isDeleted")
						.getBooleanValue());

			if (jObj.has("isNew")
					&& !jObj.path("isNew").isNull())
				this.setNew(jObj.path("isNew")
						.getBooleanValue());

			if (jObj.has("oldId")
					&& !jObj.path("oldId").isNull())
				this.setOldId(jObj.path("oldId")
						.getIntValue());

		} catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);
		}

	}

	/**
	 * The id is boxed and so never null, which means it is always written; on failure the partly
	 * built object is returned.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jObj = new JSONObject();
		try {

			jObj.putOpt(Fields.RouteStructureID,
					this.getRouteStructureID());
			jObj.put("RowVer", this.getRowVer());

			return jObj;
		} catch (JSONException e) {
			AppTools.logError(e);
            e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * putOpt skips null values, so a null status, order, name or date leaves its key out entirely,
	 * and the JSON constructors then keep their defaults for it. The id fields and flags are
	 * always present.
	 */
	public JSONObject toJSON() {
		JSONObject jObj = new JSONObject();
		try {

			jObj.putOpt(Fields.RouteStructureID, this.getRouteStructureID());

			jObj.putOpt(Fields.AssignedInspectionID, this
					.getAssignedInspectionID());

			jObj.putOpt(Fields.StructureID, this.getStructureID());

			jObj.putOpt(Fields.StructureStatusID, this.getStructureStatusID());

			jObj.putOpt(Fields.StructureOrder, this.getStructureOrder());

            jObj.putOpt(Fields.CreatedBy, this.getCreatedBy());
            // Checking for null first avoids calling getTime on a null date; a set date is written
            // as its epoch milliseconds, e.g. new Date(1000) gives "CreatedOn": 1000, which the
            // JSON constructors turn back into the same Date.
            jObj.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this.getCreatedOn().getTime() : null);

            jObj.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
            jObj.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this.getLastEditedOn().getTime() : null);

			// The flags, RowVer and oldId use put, so they are written even when false or 0.
			jObj.put("isChanged", this.isChanged());

			jObj.put("isNew", this.isNew());

			jObj.put("isDeleted", this.isDeleted());

			jObj.put("RowVer", this.getRowVer());

			jObj.put("oldId", this.getOldId());

			// After a JSONException the returned object holds only the keys written before the
			// failure.
			return jObj;
		} catch (JSONException e) {
			AppTools.logError(e);
            e.printStackTrace();
        }
		return jObj;
	}

}

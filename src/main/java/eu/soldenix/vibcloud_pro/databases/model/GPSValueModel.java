/*
 * Holds one GPS reading: longitude, latitude and altitude, plus who collected it, when, and an
 * optional comment, linked to a route structure task parameter ID. It moves that reading between
 * representations. It can be filled from an org.json object, a Jackson JsonNode or the current row
 * of an Android Cursor, and turned back into JSON either in full or as just its ID and RowVer. The
 * change-tracking state from TheModel (RowVer, changed, deleted, new, old ID) is read and written
 * alongside the entity fields in the full conversions. The Fields constants name both the JSON
 * keys and the database columns, and getProjection collects them by reflection to build a column
 * list.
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

public class GPSValueModel extends TheModel {

	/**
	 * PRIVATE ATTRIBUTES OF GPSValue Entity
	 */
	private int _gPSValueID;
	/**
	 * Plain int, so it reads as 0 whenever the JSON source lacks the key.
	 */
	private int _routeStructureTaskParameterID;
	/**
	 * Coordinates are boxed Doubles so a missing value stays null instead of 0.0; the cursor
	 * loader checks isNull for them and toJSON then leaves the key out.
	 */
	private Double _longitudeData = null;
	private Double _latitudeData = null;
	private Double _altitudeData = null;
	/**
	 * Read from JSON and cursors as milliseconds since the epoch through new Date(long).
	 */
	private Date _collectedOn = null;
	private String _collectedBy = null;
	private String _comment = null;

	/**
	 * CONSTRUCTOR OF GPSValue Entity
	 */
	public GPSValueModel() {
		super();
	}

	/**
	 * Copies each known key only when it is present and not JSON null, so absent keys leave the
	 * ints at 0 and the other fields as they were; a null argument gives an empty model. A
	 * JSONException is logged and ends parsing, so every key after the failing one stays unset.
	 * Example: {"GPSValueID":5,"LatitudeData":"abc"} sets the ID to 5, then getDouble throws and
	 * nothing further is read.
	 */
	public GPSValueModel(JSONObject jse) {
		if (jse != null) {
			try {
				if (jse.has("GPSValueID") && !jse.isNull("GPSValueID"))
					this._gPSValueID = jse.getInt("GPSValueID");
				if (jse.has("RouteStructureTaskParameterID")
						&& !jse.isNull("RouteStructureTaskParameterID"))
					this._routeStructureTaskParameterID = jse
							.getInt("RouteStructureTaskParameterID");
				if (jse.has("LongitudeData") && !jse.isNull("LongitudeData"))
					this._longitudeData = jse.getDouble("LongitudeData");
				if (jse.has("LatitudeData") && !jse.isNull("LatitudeData"))
					this._latitudeData = jse.getDouble("LatitudeData");
				if (jse.has("AltitudeData") && !jse.isNull("AltitudeData"))
					this._altitudeData = jse.getDouble("AltitudeData");
				if (jse.has("CollectedOn") && !jse.isNull("CollectedOn"))
					this._collectedOn = new Date(jse.getLong("CollectedOn"));
				if (jse.has("CollectedBy") && !jse.isNull("CollectedBy"))
					this._collectedBy = jse.getString("CollectedBy");
				if (jse.has("Comment") && !jse.isNull("Comment"))
					this._comment = jse.getString("Comment");
				if (jse.has("RowVer") && !jse.isNull("RowVer"))
					this.setRowVer(jse.getLong("RowVer"));
				if (jse.has("isChanged") && !jse.isNull("isChanged"))
					this.setChanged(jse.getBoolean("isChanged"));
				if (jse.has("isDeleted") && !jse.isNull("isDeleted"))
					this.setDeleted(jse.getBoolean("isDeleted"));
				if (jse.has("isNew") && !jse.isNull("isNew"))
					this.setNew(jse.getBoolean("isNew"));
				if (jse.has("oldId") && !jse.isNull("oldId"))
					this.setOldId(jse.getInt("oldId"));
			} catch (JSONException e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same key-by-key copy for a Jackson tree: has() confirms the key and path().isNull() skips a
	 * stored JSON null. Any Exception, not only JSON errors, is logged and stops the remaining
	 * keys.
	 */
	public GPSValueModel(JsonNode jse) {
		if (jse != null) {
			try {
				if (jse.has("GPSValueID") && !jse.path("GPSValueID").isNull())
					this._gPSValueID = jse.path("GPSValueID").getIntValue();
				if (jse.has("RouteStructureTaskParameterID")
						&& !jse.path("RouteStructureTaskParameterID").isNull())
					this._routeStructureTaskParameterID = jse
							.path("RouteStructureTaskParameterID")
							.getIntValue();
				if (jse.has("LongitudeData")
						&& !jse.path("LongitudeData").isNull())
					this._longitudeData = jse.path("LongitudeData")
							.getDoubleValue();
				if (jse.has("LatitudeData") && !jse.path("LatitudeData").isNull())
					this._latitudeData = jse.path("LatitudeData")
							.getDoubleValue();
				if (jse.has("AltitudeData") && !jse.path("AltitudeData").isNull())
					this._altitudeData = jse.path("AltitudeData")
							.getDoubleValue();
				if (jse.has("CollectedOn") && !jse.path("CollectedOn").isNull())
					this._collectedOn = new Date(jse.path("CollectedOn")
							.getLongValue());
				if (jse.has("CollectedBy") && !jse.path("CollectedBy").isNull())
					this._collectedBy = jse.path("CollectedBy").getTextValue();
				if (jse.has("Comment") && !jse.path("Comment").isNull())
					this._comment = jse.path("Comment").getTextValue();
				if (jse.has("RowVer") && !jse.path("RowVer").isNull())
					this.setRowVer(jse.path("RowVer").getLongValue());
				if (jse.has("isChanged") && !jse.path("isChanged").isNull())
					this.setChanged(jse.path("isChanged").getBooleanValue());
				if (jse.has("isDeleted") && !jse.path("isDeleted").isNull())
					this.setDeleted(jse.path("isDeleted").getBooleanValue());
				if (jse.has("isNew") && !jse.path("isNew").isNull())
					this.setNew(jse.path("isNew").getBooleanValue());
				if (jse.has("oldId") && !jse.path("oldId").isNull())
					this.setOldId(jse.path("oldId").getIntValue());
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses a cache supplied by the caller and does not clear it, so one cache can serve many rows
	 * of the same cursor; the cursor must already sit on the row to read.
	 */
	public GPSValueModel(Cursor cur, ColumnIndexCache cache) {
		mColumnsCache = cache;
		loadFromCursor(cur);
	}

	/**
	 * Builds a cache for this cursor, reads the current row, then clears the cache, so no column
	 * lookups are kept after construction.
	 */
	public GPSValueModel(Cursor cur) {
		mColumnsCache = new ColumnIndexCache(cur);
		loadFromCursor(cur);
		mColumnsCache.clear();
	}

	/**
	 * Needs mColumnsCache set first, which both cursor constructors do before calling it; every
	 * column index comes from the cache by name. Only the three coordinates are null-checked,
	 * while the IDs, date, strings and flags are read directly.
	 */
	private void loadFromCursor(Cursor cur) {

		_gPSValueID = cur.getInt(mColumnsCache.getColumnIndex(cur,
				Fields.GPSValueID));
		_routeStructureTaskParameterID = cur.getInt(mColumnsCache
				.getColumnIndex(cur, Fields.RouteStructureTaskParameterID));
		_longitudeData = cur.isNull(mColumnsCache.getColumnIndex(cur,
				Fields.LongitudeData)) ? null : cur.getDouble(mColumnsCache
				.getColumnIndex(cur, Fields.LongitudeData));
		_latitudeData = cur.isNull(mColumnsCache.getColumnIndex(cur,
				Fields.LatitudeData)) ? null : cur.getDouble(mColumnsCache
				.getColumnIndex(cur, Fields.LatitudeData));
		_altitudeData = cur.isNull(mColumnsCache.getColumnIndex(cur,
				Fields.AltitudeData)) ? null : cur.getDouble(mColumnsCache
				.getColumnIndex(cur, Fields.AltitudeData));
		// CollectedOn is not null-checked, so whatever getLong returns becomes the Date; toJSON
		// later drops any time that is not positive.
		_collectedOn = new Date(cur.getLong(mColumnsCache.getColumnIndex(cur,
				Fields.CollectedOn)));
		_collectedBy = cur.getString(mColumnsCache.getColumnIndex(cur,
				Fields.CollectedBy));
		_comment = cur.getString(mColumnsCache.getColumnIndex(cur,
				Fields.Comment));
		// Flags are stored as integers; any value above 0 means true, so 0 or a negative value
		// gives false.
		setChanged(cur.getInt(mColumnsCache.getColumnIndex(cur,
				"isChanged")) > 0);
		setDeleted(cur.getInt(mColumnsCache.getColumnIndex(cur,
				"isDeleted")) > 0);
		setNew(cur.getInt(mColumnsCache.getColumnIndex(cur, "isNew")) > 0);
		setRowVer(cur.getLong(mColumnsCache
				.getColumnIndex(cur, "RowVer")));
		setOldId(cur.getInt(mColumnsCache.getColumnIndex(cur, "oldId")));
	}

	/**
	 * GETTER METHODS OF GPSValue Entity
	 */
	public Double getAltitudeData() {
		return _altitudeData;
	}

	public String getCollectedBy() {
		return _collectedBy;
	}

	public Date getCollectedOn() {
		return _collectedOn;
	}

	public String getComment() {
		return _comment;
	}

	/**
	 * STATIC VARIABLES TO DO OPERATIONS WITH GPS VALUE ENTITY
	 */
	public static class Fields extends TheModelFields {

		/**
		 * Each constant is both a JSON key and a column name. getProjection picks up every public
		 * String-typed field here with a non-empty value, inherited ones included, so adding a
		 * constant changes the projection.
		 */
		public static final String GPSValueID = "GPSValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
		public static final String LongitudeData = "LongitudeData";
		public static final String LatitudeData = "LatitudeData";
		public static final String AltitudeData = "AltitudeData";
		public static final String CollectedOn = "CollectedOn";
		public static final String CollectedBy = "CollectedBy";
		public static final String Comment = "Comment";
	}

	public int getGPSValueID() {
		return _gPSValueID;
	}

	public Double getLatitudeData() {
		return _latitudeData;
	}

	public Double getLongitudeData() {
		return _longitudeData;
	}

	/**
	 * Lists column names by reflecting over the public fields of Fields, which include those
	 * inherited from TheModelFields. With onlyExtra true, any field whose name also exists on
	 * TheModelFields is skipped, leaving only the GPS-specific columns. The order follows
	 * getFields, which Java does not guarantee.
	 */
	public String[] getProjection(boolean onlyExtra) {

		GPSValueModel.Fields ws = new GPSValueModel.Fields();

		List<String> list = new ArrayList<String>();

		Field[] fields = ws.getClass().getFields();
		Field[] modelFields = TheModelFields.class.getFields();

		for (Field f : fields) {
			try {
				if (onlyExtra) {
					boolean foundInBaseModel = false;
					for (Field baseField : modelFields) {
						// Match by field name, not value, so a subclass constant that reuses a
						// base name is treated as a base column.
						if (baseField.getName().equals(f.getName())) {
							foundInBaseModel = true;
							break;
						}
					}
					if (foundInBaseModel)
						continue;
				}
				if (f.getType().isAssignableFrom(String.class)) {

					// Passing null reads a static value; an instance field would throw here, and
					// the catch below logs it and skips that field.
					String s = (String) f.get(null);
					if (s != null && !s.isEmpty())

						list.add(s);
				}
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}

		return list.toArray(new String[list.size()]);

	}

	public int getRouteStructureTaskParameterID() {
		return _routeStructureTaskParameterID;
	}

	/**
	 * SETTER METHODS OF GPSValue Entity
	 */

	public void setAltitudeData(Double altitudeData) {
		_altitudeData = altitudeData;
	}

	public void setCollectedBy(String collectedBy) {
		_collectedBy = collectedBy;
	}

	public void setCollectedOn(Date collectedOn) {
		_collectedOn = collectedOn;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public void setGPSValueID(int gPSValueID) {
		_gPSValueID = gPSValueID;
	}

	public void setLatitudeData(Double latitudeData) {
		_latitudeData = latitudeData;
	}

	public void setLongitudeData(Double longitudeData) {
		_longitudeData = longitudeData;
	}

	public void setRouteStructureTaskParameterID(
			int routeStructureTaskParameterID) {
		_routeStructureTaskParameterID = routeStructureTaskParameterID;
	}

	/**
	 * Writes the full entity. putOpt leaves out null values, and put with a null coordinate
	 * removes the key, so absent values never appear as JSON null. A JSONException is logged and
	 * the object built up to that point is returned.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("GPSValueID", this.getGPSValueID());
			json.putOpt("RouteStructureTaskParameterID",
					this.getRouteStructureTaskParameterID());
			json.put("LongitudeData", this.getLongitudeData());
			json.put("LatitudeData", this.getLatitudeData());
			json.put("AltitudeData", this.getAltitudeData());
			// Written only for a date after the epoch: a null date or Date(0) omits the key, and
			// Date(1700) is written as 1700.
			json.putOpt(
					"CollectedOn",
					(this.getCollectedOn() != null && this.getCollectedOn()
							.getTime() > 0) ? this.getCollectedOn().getTime()
							: null);
			json.putOpt("CollectedBy", this.getCollectedBy());
			json.putOpt("Comment", this.getComment());
			json.put("isChanged", this.isChanged());
			json.put("isNew", this.isNew());
			json.put("isDeleted", this.isDeleted());
			json.put("RowVer", this.getRowVer());
			json.put("oldId", this.getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Writes only GPSValueID and RowVer, leaving out every value and every change flag.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("GPSValueID", this.getGPSValueID());
			json.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Column index lookup used by loadFromCursor; only the cursor constructors set it, so it stays
	 * null for models built any other way.
	 */
	private ColumnIndexCache mColumnsCache;

}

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
 * The Class - DateTimeValue
 * 
 */
public class DateTimeValueModel extends TheModel {

	private int _dateTimeValueID;
	private int _routeStructureTaskParameterID;
	private Date _dateTimeData = null;
	private Date _collectedOn = null;
	private String _collectedBy = null;
	private String _comment = null;
	/**
	 * Set only by the Cursor constructors, where it finds column indexes by name. The JSON and
	 * no-argument constructors leave it null.
	 */
	private ColumnIndexCache mColumnsCache; // For SqlLite

	/**
	 * The Class Fields. For providers.
	 */
	public static class Fields extends TheModelFields {

		public static final String DateTimeValueID = "DateTimeValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
		public static final String DateTimeData = "DateTimeData";
		public static final String CollectedOn = "CollectedOn";
		public static final String CollectedBy = "CollectedBy";
		public static final String Comment = "Comment";

	}

	/**
	 * Instantiates a new DateTimeValue.
	 * 
	 */
	public DateTimeValueModel() {
	}

	/**
	 * Instantiates a new DateTimeValue. From JSON.
	 * 
	 * @param jso
	 *            the JSON object
	 */
	public DateTimeValueModel(JSONObject jso) {
		// A null object, or a key that is absent or JSON null, leaves the field at its default: 0
		// for the IDs, null for the dates and strings. A value of the wrong type throws
		// JSONException, which stops reading at that key. Fields read before it keep their values
		// and the rest stay at defaults.
		if (null != jso) {
			try {
				if (jso.has(Fields.DateTimeValueID) && !jso.isNull(Fields.DateTimeValueID)) {
					this._dateTimeValueID = jso.getInt(Fields.DateTimeValueID);
				}
				if (jso.has(Fields.RouteStructureTaskParameterID) && !jso.isNull(Fields.RouteStructureTaskParameterID)) {
					this._routeStructureTaskParameterID = jso.getInt(Fields.RouteStructureTaskParameterID);
				}
				if (jso.has(Fields.DateTimeData) && !jso.isNull(Fields.DateTimeData)) {
					// Dates travel as epoch milliseconds in a long, the same form toJSON writes.
					this._dateTimeData = new Date(jso.getLong(Fields.DateTimeData));
				}
				if (jso.has(Fields.CollectedOn) && !jso.isNull(Fields.CollectedOn)) {
					this._collectedOn = new Date(jso.getLong(Fields.CollectedOn));
				}
				if (jso.has(Fields.CollectedBy) && !jso.isNull(Fields.CollectedBy)) {
					this._collectedBy = jso.getString(Fields.CollectedBy);
				}
				if (jso.has(Fields.Comment) && !jso.isNull(Fields.Comment)) {
					this._comment = jso.getString(Fields.Comment);
				}
				if (jso.has("RowVer") && !jso.isNull("RowVer")) {
					this.setRowVer(jso.getLong("RowVer"));
				}
				if (jso.has("isChanged") && !jso.isNull("isChanged")) {
					this.setChanged(jso.getBoolean("isChanged"));
				}
				if (jso.has("isDeleted") && !jso.isNull("isDeleted")) {
					this.setDeleted(jso.getBoolean("isDeleted"));
				}
				if (jso.has("isNew") && !jso.isNull("isNew")) {
					this.setNew(jso.getBoolean("isNew"));
				}
				if (jso.has("oldId") && !jso.isNull("oldId")) {
					this.setOldId(jso.getInt("oldId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Instantiates a new DateTimeValue. From JsonNode (for Jackson)
	 * 
	 * @param jso
	 *            the JsonNode object
	 */
	public DateTimeValueModel(JsonNode jso) {
		// Follows the same rules as the JSONObject constructor. Here any Exception is caught and
		// logged, so a bad node never escapes the constructor.
		if (null != jso) {
			try {
				if (jso.has(Fields.DateTimeValueID) && jso.path(Fields.DateTimeValueID).isNull() == false) {
					this._dateTimeValueID = jso.path(Fields.DateTimeValueID).getIntValue();
				}
				if (jso.has(Fields.RouteStructureTaskParameterID) && jso.path(Fields.RouteStructureTaskParameterID).isNull() == false) {
					this._routeStructureTaskParameterID = jso.path(Fields.RouteStructureTaskParameterID).getIntValue();
				}
				if (jso.has(Fields.DateTimeData) && jso.path(Fields.DateTimeData).isNull() == false) {
					this._dateTimeData = new Date(jso.path(Fields.DateTimeData).getLongValue());
				}
				if (jso.has(Fields.CollectedOn) && jso.path(Fields.CollectedOn).isNull() == false) {
					this._collectedOn = new Date(jso.path(Fields.CollectedOn).getLongValue());
				}
				if (jso.has(Fields.CollectedBy) && jso.path(Fields.CollectedBy).isNull() == false) {
					this._collectedBy = jso.path(Fields.CollectedBy).getTextValue();
				}
				if (jso.has(Fields.Comment) && jso.path(Fields.Comment).isNull() == false) {
					this._comment = jso.path(Fields.Comment).getTextValue();
				}
				if (jso.has("RowVer") && jso.path("RowVer").isNull() == false) {
					this.setRowVer(jso.path("RowVer").getLongValue());
				}
				if (jso.has("isChanged") && jso.path("isChanged").isNull() == false) {
					this.setChanged(jso.path("isChanged").getBooleanValue());
				}
				if (jso.has("isDeleted") && jso.path("isDeleted").isNull() == false) {
					this.setDeleted(jso.path("isDeleted").getBooleanValue());
				}
				if (jso.has("isNew") && jso.path("isNew").isNull() == false) {
					this.setNew(jso.path("isNew").getBooleanValue());
				}
				if (jso.has("oldId") && jso.path("oldId").isNull() == false) {
					this.setOldId(jso.path("oldId").getIntValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Instantiates a new DateTimeValue. From Cursor.
	 * 
	 * @param crs
	 *            the cursor
	 * @param cdc
	 *            the ColumnIndexCache
	 */
	public DateTimeValueModel(Cursor crs, ColumnIndexCache cdc){
		mColumnsCache = cdc;
		loadFromCursor(crs);
	}

	/**
	 * Instantiates a new DateTimeValue. From Cursor.
	 * 
	 * @param crs
	 *            the cursor
	 */
	public DateTimeValueModel(Cursor crs) {
		// Builds a cache for this one row and clears it afterwards. To read many rows from one
		// cursor, pass a shared cache to the two-argument constructor. That constructor never
		// clears the cache, so the caller owns it.
		mColumnsCache = new ColumnIndexCache(crs);
		loadFromCursor(crs);
		mColumnsCache.clear();
	}

	/**
	 * Load the DateTimeValue from Cursor to a java object.
	 * 
	 * @param crs
	 *            the cursor
	 */
	private void loadFromCursor(Cursor crs) {
		// The cursor must already be on a row and must hold every column read here, including the
		// flag columns and RowVer. Columns are found by name, so their order in the projection
		// does not matter.
		this._dateTimeValueID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.DateTimeValueID)));
		this._routeStructureTaskParameterID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.RouteStructureTaskParameterID)));
		// Both dates are always non-null after a cursor load. A stored 0 gives a Date at the
		// epoch, which toJSON then leaves out.
		this._dateTimeData = (new Date(crs.getLong(mColumnsCache.getColumnIndex(crs, Fields.DateTimeData))));
		this._collectedOn = (new Date(crs.getLong(mColumnsCache.getColumnIndex(crs, Fields.CollectedOn))));
		this._collectedBy = (crs.getString(mColumnsCache.getColumnIndex(crs, Fields.CollectedBy)));
		this._comment = (crs.getString(mColumnsCache.getColumnIndex(crs, Fields.Comment)));
		// Flags are stored as integers; any value above 0 counts as true.
		this.setChanged(crs.getInt(mColumnsCache.getColumnIndex(crs, "isChanged")) > 0);
		this.setDeleted(crs.getInt(mColumnsCache.getColumnIndex(crs, "isDeleted")) > 0);
		this.setNew(crs.getInt(mColumnsCache.getColumnIndex(crs, "isNew")) > 0);
		this.setRowVer(crs.getLong(mColumnsCache.getColumnIndex(crs, "RowVer")));
		this.setOldId(crs.getInt(mColumnsCache.getColumnIndex(crs, "oldId")));
	}

	/**
	 * Gets the CollectedBy.
	 * 
	 * @return the CollectedBy of the DateTimeValue
	 */
	public String getCollectedBy() {
		return _collectedBy;
	}

	/**
	 * Gets the CollectedOn.
	 * 
	 * @return the CollectedOn of the DateTimeValue
	 */
	public Date getCollectedOn() {
		return _collectedOn;
	}

	/**
	 * Gets the Comment.
	 * 
	 * @return the Comment of the DateTimeValue
	 */
	public String getComment() {
		return _comment;
	}

	/**
	 * Gets the DateTimeData.
	 * 
	 * @return the DateTimeData of the DateTimeValue
	 */
	public Date getDateTimeData() {
		return _dateTimeData;
	}

	/**
	 * Gets the DateTimeValueID.
	 * 
	 * @return the DateTimeValueID of the DateTimeValue
	 */
	public int getDateTimeValueID() {
		return _dateTimeValueID;
	}

	/**
	 * Gets the fields for the SQL query.
	 * 
	 * @param excludeBaseFields
	 *            true to leave out the fields declared in TheModelFields
	 * @return array fields with names
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		// Reads the public fields of Fields by reflection, including those inherited from
		// TheModelFields. A String constant added to Fields therefore becomes a column here with
		// no further change.
		Fields ct = new Fields();
		@SuppressWarnings("rawtypes")
		Class cls = ct.getClass();
		List<String> tmpField = new ArrayList<String>();

		Field[] fields = cls.getFields();
		Field[] fieldsSuper = TheModelFields.class.getFields();
		for (Field field : fields) {
			try {
				// With excludeBaseFields true, any field whose name also appears in TheModelFields is
				// skipped. The six constants above then give six column names, provided none of
				// them shares a name with TheModelFields.
				if (excludeBaseFields == true) {
					//Check in Super Fields
					boolean isSuperField = false;
					for (Field fieldSuper : fieldsSuper) {
						String superFieldValue = fieldSuper.getName();
						if(superFieldValue.equals(field.getName())){
							isSuperField = true;
							break;
						}
					}
					if(isSuperField){
						continue;
					}
				}

				/* add just String fields */
				if (field.getType().isAssignableFrom(String.class)) {
					String tmp = (String) field.get(null);  //just call on static fields
					// Null or empty constants are skipped, so no blank column name reaches the
					// query.
					if (tmp != null && !tmp.isEmpty()) {
						tmpField.add(tmp);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
		// The order comes from reflection, which Java does not guarantee, so callers should find
		// columns by name rather than by position.
		String[] retVal = new String[tmpField.size()];
		retVal = tmpField.toArray(retVal);

		return retVal;
	}

	/**
	 * Gets the RouteStructureTaskParameterID.
	 * 
	 * @return the RouteStructureTaskParameterID of the DateTimeValue
	 */
	public int getRouteStructureTaskParameterID() {
		return _routeStructureTaskParameterID;
	}

	/**
	 * Sets the CollectedBy.
	 * 
	 * @param collectedBy
	 *            the CollectedBy of the DateTimeValue
	 */
	public void setCollectedBy(String collectedBy) {
		this._collectedBy = collectedBy;
	}

	/**
	 * Sets the CollectedOn.
	 * 
	 * @param collectedOn
	 *            the CollectedOn of the DateTimeValue
	 */ 
	public void setCollectedOn(Date collectedOn) {
		this._collectedOn = collectedOn;
	}

	/**
	 * Sets the Comment.
	 * 
	 * @param comment
	 *            the Comment of the DateTimeValue
	 */
	public void setComment(String comment) {
		this._comment = comment;
	}

	/**
	 * Sets the DateTimeData.
	 * 
	 * @param dateTimeData
	 *            the DateTimeData of the DateTimeValue
	 */
	public void setDateTimeData(Date dateTimeData) {
		this._dateTimeData = dateTimeData;
	}

	/**
	 * Sets the DateTimeValueID.
	 * 
	 * @param dateTimeValueID
	 *            the DateTimeValueID of the DateTimeValue
	 */
	public void setDateTimeValueID(int dateTimeValueID) {
		this._dateTimeValueID = dateTimeValueID;
	}

	/**
	 * Sets the RouteStructureTaskParameterID.
	 * 
	 * @param routeStructureTaskParameterID
	 *            the RouteStructureTaskParameterID of the DateTimeValue
	 */
	public void setRouteStructureTaskParameterID(int routeStructureTaskParameterID) {
		this._routeStructureTaskParameterID = routeStructureTaskParameterID;
	}

	/**
	 * Convert the DateTimeValue to a JSON object.
	 * 
	 * @return JSONObject of the DateTimeValue
	 */
	public JSONObject toJSON() {
		JSONObject jso = new JSONObject();
		try {
			jso.putOpt(Fields.DateTimeValueID, getDateTimeValueID());
			jso.putOpt(Fields.RouteStructureTaskParameterID, getRouteStructureTaskParameterID());
			// putOpt ignores a null value. A missing date, or one at or before the epoch (time <=
			// 0), is therefore left out rather than written as 0, and the JSON constructors then
			// leave that date null.
			jso.putOpt(Fields.DateTimeData, getDateTimeData() != null && getDateTimeData().getTime() > 0 ? getDateTimeData().getTime() : null);
			jso.putOpt(Fields.CollectedOn, getCollectedOn() != null && getCollectedOn().getTime() > 0 ? getCollectedOn().getTime() : null);
			// A null CollectedBy or Comment is likewise left out. The two int IDs are always
			// written, 0 included.
			jso.putOpt(Fields.CollectedBy, getCollectedBy());
			jso.putOpt(Fields.Comment, getComment());
			// Flags, RowVer and oldId are always written with put.
			jso.put("isChanged", isChanged());
			jso.put("isNew", isNew());
			jso.put("isDeleted", isDeleted());
			jso.put("RowVer", getRowVer());
			jso.put("oldId", getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return jso;
	}

	/**
	 * Convert only the primary key (DateTimeValueID) + RowVer to a JSON object.<br>
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSONOnlyIDs() {
		// Holds only the key and RowVer, with no data fields or flags.
		JSONObject jso = new JSONObject();
		try {
			jso.putOpt(Fields.DateTimeValueID, getDateTimeValueID());
			jso.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return jso;
	}
}

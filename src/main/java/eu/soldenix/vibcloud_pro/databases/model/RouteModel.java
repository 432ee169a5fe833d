/*
 * Holds one route record and converts it between three forms. The two parsing constructors read an
 * org.json JSONObject or a Jackson JsonNode, loadFromCursor reads an Android Cursor row through a
 * ColumnIndexCache, and toJSON or toJSONOnlyIDs write it back to a JSONObject. Every direction
 * uses the names in the nested Fields class, and the row version and the changed, deleted, new and
 * old-id flags go through members inherited from TheModel. getProjection derives the query's
 * column list from the same Fields constants by reflection.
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

public class RouteModel extends TheModel {
	
	private int _routeID;
	private int _clientID;
	private String _description;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;

	
	/**
	 * Column lookup cache read by loadFromCursor, so both cursor constructors set it before
	 * calling that method.
	 */
	private ColumnIndexCache mColumnsCache;
	
	public RouteModel() {
		
	}
	

	/**
	 * Copies each key only when it is present and not JSON null, so missing keys leave 0 for the
	 * ints and null for the strings and dates. A JSONException is logged and swallowed, and the
	 * fields read before the failing key keep their values.
	 */
	public RouteModel(JSONObject jo) {
		try {
			if (jo != null) {
				if (jo.has(Fields.RouteID)) {
			        if (!jo.isNull(Fields.RouteID))
						this._routeID = jo.getInt(Fields.RouteID);
				}
				if (jo.has(Fields.ClientID)) {
			        if (!jo.isNull(Fields.ClientID))
						this._clientID = jo.getInt(Fields.ClientID);
				}
				if (jo.has(Fields.Description)) {
			        if (!jo.isNull(Fields.Description))
						this._description = jo.getString(Fields.Description);
				}
				if (jo.has(Fields.CreatedBy)) {
			        if (!jo.isNull(Fields.CreatedBy))
						this._createdBy = jo.getString(Fields.CreatedBy);
				}
				// Both timestamps are read as milliseconds since the epoch, the same form toJSON
				// writes.
				if (jo.has(Fields.CreatedOn)) {
			        if (!jo.isNull(Fields.CreatedOn))
						this._createdOn = new Date(jo.getLong(Fields.CreatedOn));
				}
				if (jo.has(Fields.LastEditedBy)) {
			        if (!jo.isNull(Fields.LastEditedBy))
						this._lastEditedBy = jo.getString(Fields.LastEditedBy);
				}
				if (jo.has(Fields.LastEditedOn)) {
			        if (!jo.isNull(Fields.LastEditedOn))
						this._lastEditedOn = new Date(jo.getLong(Fields.LastEditedOn));
				}
				if (jo.has("RowVer")) {
			        if (!jo.isNull("RowVer"))
			        	setRowVer(jo.getLong("RowVer"));
				}
				if (jo.has("isChanged")) {
			        if (!jo.isNull("isChanged"))
			        	setChanged(jo.getBoolean("isChanged"));
				}
				if (jo.has("isDeleted")) {
			        if (!jo.isNull("isDeleted"))
			        	setDeleted(jo.getBoolean("isDeleted"));
				}
				if (jo.has("isNew")) {
			        if (!jo.isNull("isNew"))
			        	setNew(jo.getBoolean("isNew"));
				}
				if (jo.has("oldId")) {
			        if (!jo.isNull("oldId"))
			        	setOldId(jo.getInt("oldId"));
				}
			}
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
	}

	/**
	 * Jackson counterpart of the JSONObject constructor: has() checks that the key exists and
	 * path() is then tested for an explicit null node. Any exception is caught and logged, leaving
	 * the earlier fields set.
	 */
	public RouteModel(JsonNode jo) {
		try {
			if (jo != null) {
				if (jo.has(Fields.RouteID)) {
					if (!jo.path(Fields.RouteID).isNull())
						this._routeID = jo.path(Fields.RouteID)
								.getIntValue();
				}
				if (jo.has(Fields.ClientID)) {
					if (!jo.path(Fields.ClientID).isNull())
						this._clientID = jo.path(Fields.ClientID)
								.getIntValue();
				}
				if (jo.has(Fields.Description)) {
					if (!jo.path(Fields.Description).isNull())
						this._description = jo.path(Fields.Description)
								.getTextValue();
				}
				if (jo.has(Fields.CreatedBy)) {
					if (!jo.path(Fields.CreatedBy).isNull())
						this._createdBy = jo.path(Fields.CreatedBy).getTextValue();
				}
				if (jo.has(Fields.CreatedOn)) {
					if (!jo.path(Fields.CreatedOn).isNull())
						this._createdOn = new Date(jo.path(Fields.CreatedOn)
								.getLongValue());
				}
				if (jo.has(Fields.LastEditedBy)) {
					if (!jo.path(Fields.LastEditedBy).isNull())
						this._lastEditedBy = jo.path(Fields.LastEditedBy)
								.getTextValue();
				}
				if (jo.has(Fields.LastEditedOn)) {
					if (!jo.path(Fields.LastEditedOn).isNull())
						this._lastEditedOn = new Date(jo.path(Fields.LastEditedOn)
								.getLongValue());
				}
				if (jo.has("RowVer")) {
					if (!jo.path("RowVer").isNull())
						setRowVer(jo.path("RowVer")
								.getLongValue());
				}
				if (jo.has("isChanged")) {
					if (!jo.path("isChanged").isNull())
						setChanged(jo.path("isChanged")
								.getBooleanValue());
				}
				if (jo.has("isDeleted")) {
					if (!jo.path("isDeleted").isNull())
						setDeleted(jo.path("isDeleted")
								.getBooleanValue());
				}
				if (jo.has("isNew")) {
					if (!jo.path("isNew").isNull())
						setNew(jo.path("isNew").getBooleanValue());
				}
				if (jo.has("oldId")) {
					if (!jo.path("oldId").isNull())
						setOldId(jo.path("oldId").getIntValue());
				}
			}
		} catch (Exception e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
	}

	/**
	 * @param cursor
	 *            the row to load; column indexes are looked up through the given cache
	 */
	public RouteModel(Cursor cursor, ColumnIndexCache columnIndexCache) {
		// The caller's cache is kept and is not cleared, so it can be reused for further rows of
		// the same cursor.
		this.mColumnsCache = columnIndexCache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache only for this row and calls clear on it once loading finishes.
	 */
	public RouteModel(Cursor cursor) {
		this.mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	

	/**
	 * Every column is read without a SQL NULL check, so the cursor must hold all of them on its
	 * current row.
	 */
	private void loadFromCursor(Cursor cursor) {
		_routeID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.RouteID));
		_clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.ClientID));
		_description = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.Description));
		_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.CreatedBy));
		// Both dates are wrapped in a Date without a NULL check, so neither date field is null
		// after a cursor load.
		_createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(
				cursor, Fields.CreatedOn)));
		_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.LastEditedBy));
		_lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(
				cursor, Fields.LastEditedOn)));
		// Flags are stored as integers and only a value above 0 counts as true: 1 gives true,
		// while 0 or a negative number gives false.
		setChanged(
				cursor.getInt(mColumnsCache.getColumnIndex(cursor,
						"isChanged")) > 0);
		setDeleted(
				cursor.getInt(mColumnsCache.getColumnIndex(cursor,
						"isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				"RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"oldId")));
	}
	
	/**
	 * @return the clientID
	 */
	public int getClientID() {
		return _clientID;
	}

	/**
	 * @return the createdBy
	 */
	public String getCreatedBy() {
		return _createdBy;
	}


	/**
	 * @return the createdOn
	 */
	public Date getCreatedOn() {
		return _createdOn;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @return the lastEditedBy
	 */
	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	/**
	 * @return the lastEditedOn
	 */
	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	/**
	 * @param excludeModelFields: if true the fields declared in TheModelFields are left out
	 * @return the projection array
	 */
	public String[] getProjection(boolean excludeModelFields){
		Fields objFields = new Fields();
		List<String> listFields = new ArrayList<String>();
		// getFields includes the public constants inherited from TheModelFields and returns them
		// in no order the JVM promises, so callers should not rely on column positions.
		Field[] fields = Fields.class.getFields();
		Field[] theModelfields = TheModelFields.class.getFields();
		for (Field field : fields){
			try {
				// With the flag set, a field is skipped when TheModelFields declares a public
				// field with the same Java name; the match compares names, not values.
				if (excludeModelFields){
					boolean isTheModelField = false;
					for (Field tmField : theModelfields){
						if (tmField.getName().equals(field.getName())){
							isTheModelField = true;
							break;
						}							
					}
					if (isTheModelField)continue;
				}
				Class<?> fClass = field.getType();
				// Only String constants with non-empty values become columns. A reflection failure
				// on one field is logged and the loop continues.
				if (fClass.isAssignableFrom(String.class)){
					String fieldValue = ((String)field.get(objFields));
					if (fieldValue != null && !fieldValue.isEmpty())
						listFields.add(fieldValue);
				}
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		return listFields.toArray(new String[listFields.size()]);
	}




	/**
	 * @return the _routeID
	 */
	public int getRouteID() {
		return _routeID;
	}



	/**
	 * @param clientID the clientID to set
	 */
	public void setClientID(int clientID) {
		this._clientID = clientID;
	}



	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this._createdBy = createdBy;
	}



	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(Date createdOn) {
		this._createdOn = createdOn;
	}



	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this._description = description;
	}



	/**
	 * @param lastEditedBy the lastEditedBy to set
	 */
	public void setLastEditedBy(String lastEditedBy) {
		this._lastEditedBy = lastEditedBy;
	}



	/**
	 * @param lastEditedOn the lastEditedOn to set
	 */
	public void setLastEditedOn(Date lastEditedOn) {
		this._lastEditedOn = lastEditedOn;
	}



	/**
	 * @param routeID the routeID to set
	 */
	public void setRouteID(int routeID) {
		this._routeID = routeID;
	}



	/** 
	 * @return JSONObject corresponding to this class
	 */
	public JSONObject toJSON() {

		JSONObject jo = new JSONObject();
		try {
			// putOpt leaves out keys whose value is null, so a null description or editor name
			// produces no key; the int identifiers are always written.
			jo.putOpt(Fields.RouteID, this.getRouteID());
			jo.putOpt(Fields.ClientID, this.getClientID());
			jo.putOpt(Fields.Description, this.getDescription());
			jo.putOpt(Fields.CreatedBy, this.getCreatedBy());
			// Unlike ResponseValueModel, CreatedOn is written for any non-null Date, including a
			// time of 0 or earlier; only a null Date drops the key.
			jo.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this
					.getCreatedOn().getTime() : null);
			jo.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
			jo.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this
					.getLastEditedOn().getTime() : null);	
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
	 * @return JSONObject with only the ID and the row version
	 */
	public JSONObject toJSONOnlyIDs() {

		JSONObject jo = new JSONObject();
		try {
			// Carries only the route identifier and RowVer, without the data fields or flags.
			jo.putOpt(Fields.RouteID, this.getRouteID());
			jo.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * These constants serve both as JSON keys and as cursor column names, and getProjection reads
	 * their String values by reflection.
	 */
	public static class Fields extends TheModelFields {
		
		public static final String RouteID = "RouteID";
		public static final String ClientID = "ClientID";
		public static final String Description = "Description";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
		
	}

}

/*
 * Holds one structure task (its structure ID, description, optional duration in hours and order,
 * plus creation and edit audit data) and converts it from org.json objects, Jackson JsonNode trees
 * and a positioned Android Cursor row, and back out to JSON. The inner Fields class supplies the
 * shared key and column strings, and getProjection reflects over them to list column names.
 * TheModel's sync state (RowVer, the changed, deleted and new flags, and oldId) is read and
 * written by each conversion alongside the task's own fields. Unlike StructureStatusModel, it has
 * no Parcel form.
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

public class StructureTaskModel extends TheModel {
	
	/**
	 * Column-index lookup for loadFromCursor. It is either the caller's shared cache or a one-row
	 * cache that the one-argument cursor constructor clears afterwards. The JSON and no-argument
	 * constructors leave it unset.
	 */
	private ColumnIndexCache  mColumnsCache;
	
	/**
	 * Both IDs are primitive ints, so a missing value reads as 0, never null.
	 */
	private int _structureTaskID;
	private int _structureID;
	private String _description;
	/**
	 * Boxed so a task without a duration can stay null, and toJSON then omits it.
	 */
	private Float _durationHours;
	/**
	 * Boxed, so an absent order stays null after a JSON load and putOpt leaves it out.
	 */
	private Integer _taskOrder;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;
	
	
	/**
	 * Each constant is both a JSON key and a column name. getProjection picks up every public
	 * static String here by reflection.
	 */
	public static class Fields extends TheModelFields {
		public static final String StructureTaskID ="StructureTaskID";
		public static final String StructureID ="StructureID";
		public static final String Description ="Description";
		public static final String DurationHours ="DurationHours";
		public static final String TaskOrder ="TaskOrder";
		public static final String CreatedBy ="CreatedBy";
		public static final String CreatedOn ="CreatedOn";
		public static final String LastEditedBy ="LastEditedBy";
		public static final String LastEditedOn ="LastEditedOn";
		
	}
	
	/**
	 * Constructor
	 */
	public StructureTaskModel() {
	}
	
	/**
	 * A key is read only when it is present and not JSON null, so an absent key leaves the default
	 * (0 for the IDs, null for the boxed fields). An unconvertible value throws JSONException,
	 * which ends the remaining reads, keeps the fields already set, and is logged without being
	 * rethrown.
	 */
	public StructureTaskModel(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				
				
				if (jsonObj.has(Fields.StructureTaskID) 
						&& !jsonObj.isNull(Fields.StructureTaskID))
					this._structureTaskID = jsonObj.getInt(Fields.StructureTaskID); 
				
				if (jsonObj.has(Fields.StructureID) 
						&& !jsonObj.isNull(Fields.StructureID))
					this._structureID = jsonObj.getInt(Fields.StructureID); 
				
				if (jsonObj.has(Fields.Description) 
						&& !jsonObj.isNull(Fields.Description))
					this._description = jsonObj.getString(Fields.Description); 
				
				// The double is narrowed to float. For example, 1.5 stays exactly 1.5f, while 0.1
				// becomes the nearest float, 0.1f.
				if (jsonObj.has(Fields.DurationHours) 
						&& !jsonObj.isNull(Fields.DurationHours))
					this._durationHours = (float)jsonObj.getDouble(Fields.DurationHours); 
				
				if (jsonObj.has(Fields.TaskOrder) 
						&& !jsonObj.isNull(Fields.TaskOrder))
					this._taskOrder = jsonObj.getInt(Fields.TaskOrder); 
				
				if (jsonObj.has(Fields.CreatedBy) 
						&& !jsonObj.isNull(Fields.CreatedBy))
					this._createdBy = jsonObj.getString(Fields.CreatedBy); 
				
				if (jsonObj.has(Fields.CreatedOn) 
						&& !jsonObj.isNull(Fields.CreatedOn))
					this._createdOn = new Date(jsonObj.getLong(Fields.CreatedOn)); 
				
				if (jsonObj.has(Fields.LastEditedBy) 
						&& !jsonObj.isNull(Fields.LastEditedBy))
					this._lastEditedBy = jsonObj.getString(Fields.LastEditedBy); 
				
				if (jsonObj.has(Fields.LastEditedOn) 
						&& !jsonObj.isNull(Fields.LastEditedOn))
					this._lastEditedOn = new Date(jsonObj.getLong(Fields.LastEditedOn)); 
				
				if (jsonObj.has("RowVer") 
						&& !jsonObj.isNull("RowVer"))
					this.setRowVer(jsonObj.getLong("RowVer")); 
				
				if (jsonObj.has("isChanged") 
						&& !jsonObj.isNull("isChanged"))
					this.setChanged(jsonObj.getBoolean("isChanged"));
				
				if (jsonObj.has("isDeleted") 
						&& !jsonObj.isNull("isDeleted"))
					this.setDeleted(jsonObj.getBoolean("isDeleted"));
				
				if (jsonObj.has("isNew") 
						&& !jsonObj.isNull("isNew"))
					this.setNew(jsonObj.getBoolean("isNew"));
				
				if (jsonObj.has("oldId") 
						&& !jsonObj.isNull("oldId"))
					this.setOldId(jsonObj.getInt("oldId"));
				
				
			} catch (JSONException ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}
	
	
	/**
	 * Same present-and-not-null rule as the JSONObject constructor. Jackson's getters return
	 * defaults rather than throwing on a type mismatch, and any exception that does occur is
	 * caught, logged and ends the remaining reads.
	 */
	public StructureTaskModel(JsonNode jsonObj) {
		if (jsonObj != null) {
			try {
				
				
				if (jsonObj.has(Fields.StructureTaskID) 
						&& !jsonObj.path(Fields.StructureTaskID).isNull())
					this._structureTaskID = jsonObj.path(Fields.StructureTaskID).getIntValue(); 
				
				if (jsonObj.has(Fields.StructureID) 
						&& !jsonObj.path(Fields.StructureID).isNull())
					this._structureID = jsonObj.path(Fields.StructureID).getIntValue(); 
				
				if (jsonObj.has(Fields.Description) 
						&& !jsonObj.path(Fields.Description).isNull())
					this._description = jsonObj.path(Fields.Description).getTextValue(); 
				
				// getDoubleValue returns 0.0 for a non-numeric node, so a text duration is stored
				// as 0.0f instead of being rejected.
				if (jsonObj.has(Fields.DurationHours) 
						&& !jsonObj.path(Fields.DurationHours).isNull())
					this._durationHours = (float)jsonObj.path(Fields.DurationHours).getDoubleValue(); 
				
				if (jsonObj.has(Fields.TaskOrder) 
						&& !jsonObj.path(Fields.TaskOrder).isNull())
					this._taskOrder = jsonObj.path(Fields.TaskOrder).getIntValue(); 
				
				if (jsonObj.has(Fields.CreatedBy) 
						&& !jsonObj.path(Fields.CreatedBy).isNull())
					this._createdBy = jsonObj.path(Fields.CreatedBy).getTextValue(); 
				
				if (jsonObj.has(Fields.CreatedOn) 
						&& !jsonObj.path(Fields.CreatedOn).isNull())
					this._createdOn = new Date(jsonObj.path(Fields.CreatedOn).getLongValue()); 
				
				if (jsonObj.has(Fields.LastEditedBy) 
						&& !jsonObj.path(Fields.LastEditedBy).isNull())
					this._lastEditedBy = jsonObj.path(Fields.LastEditedBy).getTextValue(); 
				
				if (jsonObj.has(Fields.LastEditedOn) 
						&& !jsonObj.path(Fields.LastEditedOn).isNull())
					this._lastEditedOn = new Date(jsonObj.path(Fields.LastEditedOn).getLongValue()); 
				
				if (jsonObj.has("RowVer") 
						&& !jsonObj.path("RowVer").isNull())
					this.setRowVer(jsonObj.path("RowVer").getLongValue()); 
				
				if (jsonObj.has("isChanged") 
						&& !jsonObj.path("isChanged").isNull())
					this.setChanged(jsonObj.path("isChanged").getBooleanValue());
				
				if (jsonObj.has("isDeleted") 
						&& !jsonObj.path("isDeleted").isNull())
					this.setDeleted(jsonObj.path("isDeleted").getBooleanValue());
				
				if (jsonObj.has("isNew") 
						&& !jsonObj.path("isNew").isNull())
					this.setNew(jsonObj.path("isNew").getBooleanValue());
				
				if (jsonObj.has("oldId") 
						&& !jsonObj.path("oldId").isNull())
					this.setOldId(jsonObj.path("oldId").getIntValue());
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}
	
	
	
	/**
	 * Constructor with cursor
	 * @param cursor
	 */
	public StructureTaskModel(Cursor cursor, ColumnIndexCache  cache) {
		mColumnsCache = cache;
		loadFromCursor(cursor);
	}
	
	/**
	 * Constructor with cursor
	 * @param cursor
	 */
	public StructureTaskModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}
	
	
	/**
	 * Load function from cursor
	 * @param cursor
	 */
	private void loadFromCursor(Cursor cursor) {
		this._structureTaskID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureTaskID));
		this._structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureID));
		this._description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
		this._durationHours = cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.DurationHours));
		this._taskOrder = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.TaskOrder));
		this._createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
		this._createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
		this._lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
		this._lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
		this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
		this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
		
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
	
	public Float getDurationHours() {
		return this._durationHours;
	}
	
	public String getLastEditedBy() {
		return this._lastEditedBy;
	}
	
	public Date getLastEditedOn() {
		return this._lastEditedOn;
	}
	
	
	/**
	 * @desc get object fields
	 * @param excludeBaseFields skip the columns declared in TheModelFields
	 * @return column names
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		new Fields();
		List<String> columns = new ArrayList<String>();
		
		// get all fields of the Fields class...
		Field[] userFieldList = Fields.class.getFields();
		
		// get all fields of the base class...
		Field[] baseFieldList = TheModel.TheModelFields.class.getFields();
		
		// iterate through all fields...
		fieldLoop:
		for(Field f : userFieldList) {
			try {
				// ignore fields declared in TheModelFields...
				if (excludeBaseFields) {
					for(Field b : baseFieldList) {
						if (b.getName().equals(f.getName()))
							continue fieldLoop;
					}
				}
				
				if(f.getType().isAssignableFrom(String.class)) {
					String columnName = (String)f.get(null);
					if (columnName != null && !columnName.isEmpty())
						columns.add(columnName);
				}
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		
		return columns.toArray(new String[columns.size()]);
	}
	
	
	
	
	public int getStructureID() {
		return this._structureID;
	}
	
	public int getStructureTaskID() {
		return this._structureTaskID;
	}
	
	public Integer getTaskOrder() {
		return this._taskOrder;
	}
	
	
	
	public void setCreatedBy(String value) {
		this._createdBy = value;
	}
	
	public void setCreatedOn(Date value) {
		this._createdOn = value;
	}
	
	public void setDescription(String value) {
		this._description = value;
	}
	
	public void setDurationHours(Float value) {
		this._durationHours = value;
	}
	
	public void setLastEditedBy(String value) {
		this._lastEditedBy = value;
	}
	
	public void setLastEditedOn(Date value) {
		this._lastEditedOn = value;
	}
	
	public void setStructureID(int value) {
		this._structureID = value;
	}
	
	public void setStructureTaskID(int value) {
		this._structureTaskID = value;
	}
	
	public void setTaskOrder(Integer value) {
		this._taskOrder = value;
	}
	
	
	
	/**
	 * putOpt omits null values, so unset description, order, audit names and dates are absent
	 * rather than JSON null. Dates are written as epoch milliseconds, matching the constructors.
	 * The five sync entries use put and always appear.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.putOpt(Fields.StructureTaskID, this.getStructureTaskID());
			jsonObj.putOpt(Fields.StructureID, this.getStructureID());
			jsonObj.putOpt(Fields.Description, this.getDescription());
			// duration is optional; leave it out when not set
			if (this.getDurationHours() != null)
				jsonObj.put(Fields.DurationHours, this.getDurationHours().floatValue());
			jsonObj.putOpt(Fields.TaskOrder, this.getTaskOrder());
			jsonObj.putOpt(Fields.CreatedBy, this.getCreatedBy());
			jsonObj.putOpt(Fields.CreatedOn, this.getCreatedOn()!=null?this.getCreatedOn().getTime():null);
			jsonObj.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
			jsonObj.putOpt(Fields.LastEditedOn, this.getLastEditedOn()!=null?this.getLastEditedOn().getTime():null);
			
			
			jsonObj.put("isChanged", isChanged());
			jsonObj.put("isNew", isNew());
			jsonObj.put("isDeleted", isDeleted());
			jsonObj.put("RowVer", getRowVer());
			jsonObj.put("oldId", getOldId());
			
			
		} catch (JSONException ex) {
			AppTools.logError(ex);
			ex.printStackTrace();
		}
		return jsonObj;
	}
	
	
	
	/**
	 * Minimal payload: the task ID and RowVer only.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.putOpt(Fields.StructureTaskID, this.getStructureTaskID());
			jsonObj.put("RowVer", getRowVer());
			
			
		} catch (JSONException ex) {
			AppTools.logError(ex);
			ex.printStackTrace();
		}
		return jsonObj;
	}
	
	
	
}

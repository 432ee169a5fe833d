/*
 * Holds one structure status record (ID, client, code, description, color, plus creation and edit
 * audit data) and converts it between org.json objects, Jackson JsonNode trees, an Android Cursor
 * row and a Parcel. The inner Fields class supplies the key strings used by every conversion, so
 * the JSON key, the cursor column name and the projection entry for a value are the same text. The
 * sync state kept in TheModel (RowVer, the changed, deleted and new flags, and oldId) is read and
 * written in each form alongside the record's own fields. getProjection reflects over Fields to
 * produce a column-name list, which can serve as the projection of a query whose cursor then feeds
 * the cursor constructors.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class StructureStatusModel extends TheModel implements android.os.Parcelable {
	
	/**
	 * Column-index lookup used by loadFromCursor. It is either supplied by the caller, so lookups
	 * are reused across rows, or created and cleared for a single row by the one-argument cursor
	 * constructor. The JSON, Parcel and no-argument constructors leave it unset.
	 */
	private ColumnIndexCache  mColumnsCache;
	
	/**
	 * Primitive int, so a record built without an ID, or from JSON lacking one, holds 0 rather
	 * than null.
	 */
	private int _structureStatusID;
	/**
	 * Boxed so an absent client can stay null; toJSON then leaves the key out.
	 */
	private Integer _clientID;
	private String _code;
	private String _description;
	private String _createdBy;
	/**
	 * Both dates travel as epoch milliseconds in JSON and in cursor columns.
	 */
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;
	private String _color;
	
	
	/**
	 * Each constant is both a JSON key and a database column name. getProjection reads them by
	 * reflection, so any public static String added here also becomes a projected column.
	 */
	public static class Fields extends TheModelFields {
		public static final String StructureStatusID ="StructureStatusID";
		public static final String ClientID ="ClientID";
		public static final String Code ="Code";
		public static final String Description ="Description";
		public static final String CreatedBy ="CreatedBy";
		public static final String CreatedOn ="CreatedOn";
		public static final String LastEditedBy ="LastEditedBy";
		public static final String LastEditedOn ="LastEditedOn";
		public static final String Color ="Color";
		
	}
	
	/**
	 * Constructor
	 */
	public StructureStatusModel() {
	}
	
	/**
	 * A key is read only when it is present and not JSON null, so an absent key leaves the field
	 * at its default: 0 for the ID and null for the boxed fields. A value that org.json cannot
	 * convert throws JSONException. That stops the remaining reads but keeps the fields already
	 * set, and the error is logged, not rethrown.
	 */
	public StructureStatusModel(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				
				
				if (jsonObj.has(Fields.StructureStatusID) 
						&& !jsonObj.isNull(Fields.StructureStatusID))
					this._structureStatusID = jsonObj.getInt(Fields.StructureStatusID); 
				
				if (jsonObj.has(Fields.ClientID) 
						&& !jsonObj.isNull(Fields.ClientID))
					this._clientID = jsonObj.getInt(Fields.ClientID); 
				
				if (jsonObj.has(Fields.Code) 
						&& !jsonObj.isNull(Fields.Code))
					this._code = jsonObj.getString(Fields.Code); 
				
				if (jsonObj.has(Fields.Description) 
						&& !jsonObj.isNull(Fields.Description))
					this._description = jsonObj.getString(Fields.Description); 
				
				if (jsonObj.has(Fields.CreatedBy) 
						&& !jsonObj.isNull(Fields.CreatedBy))
					this._createdBy = jsonObj.getString(Fields.CreatedBy); 
				
				// Interpreted as epoch milliseconds; for example, 86400000 becomes one day after
				// 1970-01-01 UTC.
				if (jsonObj.has(Fields.CreatedOn) 
						&& !jsonObj.isNull(Fields.CreatedOn))
					this._createdOn = new Date(jsonObj.getLong(Fields.CreatedOn)); 
				
				if (jsonObj.has(Fields.LastEditedBy) 
						&& !jsonObj.isNull(Fields.LastEditedBy))
					this._lastEditedBy = jsonObj.getString(Fields.LastEditedBy); 
				
				if (jsonObj.has(Fields.LastEditedOn) 
						&& !jsonObj.isNull(Fields.LastEditedOn))
					this._lastEditedOn = new Date(jsonObj.getLong(Fields.LastEditedOn)); 
				
				if (jsonObj.has(Fields.Color) 
						&& !jsonObj.isNull(Fields.Color))
					this._color = jsonObj.getString(Fields.Color); 
				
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
	 * Follows the same present-and-not-null rule as the JSONObject constructor. Jackson's value
	 * getters return a default (0, false or null) on a type mismatch instead of throwing, so a
	 * mismatched value is stored as that default. Any other exception is caught and logged, and it
	 * ends the remaining reads.
	 */
	public StructureStatusModel(JsonNode jsonObj) {
		if (jsonObj != null) {
			try {
				
				
				if (jsonObj.has(Fields.StructureStatusID) 
						&& !jsonObj.path(Fields.StructureStatusID).isNull())
					this._structureStatusID = jsonObj.path(Fields.StructureStatusID).getIntValue(); 
				
				if (jsonObj.has(Fields.ClientID) 
						&& !jsonObj.path(Fields.ClientID).isNull())
					this._clientID = jsonObj.path(Fields.ClientID).getIntValue(); 
				
				if (jsonObj.has(Fields.Code) 
						&& !jsonObj.path(Fields.Code).isNull())
					this._code = jsonObj.path(Fields.Code).getTextValue(); 
				
				if (jsonObj.has(Fields.Description) 
						&& !jsonObj.path(Fields.Description).isNull())
					this._description = jsonObj.path(Fields.Description).getTextValue(); 
				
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
				
				if (jsonObj.has(Fields.Color) 
						&& !jsonObj.path(Fields.Color).isNull())
					this._color = jsonObj.path(Fields.Color).getTextValue(); 
				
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
	public StructureStatusModel(Cursor cursor, ColumnIndexCache  cache) {
		mColumnsCache = cache;
		loadFromCursor(cursor);
	}
	
	/**
	 * Constructor with cursor
	 * @param cursor
	 */
	public StructureStatusModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}
	
	
	/**
	 * Load function from cursor
	 * @param cursor
	 */
	private void loadFromCursor(Cursor cursor) {
		this._structureStatusID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureStatusID));
		this._clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ClientID));
		this._code = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Code));
		this._description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
		this._createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
		this._createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
		this._lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
		this._lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
		this._color = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Color));
		this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
		this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
		
	}
	
	public Integer getClientID() {
		return this._clientID;
	}
	
	public String getCode() {
		return this._code;
	}
	
	public String getColor() {
		return this._color;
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
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
		
		return columns.toArray(new String[columns.size()]);
	}
	
	
	
	
	public int getStructureStatusID() {
		return this._structureStatusID;
	}
	
	
	
	public void setClientID(Integer value) {
		this._clientID = value;
	}
	
	public void setCode(String value) {
		this._code = value;
	}
	
	public void setColor(String value) {
		this._color = value;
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
	
	public void setLastEditedBy(String value) {
		this._lastEditedBy = value;
	}
	
	public void setLastEditedOn(Date value) {
		this._lastEditedOn = value;
	}
	
	public void setStructureStatusID(int value) {
		this._structureStatusID = value;
	}
	
	
	
	/**
	 * putOpt drops a key whose value is null, so an unset client, code, description, color or date
	 * is absent rather than written as JSON null; the JSON constructors treat both cases alike.
	 * Dates go out as epoch milliseconds, matching what the constructors read. The five sync
	 * entries use put and are therefore always written.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.putOpt(Fields.StructureStatusID, this.getStructureStatusID());
			jsonObj.putOpt(Fields.ClientID, this.getClientID());
			jsonObj.putOpt(Fields.Code, this.getCode());
			jsonObj.putOpt(Fields.Description, this.getDescription());
			jsonObj.putOpt(Fields.CreatedBy, this.getCreatedBy());
			jsonObj.putOpt(Fields.CreatedOn, this.getCreatedOn()!=null?this.getCreatedOn().getTime():null);
			jsonObj.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
			jsonObj.putOpt(Fields.LastEditedOn, this.getLastEditedOn()!=null?this.getLastEditedOn().getTime():null);
			jsonObj.putOpt(Fields.Color, this.getColor());
			
			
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
	 * Minimal payload carrying only the record ID and RowVer.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			
			jsonObj.putOpt(Fields.StructureStatusID, this.getStructureStatusID());
			jsonObj.put("RowVer", getRowVer());
			
			
		} catch (JSONException ex) {
			AppTools.logError(ex);
			ex.printStackTrace();
		}
		return jsonObj;
	}
	
	
	
	/**
	 * No file descriptors are written to the Parcel, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<StructureStatusModel> CREATOR = new Parcelable.Creator<StructureStatusModel>() {
		public StructureStatusModel createFromParcel(Parcel in) {
			return new StructureStatusModel(in);
		}
		
		public StructureStatusModel[] newArray(int size) {
			return new StructureStatusModel[size];
		}
	};
	
	/**
	 * Reads must follow writeToParcel's order exactly: the ID, the seven nullable fields through
	 * the AppTools helpers, the new, changed and deleted bytes, oldId, then RowVer. Changing the
	 * order on one side but not the other shifts every later value.
	 */
	public StructureStatusModel(Parcel in) {
		_structureStatusID = 	in.readInt();
		_clientID = 	AppTools.readNullableInt(in);
		_code = 	AppTools.readNullableString(in);
		_description = 	AppTools.readNullableString(in);
		_createdBy = 	AppTools.readNullableString(in);
		_createdOn = 	AppTools.readNullableDate(in);
		_lastEditedBy = 	AppTools.readNullableString(in);
		_lastEditedOn = 	AppTools.readNullableDate(in);
		_color = 	AppTools.readNullableString(in);
		// A byte of 1 reads as true; any other byte reads as false.
		this.setNew(in.readByte() == 1);
		this.setChanged(in.readByte() == 1);
		this.setDeleted(in.readByte() == 1);
		this.setOldId(in.readInt());
		this.setRowVer(in.readLong());
	}
	
	/**
	 * This write order is the contract the Parcel constructor reads back. The flags go out as new,
	 * changed, deleted, which is a different order from the JSON one, but only the Parcel side has
	 * to match.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_structureStatusID);
		AppTools.writeNullableInt(dest,_clientID);
		AppTools.writeNullableString(dest,_code);
		AppTools.writeNullableString(dest,_description);
		AppTools.writeNullableString(dest,_createdBy);
		AppTools.writeNullableDate(dest,_createdOn);
		AppTools.writeNullableString(dest,_lastEditedBy);
		AppTools.writeNullableDate(dest,_lastEditedOn);
		AppTools.writeNullableString(dest,_color);
		dest.writeByte((byte) (isNew() ? 1 : 0)); 		// if new then 1, otherwise 0
		dest.writeByte((byte) (isChanged() ? 1 : 0));	// if changed then 1, otherwise 0
		dest.writeByte((byte) (isDeleted() ? 1 : 0));	// if deleted then 1, otherwise 0
		dest.writeInt(getOldId());
		dest.writeLong(getRowVer());
	}
	
	
}

/*
 * StructureModel holds one structure record and moves it between five forms: an Android Parcel, an
 * org.json JSONObject, a Jackson 1.x JsonNode, a database Cursor row, and back out to JSONObject
 * or Parcel. The new, changed, deleted, oldId and RowVer flags kept by TheModel travel with every
 * form next to the record's own columns. The Parcel constructor and writeToParcel must list the
 * same values in the same order. The Fields constants name the Cursor columns, and getProjection
 * turns them into a column list by reflection. The Cursor constructors need a positioned cursor
 * and set the column cache before loadFromCursor runs.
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

/**
 * The boxed Integer fields can hold null, and every conversion keeps that null. The int fields
 * fall back to 0 when a source gives no value.
 */
public class StructureModel extends TheModel implements Parcelable {
	/**
	 * Boxed so that a missing key or an SQL NULL stays null rather than turning into 0.
	 */
	private Integer _parentID; 
	private int _clientID;
	private int _structureID;
	private Integer _structureStatusID;
	private Integer _structureCriticalityID;
	private String _code;
	private String _description;
	private int _sortOrder;
	private String _objectType;
	private Integer assetClassID;
	private Integer assetTypeID;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;
	
	/**
	 * Only the two Cursor constructors set this. Every other constructor leaves it null, and
	 * loadFromCursor dereferences it on its first line.
	 */
	private ColumnIndexCache mColumnsCache;
	
	/**
	 * Android uses this static creator to rebuild instances and arrays from a Parcel. It hands
	 * reading off to the Parcel constructor.
	 */
	public static final Parcelable.Creator<StructureModel> CREATOR = new Parcelable.Creator<StructureModel>() {
		@Override
		public StructureModel createFromParcel(Parcel in) {
			return new StructureModel(in);
		}

		@Override
		public StructureModel[] newArray(int size) {
			return new StructureModel[size];
		}
	};
	
	/**
	 * Reads values in exactly the order writeToParcel writes them. A field added, removed or moved
	 * on one side only shifts every later read onto the wrong bytes. The nullable helpers from
	 * AppTools must pair with the matching writeNullable calls.
	 */
	public StructureModel(Parcel in)
	{
		super();
		_structureID = in.readInt();
		_clientID = in.readInt();
		_parentID = AppTools.readNullableInt(in);
		_structureStatusID = AppTools.readNullableInt(in);
		_structureCriticalityID = AppTools.readNullableInt(in);
		_code = AppTools.readNullableString(in);
		_description = AppTools.readNullableString(in);
		_sortOrder = in.readInt();
		_objectType = AppTools.readNullableString(in);
		assetClassID = AppTools.readNullableInt(in);
		assetTypeID = AppTools.readNullableInt(in);
		_createdBy = AppTools.readNullableString(in);
		_createdOn = AppTools.readNullableDate(in);
		_lastEditedBy = AppTools.readNullableString(in);
		_lastEditedOn = AppTools.readNullableDate(in);
		// Each flag is one byte, and only the value 1 counts as true. Reading new, changed, then
		// deleted mirrors the writing order in writeToParcel.
		setNew(in.readByte() == 1);
		setChanged(in.readByte() == 1);
		setDeleted(in.readByte() == 1);
		setOldId(in.readInt());
		setRowVer(in.readLong());
	}
	
	
	/**
	 * These constants name the database columns read by loadFromCursor, and getProjection reflects
	 * over them. Class.getFields also returns public fields inherited from TheModelFields, so
	 * those columns get projected too. Any public static String added here becomes a projected
	 * column.
	 */
	public static class Fields extends TheModelFields{
		public static final String StructureID = "StructureID";
		public static final String ClientID = "ClientID";
		public static final String ParentID = "ParentID";
		public static final String StructureStatusID = "StructureStatusID";
		public static final String StructureCriticalityID = "StructureCriticalityID";
		public static final String Code = "Code";
		public static final String Description = "Description";
		public static final String SortOrder = "SortOrder";
		public static final String ObjectType = "ObjectType";
		public static final String AssetClassID = "AssetClassID";
		public static final String AssetTypeID = "AssetTypeID";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
	}

	/**
	 * Each key is copied only when it is present and not JSON null. Absent keys leave ints at 0
	 * and objects at null. A null argument gives a model with every field at its default. If a
	 * getter throws, for example getInt on "StructureID":"abc", parsing stops at that key. Earlier
	 * fields keep their values, later ones keep their defaults, and the object is still built
	 * after the error is logged.
	 */
	public StructureModel(JSONObject jsonObject) {
		if(jsonObject != null){
			try {

				if(jsonObject.has("StructureID") && !jsonObject.isNull("StructureID")){
					_structureID = jsonObject.getInt("StructureID");
				}

				if(jsonObject.has("ClientID") && !jsonObject.isNull("ClientID")){
					_clientID = jsonObject.getInt("ClientID");
				}

				if(jsonObject.has("ParentID") && !jsonObject.isNull("ParentID")){
					_parentID = jsonObject.getInt("ParentID");
				}

				if(jsonObject.has("StructureStatusID") && !jsonObject.isNull("StructureStatusID")){
					_structureStatusID = jsonObject.getInt("StructureStatusID");
				}

				if(jsonObject.has("StructureCriticalityID") && !jsonObject.isNull("StructureCriticalityID")){
					_structureCriticalityID = jsonObject.getInt("StructureCriticalityID");
				}

				if(jsonObject.has("Code") && !jsonObject.isNull("Code")){
					_code = jsonObject.getString("Code");
				}

				if(jsonObject.has("Description") && !jsonObject.isNull("Description")){
					_description = jsonObject.getString("Description");
				}

				if(jsonObject.has("SortOrder") && !jsonObject.isNull("SortOrder")){
					_sortOrder = jsonObject.getInt("SortOrder");
				}

				if(jsonObject.has("ObjectType") && !jsonObject.isNull("ObjectType")){
					_objectType = jsonObject.getString("ObjectType");
				}

				if(jsonObject.has("AssetClassID") && !jsonObject.isNull("AssetClassID")){
					assetClassID = jsonObject.getInt("AssetClassID");
				}

				if(jsonObject.has("AssetTypeID") && !jsonObject.isNull("AssetTypeID")){
					assetTypeID = jsonObject.getInt("AssetTypeID");
				}

				if(jsonObject.has("CreatedBy") && !jsonObject.isNull("CreatedBy")){
					_createdBy = jsonObject.getString("CreatedBy");
				}

				if(jsonObject.has("CreatedOn") && !jsonObject.isNull("CreatedOn")){
					// Dates come in as epoch milliseconds, the same long that toJSON writes with
					// getTime.
					_createdOn = new Date(jsonObject.getLong("CreatedOn"));
				}

				if(jsonObject.has("LastEditedBy") && !jsonObject.isNull("LastEditedBy")){
					_lastEditedBy = jsonObject.getString("LastEditedBy");
				}

				if(jsonObject.has("LastEditedOn") && !jsonObject.isNull("LastEditedOn")){
					_lastEditedOn = new Date(jsonObject.getLong("LastEditedOn"));
				}
				
				

				//Fields from the TheModel
				if(jsonObject.has("RowVer") && !jsonObject.isNull("RowVer")){
					// These key names are written inline and are not in Fields. They must match
					// the keys toJSON writes for a round trip to keep the flags.
					setRowVer(jsonObject.getLong("RowVer"));
				}
				if(jsonObject.has("isChanged") && !jsonObject.isNull("isChanged")){
					setChanged(jsonObject.getBoolean("isChanged"));
				}
				if(jsonObject.has("isDeleted") && !jsonObject.isNull("isDeleted")){
					setDeleted(jsonObject.getBoolean("isDeleted"));
				}
				if(jsonObject.has("isNew") && !jsonObject.isNull("isNew")){
					setNew(jsonObject.getBoolean("isNew"));
				}
				if(jsonObject.has("oldId") && !jsonObject.isNull("oldId")){
					setOldId(jsonObject.getInt("oldId"));
				}

			} catch (JSONException e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		
	}	
	
	/**
	 * Follows the same rules as the JSONObject constructor, except that Jackson 1.x typed getters
	 * don't throw on a type mismatch. getIntValue and getLongValue return 0 and getTextValue
	 * returns null for a node of the wrong kind, so a field sent as text becomes 0 or null. The
	 * broad catch covers anything else thrown while reading.
	 */
	public StructureModel(JsonNode jsonNode) {
		if(jsonNode != null){
			try {

				if(jsonNode.has("StructureID") && !jsonNode.path("StructureID").isNull()){
					_structureID = jsonNode.path("StructureID").getIntValue();
				}

				if(jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull()){
					_clientID = jsonNode.path("ClientID").getIntValue();
				}

				if(jsonNode.has("ParentID") && !jsonNode.path("ParentID").isNull()){
					_parentID = jsonNode.path("ParentID").getIntValue();
				}

				if(jsonNode.has("StructureStatusID") && !jsonNode.path("StructureStatusID").isNull()){
					_structureStatusID = jsonNode.path("StructureStatusID").getIntValue(); 
				}

				if(jsonNode.has("StructureCriticalityID") && !jsonNode.path("StructureCriticalityID").isNull()){
					_structureCriticalityID = jsonNode.path("StructureCriticalityID").getIntValue();
				}

				if(jsonNode.has("Code") && !jsonNode.path("Code").isNull()){
					_code = jsonNode.path("Code").getTextValue();
				}

				if(jsonNode.has("Description") && !jsonNode.path("Description").isNull()){
					_description = jsonNode.path("Description").getTextValue();
				}

				if(jsonNode.has("SortOrder") && !jsonNode.path("SortOrder").isNull()){
					_sortOrder = jsonNode.path("SortOrder").getIntValue();
				}

				if(jsonNode.has("ObjectType") && !jsonNode.path("ObjectType").isNull()){
					_objectType = jsonNode.path("ObjectType").getTextValue();
				}

				if(jsonNode.has("AssetClassID") && !jsonNode.path("AssetClassID").isNull()){
					assetClassID = jsonNode.path("AssetClassID").getIntValue();
				}

				if(jsonNode.has("AssetTypeID") && !jsonNode.path("AssetTypeID").isNull()){
					assetTypeID = jsonNode.path("AssetTypeID").getIntValue();
				}

				if(jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull()){
					_createdBy = jsonNode.path("CreatedBy").getTextValue();
				}

				if(jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull()){
					_createdOn = new Date(jsonNode.path("CreatedOn").getLongValue());
				}

				if(jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull()){
					_lastEditedBy = jsonNode.path("LastEditedBy").getTextValue();
				}

				if(jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull()){
					_lastEditedOn = new Date(jsonNode.path("LastEditedOn").getLongValue());
				}
				
				

				//Fields from the TheModel
				if(jsonNode.has("RowVer") && !jsonNode.path("RowVer").isNull()){
					setRowVer(jsonNode.path("RowVer").getLongValue());
				}
				if(jsonNode.has("isChanged") && !jsonNode.path("isChanged").isNull()){
					setChanged(jsonNode.path("isChanged").getBooleanValue());
				}
				if(jsonNode.has("isDeleted") && !jsonNode.path("isDeleted").isNull()){
					setDeleted(jsonNode.path("isDeleted").getBooleanValue());
				}
				if(jsonNode.has("isNew") && !jsonNode.path("isNew").isNull()){
					setNew(jsonNode.path("isNew").getBooleanValue());
				}
				if(jsonNode.has("oldId") && !jsonNode.path("oldId").isNull()){
					setOldId(jsonNode.path("oldId").getIntValue());
				}

			}
			catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		
	}
	
	public StructureModel() {
		super();
	}
	
	/**
	 * Lets the caller share one ColumnIndexCache across many rows of the same cursor, so column
	 * positions are looked up only once. The caller owns that cache and decides when to clear it.
	 */
	public StructureModel(Cursor cursor, ColumnIndexCache mColumnIndexCache) {
		this.mColumnsCache = mColumnIndexCache;
		loadFromCursor(cursor);
	}
	
	/**
	 * Builds a private cache for this single row and clears it right after loading, because
	 * nothing else can reuse it.
	 */
	public StructureModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}
	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it to a valid
	 * row first. Every column index goes through the shared cache.
	 */
	private void loadFromCursor(Cursor cursor)
	{
		_structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureID));
		_clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ClientID));
		
		// isNull is checked first because getInt on a NULL column doesn't return null. Without the
		// check the distinction the Integer field keeps would be lost.
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ParentID))){
			_parentID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ParentID));
		}
		else{
			_parentID = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.StructureStatusID))){
			_structureStatusID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureStatusID));
		}
		else{
			_structureStatusID = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.StructureCriticalityID))){
			_structureCriticalityID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureCriticalityID));
		}
		else{
			_structureCriticalityID = null; 
		}
		
		// Code and ObjectType are read straight through getString, without the isNull guard the
		// other text columns get.
		_code = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Code));
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Description))){
			_description = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Description));
		}
		else{
			_description = null; 
		}
		
		// SortOrder, like StructureID and ClientID, is an int field read with no null check.
		_sortOrder = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.SortOrder));
		_objectType = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ObjectType));
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AssetClassID))){
			assetClassID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.AssetClassID));
		}
		else{
			assetClassID = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.AssetTypeID))){
			assetTypeID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.AssetTypeID));
		}
		else{
			assetTypeID = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy))){
			_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
		}
		else{
			_createdBy = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn))){
			_createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
		}
		else{
			_createdOn = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy))){
			_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
		}
		else{
			_lastEditedBy = null; 
		}
		
		if(!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn))){
			_lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
		}
		else{
			_lastEditedOn = null; 
		}
		


		//Fields from the TheModel
		setChanged( (cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0) );
		setDeleted( (cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0) );
		setNew( (cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0) );
		setRowVer( cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")) );
		setOldId( cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")) );

	}

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public Integer getAssetClassID() {
		return assetClassID;
	}

	public Integer getAssetTypeID() {
		return assetTypeID;
	}

	public int getClientID() {
		return _clientID;
	}

	public String getCode() {
		return _code;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}

	public String getDescription() {
		return _description;
	}
	
	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	public String getObjectType() {
		return _objectType;
	}

	public Integer getParentID() {
		return _parentID;
	}

	/**
	 * Builds the column list from the public static fields of Fields, including those inherited
	 * from TheModelFields. With excludeTheModelFields true, a field is skipped when its Java field
	 * name matches any TheModelFields field name. The match is on the name, not the string value.
	 * The method uses no instance state, and the column order is whatever Class.getFields returns.
	 */
	public String[] getProjection(boolean excludeTheModelFields) {
		new Fields();
		List<String> projectionItems = new ArrayList<String>();
		
		Field[] fields = Fields.class.getFields();
		Field[] generalFields = TheModelFields.class.getFields();
		
		for (Field fField : fields) {
			try {
				if(excludeTheModelFields){
					boolean isGeneralField = false;
					for (Field fieldGeneral : generalFields) {
						if(fieldGeneral.getName().equals(fField.getName())){
							isGeneralField = true;
							break;
						}
					}
					if(isGeneralField){
						continue;
					}
				}
				
				// Keeps only fields whose declared type can hold a String, and drops null or empty
				// values. If reading or casting a field fails, the error is logged and the loop
				// goes on to the next field.
				if(fField.getType().isAssignableFrom(String.class)){
					String fieldValue = (String)fField.get(null);
					if(fieldValue != null && !fieldValue.isEmpty()){
						projectionItems.add(fieldValue);
					}
				}
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		// The presized array lets toArray fill it in place and return the same array.
		String[] retValue = new String[projectionItems.size()];
		retValue = projectionItems.toArray(retValue);
		return 
				retValue;
	}
	
	public int getSortOrder() {
		return _sortOrder;
	}
	
	public Integer getStructureCriticalityID() {
		return _structureCriticalityID;
	}

	public int getStructureID() {
		return _structureID;
	}

	public Integer getStructureStatusID() {
		return _structureStatusID;
	}

	public void setAssetClassID(Integer assetClassID) {
		this.assetClassID = assetClassID;
	}

	public void setAssetTypeID(Integer assetTypeID) {
		this.assetTypeID = assetTypeID;
	}

	public void setClientID(int clientID) {
		_clientID = clientID;
	}

	public void setCode(String code) {
		_code = code;
	}

	public void setCreatedBy(String createdBy) {
		_createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		_createdOn = createdOn;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setLastEditedBy(String lastEditedBy) {
		_lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		_lastEditedOn = lastEditedOn;
	}

	public void setObjectType(String objectType) {
		_objectType = objectType;
	}

	public void setParentID(Integer parentID) {
		_parentID = parentID;
	}

	public void setSortOrder(int sortOrder) {
		_sortOrder = sortOrder;
	}

	public void setStructureCriticalityID(Integer structureCriticalityID) {
		_structureCriticalityID = structureCriticalityID;
	}

	public void setStructureID(int structureID) {
		_structureID = structureID;
	}

	public void setStructureStatusID(Integer structureStatusID) {
		_structureStatusID = structureStatusID;
	}

	/**
	 * putOpt leaves out a key whose value is null instead of writing JSON null. The JSONObject
	 * constructor treats an absent key the same way, so a null ParentID comes back null after a
	 * round trip. The int fields always appear because they are never null. Dates are written as
	 * epoch milliseconds, or left out when null.
	 */
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.putOpt("StructureID", this.getStructureID());
			jsonObject.putOpt("ClientID", this.getClientID());
			jsonObject.putOpt("ParentID", this.getParentID());
			jsonObject.putOpt("StructureStatusID", this.getStructureStatusID());
			jsonObject.putOpt("StructureCriticalityID", this.getStructureCriticalityID());
			jsonObject.putOpt("Code", this.getCode());
			jsonObject.putOpt("Description", this.getDescription());
			jsonObject.putOpt("SortOrder", this.getSortOrder());
			jsonObject.putOpt("ObjectType", this.getObjectType());
			jsonObject.putOpt("AssetClassID", this.assetClassID);
			jsonObject.putOpt("AssetTypeID", this.assetTypeID);
			jsonObject.putOpt("CreatedBy", this.getCreatedBy());
			jsonObject.putOpt("CreatedOn", this.getCreatedOn() != null ? getCreatedOn().getTime() : null);
			jsonObject.putOpt("LastEditedBy", this.getLastEditedBy());
			jsonObject.putOpt("LastEditedOn", this.getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
			
			// TheModel fields
			jsonObject.put("isChanged", this.isChanged());
			jsonObject.put("isNew", this.isNew());
			jsonObject.put("isDeleted", this.isDeleted());
			jsonObject.put("RowVer", this.getRowVer());
			jsonObject.put("oldId", this.getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}			
		return jsonObject;
	}
	
	/**
	 * Writes only the identity and the row version, for example {"StructureID":12,"RowVer":3}. It
	 * leaves out the other fields and the new, changed and deleted flags.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("StructureID", this.getStructureID());
			jsonObject.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}			
		return jsonObject;
	}

	/**
	 * The write order here is the contract the Parcel constructor reads back. Each nullable value
	 * goes through an AppTools helper whose reader counterpart is used at the same position.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(_structureID);
		out.writeInt(_clientID);
		AppTools.writeNullableInt(out, _parentID);
		AppTools.writeNullableInt(out, _structureStatusID);
		AppTools.writeNullableInt(out, _structureCriticalityID);
		AppTools.writeNullableString(out, _code);
		AppTools.writeNullableString(out, _description);
		out.writeInt(_sortOrder);
		AppTools.writeNullableString(out, _objectType);
		AppTools.writeNullableInt(out, assetClassID);
		AppTools.writeNullableInt(out, assetTypeID);
		AppTools.writeNullableString(out, _createdBy);
		AppTools.writeNullableDate(out, _createdOn);
		AppTools.writeNullableString(out, _lastEditedBy);
		AppTools.writeNullableDate(out, _lastEditedOn);
		// Booleans are written as single bytes, 1 for true and 0 for false, in the order new,
		// changed, deleted.
		out.writeByte((byte) (isNew() ? 1 : 0));
		out.writeByte((byte) (isChanged() ? 1 : 0));
		out.writeByte((byte) (isDeleted() ? 1 : 0));
		// oldId is written before RowVer, matching the setOldId and setRowVer calls at the end of
		// the Parcel constructor.
		out.writeInt(getOldId());
		out.writeLong(getRowVer());
	}
}

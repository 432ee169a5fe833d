/*
 * Holds one unit-type row (its id and a description) together with the status flags and row
 * version inherited from TheModel. A record loads from an org.json object, a Jackson JsonNode or a
 * Cursor, and is written as a full or id-only JSONObject; every path uses the key names in Fields.
 * getProjection builds a column list from those same names by reflection. The loaders apply flags
 * changed, then deleted, then new, so when several are true the last one set wins.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class UnitTypeModel extends TheModel {
	/**
	 * Inherits the base names, so reflection over this class sees seven names in all.
	 */
	public static class Fields extends TheModel.TheModelFields {
		public static final String UnitTypeID = "UnitTypeID";
		public static final String Description = "Description";	
		
	}
	
	private int _unitTypeID;
	private String _description;
	
	private ColumnIndexCache mColumnsCache;
	
	public UnitTypeModel() {
		super();
	}
	
	/**
	 * Missing or null keys keep their defaults. A JSONException is logged and ends loading,
	 * keeping whatever was read before it.
	 */
	public UnitTypeModel(JSONObject jo){
		if(jo != null){
			try{
				if(jo.has(Fields.UnitTypeID) && !jo.isNull(Fields.UnitTypeID)) {
					_unitTypeID = jo.getInt(Fields.UnitTypeID);
				}
				if(jo.has(Fields.Description) && !jo.isNull(Fields.Description)) {
					_description = jo.getString(Fields.Description);
				}
				if(jo.has(Fields.ROWVER) && !jo.isNull(Fields.ROWVER)) {
					setRowVer(jo.getLong(Fields.ROWVER));
				}
				if(jo.has(Fields.IS_CHANGED) && !jo.isNull(Fields.IS_CHANGED)) {
					setChanged(jo.getBoolean(Fields.IS_CHANGED));
				}
				if(jo.has(Fields.IS_DELETED) && !jo.isNull(Fields.IS_DELETED)) {
					setDeleted(jo.getBoolean(Fields.IS_DELETED));
				}
				if(jo.has(Fields.IS_NEW) && !jo.isNull(Fields.IS_NEW)) {
					setNew(jo.getBoolean(Fields.IS_NEW));
				}
				if(jo.has(Fields.OLD_ID) && !jo.isNull(Fields.OLD_ID)) {
					setOldId(jo.getInt(Fields.OLD_ID));
				}
			}catch(JSONException jex){
				jex.printStackTrace();
				AppTools.logError(jex);
			}
		}
	}
	
	/**
	 * Catches any exception, not only JSON errors, and logs it while keeping the fields read so
	 * far.
	 */
	public UnitTypeModel(JsonNode jn){
		if(jn != null){
			try{
				if(jn.has(Fields.UnitTypeID) && !jn.path(Fields.UnitTypeID).isNull()) {
					_unitTypeID = jn.path(Fields.UnitTypeID).getIntValue();
				}
				if(jn.has(Fields.Description) && !jn.path(Fields.Description).isNull()) {
					_description = jn.path(Fields.Description).getTextValue();
				}
				if(jn.has(Fields.ROWVER) && !jn.path(Fields.ROWVER).isNull()) {
					setRowVer(jn.path(Fields.ROWVER).getLongValue());
				}
				if(jn.has(Fields.IS_CHANGED) && !jn.path(Fields.IS_CHANGED).isNull()) {
					setChanged(jn.path(Fields.IS_CHANGED).getBooleanValue());
				}
				if(jn.has(Fields.IS_DELETED) && !jn.path(Fields.IS_DELETED).isNull()) {
					setDeleted(jn.path(Fields.IS_DELETED).getBooleanValue());
				}
				if(jn.has(Fields.IS_NEW) && !jn.path(Fields.IS_NEW).isNull()) {
					setNew(jn.path(Fields.IS_NEW).getBooleanValue());
				}
				if(jn.has(Fields.OLD_ID) && !jn.path(Fields.OLD_ID).isNull()) {
					setOldId(jn.path(Fields.OLD_ID).getIntValue());
				}
			}catch(Exception ex){
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}
	
	/**
	 * Uses a caller-owned column-index cache, so one cache can be shared across the rows of a
	 * cursor. The cursor must be positioned on a row.
	 */
	public UnitTypeModel(Cursor c, ColumnIndexCache ci){
		super();
		mColumnsCache = ci;
		loadFromCursor(c);
	}

	/**
	 * Builds its own cache for this row and clears it when loading ends.
	 */
	public UnitTypeModel(Cursor c) {
		super();
		mColumnsCache = new ColumnIndexCache(c);
		loadFromCursor(c);
		mColumnsCache.clear();
	}
	
	/**
	 * A flag column counts as true when it is above zero. With IS_CHANGED 1 and IS_NEW 1, setNew
	 * runs last and clears isChanged, so only isNew remains.
	 */
	private void loadFromCursor(Cursor c) {
		_unitTypeID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.UnitTypeID));
		_description = c.getString(mColumnsCache.getColumnIndex(c, Fields.Description));		
		setChanged(c.getInt(mColumnsCache.getColumnIndex(c, UnitTypeModel.TheModelFields.IS_CHANGED)) > 0);
		setDeleted(c.getInt(mColumnsCache.getColumnIndex(c, UnitTypeModel.TheModelFields.IS_DELETED)) > 0);
		setNew(c.getInt(mColumnsCache.getColumnIndex(c, UnitTypeModel.TheModelFields.IS_NEW)) > 0);
		setRowVer(c.getLong(mColumnsCache.getColumnIndex(c, UnitTypeModel.TheModelFields.ROWVER)));
		setOldId(c.getInt(mColumnsCache.getColumnIndex(c, UnitTypeModel.TheModelFields.OLD_ID)));
	}
	
	public String getDescription() {
		return _description;
	}
	
	/**
	 * Return String[] of UnitTypeModel.Fields names
	 * @param skipBaseFields when true, the fields inherited from TheModelFields are left out
	 * @return String[] of UnitTypeModel.Fields names
	 */
	@SuppressWarnings("rawtypes")
	public String[] getProjection(boolean skipBaseFields){
		boolean isBaseField = false;
		Field[] baseTheModelFields;
		UnitTypeModel.Fields mf = new UnitTypeModel.Fields();
		List<String> fields = new ArrayList<String>();
		
		// With skipBaseFields true the result is UnitTypeID and Description. With it false, the
		// result also holds the five base names, in an order reflection leaves unspecified.
		Field[] myFields = mf.getClass().getFields();
		baseTheModelFields = TheModel.TheModelFields.class.getFields();
		String fieldValue = "";
		for(Field f : myFields){
			try
			{
				if(skipBaseFields){
					isBaseField = false;
					for(Field bf : baseTheModelFields){
						if(bf.getName().equals(f.getName())){
							isBaseField = true;
							break;
						}
					}
				}
				if (!isBaseField){
					// Only String constants with a non-empty value become columns. An error
					// reading a field is logged and that field is skipped.
					if(f.getType().isAssignableFrom(String.class)){
						
						fieldValue = (String)f.get(null);
						if(fieldValue != null && !fieldValue.isEmpty()){
							fields.add(fieldValue);
						}
					}			
				}
			}catch(Exception ex)		{
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
		
		return fields.toArray(new String[fields.size()]);
	}
	
	public int getUnitTypeID() {
		return _unitTypeID;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public void setUnitTypeID(int unitTypeID) {
		_unitTypeID = unitTypeID;
	}
	
	/**
	 * putOpt omits a null description. The id, flags, row version and old id are always written,
	 * under the keys the JSON constructors read back.
	 */
	public JSONObject toJSON(){
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.UnitTypeID, getUnitTypeID());
			jo.putOpt(Fields.Description, getDescription());
			jo.put(Fields.IS_CHANGED, isChanged());
			jo.put(Fields.IS_NEW, isNew());
			jo.put(Fields.IS_DELETED, isDeleted());
			jo.put(Fields.ROWVER, getRowVer());
			jo.put(Fields.OLD_ID, getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * Carries only the type id and the row version.
	 */
	public JSONObject toJSONOnlyIDs(){
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.UnitTypeID, getUnitTypeID());
			jo.put(Fields.ROWVER, getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

}

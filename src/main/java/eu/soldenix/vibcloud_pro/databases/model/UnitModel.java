/*
 * Holds one unit row (id, unit-type id, symbol, name and a float ratio) on top of the shared
 * status flags and row version. A record can be filled from an org.json object, a Jackson JsonNode
 * or a database Cursor. It can be written out as a full JSONObject or as one holding only the id
 * and row version, and every path uses the key names in Fields. The loaders apply the flags
 * changed, then deleted, then new; because each setter clears the others on a change, a later true
 * flag overrides an earlier one.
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

public class UnitModel extends TheModel {
	/**
	 * Unit column and key names. Because this class inherits the base names, reflection over it
	 * sees both sets.
	 */
	public static class Fields  extends TheModel.TheModelFields{
		public static final String UnitID = "UnitID";
		public static final String UnitTypeID = "UnitTypeID";
		public static final String Symbol = "Symbol";
		public static final String Name = "Name";
		public static final String Ratio = "Ratio";				
	}
	
	private int _unitID;
	private int _unitTypeID;
	private String _symbol;
	private String _name;
	private float _ratio;
	
	private ColumnIndexCache mColumnsCache;
	
	public UnitModel() {
		super();
	}
	
	/**
	 * Absent or null keys keep their defaults (0, null, 0f, false). A JSONException, such as a
	 * non-numeric UnitID, is logged and ends loading early: fields read before it stay set and the
	 * rest keep their defaults.
	 */
	public UnitModel(JSONObject jo){
		if(jo != null){
			try{
				if(jo.has(Fields.UnitID) && !jo.isNull(Fields.UnitID)) {
					_unitID = jo.getInt(Fields.UnitID);
				}
				if(jo.has(Fields.UnitTypeID) && !jo.isNull(Fields.UnitTypeID)) {
					_unitTypeID = jo.getInt(Fields.UnitTypeID);
				}
				if(jo.has(Fields.Symbol) && !jo.isNull(Fields.Symbol)) {
					_symbol = jo.getString(Fields.Symbol);
				}
				if(jo.has(Fields.Name) && !jo.isNull(Fields.Name)) {
					_name = jo.getString(Fields.Name);
				}
				if(jo.has(Fields.Ratio) && !jo.isNull(Fields.Ratio)) {
					_ratio = (float)jo.getDouble(Fields.Ratio);
				}
				if(jo.has(Fields.ROWVER) && !jo.isNull(Fields.ROWVER)) {
					setRowVer(jo.getLong(Fields.ROWVER));
				}
				// With isChanged and isNew both true, setNew(true) later clears isChanged, leaving
				// only isNew. A false value for a flag that is already false clears nothing.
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
	 * Applies the same key rules as the JSONObject constructor, but catches any exception, logs it
	 * and keeps the fields read so far.
	 */
	public UnitModel(JsonNode jn){
		if(jn != null){
			try{
				if(jn.has(Fields.UnitID) && !jn.path(Fields.UnitID).isNull()) {
					_unitID = jn.path(Fields.UnitID).getIntValue();
				}
				if(jn.has(Fields.UnitTypeID) && !jn.path(Fields.UnitTypeID).isNull()) {
					_unitTypeID = jn.path(Fields.UnitTypeID).getIntValue();
				}
				if(jn.has(Fields.Symbol) && !jn.path(Fields.Symbol).isNull()) {
					_symbol = jn.path(Fields.Symbol).getTextValue();
				}
				if(jn.has(Fields.Name) && !jn.path(Fields.Name).isNull()) {
					_name = jn.path(Fields.Name).getTextValue();
				}
				if(jn.has(Fields.Ratio) && !jn.path(Fields.Ratio).isNull()) {
					_ratio = (float)jn.path(Fields.Ratio).getDoubleValue();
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
	 * The caller supplies the column-index cache, so one cache can serve many rows of a cursor.
	 * The cursor must already be positioned on a row.
	 */
	public UnitModel(Cursor c, ColumnIndexCache ci){
		super();
		mColumnsCache = ci;
		loadFromCursor(c);
	}

	/**
	 * Builds a cache for this single row and clears it once loading is done.
	 */
	public UnitModel(Cursor c) {
		super();
		mColumnsCache = new ColumnIndexCache(c);
		loadFromCursor(c);
		mColumnsCache.clear();

	}

	/**
	 * Column lookups go through mColumnsCache, so both cursor constructors set it before calling
	 * this. A flag column counts as true for any value above zero.
	 */
	private void loadFromCursor(Cursor c) {
		_unitID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.UnitID));
		_unitTypeID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.UnitTypeID));
		_symbol = c.getString(mColumnsCache.getColumnIndex(c, Fields.Symbol));
		_name = c.getString(mColumnsCache.getColumnIndex(c, Fields.Name));
		_ratio = c.getFloat(mColumnsCache.getColumnIndex(c, Fields.Ratio));
		setChanged(c.getInt(mColumnsCache.getColumnIndex(c, UnitModel.TheModelFields.IS_CHANGED)) > 0);
		setDeleted(c.getInt(mColumnsCache.getColumnIndex(c, UnitModel.TheModelFields.IS_DELETED)) > 0);
		setNew(c.getInt(mColumnsCache.getColumnIndex(c, UnitModel.TheModelFields.IS_NEW)) > 0);
		setRowVer(c.getLong(mColumnsCache.getColumnIndex(c, UnitModel.TheModelFields.ROWVER)));
		setOldId(c.getInt(mColumnsCache.getColumnIndex(c, UnitModel.TheModelFields.OLD_ID)));
	}
	
	public String getName() {
		return _name;
	}
	
	/**
	 * Return String[] of UnitModel.Fields names
	 * @param skipBaseFields when true, the fields inherited from TheModelFields are left out
	 * @return String[] of UnitModel.Fields names
	 */
	@SuppressWarnings("rawtypes")
	public String[] getProjection(boolean skipBaseFields){
		boolean isBaseField = false;
		Field[] baseTheModelFields;
		UnitModel.Fields mf = new UnitModel.Fields();
		List<String> fields = new ArrayList<String>();
		
		// getFields also returns the five public fields inherited from TheModelFields. With
		// skipBaseFields false the result has ten names; with it true, only UnitID, UnitTypeID,
		// Symbol, Name and Ratio remain. Reflection does not fix their order.
		Field[] myFields = mf.getClass().getFields();
		baseTheModelFields = TheModel.TheModelFields.class.getFields();
		String fieldValue = "";
		for(Field f : myFields){
			try
			{
				// Base fields are matched by Java field name. isBaseField is reset only here, so
				// it stays false for every field when skipping is off.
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
					if(f.getType().isAssignableFrom(String.class)){
						
						// The fields are static, so no instance is needed to read them. A failed
						// read is logged and the loop moves on.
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
	
	public float getRatio() {
		return _ratio;
	}
	
	public String getSymbol() {
		return _symbol;
	}
	
	public int getUnitID() {
		return _unitID;
	}
	
	public int getUnitTypeID() {
		return _unitTypeID;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setRatio(float ratio) {
		_ratio = ratio;
	}
	
	public void setSymbol(String symbol) {
		_symbol = symbol;
	}
	
	public void setUnitID(int unitID) {
		_unitID = unitID;
	}
	
	public void setUnitTypeID(int unitTypeID) {
		_unitTypeID = unitTypeID;
	}
	
	/**
	 * putOpt leaves out Symbol and Name when they are null, while the numbers are always written.
	 * A NaN or infinite ratio makes put throw, and after the catch the returned object holds only
	 * the keys written before Ratio.
	 */
	public JSONObject toJSON(){
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.UnitID, getUnitID());
			jo.putOpt(Fields.UnitTypeID, getUnitTypeID());
			jo.putOpt(Fields.Symbol, getSymbol());
			jo.putOpt(Fields.Name, getName());
			jo.put(Fields.Ratio, getRatio());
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
	
	public JSONObject toJSONOnlyIDs(){
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.UnitID, getUnitID());
			jo.put(Fields.ROWVER, getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

	
}

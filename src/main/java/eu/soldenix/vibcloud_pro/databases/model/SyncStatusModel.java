/*
 * Holds one sync status row, with id, instance, user, table name and a status flag. It is filled
 * from a Cursor row or an org.json object, and getProjection lists its column names by reflection
 * over Fields.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;

public class SyncStatusModel extends TheModel {

	private int _id;
	private int _instancesID;
	private int _userID;
	private String _tableName;
	private boolean _status;

	public int getId() {
		return _id;
	}

	public int getInstancesID() {
		return _instancesID;
	}

	/**
	 * Fields does not extend TheModelFields, so with withoutBaseFields false this returns the five
	 * column names of Fields, in whatever order reflection gives. When withoutBaseFields is true,
	 * only names also found in TheModelFields are dropped.
	 */
	public String[] getProjection(boolean withoutBaseFields) {
		Fields fields = new Fields();
		List<String> fieldsList = new ArrayList<String>();
		
		Field[] fieldsAll = Fields.class.getFields();
		Field[] fieldsBaseModel = TheModel.TheModelFields.class.getFields();
		
		for (Field f : fieldsAll) {
			try {
				if(withoutBaseFields){
					boolean _continue = false;
					for(Field fBase: fieldsBaseModel)
					{
						if(fBase.getName().equals(f.getName())) {
							_continue = true;
							break;
						}
					}
					if(_continue) {
						continue;
					}
				}
				
				if (f.getType().isAssignableFrom(String.class)) {
					String fieldVal = ((String) f.get(fields));
					if(fieldVal != null && !fieldVal.isEmpty()){
						fieldsList.add(fieldVal);
					}
				}
				
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
		
		return fieldsList.toArray(new String[fieldsList.size()]);
	}

	public boolean getStatus() {
		return _status;
	}

	public String getTableName() {
		return _tableName;
	}

	public int getUserID() {
		return _userID;
	}

	/**
	 * Looks up each column by name on every call, with no index cache, and the cursor must be on a
	 * row. Status is an integer column where any value above 0 means true.
	 */
	public void loadFromCursor(Cursor cursor) {
		_id = cursor.getInt(cursor.getColumnIndex(Fields.ID));
		_instancesID = cursor.getInt(cursor.getColumnIndex(Fields.INSTANCESID));
		_userID = cursor.getInt(cursor.getColumnIndex(Fields.USERID));
		_tableName = cursor.getString(cursor.getColumnIndex(Fields.TABLENAME));
		_status = (cursor.getInt(cursor.getColumnIndex(Fields.STATUS)) > 0);
	}

	/**
	 * Copies only the keys that are present and leaves the other fields unchanged. A key present
	 * with a JSON null makes getInt or getBoolean throw. The exception is logged, and that field
	 * and every later one keep their previous values.
	 */
	public void loadFromJSON(JSONObject json) {
		if (json != null) {
			try {
				if (json.has(Fields.ID)) {
					_id = json.getInt(Fields.ID);
				}
				if (json.has(Fields.INSTANCESID)) {
					_instancesID = json.getInt(Fields.INSTANCESID);
				}
				if (json.has(Fields.USERID)) {
					_userID = json.getInt(Fields.USERID);
				}
				if (json.has(Fields.TABLENAME)) {
					_tableName = json.getString(Fields.TABLENAME);
				}
				if (json.has(Fields.STATUS)) {
					_status = json.getBoolean(Fields.STATUS);
				}
			} catch (JSONException e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	public void setId(int value) {
		_id = value;
	}

	public void setInstancesID(int value) {
		_instancesID = value;
	}

	public void setStatus(boolean value) {
		_status = value;
	}

	public void setTableName(String value) {
		_tableName = value;
	}

	public void setUserID(int value) {
		_userID = value;
	}

	/**
	 * These names serve as both column names and JSON keys; ID maps to the _id column.
	 */
	public static final class Fields {

		public static final String ID = "_id";
		public static final String INSTANCESID = "instancesID";
		public static final String USERID = "userID";
		public static final String TABLENAME = "tableName";
		public static final String STATUS = "status";
	}

}

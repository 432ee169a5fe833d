/*
 * Holds a role row with its instance and account identifiers and converts it between an Android
 * Cursor row, a JSONObject and back. Unlike the other models it does not extend TheModel and
 * carries no row version or change flags. It has no constructors of its own: an instance is filled
 * by calling loadFromCursor or loadFromJSON on it.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;

public class RolesModel {
	
	private int _id;
	private int _instancesID;
	private int _accountsID;
	private String _roleID;
	private String _roleName;
	
	public int getID() {
		return _id;
	}
	
	/**
	 * @return the projection array
	 */
	public String[] getProjection(boolean includeModelFields){
		// Field.get reads the static constant values, so objFields only fills the instance
		// argument. getFields returns the fields in no promised order, and null or empty values
		// are dropped.
		Fields objFields = new Fields();
		List<String> listFields = new ArrayList<String>();
		Field[] fields = Fields.class.getFields();
		
		for (Field field : fields){
			try {
				Class<?> fClass = field.getType();
				if (fClass.isAssignableFrom(String.class)){
					String fieldValue = ((String)field.get(objFields));
					if (fieldValue != null && !fieldValue.isEmpty())
						listFields.add(fieldValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return listFields.toArray(new String[listFields.size()]);
	}
	
	/**
	 * @return the _accountsID
	 */
	public int getaccountsID() {
		return _accountsID;
	}
	
	/**
	 * @return the _instancesID
	 */
	public int getinstancesID() {
		return _instancesID;
	}
	
	/**
	 * @return the _roleID
	 */
	public String getroleID() {
		return _roleID;
	}
	
	/**
	 * @return the _roleName
	 */
	public String getroleName() {
		return _roleName;
	}
	
	// load fields from the current cursor row
	public void loadFromCursor(Cursor c) {
		// Looks up each column by name, so the cursor must sit on a row holding all five columns;
		// Cursor.getColumnIndex returns -1 for a missing one.
		_id = c.getInt(c.getColumnIndex(Fields.ID));
		_instancesID = c.getInt(c.getColumnIndex(Fields.INSTANCESID));
		_accountsID = c.getInt(c.getColumnIndex(Fields.ACCOUNTSID));
		_roleID = c.getString(c.getColumnIndex(Fields.ROLEID));
		_roleName = c.getString(c.getColumnIndex(Fields.ROLENAME));
	}

	// load fields from a JSON object
	public void loadFromJSON(JSONObject jo) {
		// Only keys that are present and not JSON null are copied, so calling this on a filled
		// instance overwrites just those fields. A JSONException is logged, and the fields read
		// before it stay set.
		try {
			if (jo != null) {
				if (jo.has(Fields.ID)) {
			        if (!jo.isNull(Fields.ID))
						this._id = jo.getInt(Fields.ID);
				}
				if (jo.has(Fields.INSTANCESID)) {
			        if (!jo.isNull(Fields.INSTANCESID))
						this._instancesID = jo.getInt(Fields.INSTANCESID);
				}
				if (jo.has(Fields.ACCOUNTSID)) {
			        if (!jo.isNull(Fields.ACCOUNTSID))
						this._accountsID = jo.getInt(Fields.ACCOUNTSID);
				}
				if (jo.has(Fields.ROLEID)) {
			        if (!jo.isNull(Fields.ROLEID))
						this._roleID = jo.getString(Fields.ROLEID);
				}
				if (jo.has(Fields.ROLENAME)) {
			        if (!jo.isNull(Fields.ROLENAME))
						this._roleName = jo.getString(Fields.ROLENAME);
				}
			}
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @param id : the id to set
	 */
	public void setId(int id) {
		this._id = id;
	}

	/**
	 * @param accountsID
	 *            the _accountsID to set
	 */
	public void setaccountsID(int accountsID) {
		this._accountsID = accountsID;
	}
	
	/**
	 * @param instancesID
	 *            the _instancesID to set
	 */
	public void setinstancesID(int instancesID) {
		this._instancesID = instancesID;
	}
	
	/**
	 * @param roleID
	 *            the _roleID to set
	 */
	public void setroleID(String roleID) {
		this._roleID = roleID;
	}
	
	/**
	 * @param roleName
	 *            the _roleName to set
	 */
	public void setroleName(String roleName) {
		this._roleName = roleName;
	}
	
	/** 
	 * @return JSONObject corresponding to this class
	 */
	public JSONObject toJSON() {

		JSONObject jo = new JSONObject();
		try {
			// Uses put rather than putOpt. With org.json, put with a null value removes the key,
			// so a null roleID or roleName is absent from the output.
			jo.put(Fields.ID, this.getID());
			jo.put(Fields.INSTANCESID, this.getinstancesID());
			jo.put(Fields.ACCOUNTSID, this.getaccountsID());
			jo.put(Fields.ROLEID, this.getroleID());
			jo.put(Fields.ROLENAME, this.getroleName());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

	/** 
	 * @return JSONObject with the ID fields only
	 */
	public JSONObject toJSONOnlyIDs() {

		JSONObject jo = new JSONObject();
		try {
			// Includes every identifier, the string roleID among them, but leaves out roleName.
			jo.put(Fields.ID, this.getID());
			jo.put(Fields.INSTANCESID, this.getinstancesID());
			jo.put(Fields.ACCOUNTSID, this.getaccountsID());
			jo.put(Fields.ROLEID, this.getroleID());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * These names serve both as cursor column names and as JSON keys; ID maps to the column "_id".
	 */
	public static class Fields{
		public static final String ID = "_id";
		public static final String INSTANCESID = "instancesID";
		public static final String ACCOUNTSID = "accountsID";
		public static final String ROLEID = "roleID";
		public static final String ROLENAME = "roleName";
	}

}

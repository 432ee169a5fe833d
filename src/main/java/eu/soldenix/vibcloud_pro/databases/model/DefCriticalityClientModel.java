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

/**
 * The Class - DefCriticalityClient
 *
 */
public class DefCriticalityClientModel extends TheModel {

	private int _defCriticalityClientID;
	private int _structureCriticalityID;
	private int _clientID;
	/**
	 * Filled only by the Cursor constructors, which look up column indexes by name through it. It
	 * stays null otherwise.
	 */
	private ColumnIndexCache mColumnsCache; // Nur für SqlLite

	/**
	 * The Class Fields. For providers.
	 */
	public static class Fields extends TheModelFields {

		public static final String DefCriticalityClientID = "DefCriticalityClientID";
		public static final String StructureCriticalityID = "StructureCriticalityID";
		public static final String ClientID = "ClientID";

	}

	/**
	 * Instantiates a new DefCriticalityClient.
	 * 
	 */
	public DefCriticalityClientModel() {
	}

	/**
	 * Instantiates a new DefCriticalityClient. From JSON.
	 * 
	 * @param jso
	 *            the JSON object
	 */
	public DefCriticalityClientModel(JSONObject jso) {
		// An absent or JSON-null key leaves its field unchanged: 0 for the IDs, defaults for the
		// flags. A value of the wrong type throws JSONException at that key. Everything read
		// before it is kept and everything after keeps its default.
		if (null != jso) {
			try {
				if (jso.has(Fields.DefCriticalityClientID) && !jso.isNull(Fields.DefCriticalityClientID)) {
					this._defCriticalityClientID = jso.getInt(Fields.DefCriticalityClientID);
				}
				if (jso.has(Fields.StructureCriticalityID) && !jso.isNull(Fields.StructureCriticalityID)) {
					this._structureCriticalityID = jso.getInt(Fields.StructureCriticalityID);
				}
				if (jso.has(Fields.ClientID) && !jso.isNull(Fields.ClientID)) {
					this._clientID = jso.getInt(Fields.ClientID);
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
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Instantiates a new DefCriticalityClient. From JsonNode (for Jackson)
	 * 
	 * @param jso
	 *            the JsonNode object
	 */
	public DefCriticalityClientModel(JsonNode jso) {
		// Same handling as the JSONObject constructor, except that every Exception is caught and
		// logged, so this constructor never throws.
		if (null != jso) {
			try {
				if (jso.has(Fields.DefCriticalityClientID) && jso.path(Fields.DefCriticalityClientID).isNull() == false) {
					this._defCriticalityClientID = jso.path(Fields.DefCriticalityClientID).getIntValue();
				}
				if (jso.has(Fields.StructureCriticalityID) && jso.path(Fields.StructureCriticalityID).isNull() == false) {
					this._structureCriticalityID = jso.path(Fields.StructureCriticalityID).getIntValue();
				}
				if (jso.has(Fields.ClientID) && jso.path(Fields.ClientID).isNull() == false) {
					this._clientID = jso.path(Fields.ClientID).getIntValue();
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
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Instantiates a new DefCriticalityClient. From Cursor.
	 * 
	 * @param crs
	 *            the cursor
	 * @param cdc
	 *            the ColumnIndexCache
	 */
	public DefCriticalityClientModel(Cursor crs, ColumnIndexCache cdc){
		mColumnsCache = cdc;
		loadFromCursor(crs);
	}

	/**
	 * Instantiates a new DefCriticalityClient. From Cursor.
	 * 
	 * @param crs
	 *            the cursor
	 */
	public DefCriticalityClientModel(Cursor crs) {
		// Creates a cache just for this row and clears it once the row is read. When many rows
		// come from one cursor, the two-argument constructor lets one cache be reused. That
		// constructor does not clear it, so the caller owns it.
		mColumnsCache = new ColumnIndexCache(crs);
		loadFromCursor(crs);
		mColumnsCache.clear();
	}

	/**
	 * Load the DefCriticalityClient from Cursor to a java object.
	 * 
	 * @param crs
	 *            the cursor
	 */
	private void loadFromCursor(Cursor crs) {
		// The cursor must sit on a row and include every column read below, the flag columns and
		// RowVer among them. Each is found by name, so projection order is irrelevant.
		this._defCriticalityClientID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.DefCriticalityClientID)));
		this._structureCriticalityID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.StructureCriticalityID)));
		this._clientID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.ClientID)));
		// Flags are integer columns; any value above 0 reads as true.
		this.setChanged(crs.getInt(mColumnsCache.getColumnIndex(crs, "isChanged")) > 0);
		this.setDeleted(crs.getInt(mColumnsCache.getColumnIndex(crs, "isDeleted")) > 0);
		this.setNew(crs.getInt(mColumnsCache.getColumnIndex(crs, "isNew")) > 0);
		this.setRowVer(crs.getLong(mColumnsCache.getColumnIndex(crs, "RowVer")));
		this.setOldId(crs.getInt(mColumnsCache.getColumnIndex(crs, "oldId")));
	}

	/**
	 * Gets the ClientID.
	 * 
	 * @return the ClientID of the DefCriticalityClient
	 */
	public int getClientID() {
		return _clientID;
	}

	/**
	 * Gets the DefCriticalityClientID.
	 * 
	 * @return the DefCriticalityClientID of the DefCriticalityClient
	 */
	public int getDefCriticalityClientID() {
		return _defCriticalityClientID;
	}

	/**
	 * Gets the fields for the SQL query.
	 * 
	 * @param excludeBaseFields
	 *            true to leave out the fields declared in TheModelFields
	 * @return array fields with names
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		// Collects the public fields of Fields, inherited TheModelFields constants included, by
		// reflection. A String constant added to Fields is projected with no other change.
		Fields ct = new Fields();
		@SuppressWarnings("rawtypes")
		Class cls = ct.getClass();
		List<String> tmpField = new ArrayList<String>();

		Field[] fields = cls.getFields();
		Field[] fieldsSuper = TheModelFields.class.getFields();
		for (Field field : fields) {
			try {
				// When excludeBaseFields is true, fields named like a TheModelFields field are
				// skipped. The three constants above then yield three columns, unless one of them
				// shares a name with TheModelFields.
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
					// Null or empty values never become column names.
					if (tmp != null && !tmp.isEmpty()) {
						tmpField.add(tmp);
					}
				}
			} catch (Exception ex) {
				AppTools.logError(ex);
				ex.printStackTrace();
			}
		}
		// The order follows reflection, which is not guaranteed, so match columns by name.
		String[] retVal = new String[tmpField.size()];
		retVal = tmpField.toArray(retVal);

		return retVal;
	}

	/**
	 * Gets the StructureCriticalityID.
	 * 
	 * @return the StructureCriticalityID of the DefCriticalityClient
	 */
	public int getStructureCriticalityID() {
		return _structureCriticalityID;
	}

	/**
	 * Sets the ClientID.
	 * 
	 * @param clientID
	 *            the ClientID of the DefCriticalityClient
	 */
	public void setClientID(int clientID) {
		this._clientID = clientID;
	}

	/**
	 * Sets the DefCriticalityClientID.
	 * 
	 * @param defCriticalityClientID
	 *            the DefCriticalityClientID of the DefCriticalityClient
	 */
	public void setDefCriticalityClientID(int defCriticalityClientID) {
		this._defCriticalityClientID = defCriticalityClientID;
	}

	/**
	 * Sets the StructureCriticalityID.
	 * 
	 * @param structureCriticalityID
	 *            the StructureCriticalityID of the DefCriticalityClient
	 */
	public void setStructureCriticalityID(int structureCriticalityID) {
		this._structureCriticalityID = structureCriticalityID;
	}

	/**
	 * Convert the DefCriticalityClient to a JSON object.
	 * 
	 * @return JSONObject of the DefCriticalityClient
	 */
	public JSONObject toJSON() {
		JSONObject jso = new JSONObject();
		try {
			// These IDs are ints and are therefore always written by putOpt, with an unset ID sent
			// as 0.
			jso.putOpt(Fields.DefCriticalityClientID, getDefCriticalityClientID());
			jso.putOpt(Fields.StructureCriticalityID, getStructureCriticalityID());
			jso.putOpt(Fields.ClientID, getClientID());
			// Flags, RowVer and oldId are always written.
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
	 * Convert only the primary key (DefCriticalityClientID) + RowVer to a JSON object.<br>
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSONOnlyIDs() {
		// Holds only the key and RowVer, without the other IDs or the flags.
		JSONObject jso = new JSONObject();
		try {
			jso.putOpt(Fields.DefCriticalityClientID, getDefCriticalityClientID());
			jso.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return jso;
	}
}

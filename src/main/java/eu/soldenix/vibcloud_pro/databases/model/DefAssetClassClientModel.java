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
 * The Class - DefAssetClassClient
 *
 */
public class DefAssetClassClientModel extends TheModel {

	private int _defAssetClassClientID;
	private int _assetClassID;
	private int _clientID;
	/**
	 * Used only by the Cursor constructors to find column indexes by name. It is null for objects
	 * built from JSON or with no arguments.
	 */
	private ColumnIndexCache mColumnsCache; // Nur für SqlLite

	/**
	 * The Class Fields. For providers.
	 */
	public static class Fields extends TheModelFields {

		public static final String DefAssetClassClientID = "DefAssetClassClientID";
		public static final String AssetClassID = "AssetClassID";
		public static final String ClientID = "ClientID";

	}

	/**
	 * Instantiates a new DefAssetClassClient.
	 * 
	 */
	public DefAssetClassClientModel() {
	}

	/**
	 * Instantiates a new DefAssetClassClient. From JSON.
	 * 
	 * @param jso
	 *            the JSON object
	 */
	public DefAssetClassClientModel(JSONObject jso) {
		// A missing or JSON-null key keeps the field default, which is 0 for the IDs. A wrongly
		// typed value throws JSONException and stops reading there. Earlier fields keep what was
		// read and later ones stay at defaults.
		if (null != jso) {
			try {
				if (jso.has(Fields.DefAssetClassClientID) && !jso.isNull(Fields.DefAssetClassClientID)) {
					this._defAssetClassClientID = jso.getInt(Fields.DefAssetClassClientID);
				}
				if (jso.has(Fields.AssetClassID) && !jso.isNull(Fields.AssetClassID)) {
					this._assetClassID = jso.getInt(Fields.AssetClassID);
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
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Instantiates a new DefAssetClassClient. From JsonNode (for Jackson)
	 * 
	 * @param jso
	 *            the JsonNode object
	 */
	public DefAssetClassClientModel(JsonNode jso) {
		// Same rules as the JSONObject constructor, but any Exception is caught and logged, so
		// construction never throws.
		if (null != jso) {
			try {
				if (jso.has(Fields.DefAssetClassClientID) && jso.path(Fields.DefAssetClassClientID).isNull() == false) {
					this._defAssetClassClientID = jso.path(Fields.DefAssetClassClientID).getIntValue();
				}
				if (jso.has(Fields.AssetClassID) && jso.path(Fields.AssetClassID).isNull() == false) {
					this._assetClassID = jso.path(Fields.AssetClassID).getIntValue();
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
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Instantiates a new DefAssetClassClient. From Cursor,
	 * with a ColumnIndexCache given by the caller.
	 * 
	 * @param crs
	 *            the cursor
	 * @param cdc
	 *            the ColumnIndexCache
	 */
	public DefAssetClassClientModel(Cursor crs, ColumnIndexCache cdc){
		mColumnsCache = cdc;
		loadFromCursor(crs);
	}

	/**
	 * Instantiates a new DefAssetClassClient. From Cursor,
	 * with a ColumnIndexCache made for this record only.
	 * 
	 * @param crs
	 *            the cursor
	 */
	public DefAssetClassClientModel(Cursor crs) {
		// This cache serves a single row and is cleared straight after. For many rows from one
		// cursor, share a cache through the two-argument constructor, which leaves clearing to the
		// caller.
		mColumnsCache = new ColumnIndexCache(crs);
		loadFromCursor(crs);
		mColumnsCache.clear();
	}

	/**
	 * Load the DefAssetClassClient from Cursor to a java object.
	 * 
	 * @param crs
	 *            the cursor
	 */
	private void loadFromCursor(Cursor crs) {
		// Needs a cursor positioned on a row whose columns include every name read here, the flag
		// columns and RowVer as well. Lookups are by name, not by position.
		this._defAssetClassClientID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.DefAssetClassClientID)));
		this._assetClassID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.AssetClassID)));
		this._clientID = (crs.getInt(mColumnsCache.getColumnIndex(crs, Fields.ClientID)));
		// Flags are stored as integers and read as true for any value above 0.
		this.setChanged(crs.getInt(mColumnsCache.getColumnIndex(crs, "isChanged")) > 0);
		this.setDeleted(crs.getInt(mColumnsCache.getColumnIndex(crs, "isDeleted")) > 0);
		this.setNew(crs.getInt(mColumnsCache.getColumnIndex(crs, "isNew")) > 0);
		this.setRowVer(crs.getLong(mColumnsCache.getColumnIndex(crs, "RowVer")));
		this.setOldId(crs.getInt(mColumnsCache.getColumnIndex(crs, "oldId")));
	}

	/**
	 * Gets the AssetClassID.
	 * 
	 * @return the AssetClassID of the DefAssetClassClient
	 */
	public int getAssetClassID() {
		return _assetClassID;
	}

	/**
	 * Gets the ClientID.
	 * 
	 * @return the ClientID of the DefAssetClassClient
	 */
	public int getClientID() {
		return _clientID;
	}

	/**
	 * Gets the DefAssetClassClientID.
	 * 
	 * @return the DefAssetClassClientID of the DefAssetClassClient
	 */
	public int getDefAssetClassClientID() {
		return _defAssetClassClientID;
	}

	/**
	 * Gets the fields for the SQL query.
	 * 
	 * @param excludeBaseFields
	 *            true to leave out the fields declared in TheModelFields
	 * @return array fields with names
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		// Reads the public fields of Fields by reflection, inherited TheModelFields constants
		// included. Any String constant added to Fields becomes a projected column.
		Fields ct = new Fields();
		@SuppressWarnings("rawtypes")
		Class cls = ct.getClass();
		List<String> tmpField = new ArrayList<String>();

		Field[] fields = cls.getFields();
		Field[] fieldsSuper = TheModelFields.class.getFields();
		for (Field field : fields) {
			try {
				// With excludeBaseFields true, names shared with TheModelFields are dropped. That
				// leaves the three constants declared above as three columns, provided none of
				// them repeats a TheModelFields name.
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
					// Null or empty values are skipped so no blank column name is produced.
					if (tmp != null && !tmp.isEmpty()) {
						tmpField.add(tmp);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
		// Column order comes from reflection and is not guaranteed, so read the result by name.
		String[] retVal = new String[tmpField.size()];
		retVal = tmpField.toArray(retVal);

		return retVal;
	}

	/**
	 * Sets the AssetClassID.
	 * 
	 * @param assetClassID
	 *            the AssetClassID of the DefAssetClassClient
	 */
	public void setAssetClassID(int assetClassID) {
		this._assetClassID = assetClassID;
	}

	/**
	 * Sets the ClientID.
	 * 
	 * @param clientID
	 *            the ClientID of the DefAssetClassClient
	 */
	public void setClientID(int clientID) {
		this._clientID = clientID;
	}

	/**
	 * Sets the DefAssetClassClientID.
	 * 
	 * @param defAssetClassClientID
	 *            the DefAssetClassClientID of the DefAssetClassClient
	 */
	public void setDefAssetClassClientID(int defAssetClassClientID) {
		this._defAssetClassClientID = defAssetClassClientID;
	}

	/**
	 * Convert the DefAssetClassClient to a JSON object.
	 * 
	 * @return JSONObject of the DefAssetClassClient
	 */
	public JSONObject toJSON() {
		JSONObject jso = new JSONObject();
		try {
			// The three IDs are ints, so putOpt always writes them, and an unset ID is sent as 0.
			jso.putOpt(Fields.DefAssetClassClientID, getDefAssetClassClientID());
			jso.putOpt(Fields.AssetClassID, getAssetClassID());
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
	 * Convert only the primary key (DefAssetClassClientID) + RowVer to a JSON object.<br>
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJSONOnlyIDs() {
		// Holds only the key and RowVer; no other fields or flags.
		JSONObject jso = new JSONObject();
		try {
			jso.putOpt(Fields.DefAssetClassClientID, getDefAssetClassClientID());
			jso.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return jso;
	}
}

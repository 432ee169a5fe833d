/*
 * Holds one client record and moves it between four forms: an Android Parcel, an org.json
 * JSONObject, a Jackson JsonNode and a database Cursor row. It can write itself back out as JSON
 * or to a Parcel. Every source fills the same twelve client fields plus the shared state kept by
 * TheModel (RowVer, the changed/deleted/new flags and oldId), which goes through the inherited
 * setters. The Parcel reader and writer must use the same field order, each after the superclass's
 * own part. Cursor loading looks up column indices through a ColumnIndexCache, and getProjection
 * builds the column list by reflection over Fields.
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
import app.util.Base64Codec;
import app.util.ColumnIndexCache;

public class ClientModel extends TheModel implements Parcelable {
	/**
	 * Key names used both as JSON keys and as cursor column names. getProjection collects every
	 * public String constant reachable from this class, so a constant added here also becomes a
	 * projection column.
	 */
	public static class Fields extends TheModelFields {
	
		public static final String ClientID = "ClientID";
		public static final String ClientName = "ClientName";
		public static final String ClientAddress = "ClientAddress";
		public static final String ContactPerson = "ContactPerson";
		public static final String ContactPhone = "ContactPhone";
		public static final String Phone2 = "Phone2";
		public static final String ContactEmail = "ContactEmail";
		/**
		 * Stored as a blob in the database and as Base64 text in JSON.
		 */
		public static final String LogoData = "LogoData";
		public static final String CreatedBy = "CreatedBy";
		/**
		 * Both date keys are carried as epoch milliseconds, as a long, in JSON and in the cursor.
		 */
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
	}

	
	private int _clientID;
	/**
	 * Read and written under the ClientName key, not under a key matching the field name.
	 */
	private String _name;
	private String _clientAddress;
	private String _contactPerson;
	private String _contactPhone;
	private String _phone2;
	private String _contactEmail;
	/**
	 * Raw image bytes. They are never copied on the way in or out.
	 */
	private byte[] _logoData;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;

    /**
     * Set only by the two cursor constructors and null otherwise. loadFromCursor needs it assigned
     * before it runs.
     */
    private ColumnIndexCache mColumnsCache;

	public ClientModel() {
		super();
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them. super(in) must come first so
	 * that the base part is consumed before the client fields. Reordering either side shifts every
	 * later value.
	 */
	public ClientModel(Parcel in) {
		super(in);
		_clientID = in.readInt();
		_name = AppTools.readNullableString(in);
		_clientAddress = AppTools.readNullableString(in);;
		_contactPerson = AppTools.readNullableString(in);;
		_contactPhone = AppTools.readNullableString(in);;
		_phone2 = AppTools.readNullableString(in);;
		_contactEmail = AppTools.readNullableString(in);;
		_logoData = AppTools.readByteArray(in);;
		_createdBy = AppTools.readNullableString(in);;
		_createdOn = AppTools.readNullableDate(in);;
		_lastEditedBy = AppTools.readNullableString(in);;
		_lastEditedOn = AppTools.readNullableDate(in);;
	}
	
	/**
	 * Each key is applied only when it is present and not JSON null. A missing key leaves its
	 * default: 0 for the id, null for objects, whatever TheModel sets for its state. A
	 * JSONException, for example a ClientID of "abc", is logged and ends parsing. Fields read
	 * before it stay set and the rest keep their defaults.
	 */
	public ClientModel(JSONObject json) {
		super();
		if (json!=null) {
	        try {
				if (json.has(Fields.ClientID)&& !json.isNull(Fields.ClientID)) {
					_clientID = json.getInt(Fields.ClientID);
				}
				if (json.has(Fields.ClientName)&& !json.isNull(Fields.ClientName)) {
					_name = json.getString(Fields.ClientName);
				}
				if (json.has(Fields.ClientAddress)&& !json.isNull(Fields.ClientAddress)) {
					_clientAddress = json.getString(Fields.ClientAddress);
				}
				if (json.has(Fields.ContactPerson)&& !json.isNull(Fields.ContactPerson)) {
					_contactPerson = json.getString(Fields.ContactPerson);
				}
				if (json.has(Fields.ContactPhone)&& !json.isNull(Fields.ContactPhone)) {
					_contactPhone = json.getString(Fields.ContactPhone);
				}
				if (json.has(Fields.Phone2)&& !json.isNull(Fields.Phone2)) {
					_phone2 = json.getString(Fields.Phone2);
				}
				if (json.has(Fields.ContactEmail)&& !json.isNull(Fields.ContactEmail)) {
					_contactEmail = json.getString(Fields.ContactEmail);
				}
				if (json.has(Fields.LogoData)&& !json.isNull(Fields.LogoData)) {
					// The Base64 text is decoded back to bytes. This mirrors the encoding done in
					// toJSON.
					_logoData = Base64Codec.decode(json.getString(Fields.LogoData));
				}
				if (json.has(Fields.CreatedBy)&& !json.isNull(Fields.CreatedBy)) {
					_createdBy = json.getString(Fields.CreatedBy);
				}
				if (json.has(Fields.CreatedOn)&& !json.isNull(Fields.CreatedOn)) {
					// A value such as 86400000 becomes one day after the epoch.
					_createdOn =  new Date(json.getLong(Fields.CreatedOn));
				}
				if (json.has(Fields.LastEditedBy)&& !json.isNull(Fields.LastEditedBy)) {
					_lastEditedBy = json.getString(Fields.LastEditedBy);
				}
				if (json.has(Fields.LastEditedOn)&& !json.isNull(Fields.LastEditedOn)) {
					_lastEditedOn =  new Date(json.getLong(Fields.LastEditedOn));
				}
				// Base-class state uses literal key names that must match the ones written in
				// toJSON.
				if (json.has("RowVer")&& !json.isNull("RowVer")) {
					setRowVer(json.getLong("RowVer"));
				}
				if (json.has("isChanged")&& !json.isNull("isChanged")) {
					setChanged(json.getBoolean("isChanged"));
				}
				if (json.has("isDeleted")&& !json.isNull("isDeleted")) {
					setDeleted(json.getBoolean("isDeleted"));
				}
				if (json.has("isNew")&& !json.isNull("isNew")) {
					setNew(json.getBoolean("isNew"));
				}
				if (json.has("oldId")&& !json.isNull("oldId")) {
					setOldId(json.getInt("oldId"));
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	            AppTools.logError(e);
	        }
		}
		
	}

	/**
	 * Same mapping as the JSONObject constructor, but this one catches any Exception. path returns
	 * a missing node rather than null, so the chained isNull calls cannot dereference null once
	 * has has passed.
	 */
	public ClientModel(JsonNode json) {
		super();
		if (json!=null) {
	        try {
				if (json.has(Fields.ClientID)&& !json.path(Fields.ClientID).isNull()) {
					_clientID = json.path(Fields.ClientID).getIntValue();
				}
				if (json.has(Fields.ClientName)&& !json.path(Fields.ClientName).isNull()) {
					_name = json.path(Fields.ClientName).getTextValue();
				}
				if (json.has(Fields.ClientAddress)&& !json.path(Fields.ClientAddress).isNull()) {
					_clientAddress = json.path(Fields.ClientAddress).getTextValue();
				}
				if (json.has(Fields.ContactPerson)&& !json.path(Fields.ContactPerson).isNull()) {
					_contactPerson = json.path(Fields.ContactPerson).getTextValue();
				}
				if (json.has(Fields.ContactPhone)&& !json.path(Fields.ContactPhone).isNull()) {
					_contactPhone = json.path(Fields.ContactPhone).getTextValue();
				}
				if (json.has(Fields.Phone2)&& !json.path(Fields.Phone2).isNull()) {
					_phone2 = json.path(Fields.Phone2).getTextValue();
				}
				if (json.has(Fields.ContactEmail)&& !json.path(Fields.ContactEmail).isNull()) {
					_contactEmail = json.path(Fields.ContactEmail).getTextValue();
				}
				if (json.has(Fields.LogoData)&& !json.path(Fields.LogoData).isNull()) {
					_logoData = Base64Codec.decode(json.path(Fields.LogoData).getTextValue());
				}
				if (json.has(Fields.CreatedBy)&& !json.path(Fields.CreatedBy).isNull()) {
					_createdBy = json.path(Fields.CreatedBy).getTextValue();
				}
				if (json.has(Fields.CreatedOn)&& !json.path(Fields.CreatedOn).isNull()) {
					_createdOn =  new Date(json.path(Fields.CreatedOn).getLongValue());
				}
				if (json.has(Fields.LastEditedBy)&& !json.path(Fields.LastEditedBy).isNull()) {
					_lastEditedBy = json.path(Fields.LastEditedBy).getTextValue();
				}
				if (json.has(Fields.LastEditedOn)&& !json.path(Fields.LastEditedOn).isNull()) {
					_lastEditedOn =  new Date(json.path(Fields.LastEditedOn).getLongValue());
				}
				if (json.has("RowVer")&& !json.path("RowVer").isNull()) {
					setRowVer(json.path("RowVer").getLongValue());
				}
				if (json.has("isChanged")&& !json.path("isChanged").isNull()) {
					setChanged(json.path("isChanged").getBooleanValue());
				}
				if (json.has("isDeleted")&& !json.path("isDeleted").isNull()) {
					setDeleted(json.path("isDeleted").getBooleanValue());
				}
				if (json.has("isNew")&& !json.path("isNew").isNull()) {
					setNew(json.path("isNew").getBooleanValue());
				}
				if (json.has("oldId")&& !json.path("oldId").isNull()) {
					setOldId(json.path("oldId").getIntValue());
				}
	        } catch (Exception e) {
	            e.printStackTrace();
	            AppTools.logError(e);
	        }
		}
	}
	
	/**
	 * Uses a cache supplied by the caller and does not clear it. One cache can therefore serve
	 * many rows of the same cursor, and the caller owns its lifetime.
	 */
	public ClientModel(Cursor cursor, ColumnIndexCache columnsCache) {
        super();

        mColumnsCache = columnsCache;

        loadFromCursor(cursor);
    }

	/**
	 * Builds a private cache for this single row and clears it after loading. mColumnsCache keeps
	 * pointing at the emptied cache afterwards.
	 */
	public ClientModel (Cursor cursor) {
	  super();

       mColumnsCache = new ColumnIndexCache(cursor);

      loadFromCursor(cursor);

      mColumnsCache.clear();
	}

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. Each
     * nullable column is looked up twice, once for the null test and once for the read. The cache
     * is what keeps repeated name lookups cheap.
     */
    private void loadFromCursor (Cursor cursor) {

    	    // ClientID and ClientName are read without a null test, unlike the columns below.
    	    _clientID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ClientID));
            _name = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ClientName));
            // Each nullable column sets its field to null explicitly rather than leaving an
            // earlier value in place.
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ClientAddress))) {
            	_clientAddress = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ClientAddress));
            } else {
            	_clientAddress = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ContactPerson))) {
            	_contactPerson = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ContactPerson));
            } else {
            	_contactPerson = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ContactPhone))) {
            	_contactPhone = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ContactPhone));
            } else {
            	_contactPhone = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Phone2))) {
            	_phone2 = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Phone2));
            } else {
            	_phone2 = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.ContactEmail))) {
            	_contactEmail = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.ContactEmail));
            } else {
            	_contactEmail = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LogoData))) {
            	// Read as a raw blob here, whereas the JSON path expects Base64 text.
            	_logoData = cursor.getBlob(mColumnsCache.getColumnIndex(cursor, Fields.LogoData));
            } else {
            	_logoData = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy))) {
            	_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CreatedBy));
            } else {
            	_createdBy = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn))) {
            	_createdOn =  new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CreatedOn)));
            } else {
            	_createdOn = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy))) {
            	_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedBy));
            } else {
            	_lastEditedBy = null;
            }
            if (!cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn))) {
            	_lastEditedOn =  new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.LastEditedOn)));
            } else {
            	_lastEditedOn = null;
            }
            // The flags are stored as integers, and only values above zero count as true. So 1
            // gives true, while 0 and -1 give false.
            setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged"))>0);
            setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted"))>0);
            setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew"))>0);
            // The cursor must contain these five base-state columns as well as the client columns.
            setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
            setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
    }	
	
	/**
	 * Returns 0 because the parcel content holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientAddress() {
		return _clientAddress;
	}

	public int getClientID() {
		return _clientID;
	}

	public String getClientName() {
		return _name;
	}

	public String getContactEmail() {
		return _contactEmail;
	}

	public String getContactPerson() {
		return _contactPerson;
	}

	public String getContactPhone() {
		return _contactPhone;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	/**
	 * Hands out the stored array itself, so changes a caller makes to it change this model.
	 */
	public byte[] getLogoData() {
		return _logoData;
	}

	public String getPhone2() {
		return _phone2;
	}

	/**
	 * Lists the String constants declared on Fields, including those it inherits from
	 * TheModelFields, as column names. When excludeBaseFields is true, any constant whose name
	 * matches one in TheModelFields is left out. Reflection returns the fields in no guaranteed
	 * order, so callers must not rely on the order of the columns.
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		// getFields returns public fields only, including static ones inherited from
		// TheModelFields, so the base columns appear unless excluded.
		java.lang.reflect.Field[] ff = new Fields().getClass().getFields();
		java.lang.reflect.Field[] toskip = TheModelFields.class.getFields();
		List<String> list = new ArrayList<String>();
    	for (java.lang.reflect.Field f : ff ) {
    		try {
    			boolean skip = false;
    			if (excludeBaseFields) {
	    			for (java.lang.reflect.Field f1 : toskip) {
	    				// Matching is by the Java field name, not by the column string it holds.
	    				if (f1.getName().equals(f.getName())) {
	    					skip = true;
	    					break;
	    				}
	    			}
    			}
    			if (skip) {
    				continue;
    			}
		    	// Only String-typed fields pass this test. f.get(null) works because the constants
		    	// are static; an instance field would throw, be logged and be skipped.
		    	if (f.getType().isAssignableFrom(String.class)) {
		    		String fieldName = (String)f.get(null);
		    		if (fieldName!=null) {
		    			// Null or empty constants add no column.
		    			if (!fieldName.isEmpty()) {
		    				list.add(fieldName);
		    			}
		    		}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
    	}
		// With excludeBaseFields true, and no shared names, the result holds the twelve client
		// column names.
		return list.toArray(new String[list.size()]);
	}

	public void setClientAddress(String clientAddress) {
		_clientAddress = clientAddress;
	}

	public void setClientID(int clientID) {
		_clientID = clientID;
	}

	public void setClientName(String name) {
		_name = name;
	}

	public void setContactEmail(String contactEmail) {
		_contactEmail = contactEmail;
	}

	public void setContactPerson(String contactPerson) {
		_contactPerson = contactPerson;
	}

	public void setContactPhone(String contactPhone) {
		_contactPhone = contactPhone;
	}

	public void setCreatedBy(String createdBy) {
		_createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		_createdOn = createdOn;
	}

	public void setLastEditedBy(String lastEditedBy) {
		_lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		_lastEditedOn = lastEditedOn;
	}

	/**
	 * Stores the caller's array as given, without copying.
	 */
	public void setLogoData(byte[] logoData) {
		_logoData = logoData;
	}

	public void setPhone2(String phone2) {
		_phone2 = phone2;
	}

	/**
	 * putOpt drops a key whose value is null, so unset fields are absent from the output. Both
	 * JSON constructors treat an absent key as unset, which keeps a round trip consistent. The id
	 * and the five base-state keys are written every time.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.ClientID, getClientID());
			
			json.putOpt(Fields.ClientName, getClientName());
			
			json.putOpt(Fields.ClientAddress, getClientAddress());
			
			json.putOpt(Fields.ContactPerson, getContactPerson());
			
			json.putOpt(Fields.ContactPhone, getContactPhone());
			
			json.putOpt(Fields.Phone2, getPhone2());
			
			json.putOpt(Fields.ContactEmail, getContactEmail());
			
			// Encoded as Base64 text; a null logo is left out of the output.
			json.putOpt(Fields.LogoData, getLogoData()!=null? String.valueOf(Base64Codec.encode(getLogoData())):null);
			
			json.putOpt(Fields.CreatedBy, getCreatedBy());
			
			// The conditional has type Long, so a null date stays a null reference instead of
			// being unboxed. putOpt then omits the key; otherwise a date is stored as, say,
			// 86400000.
			json.putOpt(Fields.CreatedOn, getCreatedOn()!=null ? getCreatedOn().getTime():null);
			
			json.putOpt(Fields.LastEditedBy, getLastEditedBy());
			
			json.putOpt(Fields.LastEditedOn, getLastEditedOn()!=null ? getLastEditedOn().getTime():null);
			
            // put rather than putOpt, so these keys always appear.
            json.put("isChanged",isChanged());
            json.put("isNew",isNew());
            json.put("isDeleted",isDeleted());
            json.put("RowVer",getRowVer());
            json.put("oldId",getOldId());
		} catch (JSONException e) {
            AppTools.logError(e);
			e.printStackTrace();
		}
		return json;
	}

	
    /**
     * Carries only the client id and the RowVer, which is enough to identify a record and its
     * version without its other fields.
     */
    public JSONObject toJSONOnlyIDs() {
        JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.ClientID,  getClientID());
            json.put("RowVer",getRowVer());
		} catch (JSONException e) {
            AppTools.logError(e);
			e.printStackTrace();
		}
		return json;
    }

	/**
	 * The order here defines the parcel layout the Parcel constructor reads back. Base state
	 * first, then the id, the nullable strings, the logo and the nullable dates.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
		dest.writeInt(_clientID);
		AppTools.writeNullableString(dest, _name);
		AppTools.writeNullableString(dest, _clientAddress);
		AppTools.writeNullableString(dest, _contactPerson);
		AppTools.writeNullableString(dest, _contactPhone);
		AppTools.writeNullableString(dest, _phone2);
		AppTools.writeNullableString(dest, _contactEmail);
		AppTools.writeByteArray(dest, _logoData);
		AppTools.writeNullableString(dest, _createdBy);
		AppTools.writeNullableDate(dest, _createdOn);
		AppTools.writeNullableString(dest, _lastEditedBy);
		AppTools.writeNullableDate(dest, _lastEditedOn);
	}

	/**
	 * Android looks this field up by the name CREATOR to rebuild instances, so it must stay
	 * public, static and named exactly this. createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ClientModel> CREATOR = new Parcelable.Creator<ClientModel>() {
	    public ClientModel createFromParcel(Parcel in) {
	        return new ClientModel(in);
	    }

	    // Returns an array of nulls of the requested size for the framework to fill.
	    public ClientModel[] newArray(int size) {
	        return new ClientModel[size];
	    }
	};
	
}

/*
 * Holds one structure criticality record with its code, description, colour, client ID, and
 * created and last-edited stamps, plus the sync flags, row version and old ID kept by TheModel. It
 * can be filled from a Jackson JsonNode, an org.json JSONObject, the current row of a Cursor, or a
 * Parcel. It is written back out as a Parcel or a JSONObject. The string values in Fields serve as
 * the JSON keys, the cursor column names and the projection entries, so renaming one changes all
 * of them. Parcel write and read must keep the same field order.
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

public class StructureCriticalityModel extends TheModel implements Parcelable {


	/**
	 * The values, not the Java names, are what get matched against JSON keys and database columns.
	 * getProjection also picks up the public String fields inherited from TheModelFields.
	 */
	public static class Fields extends TheModel.TheModelFields {
		public static final String StructureCriticalityID="StructureCriticalityID";
		public static final String ClientID="ClientID";
		public static final String Code="Code";
		public static final String Description="Description";
		public static final String CreatedBy="CreatedBy";
		public static final String CreatedOn="CreatedOn";
		public static final String LastEditedBy="LastEditedBy";
		public static final String LastEditedOn="LastEditedOn";
		public static final String Color="Color";
	}

	/**
	 * Set only by the cursor constructors; it stays null for objects built any other way.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Primitive, so it stays 0 when the source has no ID. ClientID is boxed so that it can be
	 * null.
	 */
	private int _structureCriticalityID;
	private Integer _clientID;
	private String _code;
	private String _description;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;
	private String _color;

	public StructureCriticalityModel()
	{
	}

	/**
	 * Reads each known key with Jackson 1.x. Keys that are missing or JSON null leave their field
	 * at its default (0, null or the base-class value).
	 */
	public StructureCriticalityModel(JsonNode json)
	{
		if (json != null) {
			try {
				// Both has and isNull are checked, so a key with a null value is handled the same
				// as an absent key.
				if (json.has(Fields.StructureCriticalityID) && !json.path(Fields.StructureCriticalityID).isNull()) {
					_structureCriticalityID = json.path(Fields.StructureCriticalityID).getIntValue();
				}

				if (json.has(Fields.ClientID) && !json.path(Fields.ClientID).isNull()) {
					_clientID = json.path(Fields.ClientID).getIntValue();
				}

				if (json.has(Fields.Code) && !json.path(Fields.Code).isNull()) {
					_code = json.path(Fields.Code).getTextValue();
				}

				if (json.has(Fields.Description) && !json.path(Fields.Description).isNull()) {
					_description = json.path(Fields.Description).getTextValue();
				}

				if (json.has(Fields.CreatedBy) && !json.path(Fields.CreatedBy).isNull()) {
					_createdBy = json.path(Fields.CreatedBy).getTextValue();
				}

				// Dates arrive as epoch milliseconds, which is the form toJSON writes via getTime.
				if (json.has(Fields.CreatedOn) && !json.path(Fields.CreatedOn).isNull()) {
					_createdOn = new Date(json.path(Fields.CreatedOn).getLongValue());
				}

				if (json.has(Fields.LastEditedBy) && !json.path(Fields.LastEditedBy).isNull()) {
					_lastEditedBy = json.path(Fields.LastEditedBy).getTextValue();
				}

				if (json.has(Fields.LastEditedOn) && !json.path(Fields.LastEditedOn).isNull()) {
					_lastEditedOn = new Date(json.path(Fields.LastEditedOn).getLongValue());
				}

				if (json.has(Fields.Color) && !json.path(Fields.Color).isNull()) {
					_color = json.path(Fields.Color).getTextValue();
				}

				// These keys feed the TheModel sync state rather than fields of this class.
				if(json.has("RowVer") && !json.path("RowVer").isNull()) {
					this.setRowVer(json.path("RowVer").getLongValue());
				}

				if(json.has("isChanged") && !json.path("isChanged").isNull()) {
					this.setChanged(json.path("isChanged").getBooleanValue());
				}

				if(json.has("isDeleted") && !json.path("isDeleted").isNull()) {
					this.setDeleted(json.path("isDeleted").getBooleanValue());
				}

				if(json.has("isNew") && !json.path("isNew").isNull()) {
					this.setNew(json.path("isNew").getBooleanValue());
				}

				if(json.has("oldId") && !json.path("oldId").isNull()) {
					this.setOldId(json.path("oldId").getIntValue());
				}

			} catch (Exception e) {
				// Any failure stops parsing at that key. Fields read before it keep their values,
				// later ones stay at defaults, and the constructor still returns normally.
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same mapping as the Jackson constructor. Here a value of the wrong type makes getInt,
	 * getLong, getString or getBoolean throw JSONException, which the catch below logs.
	 */
	public StructureCriticalityModel(JSONObject json)
	{
		if (json != null) {
			try {
				if (json.has(Fields.StructureCriticalityID) && !json.isNull(Fields.StructureCriticalityID)) {
					_structureCriticalityID = json.getInt(Fields.StructureCriticalityID);
				}

				if (json.has(Fields.ClientID) && !json.isNull(Fields.ClientID)) {
					_clientID = json.getInt(Fields.ClientID);
				}

				if (json.has(Fields.Code) && !json.isNull(Fields.Code)) {
					_code = json.getString(Fields.Code);
				}

				if (json.has(Fields.Description) && !json.isNull(Fields.Description)) {
					_description = json.getString(Fields.Description);
				}

				if (json.has(Fields.CreatedBy) && !json.isNull(Fields.CreatedBy)) {
					_createdBy = json.getString(Fields.CreatedBy);
				}

				if (json.has(Fields.CreatedOn) && !json.isNull(Fields.CreatedOn)) {
					_createdOn = new Date(json.getLong(Fields.CreatedOn));
				}

				if (json.has(Fields.LastEditedBy) && !json.isNull(Fields.LastEditedBy)) {
					_lastEditedBy = json.getString(Fields.LastEditedBy);
				}

				if (json.has(Fields.LastEditedOn) && !json.isNull(Fields.LastEditedOn)) {
					_lastEditedOn = new Date(json.getLong(Fields.LastEditedOn));
				}

				if (json.has(Fields.Color) && !json.isNull(Fields.Color)) {
					_color = json.getString(Fields.Color);
				}

				if(json.has("RowVer") && !json.isNull("RowVer")) {
					this.setRowVer(json.getLong("RowVer"));
				}

				if(json.has("isChanged") && !json.isNull("isChanged")) {
					this.setChanged(json.getBoolean("isChanged"));
				}

				if(json.has("isDeleted") && !json.isNull("isDeleted")) {
					this.setDeleted(json.getBoolean("isDeleted"));
				}

				if(json.has("isNew") && !json.isNull("isNew")) {
					this.setNew(json.getBoolean("isNew"));
				}

				if(json.has("oldId") && !json.isNull("oldId")) {
					this.setOldId(json.getInt("oldId"));
				}

			} catch (JSONException e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * The caller supplies the cache so it can be reused across many rows of one cursor. The caller
	 * is also the one who clears it.
	 */
	public StructureCriticalityModel(Cursor cursor, ColumnIndexCache  columnsCache)
	{
		mColumnsCache=columnsCache;

		loadFromCursor(cursor);
	}

	/**
	 * Builds a private cache for this single row and clears it once loading is done.
	 */
	public StructureCriticalityModel(Cursor cursor)
	{

		mColumnsCache = new ColumnIndexCache(cursor);

		loadFromCursor(cursor);

		mColumnsCache.clear();
	}

	/**
	 * Reads the cursor's current row, so the cursor must already be positioned. Every listed
	 * column must be present for getColumnIndex to resolve it.
	 */
	private void loadFromCursor(Cursor cursor)
	{
		_structureCriticalityID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureCriticalityID));
		// ClientID is the only column checked for SQL NULL; a NULL there becomes a null Integer
		// rather than 0.
		_clientID = cursor.isNull(mColumnsCache.getColumnIndex(cursor,Fields.ClientID)) ? null : cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.ClientID));
		_code = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.Code));
		_description = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.Description));
		_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.CreatedBy));
		// With no null check, both dates are always non-null after loading from a cursor.
		_createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.CreatedOn)));
		_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.LastEditedBy));
		_lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,Fields.LastEditedOn)));
		_color = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.Color));
		// Flags are stored as integers, and any value above 0 counts as true.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged"))>0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	/**
	 * Builds a column list from the string constants in Fields. Passing true drops the constants
	 * whose names also appear in TheModelFields.
	 */
	public String[] getProjection(boolean excludeBaseFields)
	{
		Fields tmpFields= new Fields();
		List<String> projectionList = new ArrayList<>();
		// Class.getFields returns public fields in no particular order, including static ones
		// inherited from TheModelFields. Do not rely on column order in the result.
		Field[] fields = Fields.class.getFields();
		Field[] baseFields = TheModel.TheModelFields.class.getFields();

		for (Field field : fields)
		{
			try
			{
				// skip fields inherited from the base model when requested
				if (excludeBaseFields)
				{
					boolean continueMainLoop = false;
					for (Field baseField : baseFields)
					{
						// Matching is by Java field name, not by the column string the field
						// holds.
						if (baseField.getName().equals(field.getName()))
						{
							continueMainLoop = true;
							break;
						}
					}
					if (continueMainLoop) continue;
				}

				// Keeps only fields whose type can hold a String. The instance argument is ignored
				// for these static fields.
				if (field.getType().isAssignableFrom(String.class)){
					String value = (String) field.get(tmpFields);
					// Null or empty constants would make invalid column names, so they are
					// skipped.
					if(value==null || value.isEmpty()){
						continue;
					}
					projectionList.add(value);
				}
			}
			catch(Exception e){
				// A failure on one field only drops that field; the loop carries on with the rest.
				AppTools.logError(e);
				e.printStackTrace();
			}
		}

		String[] projection = new String[projectionList.size()];
		projection = projectionList.toArray(projection);

		return projection;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly. Adding a
	 * field means changing both methods in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_structureCriticalityID);
		// The nullable helpers let null values survive the round trip, which plain writeInt or
		// writeString could not do here.
		AppTools.writeNullableInt(dest, _clientID);
		AppTools.writeNullableString(dest, _code);
		AppTools.writeNullableString(dest, _description);
		AppTools.writeNullableString(dest, _createdBy);
		AppTools.writeNullableDate(dest, _createdOn);
		AppTools.writeNullableString(dest, _lastEditedBy);
		AppTools.writeNullableDate(dest, _lastEditedOn);
		AppTools.writeNullableString(dest, _color);
		// Flags go out as single bytes, 1 for true and 0 for false.
		dest.writeByte((byte)(isNew()? 1:0));
		dest.writeByte((byte)(isChanged() ? 1 : 0));
		dest.writeByte((byte)(isDeleted() ? 1 : 0));
		dest.writeInt(getOldId());
		dest.writeLong(getRowVer());
	}

	public static final Creator<StructureCriticalityModel> CREATOR = new Creator<StructureCriticalityModel>() {
		@Override
		public StructureCriticalityModel createFromParcel(Parcel source) {
			return new StructureCriticalityModel(source);
		}

		@Override
		public StructureCriticalityModel[] newArray(int size) {
			return new StructureCriticalityModel[size];
		}
	};
	/**
	 * Reads the values in the order writeToParcel wrote them: ID, ClientID, the six text and date
	 * fields, Color, the three flags, oldId, then RowVer.
	 */
	public StructureCriticalityModel(Parcel source) {
		_structureCriticalityID = source.readInt();
		_clientID = AppTools.readNullableInt(source);
		_code = AppTools.readNullableString(source);
		_description = AppTools.readNullableString(source);
		_createdBy = AppTools.readNullableString(source);
		_createdOn = AppTools.readNullableDate(source);
		_lastEditedBy = AppTools.readNullableString(source);
		_lastEditedOn = AppTools.readNullableDate(source);
		_color = AppTools.readNullableString(source);
		// Only a byte equal to 1 means true.
		setNew(source.readByte() == 1);
		setChanged(source.readByte() == 1);
		setDeleted(source.readByte() == 1);
		setOldId(source.readInt());
		setRowVer(source.readLong());
	}

	public int getStructureCriticalityID() {
		return _structureCriticalityID;
	}

	public Integer getClientID() {
		return _clientID;
	}

	public String getCode() {
		return _code;
	}

	public String getDescription() {
		return _description;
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

	public String getColor() {
		return _color;
	}
	public void setStructureCriticalityID(int _structureCriticalityID) {
		this._structureCriticalityID = _structureCriticalityID;
	}

	public void setClientID(Integer _clientID) {
		this._clientID = _clientID;
	}

	public void setCode(String _code) {
		this._code = _code;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public void setCreatedBy(String _createdBy) {
		this._createdBy = _createdBy;
	}

	public void setCreatedOn(Date _createdOn) {
		this._createdOn = _createdOn;
	}

	public void setLastEditedBy(String _lastEditedBy) {
		this._lastEditedBy = _lastEditedBy;
	}

	public void setLastEditedOn(Date _lastEditedOn) {
		this._lastEditedOn = _lastEditedOn;
	}

	public void setColor(String _color) {
		this._color = _color;
	}

	/**
	 * putOpt leaves out keys whose value is null. The JSON constructors treat a missing key the
	 * same way, so nulls still round-trip.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();

		try {
			json.putOpt(Fields.StructureCriticalityID, getStructureCriticalityID());
			json.putOpt(Fields.ClientID, getClientID());
			json.putOpt(Fields.Code, getCode());
			json.putOpt(Fields.Description, getDescription());
			json.putOpt(Fields.CreatedBy, getCreatedBy());
			// Dates are written as epoch milliseconds, or left out when null.
			json.putOpt(Fields.CreatedOn, getCreatedOn() != null ? getCreatedOn().getTime() : null);
			json.putOpt(Fields.LastEditedBy, getLastEditedBy());
			json.putOpt(Fields.LastEditedOn, getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
			json.putOpt(Fields.Color, getColor());
			// The flags, RowVer and oldId always come from the base class and are always present
			// in the output.
			json.put("isChanged", isChanged());
			json.put("isNew", isNew());
			json.put("isDeleted", isDeleted());
			json.put("RowVer", getRowVer());
			json.put("oldId", getOldId());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Produces a minimal object with just the ID and RowVer; every descriptive field is left out.
	 */
	public JSONObject toJSONOnlyIDs()
	{
		JSONObject json = new JSONObject();

		try {
			json.putOpt(Fields.StructureCriticalityID, getStructureCriticalityID());
			json.put("RowVer", getRowVer());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

}

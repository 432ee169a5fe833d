/*
 * Converts one asset type record between a SQLite cursor row, an org.json JSONObject, a Jackson
 * JsonNode and an Android Parcel, and writes it back out as JSONObject or Parcel. Every input path
 * fills the record's own fields and also the sync state inherited from TheModel: the new, changed
 * and deleted flags, the old id and the row version. The Parcel constructor and writeToParcel must
 * use the same field order. The nested Fields class supplies the column and JSON key names, and
 * getProjection reads it by reflection to build a cursor projection.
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

public class AssetTypeModel extends TheModel implements Parcelable {
	private int assetTypeID;
	/**
	 * Nullable: it stays null when the source row or JSON has no value, unlike assetTypeID, which
	 * defaults to 0.
	 */
	private Integer clientID;
	private Integer assetClassID;
	private String code;
	private String description;
	private String createdBy;
	private Date createdOn;
	private String lastEditedBy;
	private Date lastEditedOn;

	/**
	 * Set only by the two cursor constructors, and loadFromCursor depends on it; every other
	 * constructor leaves it null.
	 */
	private ColumnIndexCache mCache;

	/* Constructors */
	public AssetTypeModel() {
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them, so the two must change
	 * together. The AppTools nullable helpers pair with the matching write helpers used there.
	 */
	public AssetTypeModel(Parcel parcel) {
		this.assetTypeID = parcel.readInt();
		this.clientID = AppTools.readNullableInt(parcel);
		this.assetClassID = AppTools.readNullableInt(parcel);
		this.code = AppTools.readNullableString(parcel);
		this.description = AppTools.readNullableString(parcel);
		this.createdBy = AppTools.readNullableString(parcel);
		this.createdOn = AppTools.readNullableDate(parcel);
		this.lastEditedBy = AppTools.readNullableString(parcel);
		this.lastEditedOn = AppTools.readNullableDate(parcel);

		// Each flag arrives as a byte, and only the value 1 means true; the order new, changed,
		// deleted, old id, row version mirrors the end of writeToParcel.
		this.setNew(parcel.readByte() == 1);
		this.setChanged(parcel.readByte() == 1);
		this.setDeleted(parcel.readByte() == 1);
		this.setOldId(parcel.readInt());
		this.setRowVer(parcel.readLong());

	}

	/**
	 * Builds a private column cache for a single row and clears it after loading, because no other
	 * instance will reuse it.
	 */
	@SuppressWarnings("deprecation")
	public AssetTypeModel(Cursor cursor) {
		this.mCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mCache.clear();
	}

	/**
	 * The caller owns the cache, so it is not cleared here; one cache can then serve every row of
	 * the same cursor without looking up column indexes again.
	 */
	public AssetTypeModel(Cursor cursor, ColumnIndexCache columnCache) {
		this.mCache = columnCache;
		loadFromCursor(cursor);
	}

	/**
	 * Each key is copied only when it is present and not JSON null, so missing keys keep their
	 * defaults: 0 for assetTypeID, null for the nullable fields, and whatever TheModel starts with
	 * for the flags. For example, {"AssetTypeID":5,"Code":null} yields id 5 and code null.
	 */
	public AssetTypeModel(JSONObject jsonAssetType) {
		if (jsonAssetType != null) {
			try {

				if (jsonAssetType.has(Fields.AssetTypeID)
						&& !jsonAssetType.isNull(Fields.AssetTypeID)) {
					this.assetTypeID = jsonAssetType.getInt(Fields.AssetTypeID);
				}
				if (jsonAssetType.has(Fields.ClientID)
						&& !jsonAssetType.isNull(Fields.ClientID)) {
					this.clientID = jsonAssetType.getInt(Fields.ClientID);
				}
				if (jsonAssetType.has(Fields.AssetClassID)
						&& !jsonAssetType.isNull(Fields.AssetClassID)) {
					this.assetClassID = jsonAssetType.getInt(Fields.AssetClassID);
				}
				if (jsonAssetType.has(Fields.Code)
						&& !jsonAssetType.isNull(Fields.Code)) {
					this.code = jsonAssetType.getString(Fields.Code);
				}
				if (jsonAssetType.has(Fields.Description)
						&& !jsonAssetType.isNull(Fields.Description)) {
					this.description = jsonAssetType
							.getString(Fields.Description);
				}
				if (jsonAssetType.has(Fields.CreatedBy)
						&& !jsonAssetType.isNull(Fields.CreatedBy)) {
					this.createdBy = jsonAssetType.getString(Fields.CreatedBy);
				}

				// Dates are expected as epoch milliseconds, which is the form toJSON writes.
				if (jsonAssetType.has(Fields.CreatedOn)
						&& !jsonAssetType.isNull(Fields.CreatedOn)) {
					this.createdOn = new Date(
							jsonAssetType.getLong(Fields.CreatedOn));
				}

				if (jsonAssetType.has(Fields.LastEditedBy)
						&& !jsonAssetType.isNull(Fields.LastEditedBy)) {
					this.lastEditedBy = jsonAssetType
							.getString(Fields.LastEditedBy);
				}

				if (jsonAssetType.has(Fields.LastEditedOn)
						&& !jsonAssetType.isNull(Fields.LastEditedOn)) {
					this.lastEditedOn = new Date(
							jsonAssetType.getLong(Fields.LastEditedOn));
				}

				// These literal keys are the same ones toJSON writes, so a record round-trips its
				// sync state through JSON.
				if (jsonAssetType.has("RowVer")
						&& !jsonAssetType.isNull("RowVer")) {
					this.setRowVer(jsonAssetType
							.getLong("RowVer"));
				}
				if (jsonAssetType.has("isChanged")
						&& !jsonAssetType.isNull("isChanged")) {
					this.setChanged((jsonAssetType.getBoolean("isChanged")));
				}

				if (jsonAssetType.has("isDeleted")
						&& !jsonAssetType.isNull("isDeleted")) {
					this.setDeleted((jsonAssetType.getBoolean("isDeleted")));
				}

				if (jsonAssetType.has("isNew")
						&& !jsonAssetType.isNull("isNew")) {
					this.setNew((jsonAssetType.getBoolean("isNew")));
				}

				if (jsonAssetType.has("oldId")
						&& !jsonAssetType.isNull("oldId")) {
					this.setOldId(jsonAssetType.getInt("oldId"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Mirrors the JSONObject constructor key for key. It checks has() before path() so that an
	 * absent key and an explicit JSON null are both skipped. This catch takes any Exception, so a
	 * failure here also leaves a partly filled record.
	 */
	public AssetTypeModel(JsonNode jsonAssetType) {
		if (jsonAssetType != null) {
			try {
				if (jsonAssetType.has(Fields.AssetTypeID)
						&& !jsonAssetType.path(Fields.AssetTypeID).isNull()) {
					this.assetTypeID = jsonAssetType.path(Fields.AssetTypeID)
							.getIntValue();
				}

				if (jsonAssetType.has(Fields.ClientID)
						&& !jsonAssetType.path(Fields.ClientID).isNull()) {
					this.clientID = jsonAssetType.path(Fields.ClientID)
							.getIntValue();
				}
				if (jsonAssetType.has(Fields.AssetClassID)
						&& !jsonAssetType.path(Fields.AssetClassID).isNull()) {
					this.assetClassID = jsonAssetType.path(
							Fields.AssetClassID).getIntValue();
				}

				if (jsonAssetType.has(Fields.Code)
						&& !jsonAssetType.path(Fields.Code).isNull()) {
					this.code = jsonAssetType.path(Fields.Code).getTextValue();
				}
				if (jsonAssetType.has(Fields.Description)
						&& !jsonAssetType.path(Fields.Description).isNull()) {
					this.description = jsonAssetType.path(Fields.Description)
							.getTextValue();
				}
				if (jsonAssetType.has(Fields.CreatedBy)
						&& !jsonAssetType.path(Fields.CreatedBy).isNull()) {
					this.createdBy = jsonAssetType.path(Fields.CreatedBy)
							.getTextValue();
				}

				if (jsonAssetType.has(Fields.CreatedOn)
						&& !jsonAssetType.path(Fields.CreatedOn).isNull()) {
					this.createdOn = new Date(jsonAssetType.path(
							Fields.CreatedOn).getLongValue());
				}

				if (jsonAssetType.has(Fields.LastEditedBy)
						&& !jsonAssetType.path(Fields.LastEditedBy).isNull()) {
					this.lastEditedBy = jsonAssetType.path(Fields.LastEditedBy)
							.getTextValue();
				}

				if (jsonAssetType.has(Fields.LastEditedOn)
						&& !jsonAssetType.path(Fields.LastEditedOn).isNull()) {
					this.lastEditedOn = new Date(jsonAssetType.path(
							Fields.LastEditedOn).getLongValue());
				}

				if (jsonAssetType.has("RowVer")
						&& !jsonAssetType.path("RowVer").isNull()) {
					this.setRowVer(jsonAssetType.path("RowVer")
							.getLongValue());
				}
				if (jsonAssetType.has("isChanged")
						&& !jsonAssetType.path("isChanged").isNull()) {
					this.setChanged((jsonAssetType.path("isChanged")
							.getBooleanValue()));
				}
				if (jsonAssetType.has("isDeleted")
						&& !jsonAssetType.path("isDeleted").isNull()) {
					this.setDeleted((jsonAssetType.path("isDeleted")
							.getBooleanValue()));
				}

				if (jsonAssetType.has("isNew")
						&& !jsonAssetType.path("isNew").isNull()) {
					this.setNew((jsonAssetType.path("isNew")
							.getBooleanValue()));
				}

				if (jsonAssetType.has("oldId")
						&& !jsonAssetType.path("oldId").isNull()) {
					this.setOldId(jsonAssetType.path("oldId")
							.getIntValue());
				}

			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/* Loads values from the database cursor */
	private void loadFromCursor(Cursor cursor) {
		// The id and the sync columns after the nullable fields are read with no isNull check,
		// unlike the nullable columns between them.
		assetTypeID = cursor.getInt(this.mCache.getColumnIndex(cursor,
				Fields.AssetTypeID));

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor, Fields.ClientID))) {
			clientID = cursor.getInt(this.mCache.getColumnIndex(cursor,
					Fields.ClientID));
		}

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor,
				Fields.AssetClassID))) {
			assetClassID = cursor.getInt(this.mCache.getColumnIndex(cursor,
					Fields.AssetClassID));
		}

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor, Fields.Code))) {
			code = cursor.getString(this.mCache.getColumnIndex(cursor,
					Fields.Code));
		}

		if (!cursor
				.isNull(this.mCache.getColumnIndex(cursor, Fields.Description))) {
			description = cursor.getString(this.mCache.getColumnIndex(cursor,
					Fields.Description));
		}

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor, Fields.CreatedBy))) {
			createdBy = cursor.getString(this.mCache.getColumnIndex(cursor,
					Fields.CreatedBy));
		}

		// Dates are stored as epoch milliseconds in an integer column.
		if (!cursor.isNull(this.mCache.getColumnIndex(cursor, Fields.CreatedOn))) {
			createdOn = new Date(cursor.getLong(this.mCache.getColumnIndex(
					cursor, Fields.CreatedOn)));
		}

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor,
				Fields.LastEditedBy))) {
			lastEditedBy = cursor.getString(this.mCache.getColumnIndex(cursor,
					Fields.LastEditedBy));
		}

		if (!cursor.isNull(this.mCache.getColumnIndex(cursor,
				Fields.LastEditedOn))) {
			lastEditedOn = new Date(cursor.getLong(this.mCache.getColumnIndex(
					cursor, Fields.LastEditedOn)));
		}

		// Flags are stored as integers, and any value greater than 0 counts as true; for example,
		// 2 reads as changed.
		this.setChanged((cursor.getInt(this.mCache.getColumnIndex(cursor,
				"isChanged")) > 0 ? true : false));
		this.setDeleted((cursor.getInt(this.mCache.getColumnIndex(cursor,
				"isDeleted")) > 0 ? true : false));
		this.setNew((cursor.getInt(this.mCache.getColumnIndex(cursor,
				"isNew")) > 0 ? true : false));
		this.setRowVer(cursor.getLong(this.mCache.getColumnIndex(cursor, "RowVer")));
		this.setOldId(cursor.getInt(this.mCache.getColumnIndex(cursor, "oldId")));
	}

	/* Getters */
	public int getAssetTypeID() {
		return assetTypeID;
	}

	public int getClientID() {
		return clientID;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public String getLastEditedBy() {
		return lastEditedBy;
	}

	public Date getLastEditedOn() {
		return lastEditedOn;
	}

	public Integer getAssetClassID() {
		return assetClassID;
	}

	public void setAssetClassID(Integer assetClassID) {
		this.assetClassID = assetClassID;
	}

	/* Setters */
	public void setAssetTypeID(int assetTypeID) {
		this.assetTypeID = assetTypeID;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setLastEditedBy(String lastEditedBy) {
		this.lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		this.lastEditedOn = lastEditedOn;
	}

	/**
	 * Builds the column list by reflection. getFields returns public fields, including those
	 * Fields inherits from TheModelFields, so a full projection also holds the base columns. With
	 * simplified set, any field whose name also appears in TheModelFields is skipped, which leaves
	 * only the columns declared in Fields.
	 */
	public String[] getProjection(boolean simplified) {

		new Fields();
		List<String> fieldList = new ArrayList<String>();

		Field[] mainFields = AssetTypeModel.Fields.class.getFields();
		Field[] baseFields = TheModelFields.class.getFields();

		boolean inBase = false;
		for (Field field : mainFields) {
			try {
				// inBase is reset for each field, so a match on one field cannot carry over to the
				// next.
				if (simplified) {
					inBase = false;
					for (Field baseField : baseFields) {
						if (baseField.getName().equals(field.getName())) {
							inBase = true;
							break;
						}
					}

					if (inBase) {
						continue;
					}
				}

				// Keeps only String-typed constants with non-empty values; get(null) works because
				// the fields are static. A failure on one field is logged, and the loop goes on
				// with the rest.
				if (field.getType().isAssignableFrom(String.class)) {
					String fieldValue = (String) field.get(null);
					if (fieldValue != null && !fieldValue.isEmpty()) {
						fieldList.add(fieldValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}

		}

		// The column order follows the reflection order returned by getFields.
		return fieldList.toArray(new String[fieldList.size()]);

	}

	/**
	 * putOpt leaves out null values, so a missing code or date produces no key at all rather than
	 * a JSON null. The int id and the flags, written with put, always appear.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.AssetTypeID, assetTypeID);
			json.putOpt(Fields.ClientID, clientID);
			json.putOpt(Fields.AssetClassID, assetClassID);
			json.putOpt(Fields.Code, code);
			json.putOpt(Fields.Description, description);
			json.putOpt(Fields.CreatedBy, this.getCreatedBy());
			// Dates go out as epoch milliseconds, so the JSON constructors can rebuild them with
			// new Date(long).
			json.putOpt(Fields.CreatedOn, this.getCreatedOn() != null ? this
					.getCreatedOn().getTime() : null);
			json.putOpt(Fields.LastEditedBy, this.getLastEditedBy());
			json.putOpt(Fields.LastEditedOn, this.getLastEditedOn() != null ? this
					.getLastEditedOn().getTime() : null);
			json.put("isChanged", this.isChanged());
			json.put("isNew", this.isNew());
			json.put("isDeleted", this.isDeleted());
			json.put("RowVer", this.getRowVer());
			json.put("oldId", this.getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Sends only the identity and the row version, for example {"AssetTypeID":7,"RowVer":3}; every
	 * other field is omitted.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(Fields.AssetTypeID, assetTypeID);
			json.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order of the Parcel constructor. The flags are written as
	 * bytes 1 or 0, followed by the old id and the row version.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.assetTypeID);
		AppTools.writeNullableInt(dest, this.clientID);
		AppTools.writeNullableInt(dest, this.assetClassID);
		AppTools.writeNullableString(dest, this.code);
		AppTools.writeNullableString(dest, this.description);
		AppTools.writeNullableString(dest, this.createdBy);
		AppTools.writeNullableDate(dest, this.createdOn);
		AppTools.writeNullableString(dest, this.lastEditedBy);
		AppTools.writeNullableDate(dest, this.lastEditedOn);
		dest.writeByte((byte) (this.isNew() ? 1 : 0));
		dest.writeByte((byte) (this.isChanged() ? 1 : 0));
		dest.writeByte((byte) (this.isDeleted() ? 1 : 0));
		dest.writeInt(this.getOldId());
		dest.writeLong(this.getRowVer());

	}

	/**
	 * Android needs this field to rebuild instances from a Parcel; createFromParcel passes
	 * straight to the Parcel constructor.
	 */
	public static final Parcelable.Creator<AssetTypeModel> CREATOR = new Parcelable.Creator<AssetTypeModel>() {

		@Override
		public AssetTypeModel createFromParcel(Parcel source) {
			return new AssetTypeModel(source);
		}

		@Override
		public AssetTypeModel[] newArray(int size) {
			return new AssetTypeModel[size];
		}

	};

	/**
	 * These names serve both as database column names and as JSON keys. Any public static
	 * non-empty String added here is picked up automatically by getProjection.
	 */
	public static class Fields extends TheModelFields {
		/* Database columns */
		public static final String AssetTypeID = "AssetTypeID";
		public static final String ClientID = "ClientID";
		public static final String AssetClassID = "AssetClassID";
		public static final String Code = "Code";
		public static final String Description = "Description";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
	}

}

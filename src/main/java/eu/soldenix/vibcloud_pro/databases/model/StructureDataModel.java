/*
 * Holds one structure data record, made of an ID, file content and extension, plus the sync flags,
 * row version and old ID kept by TheModel. It loads from a Jackson JsonNode, an org.json
 * JSONObject, the current Cursor row, or a Parcel. It writes out to a Parcel, a JSONObject or
 * ContentValues, and from builds a field-by-field copy. The Fields string values double as JSON
 * keys and database column names. The Parcel write and read order must stay in step.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class StructureDataModel extends TheModel implements Parcelable {


	/**
	 * getProjection returns these values plus the non-empty string constants inherited from
	 * TheModelFields.
	 */
	public static class Fields extends TheModel.TheModelFields {
		public static final String StructureDataID="StructureDataID";
		public static final String FileContent="FileContent";
		public static final String Extension="Extension";
	}

	/**
	 * Only the cursor constructors set this; for any other constructor it stays null.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Primitive, so it stays 0 when the source provides no ID.
	 */
	private int structureDataID;
	private String fileContent;
	private String extension;

	public StructureDataModel()
	{
	}

	/**
	 * Jackson 1.x parsing. A missing or JSON-null key leaves its field at its default value.
	 */
	public StructureDataModel(JsonNode json)
	{
		if (json != null) {
			try {
				if (json.has(Fields.StructureDataID) && !json.path(Fields.StructureDataID).isNull()) {
					structureDataID = json.path(Fields.StructureDataID).getIntValue();
				}

				if (json.has(Fields.FileContent) && !json.path(Fields.FileContent).isNull()) {
					fileContent = json.path(Fields.FileContent).getTextValue();
				}

				if (json.has(Fields.Extension) && !json.path(Fields.Extension).isNull()) {
					extension = json.path(Fields.Extension).getTextValue();
				}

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
				// Parsing stops at the first failure. Values read earlier are kept and the object
				// is still built.
				AppTools.logError(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * A value of the wrong type makes the org.json getters throw JSONException. Keys before that
	 * point stay set, and the rest are skipped.
	 */
	public StructureDataModel(JSONObject json)
	{
		if (json != null) {
			try {
				if (json.has(Fields.StructureDataID) && !json.isNull(Fields.StructureDataID)) {
					structureDataID = json.getInt(Fields.StructureDataID);
				}

				if (json.has(Fields.FileContent) && !json.isNull(Fields.FileContent)) {
					fileContent = json.getString(Fields.FileContent);
				}

				if (json.has(Fields.Extension) && !json.isNull(Fields.Extension)) {
					extension = json.getString(Fields.Extension);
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
	 * The caller owns this shared cache and can reuse it for many rows.
	 */
	public StructureDataModel(Cursor cursor, ColumnIndexCache  columnsCache)
	{
		mColumnsCache=columnsCache;

		loadFromCursor(cursor);
	}

	/**
	 * This cache is created for one row and cleared straight after loading.
	 */
	public StructureDataModel(Cursor cursor)
	{

		mColumnsCache = new ColumnIndexCache(cursor);

		loadFromCursor(cursor);

		mColumnsCache.clear();
	}

	/**
	 * The cursor must already be on a row and must contain every column named here. Text columns
	 * are read with no null check.
	 */
	private void loadFromCursor(Cursor cursor)
	{
		structureDataID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,Fields.StructureDataID));
		fileContent = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.FileContent));
		extension = cursor.getString(mColumnsCache.getColumnIndex(cursor,Fields.Extension));
		// A stored integer above 0 reads as true.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged"))>0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	/**
	 * Collects the string constants of Fields as column names. Passing true drops those whose Java
	 * names match a field in TheModelFields.
	 */
	public String[] getProjection(boolean excludeBaseFields)
	{
		Fields tmpFields= new Fields();
		List<String> projectionList = new ArrayList<>();
		// getFields also returns inherited public static fields, in no set order.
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
						if (baseField.getName().equals(field.getName()))
						{
							continueMainLoop = true;
							break;
						}
					}
					if (continueMainLoop) continue;
				}

				// The instance passed to get is ignored because these fields are static. Null or
				// empty values are skipped.
				if (field.getType().isAssignableFrom(String.class)){
					String value = (String) field.get(tmpFields);
					if(value==null || value.isEmpty()){
						continue;
					}
					projectionList.add(value);
				}
			}
			catch(Exception e){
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
	 * Order matters: ID, FileContent, Extension, isNew, isChanged, isDeleted, oldId, RowVer. The
	 * Parcel constructor reads in that exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(structureDataID);
		AppTools.writeNullableString(dest, fileContent);
		AppTools.writeNullableString(dest, extension);
		// Each flag is written as a byte, 1 for true and 0 for false.
		dest.writeByte((byte)(isNew()? 1:0));
		dest.writeByte((byte)(isChanged() ? 1 : 0));
		dest.writeByte((byte)(isDeleted() ? 1 : 0));
		dest.writeInt(getOldId());
		dest.writeLong(getRowVer());
	}

	public static final Creator<StructureDataModel> CREATOR = new Creator<StructureDataModel>() {
		@Override
		public StructureDataModel createFromParcel(Parcel source) {
			return new StructureDataModel(source);
		}

		@Override
		public StructureDataModel[] newArray(int size) {
			return new StructureDataModel[size];
		}
	};

	/**
	 * Builds a new instance with the same field values and the same base-class state. It does not
	 * carry over the column cache.
	 */
	public static StructureDataModel from(StructureDataModel entry) {

		StructureDataModel s = new StructureDataModel();

		s.setStructureDataID(entry.getStructureDataID());
		s.setFileContent(entry.getFileContent());
		s.setExtension(entry.getExtension());
		s.setNew(entry.isNew());
		s.setChanged(entry.isChanged());
		s.setDeleted(entry.isDeleted());
		s.setRowVer(entry.getRowVer());
		s.setOldId(entry.getOldId());

		return s;
	}

	/**
	 * Reads in the order writeToParcel wrote, and only a byte of 1 counts as true.
	 */
	public StructureDataModel(Parcel source) {
		structureDataID = source.readInt();
		fileContent = AppTools.readNullableString(source);
		extension = AppTools.readNullableString(source);
		setNew(source.readByte() == 1);
		setChanged(source.readByte() == 1);
		setDeleted(source.readByte() == 1);
		setOldId(source.readInt());
		setRowVer(source.readLong());
	}

	public int getStructureDataID() {
		return structureDataID;
	}

	public String getFileContent() {
		return fileContent;
	}

	public String getExtension() {
		return extension;
	}

	public void setStructureDataID(int _structureDataID) {
		this.structureDataID = _structureDataID;
	}

	public void setFileContent(String _fileContent) {
		this.fileContent = _fileContent;
	}

	public void setExtension(String _extension) {
		this.extension = _extension;
	}

	/**
	 * Builds the values for a database insert or update using the same column names the cursor
	 * constructor reads.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(Fields.StructureDataID, structureDataID);
		// An empty string is stored as NULL, just like a null one. A value saved as "" therefore
		// does not come back as "".
		if(fileContent!=null && !fileContent.isEmpty()) {
			values.put(Fields.FileContent, fileContent);
		} else {
			values.putNull(Fields.FileContent);
		}
		if(extension!=null && !extension.isEmpty()) {
			values.put(Fields.Extension, extension);
		} else {
			values.putNull(Fields.Extension);
		}
		// Flags are put as Booleans; loadFromCursor reads them with getInt and treats anything
		// above 0 as true.
		values.put("isChanged", isChanged());
		values.put("isNew", isNew());
		values.put("isDeleted", isDeleted());
		values.put("oldId", getOldId());
		values.put("RowVer", getRowVer());

		return values;
	}

	/**
	 * putOpt drops null text fields. The ID, flags, RowVer and oldId are always written.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();

		try {
			json.putOpt(Fields.StructureDataID, getStructureDataID());
			json.putOpt(Fields.FileContent, getFileContent());
			json.putOpt(Fields.Extension, getExtension());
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
	 * Produces only the ID and RowVer, leaving out the file content.
	 */
	public JSONObject toJSONOnlyIDs()
	{
		JSONObject json = new JSONObject();

		try {
			json.putOpt(Fields.StructureDataID, getStructureDataID());
			json.put("RowVer", getRowVer());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

}

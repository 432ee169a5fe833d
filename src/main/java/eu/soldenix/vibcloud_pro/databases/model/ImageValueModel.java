/*
 * Holds one image value, with the image data kept as a String alongside its content type, file
 * extension, collector, collection time and comment, linked to a route structure task parameter
 * ID. It is filled from an org.json object, a Jackson JsonNode or a Cursor row. It is written out
 * as full JSON, ID-only JSON, or ContentValues for a database write. The TheModel flags, old ID
 * and RowVer travel alongside the entity fields in the full conversions. Empty strings go to
 * ContentValues as NULL and NULL columns load back as null, so an empty string does not survive a
 * trip through the database.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppTools;
import app.util.ColumnIndexCache;

public class ImageValueModel extends TheModel {

	/**
	 * PRIVATE ATTRIBUTES OF ImageValue Entity
	 */
	private int _imageValueID;
	/**
	 * Plain int, so it reads as 0 whenever the JSON source lacks the key.
	 */
	private int _routeStructureTaskParameterID;
	private String _imageData = null;
	/**
	 * Stored as epoch milliseconds; the cursor loader null-checks it, so a NULL column gives null
	 * here rather than a Date built from getLong.
	 */
	private Date _collectedOn;
	private String _collectedBy;
	private String _contentType;
	private String _extension;
	private String _comment;

	/**
	 * CONSTRUCTOR OF ImageValue Entity
	 */
	public ImageValueModel() {
		super();
	}

	/**
	 * Copies each known key only when present and not JSON null; absent keys leave the ints at 0
	 * and the rest as they were. A JSONException is logged and ends parsing, so keys after the
	 * failing one stay unset.
	 */
	public ImageValueModel(JSONObject jse) {
		if (jse != null) {
			try {
				if (jse.has("ImageValueID") && !jse.isNull("ImageValueID"))
					this._imageValueID = jse.getInt("ImageValueID");
				if (jse.has("RouteStructureTaskParameterID")
						&& !jse.isNull("RouteStructureTaskParameterID"))
					this._routeStructureTaskParameterID = jse
							.getInt("RouteStructureTaskParameterID");
				if (jse.has("ImageData") && !jse.isNull("ImageData"))
					this._imageData = jse.getString("ImageData");
				// Interpreted as milliseconds since the epoch.
				if (jse.has("CollectedOn") && !jse.isNull("CollectedOn"))
					this._collectedOn = new Date(jse.getLong("CollectedOn"));
				if (jse.has("CollectedBy") && !jse.isNull("CollectedBy"))
					this._collectedBy = jse.getString("CollectedBy");
				if (jse.has("ContentType") && !jse.isNull("ContentType"))
					this._contentType = jse.getString("ContentType");
				if (jse.has("Extension") && !jse.isNull("Extension"))
					this._extension = jse.getString("Extension");
				if (jse.has("Comment") && !jse.isNull("Comment"))
					this._comment = jse.getString("Comment");
				if (jse.has("RowVer") && !jse.isNull("RowVer"))
					this.setRowVer(jse.getLong("RowVer"));
				if (jse.has("isChanged") && !jse.isNull("isChanged"))
					this.setChanged(jse.getBoolean("isChanged"));
				if (jse.has("isDeleted") && !jse.isNull("isDeleted"))
					this.setDeleted(jse.getBoolean("isDeleted"));
				if (jse.has("isNew") && !jse.isNull("isNew"))
					this.setNew(jse.getBoolean("isNew"));
				if (jse.has("oldId") && !jse.isNull("oldId"))
					this.setOldId(jse.getInt("oldId"));
			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Jackson version of the same copy: has() plus path().isNull() skips missing and null keys,
	 * and any Exception is logged and stops the remaining keys.
	 */
	public ImageValueModel(JsonNode jse) {
		if (jse != null) {
			try {
				if (jse.has("ImageValueID") && !jse.path("ImageValueID").isNull())
					this._imageValueID = jse.path("ImageValueID").getIntValue();
				if (jse.has("RouteStructureTaskParameterID")
						&& !jse.path("RouteStructureTaskParameterID").isNull())
					this._routeStructureTaskParameterID = jse
							.path("RouteStructureTaskParameterID")
							.getIntValue();
				if (jse.has("ImageData")
						&& !jse.path("ImageData").isNull())
					this._imageData = jse.path("ImageData").getTextValue();
				if (jse.has("CollectedOn") && !jse.path("CollectedOn").isNull())
					this._collectedOn = new Date(jse.path("CollectedOn")
							.getLongValue());
				if (jse.has("CollectedBy") && !jse.path("CollectedBy").isNull())
					this._collectedBy = jse.path("CollectedBy").getTextValue();
				if (jse.has("ContentType") && !jse.path("ContentType").isNull())
					this._contentType = jse.path("ContentType").getTextValue();
				if (jse.has("Extension") && !jse.path("Extension").isNull())
					this._extension = jse.path("Extension").getTextValue();
				if (jse.has("Comment") && !jse.path("Comment").isNull())
					this._comment = jse.path("Comment").getTextValue();
				if (jse.has("RowVer") && !jse.path("RowVer").isNull())
					this.setRowVer(jse.path("RowVer").getLongValue());
				if (jse.has("isChanged") && !jse.path("isChanged").isNull())
					this.setChanged(jse.path("isChanged").getBooleanValue());
				if (jse.has("isDeleted") && !jse.path("isDeleted").isNull())
					this.setDeleted(jse.path("isDeleted").getBooleanValue());
				if (jse.has("isNew") && !jse.path("isNew").isNull())
					this.setNew(jse.path("isNew").getBooleanValue());
				if (jse.has("oldId") && !jse.path("oldId").isNull())
					this.setOldId(jse.path("oldId").getIntValue());
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Keeps the caller's cache uncleared so it can be reused across rows; the cursor must already
	 * be on the row to read.
	 */
	public ImageValueModel(Cursor cur, ColumnIndexCache cache) {
		mColumnsCache = cache;
		loadFromCursor(cur);
	}

	/**
	 * Builds a private cache, reads the current row, then clears the cache.
	 */
	public ImageValueModel(Cursor cur) {
		mColumnsCache = new ColumnIndexCache(cur);
		loadFromCursor(cur);
		mColumnsCache.clear();
	}

	/**
	 * Reads the current row through mColumnsCache, which the constructor sets first. Every
	 * optional column is tested with isNull and mapped to null, while the IDs and flags are read
	 * directly as numbers.
	 */
	private void loadFromCursor(Cursor cur) {

		_imageValueID = cur.getInt(mColumnsCache.getColumnIndex(cur,
				Fields.ImageValueID));
		_routeStructureTaskParameterID = cur.getInt(mColumnsCache
				.getColumnIndex(cur, Fields.RouteStructureTaskParameterID));
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.ImageData)))
			_imageData = cur.getString(mColumnsCache.getColumnIndex(cur,
					Fields.ImageData));
		else
			_imageData = null;
		// A NULL date stays null; toJSON and getContentValues both treat null as absent.
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.CollectedOn)))
			_collectedOn = new Date(cur.getLong(mColumnsCache.getColumnIndex(
					cur, Fields.CollectedOn)));
		else
			_collectedOn = null;
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.CollectedBy)))
			_collectedBy = cur.getString(mColumnsCache.getColumnIndex(cur,
					Fields.CollectedBy));
		else
			_collectedBy = null;
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.ContentType)))
			_contentType = cur.getString(mColumnsCache.getColumnIndex(cur,
					Fields.ContentType));
		else
			_contentType = null;
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.Extension)))
			_extension = cur.getString(mColumnsCache.getColumnIndex(cur,
					Fields.Extension));
		else
			_extension = null;
		if (!cur.isNull(mColumnsCache.getColumnIndex(cur, Fields.Comment)))
			_comment = cur.getString(mColumnsCache.getColumnIndex(cur,
					Fields.Comment));
		else
			_comment = null;

		// Flags are stored as integers; only values above 0 count as true.
		setChanged(cur.getInt(mColumnsCache.getColumnIndex(cur,
				"isChanged")) > 0);
		setDeleted(cur.getInt(mColumnsCache.getColumnIndex(cur,
				"isDeleted")) > 0);
		setNew(cur.getInt(mColumnsCache.getColumnIndex(cur, "isNew")) > 0);
		setRowVer(cur.getLong(mColumnsCache
				.getColumnIndex(cur, "RowVer")));
		setOldId(cur.getInt(mColumnsCache.getColumnIndex(cur, "oldId")));
	}

	/**
	 * GETTER METHODS OF ImageValue Entity
	 */
	public String getCollectedBy() {
		return _collectedBy;
	}

	public Date getCollectedOn() {
		return _collectedOn;
	}

	public String getComment() {
		return _comment;
	}

	public String getContentType() {
		return _contentType;
	}

	/**
	 * Builds the row to write. IDs are always written. Each optional string is written only when
	 * non-empty and otherwise as an explicit NULL. CollectedOn becomes epoch milliseconds or NULL,
	 * followed by the base flags, oldId and RowVer. Explicit NULLs mean an update through these
	 * values clears a stored column instead of keeping it. Example: a comment of "" is written as
	 * NULL, read back by loadFromCursor as null, and then omitted by toJSON.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put(Fields.ImageValueID, this._imageValueID);

		cv.put(Fields.RouteStructureTaskParameterID, this._routeStructureTaskParameterID);
		if (_imageData != null && !_imageData.isEmpty())
			cv.put(Fields.ImageData, this._imageData);
		else
			cv.putNull(Fields.ImageData);
		// Unlike toJSON, any non-null date is written here, including one at or before the epoch.
		if (_collectedOn != null)
			cv.put(Fields.CollectedOn, this._collectedOn.getTime());
		else
			cv.putNull(Fields.CollectedOn);

		if (_collectedBy != null && !_collectedBy.isEmpty())
			cv.put(Fields.CollectedBy, this._collectedBy);
		else
			cv.putNull(Fields.CollectedBy);
		if (_contentType != null && !_contentType.isEmpty())
			cv.put(Fields.ContentType, this._contentType);
		else
			cv.putNull(Fields.ContentType);
		if (_extension != null && !_extension.isEmpty())
			cv.put(Fields.Extension, this._extension);
		else
			cv.putNull(Fields.Extension);
		if (_comment != null && !_comment.isEmpty())
			cv.put(Fields.Comment, this._comment);
		else
			cv.putNull(Fields.Comment);

		// Flags go in as booleans; loadFromCursor reads these columns back as ints, where a value
		// above 0 means true.
		cv.put("isChanged", this.isChanged());
		cv.put("isNew", this.isNew());
		cv.put("isDeleted", this.isDeleted());
		cv.put("oldId", this.getOldId());
		cv.put("RowVer", this.getRowVer());

		return cv;
	}

	public String getExtension() {
		return _extension;
	}

	public String getImageData() {
		return _imageData;
	}

	public int getImageValueID() {
		return _imageValueID;
	}

	/**
	 * Collects column names by reflection over the public fields of Fields, inherited ones
	 * included. With onlyExtra true, names also found on TheModelFields are dropped. Only
	 * String-typed fields with a non-empty static value are kept; a field that cannot be read is
	 * logged and skipped. Order follows getFields and is not guaranteed.
	 */
	public String[] getProjection(boolean onlyExtra) {
		ImageValueModel.Fields ws = new ImageValueModel.Fields();

		List<String> list = new ArrayList<String>();

		Field[] fields = ws.getClass().getFields();
		Field[] modelFields = TheModelFields.class.getFields();

		for (Field f : fields) {
			try {
				if (onlyExtra) {
					boolean foundInBaseModel = false;
					for (Field baseField : modelFields) {
						if (baseField.getName().equals(f.getName())) {
							foundInBaseModel = true;
							break;
						}
					}
					if (foundInBaseModel)
						continue;
				}
				if (f.getType().isAssignableFrom(String.class)) {

					String s = (String) f.get(null);
					if (s != null && !s.isEmpty())

						list.add(s);
				}
			} catch (Exception e) {
				AppTools.logError(e);
				e.printStackTrace();
			}
		}

		return list.toArray(new String[list.size()]);
	}


	public int getRouteStructureTaskParameterID() {
		return _routeStructureTaskParameterID;
	}

	/**
	 * SETTER METHODS OF ImageValue Entity
	 */

	public void setCollectedBy(String _collectedBy) {
		// The parameter shadows the field, so the this. prefix is what makes the assignment reach
		// the field; the other setters below rely on the same prefix.
		this._collectedBy = _collectedBy;
	}

	public void setCollectedOn(Date _collectedOn) {
		this._collectedOn = _collectedOn;
	}

	public void setComment(String _comment) {
		this._comment = _comment;
	}

	public void setContentType(String _contentType) {
		this._contentType = _contentType;
	}

	public void setExtension(String _extension) {
		this._extension = _extension;
	}

	public void setImageData(String _imageData) {
		this._imageData = _imageData;
	}

	public void setImageValueID(int _imageValueID) {
		this._imageValueID = _imageValueID;
	}

	public void setRouteStructureTaskParameterID(int routeStructureTaskParameterID) {
		this._routeStructureTaskParameterID = routeStructureTaskParameterID;
	}

	/**
	 * Writes the full entity. putOpt omits null strings, but an empty string is still written,
	 * unlike in getContentValues. A JSONException is logged and the partly built object is
	 * returned.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ImageValueID", this.getImageValueID());
			json.putOpt("RouteStructureTaskParameterID", this.getRouteStructureTaskParameterID());
			json.putOpt("ImageData", this.getImageData());
			// Only a date after the epoch is written; a null date or one at or before the epoch
			// leaves the key out.
			json.putOpt(
					"CollectedOn",
					(this.getCollectedOn() != null
							&& this.getCollectedOn().getTime() > 0 ) ? this
							.getCollectedOn().getTime() : null);
			json.putOpt("CollectedBy", this.getCollectedBy());
			json.putOpt("ContentType", this.getContentType());
			json.putOpt("Extension", this.getExtension());
			json.putOpt("Comment", this.getComment());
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
	 * Writes only ImageValueID and RowVer, leaving out the image data, every other value and the
	 * change flags.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt("ImageValueID", this.getImageValueID());
			json.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * STATIC VARIABLES TO DO OPERATIONS WITH IMAGE VALUE ENTITY
	 */
	public static class Fields extends TheModelFields {

		/**
		 * Each constant is both a JSON key and a column name; getProjection reads these by
		 * reflection, so adding a String constant here adds it to the projection.
		 */
		public static final String ImageValueID = "ImageValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
		public static final String ImageData = "ImageData";
		public static final String CollectedOn = "CollectedOn";
		public static final String CollectedBy = "CollectedBy";
		public static final String ContentType = "ContentType";
		public static final String Extension = "Extension";
		public static final String Comment = "Comment";

	}

	/**
	 * Column index lookup used by loadFromCursor; set only by the cursor constructors and null
	 * otherwise.
	 */
	private ColumnIndexCache mColumnsCache;

}

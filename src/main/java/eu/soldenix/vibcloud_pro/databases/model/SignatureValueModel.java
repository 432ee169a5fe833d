/*
 * Holds one signature record: two integer ids, a JSON text, image bytes, a collection date, the
 * collector and a comment, plus the change flags, RowVer and oldId kept by TheModel. Records are
 * filled from an org.json JSONObject, a Jackson JsonNode or the current row of an Android Cursor,
 * and written back out through toJSON. The Fields constants act as both the JSON keys and the
 * database column names, so every path links through the same names. getProjection builds the
 * matching column list by reflection.
 */
package eu.soldenix.vibcloud_pro.databases.model;

import android.database.Cursor;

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

public class SignatureValueModel extends TheModel {

	public SignatureValueModel() {
	}

	/**
	 * Each key is read only when it is present and not JSON null, so absent keys leave the
	 * defaults of 0 or null. A JSONException on any key skips all later keys and is only logged,
	 * which can leave the record partly filled. SignatureImage arrives as Base64 text and
	 * CollectedOn as epoch milliseconds.
	 */
	public SignatureValueModel(JSONObject jmsg) {
		if (jmsg != null) {
			try {
				if (jmsg.has(Fields.SignatureValueID) && !jmsg.isNull(Fields.SignatureValueID)) {
					_signatureValueID = jmsg.getInt(Fields.SignatureValueID);
				}
				if (jmsg.has(Fields.RouteStructureTaskParameterID) && !jmsg.isNull(Fields.RouteStructureTaskParameterID)) {
					_routeStructureTaskParameterID = jmsg.getInt(Fields.RouteStructureTaskParameterID);
				}
				if (jmsg.has(Fields.SignatureJSON) && !jmsg.isNull(Fields.SignatureJSON)) {
					_signatureJSON = jmsg.getString(Fields.SignatureJSON);
				}
				if (jmsg.has(Fields.SignatureImage) && !jmsg.isNull(Fields.SignatureImage)) {
					_signatureImage = Base64Codec.decode(jmsg.getString(Fields.SignatureImage));
				}
				if (jmsg.has(Fields.CollectedOn) && !jmsg.isNull(Fields.CollectedOn)) {
					_collectedOn = new Date(jmsg.getLong(Fields.CollectedOn));
				}
				if (jmsg.has(Fields.CollectedBy) && !jmsg.isNull(Fields.CollectedBy)) {
					_collectedBy = jmsg.getString(Fields.CollectedBy);
				}

				if (jmsg.has(Fields.Comment) && !jmsg.isNull(Fields.Comment)) {
					_comment = jmsg.getString(Fields.Comment);
				}

				if (jmsg.has("RowVer") && !jmsg.isNull("RowVer")) {
					setRowVer(jmsg.getLong("RowVer"));
				}
				if (jmsg.has("isChanged") && !jmsg.isNull("isChanged")) {
					setChanged(jmsg.getBoolean("isChanged"));
				}
				if (jmsg.has("isDeleted") && !jmsg.isNull("isDeleted")) {
					setDeleted(jmsg.getBoolean("isDeleted"));
				}
				if (jmsg.has("isNew") && !jmsg.isNull("isNew")) {
					setNew(jmsg.getBoolean("isNew"));
				}
				if (jmsg.has("oldId") && !jmsg.isNull("oldId")) {
					setOldId(jmsg.getInt("oldId"));
				}
			} catch (JSONException ex) {
				AppTools.logError(ex);
			}
		}
	}

	/**
	 * Reads the same keys as the JSONObject constructor through path lookups. It catches any
	 * Exception rather than only JSONException, so one bad value again skips every later key.
	 */
	public SignatureValueModel(JsonNode jmsg) {
		if (jmsg != null) {
			try {
				if (jmsg.has(Fields.SignatureValueID) && !jmsg.path(Fields.SignatureValueID).isNull()) {
					_signatureValueID = jmsg.path(Fields.SignatureValueID).getIntValue();
				}
				if (jmsg.has(Fields.RouteStructureTaskParameterID) && !jmsg.path(Fields.RouteStructureTaskParameterID).isNull()) {
					_routeStructureTaskParameterID = jmsg.path(Fields.RouteStructureTaskParameterID).getIntValue();
				}
				if (jmsg.has(Fields.SignatureJSON) && !jmsg.path(Fields.SignatureJSON).isNull()) {
					_signatureJSON = jmsg.path(Fields.SignatureJSON).getTextValue();
				}
				if (jmsg.has(Fields.SignatureImage) && !jmsg.path(Fields.SignatureImage).isNull()) {
					_signatureImage = Base64Codec.decode(jmsg.path(Fields.SignatureImage).getTextValue());
				}
				if (jmsg.has(Fields.CollectedOn) && !jmsg.path(Fields.CollectedOn).isNull()) {
					_collectedOn = new Date(jmsg.path(Fields.CollectedOn).getLongValue());
				}
				if (jmsg.has(Fields.CollectedBy) && !jmsg.path(Fields.CollectedBy).isNull()) {
					_collectedBy = jmsg.path(Fields.CollectedBy).getTextValue();
				}

				if (jmsg.has(Fields.Comment) && !jmsg.path(Fields.Comment).isNull()) {
					_comment = jmsg.path(Fields.Comment).getTextValue();
				}

				if (jmsg.has("RowVer") && !jmsg.path("RowVer").isNull()) {
					setRowVer(jmsg.path("RowVer").getLongValue());
				}
				if (jmsg.has("isChanged") && !jmsg.path("isChanged").isNull()) {
					setChanged(jmsg.path("isChanged").getBooleanValue());
				}
				if (jmsg.has("isDeleted") && !jmsg.path("isDeleted").isNull()) {
					setDeleted(jmsg.path("isDeleted").getBooleanValue());
				}
				if (jmsg.has("isNew") && !jmsg.path("isNew").isNull()) {
					setNew(jmsg.path("isNew").getBooleanValue());
				}
				if (jmsg.has("oldId") && !jmsg.path("oldId").isNull()) {
					setOldId(jmsg.path("oldId").getIntValue());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	/**
	 * Every public String constant here, including those inherited from TheModelFields, is picked
	 * up by getProjection. A new constant therefore becomes a projected column with no other
	 * change.
	 */
	public static class Fields extends TheModelFields {
		public static final String SignatureValueID = "SignatureValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
		public static final String SignatureJSON = "SignatureJSON";
		public static final String SignatureImage = "SignatureImage";
		public static final String CollectedOn = "CollectedOn";
		public static final String CollectedBy = "CollectedBy";
		public static final String Comment = "Comment";
	}

	// signed integers
	private int _signatureValueID;
	private int _routeStructureTaskParameterID;

	// strings
	private String _signatureJSON;
	private String _collectedBy = null;
	private String _comment;

	// Binary
	private byte[] _signatureImage;

	// Dates
	private Date _collectedOn;

	public String getCollectedBy() {
		return this._collectedBy;
	}

	public Date getCollectedOn() {
		return _collectedOn;
	}

	public String getComment() {
		return this._comment;
	}

	/**
	 * Collects the non-empty String constants of Fields, including the inherited ones. When excludeBaseFields
	 * is true, names also declared on TheModelFields are skipped, leaving only this model's own
	 * columns. Class.getFields gives no fixed order, so read columns by name, not by position.
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		// field.get needs a receiver, but for these static constants the instance is ignored.
		Fields fields = new Fields();
		List<String> list = new ArrayList<String>();
		// getFields returns public fields including inherited ones, so base names show up here and
		// must be removed by name when excludeBaseFields is set.
		Field[] modelFields = Fields.class.getFields();
		Field[] baseFields = TheModelFields.class.getFields();
		Boolean isBaseField;
		for (Field field : modelFields) {
			try {
				isBaseField = false;
				if (excludeBaseFields) {
					for (Field baseField : baseFields) {
						if (baseField.getName().equals(field.getName())) {
							isBaseField = true;
							break;
						}
					}
				}
				if (!isBaseField) {
					// Only fields whose declared type is String, or a supertype of it, are read.
					// Constants of other types are skipped.
					if (field.getType().isAssignableFrom(String.class)) {
						String columnName = (String) field.get(fields);
						if (columnName != null && !columnName.isEmpty())
							list.add(columnName);
					}
				}
			} catch (Exception e) {
				AppTools.logError(e);
			}
		}
		// The array is presized, so toArray fills and returns it directly.
		String[] result = new String[list.size()];
		return list.toArray(result);
	}

	public int getRouteStructureTaskParameterID() {
		return this._routeStructureTaskParameterID;
	}

	public byte[] getSignatureImage() {
		return this._signatureImage;
	}

	public String getSignatureJSON() {
		return this._signatureJSON;
	}

	public int getSignatureValueID() {
		return this._signatureValueID;
	}

	public void setCollectedBy(String collectedBy) {
		this._collectedBy = collectedBy;
	}

	public void setCollectedOn(Date collectedOn) {
		this._collectedOn = collectedOn;
	}

	public void setComment(String comment) {
		this._comment = comment;
	}

	public void setRouteStructureTaskParameterID(int routestructuretaskparameterid) {
		this._routeStructureTaskParameterID = routestructuretaskparameterid;
	}

	public void setSignatureImage(byte[] signatureImage) {
		this._signatureImage = signatureImage;
	}

	public void setSignatureJSON(String signatureJSON) {
		this._signatureJSON = signatureJSON;
	}

	public void setSignatureValueID(int signatureValueID) {
		this._signatureValueID = signatureValueID;
	}

	private ColumnIndexCache mColumnsCache;

	/**
	 * The caller's cache is kept across rows of the same cursor, so column lookups are not
	 * repeated. Clearing it is left to the caller.
	 */
	public SignatureValueModel(Cursor cursor, ColumnIndexCache mColumnsCache) {
		this.mColumnsCache = mColumnsCache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it once the row is loaded, since nothing else
	 * holds it.
	 */
	public SignatureValueModel(final Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * The cursor must already sit on a row that has every listed column, including the base
	 * columns isChanged, isDeleted, isNew, RowVer and oldId.
	 */
	private void loadFromCursor(final Cursor cursor) {
		_signatureValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.SignatureValueID));
		_routeStructureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.RouteStructureTaskParameterID));
		_signatureJSON = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.SignatureJSON));
		_signatureImage = cursor.getBlob(mColumnsCache.getColumnIndex(cursor, Fields.SignatureImage));
		// A Date is always created here, even when the stored value is 0, whereas the JSON
		// constructors leave _collectedOn null. toJSON then omits a date of 0 because it requires
		// a time above 0.
		_collectedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CollectedOn)));
		_collectedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CollectedBy));
		_comment = cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Comment));
		// Flags are stored as integers, and any positive value means true. For example, 1 gives
		// true and 0 gives false.
		this.setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
		this.setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		this.setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		this.setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		this.setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	/**
	 * putOpt drops null values, so these keys are left out rather than written as null. The int
	 * ids are boxed and never null, so they are always written.
	 */
	public JSONObject toJSON() {
		JSONObject jmsg = new JSONObject();
		try {
			jmsg.putOpt(Fields.SignatureValueID, getSignatureValueID());
			jmsg.putOpt(Fields.RouteStructureTaskParameterID, getRouteStructureTaskParameterID());
			// An empty signature text is omitted just like null, so it reads back as null.
			jmsg.putOpt(Fields.SignatureJSON, (getSignatureJSON() != null && !getSignatureJSON().isEmpty()) ? getSignatureJSON() : null);
			// An empty byte array is omitted, so after a round trip through the constructors the
			// image is null rather than empty.
			jmsg.putOpt(Fields.SignatureImage, (getSignatureImage() != null && getSignatureImage().length > 0) ? String.valueOf(Base64Codec.encode(getSignatureImage())) : null);
			// A date at or before the epoch is omitted. For example, a time of 0 from a cursor row
			// produces no CollectedOn key.
			jmsg.putOpt(Fields.CollectedOn, (getCollectedOn() != null && getCollectedOn().getTime() > 0L) ? Long.valueOf(getCollectedOn().getTime()) : null);
			jmsg.putOpt(Fields.CollectedBy, getCollectedBy());
			jmsg.putOpt(Fields.Comment, getComment());
			// The flags, RowVer and oldId use put, so they are always present, and the JSON
			// constructors read them back under the same names.
			jmsg.put("isChanged", isChanged());
			jmsg.put("isNew", isNew());
			jmsg.put("isDeleted", isDeleted());
			jmsg.put("RowVer", getRowVer());
			jmsg.put("oldId", getOldId());
		} catch (JSONException ex) {
			AppTools.logError(ex);
			ex.printStackTrace();
		}
		return jmsg;
	}

	/**
	 * Carries only the record key and RowVer. All other fields and flags are left out.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject jmsg = new JSONObject();
		try {
			jmsg.putOpt(Fields.SignatureValueID, getSignatureValueID());
			jmsg.put("RowVer", getRowVer());
		} catch (JSONException ex) {
			AppTools.logError(ex);
			ex.printStackTrace();
		}
		return jmsg;
	}
}

/*
 * Holds one response value record and converts it between three forms. The two parsing
 * constructors read an org.json JSONObject or a Jackson JsonNode, loadFromCursor reads an Android
 * Cursor row through a ColumnIndexCache, and toJSON or toJSONOnlyIDs write it back to a
 * JSONObject. Every direction uses the key and column names held in the nested Fields class. The
 * row version and the changed, deleted, new and old-id flags are kept through setters and getters
 * inherited from TheModel. getProjection builds a query's column list from the same Fields
 * constants by reflection, so a String constant added to Fields appears in the projection with no
 * other edit.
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
import app.util.ColumnIndexCache;

public class ResponseValueModel extends TheModel {
	
	private int _responseValueID;
	private int _routeStructureTaskParameterID;
	/**
	 * Boxed so that an absent JSON key or a SQL NULL column can leave it null, while the two int
	 * identifiers fall back to 0.
	 */
	private Integer _responseID;
	private Date _collectedOn;
	private String _collectedBy = null;
	private String _comment;

	
	/**
	 * Column lookup cache read by loadFromCursor, so both cursor constructors assign it before
	 * calling that method.
	 */
	private ColumnIndexCache mColumnsCache;
	
	public ResponseValueModel() {
		
	}
	

	/**
	 * Copies each key only when it is present and not JSON null, so an absent key leaves the
	 * default (0 for the ints, null otherwise). A JSONException, for example from a value that
	 * cannot be read as a number, is logged and swallowed, and the fields set before the failing
	 * key keep their values.
	 */
	public ResponseValueModel(JSONObject jo) {
		try {
			if (jo != null) {
				if (jo.has(Fields.ResponseValueID)) {
			        if (!jo.isNull(Fields.ResponseValueID))
						this._responseValueID = jo.getInt(Fields.ResponseValueID);
				}
				if (jo.has(Fields.RouteStructureTaskParameterID)) {
			        if (!jo.isNull(Fields.RouteStructureTaskParameterID))
						this._routeStructureTaskParameterID = jo.getInt(Fields.RouteStructureTaskParameterID);
				}
				if (jo.has(Fields.ResponseID)) {
			        if (!jo.isNull(Fields.ResponseID))
						this._responseID = jo.getInt(Fields.ResponseID);
				}
				// The value is taken as milliseconds since the epoch, the same form toJSON writes.
				if (jo.has(Fields.CollectedOn)) {
			        if (!jo.isNull(Fields.CollectedOn))
						this._collectedOn = new Date(jo.getLong(Fields.CollectedOn));
				}
				if (jo.has(Fields.CollectedBy)) {
			        if (!jo.isNull(Fields.CollectedBy))
						this._collectedBy = jo.getString(Fields.CollectedBy);
				}
				if (jo.has(Fields.Comment)) {
			        if (!jo.isNull(Fields.Comment))
						this._comment = jo.getString(Fields.Comment);
				}
				// The bookkeeping keys use literal names rather than Fields constants and go to
				// the setters inherited from TheModel.
				if (jo.has("RowVer")) {
			        if (!jo.isNull("RowVer"))
			        	setRowVer(jo.getLong("RowVer"));
				}
				if (jo.has("isChanged")) {
			        if (!jo.isNull("isChanged"))
			        	setChanged(jo.getBoolean("isChanged"));
				}
				if (jo.has("isDeleted")) {
			        if (!jo.isNull("isDeleted"))
			        	setDeleted(jo.getBoolean("isDeleted"));
				}
				if (jo.has("isNew")) {
			        if (!jo.isNull("isNew"))
			        	setNew(jo.getBoolean("isNew"));
				}
				if (jo.has("oldId")) {
			        if (!jo.isNull("oldId"))
			        	setOldId(jo.getInt("oldId"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppTools.logError(e);
		}
	}

	/**
	 * Mirrors the JSONObject constructor for a Jackson tree: has() checks that the key exists and
	 * path() is then tested for an explicit null node. Any exception is caught and logged, so a
	 * failure part-way leaves the earlier fields set.
	 */
	public ResponseValueModel(JsonNode jo) {
		try {
			if (jo != null) {
				if (jo.has(Fields.ResponseValueID)) {
					if (!jo.path(Fields.ResponseValueID).isNull())
						this._responseValueID = jo.path(Fields.ResponseValueID)
								.getIntValue();
				}
				if (jo.has(Fields.RouteStructureTaskParameterID)) {
					if (!jo.path(Fields.RouteStructureTaskParameterID).isNull())
						this._routeStructureTaskParameterID = jo.path(
								Fields.RouteStructureTaskParameterID)
								.getIntValue();
				}
				if (jo.has(Fields.ResponseID)) {
					if (!jo.path(Fields.ResponseID).isNull())
						this._responseID = jo.path(Fields.ResponseID)
								.getIntValue();
				}
				if (jo.has(Fields.CollectedOn)) {
					if (!jo.path(Fields.CollectedOn).isNull())
						this._collectedOn = new Date(jo.path(Fields.CollectedOn)
								.getLongValue());
				}
				if (jo.has(Fields.CollectedBy)) {
					if (!jo.path(Fields.CollectedBy).isNull())
						this._collectedBy = jo.path(Fields.CollectedBy)
								.getTextValue();
				}
				if (jo.has(Fields.Comment)) {
					if (!jo.path(Fields.Comment).isNull())
						this._comment = jo.path(Fields.Comment).getTextValue();
				}
				if (jo.has("RowVer")) {
					if (!jo.path("RowVer").isNull())
						setRowVer(jo.path("RowVer")
								.getLongValue());
				}
				if (jo.has("isChanged")) {
					if (!jo.path("isChanged").isNull())
						setChanged(jo.path("isChanged")
								.getBooleanValue());
				}
				if (jo.has("isDeleted")) {
					if (!jo.path("isDeleted").isNull())
						setDeleted(jo.path("isDeleted")
								.getBooleanValue());
				}
				if (jo.has("isNew")) {
					if (!jo.path("isNew").isNull())
						setNew(jo.path("isNew").getBooleanValue());
				}
				if (jo.has("oldId")) {
					if (!jo.path("oldId").isNull())
						setOldId(jo.path("oldId").getIntValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppTools.logError(e);
		}
	}

	/**
	 * @param cursor
	 *            the row to load; column indexes are looked up through the given cache
	 */
	public ResponseValueModel(Cursor cursor, ColumnIndexCache columnIndexCache) {
		// The caller's cache is kept and is not cleared here, so the same cache can serve several
		// rows of one cursor.
		this.mColumnsCache = columnIndexCache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache only for this row and calls clear on it once the row is loaded.
	 */
	public ResponseValueModel(Cursor cursor) {
		this.mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	

	/**
	 * The cursor must be on a row that holds every column read below. Only ResponseID and
	 * CollectedBy are checked for SQL NULL; every other column is read directly.
	 */
	private void loadFromCursor(Cursor cursor) {
		_responseValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.ResponseValueID));
		_routeStructureTaskParameterID = cursor.getInt(mColumnsCache
				.getColumnIndex(cursor,
						Fields.RouteStructureTaskParameterID));
		_responseID = cursor.isNull(mColumnsCache.getColumnIndex(cursor,
				Fields.ResponseID)) ? null : cursor.getInt(mColumnsCache
				.getColumnIndex(cursor, Fields.ResponseID));
		// The long is wrapped in a Date without a NULL check, so after a cursor load this field is
		// never null.
		_collectedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(
				cursor, Fields.CollectedOn)));
		_collectedBy = cursor.isNull(mColumnsCache.getColumnIndex(cursor,
				Fields.CollectedBy)) ? null : cursor.getString(mColumnsCache
				.getColumnIndex(cursor, Fields.CollectedBy));
		_comment = cursor.getString(mColumnsCache.getColumnIndex(cursor,
				Fields.Comment));
		// Flags are stored as integers and any value above 0 counts as true: 1 gives true, while 0
		// or a negative number gives false.
		setChanged(
				cursor.getInt(mColumnsCache.getColumnIndex(cursor,
						"isChanged")) > 0);
		setDeleted(
				cursor.getInt(mColumnsCache.getColumnIndex(cursor,
						"isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				"RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"oldId")));
	}
	
	



	/**
	 * @return the collectedBy
	 */
	public String getCollectedBy() {
		return _collectedBy;
	}



	/**
	 * @return the collectedOn
	 */
	public Date getCollectedOn() {
		return _collectedOn;
	}



	/**
	 * @return the comment
	 */
	public String getComment() {
		return _comment;
	}



	/**
	 * @param excludeModelFields: if true the fields declared in TheModelFields are left out
	 * @return the projection array
	 */
	public String[] getProjection(boolean excludeModelFields){
		// Field.get on a static constant ignores its instance argument, so this object only fills
		// that slot.
		Fields objFields = new Fields();
		List<String> listFields = new ArrayList<String>();
		// getFields returns the public fields of Fields together with those inherited from
		// TheModelFields, in no order the JVM promises, so callers should not rely on the position
		// of a column in the result.
		Field[] fields = Fields.class.getFields();
		Field[] theModelfields = TheModelFields.class.getFields();
		for (Field field : fields){
			try {
				// When the flag is set, a field is skipped if TheModelFields declares a public
				// field with the same Java name; the match compares field names, not their string
				// values.
				if (excludeModelFields){
					boolean isTheModelField = false;
					for (Field tmField : theModelfields){
						if (tmField.getName().equals(field.getName())){
							isTheModelField = true;
							break;
						}							
					}
					if (isTheModelField)continue;
				}
				Class<?> fClass = field.getType();
				// Only String-typed constants become columns, and null or empty values are
				// dropped. A reflection failure on one field is logged and the loop moves on to
				// the next field.
				if (fClass.isAssignableFrom(String.class)){
					String fieldValue = ((String)field.get(objFields));
					if (fieldValue != null && !fieldValue.isEmpty())
						listFields.add(fieldValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
		return listFields.toArray(new String[listFields.size()]);
	}




	/**
	 * @return the responseID
	 */
	public Integer getResponseID() {
		return _responseID;
	}



	/**
	 * @return the responseValueID
	 */
	public int getResponseValueID() {
		return _responseValueID;
	}



	/**
	 * @return the routeStructureTaskParameterID
	 */
	public int getRouteStructureTaskParameterID() {
		return _routeStructureTaskParameterID;
	}



	/**
	 * @param collectedBy the collectedBy to set
	 */
	public void setCollectedBy(String collectedBy) {
		this._collectedBy = collectedBy;
	}



	/**
	 * @param collectedOn the collectedOn to set
	 */
	public void setCollectedOn(Date collectedOn) {
		this._collectedOn = collectedOn;
	}



	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this._comment = comment;
	}



	/**
	 * @param responseID the responseID to set
	 */
	public void setResponseID(Integer responseID) {
		this._responseID = responseID;
	}



	/**
	 * @param responseValueID the responseValueID to set
	 */
	public void setResponseValueID(int responseValueID) {
		this._responseValueID = responseValueID;
	}



	/**
	 * @param routeStructureTaskParameterID the routeStructureTaskParameterID to set
	 */
	public void setRouteStructureTaskParameterID(
			int routeStructureTaskParameterID) {
		this._routeStructureTaskParameterID = routeStructureTaskParameterID;
	}



	/** 
	 * @return JSONObject corresponding to this class
	 */
	public JSONObject toJSON() {

		// putOpt leaves out a key whose value is null, so a null ResponseID, CollectedBy or
		// Comment produces no key rather than a JSON null.
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.ResponseValueID, this.getResponseValueID());
			jo.putOpt(Fields.RouteStructureTaskParameterID,
					this.getRouteStructureTaskParameterID());
			jo.putOpt(Fields.ResponseID, this.getResponseID());
			// CollectedOn is written as epoch milliseconds only when it is set and its time is
			// above 0. A Date of 0 therefore drops the key, so a cursor row holding 0 in that
			// column comes out with no CollectedOn key.
			jo.putOpt(
					Fields.CollectedOn,
					this.getCollectedOn() != null
							&& this.getCollectedOn().getTime() > 0 ? this
									.getCollectedOn().getTime() : null);
			jo.putOpt(Fields.CollectedBy, this.getCollectedBy());
			jo.putOpt(Fields.Comment, this.getComment());	
			jo.put("isChanged", this.isChanged());
			jo.put("isNew", this.isNew());
			jo.put("isDeleted", this.isDeleted());
			jo.put("RowVer", this.getRowVer());
			jo.put("oldId", this.getOldId());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

	/** 
	 * @return JSONObject with only the ID and the row version
	 */
	public JSONObject toJSONOnlyIDs() {

		// Carries only the identifier and RowVer, without the data fields or flags.
		JSONObject jo = new JSONObject();
		try {
			jo.putOpt(Fields.ResponseValueID, this.getResponseValueID());
			jo.put("RowVer", this.getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * These constants serve both as JSON keys and as cursor column names, and their String values
	 * feed getProjection by reflection.
	 */
	public static class Fields extends TheModelFields {
		
		public static final String ResponseValueID = "ResponseValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
		public static final String ResponseID = "ResponseID";
		public static final String CollectedOn = "CollectedOn";
		public static final String CollectedBy = "CollectedBy";
		public static final String Comment = "Comment";
	}





}

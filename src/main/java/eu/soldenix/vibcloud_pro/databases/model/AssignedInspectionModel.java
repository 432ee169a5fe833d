/*
 * Holds one assigned-inspection record and converts it between an org.json JSONObject, a Jackson 1
 * JsonNode, an Android database Cursor row and, on output, a JSONObject. Each JSON constructor
 * copies only keys that are present and non-null, so absent fields keep their Java defaults (0 for
 * ints, null for objects). Each source also fills the sync state kept in TheModel (RowVer,
 * changed, deleted, new, oldId) through its setters. The Cursor path finds columns through a
 * ColumnIndexCache, which the caller either shares across rows or the one-row constructor builds
 * and clears itself. getProjection builds the column list by reflection over the String constants
 * in Fields, so adding a non-empty constant there adds a column.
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

public class AssignedInspectionModel extends TheModel {

	private int _assignedInspectionID;
	private int _routeID;
	private String _inspectedBy;
	private Date _scheduleDate = null;
	private Date _completeDate;
	private String _completedBy;
	private String _delegatedBy;
	/**
	 * Boxed so that null can mean "not supplied": the JSON constructors leave it null when the key
	 * is missing, while loadFromCursor always sets it to true or false.
	 */
	private Boolean _isComplete;
	private String _createdBy;
	private Date _createdOn;
	private String _lastEditedBy;
	private Date _lastEditedOn;
	/**
	 * Boxed like _isComplete, but loadFromCursor assigns it only when the column is not SQL NULL,
	 * so null survives a cursor load as well.
	 */
	private Boolean _isPermanent;

	/**
	 * The constants double as column names for getProjection and the cursor reads; the JSON
	 * constructors spell the same names as literals, so renaming a constant does not change the
	 * JSON keys.
	 */
	public static class Fields extends TheModelFields {

		public static final String AssignedInspectionID = "AssignedInspectionID";
		public static final String RouteID = "RouteID";
		public static final String InspectedBy = "InspectedBy";
		public static final String ScheduleDate = "ScheduleDate";
		public static final String CompleteDate = "CompleteDate";
		public static final String CompletedBy = "CompletedBy";
		public static final String DelegatedBy = "DelegatedBy";
		public static final String IsComplete = "IsComplete";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
		public static final String IsPermanent = "IsPermanent";

	}
	public AssignedInspectionModel() {

	}

	/**
	 * All reads share one try block, so a type mismatch aborts the rest. For example,
	 * "RouteID":"abc" makes getInt throw after AssignedInspectionID is already set; RouteID and
	 * every later field keep their defaults, and the error is only logged.
	 */
	public AssignedInspectionModel(JSONObject jsonObj) {
		
		if (jsonObj != null) {
			try {
				if (jsonObj.has("AssignedInspectionID")
						&& !jsonObj.isNull("AssignedInspectionID")) {
					_assignedInspectionID = jsonObj
							.getInt("AssignedInspectionID");
				}
				if (jsonObj.has("RouteID") && !jsonObj.isNull("RouteID")) {
					_routeID = jsonObj.getInt("RouteID");
				}
				if (jsonObj.has("InspectedBy") && !jsonObj.isNull("InspectedBy")) {
					_inspectedBy = jsonObj.getString("InspectedBy");
				}
				if (jsonObj.has("ScheduleDate")
						&& !jsonObj.isNull("ScheduleDate")) {
					// Dates travel as epoch milliseconds. A value of 0 becomes a 1970 Date here,
					// not null, unlike the ScheduleDate check in loadFromCursor.
					_scheduleDate = new Date(jsonObj.getLong("ScheduleDate"));
				}
				if (jsonObj.has("CompleteDate")
						&& !jsonObj.isNull("CompleteDate")) {
					_completeDate = new Date(jsonObj.getLong("CompleteDate"));
				}
				if (jsonObj.has("CompletedBy") && !jsonObj.isNull("CompletedBy")) {
					_completedBy = jsonObj.getString("CompletedBy");
				}
				if (jsonObj.has("DelegatedBy") && !jsonObj.isNull("DelegatedBy")) {
					_delegatedBy = jsonObj.getString("DelegatedBy");
				}
				if (jsonObj.has("IsComplete") && !jsonObj.isNull("IsComplete")) {
					_isComplete = jsonObj.getBoolean("IsComplete");
				}
				if (jsonObj.has("CreatedBy") && !jsonObj.isNull("CreatedBy")) {
					_createdBy = jsonObj.getString("CreatedBy");
				}
				if (jsonObj.has("CreatedOn") && !jsonObj.isNull("CreatedOn")) {
					_createdOn = new Date(jsonObj.getLong("CreatedOn"));
				}
				if (jsonObj.has("LastEditedBy")
						&& !jsonObj.isNull("LastEditedBy")) {
					_lastEditedBy = jsonObj.getString("LastEditedBy");
				}
				if (jsonObj.has("LastEditedOn")
						&& !jsonObj.isNull("LastEditedOn")) {
					_lastEditedOn = new Date(jsonObj.getLong("LastEditedOn"));
				}
				if (jsonObj.has("IsPermanent")
						&& !jsonObj.isNull("IsPermanent")) {
					_isPermanent = jsonObj.getBoolean("IsPermanent");
				}

				if (jsonObj.has("RowVer") && !jsonObj.isNull("RowVer")) {
					setRowVer(jsonObj.getLong("RowVer"));
				}

				if (jsonObj.has("isChanged") && !jsonObj.isNull("isChanged")) {
					setChanged(jsonObj.getBoolean("isChanged"));
				}

				if (jsonObj.has("isDeleted") && !jsonObj.isNull("isDeleted")) {
					setDeleted(jsonObj.getBoolean("isDeleted"));
				}

				if (jsonObj.has("isNew") && !jsonObj.isNull("isNew")) {
					setNew(jsonObj.getBoolean("isNew"));
				}

				if (jsonObj.has("oldId") && !jsonObj.isNull("oldId")) {
					setOldId(jsonObj.getInt("oldId"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

	}

	/**
	 * Mirrors the JSONObject constructor key for key. has() tests only that the key is present,
	 * and path() is then used for both the null test and the value read. Any Exception stops
	 * parsing at the failing field.
	 */
	public AssignedInspectionModel(JsonNode jsonObj) {

		if (jsonObj != null) {
			try {
				if (jsonObj.has("AssignedInspectionID")
						&& !jsonObj.path("AssignedInspectionID").isNull()) {
					_assignedInspectionID = jsonObj
							.path("AssignedInspectionID").getIntValue();
				}
				if (jsonObj.has("RouteID") && !jsonObj.path("RouteID").isNull()) {
					_routeID = jsonObj.path("RouteID").getIntValue();
				}
				if (jsonObj.has("InspectedBy") && !jsonObj.path("InspectedBy").isNull()) {
					_inspectedBy = jsonObj.path("InspectedBy").getTextValue();
				}
				if (jsonObj.has("ScheduleDate")
						&& !jsonObj.path("ScheduleDate").isNull()) {
					_scheduleDate = new Date(jsonObj.path("ScheduleDate").getLongValue());
				}
				if (jsonObj.has("CompleteDate")
						&& !jsonObj.path("CompleteDate").isNull()) {
					_completeDate = new Date(jsonObj.path("CompleteDate").getLongValue());
				}
				if (jsonObj.has("CompletedBy") && !jsonObj.path("CompletedBy").isNull()) {
					_completedBy = jsonObj.path("CompletedBy").getTextValue();
				}
				if (jsonObj.has("DelegatedBy") && !jsonObj.path("DelegatedBy").isNull()) {
					_delegatedBy = jsonObj.path("DelegatedBy").getTextValue();
				}
				if (jsonObj.has("IsComplete") && !jsonObj.path("IsComplete").isNull()) {
					_isComplete = jsonObj.path("IsComplete").getBooleanValue();
				}
				if (jsonObj.has("CreatedBy") && !jsonObj.path("CreatedBy").isNull()) {
					_createdBy = jsonObj.path("CreatedBy").getTextValue();
				}
				if (jsonObj.has("CreatedOn") && !jsonObj.path("CreatedOn").isNull()) {
					_createdOn = new Date(jsonObj.path("CreatedOn").getLongValue());
				}
				if (jsonObj.has("LastEditedBy")
						&& !jsonObj.path("LastEditedBy").isNull()) {
					_lastEditedBy = jsonObj.path("LastEditedBy").getTextValue();
				}
				if (jsonObj.has("LastEditedOn")
						&& !jsonObj.path("LastEditedOn").isNull()) {
					_lastEditedOn = new Date(jsonObj.path("LastEditedOn").getLongValue());
				}
				if (jsonObj.has("IsPermanent")
						&& !jsonObj.path("IsPermanent").isNull()) {
					_isPermanent = jsonObj.path("IsPermanent").getBooleanValue();
				}

				if (jsonObj.has("RowVer") && !jsonObj.path("RowVer").isNull()) {
					setRowVer(jsonObj.path("RowVer").getLongValue());
				}

				if (jsonObj.has("isChanged") && !jsonObj.path("isChanged").isNull()) {
					setChanged(jsonObj.path("isChanged").getBooleanValue());
				}

				if (jsonObj.has("isDeleted") && !jsonObj.path("isDeleted").isNull()) {
					setDeleted(jsonObj.path("isDeleted").getBooleanValue());
				}

				if (jsonObj.has("isNew") && !jsonObj.path("isNew").isNull()) {
					setNew(jsonObj.path("isNew").getBooleanValue());
				}

				if (jsonObj.has("oldId") && !jsonObj.path("oldId").isNull()) {
					setOldId(jsonObj.path("oldId").getIntValue());
				}

			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

	}

	/**
	 * Must be assigned before loadFromCursor runs, since every column lookup goes through it; both
	 * Cursor constructors set it first.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Takes a cache shared by the caller, so column lookups are reused when many rows are read
	 * from the same cursor; this constructor leaves the cache as it is.
	 */
	public AssignedInspectionModel(Cursor c, ColumnIndexCache columnsCache) {

		mColumnsCache = columnsCache;
		loadFromCursor(c);

	}

	/**
	 * Builds a cache for a single row and clears it afterwards, so nothing is held between
	 * objects.
	 */
	public AssignedInspectionModel(Cursor c) {

		mColumnsCache = new ColumnIndexCache(c);
		loadFromCursor(c);
		mColumnsCache.clear();

	}

	/**
	 * Reads the row the cursor is currently on, so the caller must have moved the cursor to a
	 * valid row. The sync columns (isChanged, isDeleted, isNew, RowVer, oldId) are read
	 * unconditionally, so the query must include them.
	 */
	private void loadFromCursor(Cursor c) {

		// Id
		_assignedInspectionID = c.getInt(mColumnsCache.getColumnIndex(c,
				Fields.AssignedInspectionID));

		_routeID = c.getInt(mColumnsCache.getColumnIndex(c, Fields.RouteID));
		
		_inspectedBy = c.getString(mColumnsCache.getColumnIndex(c,
				Fields.InspectedBy));

		// ScheduleDate is treated as unset when its value is 0, whereas CompleteDate and
		// LastEditedOn test for SQL NULL. A stored 0 therefore loads as null.
		if (c.getLong(mColumnsCache.getColumnIndex(c, Fields.ScheduleDate)) == 0) {
			_scheduleDate = null;
		} else {
			_scheduleDate = new Date(
					c.getLong(mColumnsCache
							.getColumnIndex(c, Fields.ScheduleDate)));
		}
		if (c.isNull(mColumnsCache.getColumnIndex(c, Fields.CompleteDate))) {
			_completeDate = null;
		} else {
			_completeDate = new Date(c.getLong(mColumnsCache.getColumnIndex(c,
					Fields.CompleteDate)));
		}
		
		_completedBy = c.getString(mColumnsCache.getColumnIndex(c,
				Fields.CompletedBy));
		
		_delegatedBy = c.getString(mColumnsCache.getColumnIndex(c,
				Fields.DelegatedBy));		

		// Any value above zero counts as true; 0 or a negative value gives false, and the result
		// is never null.
		_isComplete = (c.getInt(mColumnsCache.getColumnIndex(c,
				Fields.IsComplete)) > 0);

		_createdBy = c.getString(mColumnsCache.getColumnIndex(c,
				Fields.CreatedBy));

		// No null check here, so this column always produces a Date object.
		_createdOn = new Date(c.getLong(mColumnsCache.getColumnIndex(c,
				Fields.CreatedOn)));

		_lastEditedBy = c.getString(mColumnsCache.getColumnIndex(c,
				Fields.LastEditedBy));

		if (c.isNull(mColumnsCache.getColumnIndex(c, Fields.LastEditedOn))) {
			_lastEditedOn = null;
		} else {
			_lastEditedOn = new Date(c.getLong(mColumnsCache.getColumnIndex(c,
					Fields.LastEditedOn)));
		}

		// When the column is NULL, _isPermanent keeps whatever value it already had, which is null
		// for a newly constructed object.
		if (!c.isNull(mColumnsCache.getColumnIndex(c,
				Fields.IsPermanent))) {
			_isPermanent = (c.getInt(mColumnsCache.getColumnIndex(c,
					Fields.IsPermanent)) > 0);
		}

		// The sync flags use the same "> 0" rule as IsComplete.
		setChanged((c.getInt(mColumnsCache.getColumnIndex(c,
				"isChanged")) > 0));

		setDeleted((c.getInt(mColumnsCache.getColumnIndex(c,
				"isDeleted")) > 0));

		setNew((c.getInt(mColumnsCache.getColumnIndex(c,
				"isNew")) > 0));

		setRowVer((c.getLong(mColumnsCache.getColumnIndex(c,
				"RowVer"))));

		setOldId(c.getInt(mColumnsCache.getColumnIndex(c,
				"oldId")));

	}


	public int getAssignedInspectionID() {
		return _assignedInspectionID;
	}

	public Date getCompleteDate() {
		return _completeDate;
	}

	public String getCompletedBy() {
		return _completedBy;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}

	public String getDelegatedBy() {
		return _delegatedBy;
	}

	public String getInspectedBy() {
		return _inspectedBy;
	}

	public Boolean getIsComplete() {
		return _isComplete;
	}

	public Boolean getIsPermanent() {
		return _isPermanent;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	/**
	 * Returns the column names to use as a query projection; excludeBaseFields drops the names
	 * that come from TheModelFields.
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		new Fields();

		List<String> columns = new ArrayList<String>();

		fieldLoop:
		for (Field f : Fields.class.getFields()) {
			try {
				// Skip the columns inherited from the base model
				if (excludeBaseFields) {
					// Matches by field name. The labelled continue skips straight to the next
					// outer field, so an inherited name is never added.
					for (Field baseField : TheModelFields.class.getFields()) {
						if (baseField.getName().equals(f.getName())) {
							continue fieldLoop;
						}
					}
				}
				// Keeps only fields whose type can hold a String. f.get(null) reads a static
				// value; if it throws, the error is logged and only that field is skipped.
				if (f.getType().isAssignableFrom(String.class)) {
					String fStr = (String)f.get(null);
					// Null or empty constants produce no column.
					if (fStr != null && !fStr.isEmpty()) {
						columns.add(fStr);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
		return columns.toArray(new String[columns.size()]);
	}

	public int getRouteID() {
		return _routeID;
	}
	
	public Date getScheduleDate() {
		return _scheduleDate;
	}

	public void setAssignedInspectionID(int assignedInspectionID) {
		this._assignedInspectionID = assignedInspectionID;
	}

	public void setCompleteDate(Date completeDate) {
		this._completeDate = completeDate;
	}

	public void setCompletedBy(String completedBy) {
		this._completedBy = completedBy;
	}

	public void setCreatedBy(String createdBy) {
		this._createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		this._createdOn = createdOn;
	}

	public void setDelegatedBy(String delegatedBy) {
		this._delegatedBy = delegatedBy;
	}

	public void setInspectedBy(String inspectedBy) {
		this._inspectedBy = inspectedBy;
	}
	public void setIsComplete(Boolean isComplete) {
		this._isComplete = isComplete;
	}

	public void setIsPermanent(Boolean isPermanent) {
		this._isPermanent = isPermanent;
	}

	public void setLastEditedBy(String lastEditedBy) {
		this._lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		this._lastEditedOn = lastEditedOn;
	}

	public void setRouteID(int routeID) {
		this._routeID = routeID;
	}
	
	public void setScheduleDate(Date scheduleDate) {
		this._scheduleDate = scheduleDate;
	}
	

	/**
	 * putOpt leaves out null values, so a null date, string or Boolean becomes an absent key. The
	 * JSON constructors then leave that field at its default, which keeps nulls intact through a
	 * round trip. The int IDs are always written, and the sync flags use put, so they are always
	 * present.
	 */
	public JSONObject toJSON() {

		JSONObject jsonObj = new JSONObject();
		try {
			
			jsonObj.putOpt("AssignedInspectionID", getAssignedInspectionID());

			jsonObj.putOpt("RouteID", getRouteID());
			jsonObj.putOpt("InspectedBy", getInspectedBy());
			// Dates are written as getTime() milliseconds, matching the getLong reads in the JSON
			// constructors.
			jsonObj.putOpt("ScheduleDate",
					getScheduleDate() != null ? getScheduleDate().getTime()
							: null);
			jsonObj.putOpt("CompleteDate",
					getCompleteDate() != null ? getCompleteDate().getTime()
							: null);

			jsonObj.putOpt("CompletedBy", getCompletedBy());
			jsonObj.putOpt("DelegatedBy", getDelegatedBy());
			jsonObj.putOpt("IsComplete", getIsComplete());

			jsonObj.putOpt("CreatedBy", getCreatedBy());
			jsonObj.putOpt("CreatedOn",
					getCreatedOn() != null ? getCreatedOn().getTime() : null);

			jsonObj.putOpt("LastEditedBy", getLastEditedBy());
			
			jsonObj.putOpt("LastEditedOn",
					getLastEditedOn() != null ? getLastEditedOn().getTime()
							: null);
			
			// Reads the field directly; this gives the same value as getIsPermanent().
			jsonObj.putOpt("IsPermanent", _isPermanent);

			jsonObj.put("isChanged", isChanged());
			jsonObj.put("isNew", isNew());
			jsonObj.put("isDeleted", isDeleted());
			jsonObj.put("RowVer", getRowVer());
			jsonObj.put("oldId", getOldId());

		} catch (JSONException e) {

			AppTools.logError(e);
			e.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Writes only the record ID and RowVer, without any other fields or sync flags.
	 */
	public JSONObject toJSONOnlyIDs() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.putOpt("AssignedInspectionID", getAssignedInspectionID());
			jsonObj.put("RowVer", getRowVer());

		} catch (JSONException e) {

			AppTools.logError(e);
			e.printStackTrace();
		}
		return jsonObj;
	}

}

/*
 * Maps one stored numeric reading to and from an org.json JSONObject, a Jackson JsonNode or an
 * Android Cursor row, and writes it back out as a JSONObject. The reading's own values live in
 * private fields here, while RowVer and the isChanged, isDeleted, isNew and oldId state go through
 * TheModel's setters and getters. Key and column names come from the nested Fields constants,
 * which getProjection also reads by reflection to build a query column list. The cursor path needs
 * a ColumnIndexCache in mColumnsCache before loadFromCursor runs.
 */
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

public class NumericValueModel  extends TheModel {

	//<editor-fold defaultstate="collapsed" desc="Constructor(s)">
	public NumericValueModel (){
	}

	/**
	 * Each key is read only when present and not JSON null, so missing keys leave the defaults: 0
	 * for the IDs and null for the rest. A JSONException, such as "NumericData" holding a
	 * non-numeric string, jumps to the catch and leaves every later key unread, so the object can
	 * come back partly filled.
	 */
	public NumericValueModel (JSONObject json){
		super();
		if (json != null){
			try {
				if(json.has("NumericValueID") && !json.isNull("NumericValueID")){
					_numericValueID = json.getInt("NumericValueID");
				}
				if(json.has("RouteStructureTaskParameterID") && !json.isNull("RouteStructureTaskParameterID")){
					_routeStructureTaskParameterID = json.getInt("RouteStructureTaskParameterID");
				}
				if(json.has("NumericData") && !json.isNull("NumericData")){
					// Narrowed from double to float, so digits past float precision are dropped;
					// for example, 1.23456789 is kept as about 1.2345679.
					_numericData = (float) json.getDouble("NumericData");
				}
				if(json.has("CollectedOn") && !json.isNull("CollectedOn")){
					// Expects epoch milliseconds, the same form toJSON writes.
					_collectedOn = new java.util.Date(json.getLong("CollectedOn"));
				}
				if(json.has("CollectedBy") && !json.isNull("CollectedBy")){
					_collectedBy = json.getString("CollectedBy");
				}
				if(json.has("Comment") && !json.isNull("Comment")){
					_comment = json.getString("Comment");
				}
				if(json.has("RowVer") && !json.isNull("RowVer")){
					setRowVer(json.getLong("RowVer"));
				}
				if(json.has("isChanged") && !json.isNull("isChanged")){
					setChanged(json.getBoolean("isChanged"));
				}
				if(json.has("isDeleted") && !json.isNull("isDeleted")){
					setDeleted(json.getBoolean("isDeleted"));
				}
				if(json.has("isNew") && !json.isNull("isNew")){
					setNew(json.getBoolean("isNew"));
				}
				if(json.has("oldId") && !json.isNull("oldId")){
					setOldId(json.getInt("oldId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Follows the same key rules as the JSONObject constructor, but any Exception is caught, so a
	 * failure on one key likewise skips the keys after it.
	 */
	public NumericValueModel (JsonNode json){
		super();
		if (json != null){
			try {
				if(json.has("NumericValueID") && !json.path("NumericValueID").isNull()){
					_numericValueID = json.path("NumericValueID").getIntValue();
				}
				if(json.has("RouteStructureTaskParameterID") && !json.path("RouteStructureTaskParameterID").isNull()){
					_routeStructureTaskParameterID = json.path("RouteStructureTaskParameterID").getIntValue();
				}
				if(json.has("NumericData") && !json.path("NumericData").isNull()){
					_numericData = (float) json.path("NumericData").getDoubleValue();
				}
				if(json.has("CollectedOn") && !json.path("CollectedOn").isNull()){
					_collectedOn = new java.util.Date(json.path("CollectedOn").getLongValue());
				}
				if(json.has("CollectedBy") && !json.path("CollectedBy").isNull()){
					_collectedBy = json.path("CollectedBy").getTextValue();
				}
				if(json.has("Comment") && !json.path("Comment").isNull()){
					_comment = json.path("Comment").getTextValue();
				}
				if(json.has("RowVer") && !json.path("RowVer").isNull()){
					setRowVer(json.path("RowVer").getLongValue());
				}
				if(json.has("isChanged") && !json.path("isChanged").isNull()){
					setChanged(json.path("isChanged").getBooleanValue());
				}
				if(json.has("isDeleted") && !json.path("isDeleted").isNull()){
					setDeleted(json.path("isDeleted").getBooleanValue());
				}
				if(json.has("isNew") && !json.path("isNew").isNull()){
					setNew(json.path("isNew").getBooleanValue());
				}
				if(json.has("oldId") && !json.path("oldId").isNull()){
					setOldId(json.path("oldId").getIntValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * The cache is owned by the caller and is not cleared here, so one cache can serve many rows
	 * of the same cursor.
	 */
	public NumericValueModel (Cursor cursor, ColumnIndexCache cache){
		super();
		mColumnsCache = cache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it afterwards, since nothing else reuses it.
	 */
	public NumericValueModel (Cursor cursor){
		super();
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);

		mColumnsCache.clear();
	}

	/**
	 * Reads the row the cursor is positioned on. Only NumericData, CollectedOn, CollectedBy and
	 * Comment are checked with isNull, so those four become null rather than a default; the two
	 * IDs and the base columns are read directly.
	 */
	private void loadFromCursor (Cursor cursor) {

		int temp = 0;

		_numericValueID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.NumericValueID));
		_routeStructureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.RouteStructureTaskParameterID));
		_numericData = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.NumericData)) ? null : cursor.getFloat(mColumnsCache.getColumnIndex(cursor, Fields.NumericData));
		_collectedOn = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CollectedOn)) ? null : new java.util.Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, Fields.CollectedOn)));
		_collectedBy = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.CollectedBy)) ? null : cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.CollectedBy));
		_comment = cursor.isNull(mColumnsCache.getColumnIndex(cursor, Fields.Comment)) ? null : cursor.getString(mColumnsCache.getColumnIndex(cursor, Fields.Comment));
		// Flags are stored as integers: any value above 0 is true, and 0 or a negative value is
		// false.
		temp = cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged"));
		setChanged(temp > 0 ? true : false);
		temp = cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted"));
		setDeleted(temp > 0 ? true : false);
		temp = cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew"));
		setNew(temp > 0 ? true : false);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Field(s)">

  	private int _numericValueID = 0;
  	private int _routeStructureTaskParameterID = 0;
    private Float _numericData = null;
    private java.util.Date _collectedOn = null;
    private String _collectedBy = null;
    private String _comment = null;

    /**
     * Set only by the cursor constructors and left null on the JSON paths.
     */
    private ColumnIndexCache mColumnsCache;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Public Method(s)">
	public String getCollectedBy() {
		return _collectedBy;
	}

	public java.util.Date getCollectedOn() {
		return _collectedOn;
	}

	public String getComment() {
		return _comment;
	}

	public Float getNumericData() {
		return _numericData;
	}

	public int getNumericValueID() {
		return _numericValueID;
	}

	/**
	 * Collects the String values of the public fields of Fields, which include those inherited
	 * from TheModelFields. With exclude_DefaultFields true, any field whose name matches a
	 * TheModelFields field is dropped, leaving only the columns declared here. Class.getFields
	 * returns fields in no guaranteed order, so callers should look columns up by name, not by
	 * position.
	 */
	public String[] getProjection(boolean exclude_DefaultFields){

		String[] temp = null;

		Fields fields = new Fields();
		List<String> strProjection = new ArrayList<String>();

		Field[] fieldList = fields.getClass().getFields();
		Field[] defFieldList = TheModel.TheModelFields.class.getFields();

		Field field = null;
		Field defField = null;

		String fieldValue = null;
		boolean toCompare = false;

		for (int i = 0; i < fieldList.length; i++) {

			try{

				field = fieldList[i];
				toCompare = false;

				if(exclude_DefaultFields){
					//Check if the field is one of default fields in the base class
					for (int j = 0; j < defFieldList.length; j++) {
						defField =  defFieldList[j];
						toCompare =  defField.getName().equals(field.getName());
						if(toCompare == true){break;}
					}
				}

				if(toCompare == false){
					//If the field is not default that can be retrieved
					if(field.getType().isAssignableFrom(String.class) == true){
						fieldValue = (String) field.get(null);
						if(fieldValue != null && fieldValue.isEmpty() == false){
							strProjection.add(fieldValue);
						}
					}
				}

			}catch (Exception ex){
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}

		temp = new String[strProjection.size()];
		strProjection.toArray(temp);

		return temp;
	}

	public int getRouteStructureTaskParameterID() {
		return _routeStructureTaskParameterID;
	}

	public void setCollectedBy(String collectedBy) {
		_collectedBy = collectedBy;
	}

	public void setCollectedOn(java.util.Date collectedOn) {
		_collectedOn = collectedOn;
	}


	public void setComment(String comment) {
		_comment = comment;
	}

	public void setNumericData(Float numericData) {
		_numericData = numericData;
	}

	public void setNumericValueID(int numericValueID) {
		_numericValueID = numericValueID;
	}

	public void setRouteStructureTaskParameterID(int routeStructureTaskParameterID) {
		_routeStructureTaskParameterID = routeStructureTaskParameterID;
	}

	/**
	 * putOpt skips null values, so an absent NumericData, CollectedBy or Comment is left out
	 * rather than written as JSON null, and the JSON constructors then keep their defaults for it.
	 */
	public JSONObject toJSON (){

		JSONObject json = new JSONObject();

		try {
			json.putOpt("NumericValueID", getNumericValueID());
			json.putOpt("RouteStructureTaskParameterID", getRouteStructureTaskParameterID());
			// JSONObject rejects NaN or infinite numbers with a JSONException, which would skip
			// every key after this one.
			json.putOpt("NumericData", getNumericData() == null ? null : getNumericData());
			// Written as epoch milliseconds only when positive; a null date or one at or before
			// the epoch, such as new Date(0), is omitted.
			json.putOpt("CollectedOn", getCollectedOn() == null ? null : getCollectedOn().getTime() > 0 ? getCollectedOn().getTime() : null);
			json.putOpt("CollectedBy", getCollectedBy());
			json.putOpt("Comment", getComment());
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
	 * A minimal payload of only the ID and RowVer, naming the row and its version.
	 */
	public JSONObject toJSONOnlyIDs (){
		JSONObject json = new JSONObject();

		try {
			json.putOpt("NumericValueID", getNumericValueID());
			json.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	//</editor-fold>

	public static class Fields extends TheModelFields{
		/**
		 * These strings serve both as cursor column names and as JSON keys, and TheModelFields
		 * supplies the base columns.
		 */
		public static final String NumericValueID = "NumericValueID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
        public static final String NumericData = "NumericData";
        public static final String CollectedOn = "CollectedOn";
        public static final String CollectedBy = "CollectedBy";
        public static final String Comment = "Comment";
	}
}

/*
 * Maps one parameter value instance, made of its own ID and a RouteStructureTaskParameterID, to
 * and from an org.json JSONObject, a Jackson JsonNode, an Android Cursor row and an Android
 * Parcel. RowVer and the isNew, isChanged, isDeleted and oldId state are held through TheModel's
 * accessors and travel on every path. Names come from the nested Fields constants, which
 * getProjection reads by reflection to build a column list. The Parcel path works only because
 * writeToParcel and the Parcel constructor handle values in the same order.
 */
package eu.soldenix.vibcloud_pro.databases.model;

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

public class ParameterValueInstanceModel  extends TheModel  implements Parcelable {

	//<editor-fold defaultstate="collapsed" desc="Constructor(s)">
	public ParameterValueInstanceModel (){
	}

	/**
	 * Reads in exactly the order writeToParcel writes: two ints, the isNew, isChanged and
	 * isDeleted bytes, oldId, then RowVer. Swapping any two reads would assign values to the wrong
	 * fields, for example exchanging isNew and isChanged. A byte counts as true only when it
	 * equals 1.
	 */
	public ParameterValueInstanceModel (Parcel in){
		_parameterValueInstanceID = in.readInt();
		_routeStructureTaskParameterID = in.readInt();
		setNew(in.readByte() == 1);
		setChanged(in.readByte() == 1);
		setDeleted(in.readByte() == 1);
		setOldId(in.readInt());
		setRowVer(in.readLong());
	}

	/**
	 * Keys are read only when present and not null, and missing ones keep their defaults. A
	 * JSONException on one key, such as a non-numeric ID, skips every key after it.
	 */
	public ParameterValueInstanceModel (JSONObject json){
		super();
		if (json != null){
			try {
				if(json.has("ParameterValueInstanceID") && !json.isNull("ParameterValueInstanceID")){
					_parameterValueInstanceID = json.getInt("ParameterValueInstanceID");
				}
				if(json.has("RouteStructureTaskParameterID") && !json.isNull("RouteStructureTaskParameterID")){
					_routeStructureTaskParameterID = json.getInt("RouteStructureTaskParameterID");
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
	 * Applies the same rules to Jackson nodes, catching any Exception, so one failure also skips
	 * the keys after it.
	 */
	public ParameterValueInstanceModel (JsonNode json){
		super();
		if (json != null){
			try {
				if(json.has("ParameterValueInstanceID") && !json.path("ParameterValueInstanceID").isNull()){
					_parameterValueInstanceID = json.path("ParameterValueInstanceID").getIntValue();
				}
				if(json.has("RouteStructureTaskParameterID") && !json.path("RouteStructureTaskParameterID").isNull()){
					_routeStructureTaskParameterID = json.path("RouteStructureTaskParameterID").getIntValue();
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
	 * The cache is owned by the caller and is not cleared here, so one cache can be reused across
	 * the rows of one cursor.
	 */
	public ParameterValueInstanceModel (Cursor cursor, ColumnIndexCache cache){
		super();
		mColumnsCache = cache;
		loadFromCursor(cursor);
	}

	/**
	 * Builds a cache for this single row and clears it once the row is read.
	 */
	public ParameterValueInstanceModel (Cursor cursor){
		super();
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);

		mColumnsCache.clear();
	}

	/**
	 * Reads the row the cursor is positioned on, and mColumnsCache must be set first. No column is
	 * null-checked here, and the flag columns count as true when above 0.
	 */
	private void loadFromCursor (Cursor cursor) {

		int temp = 0;

		_parameterValueInstanceID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.ParameterValueInstanceID));
		_routeStructureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.RouteStructureTaskParameterID));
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

  	private int _parameterValueInstanceID = 0;
  	private int _routeStructureTaskParameterID = 0;

    /**
     * Set only by the cursor constructors and left null on the JSON and Parcel paths.
     */
    private ColumnIndexCache mColumnsCache;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Public Method(s)">

	public static final Parcelable.Creator<ParameterValueInstanceModel> CREATOR = new Parcelable.Creator<ParameterValueInstanceModel>() {

        @Override
        public ParameterValueInstanceModel createFromParcel(Parcel parcel) {
            return new ParameterValueInstanceModel(parcel);
		}

        @Override
        public ParameterValueInstanceModel[] newArray(int size) {
            return new ParameterValueInstanceModel[size];
    	}
	};

	@Override
	public int describeContents() {
		// Returns 0 because only ints, bytes and a long are written into the parcel.
		return 0;
	}

	public int getParameterValueInstanceID() {
		return _parameterValueInstanceID;
	}

	/**
	 * Reflects over the public fields of Fields, including those inherited from TheModelFields,
	 * and returns their non-empty String values. With exclude_DefaultFields true, names matching
	 * any TheModelFields field are skipped, leaving only the columns declared here.
	 * Class.getFields has no guaranteed order, so callers should not rely on position. A field
	 * that cannot be read is logged and skipped.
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

	public void setParameterValueInstanceID(int parameterValueInstanceID) {
		_parameterValueInstanceID = parameterValueInstanceID;
	}

	public void setRouteStructureTaskParameterID(int routeStructureTaskParameterID) {
		_routeStructureTaskParameterID = routeStructureTaskParameterID;
	}

	/**
	 * Both IDs and all base-state values are written unconditionally, under the same keys the JSON
	 * constructors read back.
	 */
	public JSONObject toJSON (){

		JSONObject json = new JSONObject();

		try {
			json.putOpt("ParameterValueInstanceID", getParameterValueInstanceID());
			json.putOpt("RouteStructureTaskParameterID", getRouteStructureTaskParameterID());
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
	 * Holds only the ID and RowVer, enough to name a row and its version.
	 */
	public JSONObject toJSONOnlyIDs (){
		JSONObject json = new JSONObject();

		try {
			json.putOpt("ParameterValueInstanceID", getParameterValueInstanceID());
			json.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * The order here must match the Parcel constructor, and booleans travel as single bytes of 1
	 * or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_parameterValueInstanceID);
		dest.writeInt(_routeStructureTaskParameterID);
		dest.writeByte((byte) (isNew() == true ? 1 : 0));
		dest.writeByte((byte) (isChanged() == true ? 1 : 0));
		dest.writeByte((byte) (isDeleted() == true ? 1 : 0));
		dest.writeInt(getOldId());
		dest.writeLong(getRowVer());
	}

	//</editor-fold>

	public static class Fields extends TheModelFields{
		/**
		 * Serve both as cursor column names and as JSON keys.
		 */
		public static final String ParameterValueInstanceID = "ParameterValueInstanceID";
		public static final String RouteStructureTaskParameterID = "RouteStructureTaskParameterID";
	}
}

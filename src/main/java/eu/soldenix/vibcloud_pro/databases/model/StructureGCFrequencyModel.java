/*
 * Holds three integer ids along with the base model's change flags, RowVer and oldId, and moves
 * them between org.json objects, Jackson JsonNode trees and Android cursor rows. The two JSON
 * constructors copy a key only when it is present and not null, so missing keys keep 0 or the base
 * model's value. Both cursor constructors assign mColumnsCache before calling loadFromCursor,
 * which needs it for every column lookup. toJSON and toJSONOnlyIDs write the same key names the
 * constructors read, and getProjection builds the column list from the Fields constants by
 * reflection.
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

public class StructureGCFrequencyModel extends TheModel {
	private int _structureGCFrequencyID;
	private int _gCFrequencyID;
	private int _structureID;

	/**
	 * The constants serve as cursor column names in loadFromCursor and as the values getProjection
	 * collects; the JSON constructors use the same strings as literals.
	 */
	public static class Fields extends TheModelFields {
		
		public static final String StructureGCFrequencyID = "StructureGCFrequencyID";
		public static final String GCFrequencyID = "GCFrequencyID";
		public static final String StructureID = "StructureID";
		
	}
	
	/*
	 * For internal use only
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * All three ids start at 0 until the setters are called.
	 */
	public StructureGCFrequencyModel() {
		
	}

	public StructureGCFrequencyModel(JSONObject json) {
		super();
		if (json == null)
			return;
		// A JSONException stops parsing at the failing key, leaving earlier fields set and later
		// ones at their defaults; it is passed to AppTools.logError instead of being thrown.
		try {
			if (json.has("StructureGCFrequencyID") && (!json.isNull("StructureGCFrequencyID")) )
				_structureGCFrequencyID = json.getInt("StructureGCFrequencyID");
			if (json.has("GCFrequencyID") && (!json.isNull("GCFrequencyID")) )
				_gCFrequencyID = json.getInt("GCFrequencyID");
			if (json.has("StructureID") && (!json.isNull("StructureID")) )
				_structureID = json.getInt("StructureID");
			if (json.has("RowVer") && (!json.isNull("RowVer")) )
				setRowVer(json.getLong("RowVer"));
			if (json.has("isChanged") && (!json.isNull("isChanged")) )
				setChanged(json.getBoolean("isChanged"));
			if (json.has("isDeleted") && (!json.isNull("isDeleted")) )
				setDeleted(json.getBoolean("isDeleted"));
			if (json.has("isNew") && (!json.isNull("isNew")) )
				setNew(json.getBoolean("isNew"));
			if (json.has("oldId") && (!json.isNull("oldId")) )
				setOldId(json.getInt("oldId"));
		} catch (JSONException e) {
			AppTools.logError(e);
		}
	}
	
	public StructureGCFrequencyModel(JsonNode json) {
		super();
		if (json == null)
			return;
		// Any Exception is caught here, so a failure midway returns a partly filled model with the
		// trace printed.
		try {
			if (json.has("StructureGCFrequencyID") && !json.path("StructureGCFrequencyID").isNull() )
				_structureGCFrequencyID = json.path("StructureGCFrequencyID").getIntValue();
			if (json.has("GCFrequencyID") && !json.path("GCFrequencyID").isNull() )
				_gCFrequencyID = json.path("GCFrequencyID").getIntValue();
			if (json.has("StructureID") && !json.path("StructureID").isNull() )
				_structureID = json.path("StructureID").getIntValue();
			if (json.has("RowVer") && !json.path("RowVer").isNull() )
				setRowVer(json.path("RowVer").getLongValue());
			if (json.has("isChanged") && !json.path("isChanged").isNull() )
				setChanged(json.path("isChanged").getBooleanValue());
			if (json.has("isDeleted") && !json.path("isDeleted").isNull() )
				setDeleted(json.path("isDeleted").getBooleanValue());
			if (json.has("isNew") && !json.path("isNew").isNull() )
				setNew(json.path("isNew").getBooleanValue());
			if (json.has("oldId") && !json.path("oldId").isNull() )
				setOldId(json.path("oldId").getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The supplied cache is kept and not cleared, letting a caller share one cache while iterating
	 * rows.
	 */
	public StructureGCFrequencyModel(Cursor cursor, ColumnIndexCache columnCache) {
		super();
		mColumnsCache = columnCache;
		loadFromCursor(cursor);
	}

	public StructureGCFrequencyModel(Cursor cursor) {

		// This cache serves only this row and is cleared right after loading.
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Reads the row the cursor currently points at; ids are copied as ints and RowVer as a long.
	 */
	private void loadFromCursor(Cursor cursor) {

		_structureGCFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureGCFrequencyID));
		_gCFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.GCFrequencyID));
		_structureID = cursor.getInt(mColumnsCache.getColumnIndex(cursor, Fields.StructureID));
		// Each flag column holds an integer where any value above 0 means true, so 2 reads as true
		// and 0 as false.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	
	public int getGCFrequencyID() {
		return _gCFrequencyID;
	}


	
	/**
	 * Gets the projection
	 * 
	 * @param excludeBaseFields
	 *            if true, the fields inherited from the base model fields are
	 *            left out
	 */
	public String[] getProjection(boolean excludeBaseFields) {

		Fields factoryProjection = new Fields();
		List<String> projection = new ArrayList<String>();
		Field[] fields = Fields.class.getFields();
		Field[] basicFields = TheModelFields.class.getFields();

		// Fields.class.getFields also yields the public constants inherited from TheModelFields,
		// which is why excludeBaseFields needs the name comparison below.
		for (Field field : fields) {
			try {

				if (excludeBaseFields) {
					// skip this field if it is one of the base model fields
					boolean nextField = false;
					for (Field basicField : basicFields) {
						// Names are compared, not Field objects, so any constant sharing a base
						// constant's name is skipped as well.
						if (basicField.getName().equals(field.getName())) {
							nextField = true;
							break;
						}
					}
					if (nextField) {
						continue;
					}

				}

				Class<?> fieldType = field.getType();
				// True for a String field and also for a field typed as a supertype of String,
				// such as Object.
				if (fieldType.isAssignableFrom(String.class)) {
					// This is a String field and therefore to be added to the
					// projection

					String fieldName = (String) field.get(null);
					// field.get(null) reads the static value; null or empty values are left out of
					// the projection.
					if (fieldName != null && !fieldName.isEmpty()) {

						projection.add(fieldName);

					}

				}

			} catch (Exception e) {
				// A failure on one field is logged and the loop continues, so that column is just
				// missing from the array.
				AppTools.logError(e);
			}
		}

		// now return the projection list as string array

		return projection.toArray(new String[projection.size()]);

	}

	public int getStructureGCFrequencyID() {
		return _structureGCFrequencyID;
	}

	
	public int getStructureID() {
		return _structureID;
	}

	public void setGCFrequencyID(int value) {
		_gCFrequencyID = value;
	}

	
	public void setStructureGCFrequencyID(int value) {
		_structureGCFrequencyID = value;
	}

	
	public void setStructureID(int value) {
		_structureID = value;
		
	}

	
	public org.json.JSONObject toJSON() {
		org.json.JSONObject js = new org.json.JSONObject();
		try {
			// putOpt gets boxed ints, which are never null, so each id is always written, 0
			// included; the keys match the JSONObject constructor's, so this output can be parsed
			// back.
			js.putOpt("StructureGCFrequencyID", getStructureGCFrequencyID());
			js.putOpt("GCFrequencyID", getGCFrequencyID());
			js.putOpt("StructureID", getStructureID());
			js.put("isChanged", isChanged());
			js.put("isNew", isNew());
			js.put("isDeleted", isDeleted());
			js.put("RowVer", getRowVer());
			js.put("oldId", getOldId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}

	/**
	 * Returns just the row id and RowVer; for instance id 3 at version 40 gives
	 * {"StructureGCFrequencyID":3,"RowVer":40}.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject js = new JSONObject();
		try {
			js.putOpt("StructureGCFrequencyID",
					getStructureGCFrequencyID());
			js.put("RowVer", getRowVer());
		} catch (JSONException e) {
			// The exception is both printed and passed to AppTools.logError, and the partly filled
			// object is still returned.
			e.printStackTrace();
			AppTools.logError(e);
		}
		return js;
	}


	
}

/*
 * Holds three integer ids along with the base model's change flags, RowVer and oldId, and converts
 * them between org.json objects, Jackson JsonNode trees and Android cursor rows. Each JSON
 * constructor copies a key only when it is present and not null, so absent keys leave the field at
 * 0 or at the base model's value. Cursor loading looks up every column through a ColumnIndexCache
 * that must be assigned before loadFromCursor runs. toJSON writes back the same keys the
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

import app.util.ColumnIndexCache;

public class StructureFaultFrequencyModel extends TheModel {
	private int _structureFaultFrequencyID;
	private int _failtFrequencyID;
	private int _structureTaskParameterID;

	/**
	 * Its constants are the column names loadFromCursor looks up and the strings getProjection
	 * collects through reflection; the JSON constructors use the same strings as literals.
	 */
	public static class Fields extends TheModelFields {

		public static final String StructureFaultFrequencyID = "StructureFaultFrequencyID";
		public static final String FailtFrequencyID = "FailtFrequencyID";
		public static final String StructureTaskParameterID = "StructureTaskParameterID";
	}

	/*
	 * For internal use only
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Leaves every id at 0 until the setters are called.
	 */
	public StructureFaultFrequencyModel() {

	}

	public StructureFaultFrequencyModel(JSONObject json) {
		super();
		// A null object gives a model whose ids are all 0, the same as the empty constructor.
		if (json == null)
			return;
		// A JSONException, for example from getInt on a value that is not a number, ends parsing
		// at that key: keys read before it keep their values, later ones stay at their defaults,
		// and the constructor still returns normally.
		try {
			if (json.has("StructureFaultFrequencyID")
					&& (!json.isNull("StructureFaultFrequencyID")))
				_structureFaultFrequencyID = json
						.getInt("StructureFaultFrequencyID");
			if (json.has("FailtFrequencyID")
					&& (!json.isNull("FailtFrequencyID")))
				_failtFrequencyID = json.getInt("FailtFrequencyID");
			if (json.has("StructureTaskParameterID")
					&& (!json.isNull("StructureTaskParameterID")))
				_structureTaskParameterID = json
						.getInt("StructureTaskParameterID");
			// Base attributes are set only when present, so a payload such as
			// {"StructureFaultFrequencyID":7} leaves RowVer and the flags as the base model
			// initialises them.
			if (json.has("RowVer") && (!json.isNull("RowVer")))
				setRowVer(json.getLong("RowVer"));
			if (json.has("isChanged") && (!json.isNull("isChanged")))
				setChanged(json.getBoolean("isChanged"));
			if (json.has("isDeleted") && (!json.isNull("isDeleted")))
				setDeleted(json.getBoolean("isDeleted"));
			if (json.has("isNew") && (!json.isNull("isNew")))
				setNew(json.getBoolean("isNew"));
			if (json.has("oldId") && (!json.isNull("oldId")))
				setOldId(json.getInt("oldId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public StructureFaultFrequencyModel(JsonNode json) {
		super();
		if (json == null)
			return;
		// Catches any Exception rather than only JSONException, so a failure part way through
		// returns a partly filled model with the trace printed.
		try {
			if (json.has("StructureFaultFrequencyID")
					&& !json.path("StructureFaultFrequencyID").isNull())
				_structureFaultFrequencyID = json
						.path("StructureFaultFrequencyID").getIntValue();
			if (json.has("FailtFrequencyID")
					&& !json.path("FailtFrequencyID").isNull())
				_failtFrequencyID = json.path("FailtFrequencyID").getIntValue();
			if (json.has("StructureTaskParameterID")
					&& !json.path("StructureTaskParameterID").isNull())
				_structureTaskParameterID = json
						.path("StructureTaskParameterID").getIntValue();
			if (json.has("RowVer") && !json.path("RowVer").isNull())
				setRowVer(json.path("RowVer").getLongValue());
			if (json.has("isChanged") && !json.path("isChanged").isNull())
				setChanged(json.path("isChanged").getBooleanValue());
			if (json.has("isDeleted") && !json.path("isDeleted").isNull())
				setDeleted(json.path("isDeleted").getBooleanValue());
			if (json.has("isNew") && !json.path("isNew").isNull())
				setNew(json.path("isNew").getBooleanValue());
			if (json.has("oldId") && !json.path("oldId").isNull())
				setOldId(json.path("oldId").getIntValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the supplied cache and does not clear it, so a caller walking many rows can reuse one
	 * cache for all column lookups.
	 */
	public StructureFaultFrequencyModel(Cursor cursor,
			ColumnIndexCache columnCache) {
		super();
		mColumnsCache = columnCache;
		loadFromCursor(cursor);
	}

	public StructureFaultFrequencyModel(Cursor cursor) {

		// This cache serves only this row and is cleared once it has been read; it must be
		// assigned before loadFromCursor, which dereferences mColumnsCache for every column.
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * Reads the row the cursor is currently positioned on; ids are copied as ints and RowVer as a
	 * long.
	 */
	private void loadFromCursor(Cursor cursor) {

		_structureFaultFrequencyID = cursor.getInt(mColumnsCache
				.getColumnIndex(cursor, Fields.StructureFaultFrequencyID));
		_failtFrequencyID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				Fields.FailtFrequencyID));
		_structureTaskParameterID = cursor.getInt(mColumnsCache.getColumnIndex(
				cursor, Fields.StructureTaskParameterID));
		// Flags are stored as integers and any value above 0 counts as true, so 1 reads as true
		// and 0 or a negative value as false.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isChanged")) > 0);
		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isDeleted")) > 0);
		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"isNew")) > 0);
		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				"RowVer")));
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				"oldId")));
	}

	public int getFailtFrequencyID() {
		return _failtFrequencyID;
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
		// getFields also returns the public constants inherited from TheModelFields, so base
		// columns appear here unless excludeBaseFields filters them out; the order of the returned
		// fields is not guaranteed.
		Field[] fields = Fields.class.getFields();
		Field[] basicFields = TheModelFields.class.getFields();

		for (Field field : fields) {
			try {

				// With excludeBaseFields true, matching is by name only, so a constant of this
				// class sharing a base constant's name is skipped too; if none clash, the result
				// holds just the three id names of this class.
				if (excludeBaseFields) {
					// skip this field if it is one of the base model fields
					boolean nextField = false;
					for (Field basicField : basicFields) {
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
					// field.get(null) reads the static value; null or empty strings are left out
					// of the projection.
					if (fieldName != null && !fieldName.isEmpty()) {

						projection.add(fieldName);

					}

				}

			} catch (Exception e) {

				// A failure on one field is printed and the loop goes on, so that column is simply
				// missing from the returned array.
				e.printStackTrace();
			}
		}

		// now return the projection list as string array

		return projection.toArray(new String[projection.size()]);

	}

	public int getStructureFaultFrequencyID() {
		return _structureFaultFrequencyID;
	}

	public int getStructureTaskParameterID() {
		return _structureTaskParameterID;
	}

	public void setFailtFrequencyID(int value) {
		_failtFrequencyID = value;
	}

	public void setStructureFaultFrequencyID(int value) {
		_structureFaultFrequencyID = value;
	}

	public void setStructureTaskParameterID(int value) {
		_structureTaskParameterID = value;

	}

	public org.json.JSONObject toJSON() {
		org.json.JSONObject js = new org.json.JSONObject();
		try {
			// putOpt receives boxed ints, which are never null, so all three ids are always
			// written, 0 included; together with the flags, RowVer and oldId the keys match what
			// the JSONObject constructor reads, so its output can be parsed back.
			js.putOpt("StructureFaultFrequencyID",
					getStructureFaultFrequencyID());
			js.putOpt("FailtFrequencyID", getFailtFrequencyID());
			js.putOpt("StructureTaskParameterID",
					getStructureTaskParameterID());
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
	 * Sends only the row id and RowVer, for example {"StructureFaultFrequencyID":5,"RowVer":12}
	 * for id 5 at version 12.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject js = new JSONObject();
		try {
			js.putOpt("StructureFaultFrequencyID",
					getStructureFaultFrequencyID());
			js.put("RowVer", getRowVer());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js;
	}

}

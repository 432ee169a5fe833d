/*
 * Holds one vibration signal-processing set record and moves it between four forms: an Android
 * Parcel, an org.json JSONObject, a Jackson JsonNode and a database Cursor row. It can also write
 * itself back out as JSON, either in full or as identifiers only. The sync state inherited from
 * TheModel (row version, new, changed and deleted flags, old id) travels with the record in every
 * form. writeToParcel and the Parcel constructor must keep exactly the same field order.
 * getProjection builds the list of column names by reflection over the nested Fields constants.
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

public class VibSignalProcessingSetModel extends TheModel implements Parcelable {

	/**
	 * Boxed so that a missing client stays null; the Parcel, JSON and cursor paths all keep that
	 * null instead of turning it into 0.
	 */
	private Integer _clientID; // Client ID

	// general data
	private int _vibSignalProcessingSetID; // Vibration Signal Processing Set
											// ID

	private String _title; // Title

	private String _description; // Description

	// averages and overlap
	private byte _numAverages; // # Averages

	private byte _percentOverlap; // %Overlap

	private byte _averagingMethod; // Averaging

	/**
	 * Boxed Byte, nullable like the two demodulation filters; Parcel and JSON keep null, and
	 * toJSON writes a non-null value as an int.
	 */
	private Byte _hPFilter; // HP Filter

	private byte _sensorType; // Sensor Type

	private byte _recorderMode; // Recorder Mode

	private byte _unit; // Unit

	/**
	 * Stored as short, but the Parcel carries it as an int and the reader casts it back, so the
	 * same value comes back within the short range.
	 */
	private short _lines; // Lines

	private short _recordingTime; // Recording Time

	private Byte _demodHPFilter; // Demod HP Filter

	private Byte _demodLPFilter; // Demod LP Filter

	private short _fmax; // FMax

	/**
	 * JSON carries both audit dates as epoch milliseconds; the Parcel uses AppTools date helpers
	 * that accept null.
	 */
	private Date _createdOn; // Created On

	private String _createdBy; // Created By

	private Date _lastEditedOn; // Last Edited On

	private String _lastEditedBy; // Last Edited By

	/**
	 * Starts at 0, so a JSON input without AmplitudeType leaves the model at 0.
	 */
	private short _amplitudeType = 0; // Amplitude Type

	/**
	 * Maps column names to cursor indexes; it is only set by the two Cursor constructors, and
	 * loadFromCursor depends on it being assigned first.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Leaves every primitive at 0 and every reference, including the column cache, at null.
	 */
	public VibSignalProcessingSetModel() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field in
	 * one method without the other shifts every later read and corrupts the values that follow.
	 */
	public VibSignalProcessingSetModel(Parcel in) {
		// primary identifiers
		_vibSignalProcessingSetID = in.readInt();
		_clientID = AppTools.readNullableInt(in);

		// others fields
		_title = AppTools.readNullableString(in);
		_description = AppTools.readNullableString(in);

		_sensorType = in.readByte();
		_recorderMode = in.readByte();

		_numAverages = in.readByte();
		_percentOverlap = in.readByte();
		_averagingMethod = in.readByte();

		_hPFilter = AppTools.readNullableByte(in);
		_demodHPFilter = AppTools.readNullableByte(in);
		_demodLPFilter = AppTools.readNullableByte(in);

		// Short fields travel as ints; for example, an Fmax of 3200 is written by writeInt as 3200
		// and cast back to the short 3200 here.
		_fmax = (short) in.readInt();
		_unit = in.readByte();
		_lines = (short) in.readInt();
		_recordingTime = (short) in.readInt();

		// auditing fields
		_createdBy = AppTools.readNullableString(in);
		_createdOn = AppTools.readNullableDate(in);
		_lastEditedBy = AppTools.readNullableString(in);
		_lastEditedOn = AppTools.readNullableDate(in);
		_amplitudeType = (short) in.readInt();

		// extra fields
		setRowVer(in.readLong());
		// Flags are read as new, changed, deleted, matching the write order; only the byte 1 means
		// true.
		setNew(in.readByte() == 1);
		setChanged(in.readByte() == 1);
		setDeleted(in.readByte() == 1);

		// The old id is set only when one was written, so a null leaves the base-class default
		// alone.
		Integer oldId = AppTools.readNullableInt(in);
		if (oldId != null)
			setOldId(oldId);
	}

	/**
	 * Each key is applied only when it is present and not JSON null; otherwise the field keeps its
	 * default. A null object gives an all-default model. A JSONException (for example, a
	 * non-numeric value for an int key) stops parsing at that key: earlier fields stay set, later
	 * ones stay default, and the error is only logged.
	 */
	public VibSignalProcessingSetModel(JSONObject json) {
		if (json != null) {
			try {
				if (json.has("VibSignalProcessingSetID") && !json.isNull("VibSignalProcessingSetID"))
					_vibSignalProcessingSetID = json.getInt("VibSignalProcessingSetID");
				if (json.has("ClientID") && !json.isNull("ClientID"))
					_clientID = json.getInt("ClientID");
				if (json.has("Title") && !json.isNull("Title"))
					_title = json.getString("Title");
				if (json.has("Description") && !json.isNull("Description"))
					_description = json.getString("Description");
				if (json.has("SensorType") && !json.isNull("SensorType"))
					_sensorType = (byte) json.getInt("SensorType");
				if (json.has("RecorderMode") && !json.isNull("RecorderMode"))
					_recorderMode = (byte) json.getInt("RecorderMode");
				if (json.has("NumAverages") && !json.isNull("NumAverages"))
					_numAverages = (byte) json.getInt("NumAverages");
				if (json.has("PercentOverlap") && !json.isNull("PercentOverlap"))
					_percentOverlap = (byte) json.getInt("PercentOverlap");
				if (json.has("AveragingMethod") && !json.isNull("AveragingMethod"))
					_averagingMethod = (byte) json.getInt("AveragingMethod");
				if (json.has("HPFilter") && !json.isNull("HPFilter"))
					_hPFilter = (byte) json.getInt("HPFilter");
				if (json.has("DemodHPFilter") && !json.isNull("DemodHPFilter"))
					_demodHPFilter = (byte) json.getInt("DemodHPFilter");
				if (json.has("DemodLPFilter") && !json.isNull("DemodLPFilter"))
					_demodLPFilter = (byte) json.getInt("DemodLPFilter");
				if (json.has("Fmax") && !json.isNull("Fmax"))
					_fmax = (short) json.getInt("Fmax");
				if (json.has("Unit") && !json.isNull("Unit"))
					_unit = (byte) json.getInt("Unit");
				if (json.has("Lines") && !json.isNull("Lines"))
					_lines = (short) json.getInt("Lines");
				if (json.has("RecordingTime") && !json.isNull("RecordingTime"))
					_recordingTime = (short) json.getInt("RecordingTime");
				if (json.has("CreatedBy") && !json.isNull("CreatedBy"))
					_createdBy = json.getString("CreatedBy");
				if (json.has("CreatedOn") && !json.isNull("CreatedOn"))
					_createdOn = new Date(json.getLong("CreatedOn"));
				if (json.has("LastEditedBy") && !json.isNull("LastEditedBy"))
					_lastEditedBy = json.getString("LastEditedBy");
				if (json.has("LastEditedOn") && !json.isNull("LastEditedOn"))
					_lastEditedOn = new Date(json.getLong("LastEditedOn"));
				if (json.has("AmplitudeType") && !json.isNull("AmplitudeType"))
					_amplitudeType = (short) json.getInt("AmplitudeType");

				// The sync fields use the same keys that toJSON writes, so a model sent through
				// toJSON and back keeps its row version and flags.
				if (json.has("RowVer") && !json.isNull("RowVer"))
					setRowVer(json.getLong("RowVer"));

				if (json.has("isChanged") && !json.isNull("isChanged"))
					setChanged(json.getBoolean("isChanged"));

				if (json.has("isDeleted") && !json.isNull("isDeleted"))
					setDeleted(json.getBoolean("isDeleted"));

				if (json.has("isNew") && !json.isNull("isNew"))
					setNew(json.getBoolean("isNew"));

				if (json.has("oldId") && !json.isNull("oldId"))
					setOldId(json.getInt("oldId"));

			} catch (JSONException e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Mirrors the JSONObject constructor key by key, using Jackson tree nodes. Any exception, not
	 * only a JSON one, ends parsing at the failing key, keeps the fields already read and is
	 * logged.
	 */
	public VibSignalProcessingSetModel(JsonNode json) {
		if (json != null) {
			try {
				// has() checks that the key exists and path().isNull() rejects an explicit JSON
				// null, so only real values overwrite defaults.
				if (json.has("VibSignalProcessingSetID") && !json.path("VibSignalProcessingSetID").isNull())
					_vibSignalProcessingSetID = json.path("VibSignalProcessingSetID").getIntValue();
				if (json.has("ClientID") && !json.path("ClientID").isNull())
					_clientID = json.path("ClientID").getIntValue();
				if (json.has("Title") && !json.path("Title").isNull())
					_title = json.path("Title").getTextValue();
				if (json.has("Description") && !json.path("Description").isNull())
					_description = json.path("Description").getTextValue();
				if (json.has("SensorType") && !json.path("SensorType").isNull())
					_sensorType = (byte) json.path("SensorType").getIntValue();
				if (json.has("RecorderMode") && !json.path("RecorderMode").isNull())
					_recorderMode = (byte) json.path("RecorderMode").getIntValue();
				if (json.has("NumAverages") && !json.path("NumAverages").isNull())
					_numAverages = (byte) json.path("NumAverages").getIntValue();
				if (json.has("PercentOverlap") && !json.path("PercentOverlap").isNull())
					_percentOverlap = (byte) json.path("PercentOverlap").getIntValue();
				if (json.has("AveragingMethod") && !json.path("AveragingMethod").isNull())
					_averagingMethod = (byte) json.path("AveragingMethod").getIntValue();
				if (json.has("HPFilter") && !json.path("HPFilter").isNull())
					_hPFilter = (byte) json.path("HPFilter").getIntValue();
				if (json.has("DemodHPFilter") && !json.path("DemodHPFilter").isNull())
					_demodHPFilter = (byte) json.path("DemodHPFilter").getIntValue();
				if (json.has("DemodLPFilter") && !json.path("DemodLPFilter").isNull())
					_demodLPFilter = (byte) json.path("DemodLPFilter").getIntValue();
				if (json.has("Fmax") && !json.path("Fmax").isNull())
					_fmax = (short) json.path("Fmax").getIntValue();
				if (json.has("Unit") && !json.path("Unit").isNull())
					_unit = (byte) json.path("Unit").getIntValue();
				if (json.has("Lines") && !json.path("Lines").isNull())
					_lines = (short) json.path("Lines").getIntValue();
				if (json.has("RecordingTime") && !json.path("RecordingTime").isNull())
					_recordingTime = (short) json.path("RecordingTime").getIntValue();
				if (json.has("CreatedBy") && !json.path("CreatedBy").isNull())
					_createdBy = json.path("CreatedBy").getTextValue();
				// The same epoch-millisecond convention as the JSONObject path.
				if (json.has("CreatedOn") && !json.path("CreatedOn").isNull())
					_createdOn = new Date(json.path("CreatedOn").getLongValue());
				if (json.has("LastEditedBy") && !json.path("LastEditedBy").isNull())
					_lastEditedBy = json.path("LastEditedBy").getTextValue();
				if (json.has("LastEditedOn") && !json.path("LastEditedOn").isNull())
					_lastEditedOn = new Date(json.path("LastEditedOn").getLongValue());
				if (json.has("AmplitudeType") && !json.path("AmplitudeType").isNull())
					_amplitudeType = (short) json.path("AmplitudeType").getIntValue();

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
				AppTools.logError(e);
			}
		}
	}

	/**
	 * Builds the model and reads the values from the cursor, using the given
	 * column index cache
	 * 
	 * @param cursor
	 *            a Cursor object, pointing to the data
	 * @param cache
	 *            an ColumnIndexCache object
	 */
	public VibSignalProcessingSetModel(Cursor cursor, ColumnIndexCache cache) {
		// The caller owns this cache and it is not cleared, so one cache can serve every row of
		// the same cursor without looking up indexes again.
		mColumnsCache = cache;

		loadFromCursor(cursor);
	}

	/**
	 * Builds the model and reads all the column values from the cursor
	 * 
	 * @param cursor
	 *            a Cursor object, pointing to the data
	 */
	public VibSignalProcessingSetModel(Cursor cursor) {
		// A private cache is built for this row only and cleared after loading, so nothing stale
		// is kept for another cursor.
		mColumnsCache = new ColumnIndexCache(cursor);

		loadFromCursor(cursor);

		mColumnsCache.clear();
	}

	/**
	 * Reads the row the cursor is currently positioned on. Both constructors set mColumnsCache
	 * before calling, and every column index is resolved through that cache.
	 */
	private void loadFromCursor(Cursor cursor) {
		_vibSignalProcessingSetID = cursor.getInt(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.VibSignalProcessingSetID));

		int clientIdIndex = mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.ClientID);
		// ClientID is the only column checked for SQL NULL here, so it alone stays null rather
		// than becoming 0.
		_clientID = cursor.isNull(clientIdIndex) ? null : cursor.getInt(clientIdIndex);

		_title = cursor.getString(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.Title));

		_description = cursor.getString(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.Description));

		// Byte-sized columns are read as shorts and narrowed; a stored 300 would come back as 44.
		_sensorType = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.SensorType));

		_recorderMode = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.RecorderMode));

		_numAverages = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.NumAverages));

		_percentOverlap = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.PercentOverlap));

		_averagingMethod = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.AveragingMethod));

		_hPFilter = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.HPFilter));

		_demodHPFilter = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.DemodHPFilter));

		_demodLPFilter = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.DemodLPFilter));

		_fmax = cursor.getShort(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.Fmax));

		_unit = (byte) cursor.getShort(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.Unit));

		_lines = cursor.getShort(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.Lines));

		_recordingTime = cursor.getShort(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.RecordingTime));

		_createdBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.CreatedBy));

		// The column holds epoch milliseconds, turned into a Date the same way the JSON paths do.
		_createdOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.CreatedOn)));

		_lastEditedBy = cursor.getString(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.LastEditedBy));

		_lastEditedOn = new Date(cursor.getLong(mColumnsCache.getColumnIndex(cursor,
				VibSignalProcessingSetModel.Fields.LastEditedOn)));

		_amplitudeType = cursor.getShort(mColumnsCache.getColumnIndex(cursor, VibSignalProcessingSetModel.Fields.AmplitudeType));

		// Flags are stored as integers; any value above 0 counts as true.
		setChanged(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isChanged")) > 0);

		setDeleted(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isDeleted")) > 0);

		setNew(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "isNew")) > 0);

		setRowVer(cursor.getLong(mColumnsCache.getColumnIndex(cursor, "RowVer")));

		// Unlike the Parcel path, the old id is set here without a null check.
		setOldId(cursor.getInt(mColumnsCache.getColumnIndex(cursor, "oldId")));
	}

	@Override
	public int describeContents() {
		// Returns 0 because the Parcel holds only plain values and no file descriptors.
		return 0;
	}

	public short getAmplitudeType() {
		return _amplitudeType;
	}

	public byte getAveragingMethod() {
		return _averagingMethod;
	}

	public Integer getClientID() {
		return _clientID;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public Date getCreatedOn() {
		return _createdOn;
	}

	public Byte getDemodHPFilter() {
		return _demodHPFilter;
	}

	public Byte getDemodLPFilter() {
		return _demodLPFilter;
	}

	public String getDescription() {
		return _description;
	}

	public short getFmax() {
		return _fmax;
	}

	public Byte getHPFilter() {
		return _hPFilter;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public Date getLastEditedOn() {
		return _lastEditedOn;
	}

	public short getLines() {
		return _lines;
	}

	public byte getNumAverages() {
		return _numAverages;
	}

	public byte getPercentOverlap() {
		return _percentOverlap;
	}

	/**
	 * Collects the values of the public String constants in Fields, skipping names that
	 * TheModelFields also declares when excludeBaseFields is true. An error on one field is
	 * logged, and the loop continues with the rest.
	 */
	public String[] getProjection(boolean excludeBaseFields) {
		Fields f = new Fields();

		List<String> fields = new ArrayList<String>();

		// getFields returns public fields including inherited ones, which is why base-class names
		// have to be filtered. The reflection API does not guarantee any order, so callers should
		// not depend on the column order.
		Field[] entityFields = f.getClass().getFields();

		Field[] baseFields = TheModelFields.class.getFields();

		for (Field field : entityFields) {
			try {
				boolean baseField = false;

				// when the flag is set, fields declared by the base class are skipped
				if (excludeBaseFields) {
					// Fields are matched by name against the base class, so a constant redeclared
					// in Fields with the same name is skipped too.
					for (Field baseF : baseFields) {
						if (baseF.getName().equals(field.getName())) {
							baseField = true;

							break;
						}
					}

					if (baseField)
						continue;
				}

				Class<?> fieldType = field.getType();

				// Only String-typed fields pass this check; fields of other types are ignored.
				if (fieldType.isAssignableFrom(String.class)) {
					// A null receiver works because the constants are static.
					String value = (String) field.get(null);

					// Null or empty values are left out, so the projection never holds a blank
					// column name.
					if ((value != null) && !value.isEmpty())
						fields.add(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return fields.toArray(new String[fields.size()]);
	}

	public byte getRecorderMode() {
		return _recorderMode;
	}

	public short getRecordingTime() {
		return _recordingTime;
	}

	public byte getSensorType() {
		return _sensorType;
	}

	public String getTitle() {
		return _title;
	}

	public byte getUnit() {
		return _unit;
	}

	public int getVibSignalProcessingSetID() {
		return _vibSignalProcessingSetID;
	}

	public void setAmplitudeType(short amplitudeType) {
		_amplitudeType = amplitudeType;
	}

	public void setAveragingMethod(byte averagingMethod) {
		_averagingMethod = averagingMethod;
	}

	public void setClientID(Integer clientID) {
		_clientID = clientID;
	}

	public void setCreatedBy(String createdBy) {
		_createdBy = createdBy;
	}

	public void setCreatedOn(Date createdOn) {
		_createdOn = createdOn;
	}

	public void setDemodHPFilter(Byte demodHPFilter) {
		_demodHPFilter = demodHPFilter;
	}

	public void setDemodLPFilter(Byte demodLPFilter) {
		_demodLPFilter = demodLPFilter;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setFmax(short fmax) {
		_fmax = fmax;
	}

	public void setHPFilter(Byte hPFilter) {
		_hPFilter = hPFilter;
	}

	public void setLastEditedBy(String lastEditedBy) {
		_lastEditedBy = lastEditedBy;
	}

	public void setLastEditedOn(Date lastEditedOn) {
		_lastEditedOn = lastEditedOn;
	}

	public void setLines(short lines) {
		_lines = lines;
	}

	public void setNumAverages(byte numAverages) {
		_numAverages = numAverages;
	}

	public void setPercentOverlap(byte percentOverlap) {
		_percentOverlap = percentOverlap;
	}

	public void setRecorderMode(byte recorderMode) {
		_recorderMode = recorderMode;
	}

	public void setRecordingTime(short recordingTime) {
		_recordingTime = recordingTime;
	}

	public void setSensorType(byte sensorType) {
		_sensorType = sensorType;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setUnit(byte unit) {
		_unit = unit;
	}

	public void setVibSignalProcessingSetID(int vibSignalProcessingSetID) {
		_vibSignalProcessingSetID = vibSignalProcessingSetID;
	}

	/**
	 * Writes the same keys the JSON constructors read, so the output can be parsed back into an
	 * equal model. putOpt leaves a key out when its value is null, and the constructors then keep
	 * their defaults. A JSONException is logged and the object built so far is returned.
	 */
	public JSONObject toJSON() {
		JSONObject j = new JSONObject();

		try {

			j.putOpt("VibSignalProcessingSetID", getVibSignalProcessingSetID());
			j.putOpt("ClientID", getClientID());
			j.putOpt("Title", getTitle());
			j.putOpt("Description", getDescription());
			// A byte is widened to int by put, so SensorType is written as a plain JSON number.
			j.put("SensorType", getSensorType());
			j.put("RecorderMode", getRecorderMode());

			j.put("NumAverages", getNumAverages());
			j.put("PercentOverlap", getPercentOverlap());
			j.put("AveragingMethod", getAveragingMethod());

			// A Byte is unboxed to int so the JSON holds a number; a null filter leaves the key
			// out.
			j.putOpt("HPFilter", getHPFilter() != null ? getHPFilter().intValue() : null);
			j.putOpt("DemodHPFilter", getDemodHPFilter() != null ? getDemodHPFilter().intValue() : null);
			j.putOpt("DemodLPFilter", getDemodLPFilter() != null ? getDemodLPFilter().intValue() : null);

			j.put("Fmax", getFmax());
			j.put("Unit", getUnit());
			j.put("Lines", getLines());
			j.put("RecordingTime", getRecordingTime());

			j.putOpt("CreatedBy", getCreatedBy());
			// Dates go out as epoch milliseconds, or are left out when null.
			j.putOpt("CreatedOn", getCreatedOn() != null ? getCreatedOn().getTime() : null);
			j.putOpt("LastEditedBy", getLastEditedBy());
			j.putOpt("LastEditedOn", getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
			j.put("AmplitudeType", _amplitudeType);

			// The sync flags and row version are always written, even for a new record.
			j.put("isChanged", isChanged());
			j.put("isNew", isNew());
			j.put("isDeleted", isDeleted());
			j.put("RowVer", getRowVer());
			j.put("oldId", getOldId());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return j;
	}

	/**
	 * Writes only the set id and row version, a minimal identity for this record.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject j = new JSONObject();

		try {

			j.putOpt("VibSignalProcessingSetID", getVibSignalProcessingSetID());

			j.put("RowVer", getRowVer());

		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}

		return j;
	}

	/**
	 * The write order here defines the Parcel layout that the Parcel constructor reads back,
	 * including the three flag bytes written as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// primary identifiers
		out.writeInt(_vibSignalProcessingSetID);
		AppTools.writeNullableInt(out, _clientID);

		// others fields
		AppTools.writeNullableString(out, _title);
		AppTools.writeNullableString(out, _description);

		out.writeByte(_sensorType);
		out.writeByte(_recorderMode);

		out.writeByte(_numAverages);
		out.writeByte(_percentOverlap);
		out.writeByte(_averagingMethod);

		AppTools.writeNullableByte(out, _hPFilter);
		AppTools.writeNullableByte(out, _demodHPFilter);
		AppTools.writeNullableByte(out, _demodLPFilter);

		// Short fields are written as ints; the reader casts them back to short.
		out.writeInt(_fmax);
		out.writeByte(_unit);
		out.writeInt(_lines);
		out.writeInt(_recordingTime);

		// auditing fields
		AppTools.writeNullableString(out, _createdBy);
		AppTools.writeNullableDate(out, _createdOn);
		AppTools.writeNullableString(out, _lastEditedBy);
		AppTools.writeNullableDate(out, _lastEditedOn);
		out.writeInt(_amplitudeType);

		// extra fields
		out.writeLong(getRowVer());
		out.writeByte((byte) (isNew() ? 1 : 0));
		out.writeByte((byte) (isChanged() ? 1 : 0));
		out.writeByte((byte) (isDeleted() ? 1 : 0));

		// Written with the nullable helper so the reader can tell when no old id was set.
		AppTools.writeNullableInt(out, getOldId());
	}

	/**
	 * Android uses this factory to rebuild models from a Parcel and to size typed arrays.
	 */
	public static final Parcelable.Creator<VibSignalProcessingSetModel> CREATOR = new Parcelable.Creator<VibSignalProcessingSetModel>() {
		public VibSignalProcessingSetModel createFromParcel(Parcel in) {
			return new VibSignalProcessingSetModel(in);
		}

		public VibSignalProcessingSetModel[] newArray(int size) {
			return new VibSignalProcessingSetModel[size];
		}
	};

	/**
	 * Column and key names for this record. Each public static String added here is picked up by
	 * getProjection without any other change, and loadFromCursor resolves its column indexes from
	 * these same names.
	 */
	public static class Fields extends TheModelFields {
		// primary identifiers
		public static final String VibSignalProcessingSetID = "VibSignalProcessingSetID";

		public static final String ClientID = "ClientID";

		// others fields
		public static final String Title = "Title";

		public static final String Description = "Description";

		public static final String NumAverages = "NumAverages";

		public static final String PercentOverlap = "PercentOverlap";

		public static final String AveragingMethod = "AveragingMethod";

		public static final String HPFilter = "HPFilter";

		public static final String DemodHPFilter = "DemodHPFilter";

		public static final String DemodLPFilter = "DemodLPFilter";

		public static final String Fmax = "Fmax";

		public static final String Unit = "Unit";

		public static final String Lines = "Lines";

		public static final String SensorType = "SensorType";

		public static final String RecorderMode = "RecorderMode";

		public static final String RecordingTime = "RecordingTime";

		// auditing fields
		public static final String CreatedOn = "CreatedOn";
		public static final String CreatedBy = "CreatedBy";
		public static final String LastEditedOn = "LastEditedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String AmplitudeType = "AmplitudeType";

	}

}

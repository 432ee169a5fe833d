/*
 * Holds one limit set: a client reference, a description, three nullable thresholds (Alarm,
 * WarningFrom, InvestigateFrom) for each of four measures prefixed Acc, Vel, Dis and Dem, and who
 * created and last edited it and when. Instances are built from an org.json object, a Jackson tree
 * node, an Android cursor row or a Parcel. They are written back out as an org.json object or into
 * a Parcel, so each reader must accept exactly the keys or the field order that its writer
 * produces. The sync state (RowVer, isChanged, isDeleted, isNew, oldId) lives in the base model
 * and is moved through its setters and getters; every path except the ID-only JSON output carries
 * all of it. The Fields constants spell the same names the JSON readers use as literal keys, and
 * getProjection turns those constants into a column list by reflection.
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

/**
 * Extends the base model, which owns the sync state; implementing Parcelable lets instances be
 * passed between Android components inside an Intent or Bundle.
 */
public class LimitSetModel extends TheModel implements Parcelable {

	/**
	 * Primitive, so it is 0 when a source lacks the key and can never be null; every other value
	 * field is a boxed type where null means not set.
	 */
	private int _limitSetID;
	/**
	 * Null when the source has no client; the cursor reader assigns null explicitly for a NULL
	 * column.
	 */
	private Integer _clientID;
	private String _description;
	/**
	 * Thresholds come in four groups of three; each stays null when the source had no value, and
	 * the JSON and cursor readers keep that null distinct from 0.
	 */
	private Double _accAlarm;
	private Double _accWarningFrom;
	private Double _accInvestigateFrom;
	private Double _velAlarm;
	private Double _velWarningFrom;
	private Double _velInvestigateFrom;
	private Double _disAlarm;
	private Double _disWarningFrom;
	private Double _disInvestigateFrom;
	private Double _demAlarm;
	private Double _demWarningFrom;
	private Double _demInvestigateFrom;
	private String _createdBy;
	/**
	 * Timestamps travel as epoch milliseconds: the JSON and cursor readers wrap a long in a Date
	 * and toJSON writes getTime(), so a stored 1500 reloads as an equal Date.
	 */
	private java.util.Date _createdOn;
	private String _lastEditedBy;
	private java.util.Date _lastEditedOn;

	/**
	 * Maps column names to cursor indices for loadFromCursor, which makes every column lookup
	 * through it, so it must be assigned before that call; it stays null for objects built from
	 * JSON or a Parcel.
	 */
	private ColumnIndexCache mColumnsCache;

	/**
	 * Leaves the id at 0 and every other field of this class null.
	 */
	public LimitSetModel(){
		super();
	}

	/**
	 * Each key is copied only when present and not JSON null, so an absent key leaves the field's
	 * default in place. A JSONException, such as a non-numeric string under a number key, stops
	 * reading at that key: fields read before it are set, later ones keep their defaults, and the
	 * error is only logged, so the caller receives a partly filled object instead of an exception.
	 * A null argument gives a default instance.
	 */
	public LimitSetModel(JSONObject params) {
		try {
			if (params != null) {
				if (params.has("LimitSetID") && !params.isNull("LimitSetID"))
					_limitSetID = params.getInt("LimitSetID");
				if (params.has("ClientID") && !params.isNull("ClientID"))
					_clientID = params.getInt("ClientID");
				if (params.has("Description") && !params.isNull("Description"))
					_description = params.getString("Description");
				if (params.has("AccAlarm") && !params.isNull("AccAlarm"))
					_accAlarm = params.getDouble("AccAlarm");
				if (params.has("AccWarningFrom") && !params.isNull("AccWarningFrom"))
					_accWarningFrom = params.getDouble("AccWarningFrom");
				if (params.has("AccInvestigateFrom") && !params.isNull("AccInvestigateFrom"))
					_accInvestigateFrom = params.getDouble("AccInvestigateFrom");
				if (params.has("VelAlarm") && !params.isNull("VelAlarm"))
					_velAlarm = params.getDouble("VelAlarm");
				if (params.has("VelWarningFrom") && !params.isNull("VelWarningFrom"))
					_velWarningFrom = params.getDouble("VelWarningFrom");
				if (params.has("VelInvestigateFrom") && !params.isNull("VelInvestigateFrom"))
					_velInvestigateFrom = params.getDouble("VelInvestigateFrom");
				if (params.has("DisAlarm") && !params.isNull("DisAlarm"))
					_disAlarm = params.getDouble("DisAlarm");
				if (params.has("DisWarningFrom") && !params.isNull("DisWarningFrom"))
					_disWarningFrom = params.getDouble("DisWarningFrom");
				if (params.has("DisInvestigateFrom") && !params.isNull("DisInvestigateFrom"))
					_disInvestigateFrom = params.getDouble("DisInvestigateFrom");
				if (params.has("DemAlarm") && !params.isNull("DemAlarm"))
					_demAlarm = params.getDouble("DemAlarm");
				if (params.has("DemWarningFrom") && !params.isNull("DemWarningFrom"))
					_demWarningFrom = params.getDouble("DemWarningFrom");
				if (params.has("DemInvestigateFrom") && !params.isNull("DemInvestigateFrom"))
					_demInvestigateFrom = params.getDouble("DemInvestigateFrom");
				if (params.has("CreatedBy") && !params.isNull("CreatedBy"))
					_createdBy = params.getString("CreatedBy");
				// The value is taken as epoch milliseconds; 60000 becomes one minute after the
				// epoch.
				if (params.has("CreatedOn") && !params.isNull("CreatedOn"))
					_createdOn = new java.util.Date(
							params.getLong("CreatedOn"));
				if (params.has("LastEditedBy") && !params.isNull("LastEditedBy"))
					_lastEditedBy = params.getString("LastEditedBy");
				if (params.has("LastEditedOn") && !params.isNull("LastEditedOn"))
					_lastEditedOn = new java.util.Date(
							params.getLong("LastEditedOn"));

				// Sync keys go through the base model's setters and use the same names toJSON
				// writes, so a toJSON result reads back with its sync state intact.
				if (params.has("RowVer") && !params.isNull("RowVer"))
					setRowVer(params.getLong("RowVer"));
				// getBoolean accepts a JSON boolean or the strings "true" and "false"; anything
				// else throws and ends reading here.
				if (params.has("isChanged") && !params.isNull("isChanged"))
					setChanged(params.getBoolean("isChanged"));
				if (params.has("isDeleted") && !params.isNull("isDeleted"))
					setDeleted(params.getBoolean("isDeleted"));
				if (params.has("isNew") && !params.isNull("isNew"))
					setNew(params.getBoolean("isNew"));
				if (params.has("oldId") && !params.isNull("oldId"))
					setOldId(params.getInt("oldId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppTools.logError(e);
		}
	}

	/**
	 * Same keys and present-and-not-null checks as the org.json constructor, applied to a Jackson
	 * 1 tree: has() tests for the key and path() returns the child node. Any exception is caught
	 * and logged and ends reading at that key, leaving later fields at their defaults.
	 */
	public LimitSetModel(JsonNode params) {
		try {
			if (params != null) {
				if (params.has("LimitSetID") && !params.path("LimitSetID").isNull())
					_limitSetID = params.path("LimitSetID").getIntValue();
				if (params.has("ClientID") && !params.path("ClientID").isNull())
					_clientID = params.path("ClientID").getIntValue();
				if (params.has("Description") && !params.path("Description").isNull())
					_description = params.path("Description").getTextValue();
				if (params.has("AccAlarm") && !params.path("AccAlarm").isNull())
					_accAlarm = params.path("AccAlarm").getDoubleValue();
				if (params.has("AccWarningFrom") && !params.path("AccWarningFrom").isNull())
					_accWarningFrom = params.path("AccWarningFrom").getDoubleValue();
				if (params.has("AccInvestigateFrom") && !params.path("AccInvestigateFrom").isNull())
					_accInvestigateFrom = params.path("AccInvestigateFrom").getDoubleValue();
				if (params.has("VelAlarm") && !params.path("VelAlarm").isNull())
					_velAlarm = params.path("VelAlarm").getDoubleValue();
				if (params.has("VelWarningFrom") && !params.path("VelWarningFrom").isNull())
					_velWarningFrom = params.path("VelWarningFrom").getDoubleValue();
				if (params.has("VelInvestigateFrom") && !params.path("VelInvestigateFrom").isNull())
					_velInvestigateFrom = params.path("VelInvestigateFrom").getDoubleValue();
				if (params.has("DisAlarm") && !params.path("DisAlarm").isNull())
					_disAlarm = params.path("DisAlarm").getDoubleValue();
				if (params.has("DisWarningFrom") && !params.path("DisWarningFrom").isNull())
					_disWarningFrom = params.path("DisWarningFrom").getDoubleValue();
				if (params.has("DisInvestigateFrom") && !params.path("DisInvestigateFrom").isNull())
					_disInvestigateFrom = params.path("DisInvestigateFrom").getDoubleValue();
				if (params.has("DemAlarm") && !params.path("DemAlarm").isNull())
					_demAlarm = params.path("DemAlarm").getDoubleValue();
				if (params.has("DemWarningFrom") && !params.path("DemWarningFrom").isNull())
					_demWarningFrom = params.path("DemWarningFrom").getDoubleValue();
				if (params.has("DemInvestigateFrom") && !params.path("DemInvestigateFrom").isNull())
					_demInvestigateFrom = params.path("DemInvestigateFrom").getDoubleValue();
				if (params.has("CreatedBy") && !params.path("CreatedBy").isNull())
					_createdBy = params.path("CreatedBy").getTextValue();
				// Read as a long of epoch milliseconds, the same unit toJSON writes.
				if (params.has("CreatedOn") && !params.path("CreatedOn").isNull())
					_createdOn = new java.util.Date(
							params.path("CreatedOn").getLongValue());
				if (params.has("LastEditedBy") && !params.path("LastEditedBy").isNull())
					_lastEditedBy = params.path("LastEditedBy").getTextValue();
				if (params.has("LastEditedOn") && !params.path("LastEditedOn").isNull())
					_lastEditedOn = new java.util.Date(
							params.path("LastEditedOn").getLongValue());

				if (params.has("RowVer") && !params.path("RowVer").isNull())
					setRowVer(params.path("RowVer").getLongValue());
				if (params.has("isChanged") && !params.path("isChanged").isNull())
					setChanged(params.path("isChanged").getBooleanValue());
				if (params.has("isDeleted") && !params.path("isDeleted").isNull())
					setDeleted(params.path("isDeleted").getBooleanValue());
				if (params.has("isNew") && !params.path("isNew").isNull())
					setNew(params.path("isNew").getBooleanValue());
				if (params.has("oldId") && !params.path("oldId").isNull())
					setOldId(params.path("oldId").getIntValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppTools.logError(e);
		}
	}

	/**
	 * Reads the cursor's current row with a cache built just for this call, then clears it since
	 * nothing else holds it; the cursor must already be positioned on a row.
	 */
	public LimitSetModel(Cursor cursor) {
		mColumnsCache = new ColumnIndexCache(cursor);
		loadFromCursor(cursor);
		mColumnsCache.clear();
	}

	/**
	 * For reading many rows of one cursor: the caller builds one cache and passes it for each row.
	 * The cache is not cleared here, so the caller owns it and decides when to clear it.
	 */
	public LimitSetModel(Cursor mCursor, ColumnIndexCache columnsCache) {
		mColumnsCache = columnsCache;
		loadFromCursor(mCursor);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads every column of the current row by name through mColumnsCache. LimitSetID, the three
	 * flags, RowVer and oldId are read without an isNull check, while every other column is
	 * checked first.
	 */
	private void loadFromCursor(Cursor mCursor) {
		_limitSetID = mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
						Fields.LimitSetID));
		// The isNull guard keeps a NULL column as a null field rather than whatever number getInt
		// or getDouble would give for it.
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.ClientID)))
			_clientID = mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
							Fields.ClientID));
		else
			_clientID = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.Description)))
			_description = mCursor.getString(mColumnsCache.getColumnIndex(mCursor,
							Fields.Description));
		else
			_description = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.AccAlarm)))
			_accAlarm = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.AccAlarm));
		else
			_accAlarm = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.AccWarningFrom)))
			_accWarningFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.AccWarningFrom));
		else
			_accWarningFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.AccInvestigateFrom)))
			_accInvestigateFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.AccInvestigateFrom));
		else
			_accInvestigateFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.VelAlarm)))
			_velAlarm = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.VelAlarm));
		else
			_velAlarm = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.VelWarningFrom)))
			_velWarningFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.VelWarningFrom));
		else
			_velWarningFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.VelInvestigateFrom)))
			_velInvestigateFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.VelInvestigateFrom));
		else
			_velInvestigateFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DisAlarm)))
			_disAlarm = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DisAlarm));
		else
			_disAlarm = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DisWarningFrom)))
			_disWarningFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DisWarningFrom));
		else
			_disWarningFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DisInvestigateFrom)))
			_disInvestigateFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DisInvestigateFrom));
		else
			_disInvestigateFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DemAlarm)))
			_demAlarm = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DemAlarm));
		else
			_demAlarm = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DemWarningFrom)))
			_demWarningFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DemWarningFrom));
		else
			_demWarningFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.DemInvestigateFrom)))
			_demInvestigateFrom = mCursor.getDouble(mColumnsCache.getColumnIndex(mCursor,
							Fields.DemInvestigateFrom));
		else
			_demInvestigateFrom = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.CreatedBy)))
			_createdBy = mCursor.getString(mColumnsCache.getColumnIndex(mCursor,
							Fields.CreatedBy));
		else
			_createdBy = null;
		// Dates are stored as integer epoch milliseconds and rebuilt into a Date only when
		// present.
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.CreatedOn)))
			_createdOn = new java.util.Date(
				mCursor.getLong(mColumnsCache.getColumnIndex(mCursor,
							Fields.CreatedOn)));
		else
			_createdOn = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.LastEditedBy)))
			_lastEditedBy = mCursor.getString(mColumnsCache.getColumnIndex(mCursor,
							Fields.LastEditedBy));
		else
			_lastEditedBy = null;
		if (!mCursor.isNull(mColumnsCache.getColumnIndex(mCursor,
				Fields.LastEditedOn)))
			_lastEditedOn = new java.util.Date(
				mCursor.getLong(mColumnsCache.getColumnIndex(mCursor,
							Fields.LastEditedOn)));
		else
			_lastEditedOn = null;

		// Flags are stored as integers and any value above 0 counts as true: 1 gives true, while 0
		// and -1 both give false.
		setChanged(mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
				"isChanged")) > 0);
		setDeleted(mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
				"isDeleted")) > 0);
		setNew(mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
				"isNew")) > 0);

		// RowVer and oldId are base model columns named by literal strings rather than by Fields
		// constants.
		setRowVer(mCursor.getLong(mColumnsCache.getColumnIndex(mCursor,
				"RowVer")));
		setOldId(mCursor.getInt(mColumnsCache.getColumnIndex(mCursor,
				"oldId")));
	}

	/**
	 * Every public static String here is both a cursor column name and a JSON key. getProjection
	 * discovers these by reflection, so adding a String constant adds a column to every
	 * projection, while constants of types that cannot hold a String are skipped. Public constants
	 * inherited from TheModelFields are found as well.
	 */
	public static class Fields extends TheModel.TheModelFields {
		public static final String LimitSetID = "LimitSetID";
		public static final String ClientID = "ClientID";
		public static final String Description = "Description";
		public static final String AccAlarm = "AccAlarm";
		public static final String AccWarningFrom = "AccWarningFrom";
		public static final String AccInvestigateFrom = "AccInvestigateFrom";
		public static final String VelAlarm = "VelAlarm";
		public static final String VelWarningFrom = "VelWarningFrom";
		public static final String VelInvestigateFrom = "VelInvestigateFrom";
		public static final String DisAlarm = "DisAlarm";
		public static final String DisWarningFrom = "DisWarningFrom";
		public static final String DisInvestigateFrom = "DisInvestigateFrom";
		public static final String DemAlarm = "DemAlarm";
		public static final String DemWarningFrom = "DemWarningFrom";
		public static final String DemInvestigateFrom = "DemInvestigateFrom";
		public static final String CreatedBy = "CreatedBy";
		public static final String CreatedOn = "CreatedOn";
		public static final String LastEditedBy = "LastEditedBy";
		public static final String LastEditedOn = "LastEditedOn";
	}

	/**
	 * Builds a column list from the public static constants visible on Fields. With isForSave
	 * true, any field whose Java name matches a public field of TheModelFields is skipped, which
	 * leaves the base model's columns out; with false they are included. Class.getFields returns
	 * fields in no fixed order, so callers should not depend on column positions. A field that
	 * fails to read is logged and skipped, and null or empty values are dropped.
	 */
	public String[] getProjection(boolean isForSave) {
		Fields projection = new Fields();
		List<String> tmpProjection = new ArrayList<String>();
		for (Field pr : Fields.class.getFields()) {
			try {
				boolean isForContinue = false;
				if (isForSave) {
					// Matching compares Java field names, not the constants' string values.
					for (Field tPr : TheModelFields.class.getFields()) {
						if (tPr.getName().equals(pr.getName())) {
							isForContinue = true;
							break;
						}
					}
				}
				if(isForContinue)
					continue;
				// Keeps fields whose declared type can hold a String; get(null) reads a static
				// field's value without an instance.
				if (pr.getType().isAssignableFrom(String.class)) {
					String projectionItem = (String)pr.get(null);
					if (projectionItem != null && !projectionItem.isEmpty())
						tmpProjection.add(projectionItem);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
		return tmpProjection.toArray(new String[tmpProjection.size()]);
	}

	/**
	 * Produces the shape the org.json constructor reads back. putOpt skips null values, so a null
	 * threshold, description or date is omitted rather than written as JSON null, and on reload
	 * that key is simply absent. LimitSetID is an int and always appears, as 0 when unset; the
	 * five sync keys use put and always appear.
	 */
	public JSONObject toJSON() {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("LimitSetID", getLimitSetID());
			result.putOpt("ClientID", getClientID());
			result.putOpt("Description", getDescription());
			result.putOpt("AccAlarm", getAccAlarm());
			result.putOpt("AccWarningFrom", getAccWarningFrom());
			result.putOpt("AccInvestigateFrom", getAccInvestigateFrom());
			result.putOpt("VelAlarm", getVelAlarm());
			result.putOpt("VelWarningFrom", getVelWarningFrom());
			result.putOpt("VelInvestigateFrom", getVelInvestigateFrom());
			result.putOpt("DisAlarm", getDisAlarm());
			result.putOpt("DisWarningFrom", getDisWarningFrom());
			result.putOpt("DisInvestigateFrom", getDisInvestigateFrom());
			result.putOpt("DemAlarm", getDemAlarm());
			result.putOpt("DemWarningFrom", getDemWarningFrom());
			result.putOpt("DemInvestigateFrom", getDemInvestigateFrom());
			result.putOpt("CreatedBy", getCreatedBy());
			// getTime() gives epoch milliseconds, the unit both JSON constructors read back.
			result.putOpt("CreatedOn",
					getCreatedOn() != null ? getCreatedOn().getTime() : null);
			result.putOpt("LastEditedBy", getLastEditedBy());
			result.putOpt("LastEditedOn",
					getLastEditedOn() != null ? getLastEditedOn().getTime() : null);
			result.put("isChanged", isChanged());
			result.put("isNew", isNew());
			result.put("isDeleted", isDeleted());
			result.put("RowVer", getRowVer());
			result.put("oldId", getOldId());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Carries only the id and RowVer; the org.json constructor reading this result leaves every
	 * other field at its default.
	 */
	public JSONObject toJSONOnlyIDs() {
		JSONObject result = new JSONObject();
		try {
			result.putOpt("LimitSetID", getLimitSetID());
			result.put("RowVer", getRowVer());
		} catch (JSONException e) {
			AppTools.logError(e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, after super(in) reads the base model's part
	 * first. Changing one side without the other makes every later read land on the wrong value.
	 * Flags arrive as single bytes where only 1 means true.
	 */
	public LimitSetModel(Parcel in) {
		super(in);
		_limitSetID = in.readInt();
		_clientID = AppTools.readNullableInt(in);
		_description = AppTools.readNullableString(in);
		_accAlarm = AppTools.readNullableDouble(in);
		_accWarningFrom = AppTools.readNullableDouble(in);
		_accInvestigateFrom = AppTools.readNullableDouble(in);
		_velAlarm = AppTools.readNullableDouble(in);
		_velWarningFrom = AppTools.readNullableDouble(in);
		_velInvestigateFrom = AppTools.readNullableDouble(in);
		_disAlarm = AppTools.readNullableDouble(in);
		_disWarningFrom = AppTools.readNullableDouble(in);
		_disInvestigateFrom = AppTools.readNullableDouble(in);
		_demAlarm = AppTools.readNullableDouble(in);
		_demWarningFrom = AppTools.readNullableDouble(in);
		_demInvestigateFrom = AppTools.readNullableDouble(in);
		_createdBy = AppTools.readNullableString(in);
		_createdOn = AppTools.readNullableDate(in);
		_lastEditedBy = AppTools.readNullableString(in);
		_lastEditedOn = AppTools.readNullableDate(in);
		// The order new, changed, deleted differs from the cursor and JSON order, but it matches
		// writeToParcel, which is what this reader depends on.
		setNew(in.readByte() == 1);
		setChanged(in.readByte() == 1);
		setDeleted(in.readByte() == 1);
		setOldId(in.readInt());
		setRowVer(in.readLong());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base model state is written first, matching super(in) at the start of the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeInt(_limitSetID);
		AppTools.writeNullableInt(dest, _clientID);
		AppTools.writeNullableString(dest, _description);
		AppTools.writeNullableDouble(dest, _accAlarm);
		AppTools.writeNullableDouble(dest, _accWarningFrom);
		AppTools.writeNullableDouble(dest, _accInvestigateFrom);
		AppTools.writeNullableDouble(dest, _velAlarm);
		AppTools.writeNullableDouble(dest, _velWarningFrom);
		AppTools.writeNullableDouble(dest, _velInvestigateFrom);
		AppTools.writeNullableDouble(dest, _disAlarm);
		AppTools.writeNullableDouble(dest, _disWarningFrom);
		AppTools.writeNullableDouble(dest, _disInvestigateFrom);
		AppTools.writeNullableDouble(dest, _demAlarm);
		AppTools.writeNullableDouble(dest, _demWarningFrom);
		AppTools.writeNullableDouble(dest, _demInvestigateFrom);
		AppTools.writeNullableString(dest, _createdBy);
		AppTools.writeNullableDate(dest, _createdOn);
		AppTools.writeNullableString(dest, _lastEditedBy);
		AppTools.writeNullableDate(dest, _lastEditedOn);
		// Each flag becomes one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (isNew() ? 1 : 0) );
		dest.writeByte((byte) (isChanged() ? 1 : 0));
		dest.writeByte((byte)(isDeleted() ? 1 : 0));
		dest.writeInt(getOldId());
		dest.writeLong(getRowVer());
	}

	/**
	 * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
	 * hands off to the Parcel constructor, and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<LimitSetModel> CREATOR = new Creator<LimitSetModel>() {

		@Override
		public LimitSetModel createFromParcel(Parcel source) {
			return new LimitSetModel(source);
		}

		@Override
		public LimitSetModel[] newArray(int size) {
			return new LimitSetModel[size];
		}
	};


	/**
	 * Returns 0 when no source supplied an id, since the field is a primitive int.
	 */
	public int getLimitSetID() {
		return this._limitSetID;
	}

	public void setLimitSetID(int value) {
		this._limitSetID = value;
	}

	public Integer getClientID() {
		return _clientID;
	}

	public void setClientID(Integer value) {
		this._clientID = value;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String value) {
		this._description = value;
	}

	public Double getAccAlarm() {
		return _accAlarm;
	}

	public void setAccAlarm(Double value) {
		this._accAlarm = value;
	}

	public Double getAccWarningFrom() {
		return _accWarningFrom;
	}

	public void setAccWarningFrom(Double value) {
		this._accWarningFrom = value;
	}

	public Double getAccInvestigateFrom() {
		return _accInvestigateFrom;
	}

	public void setAccInvestigateFrom(Double value) {
		this._accInvestigateFrom = value;
	}

	public Double getVelAlarm() {
		return _velAlarm;
	}

	public void setVelAlarm(Double value) {
		this._velAlarm = value;
	}

	public Double getVelWarningFrom() {
		return _velWarningFrom;
	}

	public void setVelWarningFrom(Double value) {
		this._velWarningFrom = value;
	}

	public Double getVelInvestigateFrom() {
		return _velInvestigateFrom;
	}

	public void setVelInvestigateFrom(Double value) {
		this._velInvestigateFrom = value;
	}

	public Double getDisAlarm() {
		return _disAlarm;
	}

	public void setDisAlarm(Double value) {
		this._disAlarm = value;
	}

	public Double getDisWarningFrom() {
		return _disWarningFrom;
	}

	public void setDisWarningFrom(Double value) {
		this._disWarningFrom = value;
	}

	public Double getDisInvestigateFrom() {
		return _disInvestigateFrom;
	}

	public void setDisInvestigateFrom(Double value) {
		this._disInvestigateFrom = value;
	}

	public Double getDemAlarm() {
		return _demAlarm;
	}

	public void setDemAlarm(Double value) {
		this._demAlarm = value;
	}

	public Double getDemWarningFrom() {
		return _demWarningFrom;
	}

	public void setDemWarningFrom(Double value) {
		this._demWarningFrom = value;
	}

	public Double getDemInvestigateFrom() {
		return _demInvestigateFrom;
	}

	public void setDemInvestigateFrom(Double value) {
		this._demInvestigateFrom = value;
	}

	public String getCreatedBy() {
		return _createdBy;
	}

	public void setCreatedBy(String value) {
		this._createdBy = value;
	}

	public java.util.Date getCreatedOn() {
		return _createdOn;
	}

	/**
	 * Stores the given Date reference itself, so later changes to that Date object show through
	 * this model and through getCreatedOn.
	 */
	public void setCreatedOn(java.util.Date value) {
		this._createdOn = value;
	}

	public String getLastEditedBy() {
		return _lastEditedBy;
	}

	public void setLastEditedBy(String value) {
		this._lastEditedBy = value;
	}

	public java.util.Date getLastEditedOn() {
		return _lastEditedOn;
	}

	/**
	 * Same reference handling as setCreatedOn; a null value is omitted by toJSON.
	 */
	public void setLastEditedOn(java.util.Date value) {
		this._lastEditedOn = value;
	}

}

package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.model.StructureFaultFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureGCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureStatusModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import org.codehaus.jackson.JsonNode;

/**
 * This Helper-Class is for saving the data into all tables in internal SQLite-Database.
 * In the sync-methods the json-downloaded data will be stored to the database. There is
 * one sync-method per internal table.
 */
class SyncHelper {
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureFaultFrequency
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureFaultFrequency(SQLiteDatabase db, JsonNode node) {
		// Every column is put explicitly, including NULLs, so an update overwrites all server-held
		// columns instead of keeping stale local values. The node's isNew, isChanged and isDeleted
		// choose the action. They are tested in that order and the first one set wins. A node with
		// none of them set writes nothing.
		ContentValues values = new ContentValues();

		StructureFaultFrequencyModel struct_obj = new StructureFaultFrequencyModel(node);
		
		// A missing key and a key holding JSON null are handled alike: the column becomes NULL,
		// not whatever default the model holds.
		if (node.has("StructureFaultFrequencyID") && !node.path("StructureFaultFrequencyID").isNull()) {
			values.put("StructureFaultFrequencyID", struct_obj.getStructureFaultFrequencyID());
		} else {
			values.putNull("StructureFaultFrequencyID");
		}
		if (node.has("FailtFrequencyID") && !node.path("FailtFrequencyID").isNull()) {
			values.put("FailtFrequencyID", struct_obj.getFailtFrequencyID());
		} else {
			values.putNull("FailtFrequencyID");
		}
		if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
			values.put("StructureTaskParameterID", struct_obj.getStructureTaskParameterID());
		} else {
			values.putNull("StructureTaskParameterID");
		}
		// Rows taken from the server are stored as clean. These flags are always false here,
		// whatever the node carried.
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		// RowVer is copied without a presence check, so a missing key still stores the model's
		// value.
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// insertOrThrow raises SQLException if a row with this ID already exists, so a
			// repeated "new" record aborts this call instead of being merged.
			db.insertOrThrow("structureFaultFrequency", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// A changed record must carry its ID. If the key was missing, a null was stored above
			// and this unboxing throws NullPointerException.
			int id = (Integer) values.get("StructureFaultFrequencyID");
			// 0 means "no oldId" and never redirects the update.
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// a negative oldId is the local id the record had before the server assigned one
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			// Example: oldId -7 and ID 120 update the row whose ID is -7. Because values also
			// holds ID 120, that row's key becomes 120 and its oldId turns NULL, so the redirect
			// happens only once. If no row matches, nothing is written and the zero count is
			// ignored.
			db.update("structureFaultFrequency", values, "StructureFaultFrequencyID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			// Delete always matches the server ID, never oldId. The values built above are not
			// used on this path.
			db.delete("structureFaultFrequency", "StructureFaultFrequencyID=?", 
					new String[] { String.valueOf(struct_obj.getStructureFaultFrequencyID()) });
			return;
		
		}
	}
	
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureGCFrequency
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureGCFrequency(SQLiteDatabase db, JsonNode node) {
		// Same rules as syncStructureFaultFrequency: columns are put explicitly with NULLs, clean
		// flags are stored, and the first set flag among isNew, isChanged and isDeleted decides
		// the action.
		ContentValues values = new ContentValues();

		StructureGCFrequencyModel struct_obj = new StructureGCFrequencyModel(node);
		
		if (node.has("StructureGCFrequencyID") && !node.path("StructureGCFrequencyID").isNull()) {
			values.put("StructureGCFrequencyID", struct_obj.getStructureGCFrequencyID());
		} else {
			values.putNull("StructureGCFrequencyID");
		}
		if (node.has("GCFrequencyID") && !node.path("GCFrequencyID").isNull()) {
			values.put("GCFrequencyID", struct_obj.getGCFrequencyID());
		} else {
			values.putNull("GCFrequencyID");
		}
		if (node.has("StructureID") && !node.path("StructureID").isNull()) {
			values.put("StructureID", struct_obj.getStructureID());
		} else {
			values.putNull("StructureID");
		}
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// Throws SQLException if this ID is already present, like the fault frequency table.
			db.insertOrThrow("structureGCFrequency", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// Unboxing throws NullPointerException when the ID key was missing or null.
			int id = (Integer) values.get("StructureGCFrequencyID");
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// A negative oldId is the local id used before the server assigned one. The row is
			// found by it, takes the server ID and gets oldId cleared.
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			db.update("structureGCFrequency", values, "StructureGCFrequencyID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			// Matches the server ID only, never oldId.
			db.delete("structureGCFrequency", "StructureGCFrequencyID=?", 
					new String[] { String.valueOf(struct_obj.getStructureGCFrequencyID()) });
			return;
		
		}
	}
	
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureIdentification
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureIdentification(SQLiteDatabase db, JsonNode node) {
		// Same rules as syncStructureFaultFrequency, with more columns and date columns.
		ContentValues values = new ContentValues();

		StructureIdentificationModel struct_obj = new StructureIdentificationModel(node);
		
		if (node.has("StructureIdentificationID") && !node.path("StructureIdentificationID").isNull()) {
			values.put("StructureIdentificationID", struct_obj.getStructureIdentificationID());
		} else {
			values.putNull("StructureIdentificationID");
		}
		if (node.has("StructureID") && !node.path("StructureID").isNull()) {
			values.put("StructureID", struct_obj.getStructureID());
		} else {
			values.putNull("StructureID");
		}
		if (node.has("Barcode") && !node.path("Barcode").isNull()) {
			values.put("Barcode", struct_obj.getBarcode());
		} else {
			values.putNull("Barcode");
		}
		if (node.has("Longitude") && !node.path("Longitude").isNull()) {
			values.put("Longitude", struct_obj.getLongitude());
		} else {
			values.putNull("Longitude");
		}
		if (node.has("Latitude") && !node.path("Latitude").isNull()) {
			values.put("Latitude", struct_obj.getLatitude());
		} else {
			values.putNull("Latitude");
		}
		if (node.has("Altitude") && !node.path("Altitude").isNull()) {
			values.put("Altitude", struct_obj.getAltitude());
		} else {
			values.putNull("Altitude");
		}
		if (node.has("RPM") && !node.path("RPM").isNull()) {
			values.put("RPM", struct_obj.getRPM());
		} else {
			values.putNull("RPM");
		}
		if (node.has("NStructureDataID") && !node.path("NStructureDataID").isNull()) {
			values.put("NStructureDataID", struct_obj.getNStructureDataID());
		} else {
			values.putNull("NStructureDataID");
		}
		if (node.has("PStructureDataID") && !node.path("PStructureDataID").isNull()) {
			values.put("PStructureDataID", struct_obj.getPStructureDataID());
		} else {
			values.putNull("PStructureDataID");
		}
		if (node.has("SStructureDataID") && !node.path("SStructureDataID").isNull()) {
			values.put("SStructureDataID", struct_obj.getSStructureDataID());
		} else {
			values.putNull("SStructureDataID");
		}
		if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
			values.put("CreatedBy", struct_obj.getCreatedBy());
		} else {
			values.putNull("CreatedBy");
		}
		if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
			// Dates are stored as epoch milliseconds from Date.getTime(), so readers must convert
			// them back from that number.
			values.put("CreatedOn", struct_obj.getCreatedOn().getTime());
		} else {
			values.putNull("CreatedOn");
		}
		if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
			values.put("LastEditedBy", struct_obj.getLastEditedBy());
		} else {
			values.putNull("LastEditedBy");
		}
		if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
			values.put("LastEditedOn", struct_obj.getLastEditedOn().getTime());
		} else {
			values.putNull("LastEditedOn");
		}
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// replace removes any row conflicting on a key and inserts this one, so a repeated
			// "new" record overwrites instead of failing. Unlike insertOrThrow, a failure is
			// logged and returns -1 rather than throwing.
			db.replace("structureIdentification", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// Unboxing throws NullPointerException when the ID key was missing or null.
			int id = (Integer) values.get("StructureIdentificationID");
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// A negative oldId redirects the update to the row still keyed by its local id and
			// clears oldId afterwards.
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			db.update("structureIdentification", values, "StructureIdentificationID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			db.delete("structureIdentification", "StructureIdentificationID=?", 
					new String[] { String.valueOf(struct_obj.getStructureIdentificationID()) });
			return;
		
		}
	}
	
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureStatus
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureStatus(SQLiteDatabase db, JsonNode node) {
		ContentValues values = new ContentValues();

		// Same rules as syncStructureIdentification, including replace for new records and
		// millisecond dates.
		StructureStatusModel struct_obj = new StructureStatusModel(node);
		
		if (node.has("StructureStatusID") && !node.path("StructureStatusID").isNull()) {
			values.put("StructureStatusID", struct_obj.getStructureStatusID());
		} else {
			values.putNull("StructureStatusID");
		}
		if (node.has("ClientID") && !node.path("ClientID").isNull()) {
			values.put("ClientID", struct_obj.getClientID());
		} else {
			values.putNull("ClientID");
		}
		if (node.has("Code") && !node.path("Code").isNull()) {
			values.put("Code", struct_obj.getCode());
		} else {
			values.putNull("Code");
		}
		if (node.has("Description") && !node.path("Description").isNull()) {
			values.put("Description", struct_obj.getDescription());
		} else {
			values.putNull("Description");
		}
		if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
			values.put("CreatedBy", struct_obj.getCreatedBy());
		} else {
			values.putNull("CreatedBy");
		}
		if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
			values.put("CreatedOn", struct_obj.getCreatedOn().getTime());
		} else {
			values.putNull("CreatedOn");
		}
		if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
			values.put("LastEditedBy", struct_obj.getLastEditedBy());
		} else {
			values.putNull("LastEditedBy");
		}
		if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
			values.put("LastEditedOn", struct_obj.getLastEditedOn().getTime());
		} else {
			values.putNull("LastEditedOn");
		}
		if (node.has("Color") && !node.path("Color").isNull()) {
			values.put("Color", struct_obj.getColor());
		} else {
			values.putNull("Color");
		}
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// A conflicting row is overwritten, and a failure returns -1 without throwing.
			db.replace("structureStatus", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// Unboxing throws NullPointerException when the ID key was missing or null.
			int id = (Integer) values.get("StructureStatusID");
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// A negative oldId redirects the update to the row still keyed by its local id.
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			db.update("structureStatus", values, "StructureStatusID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			db.delete("structureStatus", "StructureStatusID=?", 
					new String[] { String.valueOf(struct_obj.getStructureStatusID()) });
			return;
		
		}
	}
	
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureTask
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureTask(SQLiteDatabase db, JsonNode node) {
		ContentValues values = new ContentValues();

		// Same rules as syncStructureIdentification, including replace for new records and
		// millisecond dates.
		StructureTaskModel struct_obj = new StructureTaskModel(node);
		
		if (node.has("StructureTaskID") && !node.path("StructureTaskID").isNull()) {
			values.put("StructureTaskID", struct_obj.getStructureTaskID());
		} else {
			values.putNull("StructureTaskID");
		}
		if (node.has("StructureID") && !node.path("StructureID").isNull()) {
			values.put("StructureID", struct_obj.getStructureID());
		} else {
			values.putNull("StructureID");
		}
		if (node.has("Description") && !node.path("Description").isNull()) {
			values.put("Description", struct_obj.getDescription());
		} else {
			values.putNull("Description");
		}
		if (node.has("DurationHours") && !node.path("DurationHours").isNull()) {
			values.put("DurationHours", struct_obj.getDurationHours());
		} else {
			values.putNull("DurationHours");
		}
		if (node.has("TaskOrder") && !node.path("TaskOrder").isNull()) {
			values.put("TaskOrder", struct_obj.getTaskOrder());
		} else {
			values.putNull("TaskOrder");
		}
		if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
			values.put("CreatedBy", struct_obj.getCreatedBy());
		} else {
			values.putNull("CreatedBy");
		}
		if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
			values.put("CreatedOn", struct_obj.getCreatedOn().getTime());
		} else {
			values.putNull("CreatedOn");
		}
		if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
			values.put("LastEditedBy", struct_obj.getLastEditedBy());
		} else {
			values.putNull("LastEditedBy");
		}
		if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
			values.put("LastEditedOn", struct_obj.getLastEditedOn().getTime());
		} else {
			values.putNull("LastEditedOn");
		}
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// A conflicting row is overwritten, and a failure returns -1 without throwing.
			db.replace("structureTask", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// Unboxing throws NullPointerException when the ID key was missing or null.
			int id = (Integer) values.get("StructureTaskID");
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// A negative oldId redirects the update to the row still keyed by its local id.
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			db.update("structureTask", values, "StructureTaskID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			db.delete("structureTask", "StructureTaskID=?", 
					new String[] { String.valueOf(struct_obj.getStructureTaskID()) });
			return;
		
		}
	}
	
	
	/**
	 * Sync a single entity into the local database from the server.
	 * Table: structureTaskNumParamLimit
	 * @param db Writable SQLiteDatabase
	 * @param node JSON object to place into the database
	 */
	public static void syncStructureTaskNumParamLimit(SQLiteDatabase db, JsonNode node) {
		ContentValues values = new ContentValues();

		// Same rules as syncStructureIdentification. Each of the seven limit columns is nulled on
		// its own, so a partial set of limits is stored as given.
		StructureTaskNumParamLimitModel struct_obj = new StructureTaskNumParamLimitModel(node);
		
		if (node.has("StructureTaskNumParamLimitID") && !node.path("StructureTaskNumParamLimitID").isNull()) {
			values.put("StructureTaskNumParamLimitID", struct_obj.getStructureTaskNumParamLimitID());
		} else {
			values.putNull("StructureTaskNumParamLimitID");
		}
		if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
			values.put("StructureTaskParameterID", struct_obj.getStructureTaskParameterID());
		} else {
			values.putNull("StructureTaskParameterID");
		}
		if (node.has("AlarmLO") && !node.path("AlarmLO").isNull()) {
			values.put("AlarmLO", struct_obj.getAlarmLO());
		} else {
			values.putNull("AlarmLO");
		}
		if (node.has("WarnLO") && !node.path("WarnLO").isNull()) {
			values.put("WarnLO", struct_obj.getWarnLO());
		} else {
			values.putNull("WarnLO");
		}
		if (node.has("InvestLO") && !node.path("InvestLO").isNull()) {
			values.put("InvestLO", struct_obj.getInvestLO());
		} else {
			values.putNull("InvestLO");
		}
		if (node.has("Nominal") && !node.path("Nominal").isNull()) {
			values.put("Nominal", struct_obj.getNominal());
		} else {
			values.putNull("Nominal");
		}
		if (node.has("InvestHI") && !node.path("InvestHI").isNull()) {
			values.put("InvestHI", struct_obj.getInvestHI());
		} else {
			values.putNull("InvestHI");
		}
		if (node.has("WarnHI") && !node.path("WarnHI").isNull()) {
			values.put("WarnHI", struct_obj.getWarnHI());
		} else {
			values.putNull("WarnHI");
		}
		if (node.has("AlarmHI") && !node.path("AlarmHI").isNull()) {
			values.put("AlarmHI", struct_obj.getAlarmHI());
		} else {
			values.putNull("AlarmHI");
		}
		if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
			values.put("CreatedBy", struct_obj.getCreatedBy());
		} else {
			values.putNull("CreatedBy");
		}
		if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
			values.put("CreatedOn", struct_obj.getCreatedOn().getTime());
		} else {
			values.putNull("CreatedOn");
		}
		if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
			values.put("LastEditedBy", struct_obj.getLastEditedBy());
		} else {
			values.putNull("LastEditedBy");
		}
		if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
			values.put("LastEditedOn", struct_obj.getLastEditedOn().getTime());
		} else {
			values.putNull("LastEditedOn");
		}
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", struct_obj.getRowVer());
		if (node.has("oldId") && !node.path("oldId").isNull()) {
			values.put("oldId", struct_obj.getOldId());
		} else { 
			values.putNull("oldId");
		}
		
		if (struct_obj.isNew()) {
			
			// A conflicting row is overwritten, and a failure returns -1 without throwing.
			db.replace("structureTaskNumParamLimit", null, values);
			return;
			
		} else if (struct_obj.isChanged()) {
			
			// Unboxing throws NullPointerException when the ID key was missing or null.
			int id = (Integer) values.get("StructureTaskNumParamLimitID");
			int oldId = 0;
			if(values.get("oldId") != null) {
				oldId = (Integer) values.get("oldId");
			}
			
			// A negative oldId redirects the update to the row still keyed by its local id.
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				id = oldId;
			}
			db.update("structureTaskNumParamLimit", values, "StructureTaskNumParamLimitID=?",
					new String[] { String.valueOf(id) });
			return;
		
		} else if (struct_obj.isDeleted()) {
			
			db.delete("structureTaskNumParamLimit", "StructureTaskNumParamLimitID=?", 
					new String[] { String.valueOf(struct_obj.getStructureTaskNumParamLimitID()) });
			return;
		
		}
	}
	
}

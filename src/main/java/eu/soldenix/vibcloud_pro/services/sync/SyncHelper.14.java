package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.TextValueModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import org.codehaus.jackson.JsonNode;

/**
 * Routines that write synchronised records from a JSON node into the local
 * database tables.
 */
class SyncHelper {

    /**
     * Applies one structureTaskParameter record from the JSON to the local table. It inserts the
     * record when it is flagged new, updates it when flagged changed, and deletes it when flagged
     * deleted. The row is rebuilt from the whole node on every call, so the node has to carry
     * every column it should keep.
     */
    public static void syncStructureTaskParameter(SQLiteDatabase db, JsonNode jo) {
        ContentValues values = new ContentValues();
        StructureTaskParameterModel structureTaskParameterModel = new StructureTaskParameterModel(jo);

        // The model getter is read only when the key exists and is not JSON null. An absent key
        // and an explicit null both become SQL NULL. The check also keeps the date getters below
        // from being dereferenced when a date is missing.
        if (jo.has("StructureTaskParameterID") && !jo.path("StructureTaskParameterID").isNull())
            values.put("StructureTaskParameterID", structureTaskParameterModel.getStructureTaskParameterID());
        else
            values.putNull("StructureTaskParameterID");

        if (jo.has("StructureTaskID") && !jo.path("StructureTaskID").isNull())
            values.put("StructureTaskID", structureTaskParameterModel.getStructureTaskID());
        else
            values.putNull("StructureTaskID");

        if (jo.has("ResponseSetID") && !jo.path("ResponseSetID").isNull())
            values.put("ResponseSetID", structureTaskParameterModel.getResponseSetID());
        else
            values.putNull("ResponseSetID");

        if (jo.has("UnitID") && !jo.path("UnitID").isNull())
            values.put("UnitID", structureTaskParameterModel.getUnitID());
        else
            values.putNull("UnitID");

        if (jo.has("Description") && !jo.path("Description").isNull())
            values.put("Description", structureTaskParameterModel.getDescription());
        else
            values.putNull("Description");

        if (jo.has("ParameterType") && !jo.path("ParameterType").isNull())
            values.put("ParameterType", structureTaskParameterModel.getParameterType());
        else
            values.putNull("ParameterType");

        if (jo.has("SortOrder") && !jo.path("SortOrder").isNull())
            values.put("SortOrder", structureTaskParameterModel.getSortOrder());
        else
            values.putNull("SortOrder");

        if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull())
            values.put("CreatedBy", structureTaskParameterModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // Dates are stored as milliseconds since the epoch from Date.getTime().
        if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull())
            values.put("CreatedOn", structureTaskParameterModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull())
            values.put("LastEditedBy", structureTaskParameterModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull())
            values.put("LastEditedOn", structureTaskParameterModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // The stored copy always has all three sync flags cleared, whichever branch runs, and
        // booleans are bound to SQLite as 0 or 1. The flags read from the JSON only choose the
        // branch and are never copied into the row.
        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        // RowVer is written without the presence check the other fields get.
        values.put("RowVer", structureTaskParameterModel.getRowVer());

        // oldId goes into values so the changed branch can read it back from there. It is stored
        // as given unless it is negative.
        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", structureTaskParameterModel.getOldId());
        else
            values.putNull("oldId");

        // Only one branch runs, checked in the order new, changed, deleted. A record with none of
        // the three flags is read but nothing is stored.
        if (structureTaskParameterModel.isNew()) {
            // REPLACE removes any row that clashes on a key or unique column before inserting. A
            // new record whose ID already exists locally therefore overwrites that row instead of
            // failing.
            db.replace("structureTaskParameter", null, values);
        } else if (structureTaskParameterModel.isChanged()) {
            // The ID must be present and stored as an Integer. A changed record with a missing or
            // null ID makes this unboxing cast throw NullPointerException, and any other numeric
            // type throws ClassCastException.
            int id = (int) values.get("StructureTaskParameterID");
            // Zero stands for no oldId, so it can never trigger the key rewrite below.
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                // Clearing oldId and switching the lookup key moves the row from its local key to
                // the server key in one statement. For example, ID 57 with oldId -3 becomes an
                // update that sets StructureTaskParameterID to 57 and oldId to NULL where
                // StructureTaskParameterID is -3. Only a negative oldId does this; a zero,
                // positive or absent oldId keeps the lookup on the ID itself.
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            // Every column in values is written, so a field missing from the JSON overwrites the
            // stored value with NULL instead of keeping it. If no row has the key, nothing is
            // written and no insert follows.
            db.update("structureTaskParameter", values, "StructureTaskParameterID=?", new String[]{String.valueOf(id)});
        } else if (structureTaskParameterModel.isDeleted()) {
            // Deletion matches only the ID from the record and never reads oldId. A row still
            // stored under a negative local key is not matched here.
            db.delete("structureTaskParameter", "StructureTaskParameterID=?", new String[]{String.valueOf(structureTaskParameterModel.getStructureTaskParameterID())});
        }
    }

    /**
     * Applies one structureTaskVibParameter record in the same way, keyed by
     * StructureTaskVibParameterID. Absent fields and JSON nulls become NULL, and the sync flags
     * are always stored cleared.
     */
    public static void syncStructureTaskVibParameter(SQLiteDatabase db, JsonNode jo) {
        ContentValues values = new ContentValues();
        StructureTaskVibParameterModel structureTaskVibParameterModel = new StructureTaskVibParameterModel(jo);

        if (jo.has("StructureTaskVibParameterID") && !jo.path("StructureTaskVibParameterID").isNull())
            values.put("StructureTaskVibParameterID", structureTaskVibParameterModel.getStructureTaskVibParameterID());
        else
            values.putNull("StructureTaskVibParameterID");

        if (jo.has("StructureTaskParameterID") && !jo.path("StructureTaskParameterID").isNull())
            values.put("StructureTaskParameterID", structureTaskVibParameterModel.getStructureTaskParameterID());
        else
            values.putNull("StructureTaskParameterID");

        if (jo.has("Position") && !jo.path("Position").isNull())
            values.put("Position", structureTaskVibParameterModel.getPosition());
        else
            values.putNull("Position");

        if (jo.has("Direction") && !jo.path("Direction").isNull())
            values.put("Direction", structureTaskVibParameterModel.getDirection());
        else
            values.putNull("Direction");

        if (jo.has("AVibSignalProcessingSetID") && !jo.path("AVibSignalProcessingSetID").isNull())
            values.put("AVibSignalProcessingSetID", structureTaskVibParameterModel.getAVibSignalProcessingSetID());
        else
            values.putNull("AVibSignalProcessingSetID");

        if (jo.has("VVibSignalProcessingSetID") && !jo.path("VVibSignalProcessingSetID").isNull())
            values.put("VVibSignalProcessingSetID", structureTaskVibParameterModel.getVVibSignalProcessingSetID());
        else
            values.putNull("VVibSignalProcessingSetID");

        if (jo.has("DVibSignalProcessingSetID") && !jo.path("DVibSignalProcessingSetID").isNull())
            values.put("DVibSignalProcessingSetID", structureTaskVibParameterModel.getDVibSignalProcessingSetID());
        else
            values.putNull("DVibSignalProcessingSetID");

        if (jo.has("WVibSignalProcessingSetID") && !jo.path("WVibSignalProcessingSetID").isNull())
            values.put("WVibSignalProcessingSetID", structureTaskVibParameterModel.getWVibSignalProcessingSetID());
        else
            values.putNull("WVibSignalProcessingSetID");

        if (jo.has("CollectAcceleration") && !jo.path("CollectAcceleration").isNull())
            values.put("CollectAcceleration", structureTaskVibParameterModel.getCollectAcceleration());
        else
            values.putNull("CollectAcceleration");

        if (jo.has("CollectVelocity") && !jo.path("CollectVelocity").isNull())
            values.put("CollectVelocity", structureTaskVibParameterModel.getCollectVelocity());
        else
            values.putNull("CollectVelocity");

        if (jo.has("CollectDemodulation") && !jo.path("CollectDemodulation").isNull())
            values.put("CollectDemodulation", structureTaskVibParameterModel.getCollectDemodulation());
        else
            values.putNull("CollectDemodulation");

        if (jo.has("CollectWaveform") && !jo.path("CollectWaveform").isNull())
            values.put("CollectWaveform", structureTaskVibParameterModel.getCollectWaveform());
        else
            values.putNull("CollectWaveform");

        if (jo.has("AStoreNormalWaveform") && !jo.path("AStoreNormalWaveform").isNull())
            values.put("AStoreNormalWaveform", structureTaskVibParameterModel.getAStoreNormalWaveform());
        else
            values.putNull("AStoreNormalWaveform");

        if (jo.has("VStoreNormalWaveform") && !jo.path("VStoreNormalWaveform").isNull())
            values.put("VStoreNormalWaveform", structureTaskVibParameterModel.getVStoreNormalWaveform());
        else
            values.putNull("VStoreNormalWaveform");

        if (jo.has("DStoreNormalWaveform") && !jo.path("DStoreNormalWaveform").isNull())
            values.put("DStoreNormalWaveform", structureTaskVibParameterModel.getDStoreNormalWaveform());
        else
            values.putNull("DStoreNormalWaveform");

        if (jo.has("LimitSetID") && !jo.path("LimitSetID").isNull())
            values.put("LimitSetID", structureTaskVibParameterModel.getLimitSetID());
        else
            values.putNull("LimitSetID");

        if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull())
            values.put("CreatedBy", structureTaskVibParameterModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull())
            values.put("CreatedOn", structureTaskVibParameterModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull())
            values.put("LastEditedBy", structureTaskVibParameterModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull())
            values.put("LastEditedOn", structureTaskVibParameterModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        if (jo.has("ASpectralLimitSetID") && !jo.path("ASpectralLimitSetID").isNull())
            values.put("ASpectralLimitSetID", structureTaskVibParameterModel.getASpectralLimitSetID());
        else
            values.putNull("ASpectralLimitSetID");

        if (jo.has("VSpectralLimitSetID") && !jo.path("VSpectralLimitSetID").isNull())
            values.put("VSpectralLimitSetID", structureTaskVibParameterModel.getVSpectralLimitSetID());
        else
            values.putNull("VSpectralLimitSetID");

        if (jo.has("DSpectralLimitSetID") && !jo.path("DSpectralLimitSetID").isNull())
            values.put("DSpectralLimitSetID", structureTaskVibParameterModel.getDSpectralLimitSetID());
        else
            values.putNull("DSpectralLimitSetID");

        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        values.put("RowVer", structureTaskVibParameterModel.getRowVer());

        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", structureTaskVibParameterModel.getOldId());
        else
            values.putNull("oldId");

        if (structureTaskVibParameterModel.isNew()) {
            db.replace("structureTaskVibParameter", null, values);
        } else if (structureTaskVibParameterModel.isChanged()) {
            // Needs an Integer ID. A changed record without one throws here before any write
            // happens.
            int id = (int) values.get("StructureTaskVibParameterID");
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            db.update("structureTaskVibParameter", values, "StructureTaskVibParameterID=?", new String[]{String.valueOf(id)});
        } else if (structureTaskVibParameterModel.isDeleted()) {
            // Matches only the server ID; oldId is not consulted on delete.
            db.delete("structureTaskVibParameter", "StructureTaskVibParameterID=?", new String[]{String.valueOf(structureTaskVibParameterModel.getStructureTaskVibParameterID())});
        }
    }

    /**
     * Applies one textValue record, keyed by TextValueID. CollectedOn is stored in epoch
     * milliseconds. Every column is rebuilt from the node, as for the other tables.
     */
    public static void syncTextValue(SQLiteDatabase db, JsonNode jo) {
        ContentValues values = new ContentValues();
        TextValueModel textValueModel = new TextValueModel(jo);

        if (jo.has("TextValueID") && !jo.path("TextValueID").isNull())
            values.put("TextValueID", textValueModel.getTextValueID());
        else
            values.putNull("TextValueID");

        if (jo.has("RouteStructureTaskParameterID") && !jo.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", textValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        if (jo.has("TextData") && !jo.path("TextData").isNull())
            values.put("TextData", textValueModel.getTextData());
        else
            values.putNull("TextData");

        if (jo.has("CollectedOn") && !jo.path("CollectedOn").isNull())
            values.put("CollectedOn", textValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        if (jo.has("CollectedBy") && !jo.path("CollectedBy").isNull())
            values.put("CollectedBy", textValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        if (jo.has("Comment") && !jo.path("Comment").isNull())
            values.put("Comment", textValueModel.getComment());
        else
            values.putNull("Comment");

        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        values.put("RowVer", textValueModel.getRowVer());

        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", textValueModel.getOldId());
        else
            values.putNull("oldId");

        if (textValueModel.isNew()) {
            db.replace("textValue", null, values);
        } else if (textValueModel.isChanged()) {
            // A changed textValue must carry an Integer TextValueID, or this cast throws.
            int id = (int) values.get("TextValueID");
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                // The row stored under the negative local key is moved to the server TextValueID,
                // and its oldId is cleared.
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            db.update("textValue", values, "TextValueID=?", new String[]{String.valueOf(id)});
        } else if (textValueModel.isDeleted()) {
            db.delete("textValue", "TextValueID=?", new String[]{String.valueOf(textValueModel.getTextValueID())});
        }
    }

    /**
     * Applies one unit record, keyed by UnitID. Symbol, Name and Ratio become NULL when absent or
     * null in the JSON.
     */
    public static void syncUnit(SQLiteDatabase db, JsonNode jo) {
        ContentValues values = new ContentValues();
        UnitModel unitModel = new UnitModel(jo);

        if (jo.has("UnitID") && !jo.path("UnitID").isNull())
            values.put("UnitID", unitModel.getUnitID());
        else
            values.putNull("UnitID");

        if (jo.has("UnitTypeID") && !jo.path("UnitTypeID").isNull())
            values.put("UnitTypeID", unitModel.getUnitTypeID());
        else
            values.putNull("UnitTypeID");

        if (jo.has("Symbol") && !jo.path("Symbol").isNull())
            values.put("Symbol", unitModel.getSymbol());
        else
            values.putNull("Symbol");

        if (jo.has("Name") && !jo.path("Name").isNull())
            values.put("Name", unitModel.getName());
        else
            values.putNull("Name");

        if (jo.has("Ratio") && !jo.path("Ratio").isNull())
            values.put("Ratio", unitModel.getRatio());
        else
            values.putNull("Ratio");

        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        values.put("RowVer", unitModel.getRowVer());

        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", unitModel.getOldId());
        else
            values.putNull("oldId");

        if (unitModel.isNew()) {
            db.replace("unit", null, values);
        } else if (unitModel.isChanged()) {
            // A changed unit must carry an Integer UnitID, or this cast throws.
            int id = (int) values.get("UnitID");
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                // The row stored under the negative local key is moved to the server UnitID.
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            db.update("unit", values, "UnitID=?", new String[]{String.valueOf(id)});
        } else if (unitModel.isDeleted()) {
            db.delete("unit", "UnitID=?", new String[]{String.valueOf(unitModel.getUnitID())});
        }
    }

    /**
     * Applies one unitType record, keyed by UnitTypeID. Only Description, RowVer, oldId and the
     * sync flags are stored besides the key.
     */
    public static void syncUnitType(SQLiteDatabase db, JsonNode jo) {
        ContentValues values = new ContentValues();
        UnitTypeModel unitTypeModel = new UnitTypeModel(jo);

        if (jo.has("UnitTypeID") && !jo.path("UnitTypeID").isNull())
            values.put("UnitTypeID", unitTypeModel.getUnitTypeID());
        else
            values.putNull("UnitTypeID");

        if (jo.has("Description") && !jo.path("Description").isNull())
            values.put("Description", unitTypeModel.getDescription());
        else
            values.putNull("Description");

        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        values.put("RowVer", unitTypeModel.getRowVer());

        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", unitTypeModel.getOldId());
        else
            values.putNull("oldId");

        if (unitTypeModel.isNew()) {
            db.replace("unitType", null, values);
        } else if (unitTypeModel.isChanged()) {
            // A changed unitType must carry an Integer UnitTypeID, or this cast throws.
            int id = (int) values.get("UnitTypeID");
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                // The row stored under the negative local key is moved to the server UnitTypeID.
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            db.update("unitType", values, "UnitTypeID=?", new String[]{String.valueOf(id)});
        } else if (unitTypeModel.isDeleted()) {
            db.delete("unitType", "UnitTypeID=?", new String[]{String.valueOf(unitTypeModel.getUnitTypeID())});
        }
    }

    /**
     * Applies one userData record, keyed by UserDataID. The row is tied to the given local account
     * rather than to a value from the JSON.
     */
    public static void syncUserData(SQLiteDatabase db, JsonNode jo, AccountsModel accountsModel) {
        ContentValues values = new ContentValues();
        UserDataModel userDataModel = new UserDataModel(jo);

        if (jo.has("UserDataID") && !jo.path("UserDataID").isNull())
            values.put("UserDataID", userDataModel.getUserDataID());
        else
            values.putNull("UserDataID");

        // AccountsID comes from accountsModel, never from the JSON, so accountsModel must not be
        // null. Each sync rewrites this column with the account passed in.
        values.put("AccountsID", accountsModel.getId());

        if (jo.has("UserID") && !jo.path("UserID").isNull())
            values.put("UserID", userDataModel.getUserID());
        else
            values.putNull("UserID");

        if (jo.has("Name") && !jo.path("Name").isNull())
            values.put("Name", userDataModel.getName());
        else
            values.putNull("Name");

        if (jo.has("Role") && !jo.path("Role").isNull())
            values.put("Role", userDataModel.getRole());
        else
            values.putNull("Role");

        if (jo.has("ContactPhone") && !jo.path("ContactPhone").isNull())
            values.put("ContactPhone", userDataModel.getContactPhone());
        else
            values.putNull("ContactPhone");

        if (jo.has("UserPhoto") && !jo.path("UserPhoto").isNull())
            values.put("UserPhoto", userDataModel.getUserPhoto());
        else
            values.putNull("UserPhoto");

        if (jo.has("MimeType") && !jo.path("MimeType").isNull())
            values.put("MimeType", userDataModel.getMimeType());
        else
            values.putNull("MimeType");

        if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull())
            values.put("CreatedBy", userDataModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull())
            values.put("CreatedOn", userDataModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull())
            values.put("LastEditedBy", userDataModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull())
            values.put("LastEditedOn", userDataModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        if (jo.has("IsAdmin") && !jo.path("IsAdmin").isNull())
            values.put("IsAdmin", userDataModel.getAdmin());
        else
            values.putNull("IsAdmin");

        // ExpiaryDate is stored in epoch milliseconds like the other dates.
        if (jo.has("ExpiaryDate") && !jo.path("ExpiaryDate").isNull())
            values.put("ExpiaryDate", userDataModel.getExpiaryDate().getTime());
        else
            values.putNull("ExpiaryDate");

        if (jo.has("FreqUnit") && !jo.path("FreqUnit").isNull())
            values.put("FreqUnit", userDataModel.getFreqUnit());
        else
            values.putNull("FreqUnit");

        if (jo.has("DateFormating") && !jo.path("DateFormating").isNull())
            values.put("DateFormating", userDataModel.getDateFormating());
        else
            values.putNull("DateFormating");

        // IsHour24 and IsAdmin are booleans, which SQLite stores as 0 or 1.
        if (jo.has("IsHour24") && !jo.path("IsHour24").isNull())
            values.put("IsHour24", userDataModel.isHour24());
        else
            values.putNull("IsHour24");

        values.put("isNew", false);
        values.put("isChanged",false);
        values.put("isDeleted",false);

        values.put("RowVer", userDataModel.getRowVer());

        if (jo.has("oldId") && !jo.path("oldId").isNull())
            values.put("oldId", userDataModel.getOldId());
        else
            values.putNull("oldId");

        if (userDataModel.isNew()) {
            db.replace("userData", null, values);
        } else if (userDataModel.isChanged()) {
            // A changed userData record must carry an Integer UserDataID, or this cast throws.
            int id = (int) values.get("UserDataID");
            int oldid = 0;
            if (values.get("oldId") != null) {
                oldid = (int) values.get("oldId");
            }
            // a negative oldId is the local id the record had before the server assigned one
            if (oldid < 0) {
                // The row stored under the negative local key is moved to the server UserDataID,
                // and its oldId is cleared.
                values.remove("oldId");
                values.putNull("oldId");
                id = oldid;
            }
            db.update("userData", values, "UserDataID=?", new String[]{String.valueOf(id)});
        } else if (userDataModel.isDeleted()) {
            // Deletion ignores AccountsID. Any row with this UserDataID is removed, whichever
            // account stored it.
            db.delete("userData", "UserDataID=?", new String[]{String.valueOf(userDataModel.getUserDataID())});
        }
    }
}

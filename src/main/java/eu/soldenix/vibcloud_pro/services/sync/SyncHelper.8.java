package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import util.FileUtils;

import eu.soldenix.vibcloud_pro.databases.DbUtils;
import eu.soldenix.vibcloud_pro.databases.model.AssignedInspectionModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DateTimeValueModel;
import eu.soldenix.vibcloud_pro.databases.model.DefAssetClassClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DefCriticalityClientModel;

import app.util.AppTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.JsonNode;

/**
 * Maps server JSON records onto local SQLite rows, one static method per table. Each method marks
 * the stored row as synced and then inserts, updates or deletes it according to the flags carried
 * by the incoming model.
 */
class SyncHelper {

    /**
     * Синхронизирует назначенную инспекцию
     *
     * @param db       база данных
     * @param nodeJSON объект
     */

    //method to sync assigned inspections
    public static void syncAssignedInspection(
            SQLiteDatabase db, final JsonNode nodeJSON, Context context) {

        // A field that is missing or JSON null is written as NULL. An update therefore clears that
        // column instead of keeping the old local value.
        ContentValues cv = new ContentValues();


        AssignedInspectionModel assignedinspection = new AssignedInspectionModel(nodeJSON);
        if (nodeJSON.has("AssignedInspectionID") && !nodeJSON.path("AssignedInspectionID").isNull()) {
            cv.put("AssignedInspectionID", assignedinspection.getAssignedInspectionID());
        } else {
            cv.putNull("AssignedInspectionID");
        }

        if (nodeJSON.has("RouteID") && !nodeJSON.path("RouteID").isNull()) {
            cv.put("RouteID", assignedinspection.getRouteID());
        } else {
            cv.putNull("RouteID");
        }

        if (nodeJSON.has("InspectedBy") && !nodeJSON.path("InspectedBy").isNull()) {
            cv.put("InspectedBy", assignedinspection.getInspectedBy());
        } else {
            cv.putNull("InspectedBy");
        }

        // Dates are stored as epoch milliseconds.
        if (nodeJSON.has("ScheduleDate") && !nodeJSON.path("ScheduleDate").isNull()) {
            cv.put("ScheduleDate", assignedinspection.getScheduleDate().getTime());
        } else {
            cv.putNull("ScheduleDate");
        }

        if (nodeJSON.has("CompleteDate") && !nodeJSON.path("CompleteDate").isNull()) {
            cv.put("CompleteDate", assignedinspection.getCompleteDate().getTime());
        } else {
            cv.putNull("CompleteDate");
        }

        if (nodeJSON.has("CompletedBy") && !nodeJSON.path("CompletedBy").isNull()) {
            cv.put("CompletedBy", assignedinspection.getCompletedBy());
        } else {
            cv.putNull("CompletedBy");
        }

        if (nodeJSON.has("DelegatedBy") && !nodeJSON.path("DelegatedBy").isNull()) {
            cv.put("DelegatedBy", assignedinspection.getDelegatedBy());
        } else {
            cv.putNull("DelegatedBy");
        }

        if (nodeJSON.has("IsComplete") && !nodeJSON.path("IsComplete").isNull()) {
            cv.put("IsComplete", assignedinspection.getIsComplete());
        } else {
            cv.putNull("IsComplete");
        }

        if (nodeJSON.has("CreatedBy") && !nodeJSON.path("CreatedBy").isNull()) {
            cv.put("CreatedBy", assignedinspection.getCreatedBy());
        } else {
            cv.putNull("CreatedBy");
        }

        if (nodeJSON.has("CreatedOn") && !nodeJSON.path("CreatedOn").isNull()) {
            cv.put("CreatedOn", assignedinspection.getCreatedOn().getTime());
        } else {
            cv.putNull("CreatedOn");
        }

        if (nodeJSON.has("LastEditedBy") && !nodeJSON.path("LastEditedBy").isNull()) {
            cv.put("LastEditedBy", assignedinspection.getLastEditedBy());
        } else {
            cv.putNull("LastEditedBy");
        }

        if (nodeJSON.has("LastEditedOn") && !nodeJSON.path("LastEditedOn").isNull()) {
            cv.put("LastEditedOn", assignedinspection.getLastEditedOn().getTime());
        } else {
            cv.putNull("LastEditedOn");
        }

        if (nodeJSON.has("IsPermanent") && !nodeJSON.path("IsPermanent").isNull()) {
            cv.put("IsPermanent", assignedinspection.getIsPermanent());
        } else {
            cv.putNull("IsPermanent");
        }

        // binding fields for synchronization process
        cv.put("isNew", Boolean.FALSE);
        // The stored row is always marked as in step with the server, whatever flags the incoming
        // model carries. Those model flags only choose the branch below.
        cv.put("isChanged", Boolean.FALSE);
        cv.put("isDeleted", Boolean.FALSE);
        // RowVer is written without the has/isNull guard used for the other fields.
        cv.put("RowVer", assignedinspection.getRowVer());

        if (nodeJSON.has("oldId") && !nodeJSON.path("oldId").isNull()) {
            cv.put("oldId", assignedinspection.getOldId());
        } else {
            cv.putNull("oldId");
        }

        //insert or update data depend on it was modified or not
        if (assignedinspection.isNew()) {
            // Only one branch runs, checked in the order new, changed, deleted. replace overwrites
            // a row that already has the same key instead of failing on it.
            db.replace("assignedInspection", null, cv);
        } else if (assignedinspection.isChanged()) {
            // A changed record must carry its ID, because the value is unboxed as an Integer.
            int id = (Integer) cv.get("AssignedInspectionID");
            int oldId = 0;

            if (cv.get("oldId") != null) {
                oldId = (Integer) cv.get("oldId");
            }
            // A negative oldId means the local row is still stored under that negative key. The
            // update then matches on oldId, rewrites the key to the incoming ID and clears oldId
            // to NULL. Example: ID 57 with oldId -3 updates the row keyed -3, and that row becomes
            // 57.
            if (oldId < 0) {
                cv.remove("oldId");
                cv.putNull("oldId");
                id = oldId;
            }
            db.update("assignedInspection", cv, "AssignedInspectionID=?", new String[]{String.valueOf(id)});
        } else if (assignedinspection.isDeleted()) {
            // Delete matches the incoming ID directly. No oldId remapping happens here, so a row
            // still stored under a negative key is not matched.
            db.delete("assignedInspection", "AssignedInspectionID=?", new String[]{String.valueOf(assignedinspection.getAssignedInspectionID())});
        }

        // A completed inspection: remove its files and its data from the local database
        if(assignedinspection.getIsComplete() && !assignedinspection.isDeleted()) {
            // Runs after the row is written above, for new, changed and unflagged records alike.
            // Files are removed first because their paths are read from rows that the script below
            // deletes.
            try {
                // delete files need to be deleted and then delete all data for this route in local database
                List<String> filesToDelete = new ArrayList<>();

                // Each of the three queries joins from a value table up to the assigned inspection
                // to collect the stored values belonging to this inspection.
                try (Cursor cursor = db.rawQuery("SELECT DataContent FROM VibValueData VVD\n" +
                        "INNER JOIN VibValue VV ON VV.VibValueID = VVD.VibValueID\n" +
                        "INNER JOIN ParameterValueInstance PVI ON PVI.ParameterValueInstanceID = VV.ParameterValueInstanceID\n" +
                        "INNER JOIN RouteStructureTaskParameter RSTP ON RSTP.RouteStructureTaskParameterID = PVI.RouteStructureTaskParameterID\n" +
                        "INNER JOIN RouteStructureTask RST ON RST.RouteStructureTaskID = RSTP.RouteStructureTaskID\n" +
                        "INNER JOIN RouteStructure RS ON RS.RouteStructureID = RST.RouteStructureID\n" +
                        "INNER JOIN AssignedInspection AI ON AI.AssignedInspectionID = RS.AssignedInspectionID\n" +
                        "WHERE AI.AssignedInspectionID = ?", new String[] {String.valueOf(assignedinspection.getAssignedInspectionID())})) {

                    while (cursor.moveToNext()){
                        if(!cursor.isNull(0)){
                            String fileDataContent = cursor.getString(0);
                            // Only values that look like paths are kept. A value is skipped when
                            // it is empty, starts with "{" or ends with "}". Example: "a.bin" is
                            // kept, while "{...}" and "x}" are not.
                            if(!fileDataContent.isEmpty() && !fileDataContent.startsWith("{") && !fileDataContent.endsWith("}")) filesToDelete.add(fileDataContent);
                        }
                    }
                }

                try (Cursor cursor = db.rawQuery("SELECT ImageData FROM ImageValue IV\n" +
                        "INNER JOIN RouteStructureTaskParameter RSTP ON RSTP.RouteStructureTaskParameterID = IV.RouteStructureTaskParameterID\n" +
                        "INNER JOIN RouteStructureTask RST ON RST.RouteStructureTaskID = RSTP.RouteStructureTaskID\n" +
                        "INNER JOIN RouteStructure RS ON RS.RouteStructureID = RST.RouteStructureID\n" +
                        "INNER JOIN AssignedInspection AI ON AI.AssignedInspectionID = RS.AssignedInspectionID\n" +
                        "WHERE AI.AssignedInspectionID = ?", new String[] {String.valueOf(assignedinspection.getAssignedInspectionID())})) {

                    while (cursor.moveToNext()){
                        if(!cursor.isNull(0)){
                            String fileDataContent = cursor.getString(0);
                            if(!fileDataContent.isEmpty() && !fileDataContent.startsWith("{") && !fileDataContent.endsWith("}")) filesToDelete.add(fileDataContent);
                        }
                    }
                }

                try (Cursor cursor = db.rawQuery("SELECT AdditionalMMData FROM AdditionalMultimedia AM\n" +
                        "INNER JOIN RouteStructureTaskParameter RSTP ON RSTP.RouteStructureTaskParameterID = AM.RouteStructureTaskParameterID\n" +
                        "INNER JOIN RouteStructureTask RST ON RST.RouteStructureTaskID = RSTP.RouteStructureTaskID\n" +
                        "INNER JOIN RouteStructure RS ON RS.RouteStructureID = RST.RouteStructureID\n" +
                        "INNER JOIN AssignedInspection AI ON AI.AssignedInspectionID = RS.AssignedInspectionID\n" +
                        "WHERE AI.AssignedInspectionID = ?", new String[] {String.valueOf(assignedinspection.getAssignedInspectionID())})) {

                    while (cursor.moveToNext()){
                        if(!cursor.isNull(0)){
                            String fileDataContent = cursor.getString(0);
                            if(!fileDataContent.isEmpty() && !fileDataContent.startsWith("{") && !fileDataContent.endsWith("}")) filesToDelete.add(fileDataContent);
                        }
                    }
                }

                // An empty list skips only the file step. The table cleanup below still runs.
                if(filesToDelete.size()>0) {
                    Log.i("SyncHelper", "Cleaning up " + filesToDelete.size() + " files for completed route");

                    // Clean up files
                    for (String filePath : filesToDelete) {
                        if (filePath != null && !filePath.isEmpty()) {
                            // Delete file from storage
                            final File file = new File(filePath);
                            // Paths whose file no longer exists are skipped without logging.
                            if (file.exists()) {
                                Log.i("SyncHelper", "Deleting file: " + filePath);
                                FileUtils.deleteFile(file);
                            }
                        }
                    }
                }
                // Delete all the data for this route from all tables in local database
                String [] statements = DbUtils.readAssetAndSplitSqlStatements(context, "query_delete_assigned_inspection.sql");

                for(int i=0; i < statements.length; i++) {
                    // The ID is spliced into the SQL text by plain replacement. Example: "WHERE
                    // AssignedInspectionID = ?" with ID 42 becomes "WHERE AssignedInspectionID =
                    // 42". Every "?" in each statement is replaced, including any that is not
                    // meant as a placeholder.
                    statements[i] = statements[i].replace("?", String.valueOf(assignedinspection.getAssignedInspectionID()));
                }

                DbUtils.executeSqlStatements(db, statements);
            } catch (IOException e) {
                AppTools.logError(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Синхронизирует клиента
     *
     * @param db       база данных
     * @param nodeJSON объект
     */
    public static void syncClient(SQLiteDatabase db, final JsonNode nodeJSON) {
        // Same field mapping as for assigned inspections: a missing or JSON-null field becomes
        // NULL, and an update clears that column.
        ContentValues cv = new ContentValues();
        ClientModel client = new ClientModel(nodeJSON);
        if (nodeJSON.has("ClientID") && !nodeJSON.path("ClientID").isNull()) {
            cv.put("ClientID", client.getClientID());
        } else {
            cv.putNull("ClientID");
        }

        if (nodeJSON.has("ClientName") && !nodeJSON.path("ClientName").isNull()) {
            cv.put("ClientName", client.getClientName());
        } else {
            cv.putNull("ClientName");
        }

        if (nodeJSON.has("ClientAddress") && !nodeJSON.path("ClientAddress").isNull()) {
            cv.put("ClientAddress", client.getClientAddress());
        } else {
            cv.putNull("ClientAddress");
        }

        if (nodeJSON.has("ContactPerson") && !nodeJSON.path("ContactPerson").isNull()) {
            cv.put("ContactPerson", client.getContactPerson());
        } else {
            cv.putNull("ContactPerson");
        }

        if (nodeJSON.has("ContactPhone") && !nodeJSON.path("ContactPhone").isNull()) {
            cv.put("ContactPhone", client.getContactPhone());
        } else {
            cv.putNull("ContactPhone");
        }

        if (nodeJSON.has("Phone2") && !nodeJSON.path("Phone2").isNull()) {
            cv.put("Phone2", client.getPhone2());
        } else {
            cv.putNull("Phone2");
        }

        if (nodeJSON.has("ContactEmail") && !nodeJSON.path("ContactEmail").isNull()) {
            cv.put("ContactEmail", client.getContactEmail());
        } else {
            cv.putNull("ContactEmail");
        }

        if (nodeJSON.has("LogoData") && !nodeJSON.path("LogoData").isNull()) {
            cv.put("LogoData", client.getLogoData());
        } else {
            cv.putNull("LogoData");
        }

        if (nodeJSON.has("CreatedBy") && !nodeJSON.path("CreatedBy").isNull()) {
            cv.put("CreatedBy", client.getCreatedBy());
        } else {
            cv.putNull("CreatedBy");
        }

        if (nodeJSON.has("CreatedOn") && !nodeJSON.path("CreatedOn").isNull()) {
            cv.put("CreatedOn", client.getCreatedOn().getTime());
        } else {
            cv.putNull("CreatedOn");
        }

        if (nodeJSON.has("LastEditedBy") && !nodeJSON.path("LastEditedBy").isNull()) {
            cv.put("LastEditedBy", client.getLastEditedBy());
        } else {
            cv.putNull("LastEditedBy");
        }

        if (nodeJSON.has("LastEditedOn") && !nodeJSON.path("LastEditedOn").isNull()) {
            cv.put("LastEditedOn", client.getLastEditedOn().getTime());
        } else {
            cv.putNull("LastEditedOn");
        }

        // binding fields for synchronization process
        cv.put("isNew", Boolean.FALSE);
        cv.put("isChanged", Boolean.FALSE);
        cv.put("isDeleted", Boolean.FALSE);
        // RowVer is written without the has/isNull guard used for the other fields.
        cv.put("RowVer", client.getRowVer());
        if (nodeJSON.has("oldId") && !nodeJSON.path("oldId").isNull()) {
            cv.put("oldId", client.getOldId());
        } else {
            cv.putNull("oldId");
        }

        //insert or update data depend on it was modified or not
        if (client.isNew()) {
            // replace overwrites an existing row with the same key instead of failing.
            db.replace("client", null, cv);
        } else if (client.isChanged()) {
            // A changed client must carry its ClientID, because the value is unboxed as an
            // Integer.
            int id = (Integer) cv.get("ClientID");

            int oldId = 0;
            if (cv.get("oldId") != null) {
                oldId = (Integer) cv.get("oldId");
            }
            // A negative oldId redirects the update to the row stored under that negative key. The
            // row is rekeyed to the incoming ClientID and its oldId is cleared.
            if (oldId < 0){
                cv.remove("oldId");
                cv.putNull("oldId");
                id = oldId;
            }
            db.update("client", cv, "ClientID=?", new String[]{String.valueOf(id)});
        } else if (client.isDeleted()) {
            // No oldId remapping on delete, so only a row stored under the incoming ClientID is
            // removed.
            db.delete("client", "ClientID=?", new String[]{String.valueOf(client.getClientID())});
        }
    }

    /**
     * Синхронизирует значение типа даты и время
     *
     * @param db       база данных
     * @param nodeJSON объект
     */
    public static void syncDateTimeValue(SQLiteDatabase db, final JsonNode nodeJSON) {
        // A missing or JSON-null field becomes NULL. Date columns are stored as epoch
        // milliseconds.
        ContentValues cv = new ContentValues();
        DateTimeValueModel datetimevalue = new DateTimeValueModel(nodeJSON);
        if (nodeJSON.has("DateTimeValueID") && !nodeJSON.path("DateTimeValueID").isNull()) {
            cv.put("DateTimeValueID", datetimevalue.getDateTimeValueID());
        } else {
            cv.putNull("DateTimeValueID");
        }

        if (nodeJSON.has("RouteStructureTaskParameterID") && !nodeJSON.path("RouteStructureTaskParameterID").isNull()) {
            cv.put("RouteStructureTaskParameterID", datetimevalue.getRouteStructureTaskParameterID());
        } else {
            cv.putNull("RouteStructureTaskParameterID");
        }

        if (nodeJSON.has("DateTimeData") && !nodeJSON.path("DateTimeData").isNull()) {
            cv.put("DateTimeData", datetimevalue.getDateTimeData().getTime());
        } else {
            cv.putNull("DateTimeData");
        }

        if (nodeJSON.has("CollectedOn") && !nodeJSON.path("CollectedOn").isNull()) {
            cv.put("CollectedOn", datetimevalue.getCollectedOn().getTime());
        } else {
            cv.putNull("CollectedOn");
        }

        if (nodeJSON.has("CollectedBy") && !nodeJSON.path("CollectedBy").isNull()) {
            cv.put("CollectedBy", datetimevalue.getCollectedBy());
        } else {
            cv.putNull("CollectedBy");
        }

        if (nodeJSON.has("Comment") && !nodeJSON.path("Comment").isNull()) {
            cv.put("Comment", datetimevalue.getComment());
        } else {
            cv.putNull("Comment");
        }

        // binding fields for synchronization process
        cv.put("isNew", Boolean.FALSE);
        cv.put("isChanged", Boolean.FALSE);
        cv.put("isDeleted", Boolean.FALSE);
        cv.put("RowVer", datetimevalue.getRowVer());
        if (nodeJSON.has("oldId") && !nodeJSON.path("oldId").isNull()) {
            cv.put("oldId", datetimevalue.getOldId());
        } else {
            cv.putNull("oldId");
        }

        //insert or update data depend on it was modified or not
        if (datetimevalue.isNew()) {
            // replace overwrites an existing row with the same key.
            db.replace("dateTimeValue", null, cv);
        } else if (datetimevalue.isChanged()) {
            int id = (Integer) cv.get("DateTimeValueID");

            int oldId = 0;
            if (cv.get("oldId") != null) {
                oldId = (Integer) cv.get("oldId");
            }
            // A negative oldId redirects the update to the row stored under that negative key,
            // which is then rekeyed to the incoming DateTimeValueID with oldId cleared.
            if (oldId < 0){
                cv.remove("oldId");
                cv.putNull("oldId");
                id = oldId;
            }
            db.update("dateTimeValue", cv, "DateTimeValueID=?", new String[]{String.valueOf(id)});
        } else if (datetimevalue.isDeleted()) {
            db.delete("dateTimeValue", "DateTimeValueID=?", new String[]{String.valueOf(datetimevalue.getDateTimeValueID())});
        }
    }

    /**
     * Синхронизирует определение класса ассета для клиента
     *
     * @param db       база данных
     * @param nodeJSON объект
     */
    public static void syncDefAssetClassClient(SQLiteDatabase db, final JsonNode nodeJSON) {
        // Link row between an asset class and a client. A missing or JSON-null field becomes NULL.
        ContentValues cv = new ContentValues();
        DefAssetClassClientModel defassetclassclient = new DefAssetClassClientModel(nodeJSON);
        if (nodeJSON.has("DefAssetClassClientID") && !nodeJSON.path("DefAssetClassClientID").isNull()) {
            cv.put("DefAssetClassClientID", defassetclassclient.getDefAssetClassClientID());
        } else {
            cv.putNull("DefAssetClassClientID");
        }

        if (nodeJSON.has("AssetClassID") && !nodeJSON.path("AssetClassID").isNull()) {
            cv.put("AssetClassID", defassetclassclient.getAssetClassID());
        } else {
            cv.putNull("AssetClassID");
        }

        if (nodeJSON.has("ClientID") && !nodeJSON.path("ClientID").isNull()) {
            cv.put("ClientID", defassetclassclient.getClientID());
        } else {
            cv.putNull("ClientID");
        }

        // binding fields for synchronization process
        cv.put("isNew", Boolean.FALSE);
        cv.put("isChanged", Boolean.FALSE);
        cv.put("isDeleted", Boolean.FALSE);
        cv.put("RowVer", defassetclassclient.getRowVer());
        if (nodeJSON.has("oldId") && !nodeJSON.path("oldId").isNull()) {
            cv.put("oldId", defassetclassclient.getOldId());
        } else {
            cv.putNull("oldId");
        }


        //insert or update data depend on it was modified or not
        if (defassetclassclient.isNew()) {
            // insertOrThrow raises an SQLException when the row conflicts with an existing one,
            // unlike the replace used for the other tables. A new record that arrives twice
            // therefore fails here.
            db.insertOrThrow("defAssetClassClient", null, cv);
        } else if (defassetclassclient.isChanged()) {
            int id = (Integer) cv.get("DefAssetClassClientID");

            int oldId = 0;
            if (cv.get("oldId") != null) {
                oldId = (Integer) cv.get("oldId");
            }
            // A negative oldId redirects the update to the row stored under that negative key,
            // which is then rekeyed to the incoming DefAssetClassClientID with oldId cleared.
            if (oldId < 0){
                cv.remove("oldId");
                cv.putNull("oldId");
                id = oldId;
            }
            db.update("defAssetClassClient", cv, "DefAssetClassClientID=?", new String[]{String.valueOf(id)});
        } else if (defassetclassclient.isDeleted()) {
            db.delete("defAssetClassClient", "DefAssetClassClientID=?", new String[]{String.valueOf(defassetclassclient.getDefAssetClassClientID())});
        }
    }

    /**
     * Синхронизирует определение критичности для клиента
     *
     * @param db       база данных
     * @param nodeJSON объект
     */
    public static void syncDefCriticalityClient(SQLiteDatabase db, final JsonNode nodeJSON) {
        // Link row between a structure criticality and a client. A missing or JSON-null field
        // becomes NULL.
        ContentValues cv = new ContentValues();
        DefCriticalityClientModel defcriticalityclient = new DefCriticalityClientModel(nodeJSON);
        if (nodeJSON.has("DefCriticalityClientID") && !nodeJSON.path("DefCriticalityClientID").isNull()) {
            cv.put("DefCriticalityClientID", defcriticalityclient.getDefCriticalityClientID());
        } else {
            cv.putNull("DefCriticalityClientID");
        }

        if (nodeJSON.has("StructureCriticalityID") && !nodeJSON.path("StructureCriticalityID").isNull()) {
            cv.put("StructureCriticalityID", defcriticalityclient.getStructureCriticalityID());
        } else {
            cv.putNull("StructureCriticalityID");
        }

        if (nodeJSON.has("ClientID") && !nodeJSON.path("ClientID").isNull()) {
            cv.put("ClientID", defcriticalityclient.getClientID());
        } else {
            cv.putNull("ClientID");
        }

        // binding fields for synchronization process
        cv.put("isNew", Boolean.FALSE);
        cv.put("isChanged", Boolean.FALSE);
        cv.put("isDeleted", Boolean.FALSE);
        cv.put("RowVer", defcriticalityclient.getRowVer());
        if (nodeJSON.has("oldId") && !nodeJSON.path("oldId").isNull()) {
            cv.put("oldId", defcriticalityclient.getOldId());
        } else {
            cv.putNull("oldId");
        }

        if (defcriticalityclient.isNew()) {
            // insertOrThrow raises an SQLException on a conflicting row, so a new record that
            // arrives twice fails instead of overwriting.
            db.insertOrThrow("defCriticalityClient", null, cv);
        } else if (defcriticalityclient.isChanged()) {
            int id = (Integer) cv.get("DefCriticalityClientID");

            int oldId = 0;
            if (cv.get("oldId") != null) {
                oldId = (Integer) cv.get("oldId");
            }
            // A negative oldId redirects the update to the row stored under that negative key,
            // which is then rekeyed to the incoming DefCriticalityClientID with oldId cleared.
            if (oldId < 0){
                cv.remove("oldId");
                cv.putNull("oldId");
                id = oldId;
            }
            db.update("defCriticalityClient", cv, "DefCriticalityClientID=?", new String[]{String.valueOf(id)});
        } else if (defcriticalityclient.isDeleted()) {
            db.delete("defCriticalityClient", "DefCriticalityClientID=?", new String[]{String.valueOf(defcriticalityclient.getDefCriticalityClientID())});
        }
    }

}

package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.AssignedInspectionModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import java.util.ArrayList;
import app.util.AppTools;
import app.util.ColumnIndexCache;

/**
 * contains methods for handling application data
 */
public class UserBLL {

    private String mDBName;
    private DbHelper mDbHelper;

    /**
     * deletes a single structure together with its structure identifications
     */
    public synchronized void deleteStructureNotSynced(StructureModel structure) {
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getWritableDatabase();

            // Each identification's N, P and S structure data rows are deleted before the
            // identification itself. Null IDs are skipped.
            try (Cursor cursor = db.query("structureIdentification",
                    new StructureIdentificationModel().getProjection(false),
                    "StructureID=?",
                    new String[]{String.valueOf(structure.getStructureID())}, null, null, null)
            ) {
                // Column indexes are looked up once per cursor and reused for every row.
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    StructureIdentificationModel si = new StructureIdentificationModel(cursor, cache);
                    // next delete each N, P & S Data
                    if (si.getNStructureDataID() != null)
                        deleteStructureData(db, si.getNStructureDataID());
                    if (si.getPStructureDataID() != null)
                        deleteStructureData(db, si.getPStructureDataID());
                    if (si.getSStructureDataID() != null)
                        deleteStructureData(db, si.getSStructureDataID());

                    db.delete("structureIdentification",
                            "StructureIdentificationID=?",
                            new String[]{String.valueOf(si.getStructureIdentificationID())});
                }
            }
            // The structure row is deleted last, and is deleted even when it has no
            // identifications.
            db.delete("structure", "StructureID=?",
                    new String[]{String.valueOf(structure.getStructureID())});

        } finally {
            // The database is closed before the helper. A failure while closing the helper is
            // logged, not thrown, so it cannot replace an earlier exception or the return value.
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }


    /**
     * deletes all VibValueData for the given VibValueID
     */
    public synchronized void deleteVibValueDataAllPerVibValueID(int vvID) {
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getWritableDatabase();

            // records with a negative ID are removed completely
            db.delete("vibValueData",
                    "VibValueID=? AND VibValueDataID < 0",
                    new String[]{String.valueOf(vvID)});

            // then soft delete all others
            ContentValues cv = new ContentValues();
            cv.put("isDeleted", 1);
            cv.put("isNew", 0);
            cv.put("isChanged", 0);
            cv.put("RowVer", 1);
            db.update("vibValueData", cv, "VibValueID=?",
                    new String[]{String.valueOf(vvID)});
        } finally {
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }


    /**
     * deletes a single vib value: removed completely if its ID is negative, soft deleted otherwise
     */
    public synchronized void deleteVibValuePerVibValueID(int vvID) {
        // try-with-resources closes the database before the finally block closes the helper.
        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            // A negative ID is deleted physically. Any other ID is kept and flagged with
            // isDeleted=1, isNew=0, isChanged=0 and RowVer=1.
            if (vvID < 0)
                db.delete("vibValue", "VibValueID=?",
                        new String[]{String.valueOf(vvID)});
            else {
                ContentValues cvSI = new ContentValues();
                cvSI.put("isDeleted", 1);
                cvSI.put("isNew", 0);
                cvSI.put("isChanged", 0);
                cvSI.put("RowVer", 1);
                db.update("vibValue", cvSI, "VibValueID=?",
                        new String[]{String.valueOf(vvID)});
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }


    /*========================
    ===== FIND FUNCTIONS =====
    ========================*/


    /**
     * finds a structureIdentification by Barcode
     */
    public synchronized StructureIdentificationModel findStructureIdentificationByBarcode(String barcode) {
        SQLiteDatabase db = null;
        StructureIdentificationModel si = null;
        try {
            // The writable database is opened even though this method only reads.
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("structureIdentification",
                    new StructureIdentificationModel().getProjection(false),
                    "Barcode=?",
                    new String[]{barcode }, null, null, null)) {
                // If several rows share the barcode, only the first one returned is used. The
                // result is null when there is no match.
                if (cursor.moveToFirst())
                    si = new StructureIdentificationModel(cursor);
            }
        } finally {
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return si;
    }



    /**
     * gets a single additional multimedia
     */
    public synchronized AdditionalMultimediaModel getAdditionalMultimedia(int additionalMultimediaID) {
        SQLiteDatabase db = null;
        AdditionalMultimediaModel model = null;
        try {
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("additionalMultimedia",
                    new AdditionalMultimediaModel().getProjection(false),
                    "AdditionalMultimediaID=?",
                    new String[]{String.valueOf(additionalMultimediaID)}, null, null, null, "1")) {
                if (cursor.moveToFirst())
                    model = new AdditionalMultimediaModel(cursor);
            }
        } finally {
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return model;
    }

    /**
     * gets a single assigned inspection with given ID
     */
    public synchronized AssignedInspectionModel getAssignedInspection(int assignedInspectionID) {
        SQLiteDatabase db = null;
        AssignedInspectionModel model = null;
        try {
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("assignedInspection",
                    new AssignedInspectionModel().getProjection(false),
                    "AssignedInspectionID=?",
                    new String[]{String.valueOf(assignedInspectionID)}, null, null, null)) {
                // The result is null when no assigned inspection has this ID.
                if (cursor.moveToFirst())
                    model = new AssignedInspectionModel(cursor);
            }
        } finally {
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return model;
    }


    /**
     * gets the list of clients and routes
     * @param forStructureID if not null, only entries assigned to this structure are returned
     * @param getAll if true, only permanent entries are returned
     */
    public synchronized ArrayList<RoutesListItem> getClientsAndRoutesList(Integer forStructureID, boolean getAll) {
        // The method never returns null. The list is empty when no rows match.
        ArrayList<RoutesListItem> items = new ArrayList<>();

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ) {
            Cursor cursor;
            if (forStructureID != null) {
                // The join can match several STV rows for one AssignedInspectionID, so DISTINCT
                // collapses the repeated CRV rows.
                String sql = "SELECT DISTINCT CRV.* FROM ClientsAndRoutesView CRV\nINNER JOIN StructuresAndTasksView STV ON" +
                        " CRV.AssignedInspectionID = STV.AssignedInspectionID\nWHERE CRV.AssignedInspectionID IS NOT NULL" +
                        " AND STV.StructureID = ?";
                // When getAll is false, no IsPermanent filter is added here, so permanent and
                // non-permanent rows are both returned. This branch also applies no ORDER BY.
                if (getAll)
                    sql += " AND CRV.IsPermanent=1 AND CRV.IsPermanent IS NOT NULL";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(forStructureID)});
            } else {
                String whereStr;
                if (getAll)
                    whereStr = "IsPermanent=1 AND IsPermanent IS NOT NULL";
                else
                    whereStr = "IsPermanent=0 OR IsPermanent IS NULL";
                // Only this branch sorts, by SortField and then ScheduleDate.
                cursor = db.query("clientsAndRoutesView", new RoutesListItem().getColumnNames(), whereStr,
                        null, null, null, "SortField, ScheduleDate");
            }

            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext())
                items.add(new RoutesListItem(cache, cursor));
            cursor.close();
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return items;
    }


    /**
     * gets the list of all clients
     */
    public synchronized ArrayList<ClientModel> getClientsList() {
        // The list is empty when the client table has no rows.
        ArrayList<ClientModel> clientList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("client",
                    new ClientModel().getProjection(false), null, null, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext())
                    clientList.add(new ClientModel(cursor,cache));
            }
        } finally {
            if (db != null)
                db.close();
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return clientList;
    }



    /*===============================
    ===== GENERAL PUBLIC METHODS =====
    ===============================*/

    public DbHelper getDBHelper() {

        return mDbHelper;
    }

    public String getDBName() {

        return mDBName;
    }
}

package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import java.util.ArrayList;

import data.StructureIdentificationData;

import app.util.AppTools;

import app.util.ColumnIndexCache;

/**
 * Each method opens the database, runs its queries and closes the helper in finally. They are
 * synchronized so that one call's close cannot happen while another call is still using the shared
 * helper.
 */
public class UserBLL {

    private DbHelper mDbHelper;

    public synchronized String getStructureDescriptionPerRouteStructureTaskID(int routeStructureTaskId) {

        String description = "";

        // try-with-resources closes this handle first, and the finally block then closes the
        // helper as well.
        try (SQLiteDatabase mDb = mDbHelper.getWritableDatabase()) {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT S.Description\n");
            sql.append("FROM Structure S\n");
            sql.append("INNER JOIN RouteStructure RS ON RS.StructureID = S.StructureID\n");
            sql.append("INNER JOIN RouteStructureTask RST ON RST.RouteStructureID = RS.RouteStructureID\n");
            sql.append("WHERE RST.RouteStructureTaskID = ? \n");
            sql.append("LIMIT 1");

            try (Cursor cursor = mDb.rawQuery(sql.toString(), new String[]{String.valueOf(routeStructureTaskId)})) {

                if(cursor.moveToNext()) {

                    // A NULL Description comes back as null. The empty-string default only covers
                    // the case where no row joins to the task ID.
                    description = cursor.getString(0);
                }
            }
        } finally {

            // A failed close is only logged, so a value already read is still returned. An
            // exception from the query itself still propagates once this block has run.
            try {
                mDbHelper.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }
        return description;
    }

    public synchronized ArrayList<StructureModel> getStructureForClient(int clientID, String objectType) {

        ArrayList<StructureModel> arrStructure = new ArrayList<>();
        StructureModel structure;

        try (SQLiteDatabase mDb = mDbHelper.getWritableDatabase()) {

            StringBuilder whereClauseBuilder = new StringBuilder();
            whereClauseBuilder.append("ClientID=?");

            // This check and the one that builds args must stay in step, so the number of '?'
            // placeholders always equals the number of arguments.
            if(objectType != null){

                whereClauseBuilder.append(" AND ObjectType=?");
            }

            String whereClause = whereClauseBuilder.toString();

            String[] args;

            // A null objectType means structures of every ObjectType are returned for the client.
            if (objectType != null){

                args = new String[]{String.valueOf(clientID), objectType};

            } else {

                args = new String[]{String.valueOf(clientID)};
            }

            try (Cursor cursor = mDb.query("structure",
                    new StructureModel().getProjection(false), whereClause, args, null, null, "SortOrder ASC",null)){

                // Column positions are looked up once per cursor and reused for every row.
                ColumnIndexCache indexCache = new ColumnIndexCache(cursor);

                while (cursor.moveToNext()) {
                    structure = new StructureModel(cursor, indexCache);
                    arrStructure.add(structure);
                }
            }
        } finally {

            try {
                mDbHelper.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }

        return arrStructure;
    }

    /**
     * Returns null if either the task row or its structure row is missing. The ID comes from the
     * structure row, not from the task's own StructureID field.
     */
    public synchronized Integer getStructureIDPerStructureTaskID(int structureTaskID) {

        Integer structureTaskModel = null;
        String whereClause = "StructureTaskID=?";
        String[] args = new String[]{String.valueOf(structureTaskID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase();
             Cursor cursor = db.query("structureTask",  new StructureTaskModel().getProjection(false), whereClause,
                     args, null, null, null)) {

            if (cursor.moveToFirst()) {

                StructureTaskModel codTaskModel = new StructureTaskModel(cursor);

                whereClause = "StructureID=?";

                args = new String[]{String.valueOf(codTaskModel.getStructureID())};

                // This lookup runs on the same connection while the outer cursor is still open.
                try (Cursor c = db.query("structure", new StructureModel().getProjection(false), whereClause,
                             args, null, null, null)){

                    if (c.moveToFirst()) {

                        StructureModel CodModel = new StructureModel(c);

                        structureTaskModel = CodModel.getStructureID();
                    }

                }
            }
        } finally {

            try {
                mDbHelper.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }

        return structureTaskModel;
    }

    /**
     * The result is never null. Its identification and the three data fields stay null when rows
     * are missing or have IsDeleted set.
     */
    public synchronized StructureIdentificationData getStructureIdentificationData(int structureID) {

        StructureIdentificationData result = new StructureIdentificationData();

        // IsDeleted=0 hides soft-deleted rows. Each data lookup below applies the same filter.
        String whereClause = "StructureID=? AND IsDeleted=0";
        String[] args = new String[] {String.valueOf(structureID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

            try (Cursor cursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false),
                        whereClause, args, null, null, null)) {

                // Only the first matching identification row is used.
                if (cursor.moveToFirst()) {

                    result.identification = new StructureIdentificationModel(cursor);
                }
            }

            // The N, P and S data rows are looked up independently. A null ID skips only that
            // lookup and leaves its field null.
            if (result.identification != null) {

                if (result.identification.getNStructureDataID() != null) {

                    whereClause = "StructureDataID=? AND IsDeleted=0";
                    args = new String[] {String.valueOf(result.identification.getNStructureDataID())};

                    try (Cursor cursor2 = db.query("structureData", new StructureDataModel().getProjection(false), whereClause,
                                 args, null, null, null)) {

                        if (cursor2.moveToFirst()) {

                            result.nStructure = new StructureDataModel(cursor2);
                        }
                    }
                }

                if (result.identification.getPStructureDataID() != null) {

                    whereClause = "StructureDataID=? AND IsDeleted=0";
                    args = new String[] {String.valueOf(result.identification.getPStructureDataID())};

                    try (Cursor cursor2 = db.query("structureData", new StructureDataModel().getProjection(false), whereClause,
                                 args, null, null, null)) {

                        if (cursor2.moveToFirst()) {

                            result.pStructure = new StructureDataModel(cursor2);
                        }
                    }
                }

                if (result.identification.getSStructureDataID() != null) {

                    whereClause = "StructureDataID=? AND IsDeleted=0";
                    args = new String[] {String.valueOf(result.identification.getSStructureDataID())};

                    try (Cursor cursor2 = db.query("structureData", new StructureDataModel().getProjection(false), whereClause,
                                 args, null, null, null))
                    {

                        if (cursor2.moveToFirst()) {

                            result.sStructure = new StructureDataModel(cursor2);
                        }
                    }
                }
            }
        } finally {

            try {
                mDbHelper.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }

        return result;
    }

    public synchronized StructureModel getStructurePerStructureTaskParameter(int structureTaskParameterID){

        StructureModel result = null;

        // S.* returns only Structure columns, so the cursor matches what StructureModel reads
        // from.
        String sql = "SELECT S.* " +
                "FROM structureTaskParameter STP " +
                "INNER JOIN StructureTask ST ON STP.StructureTaskID = ST.StructureTaskID " +
                "INNER JOIN Structure S ON S.StructureID = ST.StructureID " +
                "WHERE  STP.StructureTaskParameterID=? " +
                "LIMIT 1;";

        String [] args = new String[] {String.valueOf(structureTaskParameterID)};

        try(SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
            Cursor cursor = mDb.rawQuery(sql, args)) {

            if(cursor.moveToFirst()){

                result = new StructureModel(cursor);
            }

        } finally {

            try {
                mDbHelper.close();
            } catch(Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }

        }
        // Null when the parameter ID does not join through to a structure.
        return result;
    }

}

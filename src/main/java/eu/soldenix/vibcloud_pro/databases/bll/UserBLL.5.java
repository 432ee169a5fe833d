package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.util.AppTools;
import app.util.ColumnIndexCache;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetFreqModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Read-only lookups over the local database. Every public method is synchronized on this instance
 * and closes mDbHelper when it finishes, so no connection stays open between calls.
 */
public class UserBLL {
    private DbHelper mDbHelper;

    // Reads only the requested row-version checksum columns from the first row of the view.
    public synchronized RowVerSums getRowVerSums ( String[] columns){
        // Returned even when the view has no rows. Fields for columns that were not requested, or
        // not found, keep whatever RowVerSums starts with.
        RowVerSums rv = new RowVerSums();
        ColumnIndexCache columnIndexCache;

        // Resources close in reverse order: the cursor, then the database, then the helper in the
        // finally block.
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            // Only the requested columns are selected, so each case below can rely on its own name
            // being in the projection.
            try(Cursor cursor = sqLiteDatabase.query("RowVerSumsView", columns,
                    null, null, null, null, null)) {
                // If the view is empty, the loop is skipped and rv comes back unfilled.
                if (cursor.moveToFirst()) {
                    // Built once for the single row, so each name lookup in the switch reuses the
                    // cached position.
                    columnIndexCache = new ColumnIndexCache(cursor);
                    // columns must not be null, because the enhanced for loop throws on a null
                    // array. Names with no matching case are ignored, and a name repeated in the
                    // array just reads the same cell again.
                    for (String column : columns) {
                        switch (column) {
                            case "client":
                                // The 64-bit column value is wrapped in a BigInteger, so results
                                // never go beyond the long range.
                                rv.Client = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "client")));
                                break;
                            case "route":
                                rv.Route = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "route")));
                                break;
                            case "structureStatus":
                                rv.StructureStatus = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureStatus")));
                                break;
                            case "structureCriticality":
                                rv.StructureCriticality = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureCriticality")));
                                break;
                            case "unitType":
                                rv.UnitType = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "unitType")));
                                break;
                            case "assetClass":
                                rv.AssetClass = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "assetClass")));
                                break;
                            case "assetType":
                                rv.AssetType = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "assetType")));
                                break;
                            case "spectralLimitSet":
                                rv.SpectralLimitSet = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "spectralLimitSet")));
                                break;
                            case "failtFrequency":
                                rv.FailtFrequency = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "failtFrequency")));
                                break;
                            case "gcFrequency":
                                rv.GCFrequency = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "gcFrequency")));
                                break;
                            case "structure":
                                rv.Structure = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structure")));
                                break;
                            case "responseSet":
                                rv.ResponseSet = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "responseSet")));
                                break;
                            case "unit":
                                rv.Unit = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "unit")));
                                break;
                            case "routeStructure":
                                rv.RouteStructure = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "routeStructure")));
                                break;
                            case "structureTask":
                                rv.StructureTask = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureTask")));
                                break;
                            case "structureIdentification":
                                rv.StructureIdentification = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureIdentification")));
                                break;
                            case "defAssetClassClient":
                                rv.DefAssetClassClient = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "defAssetClassClient")));
                                break;
                            case "defCriticalityClient":
                                rv.DefCriticalityClient = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "defCriticalityClient")));
                                break;
                            case "spectralLimitSetFreq":
                                rv.SpectralLimitSetFreq = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "spectralLimitSetFreq")));
                                break;
                            case "gcfValue":
                                rv.GCFValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "gcfValue")));
                                break;
                            case "vibSignalProcessingSet":
                                rv.VibSignalProcessingSet = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "vibSignalProcessingSet")));
                                break;
                            case "userData":
                                rv.UserData = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "userData")));
                                break;
                            case "structureTaskParameter":
                                rv.StructureTaskParameter = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureTaskParameter")));
                                break;
                            case "routeStructureTask":
                                rv.RouteStructureTask = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "routeStructureTask")));
                                break;
                            case "limitSet":
                                rv.LimitSet = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "limitSet")));
                                break;
                            case "structureData":
                                eu.soldenix.vibcloud_pro.tasks.task_data.StructureData = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureData")));
                                break;
                            case "structureGCFrequency":
                                rv.StructureGCFrequency = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureGCFrequency")));
                                break;
                            case "structureTaskVibParameter":
                                rv.StructureTaskVibParameter = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureTaskVibParameter")));
                                break;
                            case "response":
                                rv.Response = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "response")));
                                break;
                            case "structureTaskNumParamLimit":
                                rv.StructureTaskNumParamLimit = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureTaskNumParamLimit")));
                                break;
                            case "routeStructureTaskParameter":
                                rv.RouteStructureTaskParameter = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "routeStructureTaskParameter")));
                                break;
                            case "routeParameters":
                                rv.RouteParameters = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "routeParameters")));
                                break;
                            case "parameterValueInstance":
                                rv.ParameterValueInstance = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "parameterValueInstance")));
                                break;
                            case "structureFaultFrequency":
                                rv.StructureFaultFrequency = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureFaultFrequency")));
                                break;
                            case "responseValue":
                                rv.ResponseValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "responseValue")));
                                break;
                            case "dateTimeValue":
                                rv.DateTimeValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "dateTimeValue")));
                                break;
                            case "vibValue":
                                rv.VibValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "vibValue")));
                                break;
                            case "additionalMultimedia":
                                rv.AdditionalMultimedia = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "additionalMultimedia")));
                                break;
                            case "gpsValue":
                                rv.GPSValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "gpsValue")));
                                break;
                            case "imageValue":
                                rv.ImageValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "imageValue")));
                                break;
                            case "numericValue":
                                rv.NumericValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "numericValue")));
                                break;
                            case "signatureValue":
                                rv.SignatureValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "signatureValue")));
                                break;
                            case "textValue":
                                rv.TextValue = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "textValue")));
                                break;
                            case "vibValueData":
                                rv.VibValueData = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "vibValueData")));
                                break;
                            case "assignedInspection":
                                rv.AssignedInspection = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "assignedInspection")));
                                break;
                        }
                    }
                }
            }
        }
        finally {
            // Catching here stops a failure in close from replacing the method's result or an
            // exception already leaving the try block.
            try {
                mDbHelper.close();
            } catch (Exception c) {
                c.printStackTrace();
                AppTools.logError(c);
            }
        }

        return rv;
    }

    /**
     * Returns null when no row has this SpectralLimitSetID.
     */
    public synchronized SpectralLimitSetModel getSpectralLimitSetBySpectralLimitSetID(int spectralLimitSetId){
        SpectralLimitSetModel spectralLimitSetModel = null;
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            // A throwaway model supplies the column list. getProjection(false) must match the
            // columns that the SpectralLimitSetModel(Cursor) constructor reads.
            try(Cursor cursor = sqLiteDatabase.query("spectralLimitSet",
                    new SpectralLimitSetModel().getProjection(false),
                    "SpectralLimitSetID=?", new String[]{String.valueOf(spectralLimitSetId)},
                    null, null, null)) {
                // Only the first match is used. Any further rows with the same id are ignored.
                if (cursor.moveToFirst())
                    spectralLimitSetModel = new SpectralLimitSetModel(cursor);
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception c) {
                c.printStackTrace();
                AppTools.logError(c);
            }
        }

        return spectralLimitSetModel;
    }
    /**
     * Returns every frequency row for the set, in the order SQLite returns them. When nothing
     * matches, the list is empty, never null.
     */
    public synchronized ArrayList<SpectralLimitSetFreqModel> getSpectralLimitSetFreqListBySpectralLimitSetID(int spectralLimitSetId){
        ArrayList<SpectralLimitSetFreqModel> slsfl = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("spectralLimitSetFreq",
                    new SpectralLimitSetFreqModel().getProjection(false),
                    "SpectralLimitSetID=?", new String[]{String.valueOf(spectralLimitSetId)},
                    null, null, null)) {
                // A new cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext())
                    slsfl.add(new SpectralLimitSetFreqModel(cursor));
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception c) {
                c.printStackTrace();
                AppTools.logError(c);
            }
        }

        return slsfl;
    }


    /**
     * Returns all rows of structureData with no filter. The list is empty, not null, when the
     * table is empty.
     */
    public synchronized ArrayList<StructureDataModel> getStructureDataList(){
        ArrayList<StructureDataModel> sdml = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("structureData",
                    new StructureDataModel().getProjection(false), null, null,
                    null, null, null)) {
                // Built before the first move. This needs only the cursor's column names, which
                // are known before any row is read.
                ColumnIndexCache columnIndexCache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    // Each model reads through the shared cache, so column lookups happen once per
                    // query, not once per row.
                    StructureDataModel structureDataModel = new StructureDataModel(cursor, columnIndexCache);
                    sdml.add(structureDataModel);
                }
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception c) {
                c.printStackTrace();
                AppTools.logError(c);
            }
        }
        return sdml;
    }

    /**
     * Returns only rows whose FileContent holds a non-empty value. Rows with NULL or '' in
     * FileContent are left out.
     */
    public synchronized ArrayList<StructureDataModel> getStructureDataListWithPaths(){
        ArrayList<StructureDataModel> sdml = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            // SELECT * returns every column, not the model projection, so the constructor finds
            // its columns by name through the cache rather than by position. SQLite matches table
            // names without regard to case, so StructureData here names the same table as
            // structureData above.
            try(Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM StructureData WHERE FileContent IS NOT NULL AND FileContent <>''", null)) {
                ColumnIndexCache columnIndexCache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    StructureDataModel structureDataModel = new StructureDataModel(cursor, columnIndexCache);
                    sdml.add(structureDataModel);
                }
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception c) {
                c.printStackTrace();
                AppTools.logError(c);
            }
        }
        return sdml;
    }

}

package eu.soldenix.vibcloud_pro.services.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import util.FileUtil;
import util.PathCodec;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import common.ErrorLogger;
import common.JsonSanitizer;
import common.ProjectionCache;

class SyncHelper {

    /**
     * Maps a table name to its export routine and returns the JSON file written for that table. It
     * returns null for a name with no case here, and also when the chosen routine finds the table
     * empty. Matching is exact and case-sensitive, so "Route" falls to the default.
     */
    @SuppressWarnings({"FeatureEnvy", "BooleanExpressionComplexity", "OverlyCoupledMethod", "MethodWithMoreThanThreeNegations", "OverlyComplexMethod", "ChainOfInstanceofChecks", "UnusedDeclaration", "OverlyLongMethod"})
    public static File exportTableForSync(String tableName, Context context, AccountsModel accountsModel, String outputPath) throws IOException {
        // This check runs only when assertions are enabled. Otherwise a null name fails at the
        // switch with a NullPointerException.
        assert tableName != null;

        switch (tableName) {
            //Table Name Start with: a
            case "assetType":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_AssetType( context, accountsModel, outputPath);
            case "assetClass":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_AssetClass( context, accountsModel, outputPath);
            case "assignedInspection":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_AssignedInspection( context, accountsModel, outputPath);
            case "additionalMultimedia":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_AdditionalMultimedia( context, accountsModel, outputPath);

            //Table Name Start with: c
            case "client":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_Client( context, accountsModel, outputPath);

            //Table Name Start with: d
            case "defAssetClassClient":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_DefAssetClassClient( context, accountsModel, outputPath);
            case "dateTimeValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_DateTimeValue( context, accountsModel, outputPath);
            case "defCriticalityClient":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_DefCriticalityClient( context, accountsModel, outputPath);

            //Table Name Start with: f
            case "failtFrequency":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_FailtFrequency( context, accountsModel, outputPath);

            //Table Name Start with: g
            case "gpsValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_GPSValue( context, accountsModel, outputPath);
            case "gcfValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_GCFValue( context, accountsModel, outputPath);
            case "gcFrequency":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_GCFrequency( context, accountsModel, outputPath);

            //Table Name Start with: i
            case "imageValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_ImageValue( context, accountsModel, outputPath);

            //Table Name Start with: l
            case "limitSet":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_LimitSet( context, accountsModel, outputPath);

            //Table Name Start with: n
            case "numericValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_NumericValue( context, accountsModel, outputPath);

            //Table Name Start with: p
            case "parameterValueInstance":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_ParameterValueInstance( context, accountsModel, outputPath);

            //Table Name Start with: r
            case "routeParameters":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_RouteParameters( context, accountsModel, outputPath);
            case "routeStructureTaskParameter":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_RouteStructureTaskParameter( context, accountsModel, outputPath);
            case "routeStructure":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_RouteStructure( context, accountsModel, outputPath);
            case "routeStructureTask":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_RouteStructureTask( context, accountsModel, outputPath);
            case "route":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_Route( context, accountsModel, outputPath);
            case "responseValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_ResponseValue( context, accountsModel, outputPath);
            case "responseSet":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_ResponseSet( context, accountsModel, outputPath);
            case "response":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_Response( context, accountsModel, outputPath);

            //Table Name Start with: s
            case "spectralLimitSetFreq":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_SpectralLimitSetFreq( context, accountsModel, outputPath);
            case "signatureValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_SignatureValue( context, accountsModel, outputPath);
            case "spectralLimitSet":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_SpectralLimitSet( context, accountsModel, outputPath);
            case "structureTaskParameter":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureTaskParameter( context, accountsModel, outputPath);
            case "structureTaskNumParamLimit":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureTaskNumParamLimit( context, accountsModel, outputPath);
            case "structureStatus":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureStatus( context, accountsModel, outputPath);
            case "structureFaultFrequency":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureFaultFrequency( context, accountsModel, outputPath);
            case "structureGCFrequency":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureGCFrequency( context, accountsModel, outputPath);
            case "structureIdentification":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureIdentification( context, accountsModel, outputPath);
            case "structureTask":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureTask( context, accountsModel, outputPath);
            case "structureCriticality":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureCriticality( context, accountsModel, outputPath);
            case "structureTaskVibParameter":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureTaskVibParameter( context, accountsModel, outputPath);
            case "structureData":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_StructureData( context, accountsModel, outputPath);
            case "structure":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_Structure( context, accountsModel, outputPath);

            //Table Name Start with: t
            case "textValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_TextValue( context, accountsModel, outputPath);

            //Table Name Start with: u
            case "unitType":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_UnitType( context, accountsModel, outputPath);
            case "unit":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_Unit( context, accountsModel, outputPath);
            case "userData":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_UserData( context, accountsModel, outputPath);

            //Table Name Start with: v
            case "vibValue":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_VibValue( context, accountsModel, outputPath);
            case "vibValueData":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_VibValueData( context, accountsModel, outputPath);
            case "vibSignalProcessingSet":
                Log.i("SyncHelper", " - Processing table: [" + tableName + "]");
                return getDataForSync_VibSignalProcessingSet( context, accountsModel, outputPath);

            // Unknown names are logged and yield null instead of throwing, so callers must handle
            // a null result.
            default:
                Log.i("SyncHelper", "Warning: table [" + tableName + "] is not yet supported!");
                return null;
        }
    }
    
    /**
     * Sums the on-disk size in bytes of image files referenced by rows still pending sync. Rows
     * already marked with braces, or whose file is gone, add nothing. An empty table gives 0.
     * Being static synchronized, it shares one class-wide lock with every other synchronized
     * method here, so counts and exports never overlap.
     */
    public static synchronized long getCountTotalFileSize_ImageValue(final Context mContext, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(mContext, accountsModel);

            // Closing the database at the end of this block happens before the helper close in the
            // finally below.
            try (SQLiteDatabase db = myBll.getDBHelper().getWritableDatabase()) {

                ImageValueModel myTableModelExported = new ImageValueModel();
                String dataTable = "imageValue";
                String[] projection = myTableModelExported.getProjection(false);
                String sortOrder = null;
                String selection = null;
                String[] selectionArgs = null;
                String groupBy = null;
                String having = null;
                // query the table and sum the sizes of the files still to sync
                try (Cursor cursor = db.query(
                        dataTable, //TABLE_NAME of table
                        projection, //projection, colums to return
                        selection, //selections, columns for the where clause
                        selectionArgs, //selectionArgs, values for the selections(where clause) as string array. It will replace the seleciont args. for example: ?
                        groupBy, // don't group the rows
                        having, // don't filter by row groups
                        sortOrder // The sort order          
                )) {

                    // An empty table skips the loop and leaves the total at 0.
                    if (cursor.getCount() > 0) {
                        // Column positions are resolved once per cursor and reused for every row.
                        ProjectionCache projectionCache = new ProjectionCache(cursor);
                        while (cursor.moveToNext()) {
                            myTableModelExported = new ImageValueModel(cursor, projectionCache);
                            // A row counts as pending when it is new, changed, or has a negative
                            // ID. Deleted rows are not included here, unlike in the JSON export.
                            boolean executesync = myTableModelExported.isNew() || myTableModelExported.isChanged() || (myTableModelExported.getImageValueID() < 0);
                            
                            if (executesync) {
                                // This only changes the in-memory model and is not written back to
                                // the table by this method.
                                myTableModelExported.setRowVer(1);
                                
                                // A value wrapped in braces is the encoded reference that the
                                // export writes after copying the file, so it is not a local path
                                // to measure. The value is skipped if it starts with "{" or ends
                                // with "}", not only when both hold.
                                if ((myTableModelExported.getImageData() != null) && (!myTableModelExported.getImageData().isEmpty()) && (!myTableModelExported.getImageData().startsWith("{")) && (!myTableModelExported.getImageData().endsWith("}"))) {
                                    File mySrcFile = new File(myTableModelExported.getImageData());

                                    // A missing file is left out silently. The total is therefore
                                    // a lower bound when paths are stale.
                                    if (mySrcFile.exists()) {
                                        totalLength += FileUtil.getFileSize(mySrcFile);
                                    }
                                }
                            }
                        }
                    }
                }

            } finally {
                // A failure while closing the helper is logged and dropped. It cannot replace the
                // computed total or an exception already in flight.
                try {
                    myBll.getDBHelper().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError(e);
                }
            }
            
            return totalLength;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sums the sizes of structure data files still pending sync. It follows the same rules as the
     * image total, using the file content column and the structure data ID.
     */
    public static synchronized long getCountTotalFileSize_StructureData(final Context mContext, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(mContext, accountsModel);

            try (SQLiteDatabase db = myBll.getDBHelper().getWritableDatabase()) {

                StructureDataModel myTableModel = new StructureDataModel();
                String dataTable = "structureData";
                String[] projection = myTableModel.getProjection(false);
                String sortOrder = null;
                String selection = null;
                String[] selectionArgs = null;
                String groupBy = null;
                String having = null;
                // query the table and sum the sizes of the files still to sync
                try (Cursor cursor = db.query(
                        dataTable, //TABLE_NAME of table
                        projection, //projection, colums to return
                        selection, //selections, columns for the where clause
                        selectionArgs, //selectionArgs, values for the selections(where clause) as string array. It will replace the seleciont args. for example: ?
                        groupBy, // don't group the rows
                        having, // don't filter by row groups
                        sortOrder // The sort order          
                )) {

                    if (cursor.getCount() > 0) {
                        ProjectionCache myprojectionCache = new ProjectionCache(cursor);
                        while (cursor.moveToNext()) {
                            myTableModel = new StructureDataModel(cursor, myprojectionCache);
                            boolean executesync = myTableModel.isNew() || myTableModel.isChanged() || (myTableModel.getStructureDataID() < 0);
                            
                            if (executesync) {
                                // Values wrapped in braces are already encoded references and are
                                // skipped here.
                                if ((myTableModel.getFileContent() != null) && (!myTableModel.getFileContent().isEmpty()) && (!myTableModel.getFileContent().startsWith("{")) && (!myTableModel.getFileContent().endsWith("}"))) {
                                    File mySrcFile = new File(myTableModel.getFileContent());

                                    if (mySrcFile.exists()) {
                                        totalLength += FileUtil.getFileSize(mySrcFile);
                                    }
                                }
                            }
                        }
                    }
                }

            } finally {
                try {
                    myBll.getDBHelper().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError(e);
                }
            }

            return totalLength;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Sums the sizes of vibration data files still pending sync. It follows the same rules as the
     * image total, using the data content column and the vibration data ID.
     */
    public static synchronized long getCountTotalFileSize_VibValueData(final Context mContext, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(mContext, accountsModel);

            try (SQLiteDatabase db = myBll.getDBHelper().getWritableDatabase()) {

                VibValueDataModel myTableModel = new VibValueDataModel();
                String dataTable = "vibValueData";
                String[] projection = myTableModel.getProjection(false);
                String sortOrder = null;
                String selection = null;
                String[] selectionArgs = null;
                String groupBy = null;
                String having = null;
                // query the table and sum the sizes of the files still to sync
                try (Cursor cursor = db.query(
                        dataTable, //TABLE_NAME of table
                        projection, //projection, colums to return
                        selection, //selections, columns for the where clause
                        selectionArgs, //selectionArgs, values for the selections(where clause) as string array. It will replace the seleciont args. for example: ?
                        groupBy, // don't group the rows
                        having, // don't filter by row groups
                        sortOrder // The sort order          
                )) {

                    if (cursor.getCount() > 0) {
                        ProjectionCache myprojectionCache = new ProjectionCache(cursor);
                        while (cursor.moveToNext()) {
                            myTableModel = new VibValueDataModel(cursor, myprojectionCache);
                            boolean executesync = myTableModel.isNew() || myTableModel.isChanged() || (myTableModel.getVibValueDataID() < 0);
                            
                            if (executesync) {
                                // Values wrapped in braces are already encoded references and are
                                // skipped here.
                                if ((myTableModel.getDataContent() != null) && (!myTableModel.getDataContent().isEmpty()) && (!myTableModel.getDataContent().startsWith("{")) && (!myTableModel.getDataContent().endsWith("}"))) {
                                    File mySrcFile = new File(myTableModel.getDataContent());

                                    if (mySrcFile.exists()) {
                                        totalLength += FileUtil.getFileSize(mySrcFile);
                                    }
                                }
                            }
                        }
                    }
                }

            } finally {
                try {
                    myBll.getDBHelper().close();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError(e);
                }
            }

            return totalLength;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Writes every row of additionalMultimedia as a JSON array into a file under the given path.
     * It copies the media file of each pending row and replaces the row's path with an encoded,
     * brace-wrapped reference to the copy. It returns null when the table has no rows.
     */
    private static synchronized File getDataForSync_AdditionalMultimedia(Context mContext, AccountsModel accountsModel, String path) throws IOException {
        File generatedFile = null;

        UserBLL myBll = new UserBLL(mContext, accountsModel);

        try (SQLiteDatabase db = myBll.getDBHelper().getWritableDatabase()) {

            AdditionalMultimediaModel myTableModel = new AdditionalMultimediaModel();
            String dataTable = "additionalMultimedia";
            String[] projection = myTableModel.getProjection(false);
            String sortOrder = null;
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            // query the table and insert the data into the json file
            try (Cursor cursor = db.query(
                    dataTable, //TABLE_NAME of table
                    projection, //projection, colums to return
                    selection, //selections, columns for the where clause
                    selectionArgs, //selectionArgs, values for the selections(where clause) as string array. It will replace the seleciont args. for example: ?
                    groupBy, // don't group the rows
                    having, // don't filter by row groups
                    sortOrder // The sort order          
            )) {

                // No file is created for an empty table, so generatedFile stays null.
                if (cursor.getCount() > 0) {
                    JsonFactory jsonfactory = new JsonFactory();
                    // The name is joined directly onto the path, so the path must end with a
                    // separator. For example, "/data/out/" gives
                    // "/data/out/table_additionalMultimedia.json", while "/data/out" gives
                    // "/data/outtable_additionalMultimedia.json".
                    String jsonFileName = path + "table_" + dataTable + ".json"; // The datatable that requires the data
                    generatedFile = new File(jsonFileName);
                    // An existing file with this name is written over. The generator is closed
                    // even if a row fails, which can leave a partial array on disk.
                    try (JsonGenerator generator = jsonfactory.createJsonGenerator(generatedFile, JsonEncoding.UTF8)) {
                        generator.writeStartArray();

                        ProjectionCache myprojectionCache = new ProjectionCache(cursor);
                        boolean firstRow = true;
                        while (cursor.moveToNext()) {
                            myTableModel = new AdditionalMultimediaModel(cursor, myprojectionCache);
                            // Only pending rows get their file copied. Deleted rows are left out
                            // here, so their stored path is exported unchanged.
                            boolean executesync = myTableModel.isNew() || myTableModel.isChanged() || (myTableModel.getAdditionalMultimediaID() < 0);
                            
                            if (executesync) {
                                
                                // Brace-wrapped values were already rewritten by an earlier export
                                // and are not copied again.
                                if ((myTableModel.getAdditionalMMData() != null) && (!myTableModel.getAdditionalMMData().isEmpty()) && (!myTableModel.getAdditionalMMData().startsWith("{")) && (!myTableModel.getAdditionalMMData().endsWith("}"))) {
                                    // Copies the media file into the output path.
                                    File mySrcFile = copyFile(myTableModel.getAdditionalMMData(), path);

                                    // If the copy fails or yields no file, the row keeps its
                                    // original local path in the JSON.
                                    if ((mySrcFile != null) && mySrcFile.exists()) {
                                        // The braces mark the value as an encoded reference. The
                                        // size totals and this check rely on them to avoid copying
                                        // or counting the same file twice.
                                        myTableModel.setAdditionalMMData("{" + PathCodec.encodePath(mySrcFile.getPath()) + "}");
                                    }
                                }
                            }

                            // Rows are written raw, so the generator does not track array
                            // elements, and the separating commas must be added by hand.
                            if (!firstRow) {
                                generator.writeRaw(",");
                            }

                            String dataJSON;

                            // This test differs from the copy test above: deleted rows are also
                            // exported in full.
                            if (myTableModel.isNew() || myTableModel.isChanged() || myTableModel.isDeleted() || (myTableModel.getAdditionalMultimediaID() < 0)) {
                                // Set before serialising so that the full JSON carries a row
                                // version of 1.
                                myTableModel.setRowVer(1);
                                dataJSON = myTableModel.toJSON().toString();
                            } else {
                                // Rows with nothing to sync still appear, but only with their IDs.
                                dataJSON = myTableModel.toJSONOnlyIDs().toString();
                            }

                            // The sanitised JSON text goes into the file unescaped, so it has to
                            // be a complete JSON object by itself.
                            generator.writeRaw(JsonSanitizer.safeFilter(dataJSON));
                            firstRow = false;
                        }

                        // The array is closed only if every row was written. An exception leaves
                        // it open.
                        generator.writeEndArray();

                    }
                }
            }

        } finally {
            try {
                myBll.getDBHelper().close();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.logError(e);
            }
        }

        // Null when the table was empty; otherwise the file that was written.
        return generatedFile;
    }

}

package eu.soldenix.vibcloud_pro.services.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;
import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.SafeTextFilter;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.AssignedInspectionModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DateTimeValueModel;
import eu.soldenix.vibcloud_pro.databases.model.DefAssetClassClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DefCriticalityClientModel;
import eu.soldenix.vibcloud_pro.databases.model.FailtFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFValueModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GPSValueModel;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.NumericValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseSetModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseValueModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteParametersModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureTaskModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureTaskParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.SignatureValueModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetFreqModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureFaultFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureGCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureStatusModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.TextValueModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import android.content.ContentValues;
import app.util.StorageUtils;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import org.codehaus.jackson.JsonNode;
import eu.soldenix.vibcloud_pro.databases.DbUtils;
import java.util.List;

/**
 * Builds the per-table JSON files sent to the server, plus copies of any files the rows point to.
 * Every builder is static synchronized, so all of them share the class lock and never run at the
 * same time.
 */
class SyncHelper {

    private static final String TAG = "SyncHelper";
    private static final String DO_NOT_UPDATE_DATA = "{no}";

    public SyncHelper() {
    }

    public static synchronized ArrayList<File> getDataForSync_StructureData(ArrayList<StructureDataModel> dataModels, String targetPath) {
        ArrayList<File> resultFiles = new ArrayList<>();

        try {
            //region generate JSON file with data to file system for syncing data with server

            if (!dataModels.isEmpty()) {
                // An empty list yields an empty result and no JSON file is created.
                JsonFactory jsonfactory = new JsonFactory();
                File jsonFile = AppTools.createTempFile("table_structureData", ".json", new File(targetPath));
                // The JSON file is added before anything is written, so if writing fails it is
                // still returned, possibly incomplete.
                resultFiles.add(jsonFile);
                try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(jsonFile, JsonEncoding.UTF8)) {

                    boolean firstRow = true;
                    jsonGenerator.writeStartArray();
                    for (StructureDataModel model : dataModels) {
                        if (model.isNew() || model.isChanged() || model.getStructureDataID() < 0) {
                            // Rows that are new, changed or carry a negative ID are sent with row
                            // version 1. This changes the caller's model objects.
                            model.setRowVer((long) 1);

                            //sending support files with SQLite
                            if ((model.getFileContent() != null && !model.getFileContent().isEmpty())
                                    && !model.getFileContent().startsWith("{")
                                    && !model.getFileContent().endsWith("}")) {

                                File f = copyFile(model.getFileContent(), targetPath);
                                if (f != null && f.exists()) {
                                    // The braces mark the field as already pointing at a copy. The
                                    // guard above skips values that start with "{" or end with
                                    // "}", so a row serialized again is not copied twice.
                                    model.setFileContent("{" + FilenameUtils.getName(f.getPath()) + "}");
                                    resultFiles.add(f);
                                }
                            }
                        }

                        // writeRaw writes text verbatim and skips the generator's own separator
                        // handling, so commas between array elements are written by hand.
                        if (!firstRow)
                            jsonGenerator.writeRaw(",");

                        firstRow = false;
                        //unchanged rows are sent with their IDs only
                        boolean onlyIds = !(model.isNew() || model.isChanged() || model.isDeleted());
                        // Deleted rows also get the full JSON, though their files are only copied
                        // when they are new, changed or have a negative ID.
                        jsonGenerator.writeRaw(!onlyIds ?
                                model.toJSON().toString()
                                : model.toJSONOnlyIDs().toString());
                    }
                    jsonGenerator.writeEndArray();
                }
                //endregion
            }

        } catch (Exception ex) {
            // Errors are logged and swallowed. The caller gets whichever files were collected
            // before the failure.
            ex.printStackTrace();
            AppTools.logError(ex);
        }

        return resultFiles;
    }

    /**
     * Same layout as the structure-data variant, working on imageData.
     */
    public static synchronized ArrayList<File> getDataForSync_ImageValue(ArrayList<ImageValueModel> dataModels, String targetPath) {
        ArrayList<File> resultFiles = new ArrayList<>();

        try {
            //region generate JSON file with data to file system for syncing data with server
            if (!dataModels.isEmpty()) {
                JsonFactory jsonfactory = new JsonFactory();
                File jsonFile = AppTools.createTempFile("table_imageValue", ".json", new File(targetPath));
                resultFiles.add(jsonFile);
                try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(jsonFile, JsonEncoding.UTF8)) {

                    boolean firstRow = true;
                    jsonGenerator.writeStartArray();
                    for (ImageValueModel model : dataModels) {
                        if (model.isNew() || model.isChanged() || model.getImageValueID() < 0) {
                            model.setRowVer((long) 1);

                            //sending support files with SQLite
                            if ((model.getImageData() != null && !model.getImageData().isEmpty())
                                    && !model.getImageData().startsWith("{")
                                    && !model.getImageData().endsWith("}")) {

                                File f = copyFile(model.getImageData(), targetPath);
                                if (f != null && f.exists()) {
                                    model.setImageData("{" + FilenameUtils.getName(f.getPath()) + "}");
                                    resultFiles.add(f);
                                }
                            }
                        }

                        if (!firstRow)
                            jsonGenerator.writeRaw(",");

                        firstRow = false;
                        //unchanged rows are sent with their IDs only
                        boolean onlyIds = !(model.isNew() || model.isChanged() || model.isDeleted());
                        jsonGenerator.writeRaw(!onlyIds ?
                                model.toJSON().toString()
                                : model.toJSONOnlyIDs().toString());
                    }
                    jsonGenerator.writeEndArray();
                }
            }

            //endregion
        } catch (Exception ex) {
            ex.printStackTrace();
            AppTools.logError(ex);
        }

        return resultFiles;
    }

    /**
     * Same layout as the structure-data variant, working on dataContent.
     */
    public static synchronized ArrayList<File> getDataForSync_VibValueData(ArrayList<VibValueDataModel> dataModels, String targetPath) {
        ArrayList<File> resultFiles = new ArrayList<>();

        try {
            //region generate JSON file with data to file system for syncing data with server

            if (!dataModels.isEmpty()) {
                JsonFactory jsonfactory = new JsonFactory();
                File jsonFile = AppTools.createTempFile("table_vibValueData", ".json", new File(targetPath));
                resultFiles.add(jsonFile);
                try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(jsonFile, JsonEncoding.UTF8)) {

                    boolean firstRow = true;
                    jsonGenerator.writeStartArray();
                    for (VibValueDataModel model : dataModels) {
                        if (model.isNew() || model.isChanged() || model.getVibValueDataID() < 0) {
                            model.setRowVer((long) 1);

                            //sending support files with SQLite
                            if ((model.getDataContent() != null && !model.getDataContent().isEmpty())
                                    && !model.getDataContent().startsWith("{")
                                    && !model.getDataContent().endsWith("}")) {

                                File f = copyFile(model.getDataContent(), targetPath);
                                if (f != null && f.exists()) {
                                    model.setDataContent("{" + FilenameUtils.getName(f.getPath()) + "}");
                                    resultFiles.add(f);
                                }
                            }
                        }

                        if (!firstRow)
                            jsonGenerator.writeRaw(",");

                        firstRow = false;
                        //unchanged rows are sent with their IDs only
                        boolean onlyIds = !(model.isNew() || model.isChanged() || model.isDeleted());
                        jsonGenerator.writeRaw(!onlyIds ?
                                model.toJSON().toString()
                                : model.toJSONOnlyIDs().toString());
                    }
                    jsonGenerator.writeEndArray();
                }
            }

            //endregion
        } catch (Exception ex) {
            ex.printStackTrace();
            AppTools.logError(ex);
        }

        return resultFiles;
    }

    /**
     * Reads every row of vibValueData from the account's database and writes it to
     * table_vibValueData.json in targetPath. Returns null when the table has no rows. targetPath
     * is joined by plain string concatenation, so it must end with a path separator. The file name
     * is fixed, so each call rewrites the same file.
     */
    private synchronized static File getDataForSync_VibValueData(Context context, AccountsModel accountsModel, String targetPath) throws IOException {
        File result = null;
        UserBLL userBLL = new UserBLL(context, accountsModel);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

            String tableName = "vibValueData";
            String jsonFileName = "table_" + tableName + ".json";
            VibValueDataModel dataModel = new VibValueDataModel();

            try (Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null)) {
                if (cursor.getCount() > 0) {

                    JsonFactory jsonfactory = new JsonFactory();

                    result = new File(targetPath + jsonFileName);
                    try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(result, JsonEncoding.UTF8)) {

                        boolean firstRow = true;
                        jsonGenerator.writeStartArray();

                        // The cache is built once against this cursor and handed to every row model,
                        // so column positions are not looked up again per row.
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);
                        while (cursor.moveToNext()) {
                            dataModel = new VibValueDataModel(cursor, cache);

                            if ((dataModel.isNew() || dataModel.isChanged() || dataModel.getVibValueDataID() < 0)
                                    && (dataModel.getDataContent() != null && !dataModel.getDataContent().isEmpty())
                                    && !dataModel.getDataContent().startsWith("{")
                                    && !dataModel.getDataContent().endsWith("}")) {
                                File f = copyFile(dataModel.getDataContent(), targetPath);
                                if (f != null && f.exists()) {
                                    // The copied file is referenced only inside the JSON. Unlike the
                                    // list variants, it is not returned, so a caller must pick it up
                                    // from targetPath itself.
                                    dataModel.setDataContent("{" + FilenameUtils.getName(f.getPath()) + "}");
                                }
                            }

                            if (!firstRow)
                                jsonGenerator.writeRaw(",");

                            firstRow = false;
                            //unchanged rows are sent with their IDs only
                            if (dataModel.isNew() || dataModel.isChanged() || dataModel.isDeleted() || dataModel.getVibValueDataID() < 0) {
                                dataModel.setRowVer((long) 1);

                                // Changes made to dataModel go only into the JSON and are never
                                // written back to the table.
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSON().toString()));
                            } else {
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSONOnlyIDs().toString()));
                            }
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                // The database itself is already closed by the try-with-resources. A failure while
                // closing the helper is logged and not rethrown.
                userBLL.getDBHelper().close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return result;
    }

    /**
     * Same flow as the vibValueData variant, for structureData and its fileContent, written to
     * table_structureData.json.
     */
    private synchronized static File getDataForSync_StructureData(Context context, AccountsModel accountsModel, String targetPath) throws IOException {
        File result = null;
        UserBLL userBLL = new UserBLL(context, accountsModel);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

            String tableName = "structureData";
            String jsonFileName = "table_" + tableName + ".json";
            StructureDataModel dataModel = new StructureDataModel();

            try (Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null)) {
                if (cursor.getCount() > 0) {

                    JsonFactory jsonfactory = new JsonFactory();

                    result = new File(targetPath + jsonFileName);
                    try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(result, JsonEncoding.UTF8)) {

                        boolean firstRow = true;
                        jsonGenerator.writeStartArray();

                        ColumnIndexCache cache = new ColumnIndexCache(cursor);
                        while (cursor.moveToNext()) {
                            dataModel = new StructureDataModel(cursor, cache);

                            if ((dataModel.isNew() || dataModel.isChanged() || dataModel.getStructureDataID() < 0)
                                    && (dataModel.getFileContent() != null && !dataModel.getFileContent().isEmpty())
                                    && !dataModel.getFileContent().startsWith("{")
                                    && !dataModel.getFileContent().endsWith("}")) {
                                File f = copyFile(dataModel.getFileContent(), targetPath);
                                if (f != null && f.exists()) {
                                    dataModel.setFileContent("{" + FilenameUtils.getName(f.getPath()) + "}");
                                }
                            }

                            if (!firstRow)
                                jsonGenerator.writeRaw(",");

                            firstRow = false;
                            //unchanged rows are sent with their IDs only
                            if (dataModel.isNew() || dataModel.isChanged() || dataModel.isDeleted() || dataModel.getStructureDataID() < 0) {
                                dataModel.setRowVer((long) 1);
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSON().toString()));
                            } else {
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSONOnlyIDs().toString()));
                            }
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();

            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return result;
    }

    /**
     * Same flow for imageValue and its imageData, written to table_imageValue.json. Here a
     * negative ID sets the row version and allows the file copy, but full JSON is chosen only for
     * new, changed or deleted rows.
     */
    private synchronized static File getDataForSync_ImageValue(Context context, AccountsModel accountsModel, String targetPath) throws IOException {
        File result = null;
        UserBLL userBLL = new UserBLL(context, accountsModel);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

            String tableName = "imageValue";
            String jsonFileName = "table_" + tableName + ".json";
            ImageValueModel dataModel = new ImageValueModel();

            try (Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null)) {
                if (cursor.getCount() > 0) {

                    JsonFactory jsonfactory = new JsonFactory();

                    result = new File(targetPath + jsonFileName);
                    try (JsonGenerator jsonGenerator = jsonfactory.createJsonGenerator(result, JsonEncoding.UTF8)) {

                        boolean firstRow = true;
                        jsonGenerator.writeStartArray();

                        ColumnIndexCache cache = new ColumnIndexCache(cursor);
                        while (cursor.moveToNext()) {
                            dataModel = new ImageValueModel(cursor, cache);

                            if (dataModel.isNew() || dataModel.isChanged() || dataModel.getImageValueID() < 0) {
                                dataModel.setRowVer((long) 1);

                                if ((dataModel.getImageData() != null && !dataModel.getImageData().isEmpty())
                                        && !dataModel.getImageData().startsWith("{")
                                        && !dataModel.getImageData().endsWith("}")) {
                                    File f = copyFile(dataModel.getImageData(), targetPath);
                                    if (f != null && f.exists()) {
                                        dataModel.setImageData("{" + FilenameUtils.getName(f.getPath()) + "}");
                                    }
                                }
                            }

                            if (!firstRow)
                                jsonGenerator.writeRaw(",");

                            firstRow = false;
                            //unchanged rows are sent with their IDs only
                            if (dataModel.isNew() || dataModel.isChanged() || dataModel.isDeleted()) {
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSON().toString()));
                            } else {
                                jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(dataModel.toJSONOnlyIDs().toString()));
                            }
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();

            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return result;
    }

    /**
     * Copies sourcePath into targetFolder under a name starting with "client_" followed by the
     * source base name. Returns null when the source file does not exist.
     */
    public static File copyFile(String sourcePath, String targetFolder) throws IOException {
        File resultFile;

        File sourceFile = new File(sourcePath);
        if (sourceFile.exists()) {

            File targetFile = new File(targetFolder);
            Log.i(TAG, "Copying file: " + sourceFile.getPath() + " to " + targetFile.getPath());

            // extension with all dots stripped, prefixed by a single dot
            String ext = "." + ("." + FilenameUtils.getExtension(sourcePath)).replace(".", "");
            File targetTempFile = AppTools.createTempFile("client_" + FilenameUtils.getBaseName(sourcePath), ext, targetFile);

            FileUtils.copyFile(sourceFile, targetTempFile);
            resultFile = targetTempFile;
        } else {
            resultFile = null;
        }

        return resultFile;
    }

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
    public static synchronized long getCountTotalFileSize_ImageValue(final Context context, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(context, accountsModel);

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
                        ColumnIndexCache projectionCache = new ColumnIndexCache(cursor);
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
                                        totalLength += FileUtils.sizeOf(mySrcFile);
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
                    AppTools.logError(e);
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
    public static synchronized long getCountTotalFileSize_StructureData(final Context context, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(context, accountsModel);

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
                        ColumnIndexCache myprojectionCache = new ColumnIndexCache(cursor);
                        while (cursor.moveToNext()) {
                            myTableModel = new StructureDataModel(cursor, myprojectionCache);
                            boolean executesync = myTableModel.isNew() || myTableModel.isChanged() || (myTableModel.getStructureDataID() < 0);
                            
                            if (executesync) {
                                // Values wrapped in braces are already encoded references and are
                                // skipped here.
                                if ((myTableModel.getFileContent() != null) && (!myTableModel.getFileContent().isEmpty()) && (!myTableModel.getFileContent().startsWith("{")) && (!myTableModel.getFileContent().endsWith("}"))) {
                                    File mySrcFile = new File(myTableModel.getFileContent());

                                    if (mySrcFile.exists()) {
                                        totalLength += FileUtils.sizeOf(mySrcFile);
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
                    AppTools.logError(e);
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
    public static synchronized long getCountTotalFileSize_VibValueData(final Context context, final AccountsModel accountsModel) {
        // any failure is passed on to the caller unwrapped
        try {
            long totalLength = 0;

            UserBLL myBll = new UserBLL(context, accountsModel);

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
                        ColumnIndexCache myprojectionCache = new ColumnIndexCache(cursor);
                        while (cursor.moveToNext()) {
                            myTableModel = new VibValueDataModel(cursor, myprojectionCache);
                            boolean executesync = myTableModel.isNew() || myTableModel.isChanged() || (myTableModel.getVibValueDataID() < 0);
                            
                            if (executesync) {
                                // Values wrapped in braces are already encoded references and are
                                // skipped here.
                                if ((myTableModel.getDataContent() != null) && (!myTableModel.getDataContent().isEmpty()) && (!myTableModel.getDataContent().startsWith("{")) && (!myTableModel.getDataContent().endsWith("}"))) {
                                    File mySrcFile = new File(myTableModel.getDataContent());

                                    if (mySrcFile.exists()) {
                                        totalLength += FileUtils.sizeOf(mySrcFile);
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
                    AppTools.logError(e);
                }
            }

            return totalLength;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Throws any throwable as it is, checked or not, so the callers pass it on unwrapped
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Writes every row of additionalMultimedia as a JSON array into a file under the given path.
     * It copies the media file of each pending row and replaces the row's path with an encoded,
     * brace-wrapped reference to the copy. It returns null when the table has no rows.
     */
    private static synchronized File getDataForSync_AdditionalMultimedia(Context context, AccountsModel accountsModel, String path) throws IOException {
        File generatedFile = null;

        UserBLL myBll = new UserBLL(context, accountsModel);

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

                        ColumnIndexCache myprojectionCache = new ColumnIndexCache(cursor);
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
                                        myTableModel.setAdditionalMMData("{" + FilenameUtils.getName(mySrcFile.getPath()) + "}");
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
                            generator.writeRaw(SafeTextFilter.stripControlChars(dataJSON));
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
                AppTools.logError(e);
            }
        }

        // Null when the table was empty; otherwise the file that was written.
        return generatedFile;
    }

/**
 * Exports the local user tables for syncing: each method writes one table to path +
 * "table_<name>.json" as a single JSON array and returns that file. All methods are static
 * synchronized, so they share the SyncHelper.class lock and only one export runs at a time.
 */
    //local user syncing tables

    //asset type
    private static synchronized File getDataForSync_AssetType(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports assetType and returns the file, or null when the table has no rows. path is
        // joined to the file name without a separator, so it must already end with one.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("assetType", new AssetTypeModel().getProjection(false), null, null, null, null, null)) {

                // On an empty table no file is opened and null is returned. An older file with the
                // same name under path is left untouched.
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_assetType.json");
                    // The try-with-resources closes the generator, which writes out the closing
                    // bracket and flushes the UTF-8 file before the method returns.
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        // Rows go in through writeRaw, which the generator does not count as array
                        // elements, so commas are written by hand. isFirstTime keeps a comma off
                        // the first element: rows a, b and c give [a,b,c].
                        generator.writeStartArray();
                        boolean isFirstTime = true;
                        // Built once from this cursor and shared by every row model, so it is only
                        // valid for this query's columns.
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            AssetTypeModel asset = new AssetTypeModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Rows flagged new, changed or deleted are sent as the full record.
                            // Every other row is sent with its IDs only.
                            String json = (asset.isNew() || asset.isChanged() || asset.isDeleted()) ? asset.toJSON().toString() : asset.toJSONOnlyIDs().toString();
                            // Control characters are stripped after serialization because writeRaw
                            // copies the text as-is, with no escaping by the generator.
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                // The database itself is already closed by its try-with-resources. Any failure
                // here is logged and swallowed, so it cannot replace an IOException thrown by the
                // export.
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //asset class
    private static synchronized File getDataForSync_AssetClass(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Same export as for assetType, reading assetClass into table_assetClass.json, with null
        // on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("assetClass", new AssetClassModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_assetClass.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();
                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            AssetClassModel assetClass = new AssetClassModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // New, changed or deleted rows are sent in full. The rest are sent
                            // with IDs only.
                            String json = (assetClass.isNew() || assetClass.isChanged() || assetClass.isDeleted()) ? assetClass.toJSON().toString() : assetClass.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //assigned inspection
    private static synchronized File getDataForSync_AssignedInspection(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports assignedInspection into table_assignedInspection.json. Unlike the plain flag
        // rule, a negative ID also forces a full record.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("assignedInspection", new AssignedInspectionModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_assignedInspection.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();

                        boolean isFirstTime = true;
                        String json;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            AssignedInspectionModel assignedInspection = new AssignedInspectionModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // A row with no flag set but an assignedInspectionID below zero still
                            // goes out in full. For example, an unflagged row with ID -5 is sent
                            // complete with rowVer 1.
                            if (assignedInspection.isNew() || assignedInspection.isChanged() || assignedInspection.isDeleted() || assignedInspection.getAssignedInspectionID() < 0) {
                                // rowVer must be set before toJSON so the output carries the value
                                // 1. Only the in-memory model changes; nothing here writes it back
                                // to the table.
                                assignedInspection.setRowVer(1L);
                                json = assignedInspection.toJSON().toString();
                            } else {
                                json = assignedInspection.toJSONOnlyIDs().toString();
                            }
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //client
    private static synchronized File getDataForSync_Client(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports client into table_client.json, using the same negative-ID rule as
        // assignedInspection.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("client", new ClientModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_client.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();

                        boolean isFirstTime = true;
                        String json;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            ClientModel client = new ClientModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // A negative clientID forces the full record even when no flag is set.
                            if (client.isNew() || client.isChanged() || client.isDeleted() || client.getClientID() < 0) {
                                // Set before serializing so the JSON holds rowVer 1. The stored
                                // row is not updated here.
                                client.setRowVer(1L);
                                json = client.toJSON().toString();
                            } else {
                                json = client.toJSONOnlyIDs().toString();
                            }
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //defAssetClassClient
    private static synchronized File getDataForSync_DefAssetClassClient(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports defAssetClassClient into table_defAssetClassClient.json, with null on an empty
        // table.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("defAssetClassClient", new DefAssetClassClientModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_defAssetClassClient.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();
                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            DefAssetClassClientModel defAssetClassClient = new DefAssetClassClientModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Only the new and changed flags select the full record. isDeleted is
                            // not consulted, so a row that is only marked deleted goes out with
                            // its IDs alone.
                            String json = (defAssetClassClient.isNew() || defAssetClassClient.isChanged()) ? defAssetClassClient.toJSON().toString() : defAssetClassClient.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //defCriticalityClient
    private static synchronized File getDataForSync_DefCriticalityClient(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports defCriticalityClient into table_defCriticalityClient.json, with null on an empty
        // table.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("defCriticalityClient", new DefCriticalityClientModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_defCriticalityClient.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();
                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            DefCriticalityClientModel defCriticalityClient = new DefCriticalityClientModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Full record only for new or changed rows. The deleted flag is not
                            // checked.
                            String json = (defCriticalityClient.isNew() || defCriticalityClient.isChanged()) ? defCriticalityClient.toJSON().toString() : defCriticalityClient.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }


    //GCFValue
    private static synchronized File getDataForSync_GCFValue(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports gcfValue into table_gcfValue.json, with null on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("gcfValue", new GCFValueModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_gcfValue.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();

                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            GCFValueModel gcfValue = new GCFValueModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Full record only for new or changed rows. The deleted flag is not
                            // checked.
                            String json = (gcfValue.isNew() || gcfValue.isChanged()) ? gcfValue.toJSON().toString() : gcfValue.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //failtFrequency
    private static synchronized File getDataForSync_FailtFrequency(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports failtFrequency into table_failtFrequency.json, with null on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("failtFrequency", new FailtFrequencyModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_failtFrequency.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();
                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            FailtFrequencyModel failtFrequency = new FailtFrequencyModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Full record only for new or changed rows. The deleted flag is not
                            // checked.
                            String json = (failtFrequency.isNew() || failtFrequency.isChanged()) ? failtFrequency.toJSON().toString() : failtFrequency.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

    //gcFrequency
    public static synchronized File getDataForSync_GCFrequency(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports gcFrequency into table_gcFrequency.json. This is the only export here declared
        // public; the others can only be called inside this class.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("gcFrequency", new GCFrequencyModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_gcFrequency.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray();

                        boolean isFirstTime = true;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            GCFrequencyModel gcfFrequency = new GCFrequencyModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // Full record only for new or changed rows. The deleted flag is not
                            // checked.
                            String json = (gcfFrequency.isNew() || gcfFrequency.isChanged()) ? gcfFrequency.toJSON().toString() : gcfFrequency.toJSONOnlyIDs().toString();
                            json = SafeTextFilter.stripControlChars(json);
                            generator.writeRaw(json);
                        }
                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                // Here a close failure is only printed, not passed to AppTools.logError as in the
                // other exports. Either way it is swallowed.
                ex.printStackTrace();
            }
        }
        return file;
    }

    //dateTimeValue
    private static synchronized File getDataForSync_DateTimeValue(Context context, AccountsModel accountsModel, String path) throws IOException {
        // Exports dateTimeValue into table_dateTimeValue.json, using the same negative-ID rule as
        // assignedInspection and client.
        File file = null;
        UserBLL bll = new UserBLL(context, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
                 Cursor mCursor = db.query("dateTimeValue", new DateTimeValueModel().getProjection(false), null, null, null, null, null)) {
                if (mCursor.getCount() > 0) {
                    JsonFactory jsonFactory = new JsonFactory(); // or, for data binding, org.codehaus.jackson.mapper.MappingJsonFactory
                    file = new File(path + "table_dateTimeValue.json");
                    try (JsonGenerator generator = jsonFactory.createJsonGenerator(file, JsonEncoding.UTF8)) {

                        generator.writeStartArray(); // [

                        boolean isFirstTime = true;
                        String json;
                        ColumnIndexCache icache = new ColumnIndexCache(mCursor);
                        while (mCursor.moveToNext()) {
                            DateTimeValueModel dateTimeValue = new DateTimeValueModel(mCursor, icache);
                            if (!isFirstTime) {
                                generator.writeRaw(",");
                            }
                            isFirstTime = false;
                            // A negative dateTimeValueID forces the full record even when no flag
                            // is set.
                            if (dateTimeValue.isNew() || dateTimeValue.isChanged() || dateTimeValue.isDeleted() || dateTimeValue.getDateTimeValueID() < 0) {
                                // rowVer is set to 1 before toJSON so the output includes it. The
                                // table row keeps its stored value.
                                dateTimeValue.setRowVer(1L);
                                json = dateTimeValue.toJSON().toString();
                            } else {
                                json = dateTimeValue.toJSONOnlyIDs().toString();
                            }
                            json = SafeTextFilter.stripControlChars(json);

                            generator.writeRaw(json);
                        }

                        generator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                bll.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return file;
    }

/**
 * Each method exports one local table into its own JSON file for sync. All of them are static
 * synchronized, so they share the class lock and only one export runs at a time.
 */
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ParameterValueInstance(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		File _files = null;

		// A new UserBLL is made per call, and its DB helper is closed in the finally block below.
		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "parameterValueInstance";
			
			// Selects every row with no filter or ordering, so the file holds the whole table
			// in cursor order.
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new ParameterValueInstanceModel().getProjection(false), null, null, null, null, null))
			{
				// For an empty table no file is created and null is returned, so callers must
				// check for null before uploading.
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					// The directory string is joined without a separator, so it must end with one.
					// For example, "/cache/sync/" gives
					// "/cache/sync/table_parameterValueInstance.json".
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					// This replaces any earlier file of the same name. If writing fails part way,
					// the partial file stays on disk and the IOException reaches the caller.
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ParameterValueInstanceModel _pModel = null;
						
						// Built once from the cursor before the loop and shared by every row's
						// model.
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							// Each row gets a fresh model, so flags and the row version set for
							// one row do not carry over to the next.
							_pModel = new ParameterValueInstanceModel(_dataCursor, _cache);
							
							// Rows are written as pre-built raw JSON text, so the generator adds
							// no separators between them. The comma goes before every row except
							// the first, so three rows give [r1,r2,r3].
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getParameterValueInstanceID() < 0)
							{
								// This changes only the in-memory model that is serialized here.
								// Nothing in this method writes it back to the table.
								_pModel.setRowVer(1);// set the rows as new one on server
								// writeRaw bypasses the generator's escaping, so the row text
								// lands in the file exactly as stripControlChars returns it.
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						// The generator tracks only the array context, so the start and end calls
						// must stay balanced even though the rows go in raw.
						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				// This runs even when the export throws. Failures here are only logged, so they
				// cannot replace the original exception.
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ParameterValueInstance

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_NumericValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_numericValue.json. Rows
		// with a negative NumericValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "numericValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new NumericValueModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						NumericValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new NumericValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getNumericValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_NumericValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_GPSValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_gpsValue.json. Rows with
		// a negative GPSValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "gpsValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new GPSValueModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						GPSValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new GPSValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getGPSValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_GPSValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_Route(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_route.json. Rows with a
		// negative RouteID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "route";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new RouteModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_Route

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_RouteStructure(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_routeStructure.json. Rows
		// with a negative RouteStructureID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "routeStructure";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new RouteStructureModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteStructureModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteStructureModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteStructureID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_RouteStructure

	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ResponseValue(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_responseValue.json. Rows
		// with a negative ResponseValueID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "responseValue";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new ResponseValueModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseValueModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseValueModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseValueID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ResponseValue

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_ResponseSet(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_responseSet.json. Rows
		// with a negative ResponseSetID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "responseSet";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new ResponseSetModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseSetModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseSetModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseSetID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_ResponseSet

	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_Response(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_response.json. Rows with
		// a negative ResponseID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "response";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new ResponseModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						ResponseModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new ResponseModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getResponseID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_Response
	

	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_LimitSet(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Unlike the other exports, this one has no ID check and no row version reset. An
		// unchanged limitSet row goes out as IDs only even when its ID is negative.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "limitSet";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new LimitSetModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						LimitSetModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new LimitSetModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted())
							{
								// Changed, new or deleted rows are serialized with the row version
								// as stored, because it is not set to 1 here.
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_LimitSet
	
	// Writes all rows of the table into a JSON array file; returns null when the table is empty.
	private static synchronized File getDataForSync_RouteParameters(Context context, AccountsModel model, String _tempDirectory) throws java.io.IOException
	{
		// Same steps as the parameterValueInstance export, writing table_routeParameters.json.
		// Rows with a negative RouteParametersID are always sent in full with row version 1.
		File _files = null;

		UserBLL _bllBase = new UserBLL(context, model);

		try 
		{
			String _tableName = "routeParameters";
			
			try (SQLiteDatabase db = _bllBase.getDBHelper().getWritableDatabase();
				 Cursor _dataCursor = db.query(_tableName, new RouteParametersModel().getProjection(false), null, null, null, null, null))
			{
				if (_dataCursor.getCount() > 0)
				{
					JsonFactory _jfactory = new JsonFactory();
					_files = new File(_tempDirectory + "table_"+_tableName+".json");
					try (JsonGenerator _jGenerator  = _jfactory.createJsonGenerator(_files, org.codehaus.jackson.JsonEncoding.UTF8))
					{
						_jGenerator.writeStartArray();//start array of rows

						boolean _first = true;
						RouteParametersModel _pModel = null;
						
						ColumnIndexCache _cache = new ColumnIndexCache (_dataCursor);
						while (_dataCursor.moveToNext())
						{
							_pModel = new RouteParametersModel(_dataCursor, _cache);
							
							if (!_first)
								_jGenerator.writeRaw(",");

							// unchanged rows that already have a server ID are sent as IDs only
							if (_pModel.isNew() || _pModel.isChanged() || _pModel.isDeleted() || _pModel.getRouteParametersID() < 0)
							{
								_pModel.setRowVer(1);// set the rows as new one on server
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSON().toString()));
							}
							else
							{
								_jGenerator.writeRaw(app.util.SafeTextFilter.stripControlChars(_pModel.toJSONOnlyIDs().toString()));
							}
							_first = false;
						}

						_jGenerator.writeEndArray();//write end array

					}
				}
			}
		} 
		finally 
		{
			try 
			{
				_bllBase.getDBHelper().close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return _files;
	}//getDataForSync_RouteParameters

// Sync export methods that write one table each to a JSON file under the given path prefix,
// using the account's database. They return null when the table is empty.
    /**
     * Writes every row of structureGCFrequency into one JSON array. Rows flagged new or changed
     * are written in full, and every other row carries only its IDs. Like every method here it is
     * static synchronized, so it holds the SyncHelper class lock and no two of these exports run
     * at the same time.
     */
    public static synchronized File getDataForSync_StructureGCFrequency(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            // Try-with-resources closes the database when this block ends. The helper is closed
            // again in the finally below, which runs even when the query or a write throws.
            // The whole table is read with no filter or ordering, so rows appear in the file
            // in whatever order SQLite returns them.
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("structureGCFrequency", new StructureGCFrequencyModel().getProjection(false), null, null, null, null, null)) {

                // An empty table produces no file and the method returns null, so callers must
                // check for null before using the result.
                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    // fullPath is joined without a separator, so it must already end with one when
                    // it names a folder. For example, "/data/sync/" gives
                    // "/data/sync/table_structureGCFrequency.json".
                    temporaryFile = new File(fullPath + "table_structureGCFrequency" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        // Built once from the cursor and handed to every row model, so column
                        // positions are resolved once per export rather than once per row.
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            StructureGCFrequencyModel model = new StructureGCFrequencyModel(cursor, cache);

                            // Elements go out through writeRaw, which the generator does not count
                            // as array values, so separators are written by hand. Three rows give
                            // [a,b,c], with no leading or trailing comma.
                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // Unchanged rows still appear, reduced to their IDs, so the file lists
                            // every row's keys while only modified rows carry their data.
                            if (model.isNew() || model.isChanged()) {
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            // writeRaw copies text without any escaping, so control characters are
                            // stripped from the serialized element before it reaches the file.
                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            // Errors while closing are printed and swallowed, so they neither hide an exception
            // thrown in the try nor replace the returned file. This method only prints the stack
            // trace, while the other methods also log through AppTools.
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return temporaryFile;
    }

    /**
     * Exports signatureValue. Besides new and changed rows, deleted rows and rows with a negative
     * signatureValueID are written in full.
     */
    private static synchronized File getDataForSync_SignatureValue(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("signatureValue", new SignatureValueModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_signatureValue" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            SignatureValueModel model = new SignatureValueModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // Any one of these four conditions sends the whole row. rowVer is set
                            // to 1 on the model just before serializing, so the exported JSON
                            // carries rowVer 1 whatever value was read. No database row is written
                            // here.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getSignatureValueID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            // Close errors are printed and also logged through AppTools, and never replace an
            // exception already thrown in the try.
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports routeStructureTask with the same four-way full-row rule as signatureValue, keyed on
     * routeStructureTaskID.
     */
    private static synchronized File getDataForSync_RouteStructureTask(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("routeStructureTask", new RouteStructureTaskModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_routeStructureTask" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            RouteStructureTaskModel model = new RouteStructureTaskModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // A negative routeStructureTaskID alone is enough to send the full
                            // row, even when no change flag is set.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getRouteStructureTaskID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports routeStructureTaskParameter with the four-way full-row rule, keyed on
     * routeStructureTaskParameterID.
     */
    private static synchronized File getDataForSync_RouteStructureTaskParameter(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("routeStructureTaskParameter", new RouteStructureTaskParameterModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_routeStructureTaskParameter" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            RouteStructureTaskParameterModel model = new RouteStructureTaskParameterModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // A negative routeStructureTaskParameterID alone is enough to send the
                            // full row, even when no change flag is set.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getRouteStructureTaskParameterID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports spectralLimitSetFreq. Only new or changed rows are written in full, and deleted rows
     * are reduced to IDs like untouched ones.
     */
    private static synchronized File getDataForSync_SpectralLimitSetFreq(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("spectralLimitSetFreq", new SpectralLimitSetFreqModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_spectralLimitSetFreq" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            SpectralLimitSetFreqModel model = new SpectralLimitSetFreqModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // Unlike the structure and task tables, deleted flags and negative IDs
                            // do not force a full row here, and rowVer is left as read.
                            if (model.isNew() || model.isChanged()) {
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports spectralLimitSet. Only new or changed rows are written in full, and deleted rows are
     * reduced to IDs like untouched ones.
     */
    private static synchronized File getDataForSync_SpectralLimitSet(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("spectralLimitSet", new SpectralLimitSetModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_spectralLimitSet" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            SpectralLimitSetModel model = new SpectralLimitSetModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // Deleted flags and negative IDs do not force a full row here, and
                            // rowVer is left as read.
                            if (model.isNew() || model.isChanged()) {
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports structure with the four-way full-row rule, keyed on structureID.
     */
    private static synchronized File getDataForSync_Structure(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("structure", new StructureModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_structure" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            StructureModel model = new StructureModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // A negative structureID alone is enough to send the full row, even
                            // when no change flag is set.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getStructureID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports structureCriticality with the four-way full-row rule, keyed on
     * structureCriticalityID.
     */
    private static synchronized File getDataForSync_StructureCriticality(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("structureCriticality", new StructureCriticalityModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_structureCriticality" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            StructureCriticalityModel model = new StructureCriticalityModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // A negative structureCriticalityID alone is enough to send the full
                            // row, even when no change flag is set.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getStructureCriticalityID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports structureFaultFrequency. Only new or changed rows are written in full, and deleted
     * rows are reduced to IDs like untouched ones.
     */
    private static synchronized File getDataForSync_StructureFaultFrequency(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("structureFaultFrequency", new StructureFaultFrequencyModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_structureFaultFrequency" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            StructureFaultFrequencyModel model = new StructureFaultFrequencyModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // Deleted flags and negative IDs do not force a full row here, and
                            // rowVer is left as read.
                            if (model.isNew() || model.isChanged()) {
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

    /**
     * Exports structureIdentification with the four-way full-row rule, keyed on
     * structureIdentificationID.
     */
    private static synchronized File getDataForSync_StructureIdentification(Context context, AccountsModel account, String fullPath) throws IOException {

        File temporaryFile = null;
        UserBLL userBLL = new UserBLL(context, account);

        try {
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
                 Cursor cursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), null, null, null, null, null)) {

                if (cursor.getCount() > 0) {

                    JsonFactory jsonf = new JsonFactory();

                    temporaryFile = new File(fullPath + "table_structureIdentification" + ".json");
                    try (JsonGenerator jsonGenerator = jsonf.createJsonGenerator(temporaryFile, JsonEncoding.UTF8)) {

                        jsonGenerator.writeStartArray();

                        String strElem;
                        boolean isFirst = true;
                        ColumnIndexCache cache = new ColumnIndexCache(cursor);

                        while (cursor.moveToNext()) {

                            StructureIdentificationModel model = new StructureIdentificationModel(cursor, cache);

                            if (isFirst) {
                                isFirst = false;
                            } else {
                                jsonGenerator.writeRaw(",");
                            }

                            // A negative structureIdentificationID alone is enough to send the
                            // full row, even when no change flag is set.
                            if (model.isNew() || model.isChanged() || model.isDeleted() || model.getStructureIdentificationID() < 0) {
                                model.setRowVer(1);
                                strElem = model.toJSON().toString();
                            } else {
                                strElem = model.toJSONOnlyIDs().toString();
                            }

                            strElem = SafeTextFilter.stripControlChars(strElem);
                            jsonGenerator.writeRaw(strElem);
                        }

                        jsonGenerator.writeEndArray();
                    }
                }
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return temporaryFile;
    }

/**
 * Exports tables of one account's user database to JSON files for sync, one file per table, named
 * "table_<table>.json". Every method is static synchronized, so all of them share the class lock
 * and only one export runs at a time, whichever table it reads.
 */
    /**
     * Writes every row of structureStatus to path + "table_structureStatus.json" and returns that
     * file. Returns null when the table has no rows, and then no file is created. The path is
     * prefixed as it stands, so it needs a trailing separator: "/x/sync/" gives
     * "/x/sync/table_structureStatus.json", but "/x/sync" gives
     * "/x/synctable_structureStatus.json".
     */
    private static synchronized File getDataForSync_StructureStatus(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        // Counts rows already written. It only decides whether a comma goes before the next
        // element.
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        // No selection or ordering, so all rows are exported in whatever order SQLite returns
        // them.
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("structureStatus", new StructureStatusModel().getProjection(false), null, null, null, null, null)) {
            // Checking the count first means an empty table leaves no file holding just "[]".
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_structureStatus.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    // Column indexes are resolved once here and reused for every row.
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        StructureStatusModel item = new StructureStatusModel(cursor, cachedColumns);
                        // Elements are written with writeRaw, which the generator does not count
                        // as array values, so it adds no separators. They are added by hand: three
                        // rows give [a,b,c].
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A row is written in full when any pending flag is set or its ID is
                        // negative. A negative ID alone is enough, even with every flag clear. All
                        // other rows are reduced to their IDs.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getStructureStatusID() < 0))
                        {
                            // Set before toJSON so that every full row in the output carries a row
                            // version of 1.
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            // writeRaw passes text through unchanged, so control characters are
                            // stripped from the serialized row first.
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            // Rows with no pending change and a non-negative ID are sent as
                            // identifiers only.
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                // Assigned only after the generator's try block has closed it, so the returned
                // file already holds the closing bracket.
                result = new File(path + "table_structureStatus.json");
            }
        } finally {
            // The database from the try-with-resources is already closed when this runs; the
            // helper is closed after it. A failure here is logged and swallowed, so it neither
            // replaces an exception thrown by the export nor discards the file already written.
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }
        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for structureTask, into
     * "table_structureTask.json". Returns null and writes nothing when the table is empty.
     */
    private static synchronized File getDataForSync_StructureTask(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("structureTask", new StructureTaskModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_structureTask.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        StructureTaskModel item = new StructureTaskModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative structureTaskID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getStructureTaskID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_structureTask.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for structureTaskNumParamLimit, into
     * "table_structureTaskNumParamLimit.json". Returns null when the table is empty.
     */
    private static synchronized File getDataForSync_StructureTaskNumParamLimit(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("structureTaskNumParamLimit", new StructureTaskNumParamLimitModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_structureTaskNumParamLimit.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        StructureTaskNumParamLimitModel item = new StructureTaskNumParamLimitModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative structureTaskNumParamLimitID alone makes the row go out in
                        // full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getStructureTaskNumParamLimitID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_structureTaskNumParamLimit.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for structureTaskParameter, into
     * "table_structureTaskParameter.json". Returns null when the table is empty.
     */
    private static synchronized File getDataForSync_StructureTaskParameter(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("structureTaskParameter", new StructureTaskParameterModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_structureTaskParameter.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        StructureTaskParameterModel item = new StructureTaskParameterModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative structureTaskParameterID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getStructureTaskParameterID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_structureTaskParameter.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for structureTaskVibParameter, into
     * "table_structureTaskVibParameter.json". Returns null when the table is empty.
     */
    private static synchronized File getDataForSync_StructureTaskVibParameter(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("structureTaskVibParameter", new StructureTaskVibParameterModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_structureTaskVibParameter.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        StructureTaskVibParameterModel item = new StructureTaskVibParameterModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative structureTaskVibParameterID alone makes the row go out in
                        // full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getStructureTaskVibParameterID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_structureTaskVibParameter.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for textValue, into "table_textValue.json".
     * Returns null when the table is empty.
     */
    private static synchronized File getDataForSync_TextValue(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("textValue", new TextValueModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_textValue.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        TextValueModel item = new TextValueModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative textValueID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getTextValueID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_textValue.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for unit, into "table_unit.json". Returns
     * null when the table is empty.
     */
    private static synchronized File getDataForSync_Unit(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("unit", new UnitModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_unit.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        UnitModel item = new UnitModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative unitID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getUnitID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_unit.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * Same export as getDataForSync_StructureStatus, for unitType, into "table_unitType.json".
     * Returns null when the table is empty.
     */
    private static synchronized File getDataForSync_UnitType(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("unitType", new UnitTypeModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_unitType.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        UnitTypeModel item = new UnitTypeModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative unitTypeID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getUnitTypeID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_unitType.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

    /**
     * The only public method of this class. It exports userData into "table_userData.json" under
     * the same rules as getDataForSync_StructureStatus. Callers must pass a path ending in a
     * separator and treat a null return as "table has no rows".
     */
    public static synchronized File getDataForSync_UserData(Context context, AccountsModel account, String path) throws IOException {
        File result = null;
        int i = 0;
        UserBLL userBLL = new UserBLL(context, account);
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase();
             Cursor cursor = db.query("userData", new UserDataModel().getProjection(false), null, null, null, null, null)) {
            if (cursor.getCount() > 0) {
                JsonFactory jsonFactory = new JsonFactory();
                try (JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(new File(path + "table_userData.json"), JsonEncoding.UTF8)) {
                    jsonGenerator.writeStartArray();
                    ColumnIndexCache cachedColumns = new ColumnIndexCache(cursor);
                    while (cursor.moveToNext()) {
                        UserDataModel item = new UserDataModel(cursor, cachedColumns);
                        if (i > 0) jsonGenerator.writeRaw(",");
                        String jsonStr;
                        // A negative userDataID alone makes the row go out in full.
                        if (item.isNew() || item.isChanged() || item.isDeleted() || (item.getUserDataID() < 0))
                        {
                            item.setRowVer(1L);
                            jsonStr = item.toJSON().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        } else {
                            jsonStr = item.toJSONOnlyIDs().toString();
                            jsonGenerator.writeRaw(SafeTextFilter.stripControlChars(jsonStr));
                        }
                        i++;
                    }
                    jsonGenerator.writeEndArray();
                }
                result = new File(path + "table_userData.json");
            }
        } finally {
            try {
                userBLL.getDBHelper().close();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                AppTools.logError(ignore);
            }
        }

        return result;
    }

	/**
	 * Writes every vibSignalProcessingSet row as one JSON array to dataSyncZip +
	 * "table_vibSignalProcessingSet.json". dataSyncZip is joined without a separator, so it must
	 * already end with one. When the table is empty, no file is created and null is returned. The
	 * method is static synchronized, so it shares the class lock with the vibValue export and the
	 * two never run at the same time.
	 */
	private static synchronized File getDataForSync_VibSignalProcessingSet(Context context, AccountsModel accountModel, String dataSyncZip) throws IOException {
		File resultFile = null;

		UserBLL bll = new UserBLL(context, accountModel);
		// The database is closed by try-with-resources, and then the helper is closed in finally.
		// A failure while closing the helper is only logged, so any exception from the export
		// itself still propagates.
		try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
			 Cursor c = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), null, null, null, null, null)) {

			if (c.getCount() > 0) {

				JsonFactory jsonFactory = new JsonFactory();
				resultFile = new File(dataSyncZip + "table_vibSignalProcessingSet.json");
				try (final JsonGenerator writer = jsonFactory.createJsonGenerator(resultFile, JsonEncoding.UTF8)) {
					writer.writeStartArray();

					// Column indexes are resolved once for the cursor instead of once per row.
					ColumnIndexCache indexCache = new ColumnIndexCache(c);

					boolean first = true;
					while (c.moveToNext()) {
						VibSignalProcessingSetModel vibSignalProcessingSetModel = new VibSignalProcessingSetModel(c, indexCache);

						// Objects are written with writeRaw, which does not insert array
						// separators, so the comma is written by hand before every element except
						// the first.
						if (!first) writer.writeRaw(",");

						String jsonObject;

						// A row goes out in full when it carries a local change or still has a
						// negative, local-only ID. Every other row is sent as IDs only.
						if (vibSignalProcessingSetModel.isNew() || vibSignalProcessingSetModel.isChanged() || vibSignalProcessingSetModel.isDeleted() || vibSignalProcessingSetModel.getVibSignalProcessingSetID() < 0) {
							// RowVer is set to 1 only on the in-memory model before it is
							// serialised. The stored row is not changed.
							vibSignalProcessingSetModel.setRowVer(1);
							jsonObject = vibSignalProcessingSetModel.toJSON().toString();
						} else {
							jsonObject = vibSignalProcessingSetModel.toJSONOnlyIDs().toString();
						}
						// writeRaw bypasses the generator's own output handling, so control
						// characters are stripped from the object text here.
						writer.writeRaw(SafeTextFilter.stripControlChars(jsonObject));
						first = false;
					}

					writer.writeEndArray();
				}
			}
		} finally {
			try {
				bll.getDBHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return resultFile;
	}

	/**
	 * Same export as the vibSignalProcessingSet one, for the vibValue table into
	 * "table_vibValue.json". It follows the same rules: null when the table is empty, full JSON
	 * for changed or negative-ID rows, IDs only otherwise.
	 */
	private static synchronized File getDataForSync_VibValue(Context context, AccountsModel accountModel, String dataSyncZip) throws IOException {
		File resultFile = null;

		UserBLL bll = new UserBLL(context, accountModel);
		try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase();
			 Cursor c = db.query("vibValue", new VibValueModel().getProjection(false), null, null, null, null, null)) {

			if (c.getCount() > 0) {

				JsonFactory jsonFactory = new JsonFactory();
				resultFile = new File(dataSyncZip + "table_vibValue.json");
				try (final JsonGenerator writer = jsonFactory.createJsonGenerator(resultFile, JsonEncoding.UTF8)) {
					writer.writeStartArray();

					ColumnIndexCache indexCache = new ColumnIndexCache(c);

					boolean first = true;
					while (c.moveToNext()) {
						VibValueModel vibValueModel = new VibValueModel(c, indexCache);

						if (!first) writer.writeRaw(",");

						String jsonObject;

						if (vibValueModel.isNew() || vibValueModel.isChanged() || vibValueModel.isDeleted() || vibValueModel.getVibValueID() < 0) {
							vibValueModel.setRowVer(1);
							jsonObject = vibValueModel.toJSON().toString();
						} else {
							jsonObject = vibValueModel.toJSONOnlyIDs().toString();
						}
						writer.writeRaw(SafeTextFilter.stripControlChars(jsonObject));
						first = false;
					}

					writer.writeEndArray();
				}
			}
		} finally {
			try {
				bll.getDBHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return resultFile;
	}

	/**
	 * Applies one additionalMultimedia record received from the server, moving its delivered file
	 * into the media directory of username first. fileList holds the files that arrived with the
	 * sync data and is matched by exact file name. If none of isNew, isChanged or isDeleted is set,
	 * no row is written.
	 */
	public static void syncAdditionalMultimedia(Context context, SQLiteDatabase db, JsonNode jo, ArrayList<File> fileList, String username) throws IOException {
		ContentValues cv = new ContentValues();
		AdditionalMultimediaModel additionalMultimediaModel = new AdditionalMultimediaModel(jo);

		// "{name}" refers to a file delivered with the sync data; move it into the media directory
		if (additionalMultimediaModel.getAdditionalMMData() != null && !additionalMultimediaModel.getAdditionalMMData().isEmpty() && additionalMultimediaModel.getAdditionalMMData().startsWith("{") && additionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
			File targetDir = StorageUtils.getMediaDirectory(context, username);
			if (!targetDir.exists()) {
				final boolean mkdirs = targetDir.mkdirs();
				if (!mkdirs) {
					throw new IOException("Can't create media directory: " + targetDir);
				}
			}

			// The surrounding braces are dropped, so "{photo.jpg}" becomes "photo.jpg".
			String searchFileName = additionalMultimediaModel.getAdditionalMMData().substring(1, additionalMultimediaModel.getAdditionalMMData().length() - 1);

			File foundTarget = null;
			for (File curSource : fileList) {
				if (curSource.getName().equals(searchFileName)) {
					foundTarget = curSource;
					break;
				}
			}

			File targetFile = new File(targetDir, searchFileName);
			// Rejects names such as "../x" that resolve outside targetDir. The trailing separator
			// stops a sibling directory like "media2" from passing the prefix test for "media".
			if (!targetFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid media file name: " + searchFileName);
			}
			// An existing file with the same name is removed before the move, whether or not a
			// delivered file matches.
			if (targetFile.exists()) FileUtils.delete(targetFile);

			if (foundTarget != null) targetFile = StorageUtils.moveToDirectory(foundTarget.getPath(), targetDir);

			// From here on, AdditionalMMData holds a local path instead of the "{name}" form.
			additionalMultimediaModel.setAdditionalMMData(targetFile.getPath());
		}

		// Each column is taken from the model only when the JSON carries a non-null value.
		// Otherwise it is written as NULL explicitly, so an update clears any column the server
		// omits.
		if (jo.has("AdditionalMultimediaID") && !jo.path("AdditionalMultimediaID").isNull()) {
			cv.put("AdditionalMultimediaID", additionalMultimediaModel.getAdditionalMultimediaID());
		} else {
			cv.putNull("AdditionalMultimediaID");
		}

		if (jo.has("RouteStructureTaskParameterID") && !jo.path("RouteStructureTaskParameterID").isNull()) {
			cv.put("RouteStructureTaskParameterID", additionalMultimediaModel.getRouteStructureTaskParameterID());
		} else {
			cv.putNull("RouteStructureTaskParameterID");
		}

		if (jo.has("Name") && !jo.path("Name").isNull()) {
			cv.put("Name", additionalMultimediaModel.getName());
		} else {
			cv.putNull("Name");
		}

		if (jo.has("AdditionalMMData") && !jo.path("AdditionalMMData").isNull()) {
			cv.put("AdditionalMMData", additionalMultimediaModel.getAdditionalMMData());
		} else {
			cv.putNull("AdditionalMMData");
		}

		if (jo.has("Extension") && !jo.path("Extension").isNull()) {
			cv.put("Extension", additionalMultimediaModel.getExtension());
		} else {
			cv.putNull("Extension");
		}

		if (jo.has("ContentType") && !jo.path("ContentType").isNull()) {
			cv.put("ContentType", additionalMultimediaModel.getContentType());
		} else {
			cv.putNull("ContentType");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", additionalMultimediaModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", additionalMultimediaModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("Comment") && !jo.path("Comment").isNull()) {
			cv.put("Comment", additionalMultimediaModel.getComment());
		} else {
			cv.putNull("Comment");
		}

		// Rows received from the server are stored as synced: the local change flags are cleared
		// and RowVer comes from the server.
		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", additionalMultimediaModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", additionalMultimediaModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (additionalMultimediaModel.isNew()) {
			// replace overwrites a row with the same key instead of failing on the conflict.
			db.replace("additionalMultimedia", null, cv);
		} else if (additionalMultimediaModel.isChanged()) {
			int primaryKey = (int) cv.get("AdditionalMultimediaID");
			int oldId = 0;
			if (cv.get("oldId") != null) oldId = (int) cv.get("oldId");
			// A negative oldId is the temporary local key of a row the server has now given a real
			// ID. The update targets the old key, rewrites the key to the new ID and clears oldId.
			// For example, oldId -3 with ID 57 turns row -3 into row 57.
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			} else {
				// zjisti seznam souboru pro smazání
				if (additionalMultimediaModel.getAdditionalMMData() != null && !additionalMultimediaModel.getAdditionalMMData().isEmpty() && additionalMultimediaModel.getAdditionalMMData().startsWith("{") && additionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
					AdditionalMultimediaModel oldAdditionalMultimediaModel = null;
					try {
						try (final Cursor c = db.query("additionalMultimedia", new AdditionalMultimediaModel().getProjection(false), "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())}, null, null, null)) {
							if (c.moveToFirst()) {
								oldAdditionalMultimediaModel = new AdditionalMultimediaModel(c);
							}
						}
					} finally {
						// Only a stored value that is a real path is deleted from disk. A "{name}"
						// placeholder is never treated as a file.
						if (oldAdditionalMultimediaModel != null && oldAdditionalMultimediaModel.getAdditionalMMData() != null && !oldAdditionalMultimediaModel.getAdditionalMMData().isEmpty() && !oldAdditionalMultimediaModel.getAdditionalMMData().startsWith("{") && !oldAdditionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
							File fileToDelete = new File(oldAdditionalMultimediaModel.getAdditionalMMData());
							if (fileToDelete.exists()) {
								try {
									FileUtils.delete(fileToDelete);
								} catch (IOException e) {
									e.printStackTrace();
									// If the helper delete fails, a plain delete is tried, then
									// deleteOnExit. The error is logged and not rethrown, so the
									// row update still runs.
									final boolean delete = fileToDelete.delete();
									if (!delete) {
										fileToDelete.deleteOnExit();
									}
									AppTools.logError(e);
								}
							}
						}
					}
				}
			}
			db.update("additionalMultimedia", cv, "AdditionalMultimediaID=?", new String[]{String.valueOf(primaryKey)});
		} else if (additionalMultimediaModel.isDeleted()) {
			AdditionalMultimediaModel additionalMultimediaModel_delete = null;
			try {
				try (final Cursor c = db.query("additionalMultimedia", new AdditionalMultimediaModel().getProjection(false), "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())}, null, null, null)) {
					if (c.moveToFirst()) {
						additionalMultimediaModel_delete = new AdditionalMultimediaModel(c);
					}
				}
			} finally {
				// The file is removed only if the old row was found and its value is a real path.
				if (additionalMultimediaModel_delete != null && additionalMultimediaModel_delete.getAdditionalMMData() != null && !additionalMultimediaModel_delete.getAdditionalMMData().isEmpty() && !additionalMultimediaModel_delete.getAdditionalMMData().startsWith("{") && !additionalMultimediaModel_delete.getAdditionalMMData().endsWith("}")) {
					File fileToDelete = new File(additionalMultimediaModel_delete.getAdditionalMMData());
					Log.i("SyncHelper", "Deleting file: " + fileToDelete.getName());
					if (fileToDelete.exists()) {
						try {
							FileUtils.delete(fileToDelete);
						} catch (IOException e) {
							e.printStackTrace();
							final boolean delete = fileToDelete.delete();
							if (!delete) {
								fileToDelete.deleteOnExit();
							}
							AppTools.logError(e);
						}
					}
				}
				// The row is deleted in finally, so it is removed even when reading the old row
				// throws.
				db.delete("additionalMultimedia", "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())});
			}
		}
	}

	/**
	 * Applies one assetClass record received from the server using the same null-column,
	 * flag-reset and oldId rules as additionalMultimedia, without any file handling.
	 */
	public static void syncAssetClass(SQLiteDatabase db, JsonNode jo) {
		ContentValues cv = new ContentValues();
		AssetClassModel assetClassModel = new AssetClassModel(jo);

		if (jo.has("AssetClassID") && !jo.path("AssetClassID").isNull()) {
			cv.put("AssetClassID", assetClassModel.getAssetClassID());
		} else {
			cv.putNull("AssetClassID");
		}

		if (jo.has("ClientID") && !jo.path("ClientID").isNull()) {
			cv.put("ClientID", assetClassModel.getClientID());
		} else {
			cv.putNull("ClientID");
		}

		if (jo.has("Code") && !jo.path("Code").isNull()) {
			cv.put("Code", assetClassModel.getCode());
		} else {
			cv.putNull("Code");
		}

		if (jo.has("Description") && !jo.path("Description").isNull()) {
			cv.put("Description", assetClassModel.getDescription());
		} else {
			cv.putNull("Description");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", assetClassModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", assetClassModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull()) {
			cv.put("LastEditedBy", assetClassModel.getLastEditedBy());
		} else {
			cv.putNull("LastEditedBy");
		}

		if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull()) {
			cv.put("LastEditedOn", assetClassModel.getLastEditedOn().getTime());
		} else {
			cv.putNull("LastEditedOn");
		}

		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", assetClassModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", assetClassModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (assetClassModel.isNew()) {
			db.replace("assetClass", null, cv);
		} else if (assetClassModel.isChanged()) {
			int primaryKey = (int) cv.get("AssetClassID");
			int oldId = 0;
			if (cv.get("oldId") != null) oldId = (int) cv.get("oldId");
			// A negative oldId means the row is still stored under its local key. The update
			// rewrites it to the server's AssetClassID.
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			}
			db.update("assetClass", cv, "AssetClassID=?", new String[]{String.valueOf(primaryKey)});
		} else if (assetClassModel.isDeleted()) {
			db.delete("assetClass", "AssetClassID=?", new String[]{String.valueOf(assetClassModel.getAssetClassID())});
		}
	}

	/**
	 * Applies one assetType record received from the server using the same rules as
	 * syncAssetClass, keyed by AssetTypeID.
	 */
	public static void syncAssetType(SQLiteDatabase db, JsonNode jo) {
		ContentValues cv = new ContentValues();
		AssetTypeModel assetTypeModel = new AssetTypeModel(jo);

		if (jo.has("AssetTypeID") && !jo.path("AssetTypeID").isNull()) {
			cv.put("AssetTypeID", assetTypeModel.getAssetTypeID());
		} else {
			cv.putNull("AssetTypeID");
		}

		if (jo.has("ClientID") && !jo.path("ClientID").isNull()) {
			cv.put("ClientID", assetTypeModel.getClientID());
		} else {
			cv.putNull("ClientID");
		}

		if (jo.has("AssetClassID") && !jo.path("AssetClassID").isNull()) {
			cv.put("AssetClassID", assetTypeModel.getAssetClassID());
		} else {
			cv.putNull("AssetClassID");
		}

		if (jo.has("Code") && !jo.path("Code").isNull()) {
			cv.put("Code", assetTypeModel.getCode());
		} else {
			cv.putNull("Code");
		}

		if (jo.has("Description") && !jo.path("Description").isNull()) {
			cv.put("Description", assetTypeModel.getDescription());
		} else {
			cv.putNull("Description");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", assetTypeModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", assetTypeModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull()) {
			cv.put("LastEditedBy", assetTypeModel.getLastEditedBy());
		} else {
			cv.putNull("LastEditedBy");
		}

		if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull()) {
			cv.put("LastEditedOn", assetTypeModel.getLastEditedOn().getTime());
		} else {
			cv.putNull("LastEditedOn");
		}

		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", assetTypeModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", assetTypeModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (assetTypeModel.isNew()) {
			db.replace("assetType", null, cv);
		} else if (assetTypeModel.isChanged()) {
			int primaryKey = (int) cv.get("AssetTypeID");
			int oldId = 0;
			if (cv.get("oldId") != null) oldId = (int) cv.get("oldId");
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			}
			db.update("assetType", cv, "AssetTypeID=?", new String[]{String.valueOf(primaryKey)});
		} else if (assetTypeModel.isDeleted()) {
			db.delete("assetType", "AssetTypeID=?", new String[]{String.valueOf(assetTypeModel.getAssetTypeID())});
		}
	}

/**
 * Maps server JSON records onto local SQLite rows, one static method per table. Each method marks
 * the stored row as synced and then inserts, updates or deletes it according to the flags carried
 * by the incoming model.
 */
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
                                FileUtils.delete(file);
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

/**
 * Static helpers that each apply one record received from the server to its local SQLite table.
 * Callers supply the open database and handle transactions.
 */
    /**
     * Writes one fault frequency record into "failtFrequency". The record is inserted, updated or
     * deleted according to its isNew, isChanged and isDeleted flags.
     */
    public static void syncFailtFrequency(SQLiteDatabase db, JsonNode failtFrequency) {
        ContentValues values = new ContentValues();

        FailtFrequencyModel failtFrequencyModel = new FailtFrequencyModel(failtFrequency);

        // A missing key and a JSON null both become SQL NULL. The getter runs only when a value is
        // present, which keeps the date getters below from being called on a null date.
        if (failtFrequency.has("FailtFrequencyID") && !failtFrequency.path("FailtFrequencyID").isNull())
            values.put("FailtFrequencyID", failtFrequencyModel.getFailtFrequencyID());
        else
            values.putNull("FailtFrequencyID");

        if (failtFrequency.has("ClientID") && !failtFrequency.path("ClientID").isNull())
            values.put("ClientID", failtFrequencyModel.getClientID());
        else
            values.putNull("ClientID");

        if (failtFrequency.has("FFType") && !failtFrequency.path("FFType").isNull())
            values.put("FFType", failtFrequencyModel.getFFType());
        else
            values.putNull("FFType");

        if (failtFrequency.has("FTF") && !failtFrequency.path("FTF").isNull())
            values.put("FTF", failtFrequencyModel.getFTF());
        else
            values.putNull("FTF");

        if (failtFrequency.has("BSF") && !failtFrequency.path("BSF").isNull())
            values.put("BSF", failtFrequencyModel.getBSF());
        else
            values.putNull("BSF");

        if (failtFrequency.has("BPFO") && !failtFrequency.path("BPFO").isNull())
            values.put("BPFO", failtFrequencyModel.getBPFO());
        else
            values.putNull("BPFO");

        if (failtFrequency.has("BPFI") && !failtFrequency.path("BPFI").isNull())
            values.put("BPFI", failtFrequencyModel.getBPFI());
        else
            values.putNull("BPFI");

        if (failtFrequency.has("CreatedBy") && !failtFrequency.path("CreatedBy").isNull())
            values.put("CreatedBy", failtFrequencyModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // Dates are stored as epoch milliseconds.
        if (failtFrequency.has("CreatedOn") && !failtFrequency.path("CreatedOn").isNull())
            values.put("CreatedOn", failtFrequencyModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (failtFrequency.has("LastEditedBy") && !failtFrequency.path("LastEditedBy").isNull())
            values.put("LastEditedBy", failtFrequencyModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (failtFrequency.has("LastEditedOn") && !failtFrequency.path("LastEditedOn").isNull())
            values.put("LastEditedOn", failtFrequencyModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // The row now mirrors the server copy, so the local pending flags are cleared whatever the
        // incoming record says.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", failtFrequencyModel.getRowVer());

        if (failtFrequency.has("oldId") && !failtFrequency.path("oldId").isNull())
            values.put("oldId", failtFrequencyModel.getOldId());
        else
            values.putNull("oldId");


        // The branch follows the flags of the incoming record, and isNew wins over isChanged and
        // isDeleted. A record with none of them set writes nothing.
        if (failtFrequencyModel.isNew()) {
            // insertOrThrow raises an SQLException when the primary key already exists.
            db.insertOrThrow("failtFrequency", null, values);
        } else if (failtFrequencyModel.isChanged()) {
            // The unboxing cast requires a changed record to carry its ID. A NULL put above makes
            // this line throw.
            int id = (int) values.get("FailtFrequencyID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;
            // A negative oldId marks a row created locally under a temporary ID. The update then
            // targets that temporary row, writes the server ID into it and clears oldId. Example:
            // FailtFrequencyID 42 with oldId -3 updates the row WHERE FailtFrequencyID=-3, which
            // then holds ID 42 and oldId NULL. A zero, positive or absent oldId targets the server
            // ID and keeps oldId as received.
            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }
            db.update("failtFrequency", values, "FailtFrequencyID=?",
                    new String[]{String.valueOf(id)});
        } else if (failtFrequencyModel.isDeleted())
            db.delete("failtFrequency", "FailtFrequencyID=?",
                    new String[]{
                            String.valueOf(
                                    failtFrequencyModel.getFailtFrequencyID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to the "gcfValue" table.
     */
    public static void syncGCFValue(SQLiteDatabase db, JsonNode gcfValue) {
        ContentValues values = new ContentValues();

        GCFValueModel gcfValueModel = new GCFValueModel(gcfValue);

        if (gcfValue.has("GCFValueID") && !gcfValue.path("GCFValueID").isNull())
            values.put("GCFValueID", gcfValueModel.getGCFValueID());
        else
            values.putNull("GCFValueID");

        if (gcfValue.has("GCFrequencyID") && !gcfValue.path("GCFrequencyID").isNull())
            values.put("GCFrequencyID", gcfValueModel.getGCFrequencyID());
        else
            values.putNull("GCFrequencyID");

        if (gcfValue.has("RowNo") && !gcfValue.path("RowNo").isNull())
            values.put("RowNo", gcfValueModel.getRowNo());
        else
            values.putNull("RowNo");

        if (gcfValue.has("Rot") && !gcfValue.path("Rot").isNull())
            values.put("Rot", gcfValueModel.getRot());
        else
            values.putNull("Rot");

        if (gcfValue.has("GMF") && !gcfValue.path("GMF").isNull())
            values.put("GMF", gcfValueModel.getGMF());
        else
            values.putNull("GMF");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gcfValueModel.getRowVer());

        if (gcfValue.has("oldId") && !gcfValue.path("oldId").isNull())
            values.put("oldId", gcfValueModel.getOldId());
        else
            values.putNull("oldId");


        if (gcfValueModel.isNew()) {
            db.insertOrThrow("gcfValue", null, values);
        } else if (gcfValueModel.isChanged()) {
            int id = (int) values.get("GCFValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gcfValue", values, "GCFValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (gcfValueModel.isDeleted())
            db.delete("gcfValue", "GCFValueID=?",
                    new String[]{
                            String.valueOf(
                                    gcfValueModel.getGCFValueID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to the "gcFrequency" table.
     */
    public static void syncGCFrequency(SQLiteDatabase db, JsonNode gcfrequency) {
        ContentValues values = new ContentValues();

        GCFrequencyModel gcfrequencyModel = new GCFrequencyModel(gcfrequency);

        if (gcfrequency.has("GCFrequencyID") && !gcfrequency.path("GCFrequencyID").isNull())
            values.put("GCFrequencyID", gcfrequencyModel.getGCFrequencyID());
        else
            values.putNull("GCFrequencyID");

        if (gcfrequency.has("ClientID") && !gcfrequency.path("ClientID").isNull())
            values.put("ClientID", gcfrequencyModel.getClientID());
        else
            values.putNull("ClientID");

        if (gcfrequency.has("GCFCode") && !gcfrequency.path("GCFCode").isNull())
            values.put("GCFCode", gcfrequencyModel.getGCFCode());
        else
            values.putNull("GCFCode");

        if (gcfrequency.has("NoGears") && !gcfrequency.path("NoGears").isNull())
            values.put("NoGears", gcfrequencyModel.getNoGears());
        else
            values.putNull("NoGears");

        if (gcfrequency.has("GRatio") && !gcfrequency.path("GRatio").isNull())
            values.put("GRatio", gcfrequencyModel.getGRatio());
        else
            values.putNull("GRatio");

        if (gcfrequency.has("CreatedBy") && !gcfrequency.path("CreatedBy").isNull())
            values.put("CreatedBy", gcfrequencyModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        if (gcfrequency.has("CreatedOn") && !gcfrequency.path("CreatedOn").isNull())
            values.put("CreatedOn", gcfrequencyModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (gcfrequency.has("LastEditedBy") && !gcfrequency.path("LastEditedBy").isNull())
            values.put("LastEditedBy", gcfrequencyModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (gcfrequency.has("LastEditedOn") && !gcfrequency.path("LastEditedOn").isNull())
            values.put("LastEditedOn", gcfrequencyModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gcfrequencyModel.getRowVer());

        if (gcfrequency.has("oldId") && !gcfrequency.path("oldId").isNull())
            values.put("oldId", gcfrequencyModel.getOldId());
        else
            values.putNull("oldId");


        if (gcfrequencyModel.isNew()) {
            db.insertOrThrow("gcFrequency", null, values);
        } else if (gcfrequencyModel.isChanged()) {
            int id = (int) values.get("GCFrequencyID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gcFrequency", values, "GCFrequencyID=?",
                    new String[]{String.valueOf(id)});
        } else if (gcfrequencyModel.isDeleted())
            db.delete("gcFrequency", "GCFrequencyID=?",
                    new String[]{
                            String.valueOf(
                                    gcfrequencyModel.getGCFrequencyID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to "gpsValue". New records use replace instead
     * of insertOrThrow.
     */
    public static void syncGPSValue(SQLiteDatabase db, JsonNode gpsValue) {
        ContentValues values = new ContentValues();

        GPSValueModel gpsValueModel = new GPSValueModel(gpsValue);

        if (gpsValue.has("GPSValueID") && !gpsValue.path("GPSValueID").isNull())
            values.put("GPSValueID", gpsValueModel.getGPSValueID());
        else
            values.putNull("GPSValueID");

        if (gpsValue.has("RouteStructureTaskParameterID") && !gpsValue.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", gpsValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        if (gpsValue.has("LongitudeData") && !gpsValue.path("LongitudeData").isNull())
            values.put("LongitudeData", gpsValueModel.getLongitudeData());
        else
            values.putNull("LongitudeData");

        if (gpsValue.has("LatitudeData") && !gpsValue.path("LatitudeData").isNull())
            values.put("LatitudeData", gpsValueModel.getLatitudeData());
        else
            values.putNull("LatitudeData");

        if (gpsValue.has("AltitudeData") && !gpsValue.path("AltitudeData").isNull())
            values.put("AltitudeData", gpsValueModel.getAltitudeData());
        else
            values.putNull("AltitudeData");

        if (gpsValue.has("CollectedOn") && !gpsValue.path("CollectedOn").isNull())
            values.put("CollectedOn", gpsValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        if (gpsValue.has("CollectedBy") && !gpsValue.path("CollectedBy").isNull())
            values.put("CollectedBy", gpsValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        if (gpsValue.has("Comment") && !gpsValue.path("Comment").isNull())
            values.put("Comment", gpsValueModel.getComment());
        else
            values.putNull("Comment");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gpsValueModel.getRowVer());

        if (gpsValue.has("oldId") && !gpsValue.path("oldId").isNull())
            values.put("oldId", gpsValueModel.getOldId());
        else
            values.putNull("oldId");


        if (gpsValueModel.isNew()) {
            // replace, unlike insertOrThrow, removes any row with a conflicting key and inserts
            // this one, so a repeated new record overwrites instead of failing.
            db.replace("gpsValue", null, values);
        } else if (gpsValueModel.isChanged()) {
            int id = (int) values.get("GPSValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gpsValue", values, "GPSValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (gpsValueModel.isDeleted())
            db.delete("gpsValue", "GPSValueID=?",
                    new String[]{
                            String.valueOf(
                                    gpsValueModel.getGPSValueID()
                            )
                    }
            );
    }

    /**
     * Sync ImageValue local database
     * @param context           Application Context
     * @param db                SQLite Database Instance
     * @param imageValue        ImageValue data
     * @param extractedImages   List of extracted images
     * @throws IOException      IO Exception
     */
    public static void syncImageValue(Context context, SQLiteDatabase db, JsonNode imageValue, ArrayList<File> extractedImages, String username) throws IOException {
        // File handling happens before any database write. A rejected image name therefore leaves
        // the table untouched, though earlier records in the same sync are not affected.
        ContentValues values = new ContentValues();

        ImageValueModel imageValueModel = new ImageValueModel(imageValue);

        // Only values wrapped in braces name a file from the extracted archive, and "{no}" is
        // excluded. Any other value is stored as it stands. Brace values shorter than two
        // characters cannot match, because "{" does not end with "}".
        if (
                imageValueModel.getImageData() != null
                        && !imageValueModel.getImageData().isEmpty()
                        && imageValueModel.getImageData().startsWith("{") && imageValueModel.getImageData().endsWith("}")
                        && !"{no}".equals(imageValueModel.getImageData())
        ) { // image comes from the compressed file
            // Images are kept in a media directory per username, and every moved image must
            // resolve inside it.
            File temp = StorageUtils.getMediaDirectory(context, username);
            // This strips the surrounding braces, so "{img_1.jpg}" becomes "img_1.jpg". "{}"
            // yields an empty name, which resolves to the media directory itself and is rejected
            // by the containment check.
            String imageName = imageValueModel.getImageData().substring(1, imageValueModel.getImageData().length() - 1);

            File tempImage = null;

            // The match is on the file name alone, and the first hit wins. With no hit, tempImage
            // stays null and nothing is moved.
            for (File extractedImage : extractedImages) {
                if (extractedImage.getName().equals(imageName)) {
                    tempImage = extractedImage;
                    break;
                }
            }

            File img = new File(temp, imageName);

            // This check must run before the delete below. A name such as "../x.jpg" would
            // otherwise let a server-supplied value remove or overwrite a file outside the media
            // directory. The IOException aborts the whole record before anything is written to the
            // database.
            if (!isInsideDirectory(temp, img)) {
                throw new IOException("Invalid image name: " + imageName);
            }

            // Any file already at the target name is removed first, so the extracted image takes
            // its place.
            if (img.exists()) {
                FileUtils.delete(img);
            }

            File movedImage = img;

            if (tempImage != null) { // move the extracted image into the media directory
                // The moved file's returned path is what gets recorded, not the extracted
                // location.
                movedImage = StorageUtils.moveToDirectory(tempImage.getPath(), temp);
            }

            // ImageData becomes the media-directory path from here on. The column therefore
            // receives this path, not the braced name.
            imageValueModel.setImageData(movedImage.getPath());
        }

        if (imageValue.has("ImageValueID") && !imageValue.path("ImageValueID").isNull())
            values.put("ImageValueID", imageValueModel.getImageValueID());
        else
            values.putNull("ImageValueID");

        if (imageValue.has("RouteStructureTaskParameterID") && !imageValue.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", imageValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // If it was never collected there is no image data
        if (imageValueModel.getCollectedOn() == null) {
            // If the record was never collected, ImageData is written as NULL. Otherwise it is
            // written only for new or changed records with non-empty data other than "{no}". In
            // every other case the column is left out of the values, so an update keeps the stored
            // value.
            values.putNull("ImageData");
        } else if ((imageValueModel.isChanged() || imageValueModel.isNew()) && imageValueModel.getImageData() != null && !imageValueModel.getImageData().isEmpty() && !"{no}".equals(imageValueModel.getImageData()))
            values.put("ImageData", imageValueModel.getImageData());

        if (imageValue.has("CollectedOn") && !imageValue.path("CollectedOn").isNull())
            values.put("CollectedOn", imageValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        if (imageValue.has("CollectedBy") && !imageValue.path("CollectedBy").isNull())
            values.put("CollectedBy", imageValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        if (imageValue.has("ContentType") && !imageValue.path("ContentType").isNull())
            values.put("ContentType", imageValueModel.getContentType());
        else
            values.putNull("ContentType");

        if (imageValue.has("Extension") && !imageValue.path("Extension").isNull())
            values.put("Extension", imageValueModel.getExtension());
        else
            values.putNull("Extension");

        if (imageValue.has("Comment") && !imageValue.path("Comment").isNull())
            values.put("Comment", imageValueModel.getComment());
        else
            values.putNull("Comment");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", imageValueModel.getRowVer());

        if (imageValue.has("oldId") && !imageValue.path("oldId").isNull())
            values.put("oldId", imageValueModel.getOldId());
        else
            values.putNull("oldId");

        if (imageValueModel.isNew()) {
            // replace overwrites any existing row with the same ImageValueID rather than throwing.
            db.replace("imageValue", null, values);
        } else if (imageValueModel.isChanged()) {
            int id = (int) values.get("ImageValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            } else if (imageValueModel.getImageData() != null && !imageValueModel.getImageData().isEmpty() && imageValueModel.getImageData().startsWith("{") && imageValueModel.getImageData().endsWith("}") && !"{no}".equals(imageValueModel.getImageData())) { // image comes from the compressed file
                // delete the previous image first
                ImageValueModel imageValueModel1 = null;

                try (Cursor cursor = db.query("imageValue", new ImageValueModel().getProjection(false),
                        "ImageValueID=?",
                        new String[]{String.valueOf(imageValueModel.getImageValueID())},
                        null, null, null)) {

                    if (cursor.moveToFirst()) {
                        imageValueModel1 = new ImageValueModel(cursor);
                    }
                } finally {
                    if (imageValueModel1 != null && imageValueModel1.getImageData() != null && !imageValueModel1.getImageData().isEmpty() && !imageValueModel1.getImageData().startsWith("{") && !imageValueModel1.getImageData().endsWith("}")) {
                        File image = new File(imageValueModel1.getImageData());

                        if (image.exists()) {
                            try {
                                FileUtils.delete(image);
                            } catch (IOException e) {
                                e.printStackTrace();

                                // fall back to a plain delete
                                if (!image.delete())
                                    image.deleteOnExit();

                                AppTools.logError(e);
                            }
                        }
                    }
                }
            }

            db.update("imageValue", values, "ImageValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (imageValueModel.isDeleted()) {
            // Delete the image first
            ImageValueModel imageValueModel1 = null;

            // The stored row is read first because its ImageData holds the path of the file to
            // remove, and that path is gone once the row is deleted.
            try (Cursor cursor = db.query("imageValue", new ImageValueModel().getProjection(false),
                    "ImageValueID=?",
                    new String[]{String.valueOf(imageValueModel.getImageValueID())},
                    null, null, null)) {

                if (cursor.moveToFirst()) {
                    imageValueModel1 = new ImageValueModel(cursor);
                }
            } finally {
                // Only a plain path is treated as a file on disk. A value still in braced form
                // never points into the media directory.
                if (imageValueModel1 != null && imageValueModel1.getImageData() != null && !imageValueModel1.getImageData().isEmpty() && !imageValueModel1.getImageData().startsWith("{") && !imageValueModel1.getImageData().endsWith("}")) {
                    File image = new File(imageValueModel1.getImageData());
                    Log.i("SyncHelper", "Deleting file: " + image.getName());
                    if (image.exists()) {
                        try {
                            // A failed delete is logged and retried with File.delete. If that also
                            // fails, the file is scheduled for removal when the process exits. The
                            // failure never stops the row deletion below.
                            FileUtils.delete(image);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppTools.logError(e);

                            // fall back to a plain delete
                            if (!image.delete())
                                image.deleteOnExit();
                        }
                    }
                }

                // This runs in finally, so the row is deleted even when the query or the file
                // removal throws. An exception from the query still propagates afterwards.
                db.delete("imageValue", "ImageValueID=?",
                        new String[]{
                                String.valueOf(
                                        imageValueModel.getImageValueID()
                                )
                        }
                );
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The separator is
     * appended so that a sibling such as "/data/media2/x.jpg" does not pass as inside
     * "/data/media". The directory itself also fails, because its canonical path has no trailing
     * separator.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

/**
 * Static helpers that apply one JSON record to one local SQLite table. Every method follows the
 * same pattern: map the columns, clear the three local flags, then insert, update (with a possible
 * id change) or delete according to the record's flags.
 */
    /**
     * Writes one limitSet record. A field that is missing from the JSON or is JSON null becomes
     * SQL NULL. On the edit path this means an omitted field clears the stored column instead of
     * keeping it. Date fields are stored as epoch milliseconds from getTime().
     */
    public static void syncLimitSet(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        // The model is built from the same node, but its getters are only read for keys that are
        // present and non-null.
        LimitSetModel limitSetModel = new LimitSetModel(jsonNode);

        // LimitSetID
        if (jsonNode.has("LimitSetID") && !jsonNode.path("LimitSetID").isNull())
            values.put("LimitSetID", limitSetModel.getLimitSetID());
        else
            values.putNull("LimitSetID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", limitSetModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", limitSetModel.getDescription());
        else
            values.putNull("Description");

        // AccAlarm
        if (jsonNode.has("AccAlarm") && !jsonNode.path("AccAlarm").isNull())
            values.put("AccAlarm", limitSetModel.getAccAlarm());
        else
            values.putNull("AccAlarm");

        // AccWarningFrom
        if (jsonNode.has("AccWarningFrom") && !jsonNode.path("AccWarningFrom").isNull())
            values.put("AccWarningFrom", limitSetModel.getAccWarningFrom());
        else
            values.putNull("AccWarningFrom");

        // AccInvestigateFrom
        if (jsonNode.has("AccInvestigateFrom") && !jsonNode.path("AccInvestigateFrom").isNull())
            values.put("AccInvestigateFrom", limitSetModel.getAccInvestigateFrom());
        else
            values.putNull("AccInvestigateFrom");

        // VelAlarm
        if (jsonNode.has("VelAlarm") && !jsonNode.path("VelAlarm").isNull())
            values.put("VelAlarm", limitSetModel.getVelAlarm());
        else
            values.putNull("VelAlarm");

        // VelWarningFrom
        if (jsonNode.has("VelWarningFrom") && !jsonNode.path("VelWarningFrom").isNull())
            values.put("VelWarningFrom", limitSetModel.getVelWarningFrom());
        else
            values.putNull("VelWarningFrom");

        // VelInvestigateFrom
        if (jsonNode.has("VelInvestigateFrom") && !jsonNode.path("VelInvestigateFrom").isNull())
            values.put("VelInvestigateFrom", limitSetModel.getVelInvestigateFrom());
        else
            values.putNull("VelInvestigateFrom");

        // DisAlarm
        if (jsonNode.has("DisAlarm") && !jsonNode.path("DisAlarm").isNull())
            values.put("DisAlarm", limitSetModel.getDisAlarm());
        else
            values.putNull("DisAlarm");

        // DisWarningFrom
        if (jsonNode.has("DisWarningFrom") && !jsonNode.path("DisWarningFrom").isNull())
            values.put("DisWarningFrom", limitSetModel.getDisWarningFrom());
        else
            values.putNull("DisWarningFrom");

        // DisInvestigateFrom
        if (jsonNode.has("DisInvestigateFrom") && !jsonNode.path("DisInvestigateFrom").isNull())
            values.put("DisInvestigateFrom", limitSetModel.getDisInvestigateFrom());
        else
            values.putNull("DisInvestigateFrom");

        // DemAlarm
        if (jsonNode.has("DemAlarm") && !jsonNode.path("DemAlarm").isNull())
            values.put("DemAlarm", limitSetModel.getDemAlarm());
        else
            values.putNull("DemAlarm");

        // DemWarningFrom
        if (jsonNode.has("DemWarningFrom") && !jsonNode.path("DemWarningFrom").isNull())
            values.put("DemWarningFrom", limitSetModel.getDemWarningFrom());
        else
            values.putNull("DemWarningFrom");

        // DemInvestigateFrom
        if (jsonNode.has("DemInvestigateFrom") && !jsonNode.path("DemInvestigateFrom").isNull())
            values.put("DemInvestigateFrom", limitSetModel.getDemInvestigateFrom());
        else
            values.putNull("DemInvestigateFrom");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", limitSetModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", limitSetModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", limitSetModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", limitSetModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // Every row written by this method ends with isNew, isChanged and isDeleted at 0. RowVer
        // is always written, with no presence check, unlike the fields above.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", limitSetModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", limitSetModel.getOldId());
        else
            values.putNull("oldId");

        // The flags are tested in this order. A record that is both new and changed is only
        // inserted, and a record with none of the three set writes nothing. replace() is INSERT OR
        // REPLACE, so a row that collides on a unique key is overwritten instead of failing.
        // Delete matches only on the current id and never consults oldId.
        if (limitSetModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("limitSet", null, values);
        } else if (limitSetModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("LimitSetID");
            // LimitSetID must be present on the edit path, because a null value fails the cast to
            // int above. A missing or null oldId becomes 0. Zero or any positive oldId keeps the
            // match on the current LimitSetID.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;
            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                // The oldId column is written as NULL, so the renumbered row no longer carries the
                // previous id.
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }
            // Example: with oldId -3 and LimitSetID 42, this matches the row stored under -3 and
            // rewrites its LimitSetID to 42. Without a negative oldId the row is matched on its
            // own id and its key stays the same.
            sqLiteDatabase.update("limitSet", values, "LimitSetID=?", new String[]{String.valueOf(oldValue)});
        } else if (limitSetModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("limitSet", "LimitSetID=?", new String[]{String.valueOf(limitSetModel.getLimitSetID())});
        }

    }

    /**
     * Writes one numericValue record, using the same null mapping, flag order and renumbering
     * rules as syncLimitSet. CollectedOn is stored as epoch milliseconds.
     */
    public static void syncNumericValue(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        NumericValueModel numericValueModel = new NumericValueModel(jsonNode);

        // NumericValueID
        if (jsonNode.has("NumericValueID") && !jsonNode.path("NumericValueID").isNull())
            values.put("NumericValueID", numericValueModel.getNumericValueID());
        else
            values.putNull("NumericValueID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", numericValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // NumericData
        if (jsonNode.has("NumericData") && !jsonNode.path("NumericData").isNull())
            values.put("NumericData", numericValueModel.getNumericData());
        else
            values.putNull("NumericData");

        // CollectedOn
        if (jsonNode.has("CollectedOn") && !jsonNode.path("CollectedOn").isNull())
            values.put("CollectedOn", numericValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        // CollectedBy
        if (jsonNode.has("CollectedBy") && !jsonNode.path("CollectedBy").isNull())
            values.put("CollectedBy", numericValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        // Comment
        if (jsonNode.has("Comment") && !jsonNode.path("Comment").isNull())
            values.put("Comment", numericValueModel.getComment());
        else
            values.putNull("Comment");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", numericValueModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", numericValueModel.getOldId());
        else
            values.putNull("oldId");

        // isNew wins over isChanged, and isChanged wins over isDeleted. Delete uses only the
        // current NumericValueID.
        if (numericValueModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("numericValue", null, values);
        } else if (numericValueModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("NumericValueID");
            // NumericValueID must be present here. An absent oldId is treated as 0, which selects
            // a match on the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -5 and NumericValueID 17, the row stored under -5 becomes 17 and
            // its oldId becomes NULL.
            sqLiteDatabase.update("numericValue", values, "NumericValueID=?", new String[]{String.valueOf(oldValue)});

        } else if (numericValueModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("numericValue", "NumericValueID=?", new String[]{String.valueOf(numericValueModel.getNumericValueID())});
        }

    }

    /**
     * Writes one parameterValueInstance record. On the edit path it also moves the vibValue rows
     * that point at the previous id, so they stay linked after renumbering.
     */
    public static void syncParameterValueInstance(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ParameterValueInstanceModel parameterValueInstanceModel = new ParameterValueInstanceModel(jsonNode);

        // ParameterValueInstanceID
        if (jsonNode.has("ParameterValueInstanceID") && !jsonNode.path("ParameterValueInstanceID").isNull())
            values.put("ParameterValueInstanceID", parameterValueInstanceModel.getParameterValueInstanceID());
        else
            values.putNull("ParameterValueInstanceID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", parameterValueInstanceModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", parameterValueInstanceModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", parameterValueInstanceModel.getOldId());
        else
            values.putNull("oldId");

        // Insert and delete change only this table. vibValue rows are touched only on the edit
        // path.
        if (parameterValueInstanceModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("parameterValueInstance", null, values);
        } else if (parameterValueInstanceModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ParameterValueInstanceID");
            // ParameterValueInstanceID must be present here. An absent oldId becomes 0, and the
            // match then stays on the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // This must run before the vibValue update below, which relies on oldValue still
            // holding the id that was matched here.
            sqLiteDatabase.update("parameterValueInstance", values, "ParameterValueInstanceID=?", new String[]{String.valueOf(oldValue)});

            // Point the matching vibValue rows at the current id
            ContentValues parameterValue = new ContentValues();
            // Only this column is set, so the other vibValue columns keep their values.
            parameterValue.put("ParameterValueInstanceID", parameterValueInstanceModel.getParameterValueInstanceID());
            // Example: with oldId -2 and current id 9, vibValue rows holding -2 are changed to 9.
            // When oldId is not negative, oldValue is the current id and the matched rows are set
            // to the value they already hold.
            sqLiteDatabase.update("vibValue", parameterValue, "ParameterValueInstanceID=?", new String[]{String.valueOf(oldValue)});

        } else if (parameterValueInstanceModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("parameterValueInstance", "ParameterValueInstanceID=?", new String[]{String.valueOf(parameterValueInstanceModel.getParameterValueInstanceID())});
        }

    }

    /**
     * Writes one response record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet. Dates are stored as epoch milliseconds.
     */
    public static void syncResponse(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseModel responseModel = new ResponseModel(jsonNode);

        // ResponseID
        if (jsonNode.has("ResponseID") && !jsonNode.path("ResponseID").isNull())
            values.put("ResponseID", responseModel.getResponseID());
        else
            values.putNull("ResponseID");

        // ResponseSetID
        if (jsonNode.has("ResponseSetID") && !jsonNode.path("ResponseSetID").isNull())
            values.put("ResponseSetID", responseModel.getResponseSetID());
        else
            values.putNull("ResponseSetID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", responseModel.getDescription());
        else
            values.putNull("Description");

        // Value
        if (jsonNode.has("Value") && !jsonNode.path("Value").isNull())
            values.put("Value", responseModel.getValue());
        else
            values.putNull("Value");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", responseModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", responseModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", responseModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", responseModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete matches only on the
        // current ResponseID.
        if (responseModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("response", null, values);
        } else if (responseModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseID");
            // ResponseID must be present here. A missing oldId is treated as 0.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -4 and ResponseID 30, the row stored under -4 is renumbered to
            // 30. Rows in other tables that hold -4 are not changed here.
            sqLiteDatabase.update("response", values, "ResponseID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("response", "ResponseID=?", new String[]{String.valueOf(responseModel.getResponseID())});
        }

    }

    /**
     * Writes one responseSet record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet.
     */
    public static void syncResponseSet(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseSetModel responseSetModel = new ResponseSetModel(jsonNode);

        // ResponseSetID
        if (jsonNode.has("ResponseSetID") && !jsonNode.path("ResponseSetID").isNull())
            values.put("ResponseSetID", responseSetModel.getResponseSetID());
        else
            values.putNull("ResponseSetID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", responseSetModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", responseSetModel.getDescription());
        else
            values.putNull("Description");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", responseSetModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", responseSetModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", responseSetModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", responseSetModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseSetModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseSetModel.getOldId());
        else
            values.putNull("oldId");

        // Insert replaces any row that collides on a unique key. Delete uses only the current
        // ResponseSetID.
        if (responseSetModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("responseSet", null, values);
        } else if (responseSetModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseSetID");
            // ResponseSetID must be present here. A missing oldId becomes 0, so the match stays on
            // the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Only this table is renumbered. response rows that still hold the previous
            // ResponseSetID are not changed here.
            sqLiteDatabase.update("responseSet", values, "ResponseSetID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseSetModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("responseSet", "ResponseSetID=?", new String[]{String.valueOf(responseSetModel.getResponseSetID())});
        }

    }

    /**
     * Writes one responseValue record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet. CollectedOn is stored as epoch milliseconds.
     */
    public static void syncResponseValue(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseValueModel responseValueModel = new ResponseValueModel(jsonNode);

        // ResponseValueID
        if (jsonNode.has("ResponseValueID") && !jsonNode.path("ResponseValueID").isNull())
            values.put("ResponseValueID", responseValueModel.getResponseValueID());
        else
            values.putNull("ResponseValueID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", responseValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // ResponseID
        if (jsonNode.has("ResponseID") && !jsonNode.path("ResponseID").isNull())
            values.put("ResponseID", responseValueModel.getResponseID());
        else
            values.putNull("ResponseID");

        // CollectedOn
        if (jsonNode.has("CollectedOn") && !jsonNode.path("CollectedOn").isNull())
            values.put("CollectedOn", responseValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        // CollectedBy
        if (jsonNode.has("CollectedBy") && !jsonNode.path("CollectedBy").isNull())
            values.put("CollectedBy", responseValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        // Comment
        if (jsonNode.has("Comment") && !jsonNode.path("Comment").isNull())
            values.put("Comment", responseValueModel.getComment());
        else
            values.putNull("Comment");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseValueModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseValueModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete uses only the current
        // ResponseValueID.
        if (responseValueModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("responseValue", null, values);
        } else if (responseValueModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseValueID");
            // ResponseValueID must be present here. A missing oldId becomes 0.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -1 and ResponseValueID 8, the row stored under -1 becomes 8 and
            // its oldId becomes NULL.
            sqLiteDatabase.update("responseValue", values, "ResponseValueID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseValueModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("responseValue", "ResponseValueID=?", new String[]{String.valueOf(responseValueModel.getResponseValueID())});
        }

    }

    /**
     * Writes one route record, following the same null mapping, flag order and renumbering rules
     * as syncLimitSet. Dates are stored as epoch milliseconds.
     */
    public static void syncRoute(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        RouteModel routeModel = new RouteModel(jsonNode);

        // RouteID
        if (jsonNode.has("RouteID") && !jsonNode.path("RouteID").isNull())
            values.put("RouteID", routeModel.getRouteID());
        else
            values.putNull("RouteID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", routeModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", routeModel.getDescription());
        else
            values.putNull("Description");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", routeModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", routeModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", routeModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", routeModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", routeModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", routeModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete matches only on the
        // current RouteID.
        if (routeModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("route", null, values);
        } else if (routeModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("RouteID");
            // RouteID must be present here. An absent oldId becomes 0, so the match stays on the
            // current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -6 and RouteID 12, the row stored under -6 is renumbered to 12.
            // With no negative oldId, the row is updated in place under its own id.
            sqLiteDatabase.update("route", values, "RouteID=?", new String[]{String.valueOf(oldValue)});

        } else if (routeModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("route", "RouteID=?", new String[]{String.valueOf(routeModel.getRouteID())});
        }

    }

/**
 * Applies one server JSON record to the matching local SQLite table. Each method builds a full set
 * of column values, then inserts, updates or deletes according to the record's own new, changed or
 * deleted flag.
 */
  /**
   * Applies one routeParameters record. The key column is RouteParametersID, and a negative oldId
   * redirects an update to the row stored under that key.
   */
  public static void syncRouteParameters(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteParametersModel routeParametersModel = new RouteParametersModel(node);
    // A missing or JSON-null field is written as an explicit NULL. On update this clears the
    // column instead of leaving its previous value.
    if (node.has("RouteParametersID") && !node.path("RouteParametersID").isNull()) {
      initialValues.put("RouteParametersID", routeParametersModel.getRouteParametersID());
    } else {
      initialValues.putNull("RouteParametersID");
    }
    if (node.has("RouteID") && !node.path("RouteID").isNull()) {
      initialValues.put("RouteID", routeParametersModel.getRouteID());
    } else {
      initialValues.putNull("RouteID");
    }
    if (node.has("StructureID") && !node.path("StructureID").isNull()) {
      initialValues.put("StructureID", routeParametersModel.getStructureID());
    } else {
      initialValues.putNull("StructureID");
    }
    if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
      initialValues.put("StructureTaskParameterID",
          routeParametersModel.getStructureTaskParameterID());
    } else {
      initialValues.putNull("StructureTaskParameterID");
    }
    if (node.has("StructureOrder") && !node.path("StructureOrder").isNull()) {
      initialValues.put("StructureOrder", routeParametersModel.getStructureOrder());
    } else {
      initialValues.putNull("StructureOrder");
    }
    // Every stored row gets all three flags false, whatever the incoming node says. The node's own
    // flags only pick the action below.
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    // RowVer is always written from the model, with no presence check like the other fields.
    initialValues.put("RowVer", routeParametersModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeParametersModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    // The flags are checked in order new, changed, deleted, so only the first true one acts. A
    // node with none set writes nothing.
    if (routeParametersModel.isNew()) {
      // replace inserts the row, or deletes and reinserts it if the key already exists. Receiving
      // the same new row twice therefore leaves a single row.
      db.replace("routeParameters", null, initialValues);
    } else if (routeParametersModel.isChanged()) {
      // The cast assumes the ID was stored as an Integer. If the node had no RouteParametersID,
      // the value is null and unboxing it throws a NullPointerException, so a changed row must
      // always carry its ID.
      int rowId = (Integer) initialValues.get("RouteParametersID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      // A negative oldId means the row is still stored under that key. The update matches on the
      // old key and writes the ID from initialValues over it. For example, oldId -5 and
      // RouteParametersID 42 update the row keyed -5 so that it becomes 42, with oldId set to
      // NULL.
      if (oldId < 0) {
        rowId = oldId;
        // oldId is stored as NULL so the rewritten row keeps no link to its former key. A zero,
        // positive or absent oldId leaves rowId as the incoming ID.
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeParameters", initialValues, "RouteParametersID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeParametersModel.isDeleted()) {
      // The delete uses the model's ID directly and ignores oldId. A row still stored under a
      // negative key is not matched.
      db.delete("routeParameters", "RouteParametersID=?",
          new String[]{String.valueOf(routeParametersModel.getRouteParametersID())});
    }
  }

  /**
   * Applies one routeStructure record. It follows the same null, flag and oldId rules as
   * syncRouteParameters, keyed on RouteStructureID.
   */
  public static void syncRouteStructure(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureModel routeStructureModel = new RouteStructureModel(node);
    if (node.has("RouteStructureID") && !node.path("RouteStructureID").isNull()) {
      initialValues.put("RouteStructureID", routeStructureModel.getRouteStructureID());
    } else {
      initialValues.putNull("RouteStructureID");
    }
    if (node.has("AssignedInspectionID") && !node.path("AssignedInspectionID").isNull()) {
      initialValues.put("AssignedInspectionID", routeStructureModel.getAssignedInspectionID());
    } else {
      initialValues.putNull("AssignedInspectionID");
    }
    if (node.has("StructureID") && !node.path("StructureID").isNull()) {
      initialValues.put("StructureID", routeStructureModel.getStructureID());
    } else {
      initialValues.putNull("StructureID");
    }
    if (node.has("StructureOrder") && !node.path("StructureOrder").isNull()) {
      initialValues.put("StructureOrder", routeStructureModel.getStructureOrder());
    } else {
      initialValues.putNull("StructureOrder");
    }
    if (node.has("StructureStatusID") && !node.path("StructureStatusID").isNull()) {
      initialValues.put("StructureStatusID", routeStructureModel.getStructureStatusID());
    } else {
      initialValues.putNull("StructureStatusID");
    }
    if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
      initialValues.put("CreatedBy", routeStructureModel.getCreatedBy());
    } else {
      initialValues.putNull("CreatedBy");
    }
    if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
      // Dates are stored as epoch milliseconds from getTime(). The presence check only tests the
      // raw node, so a value the model cannot turn into a date would throw here.
      initialValues.put("CreatedOn", routeStructureModel.getCreatedOn().getTime());
    } else {
      initialValues.putNull("CreatedOn");
    }
    if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
      initialValues.put("LastEditedBy", routeStructureModel.getLastEditedBy());
    } else {
      initialValues.putNull("LastEditedBy");
    }
    if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
      initialValues.put("LastEditedOn", routeStructureModel.getLastEditedOn().getTime());
    } else {
      initialValues.putNull("LastEditedOn");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (routeStructureModel.isNew()) {
      db.replace("routeStructure", null, initialValues);
    } else if (routeStructureModel.isChanged()) {
      // A missing RouteStructureID unboxes null and throws. A negative oldId below redirects the
      // update to that stored key.
      int rowId = (Integer) initialValues.get("RouteStructureID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructure", initialValues, "RouteStructureID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureModel.isDeleted()) {
      db.delete("routeStructure", "RouteStructureID=?",
          new String[]{String.valueOf(routeStructureModel.getRouteStructureID())});
    }
  }

  /**
   * Applies one routeStructureTask record, keyed on RouteStructureTaskID, with the same null, flag
   * and oldId rules as the other methods.
   */
  public static void syncRouteStructureTask(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureTaskModel routeStructureTaskModel = new RouteStructureTaskModel(node);
    if (node.has("RouteStructureTaskID") && !node.path("RouteStructureTaskID").isNull()) {
      initialValues.put("RouteStructureTaskID", routeStructureTaskModel.getRouteStructureTaskID());
    } else {
      initialValues.putNull("RouteStructureTaskID");
    }
    if (node.has("RouteStructureID") && !node.path("RouteStructureID").isNull()) {
      initialValues.put("RouteStructureID", routeStructureTaskModel.getRouteStructureID());
    } else {
      initialValues.putNull("RouteStructureID");
    }
    if (node.has("StructureTaskID") && !node.path("StructureTaskID").isNull()) {
      initialValues.put("StructureTaskID", routeStructureTaskModel.getStructureTaskID());
    } else {
      initialValues.putNull("StructureTaskID");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureTaskModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureTaskModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (routeStructureTaskModel.isNew()) {
      db.replace("routeStructureTask", null, initialValues);
    } else if (routeStructureTaskModel.isChanged()) {
      // A missing RouteStructureTaskID unboxes null and throws.
      int rowId = (Integer) initialValues.get("RouteStructureTaskID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructureTask", initialValues, "RouteStructureTaskID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureTaskModel.isDeleted()) {
      db.delete("routeStructureTask", "RouteStructureTaskID=?",
          new String[]{String.valueOf(routeStructureTaskModel.getRouteStructureTaskID())});
    }
  }


  /**
   * Applies one routeStructureTaskParameter record, keyed on RouteStructureTaskParameterID.
   */
  public static void syncRouteStructureTaskParameter(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureTaskParameterModel routeStructureTaskParameterModel =
        new RouteStructureTaskParameterModel(node);
    if (node.has("RouteStructureTaskParameterID") && !node.path("RouteStructureTaskParameterID")
        .isNull()) {
      initialValues.put("RouteStructureTaskParameterID",
          routeStructureTaskParameterModel.getRouteStructureTaskParameterID());
    } else {
      initialValues.putNull("RouteStructureTaskParameterID");
    }

    if (node.has("RouteStructureTaskID") && !node.path("RouteStructureTaskID").isNull()) {
      initialValues.put("RouteStructureTaskID",
          routeStructureTaskParameterModel.getRouteStructureTaskID());
    } else {
      initialValues.putNull("RouteStructureTaskID");
    }

    if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
      initialValues.put("StructureTaskParameterID",
          routeStructureTaskParameterModel.getStructureTaskParameterID());
    } else {
      initialValues.putNull("StructureTaskParameterID");
    }

    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureTaskParameterModel.getRowVer());

    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureTaskParameterModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }

    if (routeStructureTaskParameterModel.isNew()) {
      db.replace("routeStructureTaskParameter", null, initialValues);
    } else if (routeStructureTaskParameterModel.isChanged()) {
      // A missing RouteStructureTaskParameterID unboxes null and throws.
      int rowId = (Integer) initialValues.get("RouteStructureTaskParameterID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructureTaskParameter", initialValues, "RouteStructureTaskParameterID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureTaskParameterModel.isDeleted()) {
      db.delete("routeStructureTaskParameter", "RouteStructureTaskParameterID=?",
          new String[]{String.valueOf(
              routeStructureTaskParameterModel.getRouteStructureTaskParameterID())});
    }
  }

  /**
   * Applies one signatureValue record, keyed on SignatureValueID. SignatureJSON and SignatureImage
   * are copied as the model returns them.
   */
  public static void syncSignatureValue(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    SignatureValueModel signatureValueModel = new SignatureValueModel(node);
    if (node.has("SignatureValueID") && !node.path("SignatureValueID").isNull()) {
      initialValues.put("SignatureValueID", signatureValueModel.getSignatureValueID());
    } else {
      initialValues.putNull("SignatureValueID");
    }
    if (node.has("RouteStructureTaskParameterID") && !node.path("RouteStructureTaskParameterID")
        .isNull()) {
      initialValues.put("RouteStructureTaskParameterID",
          signatureValueModel.getRouteStructureTaskParameterID());
    } else {
      initialValues.putNull("RouteStructureTaskParameterID");
    }
    if (node.has("SignatureJSON") && !node.path("SignatureJSON").isNull()) {
      initialValues.put("SignatureJSON", signatureValueModel.getSignatureJSON());
    } else {
      initialValues.putNull("SignatureJSON");
    }
    if (node.has("SignatureImage") && !node.path("SignatureImage").isNull()) {
      initialValues.put("SignatureImage", signatureValueModel.getSignatureImage());
    } else {
      initialValues.putNull("SignatureImage");
    }
    if (node.has("CollectedOn") && !node.path("CollectedOn").isNull()) {
      // CollectedOn is stored as epoch milliseconds.
      initialValues.put("CollectedOn", signatureValueModel.getCollectedOn().getTime());
    } else {
      initialValues.putNull("CollectedOn");
    }
    if (node.has("CollectedBy") && !node.path("CollectedBy").isNull()) {
      initialValues.put("CollectedBy", signatureValueModel.getCollectedBy());
    } else {
      initialValues.putNull("CollectedBy");
    }
    if (node.has("Comment") && !node.path("Comment").isNull()) {
      initialValues.put("Comment", signatureValueModel.getComment());
    } else {
      initialValues.putNull("Comment");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", signatureValueModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", signatureValueModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (signatureValueModel.isNew()) {
      db.replace("signatureValue", null, initialValues);
    } else if (signatureValueModel.isChanged()) {
      // A missing SignatureValueID unboxes null and throws.
      int rowId = (Integer) initialValues.get("SignatureValueID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("signatureValue", initialValues, "SignatureValueID=?",
          new String[]{String.valueOf(rowId)});
    } else if (signatureValueModel.isDeleted()) {
      db.delete("signatureValue", "SignatureValueID=?",
          new String[]{String.valueOf(signatureValueModel.getSignatureValueID())});
    }
  }


  /**
   * Applies one spectralLimitSet record. The five term fields also treat an empty string as NULL,
   * and new rows use insertOrThrow instead of replace.
   */
  public static void syncSpectralLimitSet(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    SpectralLimitSetModel spectralLimitSetModel = new SpectralLimitSetModel(node);
    if (node.has("SpectralLimitSetID") && !node.path("SpectralLimitSetID").isNull()) {
      initialValues.put("SpectralLimitSetID", spectralLimitSetModel.getSpectralLimitSetID());
    } else {
      initialValues.putNull("SpectralLimitSetID");
    }
    if (node.has("ClientID") && !node.path("ClientID").isNull()) {
      initialValues.put("ClientID", spectralLimitSetModel.getClientID());
    } else {
      initialValues.putNull("ClientID");
    }
    if (node.has("ParamType") && !node.path("ParamType").isNull()) {
      initialValues.put("ParamType", spectralLimitSetModel.getParamType());
    } else {
      initialValues.putNull("ParamType");
    }
    if (node.has("Description") && !node.path("Description").isNull()) {
      initialValues.put("Description", spectralLimitSetModel.getDescription());
    } else {
      initialValues.putNull("Description");
    }
    // An empty string counts as absent, so the column is NULL rather than "". The node must be a
    // JSON string here: getTextValue returns null for other node types, and isEmpty would then
    // throw.
    if (node.has("NominalTerm") && !node.path("NominalTerm").isNull() && !node.get("NominalTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("NominalTerm", spectralLimitSetModel.getNominalTerm());
    } else {
      initialValues.putNull("NominalTerm");
    }
    if (node.has("InvestigationTerm") && !node.path("InvestigationTerm").isNull() && !node
        .get("InvestigationTerm").getTextValue().isEmpty()) {
      initialValues.put("InvestigationTerm", spectralLimitSetModel.getInvestigationTerm());
    } else {
      initialValues.putNull("InvestigationTerm");
    }
    if (node.has("WarningTerm") && !node.path("WarningTerm").isNull() && !node.get("WarningTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("WarningTerm", spectralLimitSetModel.getWarningTerm());
    } else {
      initialValues.putNull("WarningTerm");
    }
    if (node.has("AlarmTerm") && !node.path("AlarmTerm").isNull() && !node.get("AlarmTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("AlarmTerm", spectralLimitSetModel.getAlarmTerm());
    } else {
      initialValues.putNull("AlarmTerm");
    }
    if (node.has("ConcernHFTerm") && !node.path("ConcernHFTerm").isNull() && !node
        .get("ConcernHFTerm").getTextValue().isEmpty()) {
      initialValues.put("ConcernHFTerm", spectralLimitSetModel.getConcernHFTerm());
    } else {
      initialValues.putNull("ConcernHFTerm");
    }
    if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
      initialValues.put("CreatedBy", spectralLimitSetModel.getCreatedBy());
    } else {
      initialValues.putNull("CreatedBy");
    }
    if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
      initialValues.put("CreatedOn", spectralLimitSetModel.getCreatedOn().getTime());
    } else {
      initialValues.putNull("CreatedOn");
    }
    if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
      initialValues.put("LastEditedBy", spectralLimitSetModel.getLastEditedBy());
    } else {
      initialValues.putNull("LastEditedBy");
    }
    if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
      initialValues.put("LastEditedOn", spectralLimitSetModel.getLastEditedOn().getTime());
    } else {
      initialValues.putNull("LastEditedOn");
    }
    if (node.has("HighFrequency") && !node.path("HighFrequency").isNull()) {
      initialValues.put("HighFrequency", spectralLimitSetModel.getHighFrequency());
    } else {
      initialValues.putNull("HighFrequency");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", spectralLimitSetModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", spectralLimitSetModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (spectralLimitSetModel.isNew()) {
      // Unlike the other tables, a new row here uses insertOrThrow. An existing row with the same
      // key raises an SQLException instead of being replaced.
      db.insertOrThrow("spectralLimitSet", null, initialValues);
    } else if (spectralLimitSetModel.isChanged()) {
      // A missing SpectralLimitSetID unboxes null and throws. A negative oldId redirects the
      // update to the row stored under that key.
      int rowId = (Integer) initialValues.get("SpectralLimitSetID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("spectralLimitSet", initialValues, "SpectralLimitSetID=?",
          new String[]{String.valueOf(rowId)});
    } else if (spectralLimitSetModel.isDeleted()) {
      // The delete matches only the incoming SpectralLimitSetID.
      db.delete("spectralLimitSet", "SpectralLimitSetID=?",
          new String[]{String.valueOf(spectralLimitSetModel.getSpectralLimitSetID())});
    }
  }

/**
 * All the functions for adding or updating the records
 */
	/** Create or update a row in the "spectralLimitSetFreq" table */
	public static void syncSpectralLimitSetFreq(SQLiteDatabase db, JsonNode node) {
		// Turns one server record into a row. A new row uses insertOrThrow, so a duplicate key
		// raises SQLException instead of replacing the existing row. A changed row is updated, and
		// a deleted row is removed by id.
		final ContentValues values = new ContentValues();
        SpectralLimitSetFreqModel spectrallimitsetfreqmodel = new SpectralLimitSetFreqModel(node);

		// We need to check if the needed fields are not null
		if(node.has("SpectralLimitSetFreqID") && !node.path("SpectralLimitSetFreqID").isNull())
			values.put("SpectralLimitSetFreqID", spectrallimitsetfreqmodel.getSpectralLimitSetFreqID());
		else
			values.putNull("SpectralLimitSetFreqID");

		// A field that is absent or JSON null is stored as SQL NULL, never as whatever the model
		// holds for it.
		if(node.has("SpectralLimitSetID") && !node.path("SpectralLimitSetID").isNull())
			values.put("SpectralLimitSetID", spectrallimitsetfreqmodel.getSpectralLimitSetID());
		else
			values.putNull("SpectralLimitSetID");

		if(node.has("StartFrequency") && !node.path("StartFrequency").isNull())
			values.put("StartFrequency", spectrallimitsetfreqmodel.getStartFrequency());
		else
			values.putNull("StartFrequency");

		if(node.has("StopFrequency") && !node.path("StopFrequency").isNull())
			values.put("StopFrequency", spectrallimitsetfreqmodel.getStopFrequency());
		else
			values.putNull("StopFrequency");

		if(node.has("InvestigationLimit") && !node.path("InvestigationLimit").isNull())
			values.put("InvestigationLimit", spectrallimitsetfreqmodel.getInvestigationLimit());
		else
			values.putNull("InvestigationLimit");

		if(node.has("WarningLimit") && !node.path("WarningLimit").isNull())
			values.put("WarningLimit", spectrallimitsetfreqmodel.getWarningLimit());
		else
			values.putNull("WarningLimit");

		if(node.has("AlarmLimit") && !node.path("AlarmLimit").isNull())
			values.put("AlarmLimit", spectrallimitsetfreqmodel.getAlarmLimit());
		else
			values.putNull("AlarmLimit");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", spectrallimitsetfreqmodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		// The time value is stored as the number returned by getTime().
		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", spectrallimitsetfreqmodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", spectrallimitsetfreqmodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", spectrallimitsetfreqmodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("M_InvestigationLimit") && !node.path("M_InvestigationLimit").isNull())
			values.put("M_InvestigationLimit", spectrallimitsetfreqmodel.getM_InvestigationLimit());
		else
			values.putNull("M_InvestigationLimit");

		if(node.has("M_WarningLimit") && !node.path("M_WarningLimit").isNull())
			values.put("M_WarningLimit", spectrallimitsetfreqmodel.getM_WarningLimit());
		else
			values.putNull("M_WarningLimit");

		if(node.has("M_AlarmLimit") && !node.path("M_AlarmLimit").isNull())
			values.put("M_AlarmLimit", spectrallimitsetfreqmodel.getM_AlarmLimit());
		else
			values.putNull("M_AlarmLimit");

		// RowState fields
		values.put("isNew", false);
		// The stored flags are always written as false. The incoming flags only choose insert,
		// update or delete below.
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", spectrallimitsetfreqmodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", spectrallimitsetfreqmodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(spectrallimitsetfreqmodel.isNew())
			db.insertOrThrow("spectralLimitSetFreq", null, values);
		else if(spectrallimitsetfreqmodel.isChanged()) {
			// A changed row normally keeps its id. A negative oldId means the row still has its
			// local id and must be renumbered.
			int newId, oldId;
			// If the node had no id, the stored value is null and unboxing it throws
			// NullPointerException.
			newId = (int)values.get("SpectralLimitSetFreqID");
			if(values.get("oldId") != null)
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				// The row is found under its local negative id and takes the server id from
				// values. With oldId -5 and server id 120, the row with id -5 becomes id 120, and
				// its oldId becomes NULL.
				newId = oldId;
			}
			db.update("spectralLimitSetFreq", values, "SpectralLimitSetFreqID=?", new String[] {String.valueOf(newId)});
		}
		else if(spectrallimitsetfreqmodel.isDeleted())
			db.delete("spectralLimitSetFreq", "SpectralLimitSetFreqID=?", new String[] {String.valueOf(spectrallimitsetfreqmodel.getSpectralLimitSetFreqID())});
	}

	/** Create or update a row in the "structure" table */
	public static void syncStructure(SQLiteDatabase db, JsonNode node) {
		// A new row goes through replace, so any existing row with the same key is dropped and
		// written again.
		final ContentValues values = new ContentValues();
        StructureModel structuremodel = new StructureModel(node);

		// We need to check if the needed fields are not null
		if(node.has("StructureID") && !node.path("StructureID").isNull())
			values.put("StructureID", structuremodel.getStructureID());
		else
			values.putNull("StructureID");

		if(node.has("ClientID") && !node.path("ClientID").isNull())
			values.put("ClientID", structuremodel.getClientID());
		else
			values.putNull("ClientID");

		if(node.has("ParentID") && !node.path("ParentID").isNull())
			values.put("ParentID", structuremodel.getParentID());
		else
			values.putNull("ParentID");

		if(node.has("StructureStatusID") && !node.path("StructureStatusID").isNull())
			values.put("StructureStatusID", structuremodel.getStructureStatusID());
		else
			values.putNull("StructureStatusID");

		if(node.has("StructureCriticalityID") && !node.path("StructureCriticalityID").isNull())
			values.put("StructureCriticalityID", structuremodel.getStructureCriticalityID());
		else
			values.putNull("StructureCriticalityID");

		if(node.has("Code") && !node.path("Code").isNull())
			values.put("Code", structuremodel.getCode());
		else
			values.putNull("Code");

		if(node.has("Description") && !node.path("Description").isNull())
			values.put("Description", structuremodel.getDescription());
		else
			values.putNull("Description");

		if(node.has("SortOrder") && !node.path("SortOrder").isNull())
			values.put("SortOrder", structuremodel.getSortOrder());
		else
			values.putNull("SortOrder");

		if(node.has("ObjectType") && !node.path("ObjectType").isNull())
			values.put("ObjectType", structuremodel.getObjectType());
		else
			values.putNull("ObjectType");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", structuremodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", structuremodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", structuremodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", structuremodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("AssetClassID") && !node.path("AssetClassID").isNull())
			values.put("AssetClassID", structuremodel.getAssetClassID());
		else
			values.putNull("AssetClassID");

		if(node.has("AssetTypeID") && !node.path("AssetTypeID").isNull())
			values.put("AssetTypeID", structuremodel.getAssetTypeID());
		else
			values.putNull("AssetTypeID");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structuremodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structuremodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structuremodel.isNew())
			db.replace("structure", null, values);
		else if(structuremodel.isChanged()) {
			int newId, oldId;
			// The server id is kept boxed because newId may be replaced by the local id below. The
			// identification rows must get the server id.
			Integer structureId = (Integer) values.get("StructureID");
			newId = structureId;
			if(values.get("oldId") != null)
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			db.update("structure", values, "StructureID=?", new String[] {String.valueOf(newId)});
			// Identification rows that still hold oldId are moved to the server id.
			ContentValues cv = new ContentValues();
			cv.put("StructureID", structureId);
			// Point identifications that still use the old id to the new one
			db.update("structureIdentification",cv,"StructureID=?", new String[] {String.valueOf(oldId)});
		}
		else if(structuremodel.isDeleted())
			db.delete("structure", "StructureID=?", new String[] {String.valueOf(structuremodel.getStructureID())});
	}

	/** Create or update a row in the "structureCriticality" table */
	public static void syncStructureCriticality(SQLiteDatabase db, JsonNode node) {
		final ContentValues values = new ContentValues();
        // Same flow as the other tables. New rows use replace, and changed rows may be renumbered
        // from a negative oldId.
        StructureCriticalityModel structurecriticalitymodel = new StructureCriticalityModel(node);

		// We need to check if the needed fields are not null
		if(node.has("StructureCriticalityID") && !node.path("StructureCriticalityID").isNull())
			values.put("StructureCriticalityID", structurecriticalitymodel.getStructureCriticalityID());
		else
			values.putNull("StructureCriticalityID");

		if(node.has("ClientID") && !node.path("ClientID").isNull())
			values.put("ClientID", structurecriticalitymodel.getClientID());
		else
			values.putNull("ClientID");

		if(node.has("Code") && !node.path("Code").isNull())
			values.put("Code", structurecriticalitymodel.getCode());
		else
			values.putNull("Code");

		if(node.has("Description") && !node.path("Description").isNull())
			values.put("Description", structurecriticalitymodel.getDescription());
		else
			values.putNull("Description");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", structurecriticalitymodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", structurecriticalitymodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", structurecriticalitymodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", structurecriticalitymodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("Color") && !node.path("Color").isNull())
			values.put("Color", structurecriticalitymodel.getColor());
		else
			values.putNull("Color");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structurecriticalitymodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structurecriticalitymodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structurecriticalitymodel.isNew())
			db.replace("structureCriticality", null, values);
		else if(structurecriticalitymodel.isChanged()) {
			int newId, oldId;
			newId = (int)values.get("StructureCriticalityID");
			if(values.get("oldId") != null)
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			db.update("structureCriticality", values, "StructureCriticalityID=?", new String[] {String.valueOf(newId)});
		}
		else if(structurecriticalitymodel.isDeleted())
			db.delete("structureCriticality", "StructureCriticalityID=?", new String[] {String.valueOf(structurecriticalitymodel.getStructureCriticalityID())});
	}

	/** Create or update a row in the "structureData" table */
	public static void syncStructureData(Context context, SQLiteDatabase db, JsonNode node,
                                         ArrayList<File> files, String username) throws IOException {
		// A FileContent token in braces names an uploaded file in files. That file is moved into
		// the media subfolder, and the token is replaced by the resulting path before the row is
		// written.
		final ContentValues values = new ContentValues();
        StructureDataModel structuredatamodel = new StructureDataModel(node);
		// Stays null until an uploaded file with the token's name is moved.
		File newLocation = null;

		// We might have a file, if that's true, let's move it to the media directory
		if(structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty() // Not null or empty
				&& structuredatamodel.getFileContent().startsWith("{") && structuredatamodel.getFileContent().endsWith("}") // We have the token
				&& !"{no}".equals(structuredatamodel.getFileContent())) { // We have an actual filename
			// Uploaded files for this table go into the media directory of username.
			final File folder = StorageUtils.getMediaDirectory(context, username);
			// A token of "{pump.jpg}" gives tmpName "pump.jpg". Only names in braces reach this
			// point, and "{no}" never does.
			final String tmpName = structuredatamodel.getFileContent().substring(1, structuredatamodel.getFileContent().length()-1); // Remove the curly braces

			// Let's go through the file list to find a matching name
			for(final File tmpfile : files) {
				if(tmpfile.getName().equals(tmpName)) {
					// A name that resolves outside the media folder throws here, before any file
					// is deleted or moved.
					final File resizedTmp = resolveInFolder(folder, tmpName);
					// Any existing file with this name in the folder is removed before the move.
					if(resizedTmp.exists())
						FileUtils.delete(resizedTmp);
					newLocation = StorageUtils.moveToDirectory(tmpfile.getPath(), folder);
					break;
				}
			}

			// No uploaded file matched. Any file already in the folder under that name is deleted,
			// and the row still records that path.
			if(newLocation == null) { // Weird, file doesn't exist and we haven't copied it over
				newLocation = resolveInFolder(folder, tmpName);
				if(newLocation.exists())
					FileUtils.delete(newLocation);
			}
			// Let's update the model (we'll need to save the updated information)
			structuredatamodel.setFileContent(newLocation.getPath());
		}

		// We need to check if the needed fields are not null
		if(node.has("StructureDataID") && !node.path("StructureDataID").isNull())
			values.put("StructureDataID", structuredatamodel.getStructureDataID());
		else
			values.putNull("StructureDataID");

		// Null or empty content is stored as NULL. Otherwise the column is written only for new or
		// changed rows whose content is not "{no}". With no key present, the update below leaves
		// the stored FileContent as it is.
		if(structuredatamodel.getFileContent() == null || structuredatamodel.getFileContent().isEmpty())
			values.putNull("FileContent");
		else if((structuredatamodel.isChanged() || structuredatamodel.isNew()) &&
				structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty()
				&& !"{no}".equals(structuredatamodel.getFileContent()))
			values.put("FileContent", structuredatamodel.getFileContent());

		if(node.has("Extension") && !node.path("Extension").isNull())
			values.put("Extension", structuredatamodel.getExtension());
		else
			values.putNull("Extension");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structuredatamodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structuredatamodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structuredatamodel.isNew())
			db.replace("structureData", null, values);
		else if(structuredatamodel.isChanged()) {
			int newId, oldId;
			// Same renumbering rule as the other tables. Only the non-negative case checks for a
			// file to remove.
			newId = (int)values.get("StructureDataID");
			if(values.get("oldId") != null)
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			else {
				// We should retrieve the row in the database and remove the file if it exists
				if(structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty()
						&& structuredatamodel.getFileContent().startsWith("{") && structuredatamodel.getFileContent().endsWith("}")
						&& !"{no}".equals(structuredatamodel.getFileContent())) {
					StructureDataModel structuredata = null;
					try {
						Cursor cursor = null;
						try {
							cursor = db.query("structureData", new StructureDataModel().getProjection(false),
									"StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())},
									null, null, null);
							if(cursor.moveToFirst())
								structuredata = new StructureDataModel(cursor);
						}
						finally {
							if(cursor != null) cursor.close();
						}
					}
					finally {
						if(structuredata != null && structuredata.getFileContent() != null && !structuredata.getFileContent().isEmpty()
								&& !structuredata.getFileContent().startsWith("{") && !structuredata.getFileContent().endsWith("}")) {
							final File currentFile = new File(structuredata.getFileContent());
							if(currentFile.exists()) {
								try {
									FileUtils.delete(currentFile);
								} catch(IOException ioex) {
									ioex.printStackTrace();
									if(!currentFile.delete())
										currentFile.deleteOnExit();
									AppTools.logError(ioex);
								}
							}
						}
					}
				}
			}

			db.update("structureData", values, "StructureDataID=?", new String[] {String.valueOf(newId)});
			// Point identifications that still use the old data id to the new one
			if(oldId < 0) {
				// Each update sets a different column, so each gets its own ContentValues. With
				// oldId -3, every nameplate, photo or sketch reference equal to -3 becomes the
				// server data id.
				ContentValues cv = new ContentValues();
				ContentValues cvP = new ContentValues();
				ContentValues cvS = new ContentValues();
				cv.put("NStructureDataID", structuredatamodel.getStructureDataID());
				cvP.put("PStructureDataID", structuredatamodel.getStructureDataID());
				cvS.put("SStructureDataID", structuredatamodel.getStructureDataID());
				Log.i("SyncHelper", "Updated structure identification nameplates: " + db.update("structureIdentification",cv,"NStructureDataID=?", new String[] {String.valueOf(oldId)}));
				Log.i("SyncHelper", "Updated structure identification photos: " + db.update("structureIdentification",cvP,"PStructureDataID=?", new String[] {String.valueOf(oldId)}));
				Log.i("SyncHelper", "Updated structure identification sketches: " + db.update("structureIdentification",cvS,"SStructureDataID=?", new String[] {String.valueOf(oldId)}));
			}
		}
		else if(structuredatamodel.isDeleted()) {
			// We should retrieve the row in the database and remove the file if it exists
			StructureDataModel structuredata = null;
			// The outer finally also holds the row delete. If the query throws, the row is still
			// deleted and then the exception propagates.
			try {
				Cursor cursor = null;
				try {
					cursor = db.query("structureData", new StructureDataModel().getProjection(false),
							"StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())},
							null, null, null);
					if(cursor.moveToFirst())
						structuredata = new StructureDataModel(cursor);
				}
				finally {
					if(cursor != null) cursor.close();
				}
			}
			finally {
				// Only a stored path that neither starts with "{" nor ends with "}" is treated as
				// a file on disk. Brace tokens and empty content leave the disk untouched.
				if(structuredata != null && structuredata.getFileContent() != null && !structuredata.getFileContent().isEmpty()
						&& !structuredata.getFileContent().startsWith("{") && !structuredata.getFileContent().endsWith("}")) {
					final File currentFile = new File(structuredata.getFileContent());
					Log.i("SyncHelper", "Deleting file: " + currentFile.getName());
					if(currentFile.exists()) {
						// A failed delete falls back to File.delete and then to deleteOnExit. The
						// error is logged and not rethrown, so the row delete still runs.
						try {
							FileUtils.delete(currentFile);
						} catch(IOException ioex) {
							ioex.printStackTrace();
							AppTools.logError(ioex);
							if(!currentFile.delete())
								currentFile.deleteOnExit();
						}
					}
				}

				// The row is removed whether or not a file was found or deleted.
				db.delete("structureData", "StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())});
			}
		}
	}

	/** Resolves a file name inside the given folder, rejecting names that point outside of it */
	private static File resolveInFolder(File folder, String name) throws IOException {
		// Both paths are made canonical, so "..", "." and links are resolved before the prefix
		// test. With folder "/m/media", the name "../x" becomes "/m/x" and is rejected with
		// IOException.
		final File file = new File(folder, name);
		final String base = folder.getCanonicalPath();
		final String path = file.getCanonicalPath();
		// Appending the separator makes a sibling folder with the same prefix fail, for example
		// base "/m/media" against "/m/media2/x". A base that already ends with the separator, such
		// as "/", is used as it is.
		if(!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
			throw new IOException("Invalid file name: " + name);
		return file;
	}

/**
 * This Helper-Class is for saving the data into all tables in internal SQLite-Database.
 * In the sync-methods the json-downloaded data will be stored to the database. There is
 * one sync-method per internal table.
 */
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

/**
 * Routines that write synchronised records from a JSON node into the local
 * database tables.
 */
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

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. The trailing separator keeps a sibling such as "/data/vib2/f" from passing as
     * inside "/data/vib".
     */
    private static boolean isInDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static void syncVibSignalProcessingSet(SQLiteDatabase db, JsonNode jNode) {
        ContentValues cv = new ContentValues();
        VibSignalProcessingSetModel model = new VibSignalProcessingSetModel(jNode);

        // Every column is written, even when absent. A key that is missing or JSON null becomes
        // SQL NULL, so an update clears a column the server omitted.
        if (jNode.has("VibSignalProcessingSetID") && !jNode.path("VibSignalProcessingSetID").isNull())
            cv.put("VibSignalProcessingSetID", model.getVibSignalProcessingSetID());
        else
            cv.putNull("VibSignalProcessingSetID");
        if (jNode.has("ClientID") && !jNode.path("ClientID").isNull())
            cv.put("ClientID", model.getClientID());
        else
            cv.putNull("ClientID");
        if (jNode.has("Title") && !jNode.path("Title").isNull())
            cv.put("Title", model.getTitle());
        else
            cv.putNull("Title");
        if (jNode.has("Description") && !jNode.path("Description").isNull())
            cv.put("Description", model.getDescription());
        else
            cv.putNull("Description");
        if (jNode.has("SensorType") && !jNode.path("SensorType").isNull())
            cv.put("SensorType", model.getSensorType());
        else
            cv.putNull("SensorType");
        if (jNode.has("RecorderMode") && !jNode.path("RecorderMode").isNull())
            cv.put("RecorderMode", model.getRecorderMode());
        else
            cv.putNull("RecorderMode");
        if (jNode.has("NumAverages") && !jNode.path("NumAverages").isNull())
            cv.put("NumAverages", model.getNumAverages());
        else
            cv.putNull("NumAverages");
        if (jNode.has("PercentOverlap") && !jNode.path("PercentOverlap").isNull())
            cv.put("PercentOverlap", model.getPercentOverlap());
        else
            cv.putNull("PercentOverlap");
        if (jNode.has("AveragingMethod") && !jNode.path("AveragingMethod").isNull())
            cv.put("AveragingMethod", model.getAveragingMethod());
        else
            cv.putNull("AveragingMethod");
        if (jNode.has("HPFilter") && !jNode.path("HPFilter").isNull())
            cv.put("HPFilter", model.getHPFilter());
        else
            cv.putNull("HPFilter");
        if (jNode.has("DemodHPFilter") && !jNode.path("DemodHPFilter").isNull())
            cv.put("DemodHPFilter", model.getDemodHPFilter());
        else
            cv.putNull("DemodHPFilter");
        if (jNode.has("DemodLPFilter") && !jNode.path("DemodLPFilter").isNull())
            cv.put("DemodLPFilter", model.getDemodLPFilter());
        else
            cv.putNull("DemodLPFilter");
        if (jNode.has("Fmax") && !jNode.path("Fmax").isNull())
            cv.put("Fmax", model.getFmax());
        else
            cv.putNull("Fmax");
        if (jNode.has("Unit") && !jNode.path("Unit").isNull())
            cv.put("Unit", model.getUnit());
        else
            cv.putNull("Unit");
        if (jNode.has("Lines") && !jNode.path("Lines").isNull())
            cv.put("Lines", model.getLines());
        else
            cv.putNull("Lines");
        if (jNode.has("RecordingTime") && !jNode.path("RecordingTime").isNull())
            cv.put("RecordingTime", model.getRecordingTime());
        else
            cv.putNull("RecordingTime");
        if (jNode.has("CreatedBy") && !jNode.path("CreatedBy").isNull())
            cv.put("CreatedBy", model.getCreatedBy());
        else
            cv.putNull("CreatedBy");
        if (jNode.has("CreatedOn") && !jNode.path("CreatedOn").isNull())
            cv.put("CreatedOn", model.getCreatedOn().getTime());
        else
            cv.putNull("CreatedOn");
        if (jNode.has("LastEditedBy") && !jNode.path("LastEditedBy").isNull())
            cv.put("LastEditedBy", model.getLastEditedBy());
        else
            cv.putNull("LastEditedBy");
        if (jNode.has("LastEditedOn") && !jNode.path("LastEditedOn").isNull())
            cv.put("LastEditedOn", model.getLastEditedOn().getTime());
        else
            cv.putNull("LastEditedOn");
        // Unlike the other columns, a missing AmplitudeType is stored as 0, not NULL.
        if (jNode.has("AmplitudeType") && !jNode.path("AmplitudeType").isNull())
            cv.put("AmplitudeType", model.getAmplitudeType());
        else
            cv.put("AmplitudeType", (short) 0);
        // The stored row always has all change flags cleared, whatever flags the incoming model
        // carries. Those flags only choose the action below.
        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());
        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        // isNew is checked before isChanged and isDeleted, so only one action runs. A record with
        // no flag set writes nothing.
        if (model.isNew()) {
            // Replace inserts the row, or overwrites an existing row that has the same key.
            db.replace("vibSignalProcessingSet", null, cv);
        } else if (model.isChanged()) {
            // A changed record must carry an id, because unboxing a NULL value here throws.
            int vibSignalProcessingSetID = (int) cv.get("VibSignalProcessingSetID");
            int oldId = cv.get("oldId") != null ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                // The update below targets the local negative id, while cv still carries the
                // server id. For example, a local row -5 synced as 120 is rewritten from
                // VibSignalProcessingSetID -5 to 120, with oldId set to NULL.
                cv.remove("oldId");
                cv.putNull("oldId");
                vibSignalProcessingSetID = oldId;
            }

            db.update("vibSignalProcessingSet", cv, "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibSignalProcessingSetID)});

        } else if (model.isDeleted()) {
            // Only the set row is deleted here. No related rows are touched.
            db.delete("vibSignalProcessingSet", "VibSignalProcessingSetID=?", new String[]{String.valueOf(model.getVibSignalProcessingSetID())});
        }

    }

    public static void syncVibValue(SQLiteDatabase db, JsonNode jNode) {
        ContentValues cv = new ContentValues();
        VibValueModel model = new VibValueModel(jNode);

        if (jNode.has("VibValueID") && !jNode.path("VibValueID").isNull())
            cv.put("VibValueID", model.getVibValueID());
        else
            cv.putNull("VibValueID");
        if (jNode.has("ParameterValueInstanceID") && !jNode.path("ParameterValueInstanceID").isNull())
            cv.put("ParameterValueInstanceID", model.getParameterValueInstanceID());
        else
            cv.putNull("ParameterValueInstanceID");
        if (jNode.has("RouteStructureTaskParameterID") && !jNode.path("RouteStructureTaskParameterID").isNull())
            cv.put("RouteStructureTaskParameterID", model.getRouteStructureTaskParameterID());
        else
            cv.putNull("RouteStructureTaskParameterID");
        if (jNode.has("DCOffset") && !jNode.path("DCOffset").isNull())
            cv.put("DCOffset", model.getDCOffset());
        else
            cv.putNull("DCOffset");
        if (jNode.has("ISO") && !jNode.path("ISO").isNull())
            cv.put("ISO", model.getISO());
        else
            cv.putNull("ISO");
        if (jNode.has("RSx1") && !jNode.path("RSx1").isNull())
            cv.put("RSx1", model.getRSx1());
        else
            cv.putNull("RSx1");
        if (jNode.has("RSx2") && !jNode.path("RSx2").isNull())
            cv.put("RSx2", model.getRSx2());
        else
            cv.putNull("RSx2");
        if (jNode.has("RSx4") && !jNode.path("RSx4").isNull())
            cv.put("RSx4", model.getRSx4());
        else
            cv.putNull("RSx4");
        if (jNode.has("RSx5") && !jNode.path("RSx5").isNull())
            cv.put("RSx5", model.getRSx5());
        else
            cv.putNull("RSx5");
        if (jNode.has("RSx6") && !jNode.path("RSx6").isNull())
            cv.put("RSx6", model.getRSx6());
        else
            cv.putNull("RSx6");
        if (jNode.has("RSxH1") && !jNode.path("RSxH1").isNull())
            cv.put("RSxH1", model.getRSxH1());
        else
            cv.putNull("RSxH1");
        if (jNode.has("RSxH2") && !jNode.path("RSxH2").isNull())
            cv.put("RSxH2", model.getRSxH2());
        else
            cv.putNull("RSxH2");
        if (jNode.has("Carpet") && !jNode.path("Carpet").isNull())
            cv.put("Carpet", model.getCarpet());
        else
            cv.putNull("Carpet");
        if (jNode.has("NSE") && !jNode.path("NSE").isNull())
            cv.put("NSE", model.getNSE());
        else
            cv.putNull("NSE");
        if (jNode.has("IRDx1") && !jNode.path("IRDx1").isNull())
            cv.put("IRDx1", model.getIRDx1());
        else
            cv.putNull("IRDx1");
        if (jNode.has("IRDx2") && !jNode.path("IRDx2").isNull())
            cv.put("IRDx2", model.getIRDx2());
        else
            cv.putNull("IRDx2");
        if (jNode.has("gHF") && !jNode.path("gHF").isNull())
            cv.put("gHF", model.getgHF());
        else
            cv.putNull("gHF");
        if (jNode.has("RMSAcceleration") && !jNode.path("RMSAcceleration").isNull())
            cv.put("RMSAcceleration", model.getRMSAcceleration());
        else
            cv.putNull("RMSAcceleration");
        if (jNode.has("RMSVelocity") && !jNode.path("RMSVelocity").isNull())
            cv.put("RMSVelocity", model.getRMSVelocity());
        else
            cv.putNull("RMSVelocity");
        if (jNode.has("RMSDemodulation") && !jNode.path("RMSDemodulation").isNull())
            cv.put("RMSDemodulation", model.getRMSDemodulation());
        else
            cv.putNull("RMSDemodulation");
        if (jNode.has("Comment") && !jNode.path("Comment").isNull())
            cv.put("Comment", model.getComment());
        else
            cv.putNull("Comment");
        if (jNode.has("CollectedOn") && !jNode.path("CollectedOn").isNull())
            cv.put("CollectedOn", model.getCollectedOn().getTime());
        else
            cv.putNull("CollectedOn");
        if (jNode.has("CollectedBy") && !jNode.path("CollectedBy").isNull())
            cv.put("CollectedBy", model.getCollectedBy());
        else
            cv.putNull("CollectedBy");
        if (jNode.has("APeakFrequency") && !jNode.path("APeakFrequency").isNull())
            cv.put("APeakFrequency", model.getAPeakFrequency());
        else
            cv.putNull("APeakFrequency");
        if (jNode.has("AClasificationDesc") && !jNode.path("AClasificationDesc").isNull())
            cv.put("AClasificationDesc", model.getAClasificationDesc());
        else
            cv.putNull("AClasificationDesc");
        if (jNode.has("AClasificationColor") && !jNode.path("AClasificationColor").isNull())
            cv.put("AClasificationColor", model.getAClasificationColor());
        else
            cv.putNull("AClasificationColor");
        if (jNode.has("VPeakFrequency") && !jNode.path("VPeakFrequency").isNull())
            cv.put("VPeakFrequency", model.getVPeakFrequency());
        else
            cv.putNull("VPeakFrequency");
        if (jNode.has("VClasificationDesc") && !jNode.path("VClasificationDesc").isNull())
            cv.put("VClasificationDesc", model.getVClasificationDesc());
        else
            cv.putNull("VClasificationDesc");
        if (jNode.has("VClasificationColor") && !jNode.path("VClasificationColor").isNull())
            cv.put("VClasificationColor", model.getVClasificationColor());
        else
            cv.putNull("VClasificationColor");
        if (jNode.has("DPeakFrequency") && !jNode.path("DPeakFrequency").isNull())
            cv.put("DPeakFrequency", model.getDPeakFrequency());
        else
            cv.putNull("DPeakFrequency");
        if (jNode.has("DClasificationDesc") && !jNode.path("DClasificationDesc").isNull())
            cv.put("DClasificationDesc", model.getDClasificationDesc());
        else
            cv.putNull("DClasificationDesc");
        if (jNode.has("DClasificationColor") && !jNode.path("DClasificationColor").isNull())
            cv.put("DClasificationColor", model.getDClasificationColor());
        else
            cv.putNull("DClasificationColor");

        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());

        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        if (model.isNew()) {
            db.replace("vibValue", null, cv);
        } else if (model.isChanged()) {
            int vibValueID = (int) cv.get("VibValueID");
            int oldId = cv.get("oldId") != null ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                // The row keeps its local id -5 until this update rewrites it to the server id, so
                // vibValueID still holds -5 for the data rows below.
                cv.remove("oldId");
                cv.putNull("oldId");
                vibValueID = oldId;
            }

            db.update("vibValue", cv, "VibValueID=?", new String[]{String.valueOf(vibValueID)});

            // Point the data rows of the old id to the synced id
            ContentValues vvd = new ContentValues();
            vvd.put("VibValueID", model.getVibValueID());
            db.update("vibValueData", vvd, "VibValueID=?", new String[]{String.valueOf(vibValueID)});

        } else if (model.isDeleted()) {
            // Data rows are removed before their parent so none is left pointing at a deleted
            // vibValue.
            db.delete("vibValueData", "VibValueID=?", new String[]{String.valueOf(model.getVibValueID())});
            db.delete("vibValue", "VibValueID=?", new String[]{String.valueOf(model.getVibValueID())});
        }
    }

    /**
     * Applies one vibValueData record from the server. files holds the downloaded files, matched
     * by name. Throws IOException for a data file name that resolves outside the vib directory.
     */
    public static void syncVibValueData(Context context, SQLiteDatabase db, JsonNode jNode, ArrayList<File> files, String username) throws IOException {
        ContentValues cv = new ContentValues();
        VibValueDataModel model = new VibValueDataModel(jNode);

        // "{name}" refers to a downloaded file that is moved into the vib directory
        if (model.getDataContent() != null && !model.getDataContent().isEmpty() && model.getDataContent().startsWith("{") && model.getDataContent().endsWith("}") && !"{no}".equals(model.getDataContent())) {

            File temp = StorageUtils.getVibDirectory(context, username);
            // Strips the braces, so "{a1.dat}" becomes "a1.dat".
            String name = model.getDataContent().substring(1, model.getDataContent().length() - 1);

            File file = null;

            // The first downloaded file with exactly this name is used. If none matches, file
            // stays null.
            for (File f : files) {
                if (f.getName().equals(name)) {
                    file = f;
                    break;
                }
            }

            File move = new File(temp, name);
            // The canonical-path check runs before anything is deleted, so a name such as "../x"
            // that resolves outside the vib directory throws before a file is removed or a row is
            // written.
            if (!isInDirectory(temp, move))
                throw new IOException("Invalid data file name: " + name);
            // An existing file at the target is removed first so the move does not collide with
            // it.
            if (move.exists())
                FileUtils.forceDelete(move);

            // If no downloaded file matched, move stays the path under the vib directory and is
            // still stored as the content.
            if (file != null)
                move = StorageUtils.moveToDirectory(file.getPath(), temp);

            // From here on, DataContent is a file path rather than the "{name}" form.
            model.setDataContent(move.getPath());

        }

        if (jNode.has("VibValueDataID") && !jNode.path("VibValueDataID").isNull())
            cv.put("VibValueDataID", model.getVibValueDataID());
        else
            cv.putNull("VibValueDataID");
        if (jNode.has("VibValueID") && !jNode.path("VibValueID").isNull())
            cv.put("VibValueID", model.getVibValueID());
        else
            cv.putNull("VibValueID");
        if (jNode.has("DataType") && !jNode.path("DataType").isNull())
            cv.put("DataType", model.getDataType());
        else
            cv.putNull("DataType");
        // DataContent is set only for new or changed records with real content. For an update
        // without it, the stored column keeps its old value instead of being set to NULL.
        if ((model.isChanged() || model.isNew()) && model.getDataContent() != null && !model.getDataContent().isEmpty() && !"{no}".equals(model.getDataContent()))
            cv.put("DataContent", model.getDataContent());
        if (jNode.has("CollectedOn") && !jNode.path("CollectedOn").isNull())
            cv.put("CollectedOn", model.getCollectedOn().getTime());
        else
            cv.putNull("CollectedOn");
        if (jNode.has("CollectedBy") && !jNode.path("CollectedBy").isNull())
            cv.put("CollectedBy", model.getCollectedBy());
        else
            cv.putNull("CollectedBy");

        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());

        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        // Holds the stored row, read before it is overwritten or deleted, so its file can be
        // removed.
        VibValueDataModel vvd = null;

        if (model.isNew()) {
            db.replace("vibValueData", null, cv);
        } else if (model.isChanged()) {
            int vibValueDataID = (int) cv.get("VibValueDataID");
            int oldId = cv.get("oldId") != null ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                cv.remove("oldId");
                cv.putNull("oldId");
                vibValueDataID = oldId;
            } else if (model.getDataContent() != null && !model.getDataContent().isEmpty() && model.getDataContent().startsWith("{") && model.getDataContent().endsWith("}") && !"{no}".equals(model.getDataContent())) {
                // Remove the file of the stored row before it is replaced
                try (Cursor c = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())}, null, null, null)) {
                    if (c.moveToFirst()) {
                        vvd = new VibValueDataModel(c);
                    }
                } finally {
                    // A stored value that starts with "{" or ends with "}" is treated as a
                    // placeholder and its file is left on disk.
                    if (vvd != null && vvd.getDataContent() != null && !vvd.getDataContent().isEmpty() && !vvd.getDataContent().startsWith("{") && !vvd.getDataContent().endsWith("}")) {
                        File f = new File(vvd.getDataContent());
                        if (f.exists()) {
                            // A failed delete is logged and does not stop the sync. The plain
                            // delete is tried next, and if that also fails, the file is removed on
                            // exit.
                            try {
                                FileUtils.forceDelete(f);
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (!f.delete())
                                    f.deleteOnExit();
                                AppTools.logError(e);
                            }
                        }
                    }
                }
            }

            db.update("vibValueData", cv, "VibValueDataID=?", new String[]{String.valueOf(vibValueDataID)});

        } else if (model.isDeleted()) {
            // The stored row is read by the server id to find the file path before the row goes
            // away.
            try (Cursor c = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())}, null, null, null)) {
                if (c.moveToFirst()) {
                    vvd = new VibValueDataModel(c);
                }
            } finally {
                if (vvd != null && vvd.getDataContent() != null && !vvd.getDataContent().isEmpty() && !vvd.getDataContent().startsWith("{") && !vvd.getDataContent().endsWith("}")) {
                    File f = new File(vvd.getDataContent());
                    Log.i("SyncHelper", "Deleting file: " + f.getName());
                    if (f.exists()) {
                        try {
                            FileUtils.forceDelete(f);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppTools.logError(e);
                            if (!f.delete())
                                f.deleteOnExit();
                        }
                    }
                }

                // Inside finally, the row is deleted even when its file could not be deleted.
                db.delete("vibValueData", "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())});
            }
        }
    }

}

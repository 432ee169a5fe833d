package eu.soldenix.vibcloud_pro.services.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fileutil.FileExtensions;
import fileutil.FileUtils;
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
                                    model.setFileContent("{" + FileExtensions.encodePath(f.getPath()) + "}");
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
                                    model.setImageData("{" + FileExtensions.encodePath(f.getPath()) + "}");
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
                                    model.setDataContent("{" + FileExtensions.encodePath(f.getPath()) + "}");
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

            Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null);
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
                                dataModel.setDataContent("{" + FileExtensions.encodePath(f.getPath()) + "}");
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
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSON().toString()));
                        } else {
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSONOnlyIDs().toString()));
                        }
                    }

                    jsonGenerator.writeEndArray();
                }
            }
            cursor.close();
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

            Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null);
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
                                dataModel.setFileContent("{" + FileExtensions.encodePath(f.getPath()) + "}");
                            }
                        }

                        if (!firstRow)
                            jsonGenerator.writeRaw(",");

                        firstRow = false;
                        //unchanged rows are sent with their IDs only
                        if (dataModel.isNew() || dataModel.isChanged() || dataModel.isDeleted() || dataModel.getStructureDataID() < 0) {
                            dataModel.setRowVer((long) 1);
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSON().toString()));
                        } else {
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSONOnlyIDs().toString()));
                        }
                    }

                    jsonGenerator.writeEndArray();
                }
            }
            cursor.close();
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

            Cursor cursor = db.query(tableName, dataModel.getProjection(false), null, null, null, null, null);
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
                                    dataModel.setImageData("{" + FileExtensions.encodePath(f.getPath()) + "}");
                                }
                            }
                        }

                        if (!firstRow)
                            jsonGenerator.writeRaw(",");

                        firstRow = false;
                        //unchanged rows are sent with their IDs only
                        if (dataModel.isNew() || dataModel.isChanged() || dataModel.isDeleted()) {
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSON().toString()));
                        } else {
                            jsonGenerator.writeRaw(SafeTextFilter.safeFilter(dataModel.toJSONOnlyIDs().toString()));
                        }
                    }

                    jsonGenerator.writeEndArray();
                }
            }
            cursor.close();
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
            String ext = "." + ("." + FileExtensions.getExtension(sourcePath)).replace(".", "");
            File targetTempFile = AppTools.createTempFile("client_" + FileExtensions.getBaseName(sourcePath), ext, targetFile);

            FileUtils.copyFile(sourceFile, targetTempFile);
            resultFile = targetTempFile;
        } else {
            resultFile = null;
        }

        return resultFile;
    }

}

package eu.soldenix.vibcloud_pro.services.sync;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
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

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.SafeTextFilter;

/**
 * Exports the local user tables for syncing: each method writes one table to path +
 * "table_<name>.json" as a single JSON array and returns that file. All methods are static
 * synchronized, so they share the SyncHelper.class lock and only one export runs at a time.
 */
class SyncHelper {

    //local user syncing tables

    //asset type
    private static synchronized File getDataForSync_AssetType(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports assetType and returns the file, or null when the table has no rows. path is
        // joined to the file name without a separator, so it must already end with one.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("assetType", new AssetTypeModel().getProjection(false), null, null, null, null, null);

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
                mCursor.close();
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
    private static synchronized File getDataForSync_AssetClass(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Same export as for assetType, reading assetClass into table_assetClass.json, with null
        // on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("assetClass", new AssetClassModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_AssignedInspection(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports assignedInspection into table_assignedInspection.json. Unlike the plain flag
        // rule, a negative ID also forces a full record.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("assignedInspection", new AssignedInspectionModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_Client(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports client into table_client.json, using the same negative-ID rule as
        // assignedInspection.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("client", new ClientModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_DefAssetClassClient(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports defAssetClassClient into table_defAssetClassClient.json, with null on an empty
        // table.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("defAssetClassClient", new DefAssetClassClientModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_DefCriticalityClient(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports defCriticalityClient into table_defCriticalityClient.json, with null on an empty
        // table.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("defCriticalityClient", new DefCriticalityClientModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_GCFValue(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports gcfValue into table_gcfValue.json, with null on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("gcfValue", new GCFValueModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_FailtFrequency(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports failtFrequency into table_failtFrequency.json, with null on an empty table.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("failtFrequency", new FailtFrequencyModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    public static synchronized File getDataForSync_GCFrequency(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports gcFrequency into table_gcFrequency.json. This is the only export here declared
        // public; the others can only be called inside this class.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("gcFrequency", new GCFrequencyModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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
    private static synchronized File getDataForSync_DateTimeValue(Context appActivity, AccountsModel accountsModel, String path) throws IOException {
        // Exports dateTimeValue into table_dateTimeValue.json, using the same negative-ID rule as
        // assignedInspection and client.
        File file = null;
        UserBLL bll = new UserBLL(appActivity, accountsModel);
        try {
            try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
                Cursor mCursor = db.query("dateTimeValue", new DateTimeValueModel().getProjection(false), null, null, null, null, null);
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
                mCursor.close();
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

}

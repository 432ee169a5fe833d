package eu.soldenix.vibcloud_pro.services.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureStatusModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.TextValueModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitModel;
import eu.soldenix.vibcloud_pro.databases.model.UnitTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.SafeTextFilter;

/**
 * Exports tables of one account's user database to JSON files for sync, one file per table, named
 * "table_<table>.json". Every method is static synchronized, so all of them share the class lock
 * and only one export runs at a time, whichever table it reads.
 */
class SyncHelper {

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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            // No selection or ordering, so all rows are exported in whatever order SQLite returns
            // them.
            Cursor cursor = db.query("structureStatus", new StructureStatusModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("structureTask", new StructureTaskModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("structureTaskNumParamLimit", new StructureTaskNumParamLimitModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("structureTaskParameter", new StructureTaskParameterModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("structureTaskVibParameter", new StructureTaskVibParameterModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("textValue", new TextValueModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("unit", new UnitModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("unitType", new UnitTypeModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
        try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {
            Cursor cursor = db.query("userData", new UserDataModel().getProjection(false), null, null, null, null, null);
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
            cursor.close();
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
}

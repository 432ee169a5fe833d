package eu.soldenix.vibcloud_pro.services.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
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

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.SafeTextFilter;

// Sync export methods that write one table each to a JSON file under the given path prefix,
// using the account's database. They return null when the table is empty.
class SyncHelper {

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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                // The whole table is read with no filter or ordering, so rows appear in the file
                // in whatever order SQLite returns them.
                Cursor cursor = db.query("structureGCFrequency", new StructureGCFrequencyModel().getProjection(false), null, null, null, null, null);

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
                // The cursor is closed here, before the surrounding block closes the database it
                // reads from.
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("signatureValue", new SignatureValueModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("routeStructureTask", new RouteStructureTaskModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("routeStructureTaskParameter", new RouteStructureTaskParameterModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("spectralLimitSetFreq", new SpectralLimitSetFreqModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("spectralLimitSet", new SpectralLimitSetModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("structure", new StructureModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("structureCriticality", new StructureCriticalityModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("structureFaultFrequency", new StructureFaultFrequencyModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
            try (SQLiteDatabase db = userBLL.getDBHelper().getWritableDatabase()) {

                Cursor cursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), null, null, null, null, null);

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
                cursor.close();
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
}

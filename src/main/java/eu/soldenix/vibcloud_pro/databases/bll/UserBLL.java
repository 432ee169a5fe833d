/*
 * Reads and writes a per-account SQLite database of inspection routes, structures, collected
 * parameter values and vibration measurements. The constructor builds the database file name from
 * the server type and the account's user name and creates a DbHelper for it. Most public methods
 * then take a writable connection from that helper, run their queries or updates, and close the
 * helper in a finally block; a few go through open(), the shared mDatabase field and close()
 * instead. Rows created by this class get negative IDs one below the current minimum, and the
 * isNew, isChanged, isDeleted and RowVer columns record local changes: deleting a negative-ID row
 * usually removes it, while a positive-ID row is usually only flagged. Readers turn cursor rows
 * into model objects, often through a ColumnIndexCache, and the ForSync readers select rows by
 * those flags.
 */
package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.FilenameUtils;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.VibValueInstancesItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.helpers.ActivityHelper;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.StorageUtils;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.AssignedInspectionModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.databases.model.FailtFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFValueModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import app.dashboard.DashboardData;
import app.reports.DailyCollection;
import app.reports.StructureCollectionSummary;
import java.util.Collections;
import java.util.Hashtable;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.ResponseListItem;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetFreqModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetModel;
import java.math.BigInteger;
import data.StructureIdentificationData;
import eu.soldenix.vibcloud_pro.databases.model.DefAssetClassClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DefCriticalityClientModel;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.tasks.task_data.StructureData;
import data.VibMeasurementData;
import android.database.sqlite.SQLiteDatabaseLockedException;
import eu.soldenix.vibcloud_pro.StructureIdentificationActivity;
import java.util.Calendar;
import android.util.Log;
import eu.soldenix.vibcloud_pro.databases.UserTables;

/**
 * One instance is tied to one database file for one account. The synchronized methods lock this
 * instance, so they serialize calls made through it but not calls made through another UserBLL on
 * the same file.
 */
public class UserBLL {

    private static final String TAG = "UserBLL";

    /**
     * Created once in init and never replaced; getDBHelper() hands out this same object.
     */
    private DbHelper mDbHelper;
    /**
     * Set only by open() and read by the five methods that call open() first:
     * getParameterValueInstanceListPerParameter, getUserDataForAccount, getUserIDForAccount,
     * getVibValueInstanceItemsPerTask and insertUpdateUserData. close() does not clear it, so it
     * must only be used after an open() in the same call.
     */
    private SQLiteDatabase mDatabase;
    /**
     * File name built in init, e.g. "prod_a_b.db"; it is only read back through getDBName().
     */
    private String mDBName;
    /**
     * Used only by readTextFile, to open files from the app's assets.
     */
    private Context mContext;


    /**
     * Copies the image fields of a list row into its existing imageValue row and marks the row
     * changed. The MIME type and extension are derived from the stored file path, and the
     * collecting user comes from the account's userData row only when a collection time is
     * present, so an image without CollectedOn is saved with CollectedBy NULL.
     */
    public synchronized void saveImageValue(RouteStructureParamListItem obj, AccountsModel forAccount) {
        // The try-with-resources closes this connection before the finally closes the helper; that
        // two-step shutdown recurs through the class, and a helper close failure is logged and
        // swallowed.
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            UserDataModel user = null;
            if (obj.getImageCollectedOn() != null) {
                // forAccount is dereferenced only on this branch, so a null account is tolerated
                // when no collection time is set.
                user = getUserData(database, forAccount.getId());
            }

            ContentValues cv = new ContentValues();
            String contentType = null;
            String ext = null;
            // An empty path counts as no image: ImageData is written NULL and contentType and ext
            // stay null, which also nulls ContentType and Extension below. For a path such as
            // "/files/p1.jpg", FilenameUtils.getExtension yields "jpg", and the content type comes
            // from StorageUtils.getMimeType on that File.
            if (obj.getImageData() != null && !obj.getImageData().isEmpty()) {
                cv.put("ImageData", obj.getImageData());
                contentType = StorageUtils.getMimeType(new File(obj.getImageData()));
                ext = FilenameUtils.getExtension(obj.getImageData());
            } else {
                cv.putNull("ImageData");
            }

            if (obj.getImageCollectedOn() != null) {
                cv.put("CollectedOn", obj.getImageCollectedOn().getTime());
            } else {
                cv.putNull("CollectedOn");
            }

            // user is also null when the account has no userData row, so CollectedBy can be NULL
            // even when CollectedOn is set.
            if (user == null) {
                cv.putNull("CollectedBy");
            } else {
                cv.put("CollectedBy", user.getUserID());
            }

            if (contentType == null) {
                cv.putNull("ContentType");
            } else {
                cv.put("ContentType", contentType);
            }

            if (ext == null) {
                cv.putNull("Extension");
            } else {
                cv.put("Extension", ext);
            }

            // An empty comment is stored as NULL rather than as an empty string, the same
            // treatment an empty path gets above.
            if (obj.getImageComment() != null && !obj.getImageComment().isEmpty()) {
                cv.put("Comment", obj.getImageComment());
            } else {
                cv.putNull("Comment");
            }

            //always
            cv.put("isChanged", true);
            // These flags are written whatever the row's current state: isNew becomes false, oldId
            // is cleared and RowVer goes back to 1 on every save.
            cv.put("isNew", false);
            cv.put("isDeleted", false);
            cv.putNull("oldId");
            cv.put("RowVer", 1);

            // Only an existing row is changed; if no imageValue row has this ID, the update
            // affects nothing and no row is inserted.
            database.update("imageValue",
                    cv,
                    "ImageValueID=?",
                    new String[]{String.valueOf(obj.getImageValueId())});
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }

    /**
     * Writes whatever columns ImageValueModel.getContentValues() supplies, keyed by the model's
     * ImageValueID. Unlike the list-item overload it sets no flags and resolves no user, so the
     * model has to carry those values already.
     */
    public synchronized void saveImageValue(ImageValueModel obj) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            database.update("imageValue",
                    obj.getContentValues(),
                    "ImageValueID=?",
                    new String[]{String.valueOf(obj.getImageValueID())});
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }


    /**
     * Removes one structureData row and the file it points to, using the caller's connection
     * without closing it. The row is read first because its FileContent path is needed after the
     * delete; an unknown ID leaves both the table and the disk untouched.
     */
    private void deleteStructureData(SQLiteDatabase database, int structureDataId) {
        StructureDataModel structureData = null;
        try (Cursor cursor = database.query("structureData",
                new StructureDataModel().getProjection(false),
                "StructureDataID=?",
                new String[]{String.valueOf(structureDataId)}, null, null, null)) {

            if (cursor.moveToFirst()) {
                structureData = new StructureDataModel(cursor);
            }
        }

        if (structureData != null) {
            database.delete("structureData",
                    "StructureDataID=?",
                    new String[]{String.valueOf(structureData.getStructureDataID())});
            // The file is removed only after its row; a NULL or empty FileContent means there is
            // no file to remove.
            if (structureData.getFileContent() != null && !structureData.getFileContent().isEmpty()) {
                File file = new File(structureData.getFileContent());
                if (file.exists()) {
                    // A file that cannot be deleted now is registered with deleteOnExit, which
                    // removes it when the Java VM exits normally; the row is gone either way.
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }

    }




    /**
     * Returns the first assetClass row with this ID, or null. The caller's indexCache is handed to
     * the model, so repeated calls in a loop share one cache; the caller owns and closes the
     * connection.
     */
    private synchronized AssetClassModel getAssetClassByAssetClassID(SQLiteDatabase database,
                                                                     ColumnIndexCache indexCache,
                                                                     int assetClassId) {
        AssetClassModel result = null;
        try (Cursor cursor = database.query("assetClass",
                new AssetClassModel().getProjection(false),
                "AssetClassID=?",
                new String[]{String.valueOf(assetClassId)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                result = new AssetClassModel(cursor, indexCache);
            }
        }

        return result;
    }

    /**
     * Lists the asset types of one class that are not already in existingAssetTypes, compared
     * through List.contains and so through AssetTypeModel's equals. Only the passed list is
     * checked, not rows from this same query, and the list is not modified here; the caller adds
     * the result to it, so a type listed for an earlier class is skipped for later ones.
     */
    private synchronized ArrayList<AssetTypeModel> getAssetTypePerAssetClassDistinct(SQLiteDatabase database,
                                                                                     ColumnIndexCache indexCache,
                                                                                     int assetClassId,
                                                                                     List<AssetTypeModel> existingAssetTypes) {
        ArrayList<AssetTypeModel> result = new ArrayList<>();

        try (Cursor cursor = database.query("assetType",

                new AssetTypeModel().getProjection(false),
                "AssetClassID=?",
                new String[]{String.valueOf(assetClassId)}, null, null, null)) {

            while (cursor.moveToNext()) {
                AssetTypeModel assetType = new AssetTypeModel(cursor, indexCache);

                if (!existingAssetTypes.contains(assetType)) {
                    result.add(assetType);
                }
            }
        }

        return result;
    }

    /**
     * Appends the Description of a structure and then of each ancestor by following ParentID, one
     * query per level, so the list runs from the structure itself up to its root. Example: Pump
     * under Line under Site gives [Pump, Line, Site]. The walk stops at a NULL ParentID or at an
     * ID with no row; the caller owns the connection.
     */
    private void getStructureDescriptionTree(SQLiteDatabase database,
                                             int structureId,
                                             ArrayList<String> tree) {
        Integer parentID = null;
        try (Cursor cursor = database.rawQuery("SELECT ParentID, Description FROM Structure WHERE StructureID = ?",
                new String[]{String.valueOf(structureId)},
                null)) {

            if (cursor.moveToFirst()) {
                // ParentID is read only when it is not NULL; leaving parentID null is what ends
                // the recursion.
                if (!cursor.isNull(0)) {
                    parentID = cursor.getInt(0);
                }
                tree.add(cursor.getString(1));
            }
        }

        if (parentID != null) {
            getStructureDescriptionTree(database, parentID, tree);
        }
    }





    /**
     * Looks up the userData row of an account on the caller's connection and returns the first
     * match, or null when the account has none.
     */
    private UserDataModel getUserData(SQLiteDatabase database, int accountId) {
        UserDataModel result = null;

        try (Cursor cursor = database.query("userData",
                new UserDataModel().getProjection(false),
                "AccountsID=?",
                new String[]{String.valueOf(accountId)}, null, null, null)) {

            if (cursor.moveToFirst()) {
                result = new UserDataModel(cursor);
            }
        }

        return result;
    }

    /**
     * Only the account's username is used; it decides which database file this instance works on.
     */
    public UserBLL(Context context, AccountsModel account) {
        init(context, account.getUsername());
    }

    /**
     * Builds the file name as region prefix, environment and user name. Server type "AU" gets no
     * prefix and any other type gets "<type>_". Runs of characters other than letters and digits
     * become "_", and the whole name is lower-cased, so user "a.b@c" on an "XX" server yields
     * "xx_prod_a_b_c.db", and users "a.b" and "a-b" map to the same file.
     */
    private void init(Context context, String userName) {
        ActivityHelper helper = new ActivityHelper(context);
        String regionPrefix = helper.getServerType();
        if ("AU".equals(regionPrefix)) {
            regionPrefix = "";
        } else {
            regionPrefix += "_";
        }

        String environment = "PROD";

        // The environment is the fixed text "PROD", which passes through the same replacement as
        // the user name unchanged.
        environment = environment.replaceAll("[^a-zA-Z0-9]+", "_");
        userName = userName.replaceAll("[^a-zA-Z0-9]+", "_");

        mDBName = String.format("%s%s_%s.db", regionPrefix, environment, userName);
        mDBName = mDBName.toLowerCase();
        // The helper is created with the computed name here; each method below asks it for a
        // connection when it runs.
        mDbHelper = new DbHelper(context, mDBName);
        mContext = context;
    }


    /**
     * Reads an asset file as UTF-8 text and returns it with every line, the last included, ending
     * in "\r\n". On an IOException the error is logged and "" is returned, because result is only
     * assigned after the whole file has been read.
     */
    private synchronized String readTextFile(String fileName) {
        String result = "";


        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = mContext.getAssets().open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips each line terminator, which is replaced by "\r\n" whatever the file
            // used.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\r\n");
            }

            result = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            AppTools.logError(e);
        } finally {
            // Closing the reader also closes the asset stream it wraps; a failure here is only
            // logged.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppTools.logError(e);
                }
            }
        }
        return result;
    }

    /**
     * Resets a vibValue row to an uncollected state without deleting it: readings, classification
     * fields, collector and comment all become NULL. An unknown ID changes nothing, and linked
     * vibValueData rows are left as they are.
     */
    public synchronized void clearVibValue(int vibValueId) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            VibValueModel vibValue = null;

            try (Cursor cursor = database.query("vibValue", new VibValueModel().getProjection(false),
                    "VibValueID=?",
                    new String[]{String.valueOf(vibValueId)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    vibValue = new VibValueModel(cursor);
                }
            }

            if (vibValue != null) {

                ContentValues cv = new ContentValues();
                cv.putNull("CollectedOn");
                cv.putNull("DCOffset");
                cv.putNull("ISO");
                cv.putNull("RSx1");
                cv.putNull("RSx2");
                cv.putNull("RSx4");
                cv.putNull("RSx5");
                cv.putNull("RSx6");
                cv.putNull("RSxH1");
                cv.putNull("RSxH2");
                cv.putNull("Carpet");
                cv.putNull("NSE");
                cv.putNull("IRDx1");
                cv.putNull("IRDx2");
                cv.putNull("gHF");
                cv.putNull("RMSAcceleration");
                cv.putNull("RMSVelocity");
                cv.putNull("RMSDemodulation");
                cv.putNull("CollectedBy");
                cv.putNull("Comment");
                cv.putNull("APeakFrequency");
                cv.putNull("AClasificationColor");
                cv.putNull("AClasificationDesc");
                cv.putNull("VPeakFrequency");
                cv.putNull("VClasificationColor");
                cv.putNull("VClasificationDesc");
                cv.putNull("DPeakFrequency");
                cv.putNull("DClasificationColor");
                cv.putNull("DClasificationDesc");

                // A row whose isNew is set keeps its flags as stored; only other rows get
                // isChanged set, isNew and isDeleted cleared and oldId set to NULL.
                if (!vibValue.isNew()) {
                    cv.put("isChanged", true);
                    cv.put("isNew", false);
                    cv.put("isDeleted", false);
                    cv.putNull("oldId");
                }

                // RowVer is read by a second lookup; rowVer stays null only if this query finds no
                // row.
                Long rowVer = null;
                try (Cursor cursor = database.query("vibValue", new String[]{"RowVer"},
                        "VibValueID=?",
                        new String[]{String.valueOf(vibValueId)},
                        null, null, null)) {
                    if (cursor.moveToFirst()) {
                        rowVer = cursor.getLong(0);
                    }
                }


                // Row version goes one step back, never below 1
                if (rowVer == null) rowVer = 2L;
                // Example: RowVer 3 is written back as 2; RowVer 1 drops to 0 and is lifted to 1
                // on the next line; a null value starts at 2, so it also ends at 1.
                rowVer--;
                if (rowVer == 0) rowVer = 1L;

                cv.put("RowVer", rowVer);

                database.update("vibValue",
                        cv,
                        "VibValueID=?",
                        new String[]{String.valueOf(vibValueId)});


            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }

    /**
     * Closes the helper; the open()-based methods call this at their end. mDatabase keeps its
     * reference after the call.
     */
    public synchronized void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Hard-deletes every row of tableName whose columnName equals value, with no look at the sync
     * flags, so rows with positive IDs are removed outright too. Only the value is bound as an
     * argument; the table and column names go into the statement as written, so they must be real
     * identifiers of the schema.
     */
    public synchronized void delete(String tableName, String columnName, int value) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            database.delete(tableName, columnName + "=?",
                    new String[]{String.valueOf(value)});
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }

    public synchronized void deleteParameterValueInstance(int parameterValueInstanceId) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            // Negative IDs are the ones this class gives to locally created rows, so such a row is
            // removed outright; zero and positive IDs are flagged deleted with isNew and isChanged
            // cleared and RowVer 1, and the row stays. Linked vibValue rows are not touched.
            if (parameterValueInstanceId < 0) {
                database.delete("parameterValueInstance",
                        "ParameterValueInstanceID=?",
                        new String[]{String.valueOf(parameterValueInstanceId)});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("isDeleted", 1);
                cv.put("isNew", 0);
                cv.put("isChanged", 0);
                cv.put("RowVer", 1);

                database.update("parameterValueInstance",
                        cv,
                        "ParameterValueInstanceID=?",
                        new String[]{String.valueOf(parameterValueInstanceId)});
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }

    /**
     * Creates an empty vibration reading for a route task parameter: one parameterValueInstance
     * row and one vibValue row that points to it, both flagged isNew with RowVer 1. Both new IDs
     * come from one query, so each table's next negative ID is fixed before either insert.
     */
    public synchronized VibValueInstancesItem createNewParameterValueInstanceVib(int routeStructureTaskParameterId) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            int parameterValueInstanceId = 0;
            int vibValueId;

            // Locally created rows get negative ids, one below the current minimum
            try (Cursor cursor = database.rawQuery("SELECT CASE WHEN (SELECT MIN(ParameterValueInstanceID) FROM ParameterValueInstance WHERE ParameterValueInstanceID < 1) IS NULL THEN -1 \n" +
                            "            ELSE (SELECT MIN(ParameterValueInstanceID) FROM ParameterValueInstance WHERE ParameterValueInstanceID < 1) - 1 \n" +
                            "       END AS ParameterValueInstanceID,\n" +
                            "       CASE WHEN (SELECT MIN(VibValueID) FROM VibValue WHERE VibValueID < 1) IS NULL THEN -1 \n" +
                            "            ELSE (SELECT MIN(VibValueID) FROM VibValue WHERE VibValueID < 1) - 1 \n" +
                            "       END AS VibValueID",
                    null)) {
                // The SELECT has no FROM clause, so it returns exactly one row and moveToFirst
                // needs no check. Example: ParameterValueInstance IDs -1, -4 and 12 give -5; a
                // table with no ID below 1 gives -1; a lone ID 0 also counts and gives -1.
                cursor.moveToFirst();
                parameterValueInstanceId = cursor.getInt(0);
                vibValueId = cursor.getInt(1);
            }

            ContentValues cv = new ContentValues();
            cv.put("ParameterValueInstanceID", parameterValueInstanceId);
            cv.put("RouteStructureTaskParameterID", routeStructureTaskParameterId);
            cv.put("RowVer", 1);
            cv.put("isNew", true);
            // The vibValue row is inserted second and carries parameterValueInstanceId, linking it
            // to the row just written.
            database.insert("parameterValueInstance", null, cv);

            cv = new ContentValues();
            cv.put("VibValueID", vibValueId);
            cv.put("RouteStructureTaskParameterID", routeStructureTaskParameterId);
            cv.put("ParameterValueInstanceID", parameterValueInstanceId);
            cv.put("RowVer", 1);
            cv.put("isNew", true);
            database.insert("vibValue", null, cv);

            return new VibValueInstancesItem(0,
                    parameterValueInstanceId,
                    routeStructureTaskParameterId, vibValueId, null);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
    }

/**
 * contains methods for handling application data
 */
    /**
     * deletes a single structure together with its structure identifications
     */
    public synchronized void deleteStructureNotSynced(StructureModel structure) {
        // Deletes outright regardless of ID sign: for each identification row of the structure,
        // its N, P and S structureData rows and their files go first, then the identification row,
        // and the structure row last. Child structures that refer to it through ParentID are not
        // touched.
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getWritableDatabase();

            try (Cursor cursor = db.query("structureIdentification",
                    new StructureIdentificationModel().getProjection(false),
                    "StructureID=?",
                    new String[]{String.valueOf(structure.getStructureID())}, null, null, null)
            ) {
                // One ColumnIndexCache is built for this cursor and reused for every row it
                // yields.
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    StructureIdentificationModel si = new StructureIdentificationModel(cursor, cache);
                    // next delete each N, P & S Data
                    if (si.getNStructureDataID() != null)
                        deleteStructureData(db, si.getNStructureDataID());
                    // Each of the three links is optional; a NULL link is skipped rather than
                    // passed to deleteStructureData.
                    if (si.getPStructureDataID() != null)
                        deleteStructureData(db, si.getPStructureDataID());
                    if (si.getSStructureDataID() != null)
                        deleteStructureData(db, si.getSStructureDataID());

                    db.delete("structureIdentification",
                            "StructureIdentificationID=?",
                            new String[]{String.valueOf(si.getStructureIdentificationID())});
                }
            }
            db.delete("structure", "StructureID=?",
                    new String[]{String.valueOf(structure.getStructureID())});

        } finally {
            // db is closed here explicitly, and the helper is then closed in its own try, so a
            // failure there is only logged.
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
        // After the hard delete only rows with IDs 0 and above are left for this VibValueID, so
        // the following UPDATE, which has no ID filter, flags just those: isDeleted set, isNew and
        // isChanged cleared, RowVer 1.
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
        // Linked vibValueData rows are not affected; deleteVibValueDataAllPerVibValueID handles
        // those. An ID of 0 takes the flagging branch.
        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            if (vvID < 0)
                db.delete("vibValue", "VibValueID=?",
                        new String[]{String.valueOf(vvID)});
            else {
                ContentValues cv = new ContentValues();
                cv.put("isDeleted", 1);
                cv.put("isNew", 0);
                cv.put("isChanged", 0);
                cv.put("RowVer", 1);
                db.update("vibValue", cv, "VibValueID=?",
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
        // Returns the first structureIdentification with this barcode, or null. There is no
        // IsDeleted filter and no ORDER BY, so a flagged-deleted row can be returned and, with
        // duplicate barcodes, which row comes first is left to SQLite.
        SQLiteDatabase db = null;
        StructureIdentificationModel si = null;
        try {
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("structureIdentification",
                    new StructureIdentificationModel().getProjection(false),
                    "Barcode=?",
                    new String[]{barcode }, null, null, null)) {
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
        // LIMIT "1" stops after the first match; null comes back for an unknown ID.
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
        // Returns the first assignedInspection row with the ID, or null; the connection and the
        // helper are both closed before returning.
        SQLiteDatabase db = null;
        AssignedInspectionModel model = null;
        try {
            db = mDbHelper.getWritableDatabase();
            try (Cursor cursor = db.query("assignedInspection",
                    new AssignedInspectionModel().getProjection(false),
                    "AssignedInspectionID=?",
                    new String[]{String.valueOf(assignedInspectionID)}, null, null, null)) {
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
     * @param permanent if true, only permanent entries are returned
     */
    public synchronized ArrayList<RoutesListItem> getClientsAndRoutesList(Integer forStructureID, boolean permanent) {
        // Both branches yield a cursor over the routes view, so one loop parses either. With a
        // structure filter the join yields one row per matching task row, and DISTINCT collapses
        // the repeats when a structure has several tasks in one inspection.
        ArrayList<RoutesListItem> items = new ArrayList<>();

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ) {
            Cursor cursor;
            if (forStructureID != null) {
                String sql = "SELECT DISTINCT CRV.* FROM ClientsAndRoutesView CRV\nINNER JOIN StructuresAndTasksView STV ON" +
                        " CRV.AssignedInspectionID = STV.AssignedInspectionID\nWHERE CRV.AssignedInspectionID IS NOT NULL" +
                        " AND STV.StructureID = ?";
                // When permanent is false, no IsPermanent filter is added here, so permanent and
                // non-permanent rows are both returned. This branch also applies no ORDER BY.
                if (permanent)
                    sql += " AND CRV.IsPermanent=1 AND CRV.IsPermanent IS NOT NULL";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(forStructureID)});
            } else {
                String whereStr;
                if (permanent)
                    whereStr = "IsPermanent=1 AND IsPermanent IS NOT NULL";
                else
                    whereStr = "IsPermanent=0 OR IsPermanent IS NULL";
                // Without a structure filter the rows are sorted by SortField, then ScheduleDate.
                // Non-permanent means IsPermanent 0 or NULL, so the two settings together cover
                // every row whose IsPermanent is 0, 1 or NULL.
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
        // Every client row in the table's own order; an empty table gives an empty list.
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

        // The data methods of this class close this helper when they finish, which a caller
        // holding it should expect.
        return mDbHelper;
    }

    public String getDBName() {

        // Returns the lower-cased name built by init, e.g. "prod_a_b.db" on an "AU" server.
        return mDBName;
    }

    public synchronized DashboardData getDashboardData() {
        // Assembles the dashboard from four reads on one connection: daily collection rows, totals
        // over CollectedVsAllParametersView, completion counts over the task rows of
        // StructuresAndTasksView, and one summary per structure.
        DashboardData data = new DashboardData();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            try (Cursor cursor = database.query("DashboardCountByDateView", DailyCollection.COLUMNS, null, null, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    DailyCollection dayCollection = new DailyCollection(cursor, cache);

                    data.dailyCollections.add(dayCollection);
                }
            }

            // The counters are reset before summing, so the result does not depend on
            // DashboardData's initial field values.
            data.collectedCount = 0;
            data.allParameterCount = 0;
            data.entryCount = 0;
            data.completeEntryCount = 0;
            data.taskCount = 0;
            data.completeTaskCount = 0;

            try (Cursor cursor = database.rawQuery("SELECT Collected, AllParameterCount FROM CollectedVsAllParametersView", null)) {
                while (cursor.moveToNext()) {
                    int collected = cursor.getInt(0);
                    int allParameters = cursor.getInt(1);
                    // Example: entries of 3 of 5 and 4 of 4 give collectedCount 7,
                    // allParameterCount 9, entryCount 2 and completeEntryCount 1.
                    data.collectedCount += collected; //sum of collected
                    data.allParameterCount += allParameters; //sum of all parameters
                    data.entryCount++;
                    // Complete means collected equals all, so an entry with 0 of 0 parameters
                    // counts as complete.
                    if (collected == allParameters) {
                        data.completeEntryCount++; //number of completely collected
                    }
                }
            }

            try (Cursor cursor1 = database.rawQuery(
                    "SELECT Collected, AllParameterCount FROM StructuresAndTasksView WHERE NodeType='T'" ,
                    null)) {
                while (cursor1.moveToNext()) {
                    int collected = cursor1.getInt(0);
                    int allParameters = cursor1.getInt(1);
                    data.taskCount++;
                    // The same rule applies per task row (NodeType 'T'): 0 of 0 counts as
                    // complete, and taskCount counts every task row.
                    if (collected == allParameters) {
                        data.completeTaskCount++; //completely collected tasks
                    }
                }
            }

            // Structure rows ('S') are grouped by StructureID with Collected and AllParameterCount
            // summed; NodeDescription is not in the GROUP BY, so SQLite takes it from one of the
            // rows of each group.
            try (Cursor cursor2 = database.rawQuery(
                    "SELECT NodeDescription, SUM(Collected) AS Collected, SUM(AllParameterCount) AS AllParameterCount FROM StructuresAndTasksView WHERE NodeType='S' GROUP BY StructureID"
                    , null)) {
                while (cursor2.moveToNext()) {
                    data.structureSummaries.add(new StructureCollectionSummary(cursor2));
                }
            }

            return data;
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

    }

    /**
     * Returns the fault frequencies linked to one task parameter through StructureFaultFrequency.
     * The inner join yields one row per link, so a frequency linked twice appears twice; a
     * parameter without links gives an empty list.
     */
    public synchronized ArrayList<FailtFrequencyModel> getFailtFrequenciesByStructureTaskParameterID(int structureTaskParameterID) {
        ArrayList<FailtFrequencyModel> allList = new ArrayList<>();
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            String query = "SELECT FF.* FROM FailtFrequency FF\n" +
                    "INNER JOIN StructureFaultFrequency SFF ON FF.FailtFrequencyID = SFF.FailtFrequencyID\n" +
                    "WHERE SFF.StructureTaskParameterID = ?";

            try (Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(structureTaskParameterID)})) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    FailtFrequencyModel failtFrequencyModel = new FailtFrequencyModel(cursor, cache);
                    allList.add(failtFrequencyModel);
                }
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return allList;
    }

    /**
     * Returns the frequencies linked to a structure, each with its GCFValue rows loaded by one
     * more query per frequency on the same connection. gcfValues is created only when the first
     * value row is found, so a frequency without values keeps gcfValues null rather than an empty
     * list.
     */
    public synchronized ArrayList<GCFrequencyModel> getGCFrequenciesByStructureID(int structureID) {
        ArrayList<GCFrequencyModel> allList = new ArrayList<>();
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            String query = "SELECT GCF.* \n" +
                    "FROM GCFrequency GCF\n" +
                    "INNER JOIN StructureGCFrequency SGCF ON GCF.GCFrequencyID = SGCF.GCFrequencyID\n" +
                    "WHERE SGCF.StructureID = ?";

            try (Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(structureID)})) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    GCFrequencyModel gcFrequency = new GCFrequencyModel(cursor, cache);

                    String query1 = "SELECT * FROM GCFValue WHERE GCFrequencyID = ?";
                    try (Cursor cursor1 = database.rawQuery(query1, new String[]{String.valueOf(gcFrequency.getGCFrequencyID())})) {
                        ColumnIndexCache cacheVals = new ColumnIndexCache(cursor1);
                        while (cursor1.moveToNext()) {
                            if (gcFrequency.gcfValues == null) {
                                gcFrequency.gcfValues = new ArrayList<GCFValueModel>();
                            }
                            GCFValueModel val = new GCFValueModel(cursor1, cacheVals);
                            gcFrequency.gcfValues.add(val);
                        }
                    }
                    allList.add(gcFrequency);
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return allList;
    }

    public synchronized ArrayList<AdditionalMultimediaModel> getAdditionalMultimediaForUpload() {
        // Returns additionalMultimedia rows flagged IsNew or IsChanged; rows flagged only
        // IsDeleted are not included. The connection is closed by hand: on an error it is closed
        // with any close failure attached as suppressed before the error is rethrown, and on
        // success it is closed after the loop.
        ArrayList<AdditionalMultimediaModel> allList = new ArrayList();
        try {
            SQLiteDatabase database = this.mDbHelper.getWritableDatabase();
            try {
                String[] projection = new AdditionalMultimediaModel().getProjection(false);
                String selection = "IsNew=1 OR IsChanged=1";
                Cursor cursor = database.query("additionalMultimedia", projection, selection, null, null, null, null);
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    allList.add(new AdditionalMultimediaModel(cursor, cache));
                }
                cursor.close();
            } catch (Throwable error) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            database.close();
        } finally {
            try {
                this.mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return allList;
    }

    /**
     * Uses the same close handling as getAdditionalMultimediaForUpload, but filters by
     * RouteStructureTaskParameterID instead of the change flags.
     */
    public synchronized ArrayList<AdditionalMultimediaModel> getAdditionalMultimediaPerParameter(int routeStructureTaskParameterID) {
        // No IsDeleted filter is applied here, so rows flagged deleted are listed as well.
        ArrayList<AdditionalMultimediaModel> allList = new ArrayList();
        try {
            SQLiteDatabase database = this.mDbHelper.getWritableDatabase();

            try {
                String[] projection = new AdditionalMultimediaModel().getProjection(false);
                String selection = "RouteStructureTaskParameterID=?";
                String[] args = new String[]{String.valueOf(routeStructureTaskParameterID)};
                Cursor cursor = database.query("additionalMultimedia", projection, selection, args, null, null, null);
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    allList.add(new AdditionalMultimediaModel(cursor, cache));
                }
                cursor.close();
            } catch (Throwable error) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }
                throw error;
            }
            database.close();
        } finally {
            try {
                this.mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return allList;
    }

    public synchronized ImageValueModel getImageValue(int imageValueId) {
        // The model is built while the cursor is still open; the return then closes the cursor,
        // the connection and finally the helper, in that order.
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            try (Cursor cursor = database.query("imageValue", new ImageValueModel().getProjection(false), "ImageValueID=?", new String[]{String.valueOf(imageValueId)}, null, null, null, "1")) {
                return cursor.moveToFirst() ? new ImageValueModel(cursor) : null;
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

    public synchronized ArrayList<ImageValueModel> getImageValueList() {
        ArrayList<ImageValueModel> allList = new ArrayList<>();
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();) {
            // A null selection and null arguments select every imageValue row, flagged rows
            // included.
            String[] projection = new ImageValueModel().getProjection(false);
            String selection = null;
            String[] args = null;
            try (Cursor cursor = database.query("imageValue", projection, selection, args, null, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    allList.add(new ImageValueModel(cursor, cache));
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return allList;
    }

    public synchronized ArrayList<ImageValueModel> getImageValueListWithPaths() {
        ArrayList<ImageValueModel> allList = new ArrayList<>();
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            // Only rows whose ImageData holds a non-empty path are returned.
            String query = "SELECT * FROM ImageValue WHERE ImageData IS NOT NULL AND ImageData <>''";

            try (Cursor cursor = database.rawQuery(query, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    ImageValueModel image = new ImageValueModel(cursor, cache);
                    allList.add(image);
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return allList;
    }

    public synchronized ArrayList<ParameterValueInstanceModel> getParameterValueInstanceListPerParameter(int routeStructureTaskParameterID) {
        // Goes through open() and the shared mDatabase instead of a local connection. Rows flagged
        // deleted are skipped, and IsDeleted=0 also skips rows where IsDeleted is NULL. Any
        // exception is logged and swallowed, so the caller gets whatever rows were read before it,
        // and close() still runs.
        ArrayList<ParameterValueInstanceModel> parameterValueInstances = new ArrayList<>();

        open();

        try {
            String tableName = "parameterValueInstance";
            String[] columns = new ParameterValueInstanceModel().getProjection(false);
            String selection = "RouteStructureTaskParameterID=? AND IsDeleted=0";
            String[] selectionArgs = {String.valueOf(routeStructureTaskParameterID)};
            String groupBy = null;
            String having = null;
            String orderBy = null;

            // This cursor is built on mDatabase, which open() has just set.
            try (Cursor cursor = mDatabase.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy)) {
                while (cursor.moveToNext()) {
                    ParameterValueInstanceModel parameterValueInstanceModel = new ParameterValueInstanceModel(cursor);
                    parameterValueInstances.add(parameterValueInstanceModel);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);
        } finally {
            close();
        }

        return parameterValueInstances;
    }

    public synchronized ArrayList<ParameterValueInstanceModel> getParameterValueInstancesForSync() {
        // The three flags are combined with OR, so rows marked for deletion come back alongside
        // new and changed ones; rows with no flag set are left out.
        ArrayList<ParameterValueInstanceModel> result = new ArrayList<>();

        String whereClause = "IsNew=1 OR IsChanged = 1 OR IsDeleted=1";

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            try (Cursor c = db.query("parameterValueInstance",
                    new ParameterValueInstanceModel().getProjection(false),
                    whereClause, null, null, null, null)) {

                ColumnIndexCache cache = new ColumnIndexCache(c);
                while (c.moveToNext())
                    result.add(new ParameterValueInstanceModel(c, cache));
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return result;
    }

    public synchronized Double getRPMPerStructureTaskID(int structureTaskID) {
        // Walks from the task to its structure to the structure's first structureIdentification
        // and returns that row's RPM. Null comes back when any step finds no row, and also when
        // the stored RPM is itself null. The structure lookup only confirms the row exists, since
        // its StructureID equals the task's.
        StructureTaskModel stm;
        StructureModel sm;
        StructureIdentificationModel sim;
        Double rpm = null;

        String selection = "StructureTaskID=?";
        String[] selectionArgs = new String[]{String.valueOf(structureTaskID)};
        String structureArg, structureSelection, identificationSelection, identificationArg;

        try (SQLiteDatabase mDB = mDbHelper.getWritableDatabase()) {
            try (Cursor taskCursor = mDB.query("structureTask",
                    new StructureTaskModel().getProjection(false), selection, selectionArgs, null, null, null)) {
                if (taskCursor.moveToFirst()) {
                    stm = new StructureTaskModel(taskCursor);

                    structureArg = String.valueOf(stm.getStructureID());
                    structureSelection = "StructureID=?";
                    try (Cursor structureCursor = mDB.query("structure",
                            new StructureModel().getProjection(false), structureSelection, new String[]{structureArg}, null, null, null)) {
                        if (structureCursor.moveToFirst()) {
                            sm = new StructureModel(structureCursor);

                            identificationArg = String.valueOf(sm.getStructureID());
                            identificationSelection = "StructureID=?";
                            try (Cursor identificationCursor = mDB.query("structureIdentification",
                                    new StructureIdentificationModel().getProjection(false), identificationSelection, new String[]{identificationArg}, null, null, null)) {
                                if (identificationCursor.moveToFirst()) {
                                    sim = new StructureIdentificationModel(identificationCursor);
                                    rpm = sim.getRPM();
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return rpm;
    }

    // mode 0 -> no extra text | 1 -> parent's code and description | otherwise -> path of ancestors
    public synchronized ArrayList<RouteDetailsListItem> getRouteDetailsPerAssignedInspection(int assignedInspectionID, Integer structureID, int mode) {
        // Loads the rows of one assigned inspection from StructuresAndTasksView, optionally for a
        // single structure, then sets extra text on structure rows according to mode. Task rows,
        // and every row when mode is 0, keep the extra text the list item was built with.
        ArrayList<RouteDetailsListItem> result = new ArrayList<>();
        RouteDetailsListItem rdli;
        String selection, structureFilter;
        String[] selectionArgs;
        ArrayList<String> builder;

        selection = "AssignedInspectionID=?";
        structureFilter = (structureID != null ? " AND StructureID=?" : "");

        // The argument array follows the placeholder order: inspection first, then structure when
        // the filter is present.
        if (structureID != null)
            selectionArgs = new String[]{String.valueOf(assignedInspectionID), String.valueOf(structureID)};
        else
            selectionArgs = new String[]{String.valueOf(assignedInspectionID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            try (Cursor c = db.query("StructuresAndTasksView", new RouteDetailsListItem().getColumnNames(), selection + structureFilter,
                    selectionArgs, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(c);

                while (c.moveToNext()) {
                    rdli = new RouteDetailsListItem(cache, c);
                    result.add(rdli);
                }
            }

            // Extra text costs one or more additional queries per structure row, so mode 0 skips
            // this whole pass.
            if (mode != 0) {
                for (RouteDetailsListItem item : result) {
                    if ("S".equals(item.getNodeType())) {
                        String text = "";

                        if (mode == 1) {
                            // Mode 1 joins the structure to its parent. Example: a parent with
                            // code "L1" and description "Line" gives "(L1) Line"; a parent without
                            // code gives "Line"; a structure without a parent keeps text as "".
                            String query = "SELECT S1.Code, S1.Description FROM Structure S" +
                                    " INNER JOIN Structure S1 ON S1.StructureID = S.ParentID" +
                                    " WHERE S.StructureID = ?";
                            String structId = String.valueOf(item.getStructureId());

                            try (Cursor c1 = db.rawQuery(query, new String[]{structId}, null)) {
                                if (c1.moveToFirst()) {
                                    String code_text = "";
                                    String desc_text;

                                    if (!c1.isNull(0))
                                        code_text = c1.getString(0);

                                    if (!c1.isNull(1))
                                        desc_text = c1.getString(1);
                                    else
                                        desc_text = "";

                                    text = (!code_text.isEmpty() ? "(" + code_text + ") " + desc_text : desc_text);
                                }
                            }
                        } else {
                            Integer parentID = null;
                            builder = new ArrayList<>();
                            // This query only checks that the structure has a parent; a top-level
                            // structure gets an empty path and skips the walk.
                            String query = "SELECT ParentID FROM Structure WHERE StructureID = ? AND ParentID IS NOT NULL";
                            String structId = String.valueOf(item.getStructureId());

                            try (Cursor c1 = db.rawQuery(query, new String[]{structId}, null)) {
                                if (c1.moveToFirst()) {
                                    if (!c1.isNull(0))
                                        parentID = c1.getInt(0);
                                }
                            }

                            if (parentID != null) {
                                // The walk starts from the structure itself, not from parentID, so
                                // the list holds the structure followed by its ancestors up to the
                                // root.
                                getStructureDescriptionTree(db, item.getStructureId(), builder);
                            }

                            // the first entry is the structure itself
                            if(builder.size() > 0)
                                builder.remove(0);

                            // Reversing puts the root first. Example: once the structure is
                            // removed, [Line, Site] becomes [Site, Line] and is joined as "Site >
                            // Line".
                            Collections.reverse(builder);
                            StringBuilder stringBuilder = new StringBuilder();

                            for (int i = 0; i < builder.size(); i++) {
                                stringBuilder.append(builder.get(i));
                                if (i < builder.size() - 1)
                                    stringBuilder.append(" > ");
                            }

                            text = stringBuilder.toString();
                        }

                        item.setExtraText(text);
                    }
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return result;
    }

    public synchronized RoutesListItem getRouteListItemCollectedVsAllParameters(int assignedInspectionID) {
        // Returns a default RoutesListItem when the inspection has no row; with several rows the
        // loop keeps the last. Only the Collected and AllParameterCount columns are requested.
        RoutesListItem info = new RoutesListItem();
        String whereClause = "AssignedInspectionID=?";
        String[] whereArgs = {String.valueOf(assignedInspectionID)};
        String[] columns = {"Collected", "AllParameterCount"};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            Cursor c = db.query("collectedVsAllParametersView", columns, whereClause,
                    whereArgs, null, null, null);
            ColumnIndexCache cache = new ColumnIndexCache(c);
            while (c.moveToNext())
                info = new RoutesListItem(cache, c);
            c.close();
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return info;
    }

    public synchronized ArrayList<RouteStructureParamListItem> getRouteStructureParamItemsList(int assignedInspectionID, int structureId) {
        RouteStructureParamListItem rspli;
        ArrayList<RouteStructureParamListItem> result = new ArrayList<>();
        Hashtable<Integer, ArrayList<ResponseListItem>> dictionary = new Hashtable<>();

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            // The SQL comes from an asset file; its two placeholders are bound as inspection ID
            // then structure ID, so that order must match the file. If the file cannot be read,
            // readTextFile returns "".
            String sql = readTextFile("query_get_route_structure_param_list.sql");
            Cursor c = db.rawQuery(sql, new String[]{String.valueOf(assignedInspectionID),
                    String.valueOf(structureId)}, null);
            ColumnIndexCache cache = new ColumnIndexCache(c);

            while (c.moveToNext()) {
                rspli = new RouteStructureParamListItem(c, cache);
                result.add(rspli);
            }
            c.close();

            for (RouteStructureParamListItem item : result) {
                // type 7 parameters take their responses from a response set
                if (item.getParameterType() == 7 && item.getResponseSetId() != null) {
                    // Response lists are loaded once per ResponseSetID and shared: three items
                    // with set 4 cause one query and all receive the same ArrayList object, so a
                    // change to one item's list shows on the others.
                    if (dictionary.containsKey(item.getResponseSetId())) {
                        item.setResponseItems(dictionary.get(item.getResponseSetId()));
                    } else {
                        String selection = "ResponseSetID=?";
                        String[] selectionArgs = {String.valueOf(item.getResponseSetId())};

                        Cursor responseCursor = db.query("responseListItemsView",
                                new ResponseListItem().getColumnNames(), selection, selectionArgs,
                                null, null, null);
                        ArrayList<ResponseListItem> responseItems = new ArrayList<>();
                        ColumnIndexCache responseCache = new ColumnIndexCache(responseCursor);

                        while (responseCursor.moveToNext()) {
                            ResponseListItem rli = new ResponseListItem(responseCursor, responseCache);
                            responseItems.add(rli);
                        }

                        item.setResponseItems(responseItems);
                        responseCursor.close();

                        dictionary.put(item.getResponseSetId(), responseItems);
                    }
                }
            }
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return result;
    }

/**
 * Read-only lookups over the local database. Every public method is synchronized on this instance
 * and closes mDbHelper when it finishes, so no connection stays open between calls.
 */
    // Reads only the requested row-version checksum columns from the first row of the view.
    public synchronized RowVerSums getRowVerSums ( String[] columns){
        // Reads one row of RowVerSumsView holding only the requested columns and copies each into
        // the matching RowVerSums field as a BigInteger. A name without a case below is ignored;
        // fields not requested, or every field when the view has no row, keep RowVerSums' initial
        // values.
        RowVerSums rv = new RowVerSums();
        ColumnIndexCache columnIndexCache;

        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("RowVerSumsView", columns,
                    null, null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    // The cache is built only once a row exists; each case below looks its column
                    // up through it by name.
                    columnIndexCache = new ColumnIndexCache(cursor);
                    for (String column : columns) {
                        switch (column) {
                            case "client":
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
                                rv.StructureData = BigInteger.valueOf(cursor.getLong(columnIndexCache.getColumnIndex(cursor, "structureData")));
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
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return rv;
    }

    public synchronized SpectralLimitSetModel getSpectralLimitSetBySpectralLimitSetID(int spectralLimitSetId){
        // Returns the first spectralLimitSet row with the ID, or null.
        SpectralLimitSetModel spectralLimitSetModel = null;
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("spectralLimitSet",
                    new SpectralLimitSetModel().getProjection(false),
                    "SpectralLimitSetID=?", new String[]{String.valueOf(spectralLimitSetId)},
                    null, null, null)) {
                if (cursor.moveToFirst())
                    spectralLimitSetModel = new SpectralLimitSetModel(cursor);
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return spectralLimitSetModel;
    }
    public synchronized ArrayList<SpectralLimitSetFreqModel> getSpectralLimitSetFreqListBySpectralLimitSetID(int spectralLimitSetId){
        // Every frequency row of the set, in no set order; the models are built without a
        // ColumnIndexCache.
        ArrayList<SpectralLimitSetFreqModel> slsfl = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("spectralLimitSetFreq",
                    new SpectralLimitSetFreqModel().getProjection(false),
                    "SpectralLimitSetID=?", new String[]{String.valueOf(spectralLimitSetId)},
                    null, null, null)) {
                while (cursor.moveToNext())
                    slsfl.add(new SpectralLimitSetFreqModel(cursor));
            }
        }
        finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return slsfl;
    }


    public synchronized ArrayList<StructureDataModel> getStructureDataList(){
        // Every structureData row, including those flagged deleted.
        ArrayList<StructureDataModel> sdml = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
            try(Cursor cursor = sqLiteDatabase.query("structureData",
                    new StructureDataModel().getProjection(false), null, null,
                    null, null, null)) {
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
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return sdml;
    }

    public synchronized ArrayList<StructureDataModel> getStructureDataListWithPaths(){
        // Only rows whose FileContent holds a non-empty path are returned.
        ArrayList<StructureDataModel> sdml = new ArrayList<>();
        try(SQLiteDatabase sqLiteDatabase = mDbHelper.getWritableDatabase()) {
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
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
        return sdml;
    }

    public synchronized String getStructureDescriptionPerRouteStructureTaskID(int routeStructureTaskId) {

        // Joins RouteStructureTask to RouteStructure to Structure and returns the first
        // Description; "" when the task ID matches nothing.
        String description = "";

        try (SQLiteDatabase mDb = mDbHelper.getWritableDatabase()) {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT S.Description\n");
            sql.append("FROM Structure S\n");
            sql.append("INNER JOIN RouteStructure RS ON RS.StructureID = S.StructureID\n");
            sql.append("INNER JOIN RouteStructureTask RST ON RST.RouteStructureID = RS.RouteStructureID\n");
            sql.append("WHERE RST.RouteStructureTaskID = ? \n");
            sql.append("LIMIT 1");

            try (Cursor cursor = mDb.rawQuery(sql.toString(), new String[]{String.valueOf(routeStructureTaskId)})) {

                // On a fresh cursor moveToNext lands on the first row, the same as moveToFirst.
                if(cursor.moveToNext()) {

                    description = cursor.getString(0);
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
        return description;
    }

    public synchronized ArrayList<StructureModel> getStructureForClient(int clientID, String objectType) {

        // Lists a client's structures at every level, sorted by SortOrder; a non-null objectType
        // adds an ObjectType filter, and null returns all types. No IsDeleted filter is applied.
        ArrayList<StructureModel> arrStructure = new ArrayList<>();
        StructureModel structure;

        try (SQLiteDatabase mDb = mDbHelper.getWritableDatabase()) {

            StringBuilder whereClauseBuilder = new StringBuilder();
            whereClauseBuilder.append("ClientID=?");

            if(objectType != null){

                whereClauseBuilder.append(" AND ObjectType=?");
            }

            String whereClause = whereClauseBuilder.toString();

            String[] args;

            // The arguments follow the placeholder order built above: client ID, then objectType
            // when present.
            if (objectType != null){

                args = new String[]{String.valueOf(clientID), objectType};

            } else {

                args = new String[]{String.valueOf(clientID)};
            }

            try (Cursor cursor = mDb.query("structure",
                    new StructureModel().getProjection(false), whereClause, args, null, null, "SortOrder ASC",null)){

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

    public synchronized Integer getStructureIDPerStructureTaskID(int structureTaskID) {

        // Returns the task's StructureID only after confirming that a structure row with that ID
        // exists; null when either the task or its structure row is absent. The connection and the
        // first cursor share one try-with-resources and are closed in reverse order.
        Integer structureID = null;
        String whereClause = "StructureTaskID=?";
        String[] args = new String[]{String.valueOf(structureTaskID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase();
             Cursor cursor = db.query("structureTask",  new StructureTaskModel().getProjection(false), whereClause,
                     args, null, null, null)) {

            if (cursor.moveToFirst()) {

                StructureTaskModel structureTask = new StructureTaskModel(cursor);

                whereClause = "StructureID=?";

                args = new String[]{String.valueOf(structureTask.getStructureID())};

                try (Cursor c = db.query("structure", new StructureModel().getProjection(false), whereClause,
                             args, null, null, null)){

                    if (c.moveToFirst()) {

                        StructureModel structure = new StructureModel(c);

                        structureID = structure.getStructureID();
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

        return structureID;
    }

    public synchronized StructureIdentificationData getStructureIdentificationData(int structureID) {

        // Collects the structure's first non-deleted identification and, through its N, P and S
        // links, the matching non-deleted structureData rows. The result object is returned even
        // when nothing is found; absent or deleted parts stay null.
        StructureIdentificationData result = new StructureIdentificationData();

        String whereClause = "StructureID=? AND IsDeleted=0";
        String[] args = new String[] {String.valueOf(structureID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

            try (Cursor cursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false),
                        whereClause, args, null, null, null)) {

                if (cursor.moveToFirst()) {

                    result.identification = new StructureIdentificationModel(cursor);
                }
            }

            if (result.identification != null) {

                // The three links are resolved independently; a NULL link or a deleted data row
                // leaves only that part null.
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

        // Joins task parameter to task to structure and keeps one row; null when the parameter ID
        // is unknown.
        StructureModel result = null;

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
        return result;
    }

    public synchronized StructureData getStructureSpinnerItemsForClient(int clientID) {
        // Builds the spinner data for a client on one connection: asset classes from the client's
        // defAssetClassClient links followed by asset classes owned by the client, then the
        // distinct asset types of all those classes, then criticalities from defCriticalityClient
        // links followed by criticalities owned by the client. Each pair of sources is appended
        // without removing entries the two have in common.
        StructureData data = new StructureData();
        SQLiteDatabase db = null;
        Cursor curcla,curAssClass,curcri,curStrc;
        try {

            db = mDbHelper.getWritableDatabase();
            // This cache serves the getAssetClassByAssetClassID calls and the client-owned
            // assetClass rows below.
            ColumnIndexCache cache = new ColumnIndexCache();
            final DefAssetClassClientModel defAssetModel = new DefAssetClassClientModel();
            curcla = db.query("defAssetClassClient", defAssetModel.getProjection(false), "ClientID=?", new String[] { String.valueOf(clientID) }, null, null, null);
            // Each cursor here is closed by hand: on an error it is closed with any close failure
            // attached as suppressed and the error is rethrown; on success it is closed right
            // after its loop.
            try {
                ColumnIndexCache cursorColumnIndexCache = new ColumnIndexCache(curcla);
                while (curcla.moveToNext()) {
                    final DefAssetClassClientModel model = new DefAssetClassClientModel(curcla, cursorColumnIndexCache);
                    // A link whose AssetClassID has no assetClass row adds nothing.
                    AssetClassModel ast= getAssetClassByAssetClassID(db, cache, model.getAssetClassID());
                    if(ast!=null) {
                        data.assetClasses.add(ast);
                    }
                }
            } catch (Throwable error) {
                try {
                    curcla.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }

                throw error;
            }

            curcla.close();

            curAssClass = db.query("assetClass", new AssetClassModel().getProjection(false), "ClientID=? AND ClientID IS NOT NULL ", new String[] { String.valueOf(clientID) }, null, null, null);
            try {
                while(curAssClass.moveToNext()) {
                    data.assetClasses.add(new AssetClassModel(curAssClass, cache));
                }
            } catch (Throwable error) {
                try{
                    curAssClass.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            curAssClass.close();

            // The assetType queries get their own empty cache rather than the one used for the
            // assetClass cursors.
            cache = new ColumnIndexCache();

            for(AssetClassModel ast: data.assetClasses) {
                // data.assetTypes grows after each call and is passed back in, so a type already
                // listed for an earlier class is not added again.
                ArrayList<AssetTypeModel> asst=getAssetTypePerAssetClassDistinct(db, cache, ast.getAssetClassID(),data.assetTypes);
                data.assetTypes.addAll(asst);
            }

            curcri = db.query("defCriticalityClient", new DefCriticalityClientModel().getProjection(false), "ClientID=?", new String[]{String.valueOf(clientID)}, null, null, null);

            try {
                ColumnIndexCache cursorColumnIndexCache = new ColumnIndexCache(curcri);
                ColumnIndexCache cursorColumnIndexCache2 = new ColumnIndexCache();
                while (curcri.moveToNext()) {
                    final DefCriticalityClientModel model = new DefCriticalityClientModel(curcri, cursorColumnIndexCache);
                    // One structureCriticality lookup per link, all sharing
                    // cursorColumnIndexCache2; a link whose ID has no row adds nothing.
                    curStrc = db.query("structureCriticality", new StructureCriticalityModel().getProjection(false), "StructureCriticalityID=?", new String[]{String.valueOf(model.getStructureCriticalityID())}, null, null, null);
                    try {
                        if (curStrc.moveToFirst()) {
                            data.structureCriticalities.add(new StructureCriticalityModel(curStrc,cursorColumnIndexCache2));
                        }
                    } catch (Throwable error) {
                        try {
                            curStrc.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }

                        throw error;
                    }
                    curStrc.close();
                 }
            } catch (Throwable error) {
                try {
                    curcri.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }

                throw error;
            }

            curcri.close();
            // curStrc is reused for the client-owned criticalities, which are appended after the
            // linked ones.
            curStrc = db.query("structureCriticality", new StructureCriticalityModel().getProjection(false), "ClientID=? AND ClientID IS NOT NULL", new String[]{String.valueOf(clientID)}, null, null, null);
            try {

                while (curStrc.moveToNext()){
                    data.structureCriticalities.add(new StructureCriticalityModel(curStrc));
                }
            } catch (Throwable error) {
                try {
                    curStrc.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            curStrc.close();
        } finally {
            // The nested finally makes the helper close run even when db.close() throws.
            try {
                if(db!=null){
                    db.close();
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

            return data;
    }

    public synchronized StructureTaskNumParamLimitModel getStructureTaskNumParamLimit(int parameterID) {
        // Returns the first limit row for the task parameter, or null, with the same by-hand
        // cursor closing as getStructureSpinnerItemsForClient.
        SQLiteDatabase db = null;
        Cursor cur;
        StructureTaskNumParamLimitModel limits;
        try {
            db = mDbHelper.getWritableDatabase();
            cur = db.query("structureTaskNumParamLimit", new StructureTaskNumParamLimitModel().getProjection(false), "StructureTaskParameterID=?", new String[]{String.valueOf(parameterID)}, null, null, null);
            try {
                limits = cur.moveToFirst() ? new StructureTaskNumParamLimitModel(cur) : null;
            } catch (Throwable error) {
                try {
                    cur.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            cur.close();
        } finally {
            try {
                if(db!=null){
                    db.close();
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
        return limits;
    }

    public synchronized UserDataModel getUserDataForAccount(int accountID) {
        // Uses open() and mDatabase; returns the first userData row of the account, or null, and
        // close() then closes the helper.
        open();
        Cursor cur = mDatabase.query("userData", new UserDataModel().getProjection(false), "AccountsID=?", new String[]{String.valueOf(accountID)}, null, null, null);
        UserDataModel userData = cur.moveToFirst() ? new UserDataModel(cur) : null;
        cur.close();
        close();
        return userData;
    }

    public synchronized String getUserIDForAccount(int accountID) {
        // Only the UserID column is read; null when the account has no userData row.
        open();
        Cursor cur = mDatabase.query("userData", new String[]{"UserID"}, "AccountsID=?", new String[]{String.valueOf(accountID)}, null, null, null);
        String userID = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        close();
        return userID;
    }

    public synchronized VibMeasurementData getVibMeasurementData(int structureTaskVibParameterID,int paramInstanceID) {
        // Gathers what one vibration measurement needs for a task vib parameter and a parameter
        // instance. An unknown parameter gives an empty VibMeasurementData; otherwise the
        // instance's vibValue, the signal processing sets of the signal kinds being collected, the
        // non-deleted vibValueData rows and the limit set are added when found.
        VibMeasurementData measurementData=new VibMeasurementData();
        SQLiteDatabase db = null;
        Cursor cur;
        try {
            db = mDbHelper.getWritableDatabase();

            StructureTaskVibParameterModel vibParam;
            cur = db.query("structureTaskVibParameter", new StructureTaskVibParameterModel().getProjection(false), "StructureTaskVibParameterID=?", new String[]{String.valueOf(structureTaskVibParameterID)}, null, null, null);
            vibParam = cur.moveToFirst() ? new StructureTaskVibParameterModel(cur) : null;
            cur.close();
            if (vibParam==null){
                // Returning here still runs the finally, which closes the connection and the
                // helper.
                return measurementData;
            }
            measurementData.vibParameter=vibParam;
            // If several vibValue rows share the instance, the first is used, and the data rows
            // below are loaded for that one.
            cur = db.query("vibValue", new VibValueModel().getProjection(false), "ParameterValueInstanceID=? ", new String[]{String.valueOf(paramInstanceID)}, null, null, null);
            if (cur.moveToFirst()) {
                measurementData.vibValue=new VibValueModel(cur);
            }
            cur.close();
            // one signal processing set per collected signal kind
            if (vibParam.getCollectAcceleration() && vibParam.getAVibSignalProcessingSetID()!=null) {
                // Sets are appended in the order acceleration, velocity, demodulation, waveform; a
                // kind whose flag is off or whose set ID is null adds nothing, and two kinds
                // pointing at the same set add it twice.
                cur = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibParam.getAVibSignalProcessingSetID())}, null, null, null);
                if (cur.moveToNext()) {
                    measurementData.signalProcessingSets.add(new VibSignalProcessingSetModel(cur));
                }
                cur.close();
            }
            if (vibParam.getCollectVelocity() && vibParam.getVVibSignalProcessingSetID()!=null){
                cur = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibParam.getVVibSignalProcessingSetID())}, null, null, null);
                if (cur.moveToNext()) {
                    measurementData.signalProcessingSets.add(new VibSignalProcessingSetModel(cur));
                }
                cur.close();
            }
            if (vibParam.getCollectDemodulation() && vibParam.getDVibSignalProcessingSetID()!=null){
                cur = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibParam.getDVibSignalProcessingSetID())}, null, null, null);
                if (cur.moveToNext()) {
                    measurementData.signalProcessingSets.add(new VibSignalProcessingSetModel(cur));
                }
                cur.close();
            }
            if (vibParam.getCollectWaveform() && vibParam.getWVibSignalProcessingSetID()!=null){
                cur = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibParam.getWVibSignalProcessingSetID())}, null, null, null);
                if (cur.moveToNext()) {
                    measurementData.signalProcessingSets.add(new VibSignalProcessingSetModel(cur));
                }
                cur.close();
             }

            if (measurementData.vibValue !=null){
                // Only data rows not flagged deleted are loaded; rows whose isDeleted is NULL are
                // left out too.
                cur = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueID=? AND isDeleted=0", new String[]{String.valueOf(measurementData.vibValue.getVibValueID())}, null, null, null);
                while (cur.moveToNext()) {
                    VibValueDataModel model=new VibValueDataModel(cur);
                    measurementData.vibValueDataList.add(model);
                }
                cur.close();

            }


            // The limit set is optional; a null LimitSetID leaves limitSet unset.
            if (vibParam.getLimitSetID() != null) {

                cur = db.query("limitSet", new LimitSetModel().getProjection(false), "LimitSetID=?", new String[]{String.valueOf(vibParam.getLimitSetID())}, null, null, null);
                try {
                    if (cur.moveToFirst()){
                        measurementData.limitSet = new LimitSetModel(cur);
                    }
                } catch (Throwable error) {
                    try {
                        cur.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }

                    throw error;
                }
                cur.close();
            }
        } finally {
            try {
                if(db!=null){
                    db.close();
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
        return measurementData;
    }

    /*
    Get the vibValue with the given VibValueID from local db
     */
    public synchronized VibValueModel getVibValue(int vibValueID) {
        // LIMIT 1, and null for an unknown ID; the cursor is closed by hand the same way as in
        // getStructureTaskNumParamLimit.
        SQLiteDatabase db = null;
        Cursor cur;
        VibValueModel vibValueModel;
        try {
            db = mDbHelper.getWritableDatabase();
            cur = db.query("vibValue", new VibValueModel().getProjection(false), "VibValueID=?", new String[]{String.valueOf(vibValueID)}, null, null, null, "1");

            try {
                vibValueModel = cur.moveToFirst() ? new VibValueModel(cur) : null;
            } catch (Throwable error) {
                try {
                    cur.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            cur.close();
        } finally {
            try {
                if(db!=null){
                    db.close();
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
        return vibValueModel;
    }

    synchronized public VibValueDataModel getVibValueData(int vibValueDataID) {

        // Returns the first vibValueData row with the ID, or null; the connection and cursor are
        // closed together by the try-with-resources before the helper.
        VibValueDataModel model = null;
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData",
                     new VibValueDataModel().getProjection(false),
                     "VibValueDataID=?",
                     new String[]{String.valueOf(vibValueDataID)},
                     null, null, null, "1")) {
            if (cursor.moveToFirst())
                model = new VibValueDataModel(cursor);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return model;
    }

    synchronized public ArrayList<VibValueDataModel> getVibValueDataForSync() {

        // Rows with any of the three sync flags set, deleted ones included.
        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData", new VibValueDataModel().getProjection(false),
                     "IsNew=1 OR IsChanged = 1 OR IsDeleted=1",
                     null, null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext()) {
                vibValueDataList.add(new VibValueDataModel(cursor, cache));
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueDataList;
    }


    synchronized public ArrayList<VibValueDataModel> getVibValueDataList() {

        // Every vibValueData row, flagged or not; here the cache starts empty instead of being
        // built from the cursor.
        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData",
                     new VibValueDataModel().getProjection(false), null, null, null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache();
            while (cursor.moveToNext()) {
                vibValueDataList.add(new VibValueDataModel(cursor, cache));
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueDataList;
    }

    synchronized public ArrayList<VibValueDataModel> getVibValueDataListWithPaths() {

        // Only rows whose DataContent holds a non-empty value are returned.
        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.rawQuery("SELECT * FROM VibValueData WHERE DataContent IS NOT NULL AND DataContent <>'';", null)) {
            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext()) {
                vibValueDataList.add(new VibValueDataModel(cursor, cache));
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueDataList;
    }


    synchronized public ArrayList<VibValueDataModel> getVibValueDataPerVibValueID(int vibValueID) {

        // All data rows of one vibValue, including those flagged deleted, unlike
        // getVibMeasurementData, which skips them.
        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData", new VibValueDataModel().getProjection(false),
                     "VibValueID=?",
                     new String[]{String.valueOf(vibValueID)},
                     null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache();
            while (cursor.moveToNext()) {
                vibValueDataList.add(new VibValueDataModel(cursor, cache));
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueDataList;
    }

    synchronized public ArrayList<VibValueModel> getVibValueForSync() {

        // vibValue rows with any of the three sync flags set.
        ArrayList<VibValueModel> vibValueList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValue", new VibValueModel().getProjection(false),
                     "IsNew=1 OR IsChanged = 1 OR IsDeleted=1",
                     null,
                     null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext()) {
                vibValueList.add(new VibValueModel(cursor, cache));
            }

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueList;
    }

    synchronized public ArrayList<VibValueInstancesItem> getVibValueInstanceItemsPerTask(int routeStructureTaskParameterID) {
        // Uses open() and mDatabase; lists the non-deleted instances of a parameter from
        // ParameterValueInstancesVibView.
        ArrayList<VibValueInstancesItem> vibValueParameterInstancesItems = new ArrayList<>();

        open();

        try (final Cursor cursor = mDatabase.query("ParameterValueInstancesVibView", new VibValueInstancesItem().getColumnNames(),
                "RouteStructureTaskParameterID=? AND IsDeleted=0",
                new String[]{String.valueOf(routeStructureTaskParameterID)},
                null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext()) {
                vibValueParameterInstancesItems.add(new VibValueInstancesItem(cursor, cache));
            }

        }
        close();
        return vibValueParameterInstancesItems;
    }

    synchronized public VibValueModel getVibValuePerInstance(int parameterValueInstanceID) {

        // Returns the first vibValue of the instance, or null.
        VibValueModel vibValueModel = null;
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor =database.query("vibValue", new VibValueModel().getProjection(false),
                     "ParameterValueInstanceID=?",
                     new String[]{String.valueOf(parameterValueInstanceID)},
                     null, null, null, "1")) {
            if (cursor.moveToFirst())
                vibValueModel = new VibValueModel(cursor);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return vibValueModel;
    }

    synchronized public boolean hasVibrationDataForSync() {
        // Returns true when any of three counts is above zero: flagged parameter instances that
        // have a vibValue, flagged vibValue rows and flagged vibValueData rows. The inner join
        // limits the first count to instances with vibration values, so flagged instances of other
        // value kinds do not count.
        boolean hasData = false;
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.rawQuery("SELECT (SELECT COUNT(*) FROM ParameterValueInstance PV INNER JOIN VibValue VV ON PV.ParameterValueInstanceID = VV.ParameterValueInstanceID WHERE PV.IsNew=1 OR PV.IsChanged=1 OR PV.IsDeleted=1) AS ParameterValueInstanceCount,\n" +
                     "       (SELECT COUNT(*) FROM VibValue WHERE IsNew=1 OR IsChanged=1 OR IsDeleted=1) AS VibValueCount,\n" +
                     "       (SELECT COUNT(*) FROM VibValueData WHERE IsNew=1 OR IsChanged=1 OR IsDeleted=1) AS VibValueDataCount", null, null)){
            // Aggregate subqueries without FROM yield exactly one row, so moveToFirst is not
            // checked.
            cursor.moveToFirst();
            int parameterValueInstanceCount = cursor.getInt(0);
            int vibValueCount = cursor.getInt(1);
            int vibValueDataCount = cursor.getInt(2);

            hasData = parameterValueInstanceCount > 0 || vibValueCount > 0 || vibValueDataCount > 0;

        } finally {
            try {
                mDbHelper.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                AppTools.logError(ex);
            }
        }
        return hasData;
    }

/** UserBLL handles database transactions for user data, structures and structure files. */
    /** Inserts structure data under a new negative ID. @param model the data to insert @return the new ID */
    public synchronized int insertStructureData(StructureDataModel model){
        // The ID query looks only at negative IDs: with -1 and -2 present it gives -3, and with
        // none MIN is NULL and the CASE yields -1. The result is never NULL, so id and returnValue
        // end up equal.
        int returnValue = -1;
        int id = -1;
        ContentValues values;

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            String query = "SELECT CASE WHEN (MIN(StructureDataID) - 1) = 0 OR MIN(StructureDataID) - 1 IS NULL THEN - 1 ELSE MIN(StructureDataID)-1 END AS StructureDataID FROM StructureData WHERE StructureDataID < 0";
            try (Cursor mCursor = db.rawQuery(query, null)) {
                if (mCursor.moveToFirst() && !mCursor.isNull(0))  {
                    id = mCursor.getInt(0);
                    returnValue = id;
                }
            }

            values = new ContentValues();
            values.put("StructureDataID", id);
            // FileContent and Extension come from the model; the other columns are left to their
            // defaults.
            values.put("FileContent", model.getFileContent());
            values.put("Extension", model.getExtension());
            values.put("RowVer", 1);
            values.put("isNew", true);

            db.insert("structureData", null, values);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return returnValue;
    }

    /** Inserts or replaces a structure; a structure with ID 0 gets a new negative ID and the next sort order. @param client @param structure */
    public synchronized void insertUpdateStructure(AccountsModel client, StructureModel structure){
        // A StructureID of 0 marks a new structure: it gets the next negative ID and the next
        // top-level SortOrder, both written back into the passed model, and CreatedBy and
        // CreatedOn are set. Example: a client whose top-level SortOrders run 1 to 4 gives 5; none
        // gives 1. LastEditedBy and LastEditedOn are set on every call, with a null user when the
        // account has no userData row.
        ContentValues values;

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            values = new ContentValues();

            boolean bInsert = false;

            UserDataModel sysUserModel = getUserData(db, client.getId());

            Calendar currDateTime = Calendar.getInstance();
            // One timestamp is taken per call and used for both CreatedOn and LastEditedOn, so a
            // new row has them equal.
            long datetimeInMillis = currDateTime.getTimeInMillis();

            if (structure.getStructureID() == 0) {
                bInsert = true;

                String query = "SELECT CASE WHEN (MIN(StructureID) - 1) = 0 OR MIN(StructureID) - 1 IS NULL THEN - 1 ELSE MIN(StructureID)-1 END AS StructureID FROM Structure WHERE StructureID < 0";
                try (Cursor mCursor = db.rawQuery(query, null)) {
                    if (mCursor.moveToFirst() && !mCursor.isNull(0))  {
                        structure.setStructureID(mCursor.getInt(0));
                    } else {
                        structure.setStructureID(-1);
                    }
                }

                query = "SELECT CASE WHEN MAX(SortOrder) IS NULL THEN 1 ELSE MAX(SortOrder) + 1 END AS SortOrder FROM Structure WHERE ClientID = ? AND ParentID IS NULL";
                try (Cursor mCursor = db.rawQuery(query, new String[] { String.valueOf(structure.getClientID())  } )) {
                    mCursor.moveToFirst();
                    structure.setSortOrder(mCursor.getInt(0));
                }
            }

            values.put("StructureID", structure.getStructureID());
            values.put("ClientID", structure.getClientID());
            if(structure.getCode() != null && !structure.getCode().isEmpty()){
                values.put("Code", structure.getCode());
            } else {
                values.putNull("Code");
            }

            values.put("Description", structure.getDescription());
            values.put("SortOrder", structure.getSortOrder());
            values.put("ObjectType", structure.getObjectType());

            if(structure.getAssetClassID() == null){
                values.putNull("AssetClassID");
            } else {
                values.put("AssetClassID", structure.getAssetClassID());
            }

            if(structure.getAssetTypeID() == null){
                values.putNull("AssetTypeID");
            } else {
                values.put("AssetTypeID", structure.getAssetTypeID());
            }

            if(structure.getStructureCriticalityID() == null){
                values.putNull("StructureCriticalityID");
            } else {
                values.put("StructureCriticalityID", structure.getStructureCriticalityID());
            }

            if(bInsert){
                values.put("CreatedBy", sysUserModel != null ? sysUserModel.getUserID() : null);
                values.put("CreatedOn", datetimeInMillis);
            }

            values.put("LastEditedBy", sysUserModel != null ? sysUserModel.getUserID() : null);
            values.put("LastEditedOn", datetimeInMillis);

            // Negative IDs, whether just assigned or from an earlier local insert, are flagged
            // new; positive IDs are flagged changed.
            if(structure.getStructureID() < 0){
                values.put("isNew", true);
                values.put("isChanged", false);
            } else if(structure.getStructureID() > 0){
                values.put("isNew", false);
                values.put("isChanged", true);
            }

            values.put("isDeleted", false);
            values.put("RowVer", 1);

            // replace inserts the row, or substitutes it for an existing row with the same key.
            db.replace("structure", null, values);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

      /** Inserts or updates the identification of a structure and returns the stored row. @param client @param structureID @param values @return */
      public synchronized StructureIdentificationModel insertUpdateStructureIdentification(AccountsModel client, int structureID, ContentValues values){
        // Finds a structure's identification by StructureID and either inserts a new one, with a
        // negative ID and creation fields, or updates it by its own ID, then reads the stored row
        // back and returns it. The passed values are modified in place with the ID, timestamp,
        // user and flag columns. StructureID is not added here, so on insert the caller's values
        // must carry it.
        StructureIdentificationModel model = null;

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            //first get it. see if it has been created. if not. create a new one.
            StructureIdentificationModel structureIdentificationModel = null;
            try (Cursor mCursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), "StructureID=?", new String[]{String.valueOf(structureID)}, null, null, null)) {
                if (mCursor.moveToFirst()) {
                    structureIdentificationModel = new StructureIdentificationModel(mCursor);
                }
            }

            Calendar currDateTime = Calendar.getInstance();
            // userID stays "" rather than NULL when the account has no userData row, and that
            // empty string is what gets stored as CreatedBy and LastEditedBy.
            String userID = "";

            try (Cursor mCursor2 = db.query("userData", new String[]{"UserID"}, "AccountsID=?", new String[]{String.valueOf(client.getId())}, null, null, null))   {
                if (mCursor2.moveToFirst()) {
                    userID = mCursor2.getString(0);
                }
            }

            boolean bIsInsert = false;
            if (structureIdentificationModel == null) {  //we need to create a new one.
                bIsInsert = true;
                structureIdentificationModel = new StructureIdentificationModel();

                int structureIdentificationID = -1;
                // Same negative-ID rule as insertStructureData: -1 when none exists, otherwise one
                // below the lowest.
                String query = "SELECT CASE WHEN (MIN(StructureIdentificationID) - 1) = 0 OR MIN(StructureIdentificationID) - 1 IS NULL THEN - 1 ELSE MIN(StructureIdentificationID)-1 END AS StructureIdentificationID FROM StructureIdentification WHERE StructureIdentificationID < 0";
                try (Cursor mCursor = db.rawQuery(query, null)) {
                    if (mCursor.moveToFirst() && !mCursor.isNull(0)) {
                        structureIdentificationID = mCursor.getInt(0);
                    }

                    values.put("StructureIdentificationID", structureIdentificationID);
                    values.put("CreatedOn", currDateTime.getTimeInMillis());
                    values.put("CreatedBy", userID);

                    structureIdentificationModel.setStructureIdentificationID(structureIdentificationID);
                }
            }

            //update it.
            values.put("LastEditedOn", currDateTime.getTimeInMillis());
            values.put("LastEditedBy", userID);
            values.put("RowVer", 1);

            if (bIsInsert) {
                values.put("isNew", true);
                db.insert("structureIdentification", null, values);
            } else {
                if ((structureIdentificationModel.getStructureIdentificationID() > 0)) {
                    values.put("isChanged", true); // don't set if isnew == 1
                }
                // The update is keyed by the identification's own ID, found earlier through
                // StructureID.
                db.update("structureIdentification", values, "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationModel.getStructureIdentificationID())});
            }

            // Reading back returns the stored row, including columns the caller's values did not
            // set.
            try (Cursor mCursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationModel.getStructureIdentificationID())}, null, null, null)) {
                mCursor.moveToFirst();
                model = new StructureIdentificationModel(mCursor);
            }
        }  finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

        return model;
    }

    /** Inserts or replaces a user data row. @param model */
    public synchronized void insertUpdateUserData(UserDataModel model) {
        // Writes the whole userData row with replace, through open() and mDatabase. Empty strings
        // and an empty photo array are stored as NULL, and an oldId of 0 stands for none and
        // becomes NULL. LastEditedBy is checked only for null, so an empty string is kept.
        open();
        ContentValues values = new ContentValues();
        values.put("UserDataID", model.getUserDataID());
        values.put("AccountsID", model.getAccountsID());
        values.put("UserID", model.getUserID());
        if(model.getName() != null && !model.getName().isEmpty()) {
            values.put("Name", model.getName());
        } else {
            values.putNull("Name");
        }
        if(model.getRole() != null && !model.getRole().isEmpty()) {
            values.put("Role", model.getRole());
        } else {
            values.putNull("Role");
        }
        if(model.getContactPhone() != null && !model.getContactPhone().isEmpty()) {
            values.put("ContactPhone", model.getContactPhone());
        } else {
            values.putNull("ContactPhone");
        }
        if(model.getUserPhoto() != null && model.getUserPhoto().length > 0) {
            values.put("UserPhoto", model.getUserPhoto());
        } else {
            values.putNull("UserPhoto");
        }
        if(model.getMimeType() != null && !model.getMimeType().isEmpty()) {
            values.put("MimeType", model.getMimeType());
        } else {
            values.putNull("MimeType");
        }

        if(model.getCreatedBy() != null && !model.getCreatedBy().isEmpty()) {
            values.put("CreatedBy", model.getCreatedBy());
        } else {
            values.putNull("CreatedBy");
        }

        if(model.getCreatedOn() != null){
            values.put("CreatedOn", model.getCreatedOn().getTime());
        } else {
            values.putNull("CreatedOn");
        }

        if(model.getLastEditedBy() != null) {
            values.put("LastEditedBy", model.getLastEditedBy());
        } else {
            values.putNull("LastEditedBy");
        }

        if(model.getLastEditedOn() != null){
            values.put("LastEditedOn", model.getLastEditedOn().getTime());
        } else {
            values.putNull("LastEditedOn");
        }

        if(model.getAdmin() == null)  {
            values.putNull("IsAdmin");
        } else {
            values.put("IsAdmin", model.getAdmin());
        }

        if(model.getExpiaryDate() == null) {
            values.putNull("ExpiaryDate");
        } else {
            values.put("ExpiaryDate", model.getExpiaryDate().getTime());
        }

        values.put("RowVer", model.getRowVer());

        values.put("isNew", model.isNew());
        values.put("isChanged", model.isChanged());
        values.put("isDeleted", model.isDeleted());

        if(model.getOldId() != 0){
            values.put("oldId", model.getOldId());
        } else {
            values.putNull("oldId");
        }

        mDatabase.replace("userData", null, values);
        close();
    }

    /** Opens the writable database, retrying twice after a short wait while it is locked. */
    public synchronized void open() {
        // Up to three attempts with 500 ms pauses between them, so at most about one second of
        // waiting. The third attempt is not caught, so a database that is still locked throws
        // SQLiteDatabaseLockedException to the caller. An interrupted pause is logged and the next
        // attempt follows at once.
        try {
            mDatabase = mDbHelper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException ex) {
            AppTools.logError(ex);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppTools.logError(e);
            }

            try {
                mDatabase = mDbHelper.getWritableDatabase();
            } catch (SQLiteDatabaseLockedException ex2) {
                AppTools.logError(ex2);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AppTools.logError(e);
                }
                mDatabase = mDbHelper.getWritableDatabase();
            }
        }
    }

    /** Detaches structure data from an identification and deletes it, or marks it deleted once synced. @param client @param structureDataID @param structureIdentificationID @param eSaveField */
    public synchronized void safeDeleteStructureData(AccountsModel client, int structureDataID, int structureIdentificationID, StructureIdentificationActivity.SaveField eSaveField) {
        // Clears the one link column chosen by eSaveField (Nameplate to N, Photo to P, Sketch to
        // S), stamps the editor and time, then removes or flags the structureData row and finally
        // flags every negative-ID structureData row that no identification references. Any other
        // eSaveField value clears no link, but the edit time is still updated.
        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            StructureIdentificationModel structureIdentificationModel = null;
            try (Cursor mCursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationID)}, null, null, null))  {
                if (mCursor.moveToFirst()) {
                    structureIdentificationModel = new StructureIdentificationModel(mCursor);
                }
            }

            if (structureIdentificationModel != null) {
                ContentValues values = new ContentValues();

                switch (eSaveField) {
                    case Nameplate:
                        values.putNull("NStructureDataID");
                        break;
                    case Photo:
                        values.putNull("PStructureDataID");
                        break;
                    case Sketch:
                        values.putNull("SStructureDataID");
                        break;
                    default:
                        break;
                }

                Calendar currDateTime = Calendar.getInstance();
                long datetimeInMillis = currDateTime.getTimeInMillis();

                // The editor is written only when the account has a userData row; otherwise
                // LastEditedBy keeps its stored value.
                UserDataModel sysUserModel = getUserData(db, client.getId());
                if (sysUserModel != null) {
                    values.put("LastEditedBy", sysUserModel.getUserID());
                }
                values.put("LastEditedOn", datetimeInMillis);

                // Negative-ID identifications are not flagged changed.
                if (structureIdentificationModel.getStructureIdentificationID() > 0) {
                    values.put("isChanged", true);
                }

                values.put("RowVer", 1);

                db.update("structureIdentification", values, "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationID)});
            }

            // local-only rows (ID <= 0) are removed, synced rows are flagged as deleted
            if (structureDataID <= 0) {
                // ID 0 is removed outright here too, not only negative IDs.
                db.delete("structureData", "StructureDataID=?", new String[]{String.valueOf(structureDataID)});
            } else {
                ContentValues values = new ContentValues();
                values.put("isChanged", false);
                values.put("isNew", false);
                values.put("isDeleted", true);
                values.put("RowVer", 1);

                db.update("structureData", values, "StructureDataID=?", new String[]{String.valueOf(structureDataID)});
            }

            // flag local structure data that no identification refers to any more
            String query = "UPDATE StructureData SET IsDeleted = 1 WHERE StructureDataID NOT IN (\n" +
                    "    SELECT NStructureDataID AS StructureDataID FROM StructureIdentification WHERE NStructureDataID IS NOT NULL\n" +
                    "    UNION ALL\n" +
                    "    SELECT PStructureDataID AS StructureDataID FROM StructureIdentification WHERE PStructureDataID IS NOT NULL\n" +
                    "    UNION ALL\n" +
                    "    SELECT SStructureDataID AS StructureDataID FROM StructureIdentification WHERE SStructureDataID IS NOT NULL\n" +
                    ") AND IsDeleted = 0 AND StructureDataID < 0";
            // NOT IN is never true against a list that contains NULL, so the IS NOT NULL filter in
            // each branch is what lets the statement match at all. Example: a local row -5 that no
            // N, P or S column points to is flagged IsDeleted = 1 and stays in the table.
            db.execSQL(query);
        } finally {
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }
    }

    public synchronized void saveDateTimeValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Writes the date/time answer of a list row into its existing dateTimeValue row; the
        // collector's UserID is looked up only when a collection time is set. The outer
        // try/finally closes the helper after the inner try-with-resources has closed the
        // connection.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {

                String collectedBy = null;
                if (item.getDateTimeCollectedOn() != null) {
                    try (Cursor cursor =
                                 database.query("userData", new String[] {"UserID"}, "AccountsID=?", new String[] {String.valueOf(accountsModel.getId())}, null, null, null)) {
                        if (cursor.moveToFirst()) {
                            collectedBy = cursor.getString(0);
                        }
                    }
                }

                ContentValues cv = new ContentValues();

                if (item.getDateTimeData() == null) {
                    cv.putNull("DateTimeData");
                } else {
                    // Dates are stored as the millisecond value returned by getTime().
                    cv.put("DateTimeData", item.getDateTimeData().getTime());
                }

                if (item.getDateTimeCollectedOn() != null) {
                    cv.put("CollectedOn", item.getDateTimeCollectedOn().getTime());
                } else {
                    cv.putNull("CollectedOn");
                }

                if (collectedBy == null) {
                    cv.putNull("CollectedBy");
                } else {
                    cv.put("CollectedBy", collectedBy);
                }

                if (item.getDateTimeComment() == null || item.getDateTimeComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getDateTimeComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("dateTimeValue", cv, "DateTimeValueID=?", new String[]{String.valueOf(item.getDateTimeValueId())});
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

    // Saves only the comment (and change flags) of a date/time value.
    public synchronized void saveDateTimeValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // accountsModel is not read; DateTimeData and the collection fields keep their stored
        // values.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();

                if (item.getDateTimeComment() == null || item.getDateTimeComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getDateTimeComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("dateTimeValue", cv, "DateTimeValueID=?", new String[]{String.valueOf(item.getDateTimeValueId())});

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

    public synchronized void saveGPSValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Writes latitude, longitude and altitude of a list row, each NULL when absent, plus
        // collection info and comment, into its existing gpsValue row. The user is resolved only
        // when a collection time is present.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel;
                if (item.getGpsCollectedOn() != null) {
                    userDataModel = getUserData(database, accountsModel.getId());
                } else {
                    userDataModel = null;
                }

                ContentValues cv = new ContentValues();

                if (item.getLatitude() == null) {
                    cv.putNull("LatitudeData");
                } else {
                    cv.put("LatitudeData", item.getLatitude());
                }

                if (item.getLongitude() == null) {
                    cv.putNull("LongitudeData");
                } else {
                    cv.put("LongitudeData", item.getLongitude());
                }

                if (item.getAltitude() == null) {
                    cv.putNull("AltitudeData");
                } else {
                    cv.put("AltitudeData", item.getAltitude());
                }

                if (item.getGpsCollectedOn() != null) {
                    cv.put("CollectedOn", item.getGpsCollectedOn().getTime());
                } else {
                    cv.putNull("CollectedOn");
                }

                if (userDataModel == null) {
                    cv.putNull("CollectedBy");
                } else {
                    cv.put("CollectedBy", userDataModel.getUserID());
                }

                if (item.getGpsComment() == null || item.getGpsComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getGpsComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("gpsValue", cv, "GPSValueID=?", new String[]{String.valueOf(item.getGpsValueId())});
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

    public synchronized void saveGPSValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Updates only Comment and the flags of the gpsValue row; coordinates and collection
        // fields keep their stored values.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();

                if (item.getGpsComment() == null || item.getGpsComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getGpsComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("gpsValue", cv, "GPSValueID=?", new String[]{String.valueOf(item.getGpsValueId())});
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

    public synchronized void saveImageValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Updates only Comment and the flags, keyed by ImageValueID; the image path and collection
        // fields are kept.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();

                if (item.getImageComment() == null || item.getImageComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getImageComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("imageValue", cv, "ImageValueID=?", new String[]{String.valueOf(item.getImageValueId())});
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

    public synchronized void saveNumericValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Works like saveDateTimeValue but for numericValue: NumericData is written as given, or
        // NULL when absent.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {

                String collectedBy = null;
                if (item.getNumericCollectedOn() != null) {
                    try (Cursor cursor =
                                 database.query("userData", new String[] {"UserID"}, "AccountsID=?", new String[] {String.valueOf(accountsModel.getId())}, null, null, null)) {
                        if (cursor.moveToFirst()) {
                            collectedBy = cursor.getString(0);
                        }
                    }
                }

                ContentValues cv = new ContentValues();

                if (item.getNumericData() == null) {
                    cv.putNull("NumericData");
                } else {
                    cv.put("NumericData", item.getNumericData());
                }

                if (item.getNumericCollectedOn() != null) {
                    cv.put("CollectedOn", item.getNumericCollectedOn().getTime());
                } else {
                    cv.putNull("CollectedOn");
                }

                if (collectedBy == null) {
                    cv.putNull("CollectedBy");
                } else {
                    cv.put("CollectedBy", collectedBy);
                }

                if (item.getNumericComment() == null || item.getNumericComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getNumericComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("numericValue", cv, "NumericValueID=?", new String[]{String.valueOf(item.getNumericValueId())});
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

    // Saves only the comment (and change flags) of a numeric value.
    public synchronized void saveNumericValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // accountsModel is not read; NumericData and the collection fields keep their stored
        // values.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();
                if (item.getNumericComment() == null || item.getNumericComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getNumericComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("numericValue", cv, "NumericValueID=?", new String[]{String.valueOf(item.getNumericValueId())});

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

    public synchronized void saveResponseValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // The user is looked up on every call, but CollectedBy is written only together with
        // CollectedOn; with no collection time both become NULL. A null ResponseId clears the
        // chosen response.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel = getUserData(database, accountsModel.getId());
                ContentValues cv = new ContentValues();

                if (item.getResponseId() == null) {
                    cv.putNull("ResponseID");
                } else {
                    cv.put("ResponseID", item.getResponseId());
                }

                if (item.getResponseCollectedOn() != null) {
                    cv.put("CollectedOn", item.getResponseCollectedOn().getTime());
                    cv.put("CollectedBy", userDataModel != null ? userDataModel.getUserID() : null);
                } else {
                    cv.putNull("CollectedOn");
                    cv.putNull("CollectedBy");
                }

                if (item.getResponseComment() == null || item.getResponseComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getResponseComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("responseValue", cv, "ResponseValueID=?", new String[]{String.valueOf(item.getResponseValueId())});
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

    public synchronized void saveResponseValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Updates only Comment and the flags; ResponseID and the collection fields are kept.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();

                if (item.getResponseComment() == null || item.getResponseComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getResponseComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("responseValue", cv, "ResponseValueID=?", new String[]{String.valueOf(item.getResponseValueId())});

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

    public synchronized void saveSignatureValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Signature JSON and image are each stored as NULL when null or empty. CollectedBy follows
        // CollectedOn: both are set together, or both are NULL.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel = getUserData(database, accountsModel.getId());
                ContentValues cv = new ContentValues();

                if (item.getSignatureJson() == null || item.getSignatureJson().isEmpty()) {
                    cv.putNull("SignatureJSON");
                } else {
                    cv.put("SignatureJSON", item.getSignatureJson());
                }

                if (item.getSignatureImage() == null || item.getSignatureImage().length == 0) {
                    cv.putNull("SignatureImage");
                } else {
                    cv.put("SignatureImage", item.getSignatureImage());
                }

                if (item.getSignatureCollectedOn() != null) {
                    cv.put("CollectedOn", item.getSignatureCollectedOn().getTime());
                    cv.put("CollectedBy", userDataModel != null ? userDataModel.getUserID() : null);
                } else {
                    cv.putNull("CollectedOn");
                    cv.putNull("CollectedBy");
                }

                if (item.getSignatureComment() == null || item.getSignatureComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getSignatureComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("signatureValue", cv, "SignatureValueID=?", new String[]{String.valueOf(item.getSignatureValueId())});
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

    public synchronized void saveSignatureValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        // Besides the comment, this rewrites SignatureJSON, SignatureImage and CollectedOn;
        // CollectedBy here follows the account's userData row whether or not CollectedOn is set,
        // unlike saveSignatureValue.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel = getUserData(database, accountsModel.getId());
                ContentValues cv = new ContentValues();

                if (item.getSignatureJson() == null || item.getSignatureJson().isEmpty()) {
                    cv.putNull("SignatureJSON");
                } else {
                    cv.put("SignatureJSON", item.getSignatureJson());
                }

                if (item.getSignatureImage() == null || item.getSignatureImage().length == 0) {
                    cv.putNull("SignatureImage");
                } else {
                    cv.put("SignatureImage", item.getSignatureImage());
                }

                if (item.getSignatureCollectedOn() != null) {
                    cv.put("CollectedOn", item.getSignatureCollectedOn().getTime());
                } else {
                    cv.putNull("CollectedOn");
                }

                if (userDataModel == null) {
                    cv.putNull("CollectedBy");
                } else {
                    cv.put("CollectedBy", userDataModel.getUserID());
                }

                if (item.getSignatureComment() == null || item.getSignatureComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getSignatureComment());
                }

                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                cv.put("RowVer", 1);

                database.update("signatureValue", cv, "SignatureValueID=?", new String[]{String.valueOf(item.getSignatureValueId())});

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

    public synchronized void saveStructureData(StructureDataModel structureDataModel) {
        // Writes the columns supplied by StructureDataModel.getContentValues(), keyed by
        // StructureDataID; no flags are set here.
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                database.update("structureData", structureDataModel.getContentValues(),
                        "StructureDataID=?", new String[]{String.valueOf(structureDataModel.getStructureDataID())});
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

/**
 * Each method is synchronized, opens its own writable connection, and closes the helper
 * afterwards. A close failure is only logged, so it never hides the method's own result or
 * exception.
 */
	// #region TEXT VALUE

	public synchronized void saveTextValue(RouteStructureParamListItem pRecord, AccountsModel pAccounts) {
		// The user lookup runs on every call, and collectedBy can still be null when the account
		// has no userData row. CollectedBy is written only together with CollectedOn.
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			String collectedBy = null;

			// get UserID
			try (Cursor cursor = db.query("userData", new String[] { "UserID" }, "AccountsID=?", new String[] { String.valueOf(pAccounts.getId()) }, null, null,
					null)) {
				if (cursor.moveToFirst()) {
					collectedBy = cursor.getString(0);
				}
			}

			ContentValues values = new ContentValues();

			if (pRecord.getTextData() == null) {
				values.putNull("TextData");
			} else {
				values.put("TextData", pRecord.getTextData());
			}

			if (pRecord.getTextCollectedOn() != null) {
				values.put("CollectedOn", pRecord.getTextCollectedOn().getTime());
				values.put("CollectedBy", collectedBy);
			} else {
				values.putNull("CollectedOn");
				values.putNull("CollectedBy");
			}

			if (pRecord.getTextComment() == null || pRecord.getTextComment().isEmpty()) {
				values.putNull("Comment");
			} else {
				values.put("Comment", pRecord.getTextComment());
			}

			values.put("isChanged", true);
			values.put("isNew", false);
			values.put("isDeleted", false);
			values.putNull("oldId");
			values.put("RowVer", 1);

			db.update("textValue", values, "TextValueID=?", new String[] { String.valueOf(pRecord.getTextValueId()) });
		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	public synchronized void saveTextValueComment(RouteStructureParamListItem pRecord, AccountsModel pAccounts) {
		// Updates only Comment and the flags; TextData and the collection fields are kept.
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			ContentValues values = new ContentValues();

			if (pRecord.getTextComment() == null || pRecord.getTextComment().isEmpty()) {
				values.putNull("Comment");
			} else {
				values.put("Comment", pRecord.getTextComment());
			}

			values.put("isChanged", true);
			values.put("isNew", false);
			values.put("isDeleted", false);
			values.putNull("oldId");
			values.put("RowVer", 1);

			db.update("textValue", values, "TextValueID=?", new String[] { String.valueOf(pRecord.getTextValueId()) });
		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	// #endregion

	// #region VIBRATION VALUE

	public synchronized void saveVibValueComment(VibValueModel pRecord) {
		// Updates the comment and flags of a vibValue and also changes the passed model: a row not
		// flagged new is marked changed, and RowVer is set to 1 on the model before both are
		// written. Errors are logged and rethrown. No transaction is started here; the finally
		// only ends one that is already open on this connection.
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			ContentValues values = new ContentValues();

			try {
				if (pRecord.getComment() == null || pRecord.getComment().isEmpty()) {
					values.putNull("Comment");
				} else {
					values.put("Comment", pRecord.getComment());
				}

				if (!pRecord.isNew())
					pRecord.setChanged(true);
				pRecord.setRowVer(1L);
				values.put("isNew", pRecord.isNew());
				values.put("isChanged", pRecord.isChanged());
				values.put("isDeleted", pRecord.isDeleted());
				values.put("RowVer", pRecord.getRowVer());

				db.update("vibValue", values, "VibValueID=?", new String[] { String.valueOf(pRecord.getVibValueID()) });
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
				throw ex;
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}

		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	public synchronized void saveVibValueData(VibValueDataModel pRecord) {
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			// A null or empty DataContent removes the row outright, whatever the sign of its ID;
			// otherwise every column from getContentValues() is written.
			if (pRecord.getDataContent() == null || pRecord.getDataContent().isEmpty()) {
				// delete from db
				db.delete("vibValueData", "VibValueDataID=?", new String[] { String.valueOf(pRecord.getVibValueDataID()) });
			} else {
				// update the record
				db.update("vibValueData", pRecord.getContentValues(), "VibValueDataID=?", new String[] { String.valueOf(pRecord.getVibValueDataID()) });
			}
		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	public synchronized void saveVibValueDataIgnoringNulls(VibValueModel pVibValue, ArrayList<VibValueDataModel> pVibValueDataList) {
		// In one transaction, updates the vibValue row with only its non-null fields, so NULLs in
		// the model never overwrite stored readings, then adds each data record as a new
		// vibValueData row with a fresh negative ID. Existing data rows of the vibValue are left
		// as they are. Everything commits together, or on an exception the transaction rolls back
		// and the exception is rethrown.
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			ContentValues values = new ContentValues();

			db.beginTransaction();
			try {

				// RouteStructureTaskParameterID and the flag and RowVer columns are the only ones
				// written unconditionally.
				values.put("RouteStructureTaskParameterID", pVibValue.getRouteStructureTaskParameterID());
				if (pVibValue.getDCOffset() != null) {
					values.put("DCOffset", pVibValue.getDCOffset());
				}
				if (pVibValue.getISO() != null) {
					values.put("ISO", pVibValue.getISO());
				}
				if (pVibValue.getRSx1() != null) {
					values.put("RSx1", pVibValue.getRSx1());
				}
				if (pVibValue.getRSx2() != null) {
					values.put("RSx2", pVibValue.getRSx2());
				}
				if (pVibValue.getRSx4() != null) {
					values.put("RSx4", pVibValue.getRSx4());
				}
				if (pVibValue.getRSx5() != null) {
					values.put("RSx5", pVibValue.getRSx5());
				}
				if (pVibValue.getRSx6() != null) {
					values.put("RSx6", pVibValue.getRSx6());
				}
				if (pVibValue.getRSxH1() != null) {
					values.put("RSxH1", pVibValue.getRSxH1());
				}
				if (pVibValue.getRSxH2() != null) {
					values.put("RSxH2", pVibValue.getRSxH2());
				}
				if (pVibValue.getCarpet() != null) {
					values.put("Carpet", pVibValue.getCarpet());
				}
				if (pVibValue.getNSE() != null) {
					values.put("NSE", pVibValue.getNSE());
				}
				if (pVibValue.getIRDx1() != null) {
					values.put("IRDx1", pVibValue.getIRDx1());
				}
				if (pVibValue.getIRDx2() != null) {
					values.put("IRDx2", pVibValue.getIRDx2());
				}
				if (pVibValue.getgHF() != null) {
					values.put("gHF", pVibValue.getgHF());
				}
				if (pVibValue.getRMSAcceleration() != null) {
					values.put("RMSAcceleration", pVibValue.getRMSAcceleration());
				}
				if (pVibValue.getRMSVelocity() != null) {
					values.put("RMSVelocity", pVibValue.getRMSVelocity());
				}
				if (pVibValue.getRMSDemodulation() != null) {
					values.put("RMSDemodulation", pVibValue.getRMSDemodulation());
				}

				if (pVibValue.getCollectedOn() != null) {
					values.put("CollectedOn", pVibValue.getCollectedOn().getTime());
				}
				// An empty CollectedBy is skipped the same way as null.
				if (pVibValue.getCollectedBy() != null && !pVibValue.getCollectedBy().isEmpty()) {
					values.put("CollectedBy", pVibValue.getCollectedBy());
				}

				if (pVibValue.getAPeakFrequency() != null) {
					values.put("APeakFrequency", pVibValue.getAPeakFrequency());
				}
				if (pVibValue.getAClasificationDesc() != null) {
					values.put("AClasificationDesc", pVibValue.getAClasificationDesc());
				}
				if (pVibValue.getAClasificationColor() != null) {
					values.put("AClasificationColor", pVibValue.getAClasificationColor());
				}

				if (pVibValue.getVPeakFrequency() != null) {
					values.put("VPeakFrequency", pVibValue.getVPeakFrequency());
				}
				if (pVibValue.getVClasificationDesc() != null) {
					values.put("VClasificationDesc", pVibValue.getVClasificationDesc());
				}
				if (pVibValue.getVClasificationColor() != null) {
					values.put("VClasificationColor", pVibValue.getVClasificationColor());
				}

				if (pVibValue.getDPeakFrequency() != null) {
					values.put("DPeakFrequency", pVibValue.getDPeakFrequency());
				}
				if (pVibValue.getDClasificationDesc() != null) {
					values.put("DClasificationDesc", pVibValue.getDClasificationDesc());
				}
				if (pVibValue.getDClasificationColor() != null) {
					values.put("DClasificationColor", pVibValue.getDClasificationColor());
				}

				values.put("isNew", pVibValue.isNew());
				values.put("isChanged", pVibValue.isChanged());
				values.put("isDeleted", pVibValue.isDeleted());
				values.put("RowVer", pVibValue.getRowVer());

				db.update("vibValue", values, "VibValueID=?", new String[] { String.valueOf(pVibValue.getVibValueID()) });

				// get lowest temp id; on failure the new ids start from 0
				int wNewID = 0;
				// Sorting ascending with LIMIT 1 yields the lowest, most negative ID; a failure
				// here is logged and swallowed so the transaction goes on.
				try (Cursor cursor = db.query("vibValueData", new String[] { "VibValueDataID" }, "VibValueDataID < 0", null, null, null,
						"VibValueDataID ASC", "1")) {
					if (cursor.moveToFirst()) {
						if (!cursor.isNull(0))
							wNewID = cursor.getInt(0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					AppTools.logError(ex);
				}

				// insert all vibration data into the db
				for (VibValueDataModel wVibValueDataRecord : pVibValueDataList) {

					// Null entries are skipped and use up no ID.
					if (wVibValueDataRecord == null)
						continue;

					values = new ContentValues();

					// The counter is decremented before use, so with a lowest ID of -7 two records
					// get -8 and -9, and with no negative IDs they get -1 and -2.
					wNewID--;
					values.put("VibValueDataID", wNewID);
					values.put("VibValueID", pVibValue.getVibValueID());
					values.put("DataType", wVibValueDataRecord.getDataType());
					values.put("DataContent", wVibValueDataRecord.getDataContent());
					values.put("CollectedBy", wVibValueDataRecord.getCollectedBy());
					// Each record needs a CollectedOn, since getTime() is called on it directly.
					values.put("CollectedOn", wVibValueDataRecord.getCollectedOn().getTime());

					values.put("isNew", true);
					values.put("isChanged", false);
					values.put("isDeleted", false);
					values.put("RowVer", wVibValueDataRecord.getRowVer());

					// replace inserts the row, or substitutes it for an existing row with the same
					// key.
					db.replace("vibValueData", null, values);
				}
				// Marking success before the finally lets endTransaction commit; without it the
				// transaction rolls back.
				db.setTransactionSuccessful();
				Log.i("UserBLL", "Marking transaction as successful!");
			} catch (Exception ex) {
				AppTools.logError(ex);
				ex.printStackTrace();
				// The catch ends the transaction itself, rolling it back, so the inTransaction
				// check in the finally stops a second endTransaction.
				db.endTransaction();
				throw ex;
			} finally {
				if (db.inTransaction())
					db.endTransaction();
			}

		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	// #endregion

	// #region OTHER

	public synchronized int update(String pTable, ContentValues pContentValues, String pColumnName, int pRecordId) {
		// Updates rows of any table where pColumnName equals pRecordId and returns how many rows
		// changed; as in delete(), the table and column names go into the statement as written.
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			return db.update(pTable, pContentValues, pColumnName + "=?", new String[] { String.valueOf(pRecordId) });

		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	/**
	 * Sets RowVer to 1 on every row flagged isChanged, table by table in the order
	 * UserTables.getTablesHierarchical() returns. Table names are formatted straight into the SQL,
	 * and each table gets its own statement.
	 */
	public synchronized void updateRowVerColumnsForChangedRecords() {
		// get tables by hierarchy
		ArrayList<String> tables = UserTables.getTablesHierarchical();
		// An empty table list returns before any connection is opened.
		if (tables.size() == 0)
			return;
		// try-with-resources to make sure that the connection closes even if
		// exception is thrown
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
			// go through all the tables and update changed records
			for (String table : tables) {
				db.execSQL(String.format("UPDATE %s SET %s=1 WHERE %s=1;\n", table, "RowVer", "isChanged"));
			}
		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	/**
	 * Rebuilds the database file with SQLite's VACUUM, which cannot run inside an open
	 * transaction; it uses a connection of its own and closes the helper afterwards.
	 */
	public synchronized void vacuum() {
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			db.execSQL("VACUUM");

		} finally {
			try {
				mDbHelper.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				AppTools.logError(ex);
			}
		}
	}

	// #endregion

}

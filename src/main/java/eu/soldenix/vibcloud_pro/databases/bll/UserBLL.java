package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import files.FileExtensions;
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

import helpers.ActivityHelper;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import utils.StorageUtils;

public class UserBLL {

    private static final String TAG = "UserBLL";

    private DbHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private String mDBName;
    private Context mContext;


    /**
     * Each public write opens the database, closes it through try-with-resources and then closes
     * the helper too. A failure while closing is logged and swallowed, while a failure in the body
     * still propagates.
     */
    public synchronized void saveImageValue(RouteStructureParamListItem obj, AccountsModel forAccount) {
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            UserDataModel user = null;
            // The user is looked up only when a collection date is set. CollectedBy is therefore
            // null when there is no date or when the account has no userData row.
            if (obj.getImageCollectedOn() != null) {
                user = getUserData(database, forAccount.getId());
            }

            ContentValues cv = new ContentValues();
            String contentType = null;
            String ext = null;
            // ContentType and Extension are derived from the ImageData path, so a null or empty
            // path clears all three columns together.
            if (obj.getImageData() != null && !obj.getImageData().isEmpty()) {
                cv.put("ImageData", obj.getImageData());
                contentType = StorageUtils.getContentType(new File(obj.getImageData()));
                ext = FileExtensions.getExtension(obj.getImageData());
            } else {
                cv.putNull("ImageData");
            }

            if (obj.getImageCollectedOn() != null) {
                cv.put("CollectedOn", obj.getImageCollectedOn().getTime());
            } else {
                cv.putNull("CollectedOn");
            }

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

            if (obj.getGpsComment() != null && !obj.getGpsComment().isEmpty()) {
                cv.put("Comment", obj.getGpsComment());
            } else {
                cv.putNull("Comment");
            }

            //always
            cv.put("isChanged", true);
            cv.put("isNew", false);
            cv.put("isDeleted", false);
            cv.putNull("oldId");
            cv.put("RowVer", 1);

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

        // The row is deleted before its file. If the file cannot be removed now, deleteOnExit
        // retries when the VM exits, and the row stays deleted either way. An unknown id does
        // nothing.
        if (structureData != null) {
            database.delete("structureData",
                    "StructureDataID=?",
                    new String[]{String.valueOf(structureData.getStructureDataID())});
            if (structureData.getFileContent() != null && !structureData.getFileContent().isEmpty()) {
                File file = new File(structureData.getFileContent());
                if (file.exists()) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }

    }




    /**
     * Returns null when no class matches, and only the first row otherwise.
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

                // Filtering relies on AssetTypeModel.equals and compares only against
                // existingAssetTypes. Repeated rows from the cursor itself are all kept.
                if (!existingAssetTypes.contains(assetType)) {
                    result.add(assetType);
                }
            }
        }

        return result;
    }

    /**
     * Walks ParentID links recursively, appending descriptions from the given structure up to the
     * root. The list therefore ends up leaf first. A missing id ends the walk. Each level adds one
     * stack frame, so ParentID chains must end.
     */
    private void getStructureDescriptionTree(SQLiteDatabase database,
                                             int structureId,
                                             ArrayList<String> tree) {
        Integer parentID = null;
        try (Cursor cursor = database.rawQuery("SELECT ParentID, Description FROM Structure WHERE StructureID = ?",
                new String[]{String.valueOf(structureId)},
                null)) {

            if (cursor.moveToFirst()) {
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
     * Returns the first userData row for the account, or null when there is none.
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

    public UserBLL(Context context, AccountsModel account) {
        init(context, account.getUsername());
    }

    /**
     * Builds a per-user database file name. Region "AU" gets no prefix, and any other region gets
     * "<region>_". Each run of characters other than letters and digits becomes one "_", and the
     * whole name is lowercased. For example, region "NZ" and user "a.b" give "nz_prod_a_b.db".
     * Names that differ only in punctuation or case, such as "A.B" and "a-b", share one file.
     */
    private void init(Context context, String userName) {
        ActivityHelper helper = new ActivityHelper(context);
        String regionPrefix = helper.getRegion();
        if ("AU".equals(regionPrefix)) {
            regionPrefix = "";
        } else {
            regionPrefix += "_";
        }

        String environment = "PROD";

        environment = environment.replaceAll("[^a-zA-Z0-9]+", "_");
        userName = userName.replaceAll("[^a-zA-Z0-9]+", "_");

        mDBName = String.format("%s%s_%s.db", regionPrefix, environment, userName);
        mDBName = mDBName.toLowerCase();
        mDbHelper = new DbHelper(context, mDBName);
        mContext = context;
    }


    private synchronized String readTextFile(String fileName) {
        String result = "";


        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = mContext.getAssets().open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Every line, the last included, gets "\r\n", so the source line endings are
                // normalised.
                stringBuilder.append(line).append("\r\n");
            }

            // result is assigned only after a full read, so a missing asset or a read error
            // returns "" rather than partial text.
            result = stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            AppTools.logError(e);
        } finally {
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

            // An unknown id leaves the table untouched, and the RowVer query below is skipped.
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

                // Rows still flagged isNew keep their flags, so they stay new rather than becoming
                // changed.
                if (!vibValue.isNew()) {
                    cv.put("isChanged", true);
                    cv.put("isNew", false);
                    cv.put("isDeleted", false);
                    cv.putNull("oldId");
                }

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

    public synchronized void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * tableName and columnName go into the SQL text as given, and only value is bound as an
     * argument. Callers must pass real identifiers.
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
            // Negative ids are the locally created rows from createNewParameterValueInstanceVib,
            // so they are removed outright. Any other id, including 0, stays in the table flagged
            // isDeleted with RowVer reset to 1.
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
                cursor.moveToFirst();
                parameterValueInstanceId = cursor.getInt(0);
                vibValueId = cursor.getInt(1);
            }

            ContentValues cv = new ContentValues();
            cv.put("ParameterValueInstanceID", parameterValueInstanceId);
            cv.put("RouteStructureTaskParameterID", routeStructureTaskParameterId);
            cv.put("RowVer", 1);
            cv.put("isNew", true);
            database.insert("parameterValueInstance", null, cv);

            cv = new ContentValues();
            cv.put("VibValueID", vibValueId);
            cv.put("RouteStructureTaskParameterID", routeStructureTaskParameterId);
            cv.put("ParameterValueInstanceID", parameterValueInstanceId);
            cv.put("RowVer", 1);
            cv.put("isNew", true);
            // The vibValue row points at the instance inserted just above through the same
            // ParameterValueInstanceID, so the two inserts must stay in this order and share the
            // id.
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


}

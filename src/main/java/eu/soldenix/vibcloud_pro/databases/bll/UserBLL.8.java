package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.VibValueInstancesItem;
import java.util.ArrayList;
import app.util.AppTools;
import app.util.ColumnIndexCache;

/**
 * Reads vibration values and their data rows from the local database. Every method is
 * synchronized, so calls on one instance run one at a time.
 */
public class UserBLL {

    private SQLiteDatabase mDatabase;
    private DbHelper mDbHelper;

    /**
     * Returns null when no row has this ID. The limit of "1" means at most one row is read.
     */
    synchronized public VibValueDataModel getVibValueData(int VibValueDataID) {

        VibValueDataModel model = null;
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData",
                     new VibValueDataModel().getProjection(false),
                     "VibValueDataID=?",
                     new String[]{String.valueOf(VibValueDataID)},
                     null, null, null, "1")) {
            if (cursor.moveToFirst())
                model = new VibValueDataModel(cursor);
        } finally {
            // The cursor and database are closed first, then the helper. A failure here is only
            // logged, so it never replaces the returned model or an exception from the query.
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

        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        // Selects rows flagged new, changed or deleted. Returns an empty list when nothing is
        // pending.
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData", new VibValueDataModel().getProjection(false),
                     "IsNew=1 OR IsChanged = 1 OR IsDeleted=1",
                     null, null, null, null)) {
            // The cache is built once on this cursor and reused for every row.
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


    synchronized public ArrayList<VibValueDataModel> getVibValueDataPerVibValueID(int VibvalueID) {

        ArrayList<VibValueDataModel> vibValueDataList = new ArrayList<>();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.query("vibValueData", new VibValueDataModel().getProjection(false),
                     "VibValueID=?",
                     new String[]{String.valueOf(VibvalueID)},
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

    /**
     * Uses the class's own open()/close() connection instead of the helper, and leaves out
     * instances flagged IsDeleted.
     */
    synchronized public ArrayList<VibValueInstancesItem> getVibValueInstanceItemsPerTask(int structureTaskParameterID) {
        ArrayList<VibValueInstancesItem> vibValueParameterInstancesItems = new ArrayList<>();

        open();

        try (final Cursor cursor = mDatabase.query("ParameterValueInstancesVibView", new VibValueInstancesItem().getColumnNames(),
                "RouteStructureTaskParameterID=? AND IsDeleted=0",
                new String[]{String.valueOf(structureTaskParameterID)},
                null, null, null)) {
            ColumnIndexCache cache = new ColumnIndexCache(cursor);
            while (cursor.moveToNext()) {
                vibValueParameterInstancesItems.add(new VibValueInstancesItem(cursor, cache));
            }

        }
        close();
        return vibValueParameterInstancesItems;
    }

    /**
     * Returns null when the instance has no vibValue row. With several matches, limit "1" without
     * ORDER BY leaves the chosen row undefined.
     */
    synchronized public VibValueModel getVibValuePerInstance(int parameterValueInstanceID) {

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
        boolean hasData = false;
        // The first count joins through VibValue, so an instance flagged for sync counts only if
        // it has at least one VibValue row.
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase();
             Cursor cursor = database.rawQuery("SELECT (SELECT COUNT(*) FROM ParameterValueInstance PV INNER JOIN VibValue VV ON PV.ParameterValueInstanceID = VV.ParameterValueInstanceID WHERE PV.IsNew=1 OR PV.IsChanged=1 OR PV.IsDeleted=1) AS ParameterValueInstanceCount,\n" +
                     "       (SELECT COUNT(*) FROM VibValue WHERE IsNew=1 OR IsChanged=1 OR IsDeleted=1) AS VibValueCount,\n" +
                     "       (SELECT COUNT(*) FROM VibValueData WHERE IsNew=1 OR IsChanged=1 OR IsDeleted=1) AS VibValueDataCount", null, null)){
            // A SELECT of scalar subqueries always returns exactly one row, and COUNT gives 0
            // rather than NULL for no matches, so the first row is always readable.
            cursor.moveToFirst();
            // Indexes 0, 1 and 2 follow the order of the three subqueries in the SELECT.
            int parameterValueInstanceCount = cursor.getInt(0);
            int vibValueCount = cursor.getInt(1);
            int vibValueDataCount = cursor.getInt(2);

            // Any single pending table is enough. For example, counts 0, 0 and 2 give true.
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

}

package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.FailtFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFValueModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import java.util.ArrayList;

import dashboard.DashboardData;

import app.reports.DailyCollection;
import app.reports.StructureCollectionSummary;

import app.util.AppTools;
import app.util.ColumnIndexCache;

/**
 * Every public method is synchronized on this instance, opens the database for that one call and
 * closes it again in a finally block.
 */
public class UserBLL {
    private DbHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    public synchronized DashboardData getDashboardData() {
        DashboardData data = new DashboardData();

        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            try (Cursor query = database.query("DashboardCountByDateView", DailyCollection.COLUMNS, null, null, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(query);
                while (query.moveToNext()) {
                    DailyCollection dayCollection = new DailyCollection(query, cache);

                    data.dailyCollections.add(dayCollection);
                }
            }

            // The counters are reset before summing, so the totals reflect only the rows read
            // below.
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
                    data.collectedCount += collected; //sum of collected
                    data.allParameterCount += allParameters; //sum of all parameters
                    data.entryCount++;
                    // A row counts as complete when both counts match, including 0 of 0. For
                    // example, rows (3,5) and (4,4) give collectedCount 7, allParameterCount 9,
                    // entryCount 2 and completeEntryCount 1.
                    if (collected == allParameters) {
                        data.completeEntryCount++; //number of completely collected
                    }
                }
            }

            // Only task nodes are counted here; structure nodes are summed separately below.
            try (Cursor cursor1 = database.rawQuery(
                    "SELECT Collected, AllParameterCount FROM StructuresAndTasksView WHERE NodeType='T'" ,
                    null)) {
                while (cursor1.moveToNext()) {
                    int collected = cursor1.getInt(0);
                    int allParameters = cursor1.getInt(1);
                    data.taskCount++;
                    if (collected == allParameters) {
                        data.completeTaskCount++; //completely collected tasks
                    }
                }
            }

            // Counts are summed per StructureID, so one summary is added for each structure rather
            // than one for each task row.
            try (Cursor cursor2 = database.rawQuery(
                    "SELECT NodeDescription, SUM(Collected) AS Collected, SUM(AllParameterCount) AS AllParameterCount FROM StructuresAndTasksView WHERE NodeType='S' GROUP BY StructureID"
                    , null)) {
                while (cursor2.moveToNext()) {
                    data.structureSummaries.add(new StructureCollectionSummary(cursor2));
                }
            }

            // Returning from inside the try still runs the finally, so the helper is closed before
            // the caller gets the data.
            return data;
        } finally {
            // A failure while closing the helper is only logged, so it never replaces the result
            // or the exception already thrown.
            try {
                mDbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }
        }

    }

    /**
     * Returns the fault frequencies linked to one structure-task parameter through
     * StructureFaultFrequency, or an empty list when none are linked.
     */
    public synchronized ArrayList<FailtFrequencyModel> getFailtFrequenciesByStructureTaskParameterID(int structureTaskParameterID) {
        ArrayList<FailtFrequencyModel> allList = new ArrayList<>();
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            String query = "SELECT FF.* FROM FailtFrequency FF\n" +
                    "INNER JOIN StructureFaultFrequency SFF ON FF.FailtFrequencyID = SFF.FailtFrequencyID\n" +
                    "WHERE SFF.StructureTaskParameterID = ?";

            // The ID is passed as a bound argument rather than concatenated into the SQL.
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
     * Returns the GC frequencies linked to a structure, each filled with its GCFValue rows.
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
                    GCFrequencyModel img = new GCFrequencyModel(cursor, cache);

                    // This runs one extra query per frequency row, on the same open database,
                    // while the outer cursor is still being read.
                    String query1 = "SELECT * FROM GCFValue WHERE GCFrequencyID = ?";
                    try (Cursor cursor1 = database.rawQuery(query1, new String[]{String.valueOf(img.getGCFrequencyID())})) {
                        ColumnIndexCache cacheVals = new ColumnIndexCache(cursor1);
                        while (cursor1.moveToNext()) {
                            // The list is created only on the first value row, so a frequency with
                            // no GCFValue rows keeps gcfValues null rather than empty.
                            if (img.gcfValues == null) {
                                img.gcfValues = new ArrayList<GCFValueModel>();
                            }
                            GCFValueModel val = new GCFValueModel(cursor1, cacheVals);
                            img.gcfValues.add(val);
                        }
                    }
                    allList.add(img);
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

    public synchronized ArrayList<AdditionalMultimediaModel> getGetAdditionalMultimediaForUpload() {
        ArrayList<AdditionalMultimediaModel> allList = new ArrayList();
        try {
            SQLiteDatabase database = this.mDbHelper.getWritableDatabase();
            try {
                String[] projection = new AdditionalMultimediaModel().getProjection(false);
                // Picks rows flagged as new or changed; rows with both flags cleared are skipped.
                String selection = "IsNew=1 OR IsChanged=1";
                Cursor cursor = database.query("additionalMultimedia", projection, selection, null, null, null, null);
                ColumnIndexCache cache = new ColumnIndexCache(cursor);
                while (cursor.moveToNext()) {
                    allList.add(new AdditionalMultimediaModel(cursor, cache));
                }
                cursor.close();
            } catch (Throwable th) {
                // On failure the database is closed here. Any close error is attached as
                // suppressed, so the original exception reaches the caller unchanged. The helper
                // is still closed by the outer finally.
                if (database != null) {
                    try {
                        database.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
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
     * Uses the same close handling as getGetAdditionalMultimediaForUpload, but filters by
     * RouteStructureTaskParameterID instead of the change flags.
     */
    public synchronized ArrayList<AdditionalMultimediaModel> getGetAdditionalMultimediaPerParameter(int routeStructureTaskParameterID) {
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
            } catch (Throwable th) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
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
        try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
            // The limit of "1" reads at most one row, and null is returned when no row has this
            // ID.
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
            String[] projection = new ImageValueModel().getProjection(false);
            String selection = null;
            String[] args = null;
            // A null selection with null arguments reads every row of the table.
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
            // Rows whose ImageData is null or an empty string are left out.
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

    /**
     * Any exception during the query is logged and swallowed, so callers get an empty or partly
     * filled list instead of an error.
     */
    public synchronized ArrayList<ParameterValueInstanceModel> getParameterValueInstanceListPerParameter(int routeStructureTaskParameterID) {
        ArrayList<ParameterValueInstanceModel> parameterValueInstances = new ArrayList<>();

        // Unlike the other methods, this one reads through mDatabase using open() and close()
        // rather than a database opened from the helper.
        open();

        try {
            String tableName = "parameterValueInstance";
            String[] columns = new ParameterValueInstanceModel().getProjection(false);
            // Rows flagged IsDeleted are left out.
            String selection = "RouteStructureTaskParameterID=? AND IsDeleted=0";
            String[] selectionArgs = {String.valueOf(routeStructureTaskParameterID)};
            String groupBy = null;
            String having = null;
            String orderBy = null;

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

}

package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.util.AppTools;
import app.util.ColumnIndexCache;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.DefAssetClassClientModel;
import eu.soldenix.vibcloud_pro.databases.model.DefCriticalityClientModel;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskVibParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.tasks.task_data.StructureData;
import java.util.ArrayList;
import measurement.VibMeasurementData;

/**
 * Every public method is synchronized and ends by closing both the database it used and mDbHelper,
 * so no call leaves a connection open for the next one.
 */
public class UserBLL {
    private SQLiteDatabase mDatabase;
    private DbHelper mDbHelper;

    /**
     * Collects the spinner lists for one client. Asset classes linked through defAssetClassClient
     * come first, then asset classes whose own ClientID matches. Asset types are gathered for all
     * of those classes. Criticalities follow the same linked-then-owned order.
     */
    public synchronized StructureData getStructureSpinnerItemsForClient(int clientID) {
        StructureData data = new StructureData();
        SQLiteDatabase db = null;
        Cursor curcla,curAssClass,curcri,curStrc;
        try {

            db = mDbHelper.getWritableDatabase();
            ColumnIndexCache cache = new ColumnIndexCache();
            final DefAssetClassClientModel defAssetModel = new DefAssetClassClientModel();
            curcla = db.query("defAssetClassClient", defAssetModel.getProjection(false), "ClientID=?", new String[] { String.valueOf(clientID) }, null, null, null);
            try {
                ColumnIndexCache cursorColumnIndexCache = new ColumnIndexCache(curcla);
                while (curcla.moveToNext()) {
                    final DefAssetClassClientModel model = new DefAssetClassClientModel(curcla, cursorColumnIndexCache);
                    AssetClassModel ast= getAssetClassByAssetClassID(db, cache, model.getAssetClassID());
                    if(ast!=null) {
                        data.assetClasses.add(ast);
                    }
                }
            } catch (Throwable error) {
                // The cursor is closed before rethrowing. A failure while closing is attached as
                // suppressed, so the caller still sees the original error.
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

            // This is a fresh cache for the asset type lookups, so column indexes gathered from
            // assetClass cursors are not carried into them.
            cache = new ColumnIndexCache();

            for(AssetClassModel ast: data.assetClasses) {
                // The types collected so far are passed in, so each class lookup can leave out
                // types that are already in data.assetTypes.
                ArrayList<AssetTypeModel> asst=getAssetTypePerAssetClassDistinct(db, cache, ast.getAssetClassID(),data.assetTypes);
                data.assetTypes.addAll(asst);
            }

            curcri = db.query("defCriticalityClient", new DefCriticalityClientModel().getProjection(false), "ClientID=?", new String[]{String.valueOf(clientID)}, null, null, null);

            try {
                ColumnIndexCache cursorColumnIndexCache = new ColumnIndexCache(curcri);
                // This cache is created once, outside the loop, and shared by every per-row
                // structureCriticality cursor. All of those cursors use the same projection.
                ColumnIndexCache cursorColumnIndexCache2 = new ColumnIndexCache();
                while (curcri.moveToNext()) {
                    final DefCriticalityClientModel model = new DefCriticalityClientModel(curcri, cursorColumnIndexCache);
                    // This runs one lookup per linked criticality. If a link has no matching
                    // structureCriticality row, nothing is added for it.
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
            // These are criticalities owned directly by the client. They are appended after the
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
            // The nested finally closes mDbHelper even if db.close() throws. A failure from
            // mDbHelper.close() is only logged, so it never replaces the result or an earlier
            // exception.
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
        SQLiteDatabase db = null;
        Cursor cur;
        StructureTaskNumParamLimitModel limits;
        try {
            db = mDbHelper.getWritableDatabase();
            cur = db.query("structureTaskNumParamLimit", new StructureTaskNumParamLimitModel().getProjection(false), "StructureTaskParameterID=?", new String[]{String.valueOf(parameterID)}, null, null, null);
            try {
                // This returns null when the parameter has no limit row. Only the first matching
                // row is used.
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

    /**
     * This returns null when the account has no userData row. If several rows match, only the
     * first is read.
     */
    public synchronized UserDataModel getUserDataForAccount(int accountID) {
        open();
        Cursor cur = mDatabase.query("userData", new UserDataModel().getProjection(false), "AccountsID=?", new String[]{String.valueOf(accountID)}, null, null, null);
        UserDataModel userData = cur.moveToFirst() ? new UserDataModel(cur) : null;
        cur.close();
        close();
        return userData;
    }

    public synchronized String getUserIDForAccount(int accountID) {
        open();
        Cursor cur = mDatabase.query("userData", new String[]{"UserID"}, "AccountsID=?", new String[]{String.valueOf(accountID)}, null, null, null);
        // Index 0 is UserID because it is the only column in the projection.
        String userID = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        close();
        return userID;
    }

    /**
     * This returns an empty VibMeasurementData, never null, when the parameter row is missing. In
     * that case vibParameter and everything after it stay unset.
     */
    public synchronized VibMeasurementData getVibMeasurementData(int structureTaskVibParameterID,int paramInstanceID) {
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
                // Returning here still runs the finally block, so the database is closed on this
                // early exit too.
                return measurementData;
            }
            measurementData.vibParameter=vibParam;
            cur = db.query("vibValue", new VibValueModel().getProjection(false), "ParameterValueInstanceID=? ", new String[]{String.valueOf(paramInstanceID)}, null, null, null);
            if (cur.moveToFirst()) {
                measurementData.vibValue=new VibValueModel(cur);
            }
            cur.close();
            // one signal processing set per collected signal kind
            if (vibParam.getCollectAcceleration() && vibParam.getAVibSignalProcessingSetID()!=null) {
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

            // Value data is loaded only when a vibValue row exists for the instance. Rows flagged
            // isDeleted are excluded.
            if (measurementData.vibValue !=null){
                cur = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueID=? AND isDeleted=0", new String[]{String.valueOf(measurementData.vibValue.getVibValueID())}, null, null, null);
                while (cur.moveToNext()) {
                    VibValueDataModel model=new VibValueDataModel(cur);
                    measurementData.valueData.add(model);
                }
                cur.close();

            }


            // limitSet stays null when the parameter has no LimitSetID or the referenced row is
            // absent.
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
        SQLiteDatabase db = null;
        Cursor cur;
        VibValueModel vibValueModel;
        try {
            db = mDbHelper.getWritableDatabase();
            // The trailing "1" limits the query to one row, since only the first match is read.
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



}

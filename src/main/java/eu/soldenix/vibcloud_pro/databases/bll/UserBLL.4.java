package eu.soldenix.vibcloud_pro.databases.bll;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.ResponseListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

public class UserBLL {
    private DbHelper mDbHelper;

    /**
     * Synchronized because every method ends by closing the shared helper. Two overlapping calls
     * on one instance could otherwise close the database while the other is still reading it.
     */
    public synchronized ArrayList<ParameterValueInstanceModel> getParameterValueInstancesForSync() {
        ArrayList<ParameterValueInstanceModel> result = new ArrayList<>();

        // Rows that are new, changed or deleted all count as pending. When none are pending, an
        // empty list is returned.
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
            // Close failures are only logged, so a result already read is still returned.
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
     * Follows structureTask, then structure, then structureIdentification, using the first row at
     * each step. Returns null as soon as any step finds no row or the identification has no RPM.
     */
    public synchronized Double getRPMPerStructureTaskID(int structureTaskID) {
        StructureTaskModel stm;
        StructureModel sm;
        StructureIdentificationModel sim;
        Double rpm = null;

        String query_1 = "StructureTaskID=?";
        String[] args1 = new String[]{String.valueOf(structureTaskID)};
        String args2, query_2, query_3, args3;

        try (SQLiteDatabase mDB = mDbHelper.getWritableDatabase()) {
            try (Cursor c1 = mDB.query("structureTask",
                    new StructureTaskModel().getProjection(false), query_1, args1, null, null, null)) {
                if (c1.moveToFirst()) {
                    stm = new StructureTaskModel(c1);

                    args2 = String.valueOf(stm.getStructureID());
                    query_2 = "StructureID=?";
                    try (Cursor c2 = mDB.query("structure",
                            new StructureModel().getProjection(false), query_2, new String[]{args2}, null, null, null)) {
                        if (c2.moveToFirst()) {
                            sm = new StructureModel(c2);

                            args3 = String.valueOf(sm.getStructureID());
                            query_3 = "StructureID=?";
                            try (Cursor c3 = mDB.query("structureIdentification",
                                    new StructureIdentificationModel().getProjection(false), query_3, new String[]{args3}, null, null, null)) {
                                if (c3.moveToFirst()) {
                                    sim = new StructureIdentificationModel(c3);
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
        ArrayList<RouteDetailsListItem> result = new ArrayList<>();
        RouteDetailsListItem rdli;
        String whereClause_1, whereClause_2;
        String[] whereClauseArg_1;
        ArrayList<String> builder;

        whereClause_1 = "AssignedInspectionID=?";
        // The extra condition and its argument are added together, so the number of "?"
        // placeholders always matches the argument array.
        whereClause_2 = (structureID != null ? " AND StructureID=?" : "");

        if (structureID != null)
            whereClauseArg_1 = new String[]{String.valueOf(assignedInspectionID), String.valueOf(structureID)};
        else
            whereClauseArg_1 = new String[]{String.valueOf(assignedInspectionID)};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            try (Cursor c = db.query("StructuresAndTasksView", new RouteDetailsListItem().getColumnNames(), whereClause_1 + whereClause_2,
                    whereClauseArg_1, null, null, null)) {
                ColumnIndexCache cache = new ColumnIndexCache(c);

                while (c.moveToNext()) {
                    rdli = new RouteDetailsListItem(cache, c);
                    result.add(rdli);
                }
            }

            // Mode 0 skips the per-row parent queries entirely. Any mode other than 0 or 1 builds
            // the ancestor path.
            if (mode != 0) {
                for (RouteDetailsListItem item : result) {
                    // Only rows of node type "S" get extra text. Other rows keep whatever the view
                    // supplied.
                    if ("S".equals(item.getNodeType())) {
                        String text = "";

                        if (mode == 1) {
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

                                    // A code of "P1" with description "Pump" gives "(P1) Pump". An
                                    // empty code gives just "Pump". If no parent row is found, the
                                    // text stays "".
                                    text = (!code_text.isEmpty() ? "(" + code_text + ") " + desc_text : desc_text);
                                }
                            }
                        } else {
                            Integer structure_id = null;
                            builder = new ArrayList<>();
                            // Only checks that a parent exists. Without one the builder stays
                            // empty and the extra text is "".
                            String query = "SELECT ParentID FROM Structure WHERE StructureID = ? AND ParentID IS NOT NULL";
                            String structId = String.valueOf(item.getStructureId());

                            try (Cursor c1 = db.rawQuery(query, new String[]{structId}, null)) {
                                if (c1.moveToFirst()) {
                                    if (!c1.isNull(0))
                                        structure_id = c1.getInt(0);
                                }
                            }

                            if (structure_id != null) {
                                getStructureDescriptionTree(db, item.getStructureId(), builder);
                            }

                            // the first entry is the structure itself
                            if(builder.size() > 0)
                                builder.remove(0);

                            // The list is reversed and then joined with " > ". For example, [X, Y]
                            // becomes "Y > X". One entry gives no separator.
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
        RoutesListItem info = new RoutesListItem();
        String whereClause = "AssignedInspectionID=?";
        String[] whereArgs = {String.valueOf(assignedInspectionID)};
        String[] columns = {"Collected", "AllParameterCount"};

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            Cursor c = db.query("collectedVsAllParametersView", columns, whereClause,
                    whereArgs, null, null, null);
            ColumnIndexCache cache = new ColumnIndexCache(c);
            // Each row replaces the previous one, so only the last row counts. With no row, the
            // default-constructed item is returned, never null.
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
        // Response lists keyed by ResponseSetID, so each set is queried at most once per call even
        // when many parameters share it.
        Hashtable<Integer, ArrayList<ResponseListItem>> dictionary = new Hashtable<>();

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            String sql = readTextFile("query_get_route_structure_param_list.sql");
            // The placeholders in the SQL file are bound by position: the inspection ID first,
            // then the structure ID.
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
                    // Parameters with no response set are skipped and keep their response items
                    // unchanged.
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
}

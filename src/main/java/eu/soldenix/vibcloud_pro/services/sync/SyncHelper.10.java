package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.NumericValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseSetModel;
import eu.soldenix.vibcloud_pro.databases.model.ResponseValueModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteModel;
import org.codehaus.jackson.JsonNode;

/**
 * Static helpers that apply one JSON record to one local SQLite table. Every method follows the
 * same pattern: map the columns, clear the three local flags, then insert, update (with a possible
 * id change) or delete according to the record's flags.
 */
class SyncHelper {

    /**
     * Writes one limitSet record. A field that is missing from the JSON or is JSON null becomes
     * SQL NULL. On the edit path this means an omitted field clears the stored column instead of
     * keeping it. Date fields are stored as epoch milliseconds from getTime().
     */
    public static void syncLimitSet(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        // The model is built from the same node, but its getters are only read for keys that are
        // present and non-null.
        LimitSetModel limitSetModel = new LimitSetModel(jsonNode);

        // LimitSetID
        if (jsonNode.has("LimitSetID") && !jsonNode.path("LimitSetID").isNull())
            values.put("LimitSetID", limitSetModel.getLimitSetID());
        else
            values.putNull("LimitSetID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", limitSetModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", limitSetModel.getDescription());
        else
            values.putNull("Description");

        // AccAlarm
        if (jsonNode.has("AccAlarm") && !jsonNode.path("AccAlarm").isNull())
            values.put("AccAlarm", limitSetModel.getAccAlarm());
        else
            values.putNull("AccAlarm");

        // AccWarningFrom
        if (jsonNode.has("AccWarningFrom") && !jsonNode.path("AccWarningFrom").isNull())
            values.put("AccWarningFrom", limitSetModel.getAccWarningFrom());
        else
            values.putNull("AccWarningFrom");

        // AccInvestigateFrom
        if (jsonNode.has("AccInvestigateFrom") && !jsonNode.path("AccInvestigateFrom").isNull())
            values.put("AccInvestigateFrom", limitSetModel.getAccInvestigateFrom());
        else
            values.putNull("AccInvestigateFrom");

        // VelAlarm
        if (jsonNode.has("VelAlarm") && !jsonNode.path("VelAlarm").isNull())
            values.put("VelAlarm", limitSetModel.getVelAlarm());
        else
            values.putNull("VelAlarm");

        // VelWarningFrom
        if (jsonNode.has("VelWarningFrom") && !jsonNode.path("VelWarningFrom").isNull())
            values.put("VelWarningFrom", limitSetModel.getVelWarningFrom());
        else
            values.putNull("VelWarningFrom");

        // VelInvestigateFrom
        if (jsonNode.has("VelInvestigateFrom") && !jsonNode.path("VelInvestigateFrom").isNull())
            values.put("VelInvestigateFrom", limitSetModel.getVelInvestigateFrom());
        else
            values.putNull("VelInvestigateFrom");

        // DisAlarm
        if (jsonNode.has("DisAlarm") && !jsonNode.path("DisAlarm").isNull())
            values.put("DisAlarm", limitSetModel.getDisAlarm());
        else
            values.putNull("DisAlarm");

        // DisWarningFrom
        if (jsonNode.has("DisWarningFrom") && !jsonNode.path("DisWarningFrom").isNull())
            values.put("DisWarningFrom", limitSetModel.getDisWarningFrom());
        else
            values.putNull("DisWarningFrom");

        // DisInvestigateFrom
        if (jsonNode.has("DisInvestigateFrom") && !jsonNode.path("DisInvestigateFrom").isNull())
            values.put("DisInvestigateFrom", limitSetModel.getDisInvestigateFrom());
        else
            values.putNull("DisInvestigateFrom");

        // DemAlarm
        if (jsonNode.has("DemAlarm") && !jsonNode.path("DemAlarm").isNull())
            values.put("DemAlarm", limitSetModel.getDemAlarm());
        else
            values.putNull("DemAlarm");

        // DemWarningFrom
        if (jsonNode.has("DemWarningFrom") && !jsonNode.path("DemWarningFrom").isNull())
            values.put("DemWarningFrom", limitSetModel.getDemWarningFrom());
        else
            values.putNull("DemWarningFrom");

        // DemInvestigateFrom
        if (jsonNode.has("DemInvestigateFrom") && !jsonNode.path("DemInvestigateFrom").isNull())
            values.put("DemInvestigateFrom", limitSetModel.getDemInvestigateFrom());
        else
            values.putNull("DemInvestigateFrom");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", limitSetModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", limitSetModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", limitSetModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", limitSetModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // Every row written by this method ends with isNew, isChanged and isDeleted at 0. RowVer
        // is always written, with no presence check, unlike the fields above.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", limitSetModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", limitSetModel.getOldId());
        else
            values.putNull("oldId");

        // The flags are tested in this order. A record that is both new and changed is only
        // inserted, and a record with none of the three set writes nothing. replace() is INSERT OR
        // REPLACE, so a row that collides on a unique key is overwritten instead of failing.
        // Delete matches only on the current id and never consults oldId.
        if (limitSetModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("limitSet", null, values);
        } else if (limitSetModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("LimitSetID");
            // LimitSetID must be present on the edit path, because a null value fails the cast to
            // int above. A missing or null oldId becomes 0. Zero or any positive oldId keeps the
            // match on the current LimitSetID.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;
            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                // The oldId column is written as NULL, so the renumbered row no longer carries the
                // previous id.
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }
            // Example: with oldId -3 and LimitSetID 42, this matches the row stored under -3 and
            // rewrites its LimitSetID to 42. Without a negative oldId the row is matched on its
            // own id and its key stays the same.
            sqLiteDatabase.update("limitSet", values, "LimitSetID=?", new String[]{String.valueOf(oldValue)});
        } else if (limitSetModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("limitSet", "LimitSetID=?", new String[]{String.valueOf(limitSetModel.getLimitSetID())});
        }

    }

    /**
     * Writes one numericValue record, using the same null mapping, flag order and renumbering
     * rules as syncLimitSet. CollectedOn is stored as epoch milliseconds.
     */
    public static void syncNumericValue(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        NumericValueModel numericValueModel = new NumericValueModel(jsonNode);

        // NumericValueID
        if (jsonNode.has("NumericValueID") && !jsonNode.path("NumericValueID").isNull())
            values.put("NumericValueID", numericValueModel.getNumericValueID());
        else
            values.putNull("NumericValueID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", numericValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // NumericData
        if (jsonNode.has("NumericData") && !jsonNode.path("NumericData").isNull())
            values.put("NumericData", numericValueModel.getNumericData());
        else
            values.putNull("NumericData");

        // CollectedOn
        if (jsonNode.has("CollectedOn") && !jsonNode.path("CollectedOn").isNull())
            values.put("CollectedOn", numericValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        // CollectedBy
        if (jsonNode.has("CollectedBy") && !jsonNode.path("CollectedBy").isNull())
            values.put("CollectedBy", numericValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        // Comment
        if (jsonNode.has("Comment") && !jsonNode.path("Comment").isNull())
            values.put("Comment", numericValueModel.getComment());
        else
            values.putNull("Comment");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", numericValueModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", numericValueModel.getOldId());
        else
            values.putNull("oldId");

        // isNew wins over isChanged, and isChanged wins over isDeleted. Delete uses only the
        // current NumericValueID.
        if (numericValueModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("numericValue", null, values);
        } else if (numericValueModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("NumericValueID");
            // NumericValueID must be present here. An absent oldId is treated as 0, which selects
            // a match on the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -5 and NumericValueID 17, the row stored under -5 becomes 17 and
            // its oldId becomes NULL.
            sqLiteDatabase.update("numericValue", values, "NumericValueID=?", new String[]{String.valueOf(oldValue)});

        } else if (numericValueModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("numericValue", "NumericValueID=?", new String[]{String.valueOf(numericValueModel.getNumericValueID())});
        }

    }

    /**
     * Writes one parameterValueInstance record. On the edit path it also moves the vibValue rows
     * that point at the previous id, so they stay linked after renumbering.
     */
    public static void syncParameterValueInstance(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ParameterValueInstanceModel parameterValueInstanceModel = new ParameterValueInstanceModel(jsonNode);

        // ParameterValueInstanceID
        if (jsonNode.has("ParameterValueInstanceID") && !jsonNode.path("ParameterValueInstanceID").isNull())
            values.put("ParameterValueInstanceID", parameterValueInstanceModel.getParameterValueInstanceID());
        else
            values.putNull("ParameterValueInstanceID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", parameterValueInstanceModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", parameterValueInstanceModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", parameterValueInstanceModel.getOldId());
        else
            values.putNull("oldId");

        // Insert and delete change only this table. vibValue rows are touched only on the edit
        // path.
        if (parameterValueInstanceModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("parameterValueInstance", null, values);
        } else if (parameterValueInstanceModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ParameterValueInstanceID");
            // ParameterValueInstanceID must be present here. An absent oldId becomes 0, and the
            // match then stays on the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // This must run before the vibValue update below, which relies on oldValue still
            // holding the id that was matched here.
            sqLiteDatabase.update("parameterValueInstance", values, "ParameterValueInstanceID=?", new String[]{String.valueOf(oldValue)});

            // Point the matching vibValue rows at the current id
            ContentValues parameterValue = new ContentValues();
            // Only this column is set, so the other vibValue columns keep their values.
            parameterValue.put("ParameterValueInstanceID", parameterValueInstanceModel.getParameterValueInstanceID());
            // Example: with oldId -2 and current id 9, vibValue rows holding -2 are changed to 9.
            // When oldId is not negative, oldValue is the current id and the matched rows are set
            // to the value they already hold.
            sqLiteDatabase.update("vibValue", parameterValue, "ParameterValueInstanceID=?", new String[]{String.valueOf(oldValue)});

        } else if (parameterValueInstanceModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("parameterValueInstance", "ParameterValueInstanceID=?", new String[]{String.valueOf(parameterValueInstanceModel.getParameterValueInstanceID())});
        }

    }

    /**
     * Writes one response record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet. Dates are stored as epoch milliseconds.
     */
    public static void syncResponse(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseModel responseModel = new ResponseModel(jsonNode);

        // ResponseID
        if (jsonNode.has("ResponseID") && !jsonNode.path("ResponseID").isNull())
            values.put("ResponseID", responseModel.getResponseID());
        else
            values.putNull("ResponseID");

        // ResponseSetID
        if (jsonNode.has("ResponseSetID") && !jsonNode.path("ResponseSetID").isNull())
            values.put("ResponseSetID", responseModel.getResponseSetID());
        else
            values.putNull("ResponseSetID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", responseModel.getDescription());
        else
            values.putNull("Description");

        // Value
        if (jsonNode.has("Value") && !jsonNode.path("Value").isNull())
            values.put("Value", responseModel.getValue());
        else
            values.putNull("Value");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", responseModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", responseModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", responseModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", responseModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete matches only on the
        // current ResponseID.
        if (responseModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("response", null, values);
        } else if (responseModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseID");
            // ResponseID must be present here. A missing oldId is treated as 0.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -4 and ResponseID 30, the row stored under -4 is renumbered to
            // 30. Rows in other tables that hold -4 are not changed here.
            sqLiteDatabase.update("response", values, "ResponseID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("response", "ResponseID=?", new String[]{String.valueOf(responseModel.getResponseID())});
        }

    }

    /**
     * Writes one responseSet record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet.
     */
    public static void syncResponseSet(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseSetModel responseSetModel = new ResponseSetModel(jsonNode);

        // ResponseSetID
        if (jsonNode.has("ResponseSetID") && !jsonNode.path("ResponseSetID").isNull())
            values.put("ResponseSetID", responseSetModel.getResponseSetID());
        else
            values.putNull("ResponseSetID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", responseSetModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", responseSetModel.getDescription());
        else
            values.putNull("Description");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", responseSetModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", responseSetModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", responseSetModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", responseSetModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseSetModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseSetModel.getOldId());
        else
            values.putNull("oldId");

        // Insert replaces any row that collides on a unique key. Delete uses only the current
        // ResponseSetID.
        if (responseSetModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("responseSet", null, values);
        } else if (responseSetModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseSetID");
            // ResponseSetID must be present here. A missing oldId becomes 0, so the match stays on
            // the current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Only this table is renumbered. response rows that still hold the previous
            // ResponseSetID are not changed here.
            sqLiteDatabase.update("responseSet", values, "ResponseSetID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseSetModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("responseSet", "ResponseSetID=?", new String[]{String.valueOf(responseSetModel.getResponseSetID())});
        }

    }

    /**
     * Writes one responseValue record, following the same null mapping, flag order and renumbering
     * rules as syncLimitSet. CollectedOn is stored as epoch milliseconds.
     */
    public static void syncResponseValue(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        ResponseValueModel responseValueModel = new ResponseValueModel(jsonNode);

        // ResponseValueID
        if (jsonNode.has("ResponseValueID") && !jsonNode.path("ResponseValueID").isNull())
            values.put("ResponseValueID", responseValueModel.getResponseValueID());
        else
            values.putNull("ResponseValueID");

        // RouteStructureTaskParameterID
        if (jsonNode.has("RouteStructureTaskParameterID") && !jsonNode.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", responseValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // ResponseID
        if (jsonNode.has("ResponseID") && !jsonNode.path("ResponseID").isNull())
            values.put("ResponseID", responseValueModel.getResponseID());
        else
            values.putNull("ResponseID");

        // CollectedOn
        if (jsonNode.has("CollectedOn") && !jsonNode.path("CollectedOn").isNull())
            values.put("CollectedOn", responseValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        // CollectedBy
        if (jsonNode.has("CollectedBy") && !jsonNode.path("CollectedBy").isNull())
            values.put("CollectedBy", responseValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        // Comment
        if (jsonNode.has("Comment") && !jsonNode.path("Comment").isNull())
            values.put("Comment", responseValueModel.getComment());
        else
            values.putNull("Comment");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", responseValueModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", responseValueModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete uses only the current
        // ResponseValueID.
        if (responseValueModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("responseValue", null, values);
        } else if (responseValueModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("ResponseValueID");
            // ResponseValueID must be present here. A missing oldId becomes 0.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -1 and ResponseValueID 8, the row stored under -1 becomes 8 and
            // its oldId becomes NULL.
            sqLiteDatabase.update("responseValue", values, "ResponseValueID=?", new String[]{String.valueOf(oldValue)});

        } else if (responseValueModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("responseValue", "ResponseValueID=?", new String[]{String.valueOf(responseValueModel.getResponseValueID())});
        }

    }

    /**
     * Writes one route record, following the same null mapping, flag order and renumbering rules
     * as syncLimitSet. Dates are stored as epoch milliseconds.
     */
    public static void syncRoute(SQLiteDatabase sqLiteDatabase, JsonNode jsonNode) {

        ContentValues values = new ContentValues();
        RouteModel routeModel = new RouteModel(jsonNode);

        // RouteID
        if (jsonNode.has("RouteID") && !jsonNode.path("RouteID").isNull())
            values.put("RouteID", routeModel.getRouteID());
        else
            values.putNull("RouteID");

        // ClientID
        if (jsonNode.has("ClientID") && !jsonNode.path("ClientID").isNull())
            values.put("ClientID", routeModel.getClientID());
        else
            values.putNull("ClientID");

        // Description
        if (jsonNode.has("Description") && !jsonNode.path("Description").isNull())
            values.put("Description", routeModel.getDescription());
        else
            values.putNull("Description");

        // CreatedBy
        if (jsonNode.has("CreatedBy") && !jsonNode.path("CreatedBy").isNull())
            values.put("CreatedBy", routeModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // CreatedOn
        if (jsonNode.has("CreatedOn") && !jsonNode.path("CreatedOn").isNull())
            values.put("CreatedOn", routeModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        // LastEditedBy
        if (jsonNode.has("LastEditedBy") && !jsonNode.path("LastEditedBy").isNull())
            values.put("LastEditedBy", routeModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        // LastEditedOn
        if (jsonNode.has("LastEditedOn") && !jsonNode.path("LastEditedOn").isNull())
            values.put("LastEditedOn", routeModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // All three flags are stored as 0, and RowVer is written without a presence check.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", routeModel.getRowVer());

        // oldId
        if (jsonNode.has("oldId") && !jsonNode.path("oldId").isNull())
            values.put("oldId", routeModel.getOldId());
        else
            values.putNull("oldId");

        // A record that is both new and changed is only inserted. Delete matches only on the
        // current RouteID.
        if (routeModel.isNew()) {
            // Insert
            sqLiteDatabase.replace("route", null, values);
        } else if (routeModel.isChanged()) {
            // Edit
            int oldValue = (int) values.get("RouteID");
            // RouteID must be present here. An absent oldId becomes 0, so the match stays on the
            // current id.
            int oldId;
            if (values.get("oldId") != null)
                oldId = (int) values.get("oldId");
            else
                oldId = 0;

            // A negative oldId is the row's previous id: match on it and clear it
            if (oldId < 0) {
                values.remove("oldId");
                values.putNull("oldId");
                oldValue = oldId;
            }

            // Example: with oldId -6 and RouteID 12, the row stored under -6 is renumbered to 12.
            // With no negative oldId, the row is updated in place under its own id.
            sqLiteDatabase.update("route", values, "RouteID=?", new String[]{String.valueOf(oldValue)});

        } else if (routeModel.isDeleted()) {
            // Delete
            sqLiteDatabase.delete("route", "RouteID=?", new String[]{String.valueOf(routeModel.getRouteID())});
        }

    }

}

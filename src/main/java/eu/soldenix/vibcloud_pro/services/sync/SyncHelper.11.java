package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import eu.soldenix.vibcloud_pro.databases.model.RouteParametersModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureTaskModel;
import eu.soldenix.vibcloud_pro.databases.model.RouteStructureTaskParameterModel;
import eu.soldenix.vibcloud_pro.databases.model.SignatureValueModel;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetModel;
import org.codehaus.jackson.JsonNode;

/**
 * Applies one server JSON record to the matching local SQLite table. Each method builds a full set
 * of column values, then inserts, updates or deletes according to the record's own new, changed or
 * deleted flag.
 */
class SyncHelper {

  /**
   * Applies one routeParameters record. The key column is RouteParametersID, and a negative oldId
   * redirects an update to the row stored under that key.
   */
  public static void syncRouteParameters(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteParametersModel routeParametersModel = new RouteParametersModel(node);
    // A missing or JSON-null field is written as an explicit NULL. On update this clears the
    // column instead of leaving its previous value.
    if (node.has("RouteParametersID") && !node.path("RouteParametersID").isNull()) {
      initialValues.put("RouteParametersID", routeParametersModel.getRouteParametersID());
    } else {
      initialValues.putNull("RouteParametersID");
    }
    if (node.has("RouteID") && !node.path("RouteID").isNull()) {
      initialValues.put("RouteID", routeParametersModel.getRouteID());
    } else {
      initialValues.putNull("RouteID");
    }
    if (node.has("StructureID") && !node.path("StructureID").isNull()) {
      initialValues.put("StructureID", routeParametersModel.getStructureID());
    } else {
      initialValues.putNull("StructureID");
    }
    if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
      initialValues.put("StructureTaskParameterID",
          routeParametersModel.getStructureTaskParameterID());
    } else {
      initialValues.putNull("StructureTaskParameterID");
    }
    if (node.has("StructureOrder") && !node.path("StructureOrder").isNull()) {
      initialValues.put("StructureOrder", routeParametersModel.getStructureOrder());
    } else {
      initialValues.putNull("StructureOrder");
    }
    // Every stored row gets all three flags false, whatever the incoming node says. The node's own
    // flags only pick the action below.
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    // RowVer is always written from the model, with no presence check like the other fields.
    initialValues.put("RowVer", routeParametersModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeParametersModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    // The flags are checked in order new, changed, deleted, so only the first true one acts. A
    // node with none set writes nothing.
    if (routeParametersModel.isNew()) {
      // replace inserts the row, or deletes and reinserts it if the key already exists. Receiving
      // the same new row twice therefore leaves a single row.
      db.replace("routeParameters", null, initialValues);
    } else if (routeParametersModel.isChanged()) {
      // The cast assumes the ID was stored as an Integer. If the node had no RouteParametersID,
      // the value is null and unboxing it throws a NullPointerException, so a changed row must
      // always carry its ID.
      int rowId = (Integer) initialValues.get("RouteParametersID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      // A negative oldId means the row is still stored under that key. The update matches on the
      // old key and writes the ID from initialValues over it. For example, oldId -5 and
      // RouteParametersID 42 update the row keyed -5 so that it becomes 42, with oldId set to
      // NULL.
      if (oldId < 0) {
        rowId = oldId;
        // oldId is stored as NULL so the rewritten row keeps no link to its former key. A zero,
        // positive or absent oldId leaves rowId as the incoming ID.
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeParameters", initialValues, "RouteParametersID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeParametersModel.isDeleted()) {
      // The delete uses the model's ID directly and ignores oldId. A row still stored under a
      // negative key is not matched.
      db.delete("routeParameters", "RouteParametersID=?",
          new String[]{String.valueOf(routeParametersModel.getRouteParametersID())});
    }
  }

  /**
   * Applies one routeStructure record. It follows the same null, flag and oldId rules as
   * syncRouteParameters, keyed on RouteStructureID.
   */
  public static void syncRouteStructure(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureModel routeStructureModel = new RouteStructureModel(node);
    if (node.has("RouteStructureID") && !node.path("RouteStructureID").isNull()) {
      initialValues.put("RouteStructureID", routeStructureModel.getRouteStructureID());
    } else {
      initialValues.putNull("RouteStructureID");
    }
    if (node.has("AssignedInspectionID") && !node.path("AssignedInspectionID").isNull()) {
      initialValues.put("AssignedInspectionID", routeStructureModel.getAssignedInspectionID());
    } else {
      initialValues.putNull("AssignedInspectionID");
    }
    if (node.has("StructureID") && !node.path("StructureID").isNull()) {
      initialValues.put("StructureID", routeStructureModel.getStructureID());
    } else {
      initialValues.putNull("StructureID");
    }
    if (node.has("StructureOrder") && !node.path("StructureOrder").isNull()) {
      initialValues.put("StructureOrder", routeStructureModel.getStructureOrder());
    } else {
      initialValues.putNull("StructureOrder");
    }
    if (node.has("StructureStatusID") && !node.path("StructureStatusID").isNull()) {
      initialValues.put("StructureStatusID", routeStructureModel.getStructureStatusID());
    } else {
      initialValues.putNull("StructureStatusID");
    }
    if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
      initialValues.put("CreatedBy", routeStructureModel.getCreatedBy());
    } else {
      initialValues.putNull("CreatedBy");
    }
    if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
      // Dates are stored as epoch milliseconds from getTime(). The presence check only tests the
      // raw node, so a value the model cannot turn into a date would throw here.
      initialValues.put("CreatedOn", routeStructureModel.getCreatedOn().getTime());
    } else {
      initialValues.putNull("CreatedOn");
    }
    if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
      initialValues.put("LastEditedBy", routeStructureModel.getLastEditedBy());
    } else {
      initialValues.putNull("LastEditedBy");
    }
    if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
      initialValues.put("LastEditedOn", routeStructureModel.getLastEditedOn().getTime());
    } else {
      initialValues.putNull("LastEditedOn");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (routeStructureModel.isNew()) {
      db.replace("routeStructure", null, initialValues);
    } else if (routeStructureModel.isChanged()) {
      // A missing RouteStructureID unboxes null and throws. A negative oldId below redirects the
      // update to that stored key.
      int rowId = (Integer) initialValues.get("RouteStructureID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructure", initialValues, "RouteStructureID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureModel.isDeleted()) {
      db.delete("routeStructure", "RouteStructureID=?",
          new String[]{String.valueOf(routeStructureModel.getRouteStructureID())});
    }
  }

  /**
   * Applies one routeStructureTask record, keyed on RouteStructureTaskID, with the same null, flag
   * and oldId rules as the other methods.
   */
  public static void syncRouteStructureTask(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureTaskModel routeStructureTaskModel = new RouteStructureTaskModel(node);
    if (node.has("RouteStructureTaskID") && !node.path("RouteStructureTaskID").isNull()) {
      initialValues.put("RouteStructureTaskID", routeStructureTaskModel.getRouteStructureTaskID());
    } else {
      initialValues.putNull("RouteStructureTaskID");
    }
    if (node.has("RouteStructureID") && !node.path("RouteStructureID").isNull()) {
      initialValues.put("RouteStructureID", routeStructureTaskModel.getRouteStructureID());
    } else {
      initialValues.putNull("RouteStructureID");
    }
    if (node.has("StructureTaskID") && !node.path("StructureTaskID").isNull()) {
      initialValues.put("StructureTaskID", routeStructureTaskModel.getStructureTaskID());
    } else {
      initialValues.putNull("StructureTaskID");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureTaskModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureTaskModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (routeStructureTaskModel.isNew()) {
      db.replace("routeStructureTask", null, initialValues);
    } else if (routeStructureTaskModel.isChanged()) {
      // A missing RouteStructureTaskID unboxes null and throws.
      int rowId = (Integer) initialValues.get("RouteStructureTaskID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructureTask", initialValues, "RouteStructureTaskID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureTaskModel.isDeleted()) {
      db.delete("routeStructureTask", "RouteStructureTaskID=?",
          new String[]{String.valueOf(routeStructureTaskModel.getRouteStructureTaskID())});
    }
  }


  /**
   * Applies one routeStructureTaskParameter record, keyed on RouteStructureTaskParameterID.
   */
  public static void syncRouteStructureTaskParameter(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    RouteStructureTaskParameterModel routeStructureTaskParameterModel =
        new RouteStructureTaskParameterModel(node);
    if (node.has("RouteStructureTaskParameterID") && !node.path("RouteStructureTaskParameterID")
        .isNull()) {
      initialValues.put("RouteStructureTaskParameterID",
          routeStructureTaskParameterModel.getRouteStructureTaskParameterID());
    } else {
      initialValues.putNull("RouteStructureTaskParameterID");
    }

    if (node.has("RouteStructureTaskID") && !node.path("RouteStructureTaskID").isNull()) {
      initialValues.put("RouteStructureTaskID",
          routeStructureTaskParameterModel.getRouteStructureTaskID());
    } else {
      initialValues.putNull("RouteStructureTaskID");
    }

    if (node.has("StructureTaskParameterID") && !node.path("StructureTaskParameterID").isNull()) {
      initialValues.put("StructureTaskParameterID",
          routeStructureTaskParameterModel.getStructureTaskParameterID());
    } else {
      initialValues.putNull("StructureTaskParameterID");
    }

    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", routeStructureTaskParameterModel.getRowVer());

    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", routeStructureTaskParameterModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }

    if (routeStructureTaskParameterModel.isNew()) {
      db.replace("routeStructureTaskParameter", null, initialValues);
    } else if (routeStructureTaskParameterModel.isChanged()) {
      // A missing RouteStructureTaskParameterID unboxes null and throws.
      int rowId = (Integer) initialValues.get("RouteStructureTaskParameterID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("routeStructureTaskParameter", initialValues, "RouteStructureTaskParameterID=?",
          new String[]{String.valueOf(rowId)});
    } else if (routeStructureTaskParameterModel.isDeleted()) {
      db.delete("routeStructureTaskParameter", "RouteStructureTaskParameterID=?",
          new String[]{String.valueOf(
              routeStructureTaskParameterModel.getRouteStructureTaskParameterID())});
    }
  }

  /**
   * Applies one signatureValue record, keyed on SignatureValueID. SignatureJSON and SignatureImage
   * are copied as the model returns them.
   */
  public static void syncSignatureValue(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    SignatureValueModel signatureValueModel = new SignatureValueModel(node);
    if (node.has("SignatureValueID") && !node.path("SignatureValueID").isNull()) {
      initialValues.put("SignatureValueID", signatureValueModel.getSignatureValueID());
    } else {
      initialValues.putNull("SignatureValueID");
    }
    if (node.has("RouteStructureTaskParameterID") && !node.path("RouteStructureTaskParameterID")
        .isNull()) {
      initialValues.put("RouteStructureTaskParameterID",
          signatureValueModel.getRouteStructureTaskParameterID());
    } else {
      initialValues.putNull("RouteStructureTaskParameterID");
    }
    if (node.has("SignatureJSON") && !node.path("SignatureJSON").isNull()) {
      initialValues.put("SignatureJSON", signatureValueModel.getSignatureJSON());
    } else {
      initialValues.putNull("SignatureJSON");
    }
    if (node.has("SignatureImage") && !node.path("SignatureImage").isNull()) {
      initialValues.put("SignatureImage", signatureValueModel.getSignatureImage());
    } else {
      initialValues.putNull("SignatureImage");
    }
    if (node.has("CollectedOn") && !node.path("CollectedOn").isNull()) {
      // CollectedOn is stored as epoch milliseconds.
      initialValues.put("CollectedOn", signatureValueModel.getCollectedOn().getTime());
    } else {
      initialValues.putNull("CollectedOn");
    }
    if (node.has("CollectedBy") && !node.path("CollectedBy").isNull()) {
      initialValues.put("CollectedBy", signatureValueModel.getCollectedBy());
    } else {
      initialValues.putNull("CollectedBy");
    }
    if (node.has("Comment") && !node.path("Comment").isNull()) {
      initialValues.put("Comment", signatureValueModel.getComment());
    } else {
      initialValues.putNull("Comment");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", signatureValueModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", signatureValueModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (signatureValueModel.isNew()) {
      db.replace("signatureValue", null, initialValues);
    } else if (signatureValueModel.isChanged()) {
      // A missing SignatureValueID unboxes null and throws.
      int rowId = (Integer) initialValues.get("SignatureValueID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("signatureValue", initialValues, "SignatureValueID=?",
          new String[]{String.valueOf(rowId)});
    } else if (signatureValueModel.isDeleted()) {
      db.delete("signatureValue", "SignatureValueID=?",
          new String[]{String.valueOf(signatureValueModel.getSignatureValueID())});
    }
  }


  /**
   * Applies one spectralLimitSet record. The five term fields also treat an empty string as NULL,
   * and new rows use insertOrThrow instead of replace.
   */
  public static void syncSpectralLimitSet(SQLiteDatabase db, JsonNode node) {
    ContentValues initialValues = new ContentValues();
    SpectralLimitSetModel spectralLimitSetModel = new SpectralLimitSetModel(node);
    if (node.has("SpectralLimitSetID") && !node.path("SpectralLimitSetID").isNull()) {
      initialValues.put("SpectralLimitSetID", spectralLimitSetModel.getSpectralLimitSetID());
    } else {
      initialValues.putNull("SpectralLimitSetID");
    }
    if (node.has("ClientID") && !node.path("ClientID").isNull()) {
      initialValues.put("ClientID", spectralLimitSetModel.getClientID());
    } else {
      initialValues.putNull("ClientID");
    }
    if (node.has("ParamType") && !node.path("ParamType").isNull()) {
      initialValues.put("ParamType", spectralLimitSetModel.getParamType());
    } else {
      initialValues.putNull("ParamType");
    }
    if (node.has("Description") && !node.path("Description").isNull()) {
      initialValues.put("Description", spectralLimitSetModel.getDescription());
    } else {
      initialValues.putNull("Description");
    }
    // An empty string counts as absent, so the column is NULL rather than "". The node must be a
    // JSON string here: getTextValue returns null for other node types, and isEmpty would then
    // throw.
    if (node.has("NominalTerm") && !node.path("NominalTerm").isNull() && !node.get("NominalTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("NominalTerm", spectralLimitSetModel.getNominalTerm());
    } else {
      initialValues.putNull("NominalTerm");
    }
    if (node.has("InvestigationTerm") && !node.path("InvestigationTerm").isNull() && !node
        .get("InvestigationTerm").getTextValue().isEmpty()) {
      initialValues.put("InvestigationTerm", spectralLimitSetModel.getInvestigationTerm());
    } else {
      initialValues.putNull("InvestigationTerm");
    }
    if (node.has("WarningTerm") && !node.path("WarningTerm").isNull() && !node.get("WarningTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("WarningTerm", spectralLimitSetModel.getWarningTerm());
    } else {
      initialValues.putNull("WarningTerm");
    }
    if (node.has("AlarmTerm") && !node.path("AlarmTerm").isNull() && !node.get("AlarmTerm")
        .getTextValue().isEmpty()) {
      initialValues.put("AlarmTerm", spectralLimitSetModel.getAlarmTerm());
    } else {
      initialValues.putNull("AlarmTerm");
    }
    if (node.has("ConcernHFTerm") && !node.path("ConcernHFTerm").isNull() && !node
        .get("ConcernHFTerm").getTextValue().isEmpty()) {
      initialValues.put("ConcernHFTerm", spectralLimitSetModel.getConcernHFTerm());
    } else {
      initialValues.putNull("ConcernHFTerm");
    }
    if (node.has("CreatedBy") && !node.path("CreatedBy").isNull()) {
      initialValues.put("CreatedBy", spectralLimitSetModel.getCreatedBy());
    } else {
      initialValues.putNull("CreatedBy");
    }
    if (node.has("CreatedOn") && !node.path("CreatedOn").isNull()) {
      initialValues.put("CreatedOn", spectralLimitSetModel.getCreatedOn().getTime());
    } else {
      initialValues.putNull("CreatedOn");
    }
    if (node.has("LastEditedBy") && !node.path("LastEditedBy").isNull()) {
      initialValues.put("LastEditedBy", spectralLimitSetModel.getLastEditedBy());
    } else {
      initialValues.putNull("LastEditedBy");
    }
    if (node.has("LastEditedOn") && !node.path("LastEditedOn").isNull()) {
      initialValues.put("LastEditedOn", spectralLimitSetModel.getLastEditedOn().getTime());
    } else {
      initialValues.putNull("LastEditedOn");
    }
    if (node.has("HighFrequency") && !node.path("HighFrequency").isNull()) {
      initialValues.put("HighFrequency", spectralLimitSetModel.getHighFrequency());
    } else {
      initialValues.putNull("HighFrequency");
    }
    initialValues.put("isNew", false);
    initialValues.put("isChanged", false);
    initialValues.put("isDeleted", false);
    initialValues.put("RowVer", spectralLimitSetModel.getRowVer());
    if (node.has("oldId") && !node.path("oldId").isNull()) {
      initialValues.put("oldId", spectralLimitSetModel.getOldId());
    } else {
      initialValues.putNull("oldId");
    }
    if (spectralLimitSetModel.isNew()) {
      // Unlike the other tables, a new row here uses insertOrThrow. An existing row with the same
      // key raises an SQLException instead of being replaced.
      db.insertOrThrow("spectralLimitSet", null, initialValues);
    } else if (spectralLimitSetModel.isChanged()) {
      // A missing SpectralLimitSetID unboxes null and throws. A negative oldId redirects the
      // update to the row stored under that key.
      int rowId = (Integer) initialValues.get("SpectralLimitSetID");
      int oldId = 0;
      if (initialValues.get("oldId") != null) {
        oldId = (Integer) initialValues.get("oldId");
      }
      if (oldId < 0) {
        rowId = oldId;
        initialValues.remove("oldId");
        initialValues.putNull("oldId");
      }
      db.update("spectralLimitSet", initialValues, "SpectralLimitSetID=?",
          new String[]{String.valueOf(rowId)});
    } else if (spectralLimitSetModel.isDeleted()) {
      // The delete matches only the incoming SpectralLimitSetID.
      db.delete("spectralLimitSet", "SpectralLimitSetID=?",
          new String[]{String.valueOf(spectralLimitSetModel.getSpectralLimitSetID())});
    }
  }
}

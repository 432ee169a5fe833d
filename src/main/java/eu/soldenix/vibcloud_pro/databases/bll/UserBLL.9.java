package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import eu.soldenix.vibcloud_pro.StructureIdentificationActivity;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import java.util.Calendar;
import app.util.AppTools;

/** UserBLL handles database transactions for user data, structures and structure files. */
public class UserBLL {

    private SQLiteDatabase mDatabase;
    private DbHelper mDbHelper;

    /** Inserts structure data under a new negative ID. @param model the data to insert @return the new ID */
    public synchronized int insertStructureData(StructureDataModel model){
        int returnValue = -1;
        int id = -1;
        ContentValues values;

        // The database closes with the try block, and the helper is closed in finally as well, so
        // every call opens the database again.
        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            // Picks the next free local ID below every existing negative one; with no negative
            // rows MIN is NULL, so the result is -1. Example: rows -1 and -3 exist, so the new ID
            // is -4.
            String query = "SELECT CASE WHEN (MIN(StructureDataID) - 1) = 0 OR MIN(StructureDataID) - 1 IS NULL THEN - 1 ELSE MIN(StructureDataID)-1 END AS StructureDataID FROM StructureData WHERE StructureDataID < 0";
            try (Cursor mCursor = db.rawQuery(query, null)) {
                // An aggregate query always returns one row, and the CASE never yields NULL; if no
                // row were read, id would keep its -1 default.
                if (mCursor.moveToFirst() && !mCursor.isNull(0))  {
                    id = mCursor.getInt(0);
                    returnValue = id;
                }
            }

            values = new ContentValues();
            values.put("StructureDataID", id);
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

        // This is the ID that was chosen, not the row ID returned by insert.
        return returnValue;
    }

    /** Inserts or replaces a structure; a structure with ID 0 gets a new negative ID and the next sort order. @param client @param structure */
    public synchronized void insertUpdateStructure(AccountsModel client, StructureModel structure){
        ContentValues values;

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            values = new ContentValues();

            boolean bInsert = false;

            UserDataModel sysUserModel = getUserData(db, client.getId());

            Calendar currDateTime = Calendar.getInstance();
            long datetimeInMillis = currDateTime.getTimeInMillis();

            // An ID of 0 marks a structure that has not been stored yet; it gets a negative,
            // local-only ID here.
            if (structure.getStructureID() == 0) {
                bInsert = true;

                // Same rule as for structure data. Example: lowest existing negative ID -2 gives
                // -3; no negative IDs gives -1.
                String query = "SELECT CASE WHEN (MIN(StructureID) - 1) = 0 OR MIN(StructureID) - 1 IS NULL THEN - 1 ELSE MIN(StructureID)-1 END AS StructureID FROM Structure WHERE StructureID < 0";
                try (Cursor mCursor = db.rawQuery(query, null)) {
                    if (mCursor.moveToFirst() && !mCursor.isNull(0))  {
                        structure.setStructureID(mCursor.getInt(0));
                    } else {
                        structure.setStructureID(-1);
                    }
                }

                // Sort order is counted only among the client's top-level structures (ParentID IS
                // NULL). Example: highest order 4 gives 5; no top-level rows gives 1.
                query = "SELECT CASE WHEN MAX(SortOrder) IS NULL THEN 1 ELSE MAX(SortOrder) + 1 END AS SortOrder FROM Structure WHERE ClientID = ? AND ParentID IS NULL";
                try (Cursor mCursor = db.rawQuery(query, new String[] { String.valueOf(structure.getClientID())  } )) {
                    // The aggregate always returns one row, so the cursor is read without checking
                    // it.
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
                values.put("CreatedBy", sysUserModel.getUserID());
                values.put("CreatedOn", datetimeInMillis);
            }

            values.put("LastEditedBy", sysUserModel.getUserID());
            values.put("LastEditedOn", datetimeInMillis);

            // After the insert branch the ID is never 0. A negative ID marks a row that exists
            // only locally; a positive ID marks a synced row whose edit must be uploaded.
            if(structure.getStructureID() < 0){
                values.put("isNew", true);
                values.put("isChanged", false);
            } else if(structure.getStructureID() > 0){
                values.put("isNew", false);
                values.put("isChanged", true);
            }

            values.put("isDeleted", false);
            values.put("RowVer", 1);

            // Replace deletes any row that clashes on the key and inserts this one.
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
        StructureIdentificationModel model = null;

        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            //first get it. see if it has been created. if not. create a new one.
            StructureIdentificationModel structureIdentificationModel = null;
            // An identification is looked up by its structure, so each structure is expected to
            // have at most one.
            try (Cursor mCursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), "StructureID=?", new String[]{String.valueOf(structureID)}, null, null, null)) {
                if (mCursor.moveToFirst()) {
                    structureIdentificationModel = new StructureIdentificationModel(mCursor);
                }
            }

            Calendar currDateTime = Calendar.getInstance();
            // Stays an empty string when the account has no userData row, and that value is stored
            // in CreatedBy and LastEditedBy.
            String userID = "";

            try (Cursor mCursor2 = db.query("userData", new String[]{"UserID"}, "AccountsID=?", new String[]{String.valueOf(client.getId())}, null, null, null))   {
                if (mCursor2.moveToFirst()) {
                    userID = mCursor2.getString(0);
                }
            }

            boolean bIsInsert = false;
            // The caller's ContentValues is filled in place, so the ID, audit and flag keys remain
            // in it after this call.
            if (structureIdentificationModel == null) {  //we need to create a new one.
                bIsInsert = true;
                structureIdentificationModel = new StructureIdentificationModel();

                int structureIdentificationID = -1;
                // New identifications get the next negative ID. Example: lowest existing ID -5
                // gives -6; none gives -1.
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
                // Only rows that were already synced (positive ID) are marked changed; local rows
                // keep their isNew flag.
                if ((structureIdentificationModel.getStructureIdentificationID() > 0)) {
                    values.put("isChanged", true); // don't set if isnew == 1
                }
                db.update("structureIdentification", values, "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationModel.getStructureIdentificationID())});
            }

            // The row is read back by its identification ID, which for an insert is the negative
            // ID assigned above.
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
        open();
        ContentValues values = new ContentValues();
        values.put("UserDataID", model.getUserDataID());
        values.put("AccountsID", model.getAccountsID());
        values.put("UserID", model.getUserID());
        // Empty strings are stored as NULL, the same as missing values. LastEditedBy is checked
        // only for null, so an empty value is stored as is.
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
        // An empty photo array is stored as NULL.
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

        // An oldId of 0 counts as absent and is stored as NULL.
        if(model.getOldId() != 0){
            values.put("oldId", model.getOldId());
        } else {
            values.putNull("oldId");
        }

        // Replace overwrites any existing row that has the same key.
        mDatabase.replace("userData", null, values);
        close();
    }

    /** Opens the writable database, retrying twice after a short wait while it is locked. */
    public synchronized void open() {
        // Makes up to three attempts with a 500 ms wait between them. If the third attempt finds
        // the database locked, the exception reaches the caller.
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
        try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
            StructureIdentificationModel structureIdentificationModel = null;
            try (Cursor mCursor = db.query("structureIdentification", new StructureIdentificationModel().getProjection(false), "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationID)}, null, null, null))  {
                if (mCursor.moveToFirst()) {
                    structureIdentificationModel = new StructureIdentificationModel(mCursor);
                }
            }

            // If no identification is found, the structure data is still deleted or flagged below.
            if (structureIdentificationModel != null) {
                ContentValues values = new ContentValues();

                // Only the reference column for the given field is cleared; any other field value
                // changes only the edit data.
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

                UserDataModel sysUserModel = getUserData(db, client.getId());
                if (sysUserModel != null) {
                    values.put("LastEditedBy", sysUserModel.getUserID());
                }
                values.put("LastEditedOn", datetimeInMillis);

                // Only a synced identification (positive ID) is marked changed.
                if (structureIdentificationModel.getStructureIdentificationID() > 0) {
                    values.put("isChanged", true);
                }

                values.put("RowVer", 1);

                db.update("structureIdentification", values, "StructureIdentificationID=?", new String[]{String.valueOf(structureIdentificationID)});
            }

            // local-only rows (ID <= 0) are removed, synced rows are flagged as deleted
            if (structureDataID <= 0) {
                db.delete("structureData", "StructureDataID=?", new String[]{String.valueOf(structureDataID)});
            } else {
                // A synced row stays in the table with only isDeleted set, so the deletion can
                // still be uploaded.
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
            // Each subquery drops NULL references because a NULL in a NOT IN list makes the test
            // unknown for every row, and then nothing would be flagged. Rows with positive IDs are
            // never touched here.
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
}

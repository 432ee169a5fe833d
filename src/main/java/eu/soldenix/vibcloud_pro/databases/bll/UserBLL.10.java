package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.util.AppTools;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

/**
 * Writes values entered for route structure parameters into the local SQLite value tables. Every
 * method updates an existing row by its ID and never inserts one. Each method opens a writable
 * database and closes it, and the helper, before returning.
 */
public class UserBLL {
    private DbHelper mDbHelper;

    /**
     * Synchronized so that the close of mDbHelper in one call cannot run while another call on
     * this instance is still writing. The same pattern is used in every save method below.
     */
    public synchronized void saveDateTimeValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {

                // The collecting user is looked up only when a collection time is set. Otherwise
                // CollectedBy is written as NULL.
                String collectedBy = null;
                if (item.getDateTimeCollectedOn() != null) {
                    try (Cursor cursor =
                                 database.query("userData", new String[] {"UserID"}, "AccountsID=?", new String[] {String.valueOf(accountsModel.getId())}, null, null, null)) {
                        // Only the first matching userData row is used. With no row for the
                        // account, collectedBy stays null and CollectedBy is stored as NULL.
                        if (cursor.moveToFirst()) {
                            collectedBy = cursor.getString(0);
                        }
                    }
                }

                ContentValues cv = new ContentValues();

                // Every listed column is overwritten on each save. A null value on the item clears
                // the stored value rather than keeping it.
                if (item.getDateTimeData() == null) {
                    cv.putNull("DateTimeData");
                } else {
                    // Dates are stored as milliseconds since the epoch, as returned by
                    // Date.getTime().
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

                // Null and empty comments are both stored as NULL, so an empty string never
                // reaches the table.
                if (item.getDateTimeComment() == null || item.getDateTimeComment().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getDateTimeComment());
                }

                // Every save marks the row as changed, not new and not deleted, and clears oldId.
                // This applies even if the row was previously flagged otherwise. Boolean flags are
                // stored by SQLite as 1 or 0.
                cv.put("isChanged", true);
                cv.put("isNew", false);
                cv.put("isDeleted", false);
                cv.putNull("oldId");
                // RowVer is set to 1 on every save rather than incremented.
                cv.put("RowVer", 1);

                // If no row has this ID, the update affects zero rows and nothing is stored. No
                // error is raised.
                database.update("dateTimeValue", cv, "DateTimeValueID=?", new String[]{String.valueOf(item.getDateTimeValueId())});
            }
        } finally {
            // The database itself is already closed by try-with-resources at this point. An
            // exception from the update still propagates to the caller after this block runs.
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

    /**
     * Overwrites the coordinates, the collection fields and the comment of a GPS value row.
     */
    public synchronized void saveGPSValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel;
                // The user is looked up only when a collection time is set. Otherwise
                // userDataModel stays null and CollectedBy is stored as NULL.
                if (item.getGpsCollectedOn() != null) {
                    userDataModel = getUserData(database, accountsModel.getId());
                } else {
                    userDataModel = null;
                }

                ContentValues cv = new ContentValues();

                // Latitude, longitude and altitude are handled independently. Any one can be NULL
                // while the others hold values.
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

                if (item.getGpsComment2() == null || item.getGpsComment2().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getGpsComment2());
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

    /**
     * Writes only the comment and the change flags. The coordinates and collection fields of the
     * row are left as they are.
     */
    public synchronized void saveGPSValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                ContentValues cv = new ContentValues();

                if (item.getGpsComment2() == null || item.getGpsComment2().isEmpty()) {
                    cv.putNull("Comment");
                } else {
                    cv.put("Comment", item.getGpsComment2());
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

    /**
     * Writes only the comment and the change flags of an image value row.
     */
    public synchronized void saveImageValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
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

    /**
     * Overwrites the numeric value, the collection fields and the comment. CollectedBy is resolved
     * the same way as in saveDateTimeValue.
     */
    public synchronized void saveNumericValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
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

    /**
     * The user data is fetched on every call, but CollectedBy uses it only when a collection time
     * is set.
     */
    public synchronized void saveResponseValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel = getUserData(database, accountsModel.getId());
                ContentValues cv = new ContentValues();

                if (item.getResponseId() == null) {
                    cv.putNull("ResponseID");
                } else {
                    cv.put("ResponseID", item.getResponseId());
                }

                // CollectedOn and CollectedBy are written as a pair. Both are set together, or
                // both are NULL.
                if (item.getResponseCollectedOn() != null) {
                    cv.put("CollectedOn", item.getResponseCollectedOn().getTime());
                    cv.put("CollectedBy", userDataModel.getUserID());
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

    /**
     * Writes only the comment and the change flags of a response value row.
     */
    public synchronized void saveResponseValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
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

    /**
     * Overwrites the signature data, the collection fields and the comment. CollectedOn and
     * CollectedBy are set or cleared together, as in saveResponseValue.
     */
    public synchronized void saveSignatureValue(RouteStructureParamListItem item, AccountsModel accountsModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                UserDataModel userDataModel = getUserData(database, accountsModel.getId());
                ContentValues cv = new ContentValues();

                if (item.getSignatureJson() == null || item.getSignatureJson().isEmpty()) {
                    cv.putNull("SignatureJSON");
                } else {
                    cv.put("SignatureJSON", item.getSignatureJson());
                }

                // A zero-length image is stored as NULL, not as an empty blob.
                if (item.getSignatureImage() == null || item.getSignatureImage().length == 0) {
                    cv.putNull("SignatureImage");
                } else {
                    cv.put("SignatureImage", item.getSignatureImage());
                }

                if (item.getSignatureCollectedOn() != null) {
                    cv.put("CollectedOn", item.getSignatureCollectedOn().getTime());
                    cv.put("CollectedBy", userDataModel.getUserID());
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

    /**
     * Writes the signature JSON, image, collection fields and comment, not only the comment.
     */
    public synchronized void saveSignatureValueComment(RouteStructureParamListItem item, AccountsModel accountsModel) {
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

                // Unlike saveSignatureValue, CollectedBy is filled whenever user data is returned,
                // even when CollectedOn is NULL.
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

    /**
     * Updates the structureData row matching the model's ID. If no row matches, nothing is
     * written.
     */
    public synchronized void saveStructureData(StructureDataModel structureDataModel) {
        try {
            try (SQLiteDatabase database = mDbHelper.getWritableDatabase()) {
                // The column set comes entirely from the model, so only the columns it supplies
                // are changed.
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

}

package eu.soldenix.vibcloud_pro.databases.bll;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import eu.soldenix.vibcloud_pro.databases.DbHelper;
import eu.soldenix.vibcloud_pro.databases.UserTables;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import java.util.ArrayList;
import app.util.AppTools;

/**
 * Each method is synchronized, opens its own writable connection, and closes the helper
 * afterwards. A close failure is only logged, so it never hides the method's own result or
 * exception.
 */
public class UserBLL {

	private DbHelper mDbHelper;

	// #region TEXT VALUE

	public synchronized void saveTextValue(RouteStructureParamListItem pRecord, AccountsModel pAccounts) {
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			// Stays null when the account has no userData row, so CollectedBy is then stored as
			// NULL even when CollectedOn is set.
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

			// CollectedOn and CollectedBy are always set or cleared together.
			if (pRecord.getTextCollectedOn() != null) {
				values.put("CollectedOn", pRecord.getTextCollectedOn().getTime());
				values.put("CollectedBy", collectedBy);
			} else {
				values.putNull("CollectedOn");
				values.putNull("CollectedBy");
			}

			// An empty comment is stored as NULL, not as an empty string.
			if (pRecord.getTextComment() == null || pRecord.getTextComment().isEmpty()) {
				values.putNull("Comment");
			} else {
				values.put("Comment", pRecord.getTextComment());
			}

			// The row is flagged as changed with RowVer 1, and oldId is cleared, whatever its
			// earlier state.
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

	/**
	 * Updates only the comment and the sync flags of the text value. TextData and the collection
	 * fields are left as stored.
	 */
	public synchronized void saveTextValueComment(RouteStructureParamListItem pRecord, AccountsModel pAccounts) {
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
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			ContentValues values = new ContentValues();

			try {
				if (pRecord.getComment() == null || pRecord.getComment().isEmpty()) {
					values.putNull("Comment");
				} else {
					values.put("Comment", pRecord.getComment());
				}

				// A new record keeps its current isChanged. Only an existing record is flagged as
				// changed. The passed model is updated in place as well as in the row.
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

			// Null or empty content deletes the data row instead of storing an empty value.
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

	/**
	 * Writes the measurement header and replaces its data rows inside one transaction, so either
	 * everything is stored or nothing is. Only non-null header fields are written, so a null field
	 * keeps the value already stored rather than clearing it.
	 */
	public synchronized void saveVibValueDataIgnoringNulls(VibValueModel pVibValue, ArrayList<VibValueDataModel> pVibValueDataList) {
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			ContentValues values = new ContentValues();

			db.beginTransaction();
			try {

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
				// An empty CollectedBy is treated like null and leaves the stored value as it is.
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

					// A null entry is skipped without using up an id.
					if (wVibValueDataRecord == null)
						continue;

					values = new ContentValues();

					wNewID--;
					values.put("VibValueDataID", wNewID);
					values.put("VibValueID", pVibValue.getVibValueID());
					values.put("DataType", wVibValueDataRecord.getDataType());
					values.put("DataContent", wVibValueDataRecord.getDataContent());
					values.put("CollectedBy", wVibValueDataRecord.getCollectedBy());
					// CollectedOn must be set on every record. A null here throws and rolls back
					// the header update too.
					values.put("CollectedOn", wVibValueDataRecord.getCollectedOn().getTime());

					values.put("isNew", true);
					values.put("isChanged", false);
					values.put("isDeleted", false);
					values.put("RowVer", wVibValueDataRecord.getRowVer());

					// Replace inserts the row, or overwrites an existing row that conflicts on a
					// key.
					db.replace("vibValueData", null, values);
				}
				// Committed only after the header and every data row have been written.
				db.setTransactionSuccessful();
				Log.i("UserBLL", "Marking transaction as successful!");
			} catch (Exception ex) {
				AppTools.logError(ex);
				ex.printStackTrace();
				// The transaction is ended here without being marked successful, so it rolls back.
				// The inTransaction check below then keeps it from being ended a second time.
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
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			// Only the id is bound as an argument. The table and column names go into the SQL text
			// exactly as given. Returns the number of rows updated.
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

	public synchronized void updateRowVerColumnsForChangedRecords() {
		// get tables by hierarchy
		ArrayList<String> tables = UserTables.getTablesHierarchical();
		// With no tables listed, the database is never opened.
		if (tables.size() == 0)
			return;
		// try-with-resources to make sure that the connection closes even if
		// exception is thrown
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {
			// go through all the tables and update changed records
			for (String table : tables) {
				// Every row flagged isChanged gets RowVer 1. Rows that are not flagged keep their
				// version.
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

	public synchronized void vacuum() {
		try (SQLiteDatabase db = mDbHelper.getWritableDatabase()) {

			// VACUUM rebuilds the database file. SQLite refuses to run it inside an open
			// transaction.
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

package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.AppTools;
import app.util.ColumnIndexCache;
import app.util.SafeTextFilter;
import util.StorageUtils;
import files.FileUtils;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.AdditionalMultimediaModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetClassModel;
import eu.soldenix.vibcloud_pro.databases.model.AssetTypeModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

class SyncHelper {

	/**
	 * Writes every vibSignalProcessingSet row as one JSON array to dataSyncZip +
	 * "table_vibSignalProcessingSet.json". dataSyncZip is joined without a separator, so it must
	 * already end with one. When the table is empty, no file is created and null is returned. The
	 * method is static synchronized, so it shares the class lock with the vibValue export and the
	 * two never run at the same time.
	 */
	private static synchronized File getDataForSync_VibSignalProcessingSet(Context context, AccountsModel accountModel, String dataSyncZip) throws IOException {
		File resultFile = null;

		UserBLL bll = new UserBLL(context, accountModel);
		// The database is closed by try-with-resources, and then the helper is closed in finally.
		// A failure while closing the helper is only logged, so any exception from the export
		// itself still propagates.
		try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
			Cursor c = db.query("vibSignalProcessingSet", new VibSignalProcessingSetModel().getProjection(false), null, null, null, null, null);

			if (c.getCount() > 0) {

				JsonFactory jsonFactory = new JsonFactory();
				resultFile = new File(dataSyncZip + "table_vibSignalProcessingSet.json");
				try (final JsonGenerator writer = jsonFactory.createJsonGenerator(resultFile, JsonEncoding.UTF8)) {
					writer.writeStartArray();

					// Column indexes are resolved once for the cursor instead of once per row.
					ColumnIndexCache indexCache = new ColumnIndexCache(c);

					boolean first = true;
					while (c.moveToNext()) {
						VibSignalProcessingSetModel vibSignalProcessingSetModel = new VibSignalProcessingSetModel(c, indexCache);

						// Objects are written with writeRaw, which does not insert array
						// separators, so the comma is written by hand before every element except
						// the first.
						if (!first) writer.writeRaw(",");

						String jsonObject;

						// A row goes out in full when it carries a local change or still has a
						// negative, local-only ID. Every other row is sent as IDs only.
						if (vibSignalProcessingSetModel.isNew() || vibSignalProcessingSetModel.isChanged() || vibSignalProcessingSetModel.isDeleted() || vibSignalProcessingSetModel.getVibSignalProcessingSetID() < 0) {
							// RowVer is set to 1 only on the in-memory model before it is
							// serialised. The stored row is not changed.
							vibSignalProcessingSetModel.setRowVer(1);
							jsonObject = vibSignalProcessingSetModel.toJSON().toString();
						} else {
							jsonObject = vibSignalProcessingSetModel.toJSONOnlyIDs().toString();
						}
						// writeRaw bypasses the generator's own output handling, so control
						// characters are stripped from the object text here.
						writer.writeRaw(SafeTextFilter.stripControlChars(jsonObject));
						first = false;
					}

					writer.writeEndArray();
				}
			}
			c.close();
		} finally {
			try {
				bll.getDBHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return resultFile;
	}

	/**
	 * Same export as the vibSignalProcessingSet one, for the vibValue table into
	 * "table_vibValue.json". It follows the same rules: null when the table is empty, full JSON
	 * for changed or negative-ID rows, IDs only otherwise.
	 */
	private static synchronized File getDataForSync_VibValue(Context context, AccountsModel accountModel, String dataSyncZip) throws IOException {
		File resultFile = null;

		UserBLL bll = new UserBLL(context, accountModel);
		try (SQLiteDatabase db = bll.getDBHelper().getWritableDatabase()) {
			Cursor c = db.query("vibValue", new VibValueModel().getProjection(false), null, null, null, null, null);

			if (c.getCount() > 0) {

				JsonFactory jsonFactory = new JsonFactory();
				resultFile = new File(dataSyncZip + "table_vibValue.json");
				try (final JsonGenerator writer = jsonFactory.createJsonGenerator(resultFile, JsonEncoding.UTF8)) {
					writer.writeStartArray();

					ColumnIndexCache indexCache = new ColumnIndexCache(c);

					boolean first = true;
					while (c.moveToNext()) {
						VibValueModel vibValueModel = new VibValueModel(c, indexCache);

						if (!first) writer.writeRaw(",");

						String jsonObject;

						if (vibValueModel.isNew() || vibValueModel.isChanged() || vibValueModel.isDeleted() || vibValueModel.getVibValueID() < 0) {
							vibValueModel.setRowVer(1);
							jsonObject = vibValueModel.toJSON().toString();
						} else {
							jsonObject = vibValueModel.toJSONOnlyIDs().toString();
						}
						writer.writeRaw(SafeTextFilter.stripControlChars(jsonObject));
						first = false;
					}

					writer.writeEndArray();
				}
			}
			c.close();
		} finally {
			try {
				bll.getDBHelper().close();
			} catch (Exception e) {
				e.printStackTrace();
				AppTools.logError(e);
			}
		}

		return resultFile;
	}

	/**
	 * Applies one additionalMultimedia record received from the server, moving its delivered file
	 * into mediaDir first. fileList holds the files that arrived with the sync data and is matched
	 * by exact file name. If none of isNew, isChanged or isDeleted is set, no row is written.
	 */
	public static void syncAdditionalMultimedia(Context context, SQLiteDatabase db, JsonNode jo, ArrayList<File> fileList, String mediaDir) throws IOException {
		ContentValues cv = new ContentValues();
		AdditionalMultimediaModel additionalMultimediaModel = new AdditionalMultimediaModel(jo);

		// "{name}" refers to a file delivered with the sync data; move it into the media directory
		if (additionalMultimediaModel.getAdditionalMMData() != null && !additionalMultimediaModel.getAdditionalMMData().isEmpty() && additionalMultimediaModel.getAdditionalMMData().startsWith("{") && additionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
			File targetDir = StorageUtils.getMediaDirectory(context, mediaDir);
			if (!targetDir.exists()) {
				final boolean mkdirs = targetDir.mkdirs();
				if (!mkdirs) {
					throw new IOException("Can't create media directory: " + targetDir);
				}
			}

			// The surrounding braces are dropped, so "{photo.jpg}" becomes "photo.jpg".
			String searchFileName = additionalMultimediaModel.getAdditionalMMData().substring(1, additionalMultimediaModel.getAdditionalMMData().length() - 1);

			File foundTarget = null;
			for (File curSource : fileList) {
				if (curSource.getName().equals(searchFileName)) {
					foundTarget = curSource;
					break;
				}
			}

			File targetFile = new File(targetDir, searchFileName);
			// Rejects names such as "../x" that resolve outside targetDir. The trailing separator
			// stops a sibling directory like "media2" from passing the prefix test for "media".
			if (!targetFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid media file name: " + searchFileName);
			}
			// An existing file with the same name is removed before the move, whether or not a
			// delivered file matches.
			if (targetFile.exists()) FileUtils.delete(targetFile);

			if (foundTarget != null) targetFile = StorageUtils.moveToDirectory(foundTarget.getPath(), targetDir);

			// From here on, AdditionalMMData holds a local path instead of the "{name}" form.
			additionalMultimediaModel.setAdditionalMMData(targetFile.getPath());
		}

		// Each column is taken from the model only when the JSON carries a non-null value.
		// Otherwise it is written as NULL explicitly, so an update clears any column the server
		// omits.
		if (jo.has("AdditionalMultimediaID") && !jo.path("AdditionalMultimediaID").isNull()) {
			cv.put("AdditionalMultimediaID", additionalMultimediaModel.getAdditionalMultimediaID());
		} else {
			cv.putNull("AdditionalMultimediaID");
		}

		if (jo.has("RouteStructureTaskParameterID") && !jo.path("RouteStructureTaskParameterID").isNull()) {
			cv.put("RouteStructureTaskParameterID", additionalMultimediaModel.getRouteStructureTaskParameterID());
		} else {
			cv.putNull("RouteStructureTaskParameterID");
		}

		if (jo.has("Name") && !jo.path("Name").isNull()) {
			cv.put("Name", additionalMultimediaModel.getName());
		} else {
			cv.putNull("Name");
		}

		if (jo.has("AdditionalMMData") && !jo.path("AdditionalMMData").isNull()) {
			cv.put("AdditionalMMData", additionalMultimediaModel.getAdditionalMMData());
		} else {
			cv.putNull("AdditionalMMData");
		}

		if (jo.has("Extension") && !jo.path("Extension").isNull()) {
			cv.put("Extension", additionalMultimediaModel.getExtension());
		} else {
			cv.putNull("Extension");
		}

		if (jo.has("ContentType") && !jo.path("ContentType").isNull()) {
			cv.put("ContentType", additionalMultimediaModel.getContentType());
		} else {
			cv.putNull("ContentType");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", additionalMultimediaModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", additionalMultimediaModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("Comment") && !jo.path("Comment").isNull()) {
			cv.put("Comment", additionalMultimediaModel.getComment());
		} else {
			cv.putNull("Comment");
		}

		// Rows received from the server are stored as synced: the local change flags are cleared
		// and RowVer comes from the server.
		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", additionalMultimediaModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", additionalMultimediaModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (additionalMultimediaModel.isNew()) {
			// replace overwrites a row with the same key instead of failing on the conflict.
			db.replace("additionalMultimedia", null, cv);
		} else if (additionalMultimediaModel.isChanged()) {
			int primaryKey = (int) cv.get("AdditionalMultimediaID");
			int oldId = 0;
			if (cv.containsKey("oldId")) oldId = (int) cv.get("oldId");
			// A negative oldId is the temporary local key of a row the server has now given a real
			// ID. The update targets the old key, rewrites the key to the new ID and clears oldId.
			// For example, oldId -3 with ID 57 turns row -3 into row 57.
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			} else {
				// zjisti seznam souboru pro smazání
				if (additionalMultimediaModel.getAdditionalMMData() != null && !additionalMultimediaModel.getAdditionalMMData().isEmpty() && additionalMultimediaModel.getAdditionalMMData().startsWith("{") && additionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
					AdditionalMultimediaModel oldAdditionalMultimediaModel = null;
					try {
						try (final Cursor c = db.query("additionalMultimedia", new AdditionalMultimediaModel().getProjection(false), "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())}, null, null, null)) {
							if (c.moveToFirst()) {
								oldAdditionalMultimediaModel = new AdditionalMultimediaModel(c);
							}
						}
					} finally {
						// Only a stored value that is a real path is deleted from disk. A "{name}"
						// placeholder is never treated as a file.
						if (oldAdditionalMultimediaModel != null && oldAdditionalMultimediaModel.getAdditionalMMData() != null && !oldAdditionalMultimediaModel.getAdditionalMMData().isEmpty() && !oldAdditionalMultimediaModel.getAdditionalMMData().startsWith("{") && !oldAdditionalMultimediaModel.getAdditionalMMData().endsWith("}")) {
							File fileToDelete = new File(oldAdditionalMultimediaModel.getAdditionalMMData());
							if (fileToDelete.exists()) {
								try {
									FileUtils.delete(fileToDelete);
								} catch (IOException e) {
									e.printStackTrace();
									// If the helper delete fails, a plain delete is tried, then
									// deleteOnExit. The error is logged and not rethrown, so the
									// row update still runs.
									final boolean delete = fileToDelete.delete();
									if (!delete) {
										fileToDelete.deleteOnExit();
									}
									AppTools.logError(e);
								}
							}
						}
					}
				}
			}
			db.update("additionalMultimedia", cv, "AdditionalMultimediaID=?", new String[]{String.valueOf(primaryKey)});
		} else if (additionalMultimediaModel.isDeleted()) {
			AdditionalMultimediaModel additionalMultimediaModel_delete = null;
			try {
				try (final Cursor c = db.query("additionalMultimedia", new AdditionalMultimediaModel().getProjection(false), "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())}, null, null, null)) {
					if (c.moveToFirst()) {
						additionalMultimediaModel_delete = new AdditionalMultimediaModel(c);
					}
				}
			} finally {
				// The file is removed only if the old row was found and its value is a real path.
				if (additionalMultimediaModel_delete != null && additionalMultimediaModel_delete.getAdditionalMMData() != null && !additionalMultimediaModel_delete.getAdditionalMMData().isEmpty() && !additionalMultimediaModel_delete.getAdditionalMMData().startsWith("{") && !additionalMultimediaModel_delete.getAdditionalMMData().endsWith("}")) {
					File fileToDelete = new File(additionalMultimediaModel_delete.getAdditionalMMData());
					Log.i("SyncHelper", "Deleting file: " + fileToDelete.getName());
					if (fileToDelete.exists()) {
						try {
							FileUtils.delete(fileToDelete);
						} catch (IOException e) {
							e.printStackTrace();
							final boolean delete = fileToDelete.delete();
							if (!delete) {
								fileToDelete.deleteOnExit();
							}
							AppTools.logError(e);
						}
					}
				}
				// The row is deleted in finally, so it is removed even when reading the old row
				// throws.
				db.delete("additionalMultimedia", "AdditionalMultimediaID=?", new String[]{String.valueOf(additionalMultimediaModel.getAdditionalMultimediaID())});
			}
		}
	}

	/**
	 * Applies one assetClass record received from the server using the same null-column,
	 * flag-reset and oldId rules as additionalMultimedia, without any file handling.
	 */
	public static void syncAssetClass(SQLiteDatabase db, JsonNode jo) {
		ContentValues cv = new ContentValues();
		AssetClassModel assetClassModel = new AssetClassModel(jo);

		if (jo.has("AssetClassID") && !jo.path("AssetClassID").isNull()) {
			cv.put("AssetClassID", assetClassModel.getAssetClassID());
		} else {
			cv.putNull("AssetClassID");
		}

		if (jo.has("ClientID") && !jo.path("ClientID").isNull()) {
			cv.put("ClientID", assetClassModel.getClientID());
		} else {
			cv.putNull("ClientID");
		}

		if (jo.has("Code") && !jo.path("Code").isNull()) {
			cv.put("Code", assetClassModel.getCode());
		} else {
			cv.putNull("Code");
		}

		if (jo.has("Description") && !jo.path("Description").isNull()) {
			cv.put("Description", assetClassModel.getDescription());
		} else {
			cv.putNull("Description");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", assetClassModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", assetClassModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull()) {
			cv.put("LastEditedBy", assetClassModel.getLastEditedBy());
		} else {
			cv.putNull("LastEditedBy");
		}

		if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull()) {
			cv.put("LastEditedOn", assetClassModel.getLastEditedOn().getTime());
		} else {
			cv.putNull("LastEditedOn");
		}

		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", assetClassModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", assetClassModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (assetClassModel.isNew()) {
			db.replace("assetClass", null, cv);
		} else if (assetClassModel.isChanged()) {
			int primaryKey = (int) cv.get("AssetClassID");
			int oldId = 0;
			if (cv.containsKey("oldId")) oldId = (int) cv.get("oldId");
			// A negative oldId means the row is still stored under its local key. The update
			// rewrites it to the server's AssetClassID.
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			}
			db.update("assetClass", cv, "AssetClassID=?", new String[]{String.valueOf(primaryKey)});
		} else if (assetClassModel.isDeleted()) {
			db.delete("assetClass", "AssetClassID=?", new String[]{String.valueOf(assetClassModel.getAssetClassID())});
		}
	}

	/**
	 * Applies one assetType record received from the server using the same rules as
	 * syncAssetClass, keyed by AssetTypeID.
	 */
	public static void syncAssetType(SQLiteDatabase db, JsonNode jo) {
		ContentValues cv = new ContentValues();
		AssetTypeModel assetTypeModel = new AssetTypeModel(jo);

		if (jo.has("AssetTypeID") && !jo.path("AssetTypeID").isNull()) {
			cv.put("AssetTypeID", assetTypeModel.getAssetTypeID());
		} else {
			cv.putNull("AssetTypeID");
		}

		if (jo.has("ClientID") && !jo.path("ClientID").isNull()) {
			cv.put("ClientID", assetTypeModel.getClientID());
		} else {
			cv.putNull("ClientID");
		}

		if (jo.has("AssetClassID") && !jo.path("AssetClassID").isNull()) {
			cv.put("AssetClassID", assetTypeModel.getAssetClassID());
		} else {
			cv.putNull("AssetClassID");
		}

		if (jo.has("Code") && !jo.path("Code").isNull()) {
			cv.put("Code", assetTypeModel.getCode());
		} else {
			cv.putNull("Code");
		}

		if (jo.has("Description") && !jo.path("Description").isNull()) {
			cv.put("Description", assetTypeModel.getDescription());
		} else {
			cv.putNull("Description");
		}

		if (jo.has("CreatedBy") && !jo.path("CreatedBy").isNull()) {
			cv.put("CreatedBy", assetTypeModel.getCreatedBy());
		} else {
			cv.putNull("CreatedBy");
		}

		if (jo.has("CreatedOn") && !jo.path("CreatedOn").isNull()) {
			cv.put("CreatedOn", assetTypeModel.getCreatedOn().getTime());
		} else {
			cv.putNull("CreatedOn");
		}

		if (jo.has("LastEditedBy") && !jo.path("LastEditedBy").isNull()) {
			cv.put("LastEditedBy", assetTypeModel.getLastEditedBy());
		} else {
			cv.putNull("LastEditedBy");
		}

		if (jo.has("LastEditedOn") && !jo.path("LastEditedOn").isNull()) {
			cv.put("LastEditedOn", assetTypeModel.getLastEditedOn().getTime());
		} else {
			cv.putNull("LastEditedOn");
		}

		cv.put("isNew", false);
		cv.put("isChanged", false);
		cv.put("isDeleted", false);
		cv.put("RowVer", assetTypeModel.getRowVer());

		if (jo.has("oldId") && !jo.path("oldId").isNull()) {
			cv.put("oldId", assetTypeModel.getOldId());
		} else {
			cv.putNull("oldId");
		}

		if (assetTypeModel.isNew()) {
			db.replace("assetType", null, cv);
		} else if (assetTypeModel.isChanged()) {
			int primaryKey = (int) cv.get("AssetTypeID");
			int oldId = 0;
			if (cv.containsKey("oldId")) oldId = (int) cv.get("oldId");
			if (oldId < 0) {
				cv.remove("oldId");
				cv.putNull("oldId");
				primaryKey = oldId;
			}
			db.update("assetType", cv, "AssetTypeID=?", new String[]{String.valueOf(primaryKey)});
		} else if (assetTypeModel.isDeleted()) {
			db.delete("assetType", "AssetTypeID=?", new String[]{String.valueOf(assetTypeModel.getAssetTypeID())});
		}
	}

}

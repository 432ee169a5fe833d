package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.AppTools;
import common.StorageUtils;
import files.FileUtils;
import eu.soldenix.vibcloud_pro.databases.model.SpectralLimitSetFreqModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureCriticalityModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.codehaus.jackson.JsonNode;

/**
 * All the functions for adding or updating the records
 */
class SyncHelper {

	/** Create or update a row in the "spectralLimitSetFreq" table */
	public static void syncSpectralLimitSetFreq(SQLiteDatabase db, JsonNode node) {
		// Turns one server record into a row. A new row uses insertOrThrow, so a duplicate key
		// raises SQLException instead of replacing the existing row. A changed row is updated, and
		// a deleted row is removed by id.
		final ContentValues values = new ContentValues();
        SpectralLimitSetFreqModel spectrallimitsetfreqmodel = new SpectralLimitSetFreqModel(node);

		// We need to check if the needed fields are not null
		if(node.has("SpectralLimitSetFreqID") && !node.path("SpectralLimitSetFreqID").isNull())
			values.put("SpectralLimitSetFreqID", spectrallimitsetfreqmodel.getSpectralLimitSetFreqID());
		else
			values.putNull("SpectralLimitSetFreqID");

		// A field that is absent or JSON null is stored as SQL NULL, never as whatever the model
		// holds for it.
		if(node.has("SpectralLimitSetID") && !node.path("SpectralLimitSetID").isNull())
			values.put("SpectralLimitSetID", spectrallimitsetfreqmodel.getSpectralLimitSetID());
		else
			values.putNull("SpectralLimitSetID");

		if(node.has("StartFrequency") && !node.path("StartFrequency").isNull())
			values.put("StartFrequency", spectrallimitsetfreqmodel.getStartFrequency());
		else
			values.putNull("StartFrequency");

		if(node.has("StopFrequency") && !node.path("StopFrequency").isNull())
			values.put("StopFrequency", spectrallimitsetfreqmodel.getStopFrequency());
		else
			values.putNull("StopFrequency");

		if(node.has("InvestigationLimit") && !node.path("InvestigationLimit").isNull())
			values.put("InvestigationLimit", spectrallimitsetfreqmodel.getInvestigationLimit());
		else
			values.putNull("InvestigationLimit");

		if(node.has("WarningLimit") && !node.path("WarningLimit").isNull())
			values.put("WarningLimit", spectrallimitsetfreqmodel.getWarningLimit());
		else
			values.putNull("WarningLimit");

		if(node.has("AlarmLimit") && !node.path("AlarmLimit").isNull())
			values.put("AlarmLimit", spectrallimitsetfreqmodel.getAlarmLimit());
		else
			values.putNull("AlarmLimit");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", spectrallimitsetfreqmodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		// The time value is stored as the number returned by getTime().
		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", spectrallimitsetfreqmodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", spectrallimitsetfreqmodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", spectrallimitsetfreqmodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("M_InvestigationLimit") && !node.path("M_InvestigationLimit").isNull())
			values.put("M_InvestigationLimit", spectrallimitsetfreqmodel.getM_InvestigationLimit());
		else
			values.putNull("M_InvestigationLimit");

		if(node.has("M_WarningLimit") && !node.path("M_WarningLimit").isNull())
			values.put("M_WarningLimit", spectrallimitsetfreqmodel.getM_WarningLimit());
		else
			values.putNull("M_WarningLimit");

		if(node.has("M_AlarmLimit") && !node.path("M_AlarmLimit").isNull())
			values.put("M_AlarmLimit", spectrallimitsetfreqmodel.getM_AlarmLimit());
		else
			values.putNull("M_AlarmLimit");

		// RowState fields
		values.put("isNew", false);
		// The stored flags are always written as false. The incoming flags only choose insert,
		// update or delete below.
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", spectrallimitsetfreqmodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", spectrallimitsetfreqmodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(spectrallimitsetfreqmodel.isNew())
			db.insertOrThrow("spectralLimitSetFreq", null, values);
		else if(spectrallimitsetfreqmodel.isChanged()) {
			// A changed row normally keeps its id. A negative oldId means the row still has its
			// local id and must be renumbered.
			int newId, oldId;
			// If the node had no id, the stored value is null and unboxing it throws
			// NullPointerException.
			newId = (int)values.get("SpectralLimitSetFreqID");
			if(values.containsKey("oldId"))
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				// The row is found under its local negative id and takes the server id from
				// values. With oldId -5 and server id 120, the row with id -5 becomes id 120, and
				// its oldId becomes NULL.
				newId = oldId;
			}
			db.update("spectralLimitSetFreq", values, "SpectralLimitSetFreqID=?", new String[] {String.valueOf(newId)});
		}
		else if(spectrallimitsetfreqmodel.isDeleted())
			db.delete("spectralLimitSetFreq", "SpectralLimitSetFreqID=?", new String[] {String.valueOf(spectrallimitsetfreqmodel.getSpectralLimitSetFreqID())});
	}

	/** Create or update a row in the "structure" table */
	public static void syncStructure(SQLiteDatabase db, JsonNode node) {
		// A new row goes through replace, so any existing row with the same key is dropped and
		// written again.
		final ContentValues values = new ContentValues();
        StructureModel structuremodel = new StructureModel(node);

		// We need to check if the needed fields are not null
		if(node.has("StructureID") && !node.path("StructureID").isNull())
			values.put("StructureID", structuremodel.getStructureID());
		else
			values.putNull("StructureID");

		if(node.has("ClientID") && !node.path("ClientID").isNull())
			values.put("ClientID", structuremodel.getClientID());
		else
			values.putNull("ClientID");

		if(node.has("ParentID") && !node.path("ParentID").isNull())
			values.put("ParentID", structuremodel.getParentID());
		else
			values.putNull("ParentID");

		if(node.has("StructureStatusID") && !node.path("StructureStatusID").isNull())
			values.put("StructureStatusID", structuremodel.getStructureStatusID());
		else
			values.putNull("StructureStatusID");

		if(node.has("StructureCriticalityID") && !node.path("StructureCriticalityID").isNull())
			values.put("StructureCriticalityID", structuremodel.getStructureCriticalityID());
		else
			values.putNull("StructureCriticalityID");

		if(node.has("Code") && !node.path("Code").isNull())
			values.put("Code", structuremodel.getCode());
		else
			values.putNull("Code");

		if(node.has("Description") && !node.path("Description").isNull())
			values.put("Description", structuremodel.getDescription());
		else
			values.putNull("Description");

		if(node.has("SortOrder") && !node.path("SortOrder").isNull())
			values.put("SortOrder", structuremodel.getSortOrder());
		else
			values.putNull("SortOrder");

		if(node.has("ObjectType") && !node.path("ObjectType").isNull())
			values.put("ObjectType", structuremodel.getObjectType());
		else
			values.putNull("ObjectType");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", structuremodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", structuremodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", structuremodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", structuremodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("AssetClassID") && !node.path("AssetClassID").isNull())
			values.put("AssetClassID", structuremodel.getAssetClassID());
		else
			values.putNull("AssetClassID");

		if(node.has("AssetTypeID") && !node.path("AssetTypeID").isNull())
			values.put("AssetTypeID", structuremodel.getAssetTypeID());
		else
			values.putNull("AssetTypeID");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structuremodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structuremodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structuremodel.isNew())
			db.replace("structure", null, values);
		else if(structuremodel.isChanged()) {
			int newId, oldId;
			// The server id is kept boxed because newId may be replaced by the local id below. The
			// identification rows must get the server id.
			Integer structureId = (Integer) values.get("StructureID");
			newId = structureId;
			if(values.containsKey("oldId"))
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			db.update("structure", values, "StructureID=?", new String[] {String.valueOf(newId)});
			// Identification rows that still hold oldId are moved to the server id.
			ContentValues cv = new ContentValues();
			cv.put("StructureID", structureId);
			// Point identifications that still use the old id to the new one
			db.update("structureIdentification",cv,"StructureID=?", new String[] {String.valueOf(oldId)});
		}
		else if(structuremodel.isDeleted())
			db.delete("structure", "StructureID=?", new String[] {String.valueOf(structuremodel.getStructureID())});
	}

	/** Create or update a row in the "structureCriticality" table */
	public static void syncStructureCriticality(SQLiteDatabase db, JsonNode node) {
		final ContentValues values = new ContentValues();
        // Same flow as the other tables. New rows use replace, and changed rows may be renumbered
        // from a negative oldId.
        StructureCriticalityModel structurecriticalitymodel = new StructureCriticalityModel(node);

		// We need to check if the needed fields are not null
		if(node.has("StructureCriticalityID") && !node.path("StructureCriticalityID").isNull())
			values.put("StructureCriticalityID", structurecriticalitymodel.getStructureCriticalityID());
		else
			values.putNull("StructureCriticalityID");

		if(node.has("ClientID") && !node.path("ClientID").isNull())
			values.put("ClientID", structurecriticalitymodel.getClientID());
		else
			values.putNull("ClientID");

		if(node.has("Code") && !node.path("Code").isNull())
			values.put("Code", structurecriticalitymodel.getCode());
		else
			values.putNull("Code");

		if(node.has("Description") && !node.path("Description").isNull())
			values.put("Description", structurecriticalitymodel.getDescription());
		else
			values.putNull("Description");

		if(node.has("CreatedBy") && !node.path("CreatedBy").isNull())
			values.put("CreatedBy", structurecriticalitymodel.getCreatedBy());
		else
			values.putNull("CreatedBy");

		if(node.has("CreatedOn") && !node.path("CreatedOn").isNull())
			values.put("CreatedOn", structurecriticalitymodel.getCreatedOn().getTime());
		else
			values.putNull("CreatedOn");

		if(node.has("LastEditedBy") && !node.path("LastEditedBy").isNull())
			values.put("LastEditedBy", structurecriticalitymodel.getLastEditedBy());
		else
			values.putNull("LastEditedBy");

		if(node.has("LastEditedOn") && !node.path("LastEditedOn").isNull())
			values.put("LastEditedOn", structurecriticalitymodel.getLastEditedOn().getTime());
		else
			values.putNull("LastEditedOn");

		if(node.has("Color") && !node.path("Color").isNull())
			values.put("Color", structurecriticalitymodel.getColor());
		else
			values.putNull("Color");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structurecriticalitymodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structurecriticalitymodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structurecriticalitymodel.isNew())
			db.replace("structureCriticality", null, values);
		else if(structurecriticalitymodel.isChanged()) {
			int newId, oldId;
			newId = (int)values.get("StructureCriticalityID");
			if(values.containsKey("oldId"))
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			db.update("structureCriticality", values, "StructureCriticalityID=?", new String[] {String.valueOf(newId)});
		}
		else if(structurecriticalitymodel.isDeleted())
			db.delete("structureCriticality", "StructureCriticalityID=?", new String[] {String.valueOf(structurecriticalitymodel.getStructureCriticalityID())});
	}

	/** Create or update a row in the "structureData" table */
	public static void syncStructureData(Context context, SQLiteDatabase db, JsonNode node,
                                         ArrayList<File> files, String subFolder) throws IOException {
		// A FileContent token in braces names an uploaded file in files. That file is moved into
		// the media subfolder, and the token is replaced by the resulting path before the row is
		// written.
		final ContentValues values = new ContentValues();
        StructureDataModel structuredatamodel = new StructureDataModel(node);
		// Stays null until an uploaded file with the token's name is moved.
		File newLocation = null;

		// We might have a file, if that's true, let's move it to the media directory
		if(structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty() // Not null or empty
				&& structuredatamodel.getFileContent().startsWith("{") && structuredatamodel.getFileContent().endsWith("}") // We have the token
				&& !"{no}".equals(structuredatamodel.getFileContent())) { // We have an actual filename
			// Uploaded files for this table go into the media directory under subFolder.
			final File folder = StorageUtils.getMediaDirectory(context, subFolder);
			// A token of "{pump.jpg}" gives tmpName "pump.jpg". Only names in braces reach this
			// point, and "{no}" never does.
			final String tmpName = structuredatamodel.getFileContent().substring(1, structuredatamodel.getFileContent().length()-1); // Remove the curly braces

			// Let's go through the file list to find a matching name
			for(final File tmpfile : files) {
				if(tmpfile.getName().equals(tmpName)) {
					// A name that resolves outside the media folder throws here, before any file
					// is deleted or moved.
					final File resizedTmp = resolveInFolder(folder, tmpName);
					// Any existing file with this name in the folder is removed before the move.
					if(resizedTmp.exists())
						FileUtils.delete(resizedTmp);
					newLocation = StorageUtils.moveToDirectory(tmpfile.getPath(), folder);
					break;
				}
			}

			// No uploaded file matched. Any file already in the folder under that name is deleted,
			// and the row still records that path.
			if(newLocation == null) { // Weird, file doesn't exist and we haven't copied it over
				newLocation = resolveInFolder(folder, tmpName);
				if(newLocation.exists())
					FileUtils.delete(newLocation);
			}
			// Let's update the model (we'll need to save the updated information)
			structuredatamodel.setFileContent(newLocation.getPath());
		}

		// We need to check if the needed fields are not null
		if(node.has("StructureDataID") && !node.path("StructureDataID").isNull())
			values.put("StructureDataID", structuredatamodel.getStructureDataID());
		else
			values.putNull("StructureDataID");

		// Null or empty content is stored as NULL. Otherwise the column is written only for new or
		// changed rows whose content is not "{no}". With no key present, the update below leaves
		// the stored FileContent as it is.
		if(structuredatamodel.getFileContent() == null || structuredatamodel.getFileContent().isEmpty())
			values.putNull("FileContent");
		else if((structuredatamodel.isChanged() || structuredatamodel.isNew()) &&
				structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty()
				&& !"{no}".equals(structuredatamodel.getFileContent()))
			values.put("FileContent", structuredatamodel.getFileContent());

		if(node.has("Extension") && !node.path("Extension").isNull())
			values.put("Extension", structuredatamodel.getExtension());
		else
			values.putNull("Extension");

		// RowState fields
		values.put("isNew", false);
		values.put("isChanged", false);
		values.put("isDeleted", false);
		values.put("RowVer", structuredatamodel.getRowVer());

		// oldId
		if(node.has("oldId") && !node.path("oldId").isNull())
			values.put("oldId", structuredatamodel.getOldId());
		else
			values.putNull("oldId");

		// Let's insert/update
		if(structuredatamodel.isNew())
			db.replace("structureData", null, values);
		else if(structuredatamodel.isChanged()) {
			int newId, oldId;
			// Same renumbering rule as the other tables. Only the non-negative case checks for a
			// file to remove.
			newId = (int)values.get("StructureDataID");
			if(values.containsKey("oldId"))
				oldId = (int) values.get("oldId");
			else
				oldId = 0;
			// A negative oldId is the id the row still has locally
			if(oldId < 0) {
				values.remove("oldId");
				values.putNull("oldId");
				newId = oldId;
			}
			else {
				// We should retrieve the row in the database and remove the file if it exists
				if(structuredatamodel.getFileContent() != null && !structuredatamodel.getFileContent().isEmpty()
						&& structuredatamodel.getFileContent().startsWith("{") && structuredatamodel.getFileContent().endsWith("}")
						&& !"{no}".equals(structuredatamodel.getFileContent())) {
					StructureDataModel structuredata = null;
					try {
						Cursor cursor = null;
						try {
							cursor = db.query("structureData", new StructureDataModel().getProjection(false),
									"StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())},
									null, null, null);
							if(cursor.moveToFirst())
								structuredata = new StructureDataModel(cursor);
						}
						finally {
							if(cursor != null) cursor.close();
						}
					}
					finally {
						if(structuredata != null && structuredata.getFileContent() != null && !structuredata.getFileContent().isEmpty()
								&& !structuredata.getFileContent().startsWith("{") && !structuredata.getFileContent().endsWith("}")) {
							final File currentFile = new File(structuredata.getFileContent());
							if(currentFile.exists()) {
								try {
									FileUtils.delete(currentFile);
								} catch(IOException ioex) {
									ioex.printStackTrace();
									if(!currentFile.delete())
										currentFile.deleteOnExit();
									AppTools.logError(ioex);
								}
							}
						}
					}
				}
			}

			db.update("structureData", values, "StructureDataID=?", new String[] {String.valueOf(newId)});
			// Point identifications that still use the old data id to the new one
			if(oldId < 0) {
				// Each update sets a different column, so each gets its own ContentValues. With
				// oldId -3, every nameplate, photo or sketch reference equal to -3 becomes the
				// server data id.
				ContentValues cv = new ContentValues();
				ContentValues cvP = new ContentValues();
				ContentValues cvS = new ContentValues();
				cv.put("NStructureDataID", structuredatamodel.getStructureDataID());
				cvP.put("PStructureDataID", structuredatamodel.getStructureDataID());
				cvS.put("SStructureDataID", structuredatamodel.getStructureDataID());
				Log.i("SyncHelper", "Updated structure identification nameplates: " + db.update("structureIdentification",cv,"NStructureDataID=?", new String[] {String.valueOf(oldId)}));
				Log.i("SyncHelper", "Updated structure identification photos: " + db.update("structureIdentification",cvP,"PStructureDataID=?", new String[] {String.valueOf(oldId)}));
				Log.i("SyncHelper", "Updated structure identification sketches: " + db.update("structureIdentification",cvS,"SStructureDataID=?", new String[] {String.valueOf(oldId)}));
			}
		}
		else if(structuredatamodel.isDeleted()) {
			// We should retrieve the row in the database and remove the file if it exists
			StructureDataModel structuredata = null;
			// The outer finally also holds the row delete. If the query throws, the row is still
			// deleted and then the exception propagates.
			try {
				Cursor cursor = null;
				try {
					cursor = db.query("structureData", new StructureDataModel().getProjection(false),
							"StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())},
							null, null, null);
					if(cursor.moveToFirst())
						structuredata = new StructureDataModel(cursor);
				}
				finally {
					if(cursor != null) cursor.close();
				}
			}
			finally {
				// Only a stored path that neither starts with "{" nor ends with "}" is treated as
				// a file on disk. Brace tokens and empty content leave the disk untouched.
				if(structuredata != null && structuredata.getFileContent() != null && !structuredata.getFileContent().isEmpty()
						&& !structuredata.getFileContent().startsWith("{") && !structuredata.getFileContent().endsWith("}")) {
					final File currentFile = new File(structuredata.getFileContent());
					Log.i("SyncHelper", "Deleting file: " + currentFile.getName());
					if(currentFile.exists()) {
						// A failed delete falls back to File.delete and then to deleteOnExit. The
						// error is logged and not rethrown, so the row delete still runs.
						try {
							FileUtils.delete(currentFile);
						} catch(IOException ioex) {
							ioex.printStackTrace();
							AppTools.logError(ioex);
							if(!currentFile.delete())
								currentFile.deleteOnExit();
						}
					}
				}

				// The row is removed whether or not a file was found or deleted.
				db.delete("structureData", "StructureDataID=?", new String[] {String.valueOf(structuredatamodel.getStructureDataID())});
			}
		}
	}

	/** Resolves a file name inside the given folder, rejecting names that point outside of it */
	private static File resolveInFolder(File folder, String name) throws IOException {
		// Both paths are made canonical, so "..", "." and links are resolved before the prefix
		// test. With folder "/m/media", the name "../x" becomes "/m/x" and is rejected with
		// IOException.
		final File file = new File(folder, name);
		final String base = folder.getCanonicalPath();
		final String path = file.getCanonicalPath();
		// Appending the separator makes a sibling folder with the same prefix fail, for example
		// base "/m/media" against "/m/media2/x". A base that already ends with the separator, such
		// as "/", is used as it is.
		if(!path.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
			throw new IOException("Invalid file name: " + name);
		return file;
	}



}

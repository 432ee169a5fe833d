package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import files.FileUtils;
import eu.soldenix.vibcloud_pro.databases.model.FailtFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFValueModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GPSValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.codehaus.jackson.JsonNode;
import util.StorageUtils;
import app.util.AppTools;

/**
 * Static helpers that each apply one record received from the server to its local SQLite table.
 * Callers supply the open database and handle transactions.
 */
class SyncHelper {

    /**
     * Writes one fault frequency record into "failtFrequency". The record is inserted, updated or
     * deleted according to its isNew, isChanged and isDeleted flags.
     */
    public static void syncFailtFrequency(SQLiteDatabase db, JsonNode failtFrequency) {
        ContentValues values = new ContentValues();

        FailtFrequencyModel failtFrequencyModel = new FailtFrequencyModel(failtFrequency);

        // A missing key and a JSON null both become SQL NULL. The getter runs only when a value is
        // present, which keeps the date getters below from being called on a null date.
        if (failtFrequency.has("FailtFrequencyID") && !failtFrequency.path("FailtFrequencyID").isNull())
            values.put("FailtFrequencyID", failtFrequencyModel.getFailtFrequencyID());
        else
            values.putNull("FailtFrequencyID");

        if (failtFrequency.has("ClientID") && !failtFrequency.path("ClientID").isNull())
            values.put("ClientID", failtFrequencyModel.getClientID());
        else
            values.putNull("ClientID");

        if (failtFrequency.has("FFType") && !failtFrequency.path("FFType").isNull())
            values.put("FFType", failtFrequencyModel.getFFType());
        else
            values.putNull("FFType");

        if (failtFrequency.has("FTF") && !failtFrequency.path("FTF").isNull())
            values.put("FTF", failtFrequencyModel.getFTF());
        else
            values.putNull("FTF");

        if (failtFrequency.has("BSF") && !failtFrequency.path("BSF").isNull())
            values.put("BSF", failtFrequencyModel.getBSF());
        else
            values.putNull("BSF");

        if (failtFrequency.has("BPFO") && !failtFrequency.path("BPFO").isNull())
            values.put("BPFO", failtFrequencyModel.getBPFO());
        else
            values.putNull("BPFO");

        if (failtFrequency.has("BPFI") && !failtFrequency.path("BPFI").isNull())
            values.put("BPFI", failtFrequencyModel.getBPFI());
        else
            values.putNull("BPFI");

        if (failtFrequency.has("CreatedBy") && !failtFrequency.path("CreatedBy").isNull())
            values.put("CreatedBy", failtFrequencyModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        // Dates are stored as epoch milliseconds.
        if (failtFrequency.has("CreatedOn") && !failtFrequency.path("CreatedOn").isNull())
            values.put("CreatedOn", failtFrequencyModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (failtFrequency.has("LastEditedBy") && !failtFrequency.path("LastEditedBy").isNull())
            values.put("LastEditedBy", failtFrequencyModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (failtFrequency.has("LastEditedOn") && !failtFrequency.path("LastEditedOn").isNull())
            values.put("LastEditedOn", failtFrequencyModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        // The row now mirrors the server copy, so the local pending flags are cleared whatever the
        // incoming record says.
        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", failtFrequencyModel.getRowVer());

        if (failtFrequency.has("oldId") && !failtFrequency.path("oldId").isNull())
            values.put("oldId", failtFrequencyModel.getOldId());
        else
            values.putNull("oldId");


        // The branch follows the flags of the incoming record, and isNew wins over isChanged and
        // isDeleted. A record with none of them set writes nothing.
        if (failtFrequencyModel.isNew()) {
            // insertOrThrow raises an SQLException when the primary key already exists.
            db.insertOrThrow("failtFrequency", null, values);
        } else if (failtFrequencyModel.isChanged()) {
            // The unboxing cast requires a changed record to carry its ID. A NULL put above makes
            // this line throw.
            int id = (int) values.get("FailtFrequencyID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;
            // A negative oldId marks a row created locally under a temporary ID. The update then
            // targets that temporary row, writes the server ID into it and clears oldId. Example:
            // FailtFrequencyID 42 with oldId -3 updates the row WHERE FailtFrequencyID=-3, which
            // then holds ID 42 and oldId NULL. A zero, positive or absent oldId targets the server
            // ID and keeps oldId as received.
            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }
            db.update("failtFrequency", values, "FailtFrequencyID=?",
                    new String[]{String.valueOf(id)});
        } else if (failtFrequencyModel.isDeleted())
            db.delete("failtFrequency", "FailtFrequencyID=?",
                    new String[]{
                            String.valueOf(
                                    failtFrequencyModel.getFailtFrequencyID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to the "gcfValue" table.
     */
    public static void syncGCFValue(SQLiteDatabase db, JsonNode gcfValue) {
        ContentValues values = new ContentValues();

        GCFValueModel gcfValueModel = new GCFValueModel(gcfValue);

        if (gcfValue.has("GCFValueID") && !gcfValue.path("GCFValueID").isNull())
            values.put("GCFValueID", gcfValueModel.getGCFValueID());
        else
            values.putNull("GCFValueID");

        if (gcfValue.has("GCFrequencyID") && !gcfValue.path("GCFrequencyID").isNull())
            values.put("GCFrequencyID", gcfValueModel.getGCFrequencyID());
        else
            values.putNull("GCFrequencyID");

        if (gcfValue.has("RowNo") && !gcfValue.path("RowNo").isNull())
            values.put("RowNo", gcfValueModel.getRowNo());
        else
            values.putNull("RowNo");

        if (gcfValue.has("Rot") && !gcfValue.path("Rot").isNull())
            values.put("Rot", gcfValueModel.getRot());
        else
            values.putNull("Rot");

        if (gcfValue.has("GMF") && !gcfValue.path("GMF").isNull())
            values.put("GMF", gcfValueModel.getGMF());
        else
            values.putNull("GMF");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gcfValueModel.getRowVer());

        if (gcfValue.has("oldId") && !gcfValue.path("oldId").isNull())
            values.put("oldId", gcfValueModel.getOldId());
        else
            values.putNull("oldId");


        if (gcfValueModel.isNew()) {
            db.insertOrThrow("gcfValue", null, values);
        } else if (gcfValueModel.isChanged()) {
            int id = (int) values.get("GCFValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gcfValue", values, "GCFValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (gcfValueModel.isDeleted())
            db.delete("gcfValue", "GCFValueID=?",
                    new String[]{
                            String.valueOf(
                                    gcfValueModel.getGCFValueID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to the "gcFrequency" table.
     */
    public static void syncGCFrequency(SQLiteDatabase db, JsonNode gcfrequency) {
        ContentValues values = new ContentValues();

        GCFrequencyModel gcfrequencyModel = new GCFrequencyModel(gcfrequency);

        if (gcfrequency.has("GCFrequencyID") && !gcfrequency.path("GCFrequencyID").isNull())
            values.put("GCFrequencyID", gcfrequencyModel.getGCFrequencyID());
        else
            values.putNull("GCFrequencyID");

        if (gcfrequency.has("ClientID") && !gcfrequency.path("ClientID").isNull())
            values.put("ClientID", gcfrequencyModel.getClientID());
        else
            values.putNull("ClientID");

        if (gcfrequency.has("GCFCode") && !gcfrequency.path("GCFCode").isNull())
            values.put("GCFCode", gcfrequencyModel.getGCFCode());
        else
            values.putNull("GCFCode");

        if (gcfrequency.has("NoGears") && !gcfrequency.path("NoGears").isNull())
            values.put("NoGears", gcfrequencyModel.getNoGears());
        else
            values.putNull("NoGears");

        if (gcfrequency.has("GRatio") && !gcfrequency.path("GRatio").isNull())
            values.put("GRatio", gcfrequencyModel.getGRatio());
        else
            values.putNull("GRatio");

        if (gcfrequency.has("CreatedBy") && !gcfrequency.path("CreatedBy").isNull())
            values.put("CreatedBy", gcfrequencyModel.getCreatedBy());
        else
            values.putNull("CreatedBy");

        if (gcfrequency.has("CreatedOn") && !gcfrequency.path("CreatedOn").isNull())
            values.put("CreatedOn", gcfrequencyModel.getCreatedOn().getTime());
        else
            values.putNull("CreatedOn");

        if (gcfrequency.has("LastEditedBy") && !gcfrequency.path("LastEditedBy").isNull())
            values.put("LastEditedBy", gcfrequencyModel.getLastEditedBy());
        else
            values.putNull("LastEditedBy");

        if (gcfrequency.has("LastEditedOn") && !gcfrequency.path("LastEditedOn").isNull())
            values.put("LastEditedOn", gcfrequencyModel.getLastEditedOn().getTime());
        else
            values.putNull("LastEditedOn");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gcfrequencyModel.getRowVer());

        if (gcfrequency.has("oldId") && !gcfrequency.path("oldId").isNull())
            values.put("oldId", gcfrequencyModel.getOldId());
        else
            values.putNull("oldId");


        if (gcfrequencyModel.isNew()) {
            db.insertOrThrow("gcFrequency", null, values);
        } else if (gcfrequencyModel.isChanged()) {
            int id = (int) values.get("GCFrequencyID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gcFrequency", values, "GCFrequencyID=?",
                    new String[]{String.valueOf(id)});
        } else if (gcfrequencyModel.isDeleted())
            db.delete("gcFrequency", "GCFrequencyID=?",
                    new String[]{
                            String.valueOf(
                                    gcfrequencyModel.getGCFrequencyID()
                            )
                    }
            );
    }

    /**
     * Same pattern as syncFailtFrequency, applied to "gpsValue". New records use replace instead
     * of insertOrThrow.
     */
    public static void syncGPSValue(SQLiteDatabase db, JsonNode gpsValue) {
        ContentValues values = new ContentValues();

        GPSValueModel gpsValueModel = new GPSValueModel(gpsValue);

        if (gpsValue.has("GPSValueID") && !gpsValue.path("GPSValueID").isNull())
            values.put("GPSValueID", gpsValueModel.getGPSValueID());
        else
            values.putNull("GPSValueID");

        if (gpsValue.has("RouteStructureTaskParameterID") && !gpsValue.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", gpsValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        if (gpsValue.has("LongitudeData") && !gpsValue.path("LongitudeData").isNull())
            values.put("LongitudeData", gpsValueModel.getLongitudeData());
        else
            values.putNull("LongitudeData");

        if (gpsValue.has("LatitudeData") && !gpsValue.path("LatitudeData").isNull())
            values.put("LatitudeData", gpsValueModel.getLatitudeData());
        else
            values.putNull("LatitudeData");

        if (gpsValue.has("AltitudeData") && !gpsValue.path("AltitudeData").isNull())
            values.put("AltitudeData", gpsValueModel.getAltitudeData());
        else
            values.putNull("AltitudeData");

        if (gpsValue.has("CollectedOn") && !gpsValue.path("CollectedOn").isNull())
            values.put("CollectedOn", gpsValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        if (gpsValue.has("CollectedBy") && !gpsValue.path("CollectedBy").isNull())
            values.put("CollectedBy", gpsValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        if (gpsValue.has("Comment") && !gpsValue.path("Comment").isNull())
            values.put("Comment", gpsValueModel.getComment());
        else
            values.putNull("Comment");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", gpsValueModel.getRowVer());

        if (gpsValue.has("oldId") && !gpsValue.path("oldId").isNull())
            values.put("oldId", gpsValueModel.getOldId());
        else
            values.putNull("oldId");


        if (gpsValueModel.isNew()) {
            // replace, unlike insertOrThrow, removes any row with a conflicting key and inserts
            // this one, so a repeated new record overwrites instead of failing.
            db.replace("gpsValue", null, values);
        } else if (gpsValueModel.isChanged()) {
            int id = (int) values.get("GPSValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            }

            db.update("gpsValue", values, "GPSValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (gpsValueModel.isDeleted())
            db.delete("gpsValue", "GPSValueID=?",
                    new String[]{
                            String.valueOf(
                                    gpsValueModel.getGPSValueID()
                            )
                    }
            );
    }

    /**
     * Sync ImageValue local database
     * @param context           Application Context
     * @param db                SQLite Database Instance
     * @param imageValue        ImageValue data
     * @param extractedImages   List of extracted images
     * @throws IOException      IO Exception
     */
    public static void syncImageValue(Context context, SQLiteDatabase db, JsonNode imageValue, ArrayList<File> extractedImages, String installationId) throws IOException {
        // File handling happens before any database write. A rejected image name therefore leaves
        // the table untouched, though earlier records in the same sync are not affected.
        ContentValues values = new ContentValues();

        ImageValueModel imageValueModel = new ImageValueModel(imageValue);

        // Only values wrapped in braces name a file from the extracted archive, and "{no}" is
        // excluded. Any other value is stored as it stands. Brace values shorter than two
        // characters cannot match, because "{" does not end with "}".
        if (
                imageValueModel.getImageData() != null
                        && !imageValueModel.getImageData().isEmpty()
                        && imageValueModel.getImageData().startsWith("{") && imageValueModel.getImageData().endsWith("}")
                        && !"{no}".equals(imageValueModel.getImageData())
        ) { // image comes from the compressed file
            // Images are kept in a media directory per installationId, and every moved image must
            // resolve inside it.
            File temp = StorageUtils.getMediaDirectory(context, installationId);
            // This strips the surrounding braces, so "{img_1.jpg}" becomes "img_1.jpg". "{}"
            // yields an empty name, which resolves to the media directory itself and is rejected
            // by the containment check.
            String imageName = imageValueModel.getImageData().substring(1, imageValueModel.getImageData().length() - 1);

            File tempImage = null;

            // The match is on the file name alone, and the first hit wins. With no hit, tempImage
            // stays null and nothing is moved.
            for (File extractedImage : extractedImages) {
                if (extractedImage.getName().equals(imageName)) {
                    tempImage = extractedImage;
                    break;
                }
            }

            File img = new File(temp, imageName);

            // This check must run before the delete below. A name such as "../x.jpg" would
            // otherwise let a server-supplied value remove or overwrite a file outside the media
            // directory. The IOException aborts the whole record before anything is written to the
            // database.
            if (!isInsideDirectory(temp, img)) {
                throw new IOException("Invalid image name: " + imageName);
            }

            // Any file already at the target name is removed first, so the extracted image takes
            // its place.
            if (img.exists()) {
                FileUtils.deleteFile(img);
            }

            File movedImage = img;

            if (tempImage != null) { // move the extracted image into the media directory
                // The moved file's returned path is what gets recorded, not the extracted
                // location.
                movedImage = StorageUtils.moveToDirectory(tempImage.getPath(), temp);
            }

            // ImageData becomes the media-directory path from here on. The column therefore
            // receives this path, not the braced name.
            imageValueModel.setImageData(movedImage.getPath());
        }

        if (imageValue.has("ImageValueID") && !imageValue.path("ImageValueID").isNull())
            values.put("ImageValueID", imageValueModel.getImageValueID());
        else
            values.putNull("ImageValueID");

        if (imageValue.has("RouteStructureTaskParameterID") && !imageValue.path("RouteStructureTaskParameterID").isNull())
            values.put("RouteStructureTaskParameterID", imageValueModel.getRouteStructureTaskParameterID());
        else
            values.putNull("RouteStructureTaskParameterID");

        // If it was never collected there is no image data
        if (imageValueModel.getCollectedOn() == null) {
            // If the record was never collected, ImageData is written as NULL. Otherwise it is
            // written only for new or changed records with non-empty data other than "{no}". In
            // every other case the column is left out of the values, so an update keeps the stored
            // value.
            values.putNull("ImageData");
        } else if ((imageValueModel.isChanged() || imageValueModel.isNew()) && imageValueModel.getImageData() != null && !imageValueModel.getImageData().isEmpty() && !"{no}".equals(imageValueModel.getImageData()))
            values.put("ImageData", imageValueModel.getImageData());

        if (imageValue.has("CollectedOn") && !imageValue.path("CollectedOn").isNull())
            values.put("CollectedOn", imageValueModel.getCollectedOn().getTime());
        else
            values.putNull("CollectedOn");

        if (imageValue.has("CollectedBy") && !imageValue.path("CollectedBy").isNull())
            values.put("CollectedBy", imageValueModel.getCollectedBy());
        else
            values.putNull("CollectedBy");

        if (imageValue.has("ContentType") && !imageValue.path("ContentType").isNull())
            values.put("ContentType", imageValueModel.getContentType());
        else
            values.putNull("ContentType");

        if (imageValue.has("Extension") && !imageValue.path("Extension").isNull())
            values.put("Extension", imageValueModel.getExtension());
        else
            values.putNull("Extension");

        if (imageValue.has("Comment") && !imageValue.path("Comment").isNull())
            values.put("Comment", imageValueModel.getComment());
        else
            values.putNull("Comment");

        values.put("isNew", false);
        values.put("isChanged", false);
        values.put("isDeleted", false);
        values.put("RowVer", imageValueModel.getRowVer());

        if (imageValue.has("oldId") && !imageValue.path("oldId").isNull())
            values.put("oldId", imageValueModel.getOldId());
        else
            values.putNull("oldId");

        if (imageValueModel.isNew()) {
            // replace overwrites any existing row with the same ImageValueID rather than throwing.
            db.replace("imageValue", null, values);
        } else if (imageValueModel.isChanged()) {
            int id = (int) values.get("ImageValueID");
            int oldId = values.get("oldId") != null ? (int) values.get("oldId") : 0;

            if (oldId < 0) { // it's fine if it's null
                values.remove("oldId");
                values.putNull("oldId");
                id = oldId;
            } else if (imageValueModel.getImageData() != null && !imageValueModel.getImageData().isEmpty() && imageValueModel.getImageData().startsWith("{") && imageValueModel.getImageData().endsWith("}") && !"{no}".equals(imageValueModel.getImageData())) { // image comes from the compressed file
                // delete the previous image first
                ImageValueModel imageValueModel1 = null;

                try (Cursor cursor = db.query("imageValue", new ImageValueModel().getProjection(false),
                        "ImageValueID=?",
                        new String[]{String.valueOf(imageValueModel.getImageValueID())},
                        null, null, null)) {

                    if (cursor.moveToFirst()) {
                        imageValueModel1 = new ImageValueModel(cursor);
                    }
                } finally {
                    if (imageValueModel1 != null && imageValueModel1.getImageData() != null && !imageValueModel1.getImageData().isEmpty() && !imageValueModel1.getImageData().startsWith("{") && !imageValueModel1.getImageData().endsWith("}")) {
                        File image = new File(imageValueModel1.getImageData());

                        if (image.exists()) {
                            try {
                                FileUtils.deleteFile(image);
                            } catch (IOException e) {
                                e.printStackTrace();

                                // fall back to a plain delete
                                if (!image.delete())
                                    image.deleteOnExit();

                                AppTools.logError(e);
                            }
                        }
                    }
                }
            }

            db.update("imageValue", values, "ImageValueID=?",
                    new String[]{String.valueOf(id)});
        } else if (imageValueModel.isDeleted()) {
            // Delete the image first
            ImageValueModel imageValueModel1 = null;

            // The stored row is read first because its ImageData holds the path of the file to
            // remove, and that path is gone once the row is deleted.
            try (Cursor cursor = db.query("imageValue", new ImageValueModel().getProjection(false),
                    "ImageValueID=?",
                    new String[]{String.valueOf(imageValueModel.getImageValueID())},
                    null, null, null)) {

                if (cursor.moveToFirst()) {
                    imageValueModel1 = new ImageValueModel(cursor);
                }
            } finally {
                // Only a plain path is treated as a file on disk. A value still in braced form
                // never points into the media directory.
                if (imageValueModel1 != null && imageValueModel1.getImageData() != null && !imageValueModel1.getImageData().isEmpty() && !imageValueModel1.getImageData().startsWith("{") && !imageValueModel1.getImageData().endsWith("}")) {
                    File image = new File(imageValueModel1.getImageData());
                    Log.i("SyncHelper", "Deleting file: " + image.getName());
                    if (image.exists()) {
                        try {
                            // A failed delete is logged and retried with File.delete. If that also
                            // fails, the file is scheduled for removal when the process exits. The
                            // failure never stops the row deletion below.
                            FileUtils.deleteFile(image);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppTools.logError(e);

                            // fall back to a plain delete
                            if (!image.delete())
                                image.deleteOnExit();
                        }
                    }
                }

                // This runs in finally, so the row is deleted even when the query or the file
                // removal throws. An exception from the query still propagates afterwards.
                db.delete("imageValue", "ImageValueID=?",
                        new String[]{
                                String.valueOf(
                                        imageValueModel.getImageValueID()
                                )
                        }
                );
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The separator is
     * appended so that a sibling such as "/data/media2/x.jpg" does not pass as inside
     * "/data/media". The directory itself also fails, because its canonical path has no trailing
     * separator.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

}

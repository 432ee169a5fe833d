package eu.soldenix.vibcloud_pro.services.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.AppTools;
import util.StorageUtils;
import files.FileUtils;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.codehaus.jackson.JsonNode;

class SyncHelper {

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. The trailing separator keeps a sibling such as "/data/vib2/f" from passing as
     * inside "/data/vib".
     */
    private static boolean isInDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static void syncVibSignalProcessingSet(SQLiteDatabase db, JsonNode jNode) {
        ContentValues cv = new ContentValues();
        VibSignalProcessingSetModel model = new VibSignalProcessingSetModel(jNode);

        // Every column is written, even when absent. A key that is missing or JSON null becomes
        // SQL NULL, so an update clears a column the server omitted.
        if (jNode.has("VibSignalProcessingSetID") && !jNode.path("VibSignalProcessingSetID").isNull())
            cv.put("VibSignalProcessingSetID", model.getVibSignalProcessingSetID());
        else
            cv.putNull("VibSignalProcessingSetID");
        if (jNode.has("ClientID") && !jNode.path("ClientID").isNull())
            cv.put("ClientID", model.getClientID());
        else
            cv.putNull("ClientID");
        if (jNode.has("Title") && !jNode.path("Title").isNull())
            cv.put("Title", model.getTitle());
        else
            cv.putNull("Title");
        if (jNode.has("Description") && !jNode.path("Description").isNull())
            cv.put("Description", model.getDescription());
        else
            cv.putNull("Description");
        if (jNode.has("SensorType") && !jNode.path("SensorType").isNull())
            cv.put("SensorType", model.getSensorType());
        else
            cv.putNull("SensorType");
        if (jNode.has("RecorderMode") && !jNode.path("RecorderMode").isNull())
            cv.put("RecorderMode", model.getRecorderMode());
        else
            cv.putNull("RecorderMode");
        if (jNode.has("NumAverages") && !jNode.path("NumAverages").isNull())
            cv.put("NumAverages", model.getNumAverages());
        else
            cv.putNull("NumAverages");
        if (jNode.has("PercentOverlap") && !jNode.path("PercentOverlap").isNull())
            cv.put("PercentOverlap", model.getPercentOverlap());
        else
            cv.putNull("PercentOverlap");
        if (jNode.has("AveragingMethod") && !jNode.path("AveragingMethod").isNull())
            cv.put("AveragingMethod", model.getAveragingMethod());
        else
            cv.putNull("AveragingMethod");
        if (jNode.has("HPFilter") && !jNode.path("HPFilter").isNull())
            cv.put("HPFilter", model.getHPFilter());
        else
            cv.putNull("HPFilter");
        if (jNode.has("DemodHPFilter") && !jNode.path("DemodHPFilter").isNull())
            cv.put("DemodHPFilter", model.getDemodHPFilter());
        else
            cv.putNull("DemodHPFilter");
        if (jNode.has("DemodLPFilter") && !jNode.path("DemodLPFilter").isNull())
            cv.put("DemodLPFilter", model.getDemodLPFilter());
        else
            cv.putNull("DemodLPFilter");
        if (jNode.has("Fmax") && !jNode.path("Fmax").isNull())
            cv.put("Fmax", model.getFmax());
        else
            cv.putNull("Fmax");
        if (jNode.has("Unit") && !jNode.path("Unit").isNull())
            cv.put("Unit", model.getUnit());
        else
            cv.putNull("Unit");
        if (jNode.has("Lines") && !jNode.path("Lines").isNull())
            cv.put("Lines", model.getLines());
        else
            cv.putNull("Lines");
        if (jNode.has("RecordingTime") && !jNode.path("RecordingTime").isNull())
            cv.put("RecordingTime", model.getRecordingTime());
        else
            cv.putNull("RecordingTime");
        if (jNode.has("CreatedBy") && !jNode.path("CreatedBy").isNull())
            cv.put("CreatedBy", model.getCreatedBy());
        else
            cv.putNull("CreatedBy");
        if (jNode.has("CreatedOn") && !jNode.path("CreatedOn").isNull())
            cv.put("CreatedOn", model.getCreatedOn().getTime());
        else
            cv.putNull("CreatedOn");
        if (jNode.has("LastEditedBy") && !jNode.path("LastEditedBy").isNull())
            cv.put("LastEditedBy", model.getLastEditedBy());
        else
            cv.putNull("LastEditedBy");
        if (jNode.has("LastEditedOn") && !jNode.path("LastEditedOn").isNull())
            cv.put("LastEditedOn", model.getLastEditedOn().getTime());
        else
            cv.putNull("LastEditedOn");
        // Unlike the other columns, a missing AmplitudeType is stored as 0, not NULL.
        if (jNode.has("AmplitudeType") && !jNode.path("AmplitudeType").isNull())
            cv.put("AmplitudeType", model.getAmplitudeType());
        else
            cv.put("AmplitudeType", (short) 0);
        // The stored row always has all change flags cleared, whatever flags the incoming model
        // carries. Those flags only choose the action below.
        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());
        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        // isNew is checked before isChanged and isDeleted, so only one action runs. A record with
        // no flag set writes nothing.
        if (model.isNew()) {
            // Replace inserts the row, or overwrites an existing row that has the same key.
            db.replace("vibSignalProcessingSet", null, cv);
        } else if (model.isChanged()) {
            // A changed record must carry an id, because unboxing a NULL value here throws.
            int vibSignalProcessingSetID = (int) cv.get("VibSignalProcessingSetID");
            int oldId = cv.containsKey("oldId") ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                // The update below targets the local negative id, while cv still carries the
                // server id. For example, a local row -5 synced as 120 is rewritten from
                // VibSignalProcessingSetID -5 to 120, with oldId set to NULL.
                cv.remove("oldId");
                cv.putNull("oldId");
                vibSignalProcessingSetID = oldId;
            }

            db.update("vibSignalProcessingSet", cv, "VibSignalProcessingSetID=?", new String[]{String.valueOf(vibSignalProcessingSetID)});

        } else if (model.isDeleted()) {
            // Only the set row is deleted here. No related rows are touched.
            db.delete("vibSignalProcessingSet", "VibSignalProcessingSetID=?", new String[]{String.valueOf(model.getVibSignalProcessingSetID())});
        }

    }

    public static void syncVibValue(SQLiteDatabase db, JsonNode jNode) {
        ContentValues cv = new ContentValues();
        VibValueModel model = new VibValueModel(jNode);

        if (jNode.has("VibValueID") && !jNode.path("VibValueID").isNull())
            cv.put("VibValueID", model.getVibValueID());
        else
            cv.putNull("VibValueID");
        if (jNode.has("ParameterValueInstanceID") && !jNode.path("ParameterValueInstanceID").isNull())
            cv.put("ParameterValueInstanceID", model.getParameterValueInstanceID());
        else
            cv.putNull("ParameterValueInstanceID");
        if (jNode.has("RouteStructureTaskParameterID") && !jNode.path("RouteStructureTaskParameterID").isNull())
            cv.put("RouteStructureTaskParameterID", model.getRouteStructureTaskParameterID());
        else
            cv.putNull("RouteStructureTaskParameterID");
        if (jNode.has("DCOffset") && !jNode.path("DCOffset").isNull())
            cv.put("DCOffset", model.getDCOffset());
        else
            cv.putNull("DCOffset");
        if (jNode.has("ISO") && !jNode.path("ISO").isNull())
            cv.put("ISO", model.getISO());
        else
            cv.putNull("ISO");
        if (jNode.has("RSx1") && !jNode.path("RSx1").isNull())
            cv.put("RSx1", model.getRSx1());
        else
            cv.putNull("RSx1");
        if (jNode.has("RSx2") && !jNode.path("RSx2").isNull())
            cv.put("RSx2", model.getRSx2());
        else
            cv.putNull("RSx2");
        if (jNode.has("RSx4") && !jNode.path("RSx4").isNull())
            cv.put("RSx4", model.getRSx4());
        else
            cv.putNull("RSx4");
        if (jNode.has("RSx5") && !jNode.path("RSx5").isNull())
            cv.put("RSx5", model.getRSx5());
        else
            cv.putNull("RSx5");
        if (jNode.has("RSx6") && !jNode.path("RSx6").isNull())
            cv.put("RSx6", model.getRSx6());
        else
            cv.putNull("RSx6");
        if (jNode.has("RSxH1") && !jNode.path("RSxH1").isNull())
            cv.put("RSxH1", model.getRSxH1());
        else
            cv.putNull("RSxH1");
        if (jNode.has("RSxH2") && !jNode.path("RSxH2").isNull())
            cv.put("RSxH2", model.getRSxH2());
        else
            cv.putNull("RSxH2");
        if (jNode.has("Carpet") && !jNode.path("Carpet").isNull())
            cv.put("Carpet", model.getCarpet());
        else
            cv.putNull("Carpet");
        if (jNode.has("NSE") && !jNode.path("NSE").isNull())
            cv.put("NSE", model.getNSE());
        else
            cv.putNull("NSE");
        if (jNode.has("IRDx1") && !jNode.path("IRDx1").isNull())
            cv.put("IRDx1", model.getIRDx1());
        else
            cv.putNull("IRDx1");
        if (jNode.has("IRDx2") && !jNode.path("IRDx2").isNull())
            cv.put("IRDx2", model.getIRDx2());
        else
            cv.putNull("IRDx2");
        if (jNode.has("gHF") && !jNode.path("gHF").isNull())
            cv.put("gHF", model.getgHF());
        else
            cv.putNull("gHF");
        if (jNode.has("RMSAcceleration") && !jNode.path("RMSAcceleration").isNull())
            cv.put("RMSAcceleration", model.getRMSAcceleration());
        else
            cv.putNull("RMSAcceleration");
        if (jNode.has("RMSVelocity") && !jNode.path("RMSVelocity").isNull())
            cv.put("RMSVelocity", model.getRMSVelocity());
        else
            cv.putNull("RMSVelocity");
        if (jNode.has("RMSDemodulation") && !jNode.path("RMSDemodulation").isNull())
            cv.put("RMSDemodulation", model.getRMSDemodulation());
        else
            cv.putNull("RMSDemodulation");
        if (jNode.has("Comment") && !jNode.path("Comment").isNull())
            cv.put("Comment", model.getComment());
        else
            cv.putNull("Comment");
        if (jNode.has("CollectedOn") && !jNode.path("CollectedOn").isNull())
            cv.put("CollectedOn", model.getCollectedOn().getTime());
        else
            cv.putNull("CollectedOn");
        if (jNode.has("CollectedBy") && !jNode.path("CollectedBy").isNull())
            cv.put("CollectedBy", model.getCollectedBy());
        else
            cv.putNull("CollectedBy");
        if (jNode.has("APeakFrequency") && !jNode.path("APeakFrequency").isNull())
            cv.put("APeakFrequency", model.getAPeakFrequency());
        else
            cv.putNull("APeakFrequency");
        if (jNode.has("AClasificationDesc") && !jNode.path("AClasificationDesc").isNull())
            cv.put("AClasificationDesc", model.getAClasificationDesc());
        else
            cv.putNull("AClasificationDesc");
        if (jNode.has("AClasificationColor") && !jNode.path("AClasificationColor").isNull())
            cv.put("AClasificationColor", model.getAClasificationColor());
        else
            cv.putNull("AClasificationColor");
        if (jNode.has("VPeakFrequency") && !jNode.path("VPeakFrequency").isNull())
            cv.put("VPeakFrequency", model.getVPeakFrequency());
        else
            cv.putNull("VPeakFrequency");
        if (jNode.has("VClasificationDesc") && !jNode.path("VClasificationDesc").isNull())
            cv.put("VClasificationDesc", model.getVClasificationDesc());
        else
            cv.putNull("VClasificationDesc");
        if (jNode.has("VClasificationColor") && !jNode.path("VClasificationColor").isNull())
            cv.put("VClasificationColor", model.getVClasificationColor());
        else
            cv.putNull("VClasificationColor");
        if (jNode.has("DPeakFrequency") && !jNode.path("DPeakFrequency").isNull())
            cv.put("DPeakFrequency", model.getDPeakFrequency());
        else
            cv.putNull("DPeakFrequency");
        if (jNode.has("DClasificationDesc") && !jNode.path("DClasificationDesc").isNull())
            cv.put("DClasificationDesc", model.getDClasificationDesc());
        else
            cv.putNull("DClasificationDesc");
        if (jNode.has("DClasificationColor") && !jNode.path("DClasificationColor").isNull())
            cv.put("DClasificationColor", model.getDClasificationColor());
        else
            cv.putNull("DClasificationColor");

        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());

        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        if (model.isNew()) {
            db.replace("vibValue", null, cv);
        } else if (model.isChanged()) {
            int vibValueID = (int) cv.get("VibValueID");
            int oldId = cv.containsKey("oldId") ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                // The row keeps its local id -5 until this update rewrites it to the server id, so
                // vibValueID still holds -5 for the data rows below.
                cv.remove("oldId");
                cv.putNull("oldId");
                vibValueID = oldId;
            }

            db.update("vibValue", cv, "VibValueID=?", new String[]{String.valueOf(vibValueID)});

            // Point the data rows of the old id to the synced id
            ContentValues vvd = new ContentValues();
            vvd.put("VibValueID", model.getVibValueID());
            db.update("vibValueData", vvd, "VibValueID=?", new String[]{String.valueOf(vibValueID)});

        } else if (model.isDeleted()) {
            // Data rows are removed before their parent so none is left pointing at a deleted
            // vibValue.
            db.delete("vibValueData", "VibValueID=?", new String[]{String.valueOf(model.getVibValueID())});
            db.delete("vibValue", "VibValueID=?", new String[]{String.valueOf(model.getVibValueID())});
        }
    }

    /**
     * Applies one vibValueData record from the server. files holds the downloaded files, matched
     * by name. Throws IOException for a data file name that resolves outside the vib directory.
     */
    public static void syncVibValueData(Context context, SQLiteDatabase db, JsonNode jNode, ArrayList<File> files, String emailId) throws IOException {
        ContentValues cv = new ContentValues();
        VibValueDataModel model = new VibValueDataModel(jNode);

        // "{name}" refers to a downloaded file that is moved into the vib directory
        if (model.getDataContent() != null && !model.getDataContent().isEmpty() && model.getDataContent().startsWith("{") && model.getDataContent().endsWith("}") && !"{no}".equals(model.getDataContent())) {

            File temp = StorageUtils.getVibDirectory(context, emailId);
            // Strips the braces, so "{a1.dat}" becomes "a1.dat".
            String name = model.getDataContent().substring(1, model.getDataContent().length() - 1);

            File file = null;

            // The first downloaded file with exactly this name is used. If none matches, file
            // stays null.
            for (File f : files) {
                if (f.getName().equals(name)) {
                    file = f;
                    break;
                }
            }

            File move = new File(temp, name);
            // The canonical-path check runs before anything is deleted, so a name such as "../x"
            // that resolves outside the vib directory throws before a file is removed or a row is
            // written.
            if (!isInDirectory(temp, move))
                throw new IOException("Invalid data file name: " + name);
            // An existing file at the target is removed first so the move does not collide with
            // it.
            if (move.exists())
                FileUtils.forceDelete(move);

            // If no downloaded file matched, move stays the path under the vib directory and is
            // still stored as the content.
            if (file != null)
                move = StorageUtils.moveToDirectory(file.getPath(), temp);

            // From here on, DataContent is a file path rather than the "{name}" form.
            model.setDataContent(move.getPath());

        }

        if (jNode.has("VibValueDataID") && !jNode.path("VibValueDataID").isNull())
            cv.put("VibValueDataID", model.getVibValueDataID());
        else
            cv.putNull("VibValueDataID");
        if (jNode.has("VibValueID") && !jNode.path("VibValueID").isNull())
            cv.put("VibValueID", model.getVibValueID());
        else
            cv.putNull("VibValueID");
        if (jNode.has("DataType") && !jNode.path("DataType").isNull())
            cv.put("DataType", model.getDataType());
        else
            cv.putNull("DataType");
        // DataContent is set only for new or changed records with real content. For an update
        // without it, the stored column keeps its old value instead of being set to NULL.
        if ((model.isChanged() || model.isNew()) && model.getDataContent() != null && !model.getDataContent().isEmpty() && !"{no}".equals(model.getDataContent()))
            cv.put("DataContent", model.getDataContent());
        if (jNode.has("CollectedOn") && !jNode.path("CollectedOn").isNull())
            cv.put("CollectedOn", model.getCollectedOn().getTime());
        else
            cv.putNull("CollectedOn");
        if (jNode.has("CollectedBy") && !jNode.path("CollectedBy").isNull())
            cv.put("CollectedBy", model.getCollectedBy());
        else
            cv.putNull("CollectedBy");

        cv.put("isNew", false);
        cv.put("isChanged", false);
        cv.put("isDeleted", false);
        cv.put("RowVer", model.getRowVer());

        if (jNode.has("oldId") && !jNode.path("oldId").isNull())
            cv.put("oldId", model.getOldId());
        else
            cv.putNull("oldId");

        // Holds the stored row, read before it is overwritten or deleted, so its file can be
        // removed.
        VibValueDataModel vvd = null;

        if (model.isNew()) {
            db.replace("vibValueData", null, cv);
        } else if (model.isChanged()) {
            int vibValueDataID = (int) cv.get("VibValueDataID");
            int oldId = cv.containsKey("oldId") ? (int) cv.get("oldId") : 0;

            // A negative oldId is the id under which the row is stored locally
            if (oldId < 0) {
                cv.remove("oldId");
                cv.putNull("oldId");
                vibValueDataID = oldId;
            } else if (model.getDataContent() != null && !model.getDataContent().isEmpty() && model.getDataContent().startsWith("{") && model.getDataContent().endsWith("}") && !"{no}".equals(model.getDataContent())) {
                // Remove the file of the stored row before it is replaced
                try (Cursor c = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())}, null, null, null)) {
                    if (c.moveToFirst()) {
                        vvd = new VibValueDataModel(c);
                    }
                } finally {
                    // A stored value that starts with "{" or ends with "}" is treated as a
                    // placeholder and its file is left on disk.
                    if (vvd != null && vvd.getDataContent() != null && !vvd.getDataContent().isEmpty() && !vvd.getDataContent().startsWith("{") && !vvd.getDataContent().endsWith("}")) {
                        File f = new File(vvd.getDataContent());
                        if (f.exists()) {
                            // A failed delete is logged and does not stop the sync. The plain
                            // delete is tried next, and if that also fails, the file is removed on
                            // exit.
                            try {
                                FileUtils.forceDelete(f);
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (!f.delete())
                                    f.deleteOnExit();
                                AppTools.logError(e);
                            }
                        }
                    }
                }
            }

            db.update("vibValueData", cv, "VibValueDataID=?", new String[]{String.valueOf(vibValueDataID)});

        } else if (model.isDeleted()) {
            // The stored row is read by the server id to find the file path before the row goes
            // away.
            try (Cursor c = db.query("vibValueData", new VibValueDataModel().getProjection(false), "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())}, null, null, null)) {
                if (c.moveToFirst()) {
                    vvd = new VibValueDataModel(c);
                }
            } finally {
                if (vvd != null && vvd.getDataContent() != null && !vvd.getDataContent().isEmpty() && !vvd.getDataContent().startsWith("{") && !vvd.getDataContent().endsWith("}")) {
                    File f = new File(vvd.getDataContent());
                    Log.i("SyncHelper", "Deleting file: " + f.getName());
                    if (f.exists()) {
                        try {
                            FileUtils.forceDelete(f);
                        } catch (IOException e) {
                            e.printStackTrace();
                            AppTools.logError(e);
                            if (!f.delete())
                                f.deleteOnExit();
                        }
                    }
                }

                // Inside finally, the row is deleted even when its file could not be deleted.
                db.delete("vibValueData", "VibValueDataID=?", new String[]{String.valueOf(model.getVibValueDataID())});
            }
        }
    }
}

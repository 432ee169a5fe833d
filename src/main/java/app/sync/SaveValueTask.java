/*
 * Saves or clears one parameter value of a route item on a background Task, choosing the work by
 * the item's parameter type code. Both constructors funnel into init. For codes 1 to 4 and 6 to 8,
 * save either stamps the current time as collected-on or, with clearPrevious, nulls that type's
 * data and comment fields and the collected-on time, then passes the item to the matching UserBLL
 * save method. Code 6 also resizes and rotates or deletes the image file, and code 5 only acts
 * when clearing, removing vibration data files and surplus value instances. The Task's result is
 * always the valueId given at construction.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ImageValueModel;
import eu.soldenix.vibcloud_pro.databases.model.ParameterValueInstanceModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.AppTools;

import bolts.Task;

public class SaveValueTask {
    public Context context;
    public AccountsModel accountsModel;
    public RouteStructureParamListItem item;
    public int valueId;
    public boolean clearPrevious = false;

    public SaveValueTask(Context context,
                         AccountsModel accountsModel,
                         RouteStructureParamListItem item,
                         int valueId) { init(context, accountsModel, item, valueId, false); }
    public SaveValueTask(Context context,
                         AccountsModel accountsModel,
                         RouteStructureParamListItem item,
                         int valueId, boolean clearPrevious) { init(context, accountsModel, item, valueId, clearPrevious); }

    public RouteStructureParamListItem getItem() { return this.item; }

    /**
     * Final, so the call from both constructors always runs this body; the four-argument
     * constructor passes false for clearPrevious.
     */
    public final void init(Context context,
                           AccountsModel accountsModel,
                           RouteStructureParamListItem item,
                           int valueId, boolean clearPrevious) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.item = item;
        this.valueId = valueId;
        this.clearPrevious = clearPrevious;
    }

    public Task<Integer> save() {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
            // When clearing, now is null, so every branch that sets a collected-on time records no
            // collection time instead of a timestamp.
            Date now = !this.clearPrevious
                    ? Calendar.getInstance().getTime()
                    : null;
            // A code not listed falls to default, writes nothing and still returns valueId.
            switch (this.item.getParameterType()) {
                case 2: {
                    if (clearPrevious) {
                        this.item.setNumericComment(null);
                        this.item.setNumericData(null);
                    }
                    this.item.setNumericCollectedOn(now);
                    userBLL.saveNumericValue(this.item, this.accountsModel);
                    break;
                }
                case 1: {
                    if (clearPrevious) {
                        this.item.setTextData(null);
                        this.item.setTextComment(null);
                    }
                    this.item.setTextCollectedOn(now);
                    userBLL.saveTextValue(this.item, this.accountsModel);
                    break;
                }
                case 6: {
                    if (!clearPrevious) {
                        // Requires non-null image data when saving, since File's constructor
                        // throws on a null path.
                        File f = new File(this.item.getImageData());
                        ImageValueModel imvm = userBLL.getImageValue(this.item.getImageValueId());
                        // If the file is missing, the stored path is kept as is and saved anyway.
                        if (f.exists()) {
                            // The returned file may differ from f, so the item is repointed to
                            // whatever path comes back.
                            File file =
                                    AppTools.resizeAndRotateImage(this.context, this.accountsModel, f, imvm);
                            this.item.setImageData(file.getPath());
                            // The source is removed only when the processed file has another path,
                            // so an in-place result is not deleted; forceDelete throws IOException
                            // if removal still fails, faulting the Task.
                            if (!f.getPath().equals(file.getPath())) {
                                if (!f.delete())
                                    FileUtils.forceDelete(f);
                            }
                        }
                    }
                    else {
                        // Content that starts with "{" or ends with "}" is treated as JSON rather
                        // than a file path, so no file is deleted for it.
                        if (this.item.getImageData() != null && !this.item.getImageData().isEmpty() &&
                                !this.item.getImageData().startsWith("{") &&
                                !this.item.getImageData().endsWith("}")) {
                            File f = new File(this.item.getImageData());
                            if (f.exists()) {
                                if (!f.delete())
                                    FileUtils.forceDelete(f);
                            }
                        }
                        this.item.setImageComment(null);
                        this.item.setImageData(null);
                    }
                    // Runs in both branches, so a saved image gets the current time and a cleared
                    // one gets null.
                    this.item.setImageCollectedOn(now);
                    userBLL.saveImageValue(this.item, this.accountsModel);
                    break;
                }
                case 4: {
                    if (clearPrevious) {
                        this.item.setLatitude(null);
                        this.item.setLongitude(null);
                        this.item.setAltitude(null);
                        this.item.setGpsComment(null);
                    }
                    this.item.setGpsCollectedOn(now);
                    userBLL.saveGPSValue(this.item, this.accountsModel);
                    break;
                }
                case 3: {
                    if (clearPrevious) {
                        this.item.setDateTimeData(null);
                        this.item.setDateTimeComment(null);
                    }
                    this.item.setDateTimeCollectedOn(now);
                    userBLL.saveDateTimeValue(this.item, this.accountsModel);
                    break;
                }
                case 7: {
                    if (clearPrevious) {
                        this.item.setResponseId(null);
                        this.item.setResponseComment(null);
                    }
                    this.item.setResponseCollectedOn(now);
                    userBLL.saveResponseValue(this.item, this.accountsModel);
                    break;
                }
                case 8: {
                    if (clearPrevious) {
                        this.item.setSignatureJson(null);
                        this.item.setSignatureImage(null);
                        this.item.setSignatureComment(null);
                    }
                    this.item.setSignatureCollectedOn(now);
                    userBLL.saveSignatureValue(this.item, this.accountsModel);
                    break;
                }
                // When clearPrevious is false this case does nothing and saves nothing.
                case 5: {
                    if (clearPrevious) {
                        this.item.setRmsAcceleration(null);
                        this.item.setRmsDemodulation(null);
                        this.item.setRmsVelocity(null);
                        this.item.setVibComment(null);
                        this.item.setVibCollectedOn(null);
                        // The loop below depends on this list's order, since only index 0 is kept.
                        ArrayList<ParameterValueInstanceModel> lpvi =
                                userBLL.getParameterValueInstanceListPerParameter(this.item.getRouteStructureTaskParameterId());
                        // The first instance is kept and cleared, all others are removed
                        for (int i = 0; i < lpvi.size(); i++) {
                            ParameterValueInstanceModel pvi = lpvi.get(i);
                            VibValueModel vibValueModel = userBLL.getVibValuePerInstance(pvi.getParameterValueInstanceID());
                            // Instances without a vibration value are skipped entirely, even at
                            // index 0; then no instance is kept as the cleared one and later
                            // instances are still deleted.
                            if (vibValueModel != null) {
                                if (i == 0) {
                                    // The first instance keeps its value row, emptied, and the
                                    // item is pointed at it; later ones lose files, data rows,
                                    // value row and instance row in that order. Example: three
                                    // instances leave only the first, with no data.
                                    deleteVibValue(userBLL, vibValueModel.getVibValueID());
                                    this.item.setVibValueId(vibValueModel.getVibValueID());
                                }
                                else {
                                    deleteVibValueFiles(userBLL, vibValueModel.getVibValueID());
                                    userBLL.deleteVibValuePerVibValueID(vibValueModel.getVibValueID());
                                    userBLL.deleteParameterValueInstance(pvi.getParameterValueInstanceID());
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return this.valueId;
        });
    }

    /**
     * Unlike the index-above-0 path, the value row itself survives here and is only cleared.
     */
    public final void deleteVibValue(UserBLL userBLL, int vibValueId) throws IOException {
        deleteVibValueFiles(userBLL, vibValueId);
        userBLL.clearVibValue(vibValueId);
    }

    public final void deleteVibValueFiles(UserBLL userBLL, int vibValueId) throws IOException {
        ArrayList<VibValueDataModel> data = userBLL.getVibValueDataPerVibValueID(vibValueId);
        for (VibValueDataModel vd : data) {
            // Content that is not a JSON object is the path of a data file
            if (vd.getDataContent() != null
                    && !vd.getDataContent().isEmpty()
                    && !vd.getDataContent().startsWith("{")
                    && !vd.getDataContent().endsWith("}")
            ) {
                File file = new File(vd.getDataContent());

                // Missing files are skipped silently; only files actually deleted are logged.
                if (file.exists()) {
                    if (!file.delete())
                        FileUtils.forceDelete(file);
                    Log.i("SaveValTablesDataTaskH", "Deleted: " + file.getPath());
                }
            }
        }
        // All data rows go after the loop, including JSON rows and rows whose file was already
        // missing.
        userBLL.deleteVibValueDataAllPerVibValueID(vibValueId);
    }
}

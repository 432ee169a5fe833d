package app.sync;

import android.content.Context;

import data.VibMeasurementData;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import bolts.Task;

/**
 * Loads what a vibration measurement of one route parameter needs: its vib parameter, signal
 * processing sets, limit set, value and data files.
 */
public class ParameterDataLoader {
    public Context context;
    public AccountsModel accountsModel;
    public RouteStructureParamListItem item;
    public Integer parameterValueInstanceId;

    public ParameterDataLoader(Context context,
                               AccountsModel accountsModel,
                               RouteStructureParamListItem item,
                               Integer parameterValueInstanceId) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.item = item;
        this.parameterValueInstanceId = parameterValueInstanceId;
    }

    /**
     * Without an instance ID, the instance of the item's vib value is loaded.
     */
    public Task<VibMeasurementData> load() {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
            Integer instanceId = this.parameterValueInstanceId;
            if (instanceId == null) {
                instanceId = userBLL.getVibValue(this.item.getVibValueId()).getParameterValueInstanceID();
            }
            return userBLL.getVibMeasurementData(this.item.getStructureTaskVibParameterId(), instanceId);
        });
    }
}

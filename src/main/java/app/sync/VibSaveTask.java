package app.sync;

import android.content.Context;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import bolts.Task;

/**
 * Saves a measured vib value, stamped as collected now by the account's user, with the data files
 * not yet stored for it.
 */
public class VibSaveTask {
    public Context context;
    public AccountsModel accountsModel;
    public VibValueModel vibValue;
    public List<VibValueDataModel> vibValueDataList;

    public VibSaveTask(Context context,
                       AccountsModel accountsModel,
                       VibValueModel vibValue,
                       List<VibValueDataModel> vibValueDataList) {
        this.context = context;
        this.accountsModel = accountsModel;
        this.vibValue = vibValue;
        this.vibValueDataList = vibValueDataList;
    }

    public Task<Void> execute() {
        return Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
            String collectedBy = userBLL.getUserIDForAccount(this.accountsModel.getId());
            Date now = Calendar.getInstance().getTime();
            this.vibValue.setCollectedOn(now);
            this.vibValue.setCollectedBy(collectedBy);

            // The service saves each mode's files as it finishes, and the meter saves the whole
            // list at the end, so files already stored are left out.
            ArrayList<String> storedFiles = new ArrayList<>();
            for (VibValueDataModel stored : userBLL.getVibValueDataPerVibValueID(this.vibValue.getVibValueID())) {
                storedFiles.add(stored.getDataContent());
            }
            ArrayList<VibValueDataModel> newData = new ArrayList<>();
            for (VibValueDataModel data : this.vibValueDataList) {
                if (data == null || storedFiles.contains(data.getDataContent())) continue;
                data.setCollectedOn(now);
                data.setCollectedBy(collectedBy);
                newData.add(data);
            }
            userBLL.saveVibValueDataIgnoringNulls(this.vibValue, newData);
            return null;
        });
    }
}

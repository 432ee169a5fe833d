/*
 * Fetches the account's user profile from the server and stores it locally on a background Task.
 * On a NoError reply the JSON value is parsed into a UserDataModel, linked to the account and
 * inserted or updated through UserBLL; any other code gives a null result and stores nothing.
 */
package app.sync;

import android.content.Context;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import app.rest.RestMethods;

import org.json.JSONObject;

import bolts.Task;

public class UserDataSyncTask {
    public Context context;
    public AccountsModel accountsModel;

    public UserDataSyncTask(Context context, AccountsModel accountsModel) {
        this.context = context;
        this.accountsModel = accountsModel;
    }

    public Task<UserDataModel> syncUserData() {
        return Task.callInBackground(() -> {
            UserDataModel userDataModel = null;
            DynamicMessage message = RestMethods.getUserData(this.context, this.accountsModel);
            if (message.getCode() == MessageCodes.NoError) {
                // The reply value must be non-null JSON text here; otherwise parsing throws and
                // the Task ends faulted.
                JSONObject u = new JSONObject(message.getValue().toString());
                userDataModel = new UserDataModel(u);
                // The account ID comes from the local account, so the stored row links to it.
                userDataModel.setAccountsID(this.accountsModel.getId());

                UserBLL userBLL = new UserBLL(this.context, this.accountsModel);
                userBLL.insertUpdateUserData(userDataModel);

                return userDataModel;
            }

            return userDataModel;
        });
    }
}

package sync;

import android.content.Context;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;

/**
 * Loads the stored user data of an account; the result is null when none is stored yet.
 */
public class UserDataLoader {
    public Context context;
    public AccountsModel account;

    public UserDataLoader(Context context, AccountsModel account) {
        this.context = context;
        this.account = account;
    }

    public Task<UserDataModel> execute() {
        return Task.callInBackground(() -> new UserBLL(context, account).getUserDataForAccount(account.getId()));
    }
}

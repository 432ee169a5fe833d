package app.sync;

import android.content.Context;

import java.util.Date;

import bolts.Task;

import eu.soldenix.vibcloud_pro.databases.model.AccountInfo;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;

import org.json.JSONObject;

import app.helpers.ActivityHelper;
import app.rest.RestMethods;
import app.util.AppTools;
import app.util.BlowfishCipher;

/**
 * Logs a user in on the server and keeps the answer as the current account. On success the result
 * has code 0 and its value is the account JSON, with "accountInserted" set when the account was
 * not stored before. Any other result of RestMethods.login is returned as it is.
 */
public class LoginRequest {
    public Context context;
    public String username;
    public String password;
    public String pin;
    public boolean rememberLogin = false;

    public LoginRequest(Context context, String username, String password, String pin) {
        this.context = context;
        this.username = username;
        this.password = password;
        this.pin = pin;
    }

    //Keep the password with the account, so it can log in again later
    public void setRememberLogin(boolean rememberLogin) {
        this.rememberLogin = rememberLogin;
    }

    public Task<DynamicMessage> send() {
        return Task.callInBackground(this::execute);
    }

    public DynamicMessage execute() {
        DynamicMessage result = RestMethods.login(context, username, password);
        if (result.getIsError() || result.getCode() != 0) {
            return result;
        }
        try {
            JSONObject token = new JSONObject(result.getValue().toString());
            ActivityHelper activityHelper = new ActivityHelper(context);

            // A stored account of the same user keeps its id, password and sync date
            AccountsModel account = activityHelper.getCurrentAccount();
            boolean accountInserted = account == null || !account.getUsername().equalsIgnoreCase(username);
            if (accountInserted) {
                account = new AccountsModel();
                account.setId(1);
                account.setUsername(username);
                account.setPassword(new byte[0]);
            }
            if (rememberLogin) {
                account.setPassword(BlowfishCipher.encryptWithDefaultKey(password));
            }
            if (pin != null && !pin.isEmpty()) {
                account.setPIN(BlowfishCipher.encryptWithDefaultKey(pin));
            }

            account.setAccessToken(BlowfishCipher.encryptWithDefaultKey(token.getString("access_token")));
            account.setTokenType(token.optString("token_type"));
            account.setExpiresIn(token.optInt("expires_in"));
            account.setIssuedOn(new Date(token.optLong(".issued")));
            account.setExpiresOn(new Date(token.optLong(".expires")));

            //Licence information of the account
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setInitialLoginDate(new Date(token.optLong("InitialLoginDate")));
            accountInfo.setExpiryDate(new Date(token.optLong("ExpiryDate")));
            accountInfo.setUsageCounter(token.optLong("UsageCounter"));
            account.setAccountInfo(accountInfo);

            activityHelper.setCurrentAccount(account);

            JSONObject value = account.toJSON();
            value.put("accountInserted", accountInserted);
            result.setValue(value.toString());
        } catch (Exception e) {
            AppTools.logError(e);
            result.setIsError(true);
            result.setCode(999);
            result.setMessage(e.getMessage());
        }
        return result;
    }
}

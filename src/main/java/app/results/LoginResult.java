package app.results;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;

/**
 * The stored account and its user data, as loaded at start; both null when no account is stored.
 */
public class LoginResult {
    public AccountsModel accountsModel;
    public UserDataModel userData;
}

package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

import app.util.AppTools;

/**
 * The app's settings, kept in one SharedPreferences file. Text values read back as "" when unset.
 */
public class ActivityHelper {

    private static final String PREFS_NAME = "app_settings";

    private static final String CURRENT_USER = "CURRENT_USER";
    private static final String REGION = "REGION";
    private static final String SERVER_URL = "SERVER_URL";
    private static final String LAST_USERNAME = "LAST_USERNAME";
    private static final String PATH_DISPLAY_MODE = "PATH_DISPLAY_MODE";
    private static final String BLUETOOTH_MAC = "BLUETOOTH_MAC";
    private static final String DISCONNECT_TIMER_VALUE = "disconnectTimerValue";
    private static final String MEASUREMENT_TIME_LIMIT_VALUE = "measurementTimeLimitValue";
    private static final String USER_DATA_MIGRATED = "USER_DATA_MIGRATED";
    private static final String MONTH_EXPIRY_NOTICE_DISMISSED = "MONTH_EXPIRY_NOTICE_DISMISSED";
    private static final String TWO_WEEKS_EXPIRY_NOTICE_DISMISSED = "TWO_WEEKS_EXPIRY_NOTICE_DISMISSED";

    private final SharedPreferences preferences;

    public ActivityHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The region code saved by the login screen (EU, AM, AU, DEV, EUROPEDEV), "" when none.
     */
    public String getServerType() {
        return getPreference(REGION);
    }

    /**
     * The server base URL, ending in "/api". When set it replaces the region host; "" when unset.
     */
    public String getServerUrl() {
        return getPreference(SERVER_URL);
    }

    public void setServerUrl(String serverUrl) {
        putString(SERVER_URL, serverUrl);
    }

    /**
     * The logged in account, stored as the JSON of AccountsModel.toJSON; null when none is stored.
     */
    public AccountsModel getCurrentAccount() {
        String json = getPreference(CURRENT_USER);
        if (json.isEmpty()) {
            return null;
        }
        try {
            AccountsModel account = new AccountsModel();
            account.loadFromJSON(new JSONObject(json));
            return account;
        } catch (JSONException e) {
            AppTools.logError(e);
            return null;
        }
    }

    public void setCurrentAccount(AccountsModel account) {
        putString(CURRENT_USER, account.toJSON().toString());
    }

    public String getLastUsername() {
        return getPreference(LAST_USERNAME);
    }

    public void setLastUsername(String username) {
        putString(LAST_USERNAME, username);
    }

    /**
     * How a structure's path is shown: 0 equipment only, 1 with the level above, 2 full path.
     */
    public int getPathDisplayMode() {
        return preferences.getInt(PATH_DISPLAY_MODE, 0);
    }

    public void setPathDisplayMode(int mode) {
        putInt(PATH_DISPLAY_MODE, mode);
    }

    /**
     * MAC address of the last connected Bluetooth sensor, "" when none.
     */
    public String getBluetoothMac() {
        return getPreference(BLUETOOTH_MAC);
    }

    public void setBluetoothMac(String macAddress) {
        putString(BLUETOOTH_MAC, macAddress);
    }

    /**
     * Minutes of idle time after which the Bluetooth sensor connection is closed.
     */
    public int getDisconnectTimerValue() {
        return preferences.getInt(DISCONNECT_TIMER_VALUE, 5);
    }

    /**
     * Longest Bluetooth measurement, in seconds.
     */
    public int getMeasurementTimeLimitValue() {
        return preferences.getInt(MEASUREMENT_TIME_LIMIT_VALUE, 60);
    }

    public boolean isUserDataMigrated() {
        return preferences.getBoolean(USER_DATA_MIGRATED, false);
    }

    public void setUserDataMigrated(boolean migrated) {
        putBoolean(USER_DATA_MIGRATED, migrated);
    }

    public boolean isMonthExpiryNoticeDismissed() {
        return preferences.getBoolean(MONTH_EXPIRY_NOTICE_DISMISSED, false);
    }

    public void setMonthExpiryNoticeDismissed(boolean dismissed) {
        putBoolean(MONTH_EXPIRY_NOTICE_DISMISSED, dismissed);
    }

    public boolean isTwoWeeksExpiryNoticeDismissed() {
        return preferences.getBoolean(TWO_WEEKS_EXPIRY_NOTICE_DISMISSED, false);
    }

    public void setTwoWeeksExpiryNoticeDismissed(boolean dismissed) {
        putBoolean(TWO_WEEKS_EXPIRY_NOTICE_DISMISSED, dismissed);
    }
}

/*
 * Runs the login screen, which works in one of two modes chosen by whether a saved account arrived
 * in the launch intent or the saved state. Without one, the form is pre-filled from extras or the
 * last username and the user types credentials. With one, the profile header is shown, the fields
 * are locked and login uses the stored, decrypted password. Each resume checks server reachability
 * and the service version in the background. attemptLogin sends a LoginRequest, turns the result
 * code into an error snackbar or, on success, stores the account and replaces this task with
 * MainActivity. The region popup writes the chosen region, relabels its button and repeats the
 * version check.
 */
package eu.soldenix.vibcloud_pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;

import app.sync.LoginRequest;
import app.sync.AsyncHelper;
import app.sync.UserDataSyncTask;

import app.rest.RestMethods;

import app.util.AppTools;
import app.util.BlowfishCipher;

import androidx.core.content.ContextCompat;
import app.crash.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import bolts.Task;

/**
 * onClick only handles the region button id; any other view id falls through the switch and does
 * nothing, and the login button is wired separately in onCreate.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Keys carry the class name so they cannot clash with other extras, e.g. USERNAME_EXTRA is
     * "eu.soldenix.vibcloud_pro.LoginActivity.extras.USERNAME".
     */
    public static final String EXTRA_PREFIX = LoginActivity.class.getName() + ".extras";
    /**
     * These keys serve both as launch-intent extras and as saved-state keys, so values written in
     * onSaveInstanceState are read back by the same lookups in onCreate.
     */
    public static final String CURRENT_USER_EXTRA = EXTRA_PREFIX + ".CURRENT_USER";
    public static final String USER_DATA_EXTRA = EXTRA_PREFIX + ".USER_DATA";
    public static final String USERNAME_EXTRA = EXTRA_PREFIX + ".USERNAME";
    public static final String PASSWORD_EXTRA = EXTRA_PREFIX + ".PASSWORD";

    /**
     * Credentials start as empty strings rather than null, so the isEmpty checks in onCreate,
     * onSaveInstanceState and attemptLogin need no null guards when no extra supplies them.
     */
    public String savedUsername = "";
    public String savedPassword = "";
    /**
     * A non-null account switches the screen into saved-account mode: the password field is
     * hidden, the username is locked, and attemptLogin uses savedUsername and savedPassword
     * instead of the fields.
     */
    public AccountsModel savedAccount;
    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;
    public ViewGroup rootLayout;
    public ProgressBar loginProgressBar;
    public CircleImageView userPhotoView;
    public TextView userNameView;
    /**
     * Profile data for the header; it may come from extras and is replaced by refreshUserData once
     * the server is found reachable.
     */
    public UserDataModel userData;
    public ProgressBar userProfileProgress;
    public Button regionButton;


    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectRegion:
                PopupMenu popupMenu = new PopupMenu(this, v);
                popupMenu.setOnDismissListener(new RegionMenuDismissListener());
                popupMenu.setOnMenuItemClickListener(new RegionMenuItemClickListener());
                popupMenu.inflate(R.menu.menu_region);
                // The popup is displayed through a MenuPopupHelper built on the popup's menu
                // rather than through popupMenu.show(), so that setForceShowIcon can make the item
                // icons visible; this restricted API is why RestrictedApi is suppressed.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), v);
                menuHelper.setForceShowIcon(true);
                menuHelper.show();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Bundle extras;
        // Saved state takes priority over the launch intent, so after recreation the values kept
        // by onSaveInstanceState win; either source may be null, hence the null guard on every
        // lookup below.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        if (extras != null && extras.containsKey(USERNAME_EXTRA)) {
            savedUsername = extras.getString(USERNAME_EXTRA);
        }
        if (extras != null && extras.containsKey(PASSWORD_EXTRA)) {
            savedPassword = extras.getString(PASSWORD_EXTRA);
        }
        if (extras != null && extras.containsKey(CURRENT_USER_EXTRA)) {
            savedAccount = extras.getParcelable(CURRENT_USER_EXTRA);
        }
        if (extras != null && extras.containsKey(USER_DATA_EXTRA)) {
            userData = extras.getParcelable(USER_DATA_EXTRA);
        }

        rootLayout = findViewById(R.id.login_main_layout);
        loginButton = findViewById(R.id.btnLogin);
        loginProgressBar = findViewById(R.id.loginProgressBarScan);
        usernameField = findViewById(R.id.etUsername);
        passwordField = findViewById(R.id.etPassword);
        userPhotoView = findViewById(R.id.imgViewUserPhoto);
        userNameView = findViewById(R.id.tvName);
        userProfileProgress = findViewById(R.id.pbUserProfile);
        // The login button calls attemptLogin directly through a lambda instead of going through
        // onClick.
        loginButton.setOnClickListener(v -> attemptLogin());
        if (savedAccount != null) {
            savedUsername = savedAccount.getUsername();
            try {
                // The account stores its password encrypted and it is decrypted with the default
                // key here; a failure is logged and the activity is finished.
                savedPassword = BlowfishCipher.decryptWithDefaultKey(savedAccount.getPassword());
            } catch (Exception e) {
                AppTools.logError(e);
                finish();
            }
            showUserProfile();
            passwordField.setVisibility(View.GONE);
            // Login starts disabled in this mode; checkInternetConnection re-enables the button
            // only after the server is confirmed reachable.
            loginButton.setEnabled(false);
            usernameField.setEnabled(false);
            usernameField.setText(savedUsername);
            usernameField.setFocusable(false);
            usernameField.setFocusableInTouchMode(false);
            // Focus moves to the photo so the locked username field does not take focus.
            userPhotoView.requestFocus();
        } else {
            userNameView.setVisibility(View.GONE);
            // With no credentials passed in, the username is pre-filled from the last successful
            // login (stored in attemptLogin), and focus jumps to the password only when such a
            // username exists.
            if (savedUsername.isEmpty() && savedPassword.isEmpty()) {
                usernameField.setText(getActivityHelper().getLastUsername());
                if (getActivityHelper().getLastUsername().isEmpty() == false) {
                    passwordField.requestFocus();
                }
            } else {
                // Otherwise only non-empty values are copied in, so an empty extra does not clear
                // a field.
                if (savedUsername.isEmpty() == false) {
                    usernameField.setText(savedUsername);
                }
                if (savedPassword.isEmpty() == false) {
                    passwordField.setText(savedPassword);
                }
            }
        }
        // regionButton must be looked up before updateRegionLabel, which writes its text.
        regionButton = findViewById(R.id.btnSelectRegion);
        updateRegionLabel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only non-empty credentials and non-null models are written, so a restored bundle without
        // a key leaves the empty or null defaults in place.
        if (savedUsername.isEmpty() == false) {
            outState.putString(USERNAME_EXTRA, savedUsername);
        }
        if (savedPassword.isEmpty() == false) {
            outState.putString(PASSWORD_EXTRA, savedPassword);
        }
        if (savedAccount != null) {
            outState.putParcelable(CURRENT_USER_EXTRA, savedAccount);
        }
        if (userData != null) {
            outState.putParcelable(USER_DATA_EXTRA, userData);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks run again on every resume, not only at creation, and each finishes
        // asynchronously.
        checkInternetConnection();
        checkServiceVersion();

    }

    /**
     * Fetches the service version on a background thread, parsing the returned value to an int, or
     * null when the call reports an error. The continuation also runs on the background executor,
     * so any UI work is posted with runOnUiThread. A missing or non-positive version is ignored; a
     * version different from the one compiled into this code shows a snackbar with an update
     * action, and an equal one is only logged.
     */
    public final void checkServiceVersion() {
        Task.callInBackground(() -> {
            Log.i("LoginActivity", "Checking service version: " + RestMethods.getBaseUrl(this));
            DynamicMessage result = RestMethods.getVersion(this);
            if (result.getIsError() || result.getCode() != MessageCodes.NoError) {
                Log.e("LoginActivity", "Error retrieving WEB API version information: " + result.getMessage());
                return null;
            } else {
                // A non-numeric value makes parseInt throw, which faults the task; the
                // continuation then finds no result and treats it like a missing version.
                return Integer.parseInt(result.getValue().toString());
            }
        }).continueWith((versionTask) -> {
            if (versionTask.getResult() == null || versionTask.isFaulted() || (int) versionTask.getResult() <= 0) {
                // No usable version information, nothing to report
            } else {
                int servcieVersion = (int) versionTask.getResult();
                if (servcieVersion != 75) {
                    Log.i("LoginActivity", String.format("Different app and service versions, user needs to update the app. (" +
                            "App: %s; Server: %s", 75, servcieVersion));
                    // The continuation runs on a background executor, so the snackbar is built on
                    // the main thread, and it is skipped if the button used as its anchor is not
                    // there.
                    runOnUiThread(() -> {
                        if (loginButton == null) {
                            return;
                        }
                        Snackbar notifySnackbar = Snackbar.make(loginButton,getString(R.string.new_version_please_update),
                                Snackbar.LENGTH_LONG);
                        View notifySnackbarView = notifySnackbar.getView();
                        notifySnackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_700));
                        TextView notifyText = notifySnackbarView.findViewById(R.id.snackbar_text);
                        notifyText.setTextColor(Color.WHITE);
                        notifyText.setMaxLines(5);
                        // The action fires an ACTION_VIEW intent with a market-scheme URI for this
                        // app's package, opening its store listing.
                        notifySnackbar.setAction("UPDATE", (View snackbarView) -> {
                            Intent marketAppIntent = new Intent(Intent.ACTION_VIEW);
                            marketAppIntent.setData(Uri.parse("market://details?id=eu.soldenix.vibcloud_pro"));
                            startActivity(marketAppIntent);
                        });
                        notifySnackbar.setActionTextColor(ContextCompat.getColor(this, R.color.yellow_400));
                        notifySnackbar.setDuration(Snackbar.LENGTH_LONG);
                        notifySnackbar.show();
                    });
                } else {
                    Log.i("LoginActivity", "Service version " + servcieVersion + " match.");
                }
            }
            // The returned value is not used by any caller.
            return false;
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Anchors a red snackbar on the root layout and allows up to five lines of text so that long
     * server messages are not cut short; it does nothing if the layout has not been found.
     */
    public final void showErrorSnackbar(String msg) {
        if (rootLayout == null) {
            return;
        }
        Snackbar errorSnackbar = Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG);
        View errorSnackbarView = errorSnackbar.getView();
        errorSnackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.red_500));
        TextView errorText = errorSnackbarView.findViewById(R.id.snackbar_text);
        errorText.setMaxLines(5);
        errorSnackbar.show();
    }

    /**
     * Shows the progress bar and disables the button together, so the user cannot start a second
     * login while one is pending; attemptLogin sets it back to false on every exit path.
     */
    public final void setLoading(boolean loading) {
        loginProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(!loading);
    }

    public final void attemptLogin() {
        setLoading(true);
        String username = "";
        String password = "";

        // In saved-account mode the on-screen fields are ignored, because the password field is
        // hidden and the stored, decrypted credentials are used.
        if (savedAccount != null) {
            username = savedUsername;
            password = savedPassword;
        } else {
            // Only the username is trimmed; the password is sent exactly as typed, so spaces
            // inside it count.
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString();
        }

        // An empty username or password stops here, before any request is sent, and loading is
        // cleared first.
        if (username.isEmpty() || password.isEmpty()) {
            setLoading(false);
            Toast.makeText(this, "Please fill all credentials!", Toast.LENGTH_LONG).show();
            return;
        }

        final LoginRequest loginRequest = new LoginRequest(this, username, password, "");
        loginRequest.setRememberLogin(true);
        // The continuation runs on the UI thread executor so that setLoading and the snackbars run
        // on the main thread.
        loginRequest.send().continueWith(task -> {
            setLoading(false);
            if (task.isFaulted()) {
                showErrorSnackbar("Internal error occurred while logging in");
                return null;
            } else {
                DynamicMessage result = task.getResult();
                boolean loginError = false;
                boolean isFirstLogin = false;
                String loginMsg = "";
                String shortLoginMsg = "";

                // A result that is not an error but carries a non-zero code is a rejection by the
                // server: loginError is set and one snackbar prefixed "Error logging in:" is shown
                // after the switch. An error result is a request failure: it is mapped to a string
                // resource and shown at once with its own prefix, while loginError stays false, so
                // the user never gets two snackbars. For example, WrongCredentials yields "Error
                // logging in: " followed by the wrong-credentials text.
                if (!result.getIsError()) {
                    switch (result.getCode()) {
                        case MessageCodes.NoError:
                            // Remembers the username so that the next plain launch pre-fills it.
                            getActivityHelper().setLastUsername(usernameField.getText().toString());
                            // Build the account from the server response
                            AccountsModel acc = new AccountsModel();

                            JSONObject responseJson = null;

                            try {
                                responseJson = new JSONObject(result.getValue().toString());

                                // A true "accountInserted" in the response becomes the first-login
                                // flag passed to MainActivity.
                                if (responseJson.has("accountInserted")) {
                                    isFirstLogin = responseJson.getBoolean("accountInserted");
                                }

                            } catch (JSONException e) {
                                AppTools.logError(e);
                                e.printStackTrace();
                            }

                            // The account is built from the response JSON and becomes the current
                            // account before navigation.
                            acc.loadFromJSON(responseJson);
                            getActivityHelper().setCurrentAccount(acc);

                            // Navigate to Main activity
                            loginError = false;
                            // navigateToMain finishes this activity, so nothing after the switch
                            // runs against a live screen.
                            navigateToMain(acc, isFirstLogin);
                            break;

                        case MessageCodes.WrongCredentials:
                            loginError = true;
                            loginMsg = getString(R.string.message_wrong_credentials);
                            shortLoginMsg = loginMsg;
                            break;

                        case 2:
                            loginError = true;
                            shortLoginMsg = getString(R.string.message_public_key_expired);
                            loginMsg = shortLoginMsg;
                            break;

                        case MessageCodes.InvalidArguments:
                            loginError = true;
                            loginMsg = result.getMessage();
                            shortLoginMsg = loginMsg;
                            break;

                        case 7:
                            loginError = true;
                            loginMsg = result.getMessage();
                            shortLoginMsg = loginMsg;
                            break;

                        case MessageCodes.AndroidOnly_NoDefaultInstanceDefined:
                            loginError = true;
                            // This code takes its text from MessageCodes rather than from a string
                            // resource.
                            shortLoginMsg = MessageCodes.getMessageText(result.getCode(), false);
                            loginMsg = shortLoginMsg;
                            break;

                        default:
                            loginError = true;
                            shortLoginMsg = getString(R.string.message_unknown_error);
                            loginMsg = shortLoginMsg;
                            break;
                    }
                } else {
                    switch (result.getCode()) {
                        case MessageCodes.InvalidArguments:
                            loginMsg = getString(R.string.message_invalid_arguments);
                            break;
                        case MessageCodes.AndroidOnly_HTTPRequestNotOccurred:
                            loginMsg = getString(R.string.message_http_request_not_occurred);
                            break;
                        case MessageCodes.AndroidOnly_HTTPServerReturnedInvalidData:
                            loginMsg = getString(R.string.message_http_server_returned_invalid_data);
                            break;
                        case MessageCodes.NoConnection:
                            loginMsg = getString(R.string.message_codes_no_connection);
                            break;
                        case MessageCodes.ExceptionOccurred:
                            loginMsg = getString(R.string.message_exception_occurred);
                            break;
                        default:
                            loginMsg = getString(R.string.message_unknown_error);
                    }
                    loginMsg = "Error occurred while login attempt: " + loginMsg;
                    showErrorSnackbar(loginMsg);
                    Log.e("LoginActivity", loginMsg);
                }

                if (loginError) {
                    shortLoginMsg = "Error logging in: " + shortLoginMsg;
                    showErrorSnackbar(shortLoginMsg);
                    Log.i("LoginActivity", shortLoginMsg);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);

        // The keyboard is hidden as soon as the request is sent, without waiting for the response.
        AppTools.hideKeyboard(this);
    }

    /**
     * Navigates to MainActivity, should be called after the user has been authenticated
     *
     * @param account     Account model that is currently logged in
     * @param isFirstRun  Flag indicating if the application is being run for the first time
     */
    public void navigateToMain(AccountsModel account, boolean isFirstRun) {
        // The first-run flag and the account as JSON are kept through the activity helper, and the
        // username and instance id are recorded with SdkManager before leaving.
        getActivityHelper().putBoolean("isFirstRun", isFirstRun);
        getActivityHelper().putString("CURRENT_USER", account.toJSON().toString());
        SdkManager.setString("user", account.getUsername());
        SdkManager.setValue("region", account.getInstancesID());

        Bundle extras = new Bundle();
        extras.putParcelable(MainActivity.EXTRA_CURRENT_USER, account);
        extras.putBoolean(MainActivity.EXTRA_IS_FIRST_LOGIN, isFirstRun);
        // This key is a bare literal rather than being built from a class-name prefix like the
        // keys above, so whoever reads it must use the exact same string.
        extras.putBoolean(".extras.INIT_SYNC_ON_STARTUP", true);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task, which
        // drops this login screen from the back stack.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtras(extras);
        startActivity(mainIntent);
        finish();
    }

    public final void showDefaultUserPhoto() {
        userPhotoView.setImageResource(R.drawable.ic_person_grey_200);
    }

    /**
     * Asks whether the server is reachable and handles the answer on the UI thread. A faulted
     * check only shows a status snackbar. An unreachable server opens a dialog whose Retry runs
     * this method again, each time showing a new dialog on failure, and whose Cancel closes the
     * activity. When the server is reachable and an account is saved, the user data refresh starts
     * and the login button that onCreate disabled is enabled.
     */
    public final void checkInternetConnection() {
        AsyncHelper.checkServerReachable(this, true).continueWith(task -> {
            if (task.isFaulted()) {
                showStatusSnackbar(userPhotoView, "Error checking internet connection!", true, Snackbar.LENGTH_LONG);
                Log.e("LoginActivity", "Error checking internet connection", task.getError());
            } else {
                boolean internetConnected = task.getResult();

                if (internetConnected == false) {
                    AlertDialog.Builder internetDialog = new AlertDialog.Builder(this);
                    internetDialog.setTitle(R.string.no_connection_dialog_title);
                    internetDialog.setMessage(R.string.no_internet_connection_dialog);
                    internetDialog.setIcon(R.drawable.ic_do_not_disturb_on_red_24dp);
                    internetDialog.setPositiveButton(R.string.retry, (dialog, which) -> checkInternetConnection());
                    internetDialog.setNegativeButton(R.string.cancel, (dialog, which) -> finish());
                    AlertDialog dialog = internetDialog.create();
                    dialog.show();
                } else {
                    if (savedAccount != null) {
                        userProfileProgress.setVisibility(View.VISIBLE);
                        refreshUserData();
                        loginButton.setEnabled(true);
                    }
                }
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Stores the region code under "REGION", updates the button label, then repeats the version
     * check after the change.
     */
    public final void saveRegion(String regionCode) {
        getActivityHelper().putString("REGION", regionCode);
        updateRegionLabel();
        checkServiceVersion();
    }

    /**
     * Maps the current server type to a button label; a value not listed leaves whatever text the
     * button already has.
     */
    public final void updateRegionLabel() {
        String region = getActivityHelper().getServerType();
        switch (region) {
            case ("EUROPEDEV"):
                regionButton.setText("Europe Dev");
                break;

            case ("EU"):
                regionButton.setText(getString(R.string.europe));
                break;

            case ("AM"):
                regionButton.setText(getString(R.string.americas));
                break;

            case ("AU"):
                regionButton.setText(getString(R.string.australasia));
                break;

            case ("DEV"):
                regionButton.setText(getString(R.string.developer));
                break;

            default:
                break;
        }
    }

    /**
     * The name is shown only when photo bytes exist: a null userData or an empty photo falls back
     * to the default image and hides the name, even if a name is present.
     */
    public final void showUserProfile() {
        if (userNameView == null || userPhotoView == null) {
            return;
        }

        if (userData == null || (userData.getUserPhoto() == null || userData.getUserPhoto().length == 0)) {
            userPhotoView.setImageResource(R.drawable.ic_person_grey_200);
            userNameView.setVisibility(View.GONE);
        } else {
            loadUserPhoto();
            userNameView.setText(userData.getName());
            userNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the user's photo, or the default image when there is none
     */
    public final void loadUserPhoto() {
        // Repeats the photo check so that the method can be called on its own; if the bytes cannot
        // be decoded, decodeByteArray returns null and the image is cleared.
        if (userData == null || (userData.getUserPhoto() == null || userData.getUserPhoto().length == 0)) {
            showDefaultUserPhoto();
        } else {
            Bitmap photo = BitmapFactory.decodeByteArray(userData.getUserPhoto(),
                    0, userData.getUserPhoto().length);
            userPhotoView.setImageBitmap(photo);
        }
    }

    /**
     * Refreshes the user data of the saved account
     */
    public final void refreshUserData() {
        // Syncs the saved account's user data and handles the outcome on the UI thread; the
        // profile spinner that checkInternetConnection showed is hidden on both paths. On success
        // the new data replaces userData, so later saved state carries it, and the header is
        // redrawn; on failure the old data is kept and a short status snackbar is shown.
        final UserDataSyncTask dataSyncTask = new UserDataSyncTask(this, savedAccount);
        dataSyncTask.syncUserData().continueWith(task -> {
            if (task.isFaulted()) {
                Log.e("LoginActivity", "Error updating user data");
                if (loginButton != null) {
                    showStatusSnackbar(loginButton, "Error updating user data!", true, Snackbar.LENGTH_SHORT);
                }

                if (userProfileProgress != null) {
                    userProfileProgress.setVisibility(View.GONE);
                }
            } else {
                if (userProfileProgress != null) {
                    userProfileProgress.setVisibility(View.GONE);
                }
                userData = task.getResult();
                showUserProfile();

            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public class RegionMenuDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * Maps each menu item to the region code passed to saveRegion; these codes have to match the
     * strings checked in updateRegionLabel, for example the Americas item stores "AM", which
     * labels the button with R.string.americas.
     */
    public class RegionMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_location_americas:
                    saveRegion("AM");
                    return true;
                case R.id.menu_location_australasia:
                    saveRegion("AU");
                    return true;
                case R.id.menu_location_developer:
                    saveRegion("DEV");
                    break;
                case R.id.menu_location_europe:
                    saveRegion("EU");
                    return true;
                case R.id.menu_location_europe_dev:
                    saveRegion("EUROPEDEV");
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}

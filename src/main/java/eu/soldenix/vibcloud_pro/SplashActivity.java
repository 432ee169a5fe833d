/*
 * Runs startup: it requests the runtime permissions still missing, then loads the current user and
 * opens the login or main screen. The flow starts once from onResumeFragments;
 * buildPermissionsList collects missing permissions into permissionsList, checkStartupPermissions
 * may explain them in a dialog first, and requestMissingPermissions either asks the system or,
 * with nothing missing, calls initializeSession directly. The system's answer arrives in
 * onRequestPermissionsResult, which also calls initializeSession on full grant. Loading passes
 * migrationListener to AsyncHelper so a storage migration can drive the loading panel, and its
 * continuation calls openNextScreen, which finishes this activity.
 */
package eu.soldenix.vibcloud_pro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.crash.SdkManager;

import app.sync.AsyncHelper;

import app.util.StorageMigration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.results.LoginResult;

import bolts.Task;

public class SplashActivity extends BaseAppCompatActivity {

    //Layout controls
    public LinearLayout loadingLayout;
    /**
     * Both panel fields stay null until onCreate assigns them; MigrationCallbacks reaches them
     * through the static getters below.
     */
    public ProgressBar progressBar;

    //Permissions list
    public List<String> permissionsList = new ArrayList<>();

    //Back button pressed
    public boolean backPressed = false;

    //Permissions flow already started
    private boolean permissionsFlowStarted = false;

    //Constants
    private static final String TAG = "SplashActivity";
    /**
     * Ties the system's permission answer in onRequestPermissionsResult back to
     * requestMissingPermissions; other request codes are ignored there.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 100;

    //Callbacks
    public final StorageMigration.MigrationListener migrationListener = new MigrationCallbacks(this);


    /**
     * Static accessors that let MigrationCallbacks reach this activity's loading panel and
     * progress bar.
     */
    public static LinearLayout getLoadingLayout(SplashActivity activity) {
        return activity.loadingLayout;
    }

    public static ProgressBar getProgressBar(SplashActivity activity) {
        return activity.progressBar;
    }

    //Override Activity onBackPressed() method
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the default handling; initializeSession checks it once loading ends and
        // finishes instead of opening the next screen.
        backPressed = true;
    }

    //Override Activity onStart() method
    @Override
    public void onStart(){
        super.onStart();
    }

    //Override Activity onStop() method
    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onResumeFragments(){
        super.onResumeFragments();

        //Run the permissions flow only once
        if (permissionsFlowStarted) {
            // onResumeFragments runs on every resume; without this flag, each return to the screen
            // would rebuild the list and prompt for permissions again.
            return;
        }
        permissionsFlowStarted = true;

        //Build permissions list
        buildPermissionsList();

        //Check the current permissions
        checkStartupPermissions();
    }

    //Override Activity onCreate() method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //No title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Full screen
        super.onCreate(savedInstanceState);
        // requestWindowFeature above is called before any content is set, as the framework
        // requires; the orientation lock and full-screen flag are applied before the layout is
        // inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Inflate the view
        setContentView(R.layout.activity_splash);

        //Set copyright info
        final TextView copyright = findViewById(R.id.tvCopyright);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is read from the device clock on each creation, so the notice follows the
        // current calendar year.
        copyright.setText("Acme \u00a9 " + year);

        //Inflate layout controls
        loadingLayout = findViewById(R.id.llLoading);
        progressBar = findViewById(R.id.pbProgress);
        // The loading panel starts hidden; MigrationCallbacks.onStart shows it when a migration
        // begins during session loading.
        loadingLayout.setVisibility(View.GONE);
    }

    //Handle the permissions request result
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Getting the permissions result
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                Log.i(TAG, "Request permissions result");
                // Every requested permission starts as granted and is then overwritten with the
                // system's answer, so the map has an entry for each permission that was asked for.
                Map<String, Integer> perms = new HashMap<>();

                //Initial state: all permissions are granted
                for (String p : permissionsList) {
                    perms.put(p, PackageManager.PERMISSION_GRANTED);
                }

                // An empty result array means the request was interrupted without an answer; in
                // that case nothing further happens and the splash screen stays as it is.
                if (grantResults.length > 0) {
                    //Receive permission results
                    for (int i = 0; i < permissions.length; i++){
                        perms.put(permissions[i], grantResults[i]);
                    }

                    //Check the results for granting all permissions or not
                    boolean granted = true;
                    // Stops at the first denied entry. Example: permissions {CAMERA, RECORD_AUDIO}
                    // with results {GRANTED, DENIED} leave granted false after RECORD_AUDIO, so
                    // the denial branch runs.
                    for (String p : permissions) {
                        granted = perms.get(p) == PackageManager.PERMISSION_GRANTED;
                        if (!granted) {
                            break;
                        }
                    }

                    if (!granted) {
                        //Not all permissions are granted
                        Log.i(TAG, "All permissions are not granted");
                        boolean showRationale = false;

                        //Checking if a rationale should be shown for any requested permission
                        for (String p : permissions) {
                            // The system returns true here when the user denied a permission but
                            // can still be asked again; if none qualifies, asking again would not
                            // help, and the warning below is shown instead.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                                showRationale = true;
                                break;
                            }
                        }

                        if (showRationale) {
                            //Retry request permissions
                            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                            // Retry rebuilds the list, dropping anything granted meanwhile, and
                            // reruns checkStartupPermissions; Cancel closes the splash screen. The
                            // dialog cannot be dismissed any other way.
                            dlgBuilder.setView(getLayoutInflater()
                                    .inflate(R.layout.dialog_request_presmission, null))
                                    .setPositiveButton("Retry", (dialog, id) -> {
                                        //Retry request permissions
                                        buildPermissionsList();
                                        checkStartupPermissions();
                                    })
                                    .setNegativeButton("Cancel", (dialog, id) -> {
                                        //Cancel request permissions
                                        finish();
                                    });
                            Dialog dlg = dlgBuilder.create();
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                        else {
                            //Show warning message and exit
                            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                            // OK is the only way out of this non-cancellable dialog, and it
                            // finishes the activity.
                            dlgBuilder.setPositiveButton("OK", (dialog, id) -> {
                                //Exit
                                finish();
                            });
                            dlgBuilder.setTitle("Permissions request");
                            dlgBuilder.setMessage(R.string.ask_for_permissions_manually);
                            Dialog dlg = dlgBuilder.create();
                            dlg.setCancelable(false);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                    }
                    else {
                        //All permissions are granted
                        initializeSession();
                    }
                }
                break;

            default:
                break;
        }
    }

    // Ensure all permissions are granted
    public final void checkStartupPermissions()  {
        // Decides whether to explain first: if the system suggests a rationale for any entry in
        // permissionsList, a dialog asks before the request is made; otherwise the request goes
        // out at once.
        Log.i(TAG, "Checking if all permissions are granted");
        boolean showRationale = false;

        //Checking if a rationale should be shown for any not granted permission
        for (String p : permissionsList) {
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, p);
            if (showRationale) {
                break;
            }
        }

        if (showRationale) {
            Log.i(TAG, "Displaying permissions explanation dialog");

            //Ask user the possibility to grant permissions
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            dlgBuilder.setView(getLayoutInflater().inflate(R.layout.dialog_request_presmission, null))
                    .setPositiveButton("OK", (dialog, id) -> {
                        //Request the missing permissions
                        Log.i(TAG, "User accepted granting permissions");
                        // The list is rebuilt on OK because permissions can change while the
                        // dialog is open, and the request must name only those still missing.
                        buildPermissionsList();
                        requestMissingPermissions(permissionsList);
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> {
                        //Exit the application
                        Log.i(TAG, "User denied granting permissions, closing the app");
                        finish();
                    });

            Dialog dlg = dlgBuilder.create();
            dlg.show();
        }
        else {
            //Request the missing permissions
            buildPermissionsList();
            requestMissingPermissions(permissionsList);
        }
    }

    //Initialize the session
    public final void initializeSession() {
        // Loads the current user through AsyncHelper; migrationListener lets a storage migration
        // during loading update this screen. The continuation runs on Task.UI_THREAD_EXECUTOR, so
        // it can show a Toast, finish or start activities directly.
        Log.i(TAG, "Continue loading");
        SplashActivity that = this;
        AsyncHelper.loadCurrentUser(this, migrationListener).continueWith(task -> {
            // If the user pressed back while loading, the result is dropped and the activity just
            // finishes, whether loading succeeded or not.
            if (backPressed) {
                //User sent SplashActivity on background
                finish();
            }
            else {
                // A faulted task shows the init_error message and closes the splash screen; no
                // retry is offered.
                if (task.isFaulted()) {
                    //Loading user data not successful
                    Toast.makeText(that, getString(R.string.init_error), Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    //Open the approppriate screen
                    openNextScreen(task.getResult());
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    //Request missing permissions
    public final void requestMissingPermissions(List<String> permissionsList) {
        Log.i(TAG, "Making permissions request");
        // With an empty list, as when everything was already granted, the system request is
        // skipped and loading starts directly, so onRequestPermissionsResult is not involved.
        if (permissionsList.size() == 0) {
            initializeSession();
        }
        else {
            // toArray fills an array sized to the list, giving the String[] that
            // requestPermissions needs; the answer comes back under REQUEST_CODE_ASK_PERMISSIONS.
            String[] aPerm = new String[permissionsList.size()];
            ActivityCompat.requestPermissions(this, permissionsList.toArray(aPerm), REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    //Build the list of required permissions
    public final void buildPermissionsList() {
        Log.i(TAG, "Generating permissions list");
        // A new list replaces the field on each call, so repeated calls do not pile up duplicates
        // and only currently missing permissions are kept.
        permissionsList = new ArrayList<String>();

        //For Android 12 and newer BLUETOOTH_CONNECT and BLUETOOTH_SCAN permissions should be
        // manually granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            // The Bluetooth connect and scan permissions are added only from API 31; on API 30
            // with nothing granted, neither BLUETOOTH_CONNECT nor BLUETOOTH_SCAN is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INSTALL_SHORTCUT)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.INSTALL_SHORTCUT);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.UNINSTALL_SHORTCUT)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.UNINSTALL_SHORTCUT);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CHANGE_WIFI_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Storage writing is requested only up to API 28; from API 29 on, this entry is left
            // out even when it is not granted.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                //Allow storage writing for Android version up to 9.x (included)
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WAKE_LOCK);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            //Show user notifications for Android version 13+
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The notification permission is added only from API 33, the level that introduced
                // it.
                permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (permissionsList.size() > 0) {
            Log.i(TAG, "Not granted permissions: ");
            for (String p : permissionsList) {
                Log.i(TAG, "  * " + p);
            }
        }
    }

    //Open the next screen
    public final void openNextScreen(LoginResult loginResult) {
        // A null accountsModel sends the user to a bare login screen with no extras.
        if (loginResult.accountsModel != null) {
            Intent intent;
            // An account model without account info still goes to login, but carries the model and
            // the user data as extras so the login screen can use them.
            if (loginResult.accountsModel.getAccountInfo() == null) {
                //No account info available > go to the login page
                intent = new Intent(this, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(LoginActivity.CURRENT_USER_EXTRA,
                        loginResult.accountsModel);
                bundle.putParcelable(LoginActivity.USER_DATA_EXTRA,
                        loginResult.userData);
                intent.putExtras(bundle);
            }
            else {
                //Register the user and the region
                SdkManager.setString(
                        "user",
                        loginResult.accountsModel.getUsername()
                );
                // The username and instance ID are recorded with SdkManager under the keys "user"
                // and "region" before the main screen starts.
                SdkManager.setValue(
                        "region",
                        loginResult.accountsModel.getInstancesID()
                );

                //Go to the main page
                intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity in the task; the
                // extras mark this as a returning login and ask for a sync at startup.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putParcelable(MainActivity.EXTRA_CURRENT_USER,
                        loginResult.accountsModel);
                bundle.putParcelable(MainActivity.EXTRA_USER_DATA, loginResult.userData);
                bundle.putBoolean(MainActivity.EXTRA_IS_FIRST_LOGIN, false);
                bundle.putBoolean(".extras.INIT_SYNC_ON_STARTUP", true);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
        else {
            //The account is empty > go to the login page
            Intent intent = new Intent(this, LoginActivity.class);
            // The finish() below runs in every branch, so the splash screen does not stay in the
            // back stack after navigating.
            startActivity(intent);
        }

        //Close the splash screen
        finish();
    }
}

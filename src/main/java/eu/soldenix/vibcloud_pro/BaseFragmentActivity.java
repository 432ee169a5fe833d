/*
 * Gives activities that extend it a portrait lock, one runtime-permission round on first resume,
 * overridable hooks for sync, connection and log broadcasts, and two styled snackbars. It mirrors
 * BaseAppCompatActivity with four differences: no edge-to-edge window setup, no lazy
 * ActivityHelper getter, a private checkPermissions, and no AccountExpired action. onCreate sets
 * permissionCheckNeeded, onResume runs checkPermissions and registers connectionReceiver, and
 * onPause unregisters it. onRequestPermissionsResult reads missingPermissions back for request
 * code 100.
 */
package eu.soldenix.vibcloud_pro;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.helpers.ActivityHelper;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    /**
     * Built in onCreate; no getter here builds it earlier, so it is null until then.
     */
    public ActivityHelper activityHelper;

    /**
     * Dispatches fourteen actions, one per hook. A new action needs a case here and a matching
     * addAction call in onResume. Actions outside the switch match no case and do nothing.
     */
    public BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.NoConnection":
                    handleNoConnection();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionEstablished":
                    handleConnectionEstablished();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSync":
                    handleEndSync();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsComplete":
                    handleSendLogsComplete();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsError":
                    handleSendLogsError();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed":
                    handleAuthenticationFailed();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.BeginSync":
                    handleBeginSync();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges":
                    handleEndSyncNoChanges();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError":
                    handleSyncError();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError.DataInconsistency":
                    handleDataInconsistency();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.WrongServiceVersion":
                    handleWrongServiceVersion();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.UpdateUserData":
                    handleUpdateUserData();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionError":
                    handleConnectionError();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.ErrorReported":
                    handleErrorReported();
                    break;
            }
        }
    };

    /**
     * Replaced by each checkPermissions call. onRequestPermissionsResult uses it to seed its
     * status map before overwriting entries with the system's answers.
     */
    public List<String> missingPermissions = new ArrayList<String>();

    public boolean enabled = true;
    /**
     * Set in onCreate and cleared when checkPermissions starts, limiting the permission round to
     * the first resume of each instance.
     */
    public boolean permissionCheckNeeded = true;

    /**
     * Empty hooks for subclasses to override. They are called only while the receiver is
     * registered, from onResume until onPause.
     */
    public void handleConnectionError() {
    }

    public void handleErrorReported() {
    }

    public void handleNoConnection() {
    }

    public void handleSendLogsComplete() {
    }

    public void handleSendLogsError() {
    }

    public void handleConnectionEstablished() {
    }

    public void handleBeginSync() {
    }

    public void handleEndSync() {
    }

    public void handleEndSyncNoChanges() {
    }

    public void handleAuthenticationFailed() {
    }

    public void handleSyncError() {
    }

    public void handleDataInconsistency() {
    }

    public void handleUpdateUserData() {
    }

    public void handleWrongServiceVersion() {
    }

    /**
     * Returns early on an empty list so nothing is requested when all permissions are held. Code
     * 100 must match the check in onRequestPermissionsResult.
     */
    private void requestMissingPermissions(List<String> permissions) {
        if (permissions.size() == 0) return;
        String[] array = new String[permissions.size()];
        array = permissions.toArray(array);
        ActivityCompat.requestPermissions(this, array, 100);
    }

    /**
     * Private, so only onResume and the Retry button start a round.
     */
    private void checkPermissions() {
        // Cleared before asking, because the system dialog pauses and resumes the activity and
        // onResume would otherwise begin a second round.
        permissionCheckNeeded = false;
        missingPermissions = new ArrayList<String>();

        // Each permission that is not granted is appended in this fixed order, which is the order
        // sent to the system.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.INSTALL_SHORTCUT);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.UNINSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.UNINSTALL_SHORTCUT);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.INTERNET);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO);
        }

        // External storage write is checked only through API 28 (P).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WAKE_LOCK);
        }

        // Notification permission is checked only on API 33 (TIRAMISU) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // True as soon as one missing permission wants a rationale. With no missing permissions it
        // stays false and the request call below returns immediately.
        boolean showRationale = false;
        for (String permission : missingPermissions) {
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                break;
            }
        }

        // The OK button sends the deferred request, and Cancel finishes the activity.
        if (showRationale) {
            BaseFragmentActivity activity = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(this.getLayoutInflater().inflate(R.layout.dialog_request_presmission, null));
            builder
                    .setPositiveButton("OK", (dialog, id) -> activity.requestMissingPermissions(activity.missingPermissions))
                    .setNegativeButton("Cancel", (dialog, id) -> activity.finish());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        else {
            requestMissingPermissions(missingPermissions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks every subclass to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activityHelper = new ActivityHelper(this);
        // Set on every create, so a recreated instance checks permissions again on its first
        // resume.
        permissionCheckNeeded = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs before registration; any dialog it opens does not delay the receiver below.
        if (permissionCheckNeeded) checkPermissions();

        // Same actions as the switch in connectionReceiver, without AccountExpired.
        IntentFilter filters = new IntentFilter();
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.BeginSync");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSync");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError.DataInconsistency");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.WrongServiceVersion");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.UpdateUserData");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.ErrorReported");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsComplete");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsError");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.NoConnection");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionEstablished");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed");
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionError");

        // On API 33 and later the receiver is registered as not exported, so only this app can
        // send it these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectionReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(connectionReceiver, filters);
        }
    }

    @Override
    public void onPause()
    {
        // Must pair with the registration in onResume. An unmatched unregister throws
        // IllegalArgumentException, and broadcasts sent while the activity is paused are lost.
        unregisterReceiver(connectionReceiver);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Defaults every name from the last round to granted, then overwrites entries with the
            // actual results. This ensures the unboxing lookup below finds an entry for each
            // requested name.
            Map<String, Integer> statuses = new HashMap<String, Integer>();
            for (String permission : missingPermissions) {
                statuses.put(permission, PackageManager.PERMISSION_GRANTED);
            }

            // With an empty results array the request was interrupted, so the method returns
            // without a decision.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    statuses.put(permissions[i], grantResults[i]);
                }

                // Example: results GRANTED (0) for WAKE_LOCK and DENIED (-1) for CAMERA leave
                // allGranted false once CAMERA is reached.
                boolean allGranted = true;
                for (String permission : permissions) {
                    allGranted = statuses.get(permission) == PackageManager.PERMISSION_GRANTED;
                    if (!allGranted) break;
                }

                if (!allGranted) {
                    boolean showRationale = false;
                    for (String permission : permissions) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (showRationale) {
                            break;
                        }
                    }

                    // A denied permission that still wants a rationale brings up Retry, which
                    // rebuilds the list through checkPermissions, or Cancel, which finishes the
                    // activity. Without a rationale the denial is accepted silently.
                    if (showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        BaseFragmentActivity activity = this;
                        builder.setView(this.getLayoutInflater().inflate(R.layout.dialog_request_presmission, null));
                        builder
                                .setPositiveButton("Retry", (dialog, id) -> activity.checkPermissions())
                                .setNegativeButton("Cancel", (dialog, id) -> activity.finish());
                        Dialog dialog = builder.create();
                        // Cannot be dismissed by back press or an outside tap, so the user must
                        // pick one of the buttons.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Grey background and light text, at most five lines. A null root shows nothing.
     */
    public void showSnackbar(View root, String message, int duration)
    {
        if (root == null) return;

        Snackbar snackbar = Snackbar.make(root,
                message,
                duration);

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_700));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.grey_50));
        textView.setMaxLines(5);
        snackbar.show();
    }

    /**
     * Colours the background red for an error and green otherwise, leaving the text colour at its
     * default.
     */
    public void showStatusSnackbar(View root, String message, boolean error, int duration)
    {
        if (root == null) return;

        Snackbar snackbar = Snackbar.make(root,
                message,
                duration);

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(this, error ? R.color.red_600 : R.color.green_600));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
    }
}

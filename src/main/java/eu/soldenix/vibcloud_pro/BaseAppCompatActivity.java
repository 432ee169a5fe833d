/*
 * Gives every activity that extends it a portrait, edge-to-edge window, one runtime-permission
 * round, sync and connection broadcasts routed to hook methods, and two styled snackbars. onCreate
 * sets permissionCheckNeeded. onResume runs checkPermissions while that flag is set, then
 * registers connectionReceiver. onPause unregisters the receiver, so the hooks fire only while the
 * activity is in the foreground. checkPermissions fills missingPermissions and
 * requestMissingPermissions sends them with request code 100. onRequestPermissionsResult reads the
 * results back and either offers a retry or lets the user finish the activity.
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
import android.view.Window;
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
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Subclasses override only the handle hooks they need. The lifecycle overrides call super first,
 * and super last in onPause, so the AppCompat setup still runs around them.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and replaced on each recreation. getActivityHelper also builds one when
     * it is read before onCreate has set it.
     */
    public ActivityHelper activityHelper;

    /**
     * Maps each action string to one hook. An action needs both a case here and an addAction call
     * in onResume, or it never arrives. Registered without a handler, so onReceive runs on the
     * main thread and the hooks may touch views directly.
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
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.AuthenticationFailed":
                    handleAuthenticationFailed();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsComplete":
                    handleSendLogsComplete();
                    break;
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.SendLogsError":
                    handleSendLogsError();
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
                case "eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired":
                    handleAccountExpired();
                    break;
            }
        }
    };

    /**
     * Replaced, not cleared in place, by each checkPermissions call. It holds only the permissions
     * that were not granted at that moment, and onRequestPermissionsResult reads it from the
     * latest round.
     */
    public List<String> missingPermissions = new ArrayList<String>();

    public boolean enabled = true;
    /**
     * True from onCreate until checkPermissions runs. This keeps the permission round to once per
     * activity instance rather than once per resume.
     */
    public boolean permissionCheckNeeded = true;

    /**
     * Empty hooks, one per broadcast action, that subclasses override. Each runs only between
     * onResume and onPause, while the receiver is registered.
     */
    public void handleConnectionError() {
    }

    public void handleErrorReported() {
    }

    public void handleAccountExpired() {
    }

    public void handleNoConnection() {
    }

    public void handleSendLogsComplete() {
    }

    public void handleSendLogsError() {}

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
     * An empty list returns early so no system dialog appears when everything is granted. Request
     * code 100 is the value onRequestPermissionsResult filters on, so the two must change
     * together.
     */
    private void requestMissingPermissions(List<String> permissions) {
        if (permissions.size() == 0) return;
        String[] array = new String[permissions.size()];
        array = permissions.toArray(array);
        ActivityCompat.requestPermissions(this, array, 100);
    }

    /**
     * Final, so subclasses may start a permission round but cannot replace it.
     */
    public final void checkPermissions() {
        // Cleared first because the system permission dialog pauses and resumes the activity.
        // Without this, that resume would start a new round on top of the pending one.
        permissionCheckNeeded = false;
        missingPermissions = new ArrayList<String>();

        // Each check appends a permission that is not granted. The fixed order here becomes the
        // order of the request array and of the rationale scan below.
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

        // Checked only up to API 28 (P); later releases skip it.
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

        // Asked for only on API 33 (TIRAMISU) and later, where POST_NOTIFICATIONS exists as a
        // runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        // Ends true if any missing permission wants a rationale, stopping at the first such
        // permission. An empty list leaves it false, so the else branch runs and
        // requestMissingPermissions returns at once.
        boolean showRationale = false;
        for (String permission : missingPermissions) {
            showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                break;
            }
        }

        // The request is deferred until the user taps OK. Cancel finishes the activity without
        // asking.
        if (showRationale) {
            BaseAppCompatActivity activity = this;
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

    /**
     * Lazy fallback for callers that run before onCreate assigns the field. After onCreate it
     * returns the instance made there.
     */
    public ActivityHelper getActivityHelper() {
        if (activityHelper == null) activityHelper = new ActivityHelper(this);
        return activityHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* EDGE TO EDGE */
        final Window window = getWindow();
        // A light status-bar appearance means dark icons, suited to a light background behind the
        // bar.
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        // Pad the content view so it stays clear of the top and bottom insets
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView().findViewById(android.R.id.content), (v, insets) -> {
            // Example: a 63 px status bar and a 126 px navigation bar give padding (0, 63, 0,
            // 126). Side insets, such as a landscape cutout, are ignored.
            v.setPadding(
                    0,
                    insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                    0,
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            );

            // Returning CONSUMED stops the insets from reaching child views. Layouts inside the
            // content view therefore get no status- or navigation-bar insets of their own.
            return WindowInsetsCompat.CONSUMED;
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activityHelper = new ActivityHelper(this);
        // Set on every create, including recreation after a configuration change or process
        // restore. Each new instance therefore runs one permission round on its first resume.
        permissionCheckNeeded = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // checkPermissions may show a dialog but does not block, so the receiver is registered
        // right after it in the same call.
        if (permissionCheckNeeded) checkPermissions();

        // Rebuilt on every resume; the filter keeps the same action set as the switch in
        // connectionReceiver.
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
        filters.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired");

        // From API 33 the export flag is accepted. RECEIVER_NOT_EXPORTED stops other apps from
        // delivering these actions, and older releases use the two-argument form.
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
        // Balances the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired. Broadcasts sent
        // while the activity is paused never reach the hooks.
        unregisterReceiver(connectionReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Seeded with the latest missingPermissions as granted, then overwritten with the real
            // results. Every requested name therefore has an entry before the lookup below unboxes
            // it.
            Map<String, Integer> statuses = new HashMap<String, Integer>();
            for (String permission : missingPermissions) {
                statuses.put(permission, PackageManager.PERMISSION_GRANTED);
            }

            // An empty result array means the request was interrupted. Nothing is decided, no
            // dialog shows, and permissionCheckNeeded stays false.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    statuses.put(permissions[i], grantResults[i]);
                }

                // Example: requesting CAMERA and RECORD_AUDIO returns GRANTED (0) and DENIED (-1).
                // The loop sets allGranted to false at RECORD_AUDIO and stops there.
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

                    // If a denied permission still wants a rationale, the user gets Retry or
                    // Cancel. Retry reruns checkPermissions on a fresh list, and Cancel finishes
                    // the activity. If none wants one, as after a permanent denial, the method
                    // returns without any UI.
                    if (showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        BaseAppCompatActivity activity = this;
                        builder.setView(this.getLayoutInflater().inflate(R.layout.dialog_request_presmission, null));
                        builder
                                .setPositiveButton("Retry", (dialog, id) -> activity.checkPermissions())
                                .setNegativeButton("Cancel", (dialog, id) -> activity.finish());
                        Dialog dialog = builder.create();
                        // Back press and outside taps cannot dismiss it, so one of the two buttons
                        // must decide.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Neutral message with a grey background and light text, wrapped to at most five lines. A null
     * root returns without showing anything, and duration goes straight to Snackbar.make.
     */
    public void showSnackbar(View root, String message, int duration)
    {
        if (root == null) return;

        Snackbar snackbar = Snackbar.make(root,
                message,
                duration);

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_700));
        // snackbar_text is the message view inside the Material snackbar layout.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(this, R.color.grey_50));
        textView.setMaxLines(5);
        snackbar.show();
    }

    public void showStatusSnackbar(View root, String message, boolean error, int duration)
    {
        if (root == null) return;

        Snackbar snackbar = Snackbar.make(root,
                message,
                duration);

        View snackbarView = snackbar.getView();

        // Red marks an error and green marks success. The text colour keeps the theme default,
        // unlike showSnackbar.
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, error ? R.color.red_600 : R.color.green_600));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        snackbar.show();
    }
}

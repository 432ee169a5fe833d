/*
 * Each test starts the ReplacementServer, logs in and syncs, enables the shadow Bluetooth adapter,
 * and installs a BleSensor client as BluetoothSensorService's instance before the main screen
 * starts. It then opens settings from the drawer. The field screen holds the settings fragment's
 * root view and is reset by drawerToSettings after any step that leaves settings. Tests cover
 * scanning, connecting and configuring the BLE sensor; timer, USB and path-display settings stored
 * through ActivityHelper; a sensor info page; a scan failure; and the permission request before a
 * scan.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.routeRow;
import static eu.soldenix.vibcloud_pro.TestSupport.shown;
import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.helpers.ActivityHelper;
import app.routes.structure.RouteStructureAdapter;
import app.routes.structure.RouteStructureFragment;
import app.settings.SettingsFragment;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import stubs.devices.BleSensor;
import stubs.devices.VibSensors;
import stubs.server.ReplacementServer;

//The settings screen the drawer of the main screen opens, with the Bluetooth sensor stand-in
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The one address used everywhere in this class: the sensor advertises it, the scan dialog
     * lists it, and ActivityHelper stores it after connecting.
     */
    private static final String MAC = "C4:4F:33:00:12:34";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serial 70123 is echoed in the device name and the serial field. The test expects the two
     * short values to appear as 100.5 mV/g and 3.6 V.
     */
    private final BleSensor sensor = new BleSensor(MAC, 70123, (short) 10050, (short) 3600);
    private ReplacementServer server;
    private AccountsModel account;
    private ActivityController<MainActivity> main;
    private View screen;

    @Before
    public void openSettings() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
        // The adapter is enabled and the sensor client installed before startMain, so Bluetooth
        // work that the screens start on creation already goes through this client.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSensorService.setInstance(app, new BleSensor.Client(app, sensor));
        main = TestSupport.startMain();
        drawerToSettings();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void drawerToSettings() {
        TestSupport.openFromDrawer(main.get(), R.id.nav_settings);
        // requireView throws if the fragment in the container has no view yet. The lookup must be
        // repeated after leaving settings, because the old fragment's view is no longer on screen.
        screen = main.get().getSupportFragmentManager().findFragmentById(R.id.container).requireView();
    }

    private String text(View root, int id) {
        // The view must be a TextView. A missing id gives null, and the cast then fails on the
        // call.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void idle() {
        // The main looper is paused under Robolectric, so dialogs and callbacks posted by a click
        // only appear after this runs the queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    //Types the value into the latest dialog's field and confirms the dialog
    private void confirm(String value) {
        // Idling first lets the dialog posted by the preceding click be shown. The dialog may
        // carry the app's own measurementValue field. Otherwise the input is the first child of
        // the AppCompat custom view container. Idling afterwards runs the save posted by the
        // positive button.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View field = dialog.findViewById(R.id.measurementValue);
        if (field == null) {
            field = ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        }
        ((EditText) field).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void scanConnectAndConfigureSensor() {
        screen.findViewById(R.id.btnBluetoothScan).performClick();
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvBluetoothDevices);
        // Exactly one device is found, labelled "<name> <serial> (<MAC>)".
        assertEquals(1, list.getChildCount());
        assertEquals("BLE vibration sensor 70123 (" + MAC + ")", text(list.getChildAt(0), R.id.tvName));

        // Tapping the row connects to the sensor, saves its address, and fills the serial,
        // calibration and battery fields from what the sensor returns.
        list.getChildAt(0).performClick();
        idle();
        assertEquals(MAC, new ActivityHelper(app).getBluetoothMac());
        assertEquals("70123", text(screen, R.id.tvBTSerialNumber));
        assertEquals("100.5 mV/g", text(screen, R.id.tvBTCalibrationValue));
        assertEquals("3.6 V", text(screen, R.id.tvBTBattery));

        screen.findViewById(R.id.btnBluetoothConfig).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Robolectric only records started activities, so the config screen is built by hand from
        // the recorded intent.
        ActivityController<BluetoothSensorConfigActivity> config = Robolectric.buildActivity(BluetoothSensorConfigActivity.class, intent).setup();
        idle();
        assertEquals("100.5 mV/g", config.get().calibrationTextView.getText().toString());

        config.get().editCalibrationButton.performClick();
        confirm("96");
        config.get().editModeButton.performClick();
        // The mode picker is a single-choice list. Position 3, the fourth entry, leaves 4 in the
        // first byte the sensor reads back for MODE.
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        modes.getListView().performItemClick(null, 3, 3);
        modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, sensor.read(BleSensor.MODE)[0]);

        // A new screen reads both back from the sensor
        config = Robolectric.buildActivity(BluetoothSensorConfigActivity.class, intent).setup();
        idle();
        assertEquals("96.0 mV/g", config.get().calibrationTextView.getText().toString());
        assertEquals("Ready", config.get().modeTextView.getText().toString());
    }

    //Back on the routes list, opens the seed route and gives the path line of its first structure (Feed pump P-101)
    private TextView shownPath() {
        // Back leaves settings for the routes list, so screen is out of date until
        // drawerToSettings runs again.
        main.get().onBackPressed();
        shown(main.get(), "Weekly pump house round");
        routeRow(main.get(), R.id.routeCardView).performClick();
        shown(main.get(), "Feed pump P-101");
        // The fragment must be registered under the tag "route_structure".
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so position
        // 0 must be on screen.
        RecyclerView rows = ((RouteStructureFragment) main.get().getSupportFragmentManager().findFragmentByTag("route_structure")).recyclerView;
        return ((RouteStructureAdapter.RouteStructureViewHolder) rows.findViewHolderForAdapterPosition(0)).prevStructure;
    }

    @Test
    public void timersUsbSettingsAndPathDisplay() {
        // An emptied field is confirmed before each value
        screen.findViewById(R.id.btnEditMeasurementTimeLimit).performClick();
        confirm("");
        screen.findViewById(R.id.btnEditMeasurementTimeLimit).performClick();
        confirm("90");
        screen.findViewById(R.id.btnEditDisconnectTimer).performClick();
        confirm("");
        screen.findViewById(R.id.btnEditDisconnectTimer).performClick();
        confirm("0");
        // ActivityHelper reads the same stored settings the dialogs wrote, so the typed 90 is also
        // seen there as the number 90.
        ActivityHelper settings = new ActivityHelper(app);
        assertEquals("90 s", text(screen, R.id.measurementTimeLimitValue));
        assertEquals(90, settings.getMeasurementTimeLimitValue());
        assertEquals("0 min", text(screen, R.id.disconnectTimerValue));
        // The screen reconnects to the saved sensor; the service drops the link once it is idle 0 minutes
        settings.setBluetoothMac(MAC);
        // Pausing and resuming the main activity triggers the reconnect. A link count of 1 right
        // after idling proves the link was made before the 0-minute timer dropped it.
        main.pause().resume();
        idle();
        assertEquals(1, sensor.getLinkCount());
        waitFor(() -> sensor.getLinkCount() == 0);

        // A USB sensor (ICP, 100.0 on both channels) is plugged in and the user allows access to it
        VibSensors.attachUsbSensor(app, "485B3901123456100.0100.0240101");
        idle();
        // The permission broadcast is sent by hand as the user's grant. idleFor advances the
        // paused looper's clock by 200 ms, which also runs tasks delayed by up to that much,
        // unlike idle, which runs only tasks already due.
        app.sendBroadcast(new Intent(SettingsFragment.ACTION_USB_PERMISSION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("123456", text(screen, R.id.tvSerialNumber));
        // The channel is switched while the sensitivity is half typed
        ((EditText) screen.findViewById(R.id.etCustomSensitivity)).setText("-");
        screen.findViewById(R.id.rcbChannel2).performClick();
        ((EditText) screen.findViewById(R.id.etCustomSensitivity)).setText("98.1");
        assertEquals("2", settings.getPreference("DIGIDUCER_SENSOR_CHANNEL"));
        assertEquals("98.1", settings.getPreference("CUSTOM_SENSITIVITY_VALUE"));
        assertEquals("2", text(screen, R.id.tvSelectedChannel));
        assertEquals("0.00390625", text(screen, R.id.tvSensitivityCH1));

        // The feed pump stands in a hall of a plant
        try (SQLiteDatabase db = new UserBLL(app, account).getDBHelper().getWritableDatabase()) {
            // Two rows are added: Plant with id -1 and no parent, and Hall with id -2 under Plant.
            // Structure 1, the feed pump, is then moved under Hall.
            db.execSQL("INSERT INTO structure (StructureID, ParentID, Description) VALUES (?, ?, ?), (?, ?, ?)", new Object[]{-1, null, "Plant", -2, -1, "Hall"});
            db.execSQL("UPDATE structure SET ParentID = ? WHERE StructureID = ?", new Object[]{-2, 1});
        }
        // With Equipment only, the path line is hidden. With Full path, the ancestors of structure
        // 1 are walked: Hall (-2), then Plant (-1). They are shown root first, joined by " > ",
        // giving "Plant > Hall".
        screen.findViewById(R.id.rcbEquipmentOnly).performClick();
        assertEquals(View.GONE, shownPath().getVisibility());
        // shownPath left settings, so settings is opened again from the drawer before the second
        // option is picked.
        drawerToSettings();
        screen.findViewById(R.id.rcbFullPath).performClick();
        TextView path = shownPath();
        assertEquals(View.VISIBLE, path.getVisibility());
        assertEquals("Plant > Hall", path.getText().toString());
    }

    @Test
    public void sensorPageAndScanFailure() {
        screen.findViewById(R.id.cardSensor2).performClick();
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        // The default 0 makes a missing page id fail the check, rather than match a real id.
        assertEquals(7, page.getIntExtra(WebViewActivity.EXTRA_PAGE_ID, 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("https://example.com/sensors/2", shadowOf(web.webView).getLastLoadedUrl());

        // Bluetooth goes off right after the scan starts
        screen.findViewById(R.id.btnBluetoothScan).performClick();
        // The adapter is switched off after the click but before idling, so the scan started by
        // the click fails in its queued work and shows the off toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        idle();
        assertEquals("Bluetooth is off. Turn it on and scan again.", ShadowToast.getTextOfLatestToast());
        // One scan was started, so one scan failed
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void scanPermissionGrantedOpensTheScanDialog() {
        // With both permissions denied, the scan click requests them instead of scanning.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        screen.findViewById(R.id.btnBluetoothScan).performClick();
        // The user grants what the screen asked for last
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the result is handed to the activity
        // directly with the request's own code and permissions. The scan dialog then opens as on a
        // granted first try.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvBluetoothDevices);
        assertEquals("BLE vibration sensor 70123 (" + MAC + ")", text(list.getChildAt(0), R.id.tvName));
    }
}

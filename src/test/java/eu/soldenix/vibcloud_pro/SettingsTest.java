package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.helpers.ActivityHelper;
import app.routes.structure.RouteStructureAdapter;
import app.settings.SettingsFragment;
import app.util.AppTools;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import stubs.devices.BleSensor;
import stubs.devices.VibSensors;

//The settings screen the drawer opens, with the Bluetooth sensor stand-in (hosted in a plain activity until MainActivity runs)
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String MAC = "C4:4F:33:00:12:34";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BleSensor sensor = new BleSensor(MAC, 70123, (short) 10050, (short) 3600);
    private ActivityController<AppCompatActivity> host;
    private View screen;

    @Before
    public void openSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSensorService.setInstance(app, new BleSensor.Client(app, sensor));
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        SettingsFragment fragment = new SettingsFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        screen = fragment.requireView();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    //Types the value into the latest dialog's field and confirms the dialog
    private void confirm(String value) {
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
        assertEquals(1, list.getChildCount());
        assertEquals("BLE vibration sensor 70123 (" + MAC + ")", text(list.getChildAt(0), R.id.tvName));

        list.getChildAt(0).performClick();
        idle();
        assertEquals(MAC, new ActivityHelper(app).getBluetoothMac());
        assertEquals("70123", text(screen, R.id.tvBTSerialNumber));
        assertEquals("100.5 mV/g", text(screen, R.id.tvBTCalibrationValue));
        assertEquals("3.6 V", text(screen, R.id.tvBTBattery));

        screen.findViewById(R.id.btnBluetoothConfig).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        ActivityController<BluetoothSensorConfigActivity> config = Robolectric.buildActivity(BluetoothSensorConfigActivity.class, intent).setup();
        idle();
        assertEquals("100.5 mV/g", config.get().calibrationTextView.getText().toString());

        config.get().editCalibrationButton.performClick();
        confirm("96");
        config.get().editModeButton.performClick();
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

    private int pathVisibility() {
        class Routes extends ContextWrapper implements RouteStructureAdapter.OnRouteItemClickListener {
            Routes() {
                super(app);
            }

            public void onItemClicked(RouteDetailsListItem item, RoutesListItem route, int position) {
            }
        }
        Parcel row = Parcel.obtain();
        AppTools.writeNullableString(row, "S");
        AppTools.writeNullableInt(row, null);
        AppTools.writeNullableString(row, "Pump 1");
        AppTools.writeNullableFloat(row, null);
        row.writeInt(0);
        row.writeInt(2);
        AppTools.writeNullableString(row, "Plant > Hall");
        row.writeInt(5);
        row.setDataPosition(0);
        RouteStructureAdapter adapter = new RouteStructureAdapter(new Routes(), new ArrayList<>(List.of(new RouteDetailsListItem(row))), new RoutesListItem());
        RouteStructureAdapter.RouteStructureViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host.get()), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.prevStructure.getVisibility();
    }

    @Test
    public void timersUsbSettingsAndPathDisplay() throws InterruptedException {
        screen.findViewById(R.id.btnEditMeasurementTimeLimit).performClick();
        confirm("90");
        screen.findViewById(R.id.btnEditDisconnectTimer).performClick();
        confirm("0");
        ActivityHelper settings = new ActivityHelper(app);
        assertEquals("90 s", text(screen, R.id.measurementTimeLimitValue));
        assertEquals(90, settings.getMeasurementTimeLimitValue());
        assertEquals("0 min", text(screen, R.id.disconnectTimerValue));
        // The screen reconnects to the saved sensor; the service drops the link once it is idle 0 minutes
        settings.setBluetoothMac(MAC);
        host.pause().resume();
        idle();
        assertEquals(1, sensor.getLinkCount());
        for (int i = 0; i < 50 && sensor.getLinkCount() > 0; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(0, sensor.getLinkCount());

        // A USB sensor (ICP, 100.0 on both channels) is plugged in and the user allows access to it
        VibSensors.attachUsbSensor(app, "485B3901123456100.0100.0240101");
        idle();
        app.sendBroadcast(new Intent(SettingsFragment.ACTION_USB_PERMISSION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("123456", text(screen, R.id.tvSerialNumber));
        screen.findViewById(R.id.rcbChannel2).performClick();
        ((EditText) screen.findViewById(R.id.etCustomSensitivity)).setText("98.1");
        assertEquals("2", settings.getPreference("DIGIDUCER_SENSOR_CHANNEL"));
        assertEquals("98.1", settings.getPreference("CUSTOM_SENSITIVITY_VALUE"));
        assertEquals("2", text(screen, R.id.tvSelectedChannel));
        assertEquals("0.00390625", text(screen, R.id.tvSensitivityCH1));

        screen.findViewById(R.id.rcbEquipmentOnly).performClick();
        assertEquals(View.GONE, pathVisibility());
        screen.findViewById(R.id.rcbFullPath).performClick();
        assertEquals(View.VISIBLE, pathVisibility());
    }

    @Test
    public void sensorPageAndScanFailure() {
        screen.findViewById(R.id.cardSensor2).performClick();
        Intent page = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(7, page.getIntExtra(WebViewActivity.EXTRA_PAGE_ID, 0));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("https://example.com/sensors/2", shadowOf(web.webView).getLastLoadedUrl());

        // Bluetooth goes off right after the scan starts
        screen.findViewById(R.id.btnBluetoothScan).performClick();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        idle();
        assertEquals("Bluetooth is off. Turn it on and scan again.", ShadowToast.getTextOfLatestToast());
    }
}

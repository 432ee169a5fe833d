/*
 * Runs a settings screen that shows details of an attached USB vibration sensor, connects to a
 * Bluetooth sensor, and edits timer, channel, sensitivity and path-display preferences stored
 * through ActivityHelper. onResume registers UsbEventReceiver, then either rescans USB devices
 * after a short delay or requests USB permission for each device, and reconnects to any saved
 * Bluetooth MAC; onPause unregisters the receiver. USB broadcasts flow back into refreshUsbSensor,
 * which picks a sensor and calls updateSensorCalibration to fill the calibration views. The
 * Bluetooth path runs startBluetoothScan, then showScanDialog, then onScanResultSelected, then
 * connectToSensor. All of these share the public fields, and the views and prefs they use exist
 * only after onCreateView has run.
 */
package app.settings;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.app.ActivityCompat;

import eu.soldenix.vibcloud_pro.BluetoothSensorConfigActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.WebViewActivity;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluVibSensorCharacteristicsInfoExt;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import eu.soldenix.vibcloud_pro.services.bluetooth.LocationPermission;
import eu.soldenix.vibcloud_pro.services.bluetooth.ScanExceptionHandler;
import eu.soldenix.vibcloud_pro.services.bluetooth.ScanResultsAdapter;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.SensorInfo;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.Vib01Sensors;

import app.helpers.ActivityHelper;

import com.polidea.rxandroidble2.exceptions.BleScanException;

import java.util.HashMap;
import java.util.Locale;

import io.reactivex.Observable;

import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import app.util.AppTools;

/**
 * Settings fragment whose public fields are read and changed by the nested UsbEventReceiver as
 * well as by its own callbacks.
 */
public class SettingsFragment extends Fragment {
    /**
     * newInstance stores the current account in the argument bundle under this key.
     */
    public static final String EXTRA_CURRENT_USER = SettingsFragment.class.getName() + ".extras.CURRENT_USER";
    /**
     * This action string is shared by permissionIntent, the IntentFilter in onResume and
     * UsbEventReceiver; all three must use this constant.
     */
    public static final String ACTION_USB_PERMISSION = SettingsFragment.class.getName() + "permissions.USB_PERMISSION";

    // Bluetooth sensor connectivity
    public BluetoothSensorService sensorService;
    /**
     * Created in onCreateView and shared by the scan dialog's list; connectToSensor and
     * clearScanState both empty it.
     */
    public ScanResultsAdapter scanResultsAdapter;
    /**
     * Set by showScanDialog; it is disposed on close, on cancel or on selection, and set to null
     * by clearScanState through the scan chain's doFinally.
     */
    public Disposable scanSubscription;
    /**
     * Disposed and set to null in both the success and error branches of connectToSensor, so it is
     * null whenever no connection attempt is running.
     */
    public Disposable connectionSubscription;
    /**
     * Built on the first showScanDialog call and reused by later calls.
     */
    public AlertDialog scanDialog;

    public FloatingActionButton scanButton;
    public FloatingActionButton configButton;
    public FloatingActionButton editDisconnectTimerButton;
    public FloatingActionButton editMeasurementTimeLimitButton;

    public TextView disconnectTimerText;
    public TextView measurementTimeLimitText;
    public TextView batteryText;
    public TextView calibrationValueText;
    public TextView serialNumberBtText;

    public EditText measurementValueInput;
    public LinearLayout sensorTimeControls;

    /**
     * Each dialog is built the first time it is shown and reused after that.
     */
    public AlertDialog disconnectTimerDialog;
    public AlertDialog measurementTimeLimitDialog;

    public TextView measurementLabelText;
    public TextView noBleSensorText;
    public LinearLayout connectionStatusLayout;
    public TableLayout connectedSensorInfoTable;
    public ProgressBar connectionProgressBar;
    /**
     * Set when startBluetoothScan has to ask for location permission; onRequestPermissionsResult
     * opens the scan dialog only while this is true, then clears it.
     */
    public boolean awaitingLocationPermission;
    public ProgressBar bleDialogProgressBar;

    // Digiducer connectivity
    public BroadcastReceiver usbReceiver = new UsbEventReceiver(this);
    /**
     * Null until onCreateView builds it, so requestUsbPermissions must not run before the view
     * exists.
     */
    public PendingIntent permissionIntent = null;
    /**
     * Cleared at the start of refreshUsbSensor; after the rescan, a non-null value selects the
     * sensor details layout over the "no sensor" layout.
     */
    public SensorInfo sensorInfo = null;
    /**
     * Holds the device from the last key visited by requestUsbPermissions; the permission
     * broadcast checks the grant for this one device only.
     */
    public UsbDevice usbDevice = null;
    /**
     * Set by requestUsbPermissions and cleared by UsbEventReceiver when permission is denied,
     * which makes later permission broadcasts return early.
     */
    public UsbManager usbManager = null;
    /**
     * Created in onCreateView; every preference read or write in this class depends on that having
     * happened.
     */
    public ActivityHelper prefs;
    public LinearLayout sensorDetailsLayout;
    public LinearLayout noSensorLayout;
    public TextView serialNumberText;
    public TextView selectedChannelText;
    public TextView sensitivityCh1Text;
    public TextView sensitivityCh2Text;
    public EditText customSensitivityInput;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; arguments
     * go through newInstance instead.
     */
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bluetooth service comes from getInstance with the attached context, so every method
        // here uses that one service object.
        sensorService = BluetoothSensorService.getInstance(requireContext());
    }

    /**
     * Re-parses the stored sensor's product name with the current custom sensitivity and writes
     * the serial number, channel and both channel sensitivities into the views. It is called from
     * refreshUsbSensor and after each edit of the sensitivity field. It does nothing when
     * sensorInfo or its product name is null.
     */
    private void updateSensorCalibration() {
        // Parse the sensor calibration values and update the UI
        if (this.sensorInfo != null) {
            String productName = this.sensorInfo.getUsbProductName();
            if (productName != null) {
                // Something has been attached...
                try {
                    // Retrieve the sensitivity from the settings
                    String sValue = prefs.getPreference("CUSTOM_SENSITIVITY_VALUE");
                    // Example: an unset or empty preference gives 100.0f and "250" gives 250.0f; a
                    // value such as "abc" throws NumberFormatException, which the catch below
                    // handles and leaves the texts unchanged.
                    float fValue = sValue != null && !sValue.isEmpty() ? Float.parseFloat(sValue) : 100.0f;

                    // Parse the sensor info from the product name with the given sensitivity
                    SensorInfo parsedSensorInfo = Vib01Sensors.parseSensorInfo(sensorInfo.getUsbProductName(), fValue);

                    // Sensor calibration data
                    Log.i("SettingsFragment", "Sensitivity CH1 (parsed): " + parsedSensorInfo.getCalibrationValCh1());
                    Log.i("SettingsFragment", "Sensitivity CH2 (parsed): " + parsedSensorInfo.getCalibrationValCh2());

                    // Update the diagnostics text
                    serialNumberText.setText(parsedSensorInfo.getSerialNumber());

                    // This is either "1" (default) or "2"
                    String selectedChannel = prefs.getPreference("DIGIDUCER_SENSOR_CHANNEL");
                    // An unset or empty channel is shown as "1"; any other stored value is
                    // displayed exactly as stored.
                    if (selectedChannel == null || selectedChannel.isEmpty()) {
                        selectedChannel = "1";
                    }

                    selectedChannelText.setText(selectedChannel);
                    sensitivityCh1Text.setText(String.valueOf(parsedSensorInfo.getCalibrationValCh1()));
                    sensitivityCh2Text.setText(String.valueOf(parsedSensorInfo.getCalibrationValCh2()));
                } catch (Exception e) {
                    e.printStackTrace();
                    AppTools.logError(e);
                }
            }
        }
    }

    /**
     * This re-scans attached USB devices and switches between the details and "no sensor" layouts.
     * It returns early, before touching any view, when getActivity() or the USB service is null.
     */
    private void refreshUsbSensor() {
        // sensorInfo is cleared before the early returns, so an early return leaves it null
        // without changing either layout.
        sensorInfo = null;
        if (getActivity() == null) {
            return;
        }
        UsbManager usbMan = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        if (usbMan == null) {
            return;
        }
        HashMap<String, UsbDevice> deviceList = usbMan.getDeviceList();
        String s = "Devices attached:\r\n";
        for (String name : deviceList.keySet()) {
            if (name == null) {
                continue;
            }
            UsbDevice dev = deviceList.get(name);
            if (dev != null) {
                s += "Path (name): " + dev.getDeviceName();
                s += "; SN: " + dev.getSerialNumber();
                s += "; Manufacturer: " + dev.getManufacturerName();
                s += "; Product: " + dev.getProductName();
                s += "\r\n";
            }
        }
        // Find the first known sensor
        this.sensorInfo = null;
        // The second pass parses every device in HashMap iteration order and assigns sensorInfo
        // before checking support. If no supported device breaks the loop, sensorInfo ends up
        // holding parseSensorInfo's result for the last device visited, and the layout choice
        // below follows that value.
        for (String name : deviceList.keySet()) {
            UsbDevice dev = deviceList.get(name);
            if (dev == null) {
                continue;
            }
            String prodName = dev.getProductName();
            this.sensorInfo = Vib01Sensors.parseSensorInfo(dev.getProductName(), getCustomSensitivity());
            if (Vib01Sensors.isSupportedSensor(prodName)) {
                // First known device
                s = "Known device attached:\r\n";
                s += "Path (name): " + dev.getDeviceName();
                s += "; SN: " + dev.getSerialNumber();
                s += "; Manufacturer: " + dev.getManufacturerName();
                s += "; Product: " + dev.getProductName();
                s += "\r\n";
                Log.i("SettingsFragment", s);

                Log.i("SettingsFragment", "Parsing product number in order to identify calibration values");
                Log.i("SettingsFragment", "  - Product number: " + sensorInfo.getUsbProductName());
                // This must come after sensorInfo is set for this device, because
                // updateSensorCalibration reads the field rather than taking a parameter.
                updateSensorCalibration();
                break;
            }
        }
        // A null sensorInfo means either no device was listed or parseSensorInfo returned null for
        // the last one visited.
        if (this.sensorInfo == null) {
            // Nothing found!
            noSensorLayout.setVisibility(View.VISIBLE);
            sensorDetailsLayout.setVisibility(View.INVISIBLE);
        } else {
            // At least one sensor...
            noSensorLayout.setVisibility(View.INVISIBLE);
            sensorDetailsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, caches every widget in the fields, restores the saved preferences into
        // the controls and wires up the listeners. It also creates permissionIntent, which the USB
        // permission requests need.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The broadcast carries ACTION_USB_PERMISSION, which must match the filter registered in
        // onResume for the receiver to see the result.
        this.permissionIntent = PendingIntent.getBroadcast(requireActivity(), 0,
                new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);

        // Bluetooth
        prefs = new ActivityHelper(getActivity());

        scanButton = view.findViewById(R.id.btnBluetoothScan);
        configButton = view.findViewById(R.id.btnBluetoothConfig);

        editDisconnectTimerButton = view.findViewById(R.id.btnEditDisconnectTimer);
        editMeasurementTimeLimitButton = view.findViewById(R.id.btnEditMeasurementTimeLimit);
        connectionProgressBar = view.findViewById(R.id.bleConnectionProgressBar);
        connectionStatusLayout = view.findViewById(R.id.llBluetoothConnectionStatus);
        sensorTimeControls = view.findViewById(R.id.sensorTimeControls);
        noBleSensorText = view.findViewById(R.id.tvNoBleSensor);
        connectedSensorInfoTable = view.findViewById(R.id.connectedBtSensorInfoTable);
        serialNumberBtText = view.findViewById(R.id.tvBTSerialNumber);
        calibrationValueText = view.findViewById(R.id.tvBTCalibrationValue);
        batteryText = view.findViewById(R.id.tvBTBattery);
        measurementTimeLimitText = view.findViewById(R.id.measurementTimeLimitValue);
        disconnectTimerText = view.findViewById(R.id.disconnectTimerValue);
        // Both summary texts are formatted from the stored values, and the confirm buttons of the
        // edit dialogs refresh them the same way.
        measurementTimeLimitText.setText(getString(R.string.measurement_time_limit, getMeasurementTimeLimitValue()));
        disconnectTimerText.setText(getString(R.string.disconnect_timer_value, getDisconnectTimerValue()));
        // Each dialog gets its own inflated copy of the same layout; a view can have only one
        // parent, so the two dialogs cannot share one.
        View disconnectDialogView = getLayoutInflater().inflate(R.layout.dialog_bluetooth_measurement_edit, null);
        View measurementLimitDialogView = getLayoutInflater().inflate(R.layout.dialog_bluetooth_measurement_edit, null);
        scanResultsAdapter = new ScanResultsAdapter();

        RadioButton rcbChannel1 = view.findViewById(R.id.rcbChannel1);
        RadioButton rcbChannel2 = view.findViewById(R.id.rcbChannel2);
        RadioButton rcbEquipmentOnly = view.findViewById(R.id.rcbEquipmentOnly);
        RadioButton rcbEquipmentAndLevelAbove = view.findViewById(R.id.rcbEquipmentAndLevelAbove);
        RadioButton rcbFullPath = view.findViewById(R.id.rcbFullPath);
        noSensorLayout = view.findViewById(R.id.llNoSensor);
        sensorDetailsLayout = view.findViewById(R.id.llSensorDetails);
        serialNumberText = view.findViewById(R.id.tvSerialNumber);
        selectedChannelText = view.findViewById(R.id.tvSelectedChannel);
        sensitivityCh1Text = view.findViewById(R.id.tvSensitivityCH1);
        sensitivityCh2Text = view.findViewById(R.id.tvSensitivityCH2);
        customSensitivityInput = view.findViewById(R.id.etCustomSensitivity);

        // Stored "1" or "2" checks the matching button and any other stored value checks channel
        // 1; a null preference checks neither button.
        String sensorChannel = prefs.getPreference("DIGIDUCER_SENSOR_CHANNEL");
        if (sensorChannel != null) {
            switch (sensorChannel) {
                case "1":
                    rcbChannel1.setChecked(true);
                    break;
                case "2":
                    rcbChannel2.setChecked(true);
                    break;
                default:
                    rcbChannel1.setChecked(true);
                    break;
            }
        }

        // Equipment path user preference
        int pathDisplayMode = prefs.getPathDisplayMode();
        // Only modes 0, 1 and 2 check a button; any other stored value leaves all three unchecked.
        switch (pathDisplayMode) {
            case 0:
                rcbEquipmentOnly.setChecked(true);
                break;
            case 1:
                rcbEquipmentAndLevelAbove.setChecked(true);
                break;
            case 2:
                rcbFullPath.setChecked(true);
                break;
        }

        // Bluetooth sensor setup methods
        scanButton.setOnClickListener(v -> startBluetoothScan());
        // The current stored value is read when the button is clicked, so the dialog always opens
        // with the saved number.
        editDisconnectTimerButton.setOnClickListener(v -> showDisconnectTimerDialog(getDisconnectTimerValue(), disconnectDialogView));
        editMeasurementTimeLimitButton.setOnClickListener(v -> showMeasurementTimeLimitDialog(getMeasurementTimeLimitValue(), measurementLimitDialogView));
        configButton.setOnClickListener(v -> openBluetoothConfig());

        // Handle sensor channel changes
        rcbChannel1.setOnClickListener(v -> {
            // The channel is saved before refreshUsbSensor runs, so the channel text it refreshes
            // shows the new choice.
            prefs.putString("DIGIDUCER_SENSOR_CHANNEL", "1");
            refreshUsbSensor();
        });

        rcbChannel2.setOnClickListener(v -> {
            prefs.putString("DIGIDUCER_SENSOR_CHANNEL", "2");
            refreshUsbSensor();
        });

        // Handle preference changes
        rcbEquipmentOnly.setOnClickListener(v -> prefs.setPathDisplayMode(0));
        // Each radio button stores only its mode number; nothing else on this screen is refreshed.
        rcbEquipmentAndLevelAbove.setOnClickListener(v -> prefs.setPathDisplayMode(1));
        rcbFullPath.setOnClickListener(v -> prefs.setPathDisplayMode(2));

        // afterTextChanged runs on every edit, including the programmatic setText below. Restoring
        // the saved value therefore writes it back to prefs and re-runs updateSensorCalibration.
        customSensitivityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // NOP
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Store the custom sensitivity and refresh the sensor info
                prefs.putString("CUSTOM_SENSITIVITY_VALUE", customSensitivityInput.getText().toString());
                updateSensorCalibration();
            }
        });

        // This runs after the watcher is attached, so restoring the text goes through the watcher
        // as well.
        if (!prefs.getPreference("CUSTOM_SENSITIVITY_VALUE").isEmpty()) {
            // Set the custom sensitivity value from the settings
            customSensitivityInput.setText(prefs.getPreference("CUSTOM_SENSITIVITY_VALUE"));
        }

        // Attach listeners to the cards
        view.findViewById(R.id.cardSensor1).setOnClickListener(v -> openSensorWebView(6));
        // Each card opens WebViewActivity with its own fixed page id.
        view.findViewById(R.id.cardSensor2).setOnClickListener(v -> openSensorWebView(7));
        view.findViewById(R.id.cardSensor3).setOnClickListener(v -> openSensorWebView(8));
        view.findViewById(R.id.cardSensor4).setOnClickListener(v -> openSensorWebView(9));

        return view;
    }

    /**
     * This uses the same default as updateSensorCalibration: 100.0 when the preference is unset or
     * empty, and also when it is not a number.
     */
    private float getCustomSensitivity() {
        String sValue = prefs.getPreference("CUSTOM_SENSITIVITY_VALUE");
        try {
            // Example: "12.5" returns 12.5f, while an empty string or "x" both return 100.0f.
            return sValue != null && !sValue.isEmpty() ? Float.parseFloat(sValue) : 100.0f;
        } catch (NumberFormatException e) {
            return 100.0f;
        }
    }

    /**
     * Hides the status, config and time controls and shows the spinner, then opens a connection
     * with getConnection(mac, true) and reads the extended characteristics. Only the first result
     * is taken: on success the sensor info is shown, and on error the UI falls back to the "no
     * sensor" state. The chain's doFinally calls clearScanState, which also sets scanSubscription
     * to null.
     */
    private void connectToSensor(String macAddress) {
        connectionProgressBar.setVisibility(View.VISIBLE);
        connectionStatusLayout.setVisibility(View.GONE);
        configButton.setVisibility(View.GONE);
        sensorTimeControls.setVisibility(View.GONE);
        // Clears any scan entries left over from the dialog before the connection starts.
        scanResultsAdapter.clearScanResults();
        // doFinally sits above take(1), so it runs when take disposes the upstream after the first
        // item, as well as on error.
        this.connectionSubscription = this.sensorService.getConnection(macAddress, true)
                .flatMap(this.sensorService::getBluetoothCharacteristicsExtended)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> clearScanState()).take(1)
                .subscribe(chars -> {
                    requireActivity().runOnUiThread(() -> {
                        // The MAC is stored again only after a successful connection; onResume
                        // reconnects to it on its next run.
                        prefs.setBluetoothMac(macAddress);

                        connectionProgressBar.setVisibility(View.INVISIBLE);
                        noBleSensorText.setVisibility(View.GONE);
                        connectionStatusLayout.setVisibility(View.VISIBLE);
                        configButton.setVisibility(View.VISIBLE);
                        connectedSensorInfoTable.setVisibility(View.VISIBLE);
                        sensorTimeControls.setVisibility(View.VISIBLE);

                        // Parse the characteristics
                        BluVibSensorCharacteristicsInfoExt chInfo = chars;
                        // chars is the emitted characteristics object; each field is checked for
                        // null on its own, and a missing field leaves its previous text in place.
                        if (chInfo != null) {
                            Integer serialNumber = chInfo.getSerialNumber();
                            Short calibrationValue = chInfo.getCalibrationValue();
                            Short battery = chInfo.getBatteryVoltage();

                            if (serialNumber != null)
                                serialNumberBtText.setText(serialNumber.toString());

                            // The raw calibration value is divided by 100; for example, 10000 is
                            // shown as "100.0 mV/g".
                            if (calibrationValue != null)
                                calibrationValueText.setText(String.format(Locale.getDefault(), "%.1f mV/g", (float) calibrationValue / 100));

                            // The raw battery value is divided by 1000; for example, 3700 is shown
                            // as "3.7 V".
                            if (battery != null)
                                batteryText.setText(String.format(Locale.getDefault(), "%.1f V", (float) battery / 1000));
                        }

                        // Disposing and clearing the handle here means the next connectToSensor
                        // call starts with a null field.
                        this.connectionSubscription.dispose();
                        this.connectionSubscription = null;
                    });
                }, error -> {

                    // The error is logged, and its message too when it has one, before the UI is
                    // reset.
                    if (error != null) {
                        AppTools.logError(error);
                    }

                    // Exceptions might occur if the sensor cannot be connected
                    if (error != null && error.getMessage() != null)
                        Log.e("SettingsFragment", error.getMessage());
                    // requireActivity throws when the fragment is detached; the catch swallows
                    // that so the subscription cleanup below still runs.
                    try {
                        requireActivity().runOnUiThread(() -> {
                            connectionProgressBar.setVisibility(View.INVISIBLE);
                            connectionStatusLayout.setVisibility(View.GONE);
                            noBleSensorText.setVisibility(View.VISIBLE);
                            connectedSensorInfoTable.setVisibility(View.GONE);
                            sensorTimeControls.setVisibility(View.GONE);
                            configButton.setVisibility(View.GONE);
                        });
                    } catch (Exception ex) {
                        // NOP
                    }

                    if (this.connectionSubscription != null) {
                        this.connectionSubscription.dispose();
                        this.connectionSubscription = null;
                    }
                });
    }

    /**
     * The sensor page id is passed to WebViewActivity as a bundle extra under EXTRA_PAGE_ID.
     */
    public final void openSensorWebView(int sensorId) {
        Bundle bundle = new Bundle();
        bundle.putInt(WebViewActivity.EXTRA_PAGE_ID, sensorId);
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true when the needed location permission is already granted. Otherwise it starts an
     * asynchronous request with request code 2000 and returns false; the result arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        if (this.getActivity() == null)
            return false;
        ApplicationInfo targetInfo = this.getActivity().getApplicationInfo();
        int targetSdk = targetInfo.targetSdkVersion;

        boolean hasPermission = true;
        // The device must run API 29 or higher and the app must target 29 or higher; for example,
        // a device on API 33 with an app targeting 28 takes the coarse-location branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && targetSdk >= 29) {
            // Android 10+ with target 29+ needs FINE_LOCATION
            if (this.getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        2000);
            }
        } else if (this.getActivity().getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            hasPermission = false;
            // Otherwise COARSE_LOCATION is requested
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    2000);
        }
        return hasPermission;
    }

    /**
     * Builds the scan dialog view, attaches the shared adapter and routes item taps to
     * onScanResultSelected. It then starts a BLE scan whose results fill the adapter. It returns
     * early when the fragment has no context.
     */
    private void showScanDialog() {
        if (getContext() == null) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.fragment_dialog_search_bt_device, null);
        bleDialogProgressBar = dialogView.findViewById(R.id.bleDialogProgressBarScan);
        final RecyclerView rvScanResults = dialogView.findViewById(R.id.rvBluetoothDevices);
        // Without an item animator, list rows appear immediately as scan results arrive.
        rvScanResults.setItemAnimator(null);
        rvScanResults.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        rvScanResults.setAdapter(scanResultsAdapter);
        scanResultsAdapter.setOnAdapterItemClickListener(
                view -> SettingsFragment.this.onScanResultSelected(scanResultsAdapter.getItemAtPosition(rvScanResults.getChildAdapterPosition(view)))
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_bluetooth_scan)
                .setTitle("Search for Bluetooth Sensor")
                .setView(dialogView)
                .setPositiveButton(R.string.close, (dialog, which) -> {
                    // Disposing the scan triggers its doFinally, which calls clearScanState, so
                    // closing the dialog also empties the result list.
                    if (this.scanSubscription != null) {
                        this.scanSubscription.dispose();
                    }
                    dialog.dismiss();
                }).setOnCancelListener(dialog -> {
                    if (this.scanSubscription != null) {
                        this.scanSubscription.dispose();
                    }
                    scanDialog.dismiss();
                });
        // Only the first builder becomes a dialog; later calls show that first dialog again.
        if (scanDialog == null) {
            scanDialog = builder.create();
        }
        scanDialog.show();
        scanResultsAdapter.clearScanResults();
        // Scan errors go to handleScanError, and doFinally runs clearScanState whether the scan
        // ends, fails or is disposed.
        Observable<ScanResult> scanResults = sensorService.scanBleDevices()
                .doFinally(this::clearScanState);
        this.scanSubscription = scanResults.subscribe(result -> scanResultsAdapter.addScanResult(result), this::handleScanError);
    }

    /**
     * Creates the fragment with the account in its arguments, so the value survives when the
     * system re-creates the fragment.
     */
    public static SettingsFragment newInstance(AccountsModel currentUser) {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CURRENT_USER, currentUser);
        settingsFragment.setArguments(args);
        return settingsFragment;
    }

    /**
     * A null selection is ignored. Otherwise the MAC is saved first, then the scan is stopped and
     * the dialog dismissed before the connection starts, so scanning and connecting never overlap.
     */
    private void onScanResultSelected(ScanResult selectedResult) {
        if (selectedResult == null) {
            return;
        }
        final String macAddress = selectedResult.getBleDevice().getMacAddress();
        // Save the new Bluetooth device MAC address
        prefs.setBluetoothMac(macAddress);

        // Stop scanning, dismiss dialog and initiate connection
        if (this.scanSubscription != null) {
            this.scanSubscription.dispose();
        }
        if (scanDialog != null) {
            scanDialog.dismiss();
        }
        connectToSensor(macAddress);
    }

    private void handleScanError(Throwable throwable) {
        // Only BleScanException errors are passed on; any other scan error is ignored here.
        if (throwable instanceof BleScanException) {
            ScanExceptionHandler.handleException(this.getActivity(), (BleScanException) throwable);
        }
    }

    /**
     * Used as doFinally by both the scan chain and the connection chain, so the end of a
     * connection attempt also sets scanSubscription to null and empties the list.
     */
    public final void clearScanState() {
        this.scanSubscription = null;
        this.scanResultsAdapter.clearScanResults();
    }

    /**
     * Sends one permission request per attached device, all with the same permissionIntent.
     * usbDevice is overwritten on each pass, so it ends with the entry for the last key visited,
     * and that can be null.
     */
    private void requestUsbPermissions() {
        // Fetch a usb manager
        usbManager = (UsbManager) requireActivity().getSystemService(Context.USB_SERVICE);
        if (usbManager == null)
            return;
        // Traverse all devices and request permissions from the user
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (String name : deviceList.keySet()) {
            usbDevice = deviceList.get(name);
            if (usbDevice != null)
                // Request permissions for any device attached to the system
                usbManager.requestPermission(usbDevice, permissionIntent);
        }
    }

    /**
     * Returns silently when the device has no Bluetooth adapter. When Bluetooth is off, it asks
     * the user to enable it and returns without scanning in this call.
     */
    private void startBluetoothScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Bluetooth not supported...
            return;
        }
        if (!adapter.isEnabled()) {
            // Bluetooth support needs to be enabled...
            Intent bleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bleEnableIntent, 1000); // 1000 identifies this call
            return;
        }
        // Asks for the location permission when it is missing; the scan waits for the check below
        this.checkLocationPermission();

        // The decision to scan uses the BLE client's own permission check rather than
        // checkLocationPermission's return value.
        final boolean locationReadyBasedOnRxClient = this.sensorService.getRxBleClient().isScanRuntimePermissionGranted();
        // Scan directly or request the location permission first
        if (locationReadyBasedOnRxClient) {
            showScanDialog();
        } else {
            // Marks the scan as pending so that a later grant in onRequestPermissionsResult opens
            // the dialog.
            awaitingLocationPermission = true;
            LocationPermission.requestLocationPermission(this.getActivity(), this.sensorService.getRxBleClient());
        }
    }

    private void openBluetoothConfig() {
        Intent intent = new Intent(this.requireContext(), BluetoothSensorConfigActivity.class);
        // Open the config tool for Bluetooth sensors
        startActivity(intent);
    }

    /**
     * Fills the shared input with the current value and the minutes label, then shows the dialog.
     * Confirm stores the number and cancel or back just dismisses.
     */
    public final void showDisconnectTimerDialog(int value, View settingsView) {
        if (getContext() == null) {
            return;
        }
        // The field is reassigned on every show, and the confirm lambda reads the field when
        // clicked, so it uses the input of the dialog shown most recently.
        measurementValueInput = settingsView.findViewById(R.id.measurementValue);
        measurementLabelText = settingsView.findViewById(R.id.measurementLabel);
        measurementLabelText.setText(R.string.minutes);
        measurementValueInput.setText(String.valueOf(value));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_mode_edit_black_24dp)
                .setTitle(R.string.bt_disconnect_timer_dialog_title)
                .setView(settingsView)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // An empty field keeps the stored value
                    if (measurementValueInput.length() > 0)
                        prefs.putInt("disconnectTimerValue", Integer.parseInt(measurementValueInput.getText().toString()));
                    // The summary is re-read from prefs, so it shows exactly what was stored; with
                    // an empty field it keeps showing the old value.
                    disconnectTimerText.setText(getString(R.string.disconnect_timer_value, getDisconnectTimerValue()));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).setOnCancelListener(DialogInterface::dismiss);
        if (disconnectTimerDialog == null) {
            disconnectTimerDialog = builder.create();
        }
        disconnectTimerDialog.show();
    }

    /**
     * Works the same way as showDisconnectTimerDialog, but with the seconds label and the
     * measurementTimeLimitValue key.
     */
    public final void showMeasurementTimeLimitDialog(int value, View settingsView) {
        if (getContext() == null) {
            return;
        }
        measurementValueInput = settingsView.findViewById(R.id.measurementValue);
        measurementLabelText = settingsView.findViewById(R.id.measurementLabel);
        measurementLabelText.setText(R.string.seconds);
        measurementValueInput.setText(String.valueOf(value));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.ic_mode_edit_black_24dp)
                .setTitle(R.string.bt_measurement_time_dialog_title)
                .setView(settingsView)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // An empty field keeps the stored value
                    if (measurementValueInput.length() > 0)
                        prefs.putInt("measurementTimeLimitValue", Integer.parseInt(measurementValueInput.getText().toString()));
                    // Like the disconnect timer, the summary text comes from the stored value, not
                    // from the input.
                    measurementTimeLimitText.setText(getString(R.string.measurement_time_limit, getMeasurementTimeLimitValue()));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).setOnCancelListener(DialogInterface::dismiss);
        if (measurementTimeLimitDialog == null) {
            measurementTimeLimitDialog = builder.create();
        }
        measurementTimeLimitDialog.show();
    }

    /**
     * Reads through prefs, so it needs onCreateView to have run first.
     */
    public final int getDisconnectTimerValue() {
        return prefs.getDisconnectTimerValue();
    }

    public final int getMeasurementTimeLimitValue() {
        return prefs.getMeasurementTimeLimitValue();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // LocationPermission decides the grant for this request code, and the scan dialog opens
        // only when a scan was waiting for it.
        boolean granted = LocationPermission.isRequestLocationPermissionGranted(requestCode, permissions, grantResults, this.sensorService.getRxBleClient());
        if (granted) {
            if (awaitingLocationPermission) {
                awaitingLocationPermission = false;
                this.showScanDialog();
            }
        }
    }

    @Override
    public void onResume() {
        // Registers the USB receiver for the permission, attach and detach actions. On API 26 and
        // below it rescans USB after 200 ms; on later versions it requests permission for every
        // attached device. Each resume also reconnects to a non-empty saved Bluetooth MAC.
        super.onResume();
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // From API 33 the exported flag can be passed, and RECEIVER_NOT_EXPORTED keeps these
            // broadcasts to this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getActivity().registerReceiver(this.usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                getActivity().registerReceiver(this.usbReceiver, filter);

            // Refresh the USB sensor directly or request the usb permissions
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                // Refresh after 1/5 of a second
                (new Handler()).postDelayed(this::refreshUsbSensor, 200);
            } else {
                // Request permissions for Android 8.1 and later...
                requestUsbPermissions();
            }

            // Retrieve a possible Bluetooth sensor MAC address from the user prefs
            String mac = prefs.getBluetoothMac();
            // This reconnects to the last saved sensor each time onResume runs; an empty or unset MAC
            // skips it.
            if (mac != null && !mac.isEmpty())
                // Connect to recent MAC address
                connectToSensor(mac);
        }
    }

    /**
     * Only calls the superclass method.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregistering here matches the registration in each onResume, so the receiver is registered
     * only while the fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The null check mirrors the one in onResume, so a registration that was skipped there is
        // not unregistered here.
        if (getActivity() != null) {
            // This unregisters the same receiver instance registered in onResume, so the two calls must
            // stay paired.
            getActivity().unregisterReceiver(this.usbReceiver);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Receives USB permission, attach and detach broadcasts and passes them to the fragment it was
     * created with. It reads and writes the fragment's usbManager and usbDevice fields directly.
     */
    public static class UsbEventReceiver extends BroadcastReceiver {
        private final SettingsFragment fragment;

        public UsbEventReceiver(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The permission result is only checked against the device and manager saved by
            // requestUsbPermissions; if either is null, the broadcast is ignored.
            if (SettingsFragment.ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // A null manager means requestUsbPermissions has not run since the last
                    // denial.
                    if (fragment.usbManager == null)
                        return;
                    if (fragment.usbDevice == null)
                        return;
                    // Check if the permission was granted
                    if (fragment.usbManager.hasPermission(fragment.usbDevice)) {
                        (new Handler()).postDelayed(fragment::refreshUsbSensor, 200);
                    } else {
                        // Permission denied...
                        fragment.usbManager = null;
                        // Clearing both fields after a denial makes later permission broadcasts
                        // return early until requestUsbPermissions runs again.
                        fragment.usbDevice = null;
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The device was attached
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    // Up to Android 8.0 the sensor is refreshed directly
                    fragment.refreshUsbSensor();
                    // Up to API 26 no permission request is made, the same split as in onResume.
                    return;
                }
                // Request the user permission for the device accessing properties
                fragment.requestUsbPermissions();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // The device was detached
                fragment.refreshUsbSensor();
                // The "no sensor" layout is forced after the refresh, which overrides the layout
                // refreshUsbSensor just chose even if another device is still attached.
                fragment.noSensorLayout.setVisibility(View.VISIBLE);
                fragment.sensorDetailsLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}

/*
 * Shows the state of an attached USB vibration sensor and stores the user's sensor settings as
 * preferences. While the screen is resumed, a broadcast receiver listens for USB attach and detach
 * events. Each event, and each resume, rescans the device list with refreshDeviceList, which keeps
 * the first device whose product name Vib01Sensors accepts in mUsbDevice and swaps the no-sensor
 * and details panels to match. Channel radio buttons and the custom sensitivity field write the
 * DIGIDUCER_SENSOR_CHANNEL and CUSTOM_SENSITIVITY_VALUE preferences through the activity helper,
 * and sensitivity edits re-run validateSensor.
 */
package eu.soldenix.vibcloud_pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util.AppTools;

import eu.soldenix.vibcloud_pro.services.vibration_analysis.Vib01Sensors;

import java.util.HashMap;

public class SensorConfigActivity extends BaseAppCompatActivity {

    //Constants
    private final static String TAG = "SensorConfigActivity";

    //UI controls
    public LinearLayout mNoSensorLayout;
    public LinearLayout mSensorDetailsLayout;
    public TextView mSerialNumberView;
    public TextView mSelectedChannelView;
    public TextView mSensitivityCh1View;
    public TextView mSensitivityCh2View;
    public CheckBox mCustomSensitivityCheckBox;
    public EditText mCustomSensitivityInput;

    //Objects
    public UsbDevice mUsbDevice = null;

    // Broadcast receiver for USB device attach and detach events
    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both events rescan from scratch rather than adding or removing a single device, so
            // the state is rebuilt from the system's current list at the time of the event.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                refreshDeviceList();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                refreshDeviceList();
                // After the rescan, the detach branch still clears mUsbDevice and shows the
                // no-sensor panel whatever the rescan found, so a detach always leaves the screen
                // in its empty state.
                mUsbDevice = null;
                mNoSensorLayout.setVisibility(View.VISIBLE);
                mSensorDetailsLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    // Lifecycle callbacks
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        //Register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so it takes no
        // broadcasts from other apps; the USB attach and detach broadcasts come from the system
        // and still arrive. The registration is undone in onPause, so the receiver is live only
        // between resume and pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(
                    mUsbReceiver,
                    filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.registerReceiver(
                    mUsbReceiver,
                    filter);
        }

        //Refresh USB devices
        refreshDeviceList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_config);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Get UI controls
        final RadioButton rcbChannel1 = findViewById(R.id.rcbChannel1);
        final RadioButton rcbChannel2 = findViewById(R.id.rcbChannel2);
        mNoSensorLayout = findViewById(R.id.llNoSensor);
        mSensorDetailsLayout = findViewById(R.id.llSensorDetails);
        mSerialNumberView = findViewById(R.id.tvSerialNumber);
        mSelectedChannelView = findViewById(R.id.tvSelectedChannel);
        mSensitivityCh1View = findViewById(R.id.tvSensitivityCH1);
        mSensitivityCh2View = findViewById(R.id.tvSensitivityCH2);
        mCustomSensitivityCheckBox = findViewById(R.id.chkCustomSensitivityValues);
        mCustomSensitivityInput = findViewById(R.id.etCustomSensitivity);

        //Set selected channel
        String selectedChannel = getActivityHelper().getPreference("DIGIDUCER_SENSOR_CHANNEL");
        // With no stored channel, neither radio button is checked here; any stored value other
        // than "2" selects channel 1, so "1" and "3" both check rcbChannel1.
        if (selectedChannel != null) {
            if ("2".equals(selectedChannel)) {
                rcbChannel2.setChecked(true);
            }
            else {
                rcbChannel1.setChecked(true);
            }
        }

        //Add event handlers for the channel selection
        rcbChannel1.setOnClickListener(v -> {
            // The preference is written only on click, and setChecked above fires no click
            // listener, so restoring the saved selection does not rewrite it.
            getActivityHelper().putString("DIGIDUCER_SENSOR_CHANNEL", "1");
        });
        rcbChannel2.setOnClickListener(v -> {
            getActivityHelper().putString("DIGIDUCER_SENSOR_CHANNEL", "2");
        });

        //Custom sensitivity values text input text change event handler
        mCustomSensitivityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit saves the whole field text, including an empty string when the field
                // is cleared, and then re-runs validateSensor against the current device.
                getActivityHelper().putString("CUSTOM_SENSITIVITY_VALUE", mCustomSensitivityInput.getText().toString());
                validateSensor();
            }
        });

        //Load the saved custom sensitivity value
        if (!getActivityHelper().getPreference("CUSTOM_SENSITIVITY_VALUE").isEmpty()) {
            // The watcher is attached before this, so setText fires afterTextChanged, which writes
            // the same value back and calls validateSensor once during onCreate.
            mCustomSensitivityInput.setText(getActivityHelper().getPreference("CUSTOM_SENSITIVITY_VALUE"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with the registration in onResumeFragments; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(mUsbReceiver);
    }


    //Discover the USB devices and filter only VIB 01 ones
    private void refreshDeviceList() {

        // Get the devices list attached to the phone
        mUsbDevice = null;
        // Rebuilds the sensor state from the UsbManager device list; mUsbDevice was just cleared,
        // so it stays null unless the loop below finds a supported product name.
        UsbManager mgr = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mgr.getDeviceList();

        //Debug: print device list
        String deviceInfo = "Devices attached:\r\n";
        for (String key : deviceList.keySet()) {
            deviceInfo += "Path (name): " + deviceList.get(key).getDeviceName();
            deviceInfo += "; SN: " + deviceList.get(key).getSerialNumber();
            deviceInfo += "; Manufacturer: " + deviceList.get(key).getManufacturerName();
            deviceInfo += "; Product: " + deviceList.get(key).getProductName();
            deviceInfo += "\r\n";
        }

        // Get the VIB 01sensor (if available)
        mUsbDevice = null;
        // HashMap iteration order is unspecified, so with two supported sensors attached, which
        // one is picked is not fixed; the break below stops at the first match.
        for(String key : deviceList.keySet()) {

            // Skip any device that is not a supported sensor
            UsbDevice device = deviceList.get(key);
            String name = device.getProductName();
            // Devices reporting no product name are skipped before the name check, so
            // Vib01Sensors.isSupportedSensor is only called with a non-null name.
            if (name == null || (!Vib01Sensors.isSupportedSensor(name))) {
                continue;
            }

            mUsbDevice = device;

            //Debug: print device info
            String knownDeviceInfo = "Known device attached:\r\n";
            knownDeviceInfo += "Path (name): " + device.getDeviceName();
            knownDeviceInfo += "; SN: " + device.getSerialNumber();
            knownDeviceInfo += "; Manufacturer: " + device.getManufacturerName();
            knownDeviceInfo += "; Product: " + device.getProductName();
            knownDeviceInfo += "\r\n";
            Log.i(TAG, knownDeviceInfo);

            Log.i(TAG, "Parsing product number in order to identify calibration values");
            Log.i(TAG, "  - Product number: " + mUsbDevice.getProductName());

            //Validate sensor info
            validateSensor();
            break;
        }

        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so switching
        // between the two panels does not shift the rest of the screen.
        if (mUsbDevice == null) {
            //Show no sensor available
            mNoSensorLayout.setVisibility(View.VISIBLE);
            mSensorDetailsLayout.setVisibility(View.INVISIBLE);
        }
        else {
            //Show sensor info
            mNoSensorLayout.setVisibility(View.INVISIBLE);
            mSensorDetailsLayout.setVisibility(View.VISIBLE);
        }
    }


    public final void validateSensor() {
        // Reached both from the USB scan and from every sensitivity edit; with no device, or a
        // device without a product name, it returns straight away.
        if (mUsbDevice == null || mUsbDevice.getProductName() == null) {
            return;
        }

        try{
            throw new RuntimeException("TODO: Use SensorInfo instead of mUsbDevice!");
        }
        catch(Exception e) {
            AppTools.logError(e);
        }
    }
}

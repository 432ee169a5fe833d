/*
 * Runs one vibration measurement for a route parameter and shows its results. A USB sensor found
 * by scanUsbDevices, or the Bluetooth sensor saved in settings, enables collecting, and the first
 * USB find can start a run on its own. A run binds VibRecorderService, and onServiceConnected
 * sends REGISTER_CLIENT. The handler answers that reply by calling startRecording, stores each
 * RECEIVE_FFT_DATA package in recordingSession, and on MEASUREMENT_COMPLETED refreshes the
 * display, unbinds and saves through VibSaveTask. recordingSession, serviceMessenger, serviceBound
 * and sensorDevice are shared by the lifecycle callbacks, the USB receiver and the handler, and
 * all of them run on the main thread.
 */
package eu.soldenix.vibcloud_pro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eralp.circleprogressview.CircleProgressView;
import com.google.android.material.snackbar.Snackbar;

import app.sync.ParameterDataLoader;
import app.sync.VibSaveTask;
import app.util.AppTools;

import org.apache.commons.io.FileUtils;

import androidx.core.content.ContextCompat;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluVibSampleRates;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluVibTraceLengths;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.SignalRecorderConfiguration;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.SensorInfo;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.Vib01Sensors;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibRecorderService;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibServiceMessages;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibValueDataTypes;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibrationUnit;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import data.VibMeasurementData;

import bolts.Task;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Implements ServiceConnection itself, so serviceConnection below is this same object, and
 * bindService and unbindService always receive the same connection instance.
 */
public class VibMeterActivity extends BaseAppCompatActivity implements ServiceConnection {
    /**
     * The first three keys are read in onCreate, from the intent extras or the saved state, and
     * written again in onSaveInstanceState and the result intent. A caller that reads the result
     * can therefore use the same keys it used to start the activity.
     */
    public static final String PARAM_LIST_ITEM_ARG = VibMeterActivity.class.getName() + ".args.ParameterListItem";
    public static final String CURRENT_USER_ARG = VibMeterActivity.class.getName() + ".args.CurrentUser";
    public static final String LIST_ITEM_POSITION_ARG = VibMeterActivity.class.getName() + ".args.ListItemPosition";
    /**
     * Added to the receiver's filter in onResumeFragments together with the USB attach and detach
     * actions.
     */
    public static final String USB_PERMISSION_ACTION = VibMeterActivity.class.getName() + ".USB_PERMISSION";
    /**
     * These five keys exist only in the saved instance state. They let a recreated activity
     * rebuild recordingSession without running ParameterDataLoader again.
     */
    public static final String VIB_PARAMETER_ARG = VibMeterActivity.class.getName() + ".args.VibParameterModel";
    public static final String SIGNAL_PROC_SET_LIST_ARG = VibMeterActivity.class.getName() + ".args.VibSignalProcSetList";
    public static final String VIB_VALUE_ARG = VibMeterActivity.class.getName() + ".args.VibValueModel";
    public static final String VIB_VALUE_DATA_LIST_ARG = VibMeterActivity.class.getName() + ".args.VibValueDataList";
    public static final String COLLECT_ON_FIRST_RUN_ARG = VibMeterActivity.class.getName() + ".args.CollectDataOnFirstRun";
    public RelativeLayout monitorLayout;
    public TextView serialNumberText;
    public TextView channelText;
    public TextView sensitivityCh1Text;
    public TextView sensitivityCh2Text;
    public TextView accelLabelText;
    public TextView veloLabelText;
    public TextView demodLabelText;
    public ViewGroup accelerationCard;
    public ViewGroup velocityCard;
    public ViewGroup demodulationCard;
    public ViewGroup waveformCard;
    public TextView rmsAccelerationText;
    public TextView rmsVelocityText;
    public TextView rmsDemodulationText;
    public ImageButton showAccelSpectrumButton;
    public ImageButton showVeloSpectrumButton;
    public ImageButton showDemodSpectrumButton;
    public ImageButton accelSignalProcButton;
    public ImageButton veloSignalProcButton;
    public ImageButton demodSignalProcButton;
    public ImageButton playAudioButton;
    public Button collectButton;
    public TextView waveformDurationText;
    public RouteStructureParamListItem paramListItem;
    public RelativeLayout noDevicesLayout;
    /**
     * When true, the first scan that finds a supported USB sensor starts a measurement. Scanning
     * clears it once that happens, and also when no sensor is present. It is saved across
     * recreation, so rotating the screen does not start a second run.
     */
    public boolean collectOnFirstRun = true;
    public AccountsModel currentUser;
    public int listItemPosition;
    /**
     * Holds the player for the recorded waveform file, built in refreshResults. It is released
     * before being replaced, in onDestroy, and in onPause only while it is playing.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Built at the end of onCreate and shown or cancelled by the handler's settling messages. The
     * handler only runs after onCreate has returned, so the dialog exists by the time any message
     * arrives.
     */
    public AlertDialog noSensorDialog;
    /**
     * Replaced in onCreate, either by the loader's result or by an instance rebuilt from saved
     * state. Until the loader finishes, this empty default is what refreshResults and
     * startRecording see.
     */
    public VibMeasurementData recordingSession = new VibMeasurementData();
    public CircleProgressView circleProgress;
    /**
     * The supported USB device chosen by the last scan. When it is null, startRecording measures
     * through the Bluetooth sensor instead of sending its message directly.
     */
    public UsbDevice sensorDevice = null;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Callers that send messages
     * check it for null first.
     */
    public Messenger serviceMessenger = null;
    /**
     * Set to true as soon as bindService is called, before onServiceConnected arrives.
     * unbindRecorderService relies on it to call unbindService at most once for each bind.
     */
    public boolean serviceBound;
    /**
     * The running Bluetooth sample collection. It is disposed in onDestroy, and disposing it also
     * runs its doFinally step.
     */
    private Disposable bluetoothSubscription;
    public ServiceConnection serviceConnection = this;
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An attach rescans the devices. If collectOnFirstRun is still set and a supported
            // sensor is found, the scan starts a measurement.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                VibMeterActivity.this.scanUsbDevices();
                VibMeterActivity.this.circleProgress.setProgress(0.0F);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // The rescan runs first, so the layout and button states set on the following
                // lines are the ones a detach leaves on screen.
                VibMeterActivity.this.scanUsbDevices();
                VibMeterActivity.this.updateCollectButton(true);
                VibMeterActivity.this.circleProgress.setProgressWithAnimation(0.0F, 100);
                VibMeterActivity.this.sensorDevice = null;
                VibMeterActivity.this.noDevicesLayout.setVisibility(View.VISIBLE);
                VibMeterActivity.this.monitorLayout.setVisibility(View.GONE);
                // "device" is the key that UsbManager.EXTRA_DEVICE stands for. The extra is used
                // here only for the log entry.
                UsbDevice device = intent.getParcelableExtra("device");

                try {
                    // Asks a bound service to stop. The handler's STOP_RECORDING case does the
                    // unbinding and button updates if that message comes back.
                    Message msg = Message.obtain((Handler) null, VibServiceMessages.STOP_RECORDING);
                    msg.replyTo = VibMeterActivity.this.replyMessenger;
                    if (VibMeterActivity.this.serviceMessenger != null) {
                        VibMeterActivity.this.serviceMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    AppTools.logError(e);
                }

                if (device != null) {
                    String message = "Device detached:\r\n";
                    message = message + "Path (name): " + device.getDeviceName();
                    message = message + "; SN: " + device.getSerialNumber();
                    message = message + "; Manufacturer: " + device.getManufacturerName();
                    message = message + "; Product: " + device.getProductName();
                    message = message + "\r\n";
                    Log.i(VibMeterActivity.class.getSimpleName(), message);
                }
            }

        }
    };
    // Handles the messages sent back by VibRecorderService.
    public Handler handler = new Handler(new Handler.Callback() {
        // Every branch returns false, so after this callback the Handler's own handleMessage runs
        // too. The handler is created while the activity's fields are initialised on the main
        // thread, so each case may touch views directly.
        @Override
        public boolean handleMessage(Message message) {
            // Codes received from VibRecorderService: 1 answers the greeting from
            // onServiceConnected and starts a recording, 5 disables collecting, 8 follows a
            // detach, 9 carries one package of results, 10 ends the recording, 11 reports
            // progress, 12 and 13 show and hide the no-sensor dialog, and 14 reports a measurement
            // error.
            switch(message.what) {
                // Recording starts only once the service has acknowledged registration. This keeps
                // START_RECORDING from being sent before the service knows where to reply.
                case VibServiceMessages.REGISTER_CLIENT:
                    VibMeterActivity.this.startRecording();
                    break;
                // The position of default makes no difference: Java jumps straight to the matching
                // case label.
                default:
                    break;
                // The service's START_RECORDING reply keeps the collect button disabled while the
                // measurement runs.
                case VibServiceMessages.START_RECORDING:
                    VibMeterActivity.this.updateCollectButton(true);
                    break;
                // Unbinds first so that no further messages arrive. Then it re-enables collecting,
                // rescans the devices (which may change the layout again) and dismisses the
                // settling dialog if it is showing.
                case VibServiceMessages.STOP_RECORDING:
                    VibMeterActivity.this.unbindRecorderService();
                    VibMeterActivity.this.updateCollectButton(false);
                    VibMeterActivity.this.scanUsbDevices();
                    if (VibMeterActivity.this.noSensorDialog.isShowing()) {
                        VibMeterActivity.this.noSensorDialog.cancel();
                    }
                    break;
                case VibServiceMessages.RECEIVE_FFT_DATA:
                    Bundle bundle = message.getData();

                    // The parcelables in this bundle are unmarshalled lazily. Without the app's
                    // class loader, the get calls below could not recreate the
                    // VibSignalProcessingSetModel and VibValueDataModel objects.
                    bundle.setClassLoader(VibSignalProcessingSetModel.class.getClassLoader());
                    float dcOffset = bundle.getFloat(VibRecorderService.ARG_DC_OFFSET);
                    float rmsFft = bundle.getFloat(VibRecorderService.ARG_RMS_FFT);
                    VibSignalProcessingSetModel signalProcSet = bundle.getParcelable(VibRecorderService.ARG_SIGNAL_PROC_SET);
                    ArrayList<VibValueDataModel> recordedSignalFiles = bundle.getParcelableArrayList(VibRecorderService.ARG_VIB_VALUE_DATA_LIST);
                    // A package without a data list is treated as fatal. The exception propagates
                    // out of the handler on the main thread.
                    if (recordedSignalFiles == null) {
                        throw new RuntimeException("VibRecorderService did not return recorded data!");
                    } else {
                        if (signalProcSet != null) {
                            // The recorder mode picks which result the RMS belongs to: 0
                            // acceleration, 1 velocity, 2 demodulation. For example, mode 1 with
                            // rmsFft 2.5 stores 2.5 in the session and in the list item, and shows
                            // "2.500000" (with the locale's decimal separator).
                            switch(signalProcSet.getRecorderMode()) {
                                case 0:
                                    VibMeterActivity.this.recordingSession.vibValue.setRMSAcceleration((double)rmsFft);
                                    // Six decimals are shown while packages arrive. refreshResults
                                    // later replaces this text with its own rounded format when
                                    // the measurement completes.
                                    VibMeterActivity.this.rmsAccelerationText.setText(String.format(Locale.getDefault(), "%.6f", rmsFft));
                                    VibMeterActivity.this.accelerationCard.setEnabled(true);
                                    VibMeterActivity.this.paramListItem.setRmsAcceleration((double)rmsFft);
                                    break;
                                case 1:
                                    VibMeterActivity.this.recordingSession.vibValue.setRMSVelocity((double)rmsFft);
                                    VibMeterActivity.this.rmsVelocityText.setText(String.format(Locale.getDefault(), "%.6f", rmsFft));
                                    VibMeterActivity.this.velocityCard.setEnabled(true);
                                    VibMeterActivity.this.paramListItem.setRmsVelocity((double)rmsFft);
                                    break;
                                case 2:
                                    VibMeterActivity.this.recordingSession.vibValue.setRMSDemodulation((double)rmsFft);
                                    VibMeterActivity.this.rmsDemodulationText.setText(String.format(Locale.getDefault(), "%.6f", rmsFft));
                                    VibMeterActivity.this.demodulationCard.setEnabled(true);
                                    VibMeterActivity.this.paramListItem.setRmsDemodulation((double)rmsFft);
                                    break;
                                // Mode 3, the waveform, carries no RMS value: only the DC offset
                                // is stored, and only the card is enabled.
                                case 3:
                                    VibMeterActivity.this.recordingSession.vibValue.setDCOffset((double)dcOffset);
                                    VibMeterActivity.this.waveformCard.setEnabled(true);
                            }

                        }

                        // Every received entry is appended, null ones included. startRecording
                        // later uses this list to find files from an earlier run and delete them.
                        VibMeterActivity.this.recordingSession.vibValueDataList.addAll(recordedSignalFiles);
                        Iterator<VibValueDataModel> fileIterator = recordedSignalFiles.iterator();

                        while(fileIterator.hasNext()) {
                            VibValueDataModel vibValueData = fileIterator.next();
                            if (vibValueData != null) {
                                Log.i(VibMeterActivity.class.getSimpleName(), "Recorded file: " + vibValueData.getDataContent());
                            } else {
                                Log.i(VibMeterActivity.class.getSimpleName(), "Received null VibValueData object!");
                            }
                        }

                        // Each package is acknowledged back to the service with the same message
                        // code, carrying replyMessenger.
                        Message replyMsg = Message.obtain((Handler)null, VibServiceMessages.RECEIVE_FFT_DATA);
                        replyMsg.replyTo = VibMeterActivity.this.replyMessenger;

                        try {
                            VibMeterActivity.this.serviceMessenger.send(replyMsg);
                        } catch (RemoteException e) {
                            AppTools.logError(e);
                            e.printStackTrace();
                            VibMeterActivity.this.showStatusSnackbar(VibMeterActivity.this.monitorLayout, "Error confirming data package from vib analysis service", true, Snackbar.LENGTH_SHORT);
                        }

                        // Returns here instead of breaking out of the switch. The result is the
                        // same false as the common return below.
                        return false;
                    }
                // The steps run in order: enable the collect button, reset the progress circle,
                // reformat the results and load the waveform player, unbind, and finally save the
                // session that the packages above filled.
                case VibServiceMessages.MEASUREMENT_COMPLETED:
                    VibMeterActivity.this.updateCollectButton(false);
                    if (VibMeterActivity.this.circleProgress != null) {
                        VibMeterActivity.this.circleProgress.setProgressWithAnimation(0.0F, 500);
                    }

                    VibMeterActivity.this.refreshResults();
                    VibMeterActivity.this.unbindRecorderService();
                    VibMeterActivity.this.saveVibData();
                    break;
                case VibServiceMessages.PROGRESS_UPDATE:
                    // The value read from ARG_PROGRESS goes to the circle unchanged and is
                    // animated over 200 ms. The null check covers messages that arrive before the
                    // view is looked up.
                    int progressPercentage = message.getData().getInt(VibRecorderService.ARG_PROGRESS);
                    if (VibMeterActivity.this.circleProgress != null) {
                        VibMeterActivity.this.circleProgress.setProgressWithAnimation((float)progressPercentage, 200);
                    }
                    break;
                case VibServiceMessages.SENSOR_SETTLING_START:
                    VibMeterActivity.this.noSensorDialog.show();
                    break;
                case VibServiceMessages.SENSOR_SETTLING_END:
                    VibMeterActivity.this.noSensorDialog.cancel();
                    break;
                // Besides coming from the service, this code is also posted to this handler by
                // collectBluetoothSamples when its collection fails or times out.
                case VibServiceMessages.MEASUREMENT_ERROR:
                    VibMeterActivity.this.showStatusSnackbar(VibMeterActivity.this.monitorLayout, "Error during the vibration measurement!", true, Snackbar.LENGTH_SHORT);
            }

            return false;
        }
    });
    /**
     * Sent as replyTo on every message to the service, so the service can answer into the handler
     * above.
     */
    public final Messenger replyMessenger;

    public VibMeterActivity() {
        // Field initialisers run before the constructor body, so handler already exists when it is
        // wrapped here.
        this.replyMessenger = new Messenger(this.handler);
    }

    /**
     * Makes two passes over the attached USB devices: the first logs all of them, the second picks
     * a supported sensor. Afterwards it switches between the monitor layout and the no-devices
     * layout and enables or disables collecting. It runs on resume, on attach, on detach and after
     * a stop.
     */
    private void scanUsbDevices() {
            this.sensorDevice = null;
            UsbManager usbManager = (UsbManager)this.getSystemService(USB_SERVICE);
            HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
            Iterator<String> keyIterator = devices.keySet().iterator();

            String message;
            String deviceName;
            // The update clause appends a line break after each device, so the log lists one
            // device per line.
            for(message = "Devices attached:\r\n"; keyIterator.hasNext(); message = message + "\r\n") {
                deviceName = keyIterator.next();
                message = message + "Path (name): " + devices.get(deviceName).getDeviceName();
                message = message + "; SN: " + devices.get(deviceName).getSerialNumber();
                message = message + "; Manufacturer: " + devices.get(deviceName).getManufacturerName();
                message = message + "; Product: " + devices.get(deviceName).getProductName();
            }

            if (devices.size() > 0) {
                Log.i(VibMeterActivity.class.getSimpleName(), message);
            } else {
                Log.i(VibMeterActivity.class.getSimpleName(), "There are no devices attached.");
            }

            // Cleared again before selection, so a scan that finds no supported device leaves no
            // earlier device behind.
            this.sensorDevice = null;
            keyIterator = devices.keySet().iterator();

            while(keyIterator.hasNext()) {
                deviceName = keyIterator.next();
                UsbDevice device = devices.get(deviceName);
                // Support is decided by product name alone. The first match in the map's iteration
                // order is taken, which need not be the order in which devices were attached.
                if (Vib01Sensors.isSupportedSensor(device.getProductName())) {
                    this.sensorDevice = device;
                    message = "Known device attached:\r\n";
                    message = message + "Path (name): " + device.getDeviceName();
                    message = message + "; SN: " + device.getSerialNumber();
                    message = message + "; Manufacturer: " + device.getManufacturerName();
                    message = message + "; Product: " + device.getProductName();
                    message = message + "\r\n";
                    Log.i(VibMeterActivity.class.getSimpleName(), message);
                    Log.i(VibMeterActivity.class.getSimpleName(), "Parsing product number in order to identify calibration values");
                    Log.i(VibMeterActivity.class.getSimpleName(), "  - Product number: " + this.sensorDevice.getProductName());
                    // Fills the serial number, channel and sensitivity fields for the chosen
                    // device.
                    this.loadSensorInfo();
                    // The flag is cleared before starting, so later scans (on resume, on attach or
                    // after a stop) never start a second run on their own.
                    if (this.collectOnFirstRun) {
                        this.collectOnFirstRun = false;
                        this.startRecordingService();
                    }
                    // Only one sensor is used, even when several supported devices are attached.
                    break;
                }
            }

            // The Bluetooth sensor saved in Settings measures too while it is connected
            if (this.sensorDevice == null && !BluetoothSensorService.getInstance(this).isBluetoothSensorConnected(this.getActivityHelper().getBluetoothMac())) {
                // With no sensor at all the flag is also cleared, so a sensor attached later has
                // to be started with the collect button.
                this.collectOnFirstRun = false;
                if (this.noDevicesLayout != null) {
                    this.noDevicesLayout.setVisibility(View.VISIBLE);
                }

                if (this.monitorLayout != null) {
                    this.monitorLayout.setVisibility(View.GONE);
                }

                // Passing true disables the collect and play buttons. Passing false, in the else
                // branch, enables them.
                this.updateCollectButton(true);
            } else {
                if (this.noDevicesLayout != null) {
                    this.noDevicesLayout.setVisibility(View.GONE);
                }

                if (this.monitorLayout != null) {
                    this.monitorLayout.setVisibility(View.VISIBLE);
                }

                this.updateCollectButton(false);
            }
    }

    /**
     * Shows the sensor's details by passing its product name and a sensitivity to
     * Vib01Sensors.parseSensorInfo. The sensitivity is 1.0 unless CUSTOM_SENSITIVITY_VALUE holds a
     * number; for example "98.5" passes 98.5.
     */
    private void loadSensorInfo() {
        if (this.sensorDevice != null && this.sensorDevice.getProductName() != null) {
            try {
                float sensitivity = 1.0F;
                String customSensitivity = this.getActivityHelper().getPreference("CUSTOM_SENSITIVITY_VALUE");
                if (customSensitivity != null && !customSensitivity.isEmpty()) {
                    sensitivity = Float.parseFloat(customSensitivity);
                }

                SensorInfo sensorInfo = Vib01Sensors.parseSensorInfo(this.sensorDevice.getProductName(), sensitivity);
                Log.i(VibMeterActivity.class.getSimpleName(), "Sensitivity CH1 (parsed): " + sensorInfo.getCalibrationValCh1());
                Log.i(VibMeterActivity.class.getSimpleName(), "Sensitivity CH2 (parsed): " + sensorInfo.getCalibrationValCh2());
                this.serialNumberText.setText(sensorInfo.getSerialNumber());
                // An unset channel preference is shown as "1". startRecording also falls back to
                // channel 1 for any value other than "2".
                String channel = this.getActivityHelper().getPreference("DIGIDUCER_SENSOR_CHANNEL");
                if (channel == null || channel.isEmpty()) {
                    channel = "1";
                }

                this.channelText.setText(channel);
                this.sensitivityCh1Text.setText(String.valueOf(sensorInfo.getCalibrationValCh1()));
                this.sensitivityCh2Text.setText(String.valueOf(sensorInfo.getCalibrationValCh2()));
            } catch (Exception e) {
                e.printStackTrace();
                AppTools.logError(e);
            }

        }
    }

    private void bindRecorderService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection then reports
        // to onServiceConnected later, on the main thread.
        this.bindService(new Intent(this, VibRecorderService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.serviceBound = true;
    }

    private void unbindRecorderService() {
        // The flag matters because calling unbindService for a connection that is not registered
        // throws IllegalArgumentException. Clearing the flag afterwards makes repeated calls, from
        // onPause and from the handler, harmless.
        if (this.serviceBound) {
            if (this.serviceMessenger != null) {
                try {
                    // UNREGISTER_CLIENT is sent before unbinding, while the messenger is still
                    // usable, so the service can drop this reply messenger.
                    Message msg = Message.obtain((Handler) null, VibServiceMessages.UNREGISTER_CLIENT);
                    msg.replyTo = this.replyMessenger;
                    this.serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    AppTools.logError(e);
                }
            }

            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }

    /**
     * Clears the displayed results, deletes files left by an earlier run, empties the data list,
     * and builds the START_RECORDING message from the session and preferences. The message is sent
     * at once for a USB sensor, or after collectBluetoothSamples when there is none.
     */
    private void startRecording() {
        Log.i(VibMeterActivity.class.getSimpleName(), "Sending START RECORDING message");
        this.clearRecordedValues();
        ArrayList<VibValueDataModel> recordedData = this.recordingSession.vibValueDataList;
        Iterator<VibValueDataModel> dataIterator = recordedData.iterator();

        // The nested do-while loops skip null entries, entries whose content is null or empty, and
        // content starting with "{". Of the rest, entries whose content does not end with "}" are
        // taken as file paths. For example, "/x/a.wav" is deleted, while "{...}" and "abc}" are
        // kept.
        while(true) {
            VibValueDataModel vibValuedata;
            String filePath;
            do {
                do {
                    do {
                        do {
                            // The list is exhausted here, and everything that follows builds and
                            // dispatches the message before returning.
                            if (!dataIterator.hasNext()) {
                                // Cleared only after the loop, because each deletion task has
                                // already captured its own path string.
                                this.recordingSession.vibValueDataList.clear();
                                Message msg = Message.obtain((Handler) null, VibServiceMessages.START_RECORDING);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(VibRecorderService.ARG_VIB_PARAMETER, this.recordingSession.vibParameter);
                                bundle.putParcelableArrayList(VibRecorderService.ARG_SIGNAL_PROC_SETS, this.recordingSession.signalProcessingSets);
                                // The parameter's vib value id and structure task parameter id
                                // come from the list item passed in with the intent.
                                bundle.putInt(VibRecorderService.ARG_VIB_VALUE_ID, this.paramListItem.getVibValueId());
                                bundle.putInt(VibRecorderService.ARG_STRUCTURE_TASK_PARAMETER_ID, this.paramListItem.getStructureTaskParameterId());
                                bundle.putParcelable(VibRecorderService.ARG_CURRENT_USER, this.currentUser);
                                // Only the exact string "2" selects channel 2. A missing value, an
                                // empty string, "1" or anything else sends channel 1.
                                String digiDuceSelectedChannel = this.getActivityHelper().getPreference("DIGIDUCER_SENSOR_CHANNEL");
                                int channel = 1;
                                if (digiDuceSelectedChannel != null && "2".equals(digiDuceSelectedChannel)) {
                                    channel = 2;
                                }

                                bundle.putInt(VibRecorderService.ARG_AUDIO_CHANNEL, channel);
                                // The USB sensor (or the microphone) records at the service's rate; without one the Bluetooth sensor measures (type 2)
                                bundle.putInt(VibRecorderService.ARG_SENSOR_TYPE, 1);
                                bundle.putBoolean(VibRecorderService.ARG_USE_FIXED_MEASUREMRENT_POINT_DIRS, false);
                                bundle.putInt(VibRecorderService.ARG_MEASUREMENT_POINT, 1);
                                // The product name is only sent for a USB sensor. The Bluetooth
                                // path sends a calibration value instead.
                                if (this.sensorDevice != null) {
                                    bundle.putString(VibRecorderService.ARG_SENSOR_PRODUCT_NAME, this.sensorDevice.getProductName());
                                }

                                // The bundle is attached to the message here, but it stays the
                                // same object, so the sensitivity put into it below, and the
                                // Bluetooth fields added later, still travel with the message.
                                msg.setData(bundle);
                                msg.replyTo = this.replyMessenger;
                                Calendar.getInstance();
                                // Defaults to 100.0 when the preference is unset or empty; for
                                // example, "85" sends 85.0.
                                float customSensitivityValue = 100.0F;
                                String customSensitivity = this.getActivityHelper().getPreference("CUSTOM_SENSITIVITY_VALUE");
                                if (customSensitivity != null && !customSensitivity.isEmpty()) {
                                    customSensitivityValue = Float.parseFloat(customSensitivity);
                                }

                                bundle.putFloat(VibRecorderService.ARG_CUSTOM_SENSITIVITY_VALUE, customSensitivityValue);
                                // Without a USB sensor the message is not sent now.
                                // collectBluetoothSamples sends it once the samples have been
                                // written to a file.
                                if (this.sensorDevice == null) {
                                    this.collectBluetoothSamples(msg);
                                    return;
                                }

                                try {
                                    // For a USB sensor the message goes to the service straight
                                    // away.
                                    this.serviceMessenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    AppTools.logError(e);
                                }

                                return;
                            }

                            vibValuedata = dataIterator.next();
                        } while(vibValuedata == null);
                    } while(vibValuedata.getDataContent() == null);
                } while(vibValuedata.getDataContent().isEmpty());
            } while(vibValuedata.getDataContent().startsWith("{"));

            // Entries holding a file path (not JSON content) point to old recordings that are deleted
            if (!vibValuedata.getDataContent().endsWith("}")) {
                // The path is a fresh variable on each pass of the loop, so each background task
                // deletes its own file.
                filePath = vibValuedata.getDataContent();
                Task.callInBackground(() -> {
                    Log.i(VibMeterActivity.class.getSimpleName(), "Deleting file: " + filePath);
                    // FileUtils.forceDelete throws if the file is missing or cannot be deleted.
                    // That failure leaves the task faulted, and the continuation reports it in the
                    // log.
                    FileUtils.forceDelete(new File(filePath));
                    return null;
                }).continueWith((task) -> {
                    Log.i(VibMeterActivity.class.getSimpleName(), "File " + filePath + (task.isFaulted() ? " not deleted!" : " deleted."));
                    return null;
                }, Task.BACKGROUND_EXECUTOR);
            }
        }
    }

    /**
     * Measures with the connected Bluetooth sensor: it samples at the rate the signal processing sets
     * need, for 2 s more than the longest set (processBluetoothSignal skips them), and its trace must
     * come within the measurement time limit. The recorder then takes the trace's file as sensor type
     * 2; past the limit the meter shows its measurement error.
     */
    private void collectBluetoothSamples(Message msg) {
        BluetoothSensorService sensorService = BluetoothSensorService.getInstance(this);
        String mac = this.getActivityHelper().getBluetoothMac();
        // Both values are maxima over all signal processing sets. One rate and one trace length
        // have to serve every set.
        int fmax = 0;
        float seconds = 0.0F;
        for (VibSignalProcessingSetModel signalProcSet : this.recordingSession.signalProcessingSets) {
            // Demodulation resamples to 2.56 x its low-pass filter (codes 1, 2: 10, 20 kHz), the other modes to 2.56 x Fmax
            int demodLP = signalProcSet.getRecorderMode() == 2 ? signalProcSet.getDemodLPFilter() : 0;
            // For example, a demodulation set with low-pass code 2 gives 20000, and an
            // acceleration set with Fmax 1000 gives 1000, so fmax becomes 20000. Any low-pass code
            // other than 1 or 2 falls back to the set's Fmax.
            fmax = Math.max(fmax, demodLP == 1 || demodLP == 2 ? demodLP * 10000 : signalProcSet.getFmax());
            // Each set's recording time is rounded up to whole seconds before the maximum is
            // taken; for example, 1.6 s counts as 2 s.
            seconds = Math.max(seconds, (float) Math.ceil(SignalRecorderConfiguration.calcRecordingTime(signalProcSet)));
        }

        // The sensor's lowest rate from 2.56 x fmax up, else its highest
        byte rateCode = BluVibSampleRates.SampleRate___256;
        // Lower rate codes mean higher rates here, so stepping the code down raises the rate until
        // it reaches 2.56 × fmax. With no sets, fmax stays 0 and the starting code is kept. If no
        // rate is high enough, the loop stops at SampleRate_25600.
        while (rateCode > BluVibSampleRates.SampleRate_25600 && BluVibSampleRates.getValueFromByte(rateCode) < 2.56 * fmax) {
            rateCode--;
        }

        // The sensor write call takes the rate code as a one-byte array, and the trace length
        // likewise.
        byte[] sampleRate = {rateCode};
        int rate = BluVibSampleRates.getValueFromByte(rateCode);
        // The trace covers the longest set plus 2 s at the chosen rate; for example, 2 s at a rate
        // of 2560 asks for 10240, which getByteFromValue maps to a trace length code.
        byte traceLength = BluVibTraceLengths.getByteFromValue((seconds + 2) * rate);
        // A single cache file is used, and it is overwritten on every Bluetooth measurement.
        File samplesFile = new File(this.getCacheDir(), "bluetooth_samples");
        // The collecting flag on the shared sensor service stays set from here until doFinally.
        // That covers success, error, timeout and disposal alike.
        sensorService.setCollectingDataInProgress(true);
        // zip pairs the sensor's characteristics, which supply the calibration value, with the
        // samples. The samples are read by writing the rate and trace length over the connection
        // and then requesting twice the trace length's value.
        this.bluetoothSubscription = Observable.zip(sensorService.getBluetoothCharacteristics(mac),
                sensorService.getConnection(mac, false).flatMap(connection -> sensorService.writeNewSampleRateAndTraceLength(connection, sampleRate, new byte[]{traceLength})
                        .flatMap(temperature -> sensorService.getVibrationSamples(connection, 2 * BluVibTraceLengths.getValueFromByte(traceLength)))),
                (sensorInfo, samples) -> {
                    // Writes the raw samples to the file, then fills the same bundle that
                    // startRecording built: sensor type 2 replaces 1, and the file path, rate and
                    // calibration value are added.
                    FileUtils.writeByteArrayToFile(samplesFile, samples);
                    msg.getData().putInt(VibRecorderService.ARG_SENSOR_TYPE, 2);
                    msg.getData().putString(VibRecorderService.ARG_BLUETOOTH_SRC_FILE, samplesFile.getPath());
                    msg.getData().putInt(VibRecorderService.ARG_BLUETOOTH_SAMPLE_RATE, rate);
                    msg.getData().putShort(VibRecorderService.ARG_BLUETOOTH_CALIBRATION_VALUE, sensorInfo.getCalibrationValue());
                    // take(1) ends the stream after the first pair. The timeout, in seconds from
                    // settings, turns a sensor that never delivers into an error.
                    return msg;
                }).take(1L)
                .timeout(this.getActivityHelper().getMeasurementTimeLimitValue(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doFinally(() -> sensorService.setCollectingDataInProgress(false))
                .subscribe(this.serviceMessenger::send, error -> {
                    // On error, the failure is logged, the service is unbound, and
                    // MEASUREMENT_ERROR is posted to this activity's own handler, which shows the
                    // error snackbar.
                    AppTools.logError(error);
                    this.unbindRecorderService();
                    this.handler.sendEmptyMessage(VibServiceMessages.MEASUREMENT_ERROR);
                });
    }

    /**
     * Nulls the three RMS values, the collected-by and collected-on fields and the DC offset, then
     * refreshes. With every value null, each RMS field shows "0.0".
     */
    public final void clearRecordedValues() {
        if (this.recordingSession.vibValue != null) {
            this.recordingSession.vibValue.setRMSAcceleration(null);
            this.recordingSession.vibValue.setRMSVelocity(null);
            this.recordingSession.vibValue.setRMSDemodulation(null);
            this.recordingSession.vibValue.setCollectedBy(null);
            this.recordingSession.vibValue.setCollectedOn(null);
            this.recordingSession.vibValue.setDCOffset(null);
        }

        this.refreshResults();
    }

    /**
     * Binding is all this method does. The rest of the run follows from onServiceConnected and the
     * handler's REGISTER_CLIENT reply.
     */
    public final void startRecordingService() {
        if (!VibRecorderService.isRunning()) {
            this.bindRecorderService();
        } else {
            this.showStatusSnackbar(this.monitorLayout, "Recording is already in progress!", true, Snackbar.LENGTH_LONG);
        }

    }

    /**
     * Puts the session's values on screen: it formats the RMS values, prepares a player for the
     * first raw waveform file, and makes visible the card for each signal processing set.
     */
    private void refreshResults() {
        Double accelerationRMS = null;
        Double velocityRms = null;
        Double demodulationRms = null;
        if (this.recordingSession.vibValue != null) {
            accelerationRMS = this.recordingSession.vibValue.getRMSAcceleration();
            velocityRms = this.recordingSession.vibValue.getRMSVelocity();
            demodulationRms = this.recordingSession.vibValue.getRMSDemodulation();
        }

        DecimalFormat accelFormatter = new DecimalFormat("#.###");
        DecimalFormat demodFormatter = new DecimalFormat("#.####");
        // CEILING rounds up, so for example 0.12341 shows as "0.124". With the demodulation
        // format, 0.000012 shows as "0.0001".
        accelFormatter.setRoundingMode(RoundingMode.CEILING);
        demodFormatter.setRoundingMode(RoundingMode.CEILING);
        if (accelerationRMS != null) {
            this.rmsAccelerationText.setText(accelFormatter.format(accelerationRMS));
        } else {
            this.rmsAccelerationText.setText("0.0");
        }

        if (velocityRms != null) {
            // Velocity uses the same three-decimal format as acceleration.
            this.rmsVelocityText.setText(accelFormatter.format(velocityRms));
        } else {
            this.rmsVelocityText.setText("0.0");
        }

        if (demodulationRms != null) {
            this.rmsDemodulationText.setText(demodFormatter.format(demodulationRms));
        } else {
            this.rmsDemodulationText.setText("0.0");
        }

        Iterator<VibValueDataModel> dataIterator = this.recordingSession.vibValueDataList.iterator();

        // Data type 6 is the recorded audio file of the waveform
        while(dataIterator.hasNext()) {
            VibValueDataModel recordedFile = dataIterator.next();
            // Only the first entry of the raw waveform type is used, and the loop breaks after it.
            if (recordedFile.getDataType() != VibValueDataTypes.Raw_Waveform) {
                continue;
            }

            String audioRecordFilePath = recordedFile.getDataContent();
            // An existing player is stopped if playing and released before a new one replaces it.
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

            float audioLength = 0.0F;
            // The same test as in startRecording tells a file path apart from JSON content.
            // MediaPlayer.create returns null when the file cannot be opened, and the length then
            // stays 0.
            if (audioRecordFilePath != null && !audioRecordFilePath.isEmpty() && !audioRecordFilePath.startsWith("{") && !audioRecordFilePath.endsWith("}")) {
                this.mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(audioRecordFilePath)));
                if (this.mediaPlayer != null) {
                    // getDuration is in milliseconds; for example, 3250 shows as "3.25 s".
                    audioLength = (float)this.mediaPlayer.getDuration() / 1000.0F;
                }
            }

            this.waveformDurationText.setText(String.format(Locale.getDefault(), "%.2f s", audioLength));
            break;
        }

        Iterator<VibSignalProcessingSetModel> setIterator = this.recordingSession.signalProcessingSets.iterator();

        while(setIterator.hasNext()) {
            VibSignalProcessingSetModel signalProcSet = setIterator.next();
            // Cards start hidden in onCreate. This loop only ever makes visible the cards whose
            // recorder mode has a set, and never hides one again.
            switch(signalProcSet.getRecorderMode()) {
                case 0:
                    this.accelerationCard.setVisibility(View.VISIBLE);
                    // Each label is filled with the unit text of its own set, through a string
                    // resource with a placeholder.
                    this.accelLabelText.setText(this.getString(R.string.acceleration_label_placeholder, new Object[]{VibrationUnit.getTextValue(signalProcSet.getUnit())}));
                    break;
                case 1:
                    this.velocityCard.setVisibility(View.VISIBLE);
                    this.veloLabelText.setText(this.getString(R.string.velocity_label_placeholder, new Object[]{VibrationUnit.getTextValue(signalProcSet.getUnit())}));
                    break;
                case 2:
                    this.demodulationCard.setVisibility(View.VISIBLE);
                    this.demodLabelText.setText(this.getString(R.string.demodulation_label_placeholder, new Object[]{VibrationUnit.getTextValue(signalProcSet.getUnit())}));
                    break;
                case 3:
                    this.waveformCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the settings screen for the first set whose recorder mode matches. When no set
     * matches, the loop leaves signalProcSet null and nothing is opened.
     */
    private void openSignalProcSet(int recorderMode) {
        Iterator<VibSignalProcessingSetModel> setIterator = this.recordingSession.signalProcessingSets.iterator();

        VibSignalProcessingSetModel signalProcSet;
        do {
            if (!setIterator.hasNext()) {
                signalProcSet = null;
                break;
            }

            signalProcSet = setIterator.next();
        } while(signalProcSet.getRecorderMode() != recorderMode);

        if (signalProcSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(VibSignalProcSetActivity.EXTRA_SIGNAL_PROC_SET, signalProcSet);
            Intent intent = new Intent(this, VibSignalProcSetActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }

    }

    /**
     * Nothing opens until data has been recorded and a set exists for the mode. The set and the
     * spectrum entry, if there is one, go to VibSpectrumActivity together with the parameter's ids
     * and the user.
     */
    private void openSpectrum(int recorderMode) {
        ArrayList<VibValueDataModel> vibDataFiles = this.recordingSession.vibValueDataList;
        if (vibDataFiles != null && vibDataFiles.size() != 0) {
            Iterator<VibSignalProcessingSetModel> setIterator = this.recordingSession.signalProcessingSets.iterator();

            VibSignalProcessingSetModel signalProcSet;
            do {
                if (!setIterator.hasNext()) {
                    signalProcSet = null;
                    break;
                }

                signalProcSet = setIterator.next();
            } while(signalProcSet.getRecorderMode() != recorderMode);

            if (signalProcSet == null) {
                return;
            }

            VibValueDataModel spectrum = null;
            VibValueDataModel timeWaveForm = null;
            Iterator<VibValueDataModel> dataIterator = vibDataFiles.iterator();

            while(dataIterator.hasNext()) {
                VibValueDataModel vibValuedata = dataIterator.next();
                // For the mode, a spectrum entry is kept in spectrum and a waveform entry falls
                // through to the assignment below. Other types skip it. When the list holds
                // several entries of the same type, the last one wins.
                switch(recorderMode) {
                    case 0:
                        if (vibValuedata.getDataType() == VibValueDataTypes.Acceleration_Spectrum) {
                            spectrum = vibValuedata;
                        }

                        if (vibValuedata.getDataType() != VibValueDataTypes.Acceleration_Waveform) {
                            continue;
                        }
                        break;
                    case 1:
                        if (vibValuedata.getDataType() == VibValueDataTypes.Velocity_Spectrum) {
                            spectrum = vibValuedata;
                        }

                        if (vibValuedata.getDataType() != VibValueDataTypes.Velocity_Waveform) {
                            continue;
                        }
                        break;
                    case 2:
                        if (vibValuedata.getDataType() == VibValueDataTypes.Demodulation_Spectrum) {
                            spectrum = vibValuedata;
                        }

                        if (vibValuedata.getDataType() != VibValueDataTypes.Demodulation_Waveform) {
                            continue;
                        }
                        break;
                    default:
                        continue;
                }

                timeWaveForm = vibValuedata;
            }

            // The spectrum screen opens when either a spectrum or a waveform entry was found. The
            // bundle carries the spectrum only when one exists.
            if (spectrum == null && timeWaveForm == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString(VibSpectrumActivity.parameterDescriptionArg, this.paramListItem.getDescription());
            bundle.putParcelable(VibSpectrumActivity.signalProcSetArg, signalProcSet);
            bundle.putParcelable(VibSpectrumActivity.currentUserArg, this.currentUser);
            bundle.putInt(VibSpectrumActivity.structureTaskIdArg, this.paramListItem.getStructureTaskId());
            bundle.putInt(VibSpectrumActivity.structureTaskParameterIdArg, this.paramListItem.getStructureTaskParameterId());
            if (spectrum != null) {
                bundle.putParcelable(VibSpectrumActivity.vibValueSpectrumArg, spectrum);
            }
            Intent intent = new Intent(this, VibSpectrumActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    // Listens for USB attach/detach events and looks for a connected sensor.
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        IntentFilter filter = new IntentFilter();
        filter.addAction(USB_PERMISSION_ACTION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From Android 13 on, the export flag is passed explicitly. RECEIVER_NOT_EXPORTED stops
        // other apps from sending to this receiver, while the system's USB broadcasts still
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.usbReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.usbReceiver, filter);
        }

        // Scanning on every resume picks up devices attached or removed while the activity was
        // paused. That includes changes made in SensorConfigActivity.
        this.scanUsbDevices();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_vib_meter);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(R.string.vib_meter);
            this.getSupportActionBar().setSubtitle(R.string.powered_by);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // A saved state means recreation; otherwise the intent's extras are used. Either bundle
        // has to hold the list item, because its description is read two lines below.
        Bundle args = bundle != null ? bundle : this.getIntent().getExtras();
        this.paramListItem = args.getParcelable(PARAM_LIST_ITEM_ARG);
        this.currentUser = args.getParcelable(CURRENT_USER_ARG);
        this.listItemPosition = args.getInt(LIST_ITEM_POSITION_ARG);
        TextView descriptionText = (TextView)this.findViewById(R.id.tvParameterName);
        descriptionText.setText(this.paramListItem.getDescription());
        this.noDevicesLayout = (RelativeLayout)this.findViewById(R.id.noDevicesLayout);
        this.monitorLayout = (RelativeLayout)this.findViewById(R.id.rlMonitor);
        this.circleProgress = (CircleProgressView)this.findViewById(R.id.circle_progress_view);
        this.serialNumberText = (TextView)this.findViewById(R.id.tvSerialNumber);
        this.channelText = (TextView)this.findViewById(R.id.tvSelectedChannel);
        this.sensitivityCh1Text = (TextView)this.findViewById(R.id.tvSensitivityCH1);
        this.sensitivityCh2Text = (TextView)this.findViewById(R.id.tvSensitivityCH2);
        this.accelerationCard = (ViewGroup)this.findViewById(R.id.cardAccelerationDetails);
        this.velocityCard = (ViewGroup)this.findViewById(R.id.cardVelocityDetails);
        this.demodulationCard = (ViewGroup)this.findViewById(R.id.cardDemodulationDetails);
        this.waveformCard = (ViewGroup)this.findViewById(R.id.cardWaveformDetails);
        this.rmsAccelerationText = (TextView)this.findViewById(R.id.tvRMSAcceleration);
        this.rmsVelocityText = (TextView)this.findViewById(R.id.tvRMSVelocity);
        this.rmsDemodulationText = (TextView)this.findViewById(R.id.tvRMSDemodulation);
        this.showAccelSpectrumButton = (ImageButton)this.findViewById(R.id.btnShowAccelSpectrum);
        this.showVeloSpectrumButton = (ImageButton)this.findViewById(R.id.btnShowVeloSpectrum);
        this.showDemodSpectrumButton = (ImageButton)this.findViewById(R.id.btnShowDemodSpectrum);
        this.accelSignalProcButton = (ImageButton)this.findViewById(R.id.btnShowAccelSignalProcSet);
        this.veloSignalProcButton = (ImageButton)this.findViewById(R.id.btnShowVeloSignalProcSet);
        this.demodSignalProcButton = (ImageButton)this.findViewById(R.id.btnShowDemodSignalProcSet);
        this.playAudioButton = (ImageButton)this.findViewById(R.id.btnPlayAudioFile);
        this.collectButton = (Button)this.findViewById(R.id.btnCollectVibration);
        this.waveformDurationText = (TextView)this.findViewById(R.id.tvWaveformDuration);
        this.accelLabelText = (TextView)this.findViewById(R.id.tvAccelLabel);
        this.veloLabelText = (TextView)this.findViewById(R.id.tvVeloLabel);
        this.demodLabelText = (TextView)this.findViewById(R.id.tvDemodLabel);
        // The signal processing and spectrum buttons pass recorder modes 0, 1 and 2, matching the
        // three result cards.
        this.accelSignalProcButton.setOnClickListener(view -> {
            this.openSignalProcSet(0);
        });
        this.veloSignalProcButton.setOnClickListener(view -> {
            this.openSignalProcSet(1);
        });
        this.demodSignalProcButton.setOnClickListener(view -> {
            this.openSignalProcSet(2);
        });
        this.showAccelSpectrumButton.setOnClickListener(view -> {
            this.openSpectrum(0);
        });
        this.showVeloSpectrumButton.setOnClickListener(view -> {
            this.openSpectrum(1);
        });
        this.showDemodSpectrumButton.setOnClickListener(view -> {
            this.openSpectrum(2);
        });
        // A player that is playing is paused and rewound before start, so pressing again restarts
        // from the beginning. Without a player, which happens when no waveform file was loaded,
        // the button does nothing.
        this.playAudioButton.setOnClickListener(view -> {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    this.mediaPlayer.seekTo(0);
                }

                this.mediaPlayer.start();
            }

        });
        this.collectButton.setOnClickListener(view -> {
            this.startRecordingService();
        });
        // All cards start hidden, and refreshResults shows those for which a signal processing set
        // exists.
        this.accelerationCard.setVisibility(View.GONE);
        this.velocityCard.setVisibility(View.GONE);
        this.demodulationCard.setVisibility(View.GONE);
        this.waveformCard.setVisibility(View.GONE);
        // On recreation the session is rebuilt only from the keys that were saved. Any missing key
        // leaves that part at VibMeasurementData's default, and refreshResults runs at once.
        if (bundle != null) {
            this.recordingSession = new VibMeasurementData();
            if (bundle.containsKey(VIB_PARAMETER_ARG)) {
                this.recordingSession.vibParameter = bundle.getParcelable(VIB_PARAMETER_ARG);
            }

            if (bundle.containsKey(SIGNAL_PROC_SET_LIST_ARG)) {
                this.recordingSession.signalProcessingSets = bundle.getParcelableArrayList(SIGNAL_PROC_SET_LIST_ARG);
            }

            if (bundle.containsKey(VIB_VALUE_ARG)) {
                this.recordingSession.vibValue = bundle.getParcelable(VIB_VALUE_ARG);
            }

            if (bundle.containsKey(VIB_VALUE_DATA_LIST_ARG)) {
                this.recordingSession.vibValueDataList = bundle.getParcelableArrayList(VIB_VALUE_DATA_LIST_ARG);
            }

            if (bundle.containsKey(COLLECT_ON_FIRST_RUN_ARG)) {
                this.collectOnFirstRun = bundle.getBoolean(COLLECT_ON_FIRST_RUN_ARG);
            }

            this.refreshResults();
        } else {
            (new ParameterDataLoader(this, this.currentUser, this.paramListItem, null)).load().continueWith((task) -> {
                if (task.isFaulted()) {
                    this.showStatusSnackbar(this.playAudioButton, "Error loading configuration data!", true, Snackbar.LENGTH_SHORT);
                } else {
                    this.recordingSession = task.getResult();
                    this.refreshResults();
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        // The dialog cannot be dismissed by the user; only the handler's settling-end and stop
        // messages close it.
        this.noSensorDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_no_sensor)
                .setCancelable(false)
                .setTitle(null)
                .setView(R.layout.dialog_settling_progress)
                .create();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder so that messages can be sent to the service. The REGISTER_CLIENT sent
        // below carries replyMessenger, and the service's answer leads to startRecording.
        this.serviceMessenger = new Messenger(service);
        Log.i(VibMeterActivity.class.getSimpleName(), "Connected to service");

        try {
            Message msg = Message.obtain((Handler) null, VibServiceMessages.REGISTER_CLIENT);
            msg.replyTo = this.replyMessenger;
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppTools.logError(e);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection is lost, for example when the service's process
        // dies, not on unbind. serviceBound therefore stays true.
        this.serviceMessenger = null;
        Log.i(VibMeterActivity.class.getSimpleName(), "Disconnected from service");
    }

    // Disables (true) or enables (false) the collect and play buttons.
    public final void updateCollectButton(boolean disabled) {
        this.collectButton.setEnabled(!disabled);
        // The icon and text colour are chosen by reading back the enabled state just set: green
        // when enabled, grey when disabled.
        if (this.collectButton.isEnabled()) {
            this.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_senzor_green, 0, 0, 0);
            this.collectButton.setTextColor(ContextCompat.getColor(this, R.color.vib_green));
        } else {
            this.collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_senzor_disable, 0, 0, 0);
            this.collectButton.setTextColor(ContextCompat.getColor(this, R.color.grey_400));
        }

        // The play button follows the collect button, so playback is unavailable while a
        // measurement runs.
        this.playAudioButton.setEnabled(!disabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen unbinds from the service, which also unregisters this client. The
        // receiver registered in onResumeFragments is removed here, so each registration is
        // paired.
        this.unbindRecorderService();
        this.unregisterReceiver(this.usbReceiver);
        // Only a playing player is released here. An idle one is kept so that playback still works
        // after resuming.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bluetoothSubscription != null) {
            // Disposing ends a Bluetooth collection that is still running, and its doFinally
            // clears the sensor service's collecting flag.
            this.bluetoothSubscription.dispose();
            this.bluetoothSubscription = null;
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public final void saveVibData() {
        // Saves the session's value and its data list. On success the list item gets the current
        // time as collection time, the comment and the waveform flag, and it is returned with its
        // position as RESULT_OK so that the caller can update that row.
        VibSaveTask saveVibValueTask = new VibSaveTask(this, this.currentUser, this.recordingSession.vibValue, this.recordingSession.vibValueDataList);
        Log.i(VibMeterActivity.class.getSimpleName(), "Saving vib data...");

        try {
            saveVibValueTask.execute().continueWith((task) -> {
                if (task.isFaulted()) {
                    if (this.monitorLayout != null) {
                        this.showStatusSnackbar(this.monitorLayout, "Error saving vib parameter!", true, Snackbar.LENGTH_SHORT);
                        Log.e(VibMeterActivity.class.getSimpleName(), "Error saving vib parameter", task.getError());
                    }
                } else {
                    Log.i(VibMeterActivity.class.getSimpleName(), "Vib data saved!");
                    Calendar startCal = Calendar.getInstance();
                    this.paramListItem.setVibCollectedOn(startCal.getTime());
                    this.paramListItem.setVibComment(this.recordingSession.vibValue.getComment());
                    this.paramListItem.setCollectWaveform(this.recordingSession.vibParameter.getCollectWaveform());
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(PARAM_LIST_ITEM_ARG, this.paramListItem);
                    bundle.putInt(LIST_ITEM_POSITION_ARG, this.listItemPosition);
                    resultIntent.putExtras(bundle);
                    this.setResult(RESULT_OK, resultIntent);
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            AppTools.logError(e);
            if (this.monitorLayout != null) {
                this.showStatusSnackbar(this.monitorLayout, "Error saving vib parameter!", true, Snackbar.LENGTH_SHORT);
                Log.e(VibMeterActivity.class.getSimpleName(), "Error saving vib parameter", e);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_vib_meter_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // Finishing keeps whatever result saveVibData set earlier. Without a completed
                // save, no result is set here.
                this.finish();
                return true;
            case R.id.action_settings:
                // After the settings screen closes, onResumeFragments rescans, so changes to the
                // sensor settings take effect on return.
                Intent openIntent = new Intent(this, SensorConfigActivity.class);
                this.startActivity(openIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty lists and null parts are not written. onCreate then finds those keys missing and
        // keeps the session's defaults for them.
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAM_LIST_ITEM_ARG, this.paramListItem);
        outState.putParcelable(CURRENT_USER_ARG, this.currentUser);
        outState.putInt(LIST_ITEM_POSITION_ARG, this.listItemPosition);
        outState.putBoolean(COLLECT_ON_FIRST_RUN_ARG, this.collectOnFirstRun);
        if (this.recordingSession != null) {
            if (this.recordingSession.vibParameter != null) {
                outState.putParcelable(VIB_PARAMETER_ARG, this.recordingSession.vibParameter);
            }

            if (this.recordingSession.signalProcessingSets != null && this.recordingSession.signalProcessingSets.size() > 0) {
                outState.putParcelableArrayList(SIGNAL_PROC_SET_LIST_ARG, this.recordingSession.signalProcessingSets);
            }

            if (this.recordingSession.vibValue != null) {
                outState.putParcelable(VIB_VALUE_ARG, this.recordingSession.vibValue);
            }

            if (this.recordingSession.vibValueDataList != null && this.recordingSession.vibValueDataList.size() > 0) {
                outState.putParcelableArrayList(VIB_VALUE_DATA_LIST_ARG, this.recordingSession.vibValueDataList);
            }
        }

    }
}

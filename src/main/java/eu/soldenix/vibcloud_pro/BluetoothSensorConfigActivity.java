/*
 * Activity screen that reads one Bluetooth sensor's configuration and lets the user change its
 * calibration factor, operating mode and clock, or send power-off, restart and factory-reset
 * commands. onResume calls loadSensorConfig, which hides the settings behind a connecting layout
 * until BluetoothSensorService delivers a SensorConfigInfo, stores it in sensorConfig and fills
 * the text views. Each dialog then writes one characteristic to the sensor at sensorAddress,
 * disables the action controls through setControlsEnabled while the write is pending and
 * re-enables them in both the success and error handlers. All reads and writes store their
 * subscription in the shared sensorSubscription field, which onPause disposes. The edit dialogs
 * read sensorConfig, so they depend on loadSensorConfig having delivered a value first.
 */
package eu.soldenix.vibcloud_pro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.util.AppTools;

import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import eu.soldenix.vibcloud_pro.services.bluetooth.SensorConfigInfo;
import eu.soldenix.vibcloud_pro.services.bluetooth.ServiceUUIDs;

import org.apache.commons.codec.binary.Hex;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.Locale;

import bolts.Task;

public class BluetoothSensorConfigActivity extends BaseAppCompatActivity {

    /**
     * Last configuration read from the sensor, updated locally after each successful write; null
     * until the first load delivers a result.
     */
    public SensorConfigInfo sensorConfig = null;
    public TextView calibrationTextView;
    public FloatingActionButton editCalibrationButton;
    public TextView modeTextView;
    public FloatingActionButton editModeButton;
    public TextView timeTextView;
    public FloatingActionButton editTimeButton;
    public Button powerOffButton;
    public Button restartButton;
    public Button factoryResetButton;
    public ConstraintLayout rootLayout;
    public ConstraintLayout connectingLayout;
    /**
     * Zero-based index into the operating mode list; the mode byte sent to the sensor is this
     * index plus one.
     */
    public byte selectedMode = 0x01;
    public BluetoothSensorService bluetoothService;
    /**
     * Bluetooth MAC taken from the activity helper in onCreate and passed to every service call.
     */
    public String sensorAddress = null;
    /**
     * Holds only the most recently started read or write subscription; onPause disposes it.
     */
    public Disposable sensorSubscription;

    /**
     * Opens a numeric dialog for the calibration factor, which is stored in hundredths and shown
     * divided by 100, e.g. a stored 1234 appears as "12.3".
     */
    public final void showCalibrationDialog() {
        final EditText editCalibration = new EditText(this);
        editCalibration.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editCalibration.setHint(getString(R.string.sensor_calibration_factor));
        // The value is formatted with the default locale, so it may show a decimal comma; the
        // parse below accepts either separator.
        editCalibration.setText(String.format(Locale.getDefault(), "%.1f", sensorConfig.getCalibrationValue() / 100.0f));

        final BluetoothSensorConfigActivity activity = this;

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(editCalibration)
                .setTitle(R.string.sensor_calibration_factor)
                .setIcon(R.drawable.ic_settings_messagebox)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, (di, which) -> di.dismiss())
                .create();
        // The confirm click is attached once the dialog is shown, replacing the default handler,
        // so invalid input keeps the dialog open instead of dismissing it.
        dialog.setOnShowListener(di -> {
            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                final String value = editCalibration.getText().toString();
                editCalibration.setError(null);
                // An empty field shows an inline error and sends nothing.
                if (value.isEmpty()) {
                    editCalibration.setError(activity.getString(R.string.error_must_enter_sensor_calibration_factor));
                    return;
                }

                try {
                    // A decimal comma is turned into a point, then the factor is multiplied by 100
                    // and truncated, e.g. "10,25" becomes 1025; the float is narrowed to int and
                    // then to short, so factors whose hundredfold exceeds 32767 wrap.
                    final short calibrationValue = (short) (Float.parseFloat(value.replace(',', '.')) * 100.0f);
                    // The new value is stored locally before the write so that
                    // getCalibrationValueBytes encodes it for sending.
                    sensorConfig.setCalibrationValue(calibrationValue);
                    dialog.dismiss();

                    // disable button while updating is in progress
                    setControlsEnabled(false);
                    calibrationTextView.setText(R.string.configuring);
                    // The emitted bytes are the sensor's reply; they are logged and then used to
                    // refresh the displayed factor.
                    sensorSubscription = bluetoothService
                            .writeCharacteristic(sensorAddress, ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID, sensorConfig.getCalibrationValueBytes(), true)
                            .subscribe(bytes -> {
                                // get bytes is written to sensor
                                if (bytes != null) {
                                    Log.i("BluetoothSensorConfigActivity", Hex.encodeHexString(bytes));
                                } else {
                                    Log.i("BluetoothSensorConfigActivity", "Bytes is null");
                                }

                                // Only a reply longer than one byte is decoded back into
                                // sensorConfig; otherwise the view shows N/A, although
                                // sensorConfig already holds the value entered above.
                                if (bytes != null && bytes.length > 1)
                                {
                                    sensorConfig.setCalibrationValueBytes(bytes);
                                    calibrationTextView.setText(String.format(Locale.getDefault(), "%.1f mV/g", sensorConfig.getCalibrationValue() / 100.0f));
                                }
                                else
                                {
                                    Log.i("BluetoothSensorConfigActivity", "Bytes is null");
                                    calibrationTextView.setText(R.string.n_a);
                                }
                                setControlsEnabled(true);
                            }, (Throwable throwable) -> {
                                // On failure the error is logged, shown in a snackbar anchored to
                                // the calibration button, the value is shown as N/A and the
                                // controls are re-enabled.
                                Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                AppTools.logError(throwable);
                                AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                calibrationTextView.setText(R.string.n_a);
                                setControlsEnabled(true);
                            });
                } catch (NumberFormatException e) {
                    // Text that is not a number is selected so the user can retype it, and the
                    // parser's message is shown as the field error.
                    editCalibration.selectAll();
                    editCalibration.setError(e.getMessage());
                }
            });
        });
        dialog.show();
    }

    /**
     * Binds the views and wires each button to its dialog; the three values start as N/A and are
     * filled in by loadSensorConfig, which runs from onResume rather than here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bluetooth_sensor_config);

        // Applies the system-bar insets to the main layout for edge-to-edge display.
        AppTools.applyEdgeToEdgeInsets(this, (ViewGroup) findViewById(R.id.main_layout));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        modeTextView = (TextView) findViewById(R.id.tvSensorSelectedMode);
        calibrationTextView = (TextView) findViewById(R.id.tvSensorCalibrationValue);
        editModeButton = (FloatingActionButton) findViewById(R.id.btnEditMode);
        editCalibrationButton = (FloatingActionButton) findViewById(R.id.btnEditCalibrationValue);
        timeTextView = (TextView) findViewById(R.id.tvSensorTime);
        editTimeButton = (FloatingActionButton) findViewById(R.id.btnEditTime);
        powerOffButton = (Button) findViewById(R.id.btnPowerOff);
        restartButton = (Button) findViewById(R.id.btnRestart);
        factoryResetButton = (Button) findViewById(R.id.btnFactoryReset);
        rootLayout = (ConstraintLayout) findViewById(R.id.rootActivitySensorConfig);
        connectingLayout = (ConstraintLayout) findViewById(R.id.connectingToSensorLayout);

        modeTextView.setText(R.string.n_a);
        calibrationTextView.setText(R.string.n_a);
        timeTextView.setText(R.string.n_a);

        // The service is obtained as a shared instance and the target address is read once for the
        // lifetime of this activity.
        bluetoothService = BluetoothSensorService.getInstance(this);
        sensorAddress = getActivityHelper().getBluetoothMac();

        editModeButton.setOnClickListener(
                view -> showOperatingModeDialog());
        editCalibrationButton.setOnClickListener(
                view -> showCalibrationDialog());
        powerOffButton.setOnClickListener(view -> showPowerOffDialog());
        restartButton.setOnClickListener(view -> showRestartDialog());
        factoryResetButton.setOnClickListener(view -> showFactoryResetDialog());
        editTimeButton.setOnClickListener(view -> showTimeDialog());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // The action bar's home arrow closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Disposing the current subscription stops a pending read or write once the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sensorSubscription != null) {
            sensorSubscription.dispose();
            sensorSubscription = null;
        }
    }

    /**
     * The configuration is re-read from the sensor every time the screen returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSensorConfig();
    }

    /**
     * Offers the four operating modes; their order matches the bytes 1 to 4 that showMode decodes.
     */
    public final void showOperatingModeDialog() {
        String[] listMode = new String[]{"Manual", "Wakeup", "Wakeup+", "Ready"};

        Byte currentMode = sensorConfig.getMode();
        // The sensor's mode byte is turned into a list index, e.g. mode 3 (Wakeup+) selects index
        // 2; with no mode known the first entry is preselected.
        selectedMode = (byte) (currentMode != null ? currentMode - 1 : 0);

        final BluetoothSensorConfigActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sensor_operating_mode)
                .setIcon(R.drawable.ic_settings_messagebox)
                .setSingleChoiceItems(listMode, selectedMode, (dialog, which) -> activity.selectedMode = (byte) which)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
                    // The chosen index is turned back into a mode byte, e.g. index 2 gives 3.
                    final byte mode = (byte) (activity.selectedMode + 1);
                    Byte oldMode = activity.sensorConfig.getMode();
                    // A write is sent only when the choice differs from the stored mode, or when
                    // no mode is known yet; confirming the same mode does nothing.
                    if (oldMode == null || mode != oldMode) {
                        activity.setControlsEnabled(false);
                        this.modeTextView.setText(R.string.configuring);
                        // This write first obtains a connection, then flat-maps it into the
                        // characteristic write, keeps only the first reply and delivers it on the
                        // main thread.
                        sensorSubscription = this.bluetoothService.getConnection(activity.sensorAddress, true)
                                .flatMap(newConn -> {
                                    return bluetoothService.writeCharacteristic(activity.sensorAddress, ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID, new byte[]{mode}, true);
                                })
                                .take(1L)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bytes -> {
                                    // get output bytes written to sensor
                                    Log.i("BluetoothSensorConfigActivity", bytes != null ? Hex.encodeHexString(bytes) : "Bytes is null");

                                    // The chosen mode is recorded and displayed whatever the reply
                                    // contains; the reply bytes are only logged.
                                    activity.sensorConfig.setMode(mode);
                                    activity.showMode(activity.sensorConfig.getMode());
                                    setControlsEnabled(true);
                                }, (Throwable throwable) -> {
                                    Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                    AppTools.logError(throwable);
                                    AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                    // On failure the mode shows N/A, since the sensor's actual
                                    // mode is no longer certain.
                                    this.modeTextView.setText(R.string.n_a);
                                    setControlsEnabled(true);
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Opens an hour, minute and second picker preset to the device's current local time and writes
     * the choice as three bytes, e.g. 14:05:09 becomes {14, 5, 9}.
     */
    public final void showTimeDialog() {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_time_with_seconds, null);

        final NumberPicker numPickerHour = (NumberPicker) dialogView.findViewById(R.id.numPickerHour);
        final NumberPicker numPickerMinute = (NumberPicker) dialogView.findViewById(R.id.numPickerMinute);
        final NumberPicker numPickerSecond = (NumberPicker) dialogView.findViewById(R.id.numPickerSecond);
        // Pads each picker value to two digits, e.g. 5 is shown as "05".
        final NumberPicker.Formatter formatWithZeroPadding = value -> String.format(Locale.getDefault(), "%02d", value);

        // set format 00:00:00 to number picker
        numPickerHour.setFormatter(formatWithZeroPadding);
        numPickerMinute.setFormatter(formatWithZeroPadding);
        numPickerSecond.setFormatter(formatWithZeroPadding);

        // Ranges limit the pickers to a valid 24-hour time, so every value fits in a byte.
        numPickerHour.setMinValue(0);
        numPickerMinute.setMinValue(0);
        numPickerSecond.setMinValue(0);

        numPickerHour.setMaxValue(23);
        numPickerMinute.setMaxValue(59);
        numPickerSecond.setMaxValue(59);

        numPickerHour.setValue(hour);
        numPickerMinute.setValue(minute);
        numPickerSecond.setValue(second);

        final BluetoothSensorConfigActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.time).setView(dialogView).setIcon(R.drawable.ic_settings_messagebox)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
                    final int selectedHour = numPickerHour.getValue();
                    final int selectedMinute = numPickerMinute.getValue();
                    final int selectedSecond = numPickerSecond.getValue();

                    final byte[] bytesTime = new byte[3];
                    bytesTime[0] = (byte) selectedHour;
                    bytesTime[1] = (byte) selectedMinute;
                    bytesTime[2] = (byte) selectedSecond;

                    // disable button while updating is in progress
                    setControlsEnabled(false);
                    timeTextView.setText(R.string.configuring);
                    sensorSubscription = bluetoothService
                            .writeCharacteristic(sensorAddress, ServiceUUIDs.BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID, bytesTime, true)
                            .subscribe(bytes -> {
                                // get input bytes written to sensor
                                if (bytes != null) {
                                    Log.i("BluetoothSensorConfigActivity", Hex.encodeHexString(bytes));
                                } else {
                                    Log.i("BluetoothSensorConfigActivity", "Bytes is null");
                                }

                                // The stored time is taken from the sensor's reply, not from the
                                // bytes sent; showTime reads three entries, so it relies on the
                                // reply holding at least three bytes.
                                activity.sensorConfig.setTime(bytes);
                                activity.showTime(activity.sensorConfig.getTime());
                                setControlsEnabled(true);
                            }, (Throwable throwable) -> {
                                Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                AppTools.logError(throwable);
                                AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                // Unlike the other error paths, the time text is not reset here.
                                setControlsEnabled(true);
                            });
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Enables or disables all six action controls together; each write turns them off first and
     * turns them back on in both its success and error handlers.
     */
    public final void setControlsEnabled(boolean on) {
        powerOffButton.setEnabled(on);
        restartButton.setEnabled(on);
        factoryResetButton.setEnabled(on);
        editModeButton.setEnabled(on);
        editCalibrationButton.setEnabled(on);
        editTimeButton.setEnabled(on);
    }

    /**
     * Asks for confirmation, then writes 1 to the factory reset characteristic; the settings are
     * hidden at once and reloaded five seconds after the sensor answers.
     */
    public final void showFactoryResetDialog() {
        final BluetoothSensorConfigActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sensor_factory_reset)
                .setMessage(R.string.sensor_factory_reset_message)
                .setIcon(R.drawable.ic_twotone_restore_page_messagebox)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
                    // disable button while updating is in progress
                    activity.setControlsEnabled(false);
                    // The settings are hidden before the write starts, so the connecting layout
                    // shows while the sensor resets.
                    AppTools.showSnackbar(activity, editCalibrationButton, "Sensor is being restored to factory settings!", Snackbar.LENGTH_LONG);
                    setSettingsVisible(false);
                    sensorSubscription = bluetoothService
                            .writeCharacteristic(sensorAddress, ServiceUUIDs.BlueVib_SYSTEM_FACTORY_RESET_CHARACTERISTIC_UUID, new byte[]{1}, false)
                            .subscribe(bytes -> {
                                setControlsEnabled(true);
                                // wait 5 s, then reload the sensor configuration
                                Task.callInBackground(() ->
                                {
                                    // The five-second pause runs on a background thread so the UI
                                    // thread is not blocked while the sensor restarts.
                                    Thread.sleep(5000);
                                    return null;
                                }).continueWith(task -> {
                                    // The reload runs on the UI thread only if the screen is still
                                    // resumed; otherwise onResume will load the configuration when
                                    // the screen returns.
                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                        loadSensorConfig();
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);

                            }, (Throwable throwable) -> {
                                Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                AppTools.logError(throwable);
                                AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                setControlsEnabled(true);
                            });
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Asks for confirmation, then writes 1 to the shutdown characteristic; no reload follows, so
     * the last read values stay on screen.
     */
    public final void showPowerOffDialog() {
        final BluetoothSensorConfigActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sensor_power_off)
                .setMessage(R.string.sensor_power_off_message)
                .setIcon(R.drawable.ic_baseline_power_settings_messagebox)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
                    // disable button while updating is in progress
                    setControlsEnabled(false);

                    sensorSubscription = bluetoothService
                            .writeCharacteristic(sensorAddress, ServiceUUIDs.BlueVib_SYSTEM_SHUTDOWN_CHARACTERISTIC_UUID, new byte[]{1}, false)
                            .subscribe(bytes -> {
                                setControlsEnabled(true);
                                AppTools.showSnackbar(activity, editCalibrationButton, "Sensor is powered off!", Snackbar.LENGTH_LONG);
                            }, (Throwable throwable) -> {
                                Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                AppTools.logError(throwable);
                                AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                setControlsEnabled(true);
                            });
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Asks for confirmation, then writes 1 to the restart characteristic and reloads the
     * configuration five seconds after the sensor answers.
     */
    public final void showRestartDialog() {
        final BluetoothSensorConfigActivity activity = this;
        new AlertDialog.Builder(this)
                .setTitle(R.string.sensor_restart)
                .setMessage(R.string.sensor_restart_message)
                .setIcon(R.drawable.ic_baseline_autorenew_messagebox)
                .setPositiveButton(R.string.confirm, (dialog, whichButton) -> {
                    // disable button while updating is in progress
                    setControlsEnabled(false);

                    sensorSubscription = bluetoothService
                            .writeCharacteristic(sensorAddress, ServiceUUIDs.BlueVib_SYSTEM_RESTART_CHARACTERISTIC_UUID, new byte[]{1}, false)
                            .subscribe(bytes -> {
                                AppTools.showSnackbar(activity, editCalibrationButton, "Sensor is restarting!", Snackbar.LENGTH_LONG);
                                // Here the settings are hidden only after the sensor has answered,
                                // whereas the factory reset hides them before writing.
                                setSettingsVisible(false);
                                setControlsEnabled(true);
                                // wait 5 s, then reload the sensor configuration
                                Task.callInBackground(() ->
                                {
                                    Thread.sleep(5000);
                                    return null;
                                }).continueWith(task -> {
                                    // Same lifecycle check as the factory reset: reload only while
                                    // the screen is still resumed.
                                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                        loadSensorConfig();
                                    return null;
                                }, Task.UI_THREAD_EXECUTOR);
                            }, (Throwable throwable) -> {
                                Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));
                                AppTools.logError(throwable);
                                AppTools.showColoredSnackbar(activity, editCalibrationButton, throwable.getMessage(), true, Snackbar.LENGTH_LONG);
                                setControlsEnabled(true);
                            });
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Reads the sensor's configuration characteristics, keeping only the first result delivered on
     * the main thread; the connecting layout shows until it arrives.
     */
    public final void loadSensorConfig() {
        Log.i("BluetoothSensorConfigActivity", "Scanning for sensor...");
        setSettingsVisible(false);

        final BluetoothSensorConfigActivity activity = this;

        sensorSubscription = bluetoothService.getSensorConfigCharacteristics(sensorAddress)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1L)
                .subscribe(sensor -> {
                    // show characteristics value to textViews controls
                    activity.sensorConfig = sensor;
                    // runOnUiThread runs the block at once when already on the UI thread, which
                    // the observeOn above ensures.
                    runOnUiThread(() -> {

                        setSettingsVisible(true);
                        // sensorConfig has already been assigned, so a null result leaves it null
                        // while the settings become visible with their earlier texts.
                        if (sensor != null) {
                            Short calibrationValue = sensor.getCalibrationValue();
                            Byte mode = sensor.getMode();
                            byte[] time = sensor.getTime();


                            // Each value is shown only if it was read; a missing one keeps its
                            // previous text.
                            if (calibrationValue != null)
                                calibrationTextView.setText(String.format(Locale.getDefault(), "%.1f mV/g", calibrationValue / 100.0f));

                            if (mode != null)
                                activity.showMode(mode);

                            // A missing calibration or mode value is reported in a snackbar, but
                            // the settings stay visible.
                            if (calibrationValue == null || mode == null)
                                AppTools.showColoredSnackbar(activity, connectingLayout, "Error reading sensor characteristics", true, Snackbar.LENGTH_LONG);

                            // The time is shown only when exactly three bytes (hour, minute,
                            // second) were read.
                            if (time != null && time.length == 3)
                                activity.showTime(time);
                        }

                    });
                }, (Throwable throwable) -> {

                    // The throwable is checked before logging, and its message is logged only when
                    // present.
                    if (throwable != null)
                        AppTools.logError(throwable);

                    if (throwable != null && throwable.getMessage() != null)
                        Log.e("BluetoothSensorConfigActivity", String.valueOf(throwable.getMessage()));

                    runOnUiThread(() -> {
                        // On a read error the connecting layout stays visible and a snackbar
                        // reports the failure.
                        setSettingsVisible(false);
                        AppTools.showColoredSnackbar(activity, connectingLayout, "Error connecting to sensor", true, Snackbar.LENGTH_LONG);
                    });

                });

    }

    /**
     * Switches between the settings layout and the connecting layout, so exactly one of the two is
     * visible.
     */
    public final void setSettingsVisible(boolean visible) {
        rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        connectingLayout.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the sensor's mode byte 1 to 4 to a label; any other value, including 0, shows the
     * unknown-mode text.
     */
    public final void showMode(final byte value) {
        switch (value) {
            case 1:
                modeTextView.setText(R.string.bluvib_mode_manual);
                break;
            case 2:
                modeTextView.setText(R.string.bluvib_mode_wakeup);
                break;
            case 3:
                modeTextView.setText(R.string.bluvib_mode_wakeup_plus);
                break;
            case 4:
                modeTextView.setText(R.string.bluvib_mode_ready);
                break;
            default:
                modeTextView.setText(R.string.bluvib_mode_unknown);
        }

    }

    /**
     * Formats the first three bytes as a zero-padded clock, e.g. {9, 5, 0} gives "09:05:00".
     */
    public final void showTime(final byte[] bytes) {
        timeTextView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", bytes[0], bytes[1], bytes[2]));
    }

}

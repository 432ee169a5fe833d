/*
 * Shows a read-only summary of one vibration signal-processing set, together with the attached USB
 * sensor and a limit set when these are supplied. onCreate takes the three parcelable values from
 * the saved-state bundle if there is one, otherwise from the launching intent's extras. It then
 * turns each coded field of the model into display text and, when a limit set is present, fills in
 * the limit rows chosen by the recorder mode. onSaveInstanceState writes the same three keys back,
 * so a recreated activity rebuilds the same screen without needing the intent again.
 */
package eu.soldenix.vibcloud_pro;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.AmplitudeTypes;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.AveragingMethod;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.HPFilter;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.HPFilterDemod;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.LPFilterDemod;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.SignalRecorderConfiguration;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibrationUnit;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Objects;

import app.util.AppTools;

public class VibSignalProcSetActivity extends BaseAppCompatActivity {
    /**
     * The key prefix is the model's fully qualified class name plus ".args", so every extra key
     * below has the form "<model class name>.args.<suffix>". Callers must use these constants for
     * the values to be found.
     */
    public final static String ARGS_PREFIX = VibSignalProcessingSetModel.class.getName() + ".args";

    public final static String EXTRA_SIGNAL_PROC_SET = ARGS_PREFIX + ".vib_signal_proc_set";
    public final static String EXTRA_LIMIT_SET_MODEL = ARGS_PREFIX + ".vib_limit_set_model";
    public final static String EXTRA_USB_DEVICE = ARGS_PREFIX + ".USB_DEVICE";
    /**
     * Holds the set being displayed. It is filled only in onCreate and is saved again in
     * onSaveInstanceState.
     */
    public VibSignalProcessingSetModel signalProcSetModel;
    /**
     * When this is null, the sensor row is hidden and no product name is shown.
     */
    public UsbDevice usbDevice;

    /**
     * Stays null unless the bundle carries the limit key, and the whole limits block is skipped
     * while it is null.
     */
    public LimitSetModel limitSetModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vib_signal_proc_set);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Insets are applied to the root layout so content is not drawn under the system bars in
        // edge-to-edge mode.
        AppTools.applyEdgeToEdgeInsets(this, (ViewGroup) findViewById(R.id.activity_vib_signal_proc_set));
        TextView tvSignalProcSetTitle = (TextView) findViewById(R.id.tvSignalProcSetTitle);
        TextView tvSignalProcSetDescription = (TextView) findViewById(R.id.tvSignalProcSetDescription);
        TextView tvSensorType = (TextView) findViewById(R.id.tvSensorType);
        TextView tvRecorderMode = (TextView) findViewById(R.id.tvRecorderMode);
        TextView tvNumAverages = (TextView) findViewById(R.id.tvNumAverages);
        TextView tvPercentOverlap = (TextView) findViewById(R.id.tvPercentOverlap);
        TextView tvAvgMethod = (TextView) findViewById(R.id.tvAvgMethod);
        TextView tvHPFilter = (TextView) findViewById(R.id.tvHPFilter);
        TextView tvDemodHPFilter = (TextView) findViewById(R.id.tvDemodHPFilter);
        TextView tvDemodLPFilter = (TextView) findViewById(R.id.tvDemodLPFilter);
        TextView tvFmax = (TextView) findViewById(R.id.tvFmax);
        TextView tvUnit = (TextView) findViewById(R.id.tvUnit);
        TextView tvLines = (TextView) findViewById(R.id.tvLines);
        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        LinearLayout sensorLayout = findViewById(R.id.sensorLayout);

        // A non-null savedInstanceState holds the keys written by onSaveInstanceState, so after
        // recreation it takes priority over the intent extras.
        Bundle args = null;
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getIntent().getExtras();
        }
        if (args != null) {
            signalProcSetModel = args.getParcelable(EXTRA_SIGNAL_PROC_SET);
            usbDevice = args.getParcelable(EXTRA_USB_DEVICE);
            // The key check lets a missing limit set leave the field at null. After a recreation
            // the key is always present because onSaveInstanceState writes it even when the value
            // is null.
            if (args.containsKey(EXTRA_LIMIT_SET_MODEL))
                limitSetModel = args.getParcelable(EXTRA_LIMIT_SET_MODEL);
            // Without a model, every view keeps whatever text the layout gives it.
            if (signalProcSetModel != null) {
                tvSignalProcSetTitle.setText(signalProcSetModel.getTitle());
                tvSignalProcSetDescription.setText(signalProcSetModel.getDescription());
                // The product name is cut to at most six characters; a shorter name is kept whole.
                // With no device, or no product name, the string stays empty.
                String usbDeviceProductName = "";
                if (usbDevice != null && usbDevice.getProductName() != null)
                    usbDeviceProductName = usbDevice.getProductName().substring(0, Math.min(6, usbDevice.getProductName().length()));
                sensorLayout.setVisibility(usbDevice == null ? View.GONE : View.VISIBLE);
                // Only sensor code 1 gets a named label with the truncated product name appended.
                // Every other code falls to the default branch and shows the unknown-sensor text.
                switch (signalProcSetModel.getSensorType()) {
                    default: // Set default as unknown sensor.
                        tvSensorType.setText(R.string.unknown_sensor);
                        break;
                    case 1:
                        tvSensorType.setText("Digiducer " + usbDeviceProductName);
                        break;
                }
                // Codes 0 to 3 have labels. Any other value leaves the layout's text unchanged,
                // and the same holds for each switch that follows.
                switch (signalProcSetModel.getRecorderMode()) {
                    case 0:
                        tvRecorderMode.setText(R.string.acceleration);
                        break;
                    case 1:
                        tvRecorderMode.setText(R.string.velocity);
                        break;
                    case 2:
                        tvRecorderMode.setText(R.string.demodulation);
                        break;
                    case 3:
                        tvRecorderMode.setText(R.string.waveform);
                        break;
                }
                tvNumAverages.setText(String.valueOf(signalProcSetModel.getNumAverages()));
                // The stored overlap is shown as a plain number followed by a percent sign, for
                // example 50 becomes "50%".
                tvPercentOverlap.setText(String.valueOf(signalProcSetModel.getPercentOverlap()) + "%");
                switch (signalProcSetModel.getAveragingMethod()) {
                    case AveragingMethod.None:
                        tvAvgMethod.setText(R.string.avg_method_none);
                        break;
                    case AveragingMethod.Normal:
                        tvAvgMethod.setText(R.string.avg_method_normal);
                        break;
                    case AveragingMethod.PeakHold:
                        tvAvgMethod.setText(R.string.avg_method_peak_hold);
                        break;
                }
                // Each filter constant maps to a fixed label that is not localized. Cases are
                // matched by value, so their order in the switch does not matter.
                switch (signalProcSetModel.getHPFilter()) {
                    case HPFilter.Hz_0_5:
                        tvHPFilter.setText("0.5 Hz");
                        break;
                    case HPFilter.Hz_2:
                        tvHPFilter.setText("2 Hz");
                        break;
                    case HPFilter.Hz_10:
                        tvHPFilter.setText("10 Hz");
                        break;
                    case HPFilter.Hz_5:
                        tvHPFilter.setText("5 Hz");
                        break;
                }
                switch (signalProcSetModel.getDemodHPFilter()) {
                    case HPFilterDemod.None:
                        tvDemodHPFilter.setText("None");
                        break;
                    case HPFilterDemod.Hz_500:
                        tvDemodHPFilter.setText("500 Hz");
                        break;
                    case HPFilterDemod.kHz_1:
                        tvDemodHPFilter.setText("1 kHz");
                        break;
                    case HPFilterDemod.kHz_2:
                        tvDemodHPFilter.setText("2 kHz");
                        break;
                }
                switch (signalProcSetModel.getDemodLPFilter()) {
                    case LPFilterDemod.None:
                        tvDemodLPFilter.setText("None");
                        break;
                    case LPFilterDemod.kHz_10:
                        tvDemodLPFilter.setText("10 kHz");
                        break;
                    case LPFilterDemod.kHz_20:
                        tvDemodLPFilter.setText("20 kHz");
                        break;
                }
                // Values below 1000 are shown in Hz. From 1000 upward the value is divided as an
                // integer to give kHz, so 800 shows "800 Hz" and 2500 shows "2 kHz", with the
                // remainder dropped.
                if (signalProcSetModel.getFmax() < 1000) {
                    tvFmax.setText(String.format(Locale.getDefault(), "%d Hz",
                                    signalProcSetModel.getFmax()));
                } else {
                    tvFmax.setText(String.format(Locale.getDefault(), "%d kHz",
                                    signalProcSetModel.getFmax() / 1000));
                }
                // The unit text and the amplitude-type text are joined with a single space.
                tvUnit.setText(String.format(Locale.getDefault(), "%s %s",
                                VibrationUnit.getTextValue(signalProcSetModel.getUnit()),
                                AmplitudeTypes.getTextValue(signalProcSetModel.getAmplitudeType())));
                tvLines.setText(String.format(Locale.getDefault(), "%d",
                                signalProcSetModel.getLines()));
                // The recording time is derived from the whole model by the recorder
                // configuration, not from any single field.
                float recordingTime = SignalRecorderConfiguration.calcRecordingTime(signalProcSetModel);
                // With pattern "#.###" and CEILING rounding, a value keeps at most three decimals
                // and is rounded up, for example 1.2341 shows "1.235" and 2.0 shows "2". The same
                // formatter is reused for the limit values, and the decimal separator follows the
                // default locale.
                DecimalFormat df = new DecimalFormat("#.###");
                df.setRoundingMode(RoundingMode.CEILING);
                tvTime.setText(df.format(recordingTime));
                if (limitSetModel != null) { // Init the limits view.
                    TextView nominal = findViewById(R.id.tvNominal);
                    TextView investigateFrom = findViewById(R.id.tvInvFrom);
                    TextView investigateTo = findViewById(R.id.tvInvTo);
                    TextView warningFrom = findViewById(R.id.tvWarnFrom);
                    TextView warningTo = findViewById(R.id.tvWarnTo);
                    TextView alarm = findViewById(R.id.tvAlarm);
                    Double investigateValue = null;
                    Double warningValue = null;
                    Double alarmValue = null;
                    // The recorder mode selects which trio of limits applies. Mode 3, and any code
                    // not listed here, leaves all three values null, so every limit field then
                    // shows the n/a text.
                    switch (signalProcSetModel.getRecorderMode()) {
                        case 0:
                            investigateValue = limitSetModel.getAccInvestigateFrom();
                            warningValue = limitSetModel.getAccWarningFrom();
                            alarmValue = limitSetModel.getAccAlarm();
                            break;
                        case 1:
                            investigateValue = limitSetModel.getVelInvestigateFrom();
                            warningValue = limitSetModel.getVelWarningFrom();
                            alarmValue = limitSetModel.getVelAlarm();
                            break;
                        case 2:
                            investigateValue = limitSetModel.getDemInvestigateFrom();
                            warningValue = limitSetModel.getDemWarningFrom();
                            alarmValue = limitSetModel.getDemAlarm();
                            break;
                        case 4:
                            investigateValue = limitSetModel.getDisInvestigateFrom();
                            warningValue = limitSetModel.getDisWarningFrom();
                            alarmValue = limitSetModel.getDisAlarm();
                            break;
                    }
                    // The nominal field shows the investigate threshold as well, so it and the
                    // investigate start always display the same value.
                    if (investigateValue != null)
                        nominal.setText(df.format(investigateValue));
                    else
                        nominal.setText(R.string.n_a);
                    if (investigateValue != null)
                        investigateFrom.setText(df.format(investigateValue));
                    else
                        investigateFrom.setText(R.string.n_a);
                    // Each threshold is used twice: the warning value ends the investigate range
                    // and starts the warning range. Adjacent ranges therefore share their
                    // boundary.
                    if (warningValue != null)
                        investigateTo.setText(df.format(warningValue));
                    else
                        investigateTo.setText(R.string.n_a);
                    if (warningValue != null)
                        warningFrom.setText(df.format(warningValue));
                    else
                        warningFrom.setText(R.string.n_a);
                    // In the same way, the alarm value ends the warning range and is also shown as
                    // the alarm threshold.
                    if (alarmValue != null)
                        warningTo.setText(df.format(alarmValue));
                    else
                        warningTo.setText(R.string.n_a);
                    if (alarmValue != null)
                        alarm.setText(df.format(alarmValue));
                    else
                        alarm.setText(R.string.n_a);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply finishes this activity, returning to whatever screen
        // launched it rather than to a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three values are written even when they are null. On recreation, onCreate reads them
        // from this bundle instead of from the intent.
        outState.putParcelable(EXTRA_SIGNAL_PROC_SET, signalProcSetModel);
        outState.putParcelable(EXTRA_USB_DEVICE, usbDevice);
        outState.putParcelable(EXTRA_LIMIT_SET_MODEL, limitSetModel);
        // The superclass call comes after the puts, so the framework's own view state is stored
        // alongside these keys.
        super.onSaveInstanceState(outState);
    }
}

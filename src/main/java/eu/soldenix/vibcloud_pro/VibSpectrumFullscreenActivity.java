/*
 * Draws a vibration spectrum over the whole window from a file of floats, with the frequency axis
 * converted to the requested unit. Every input comes from the launching intent's extras. A
 * background task reads the points and looks up the structure task's rpm, and a UI-thread
 * continuation builds the data set, adds the 1xFreq and peak limit lines, and redraws. Nothing
 * goes into saved state; recreation reads the same intent again.
 */
package eu.soldenix.vibcloud_pro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.FrequencyUnits;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibrationUnit;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.AppTools;

import bolts.Task;

/**
 * The spectrum of the spectrum screen over the whole window: the same points in the same
 * frequency unit, the 1xFreq line of the stored rpm and the reference peak line in its
 * classification colour. The parameter is the title, the classification (or the signal
 * processing set) the subtitle.
 */
public class VibSpectrumFullscreenActivity extends AppCompatActivity {

    public static final String EXTRA_PARAMETER_DESCRIPTION = VibSpectrumFullscreenActivity.class.getName() + ".args.parameter_description";
    public static final String EXTRA_VIB_SIGNAL_PROC_SET = VibSpectrumFullscreenActivity.class.getName() + ".args.vib_signal_proc_set";
    public static final String EXTRA_VIB_VALUE_SPECTRUM = VibSpectrumFullscreenActivity.class.getName() + ".args.vib_value_spectrum";
    public static final String EXTRA_LOAD_DEMO_DATA = VibSpectrumFullscreenActivity.class.getName() + ".args.load_demo_data";
    public static final String EXTRA_CURRENT_USER = VibSpectrumFullscreenActivity.class.getName() + ".args.CurrentUser";
    public static final String EXTRA_STRUCTURE_TASK_ID = VibSpectrumFullscreenActivity.class.getName() + ".args.StructureTaskID";
    public static final String EXTRA_PEAK_FREQUENCY = VibSpectrumFullscreenActivity.class.getName() + ".args.PeakFrequency";
    public static final String EXTRA_CLASSIFICATION_DESC = VibSpectrumFullscreenActivity.class.getName() + ".args.ClassificationDesc";
    public static final String EXTRA_CLASSIFICATION_COLOR = VibSpectrumFullscreenActivity.class.getName() + ".args.ClassificationColor";
    public static final String EXTRA_FREQUENCY_UNITS = VibSpectrumFullscreenActivity.class.getName() + ".args.frequency_units";

    /**
     * Set up once in onCreate and filled later by the UI continuation.
     */
    public LineChart lineChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vib_spectrum_fullscreen);

        Bundle extras = getIntent().getExtras();
        VibSignalProcessingSetModel signalProcSet = extras.getParcelable(EXTRA_VIB_SIGNAL_PROC_SET);
        VibValueDataModel spectrum = extras.getParcelable(EXTRA_VIB_VALUE_SPECTRUM);
        AccountsModel currentUser = extras.getParcelable(EXTRA_CURRENT_USER);
        // Reads 0 when the extra is missing.
        int structureTaskId = extras.getInt(EXTRA_STRUCTURE_TASK_ID);
        // containsKey keeps a missing peak as null instead of getFloat's default of 0, which would
        // otherwise draw a line at zero.
        Float peakFrequency = extras.containsKey(EXTRA_PEAK_FREQUENCY) ? extras.getFloat(EXTRA_PEAK_FREQUENCY) : null;
        String classificationColor = extras.getString(EXTRA_CLASSIFICATION_COLOR);
        // Reads 0 when the extra is missing.
        byte frequencyUnit = extras.getByte(EXTRA_FREQUENCY_UNITS);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(extras.getString(EXTRA_PARAMETER_DESCRIPTION));
            // Bundle.getString with a default falls back to the signal processing set's title when
            // the classification extra is absent or null.
            getSupportActionBar().setSubtitle(extras.getString(EXTRA_CLASSIFICATION_DESC, signalProcSet.getTitle()));
        }

        lineChart = (LineChart) findViewById(R.id.chart);
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        // An empty no-data text keeps the chart blank while the background load runs.
        lineChart.setNoDataText("");
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisRight().setDrawLabels(false);

        Task.callInBackground(() -> {
            // The same file the spectrum screen reads: consecutive big-endian 4-byte floats
            VibSpectrumActivity.SpectrumData result = new VibSpectrumActivity.SpectrumData();
            // If the spectrum, its path or its file is missing, the point list stays empty, but
            // the rpm is still looked up and the chart gets an empty data set.
            if (spectrum != null && spectrum.getDataContent() != null && new File(spectrum.getDataContent()).isFile()) {
                try (DataInputStream dis = new DataInputStream(new FileInputStream(spectrum.getDataContent()))) {
                    // available() serves as the count of remaining bytes, and each readFloat
                    // consumes 4 of them; if the file length is not a multiple of 4, the last read
                    // throws EOFException, which faults the task.
                    while (dis.available() > 0) {
                        result.points.add(dis.readFloat());
                    }
                }
            }
            result.rpm = new UserBLL(this, currentUser).getRPMPerStructureTaskID(structureTaskId);
            return result;
        }).continueWith(task -> {
            // On failure the error is logged and the chart keeps its empty state.
            if (task.isFaulted()) {
                AppTools.logError(task.getError());
                return null;
            }
            Double rpm = task.getResult().rpm;
            // Orders need an rpm; without one the axis falls back to Hz, as on the spectrum screen
            byte unit = rpm == null && frequencyUnit == FrequencyUnits.Order ? FrequencyUnits.Hz : frequencyUnit;
            // The step in Hz is fmax / lines, computed in float to avoid integer division: for
            // example, fmax 1000 with 400 lines gives 2.5 Hz, so point i lies at i × 2.5 Hz before
            // unit conversion.
            final float frequencyStep = 1.0f / ((float) signalProcSet.getLines() / (float) signalProcSet.getFmax());
            List<Entry> values = new ArrayList<>();
            for (int i = 0; i < task.getResult().points.size(); i++) {
                // x is the point's frequency converted to the chosen unit with the rpm, and y is
                // the stored float unchanged.
                values.add(new Entry(FrequencyUnits.hertzToUnit(((float) i) * frequencyStep, unit, rpm), task.getResult().points.get(i)));
            }

            // The label carries the vibration unit in brackets, but it is not shown because the
            // legend is disabled.
            LineDataSet dataSet = new LineDataSet(values, "[" + VibrationUnit.getTextValue(signalProcSet.getUnit()) + "]");
            dataSet.setColor(ContextCompat.getColor(this, R.color.light_blue_800));
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setLineWidth(1.8f);
            lineChart.setData(new LineData(dataSet));

            // The line is placed where hertzToUnit maps the rpm value itself; a null, zero or
            // negative rpm draws no line.
            if (rpm != null && rpm > 0) {
                LimitLine oneXLine = new LimitLine(FrequencyUnits.hertzToUnit(rpm.floatValue(), unit, rpm), "1xFreq");
                oneXLine.setLineColor(ContextCompat.getColor(this, R.color.orange_A400));
                oneXLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                lineChart.getXAxis().addLimitLine(oneXLine);
            }

            if (peakFrequency != null) {
                // The peak value is placed on the axis exactly as given, without going through
                // hertzToUnit, and its label is that same number.
                LimitLine peakLine = new LimitLine(peakFrequency, String.valueOf(peakFrequency));
                // The classification colour string is parsed when present; otherwise the vib_none
                // colour is used.
                peakLine.setLineColor(classificationColor != null ? Color.parseColor(classificationColor) : ContextCompat.getColor(this, R.color.vib_none));
                lineChart.getXAxis().addLimitLine(peakLine);
            }
            // Forces a redraw once the data and every limit line have been set.
            lineChart.invalidate();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

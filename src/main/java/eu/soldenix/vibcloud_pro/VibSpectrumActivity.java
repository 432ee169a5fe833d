/*
 * Displays a stored vibration spectrum as a line chart and lists either its ten highest local
 * peaks or its bearing and gear fault frequencies, marking them on the chart as vertical limit
 * lines. onCreate reads its arguments from saved state or the intent, wires the views and builds
 * the one-time-frequency dialog. It then calls showSpectrum, which runs loadSpectrumTask in the
 * background and finishes on the UI thread by plotting, ranking peaks and filling the fault
 * spinner. refreshDisplay swaps the list adapter for the selected tab and ends in
 * refreshPeakMarkers, which clears the axis limit lines and redraws them. rpmValue feeds unit
 * conversion, the 1xFreq line, order labels and gear scaling, and saveRpm writes it back to the
 * database. The Hz and CPM fields of the dialog keep each other in step through text watchers and
 * handlers that are registered only between onResume and onPause.
 */
package eu.soldenix.vibcloud_pro;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.FailtFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFValueModel;
import eu.soldenix.vibcloud_pro.databases.model.GCFrequencyModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.FrequencyUnits;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibrationUnit;

import app.ui.adapters.FrequencyListAdapter;
import app.ui.adapters.SpinnerItemAdapter;
import app.ui.adapters.TopTenAdapter;

import app.model.FrequencyItem;
import app.model.FrequencySource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.AppTools;

import bolts.Task;

/**
 * Passed as the callback object to the list adapters built in refreshDisplay and to the tab
 * layout, so row, alarm and fault-row clicks and tab changes come back into the overrides below.
 */
public class VibSpectrumActivity extends BaseAppCompatActivity implements FrequencyListAdapter.FrequencyListener, TabLayout.OnTabSelectedListener, TopTenAdapter.OnFrequencySelectedListener {

    /**
     * Bundle keys prefixed with the class name; onSaveInstanceState writes the same keys that
     * callers put in the intent, so onCreate reads either source with one code path.
     */
    public static final String vibValueSpectrumArg = VibSpectrumActivity.class.getName() + ".args.vib_value_spectrum";
    public static final String parameterDescriptionArg = VibSpectrumActivity.class.getName() + ".args.parameter_description";
    public static final String signalProcSetArg = VibSpectrumActivity.class.getName() + ".args.vib_signal_proc_set";
    public static final String loadDemoDataArg = VibSpectrumActivity.class.getName() + ".args.load_demo_data";
    public static final String toolbarTitleArg = VibSpectrumActivity.class.getName() + ".args.ToolbarTitle";
    public static final String toolbarSubtitleArg = VibSpectrumActivity.class.getName() + ".args.ToolbarSubtitle";
    public static final String currentUserArg = VibSpectrumActivity.class.getName() + ".args.CurrentUser";
    public static final String structureTaskIdArg = VibSpectrumActivity.class.getName() + ".args.StructureTaskID";
    public static final String structureTaskParameterIdArg = VibSpectrumActivity.class.getName() + ".args.StructureTaskParameterID";
    public static final String peakFrequencyArg = VibSpectrumActivity.class.getName() + ".args.PeakFrequency";
    public static final String classificationDescArg = VibSpectrumActivity.class.getName() + ".args.ClassificationDesc";
    public static final String classificationColorArg = VibSpectrumActivity.class.getName() + ".args.ClassificationColor";
    public static final String frequencyUnitsArg = VibSpectrumActivity.class.getName() + ".args.frequency_units";
    public static final String rpmArg = VibSpectrumActivity.class.getName() + ".args.RPM";
    /**
     * Spectrum record whose data content is read as the path of a binary float file; it stays null
     * when the argument is missing, which leaves loadSpectrumTask with no points and the chart
     * empty.
     */
    public VibValueDataModel valueDataModel = null;
    /**
     * Supplies lines, Fmax, unit, recorder mode and title; onCreate and the loading, formatting
     * and list code dereference it directly, so the extras must carry it.
     */
    public VibSignalProcessingSetModel signalProcSet;
    public boolean demoDataLoaded = false;
    public String parameterDescription;
    public String classificationDesc = null;
    public String classificationColor = null;
    public String toolbarTitle;
    public String toolbarSubtitle;
    /**
     * Used to look up the stored rpm and the structure ID; structureTaskParameterId below selects
     * the bearing fault frequencies.
     */
    public int structureTaskId;
    public int structureTaskParameterId;
    public LineChart lineChart;
    public ProgressBar progressBar;
    public TextView frequencyView;
    public TextView amplitudeView;
    public TextView oneXFreqView;
    public TextView orderView;
    public LinearLayout orderLayout;
    public Switch showPeaksSwitch;
    public RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance of this activity and outlives recreation;
     * showSpectrum replaces it on each load with up to ten peaks keyed in the display unit.
     */
    public static List<Map.Entry<Float, Float>> top10Peaks = new ArrayList<>();
    public FrequencySource highlightedPeak = null;
    public FrequencyListAdapter peakAdapter;
    public AccountsModel currentUser;
    /**
     * Shaft frequency taken from the Hz field of the dialog, or null when none is stored. Null
     * hides the order label, shows N/A for 1xFreq, makes showSpectrum switch the Order unit back
     * to Hz and leaves gear frequencies unlisted.
     */
    public Double rpmValue = null;
    /**
     * Optional reference frequency from the caller, drawn by drawPeakLine at this x value as
     * given.
     */
    public Float peakFrequency = null;
    public TabLayout tabLayout = null;
    /**
     * FrequencyUnits code for the x axis; chart entries and peak keys are in this unit, while
     * rpmValue and stored fault values are converted from Hz when drawn.
     */
    public byte frequencyUnit;

    public RelativeLayout top10Header;
    public RelativeLayout faultFrequencyHeader;
    public AppCompatSpinner faultSpinner;

    /**
     * Raw lists from SpectrumData holding FailtFrequencyModel and GCFrequencyModel objects;
     * showSpectrum casts each element when filling the spinner.
     */
    public ArrayList<?> faultFrequencies = null;
    public ArrayList<?> gcFrequencies = null;

    /**
     * Static list replaced by refreshDisplay each time the fault tab is shown; it backs the
     * TopTenAdapter.
     */
    public static ArrayList<FrequencyItem> faultFrequencyItems = new ArrayList<>();
    public TopTenAdapter faultAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vib_spectrum);
        AppTools.applyEdgeToEdgeInsets(this, (ViewGroup) findViewById(R.id.main_layout));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView tvParameterDescription = (TextView) findViewById(R.id.tvParameterDescription);
        TextView tvSignalProcSetTitle = (TextView) findViewById(R.id.tvSignalProcSetTitle);
        oneXFreqView = (TextView) findViewById(R.id.tv1xFreq);
        lineChart = (LineChart) findViewById(R.id.chart);
        frequencyView = (TextView) findViewById(R.id.tvFrequency);
        amplitudeView = (TextView) findViewById(R.id.tvAmplitude);
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        showPeaksSwitch = (Switch) findViewById(R.id.swShowPeaksOnChart);
        orderView = (TextView) findViewById(R.id.tvOrder);
        orderLayout = (LinearLayout) findViewById(R.id.llOrder);

        ((ImageButton) findViewById(R.id.btnSetOneTimeFrequency)).setOnClickListener(v -> showFrequencyDialog(null));

        showPeaksSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            refreshPeakMarkers();

        });

        // Saved state takes precedence over the intent, because onSaveInstanceState stores the
        // values under the same keys; with neither source, onCreate stops here after the views are
        // wired.
        Bundle extras = null;
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        } else {
            extras = this.getIntent().getExtras();
        }

        if (extras == null) {
            return;
        }

        // getDouble returns 0.0 for a missing key, so the check keeps rpmValue null instead. Any
        // value read here is replaced once showSpectrum loads the stored rpm.
        if (extras.containsKey(rpmArg)) {
            this.rpmValue = extras.getDouble(rpmArg);
        }

        // A missing key yields 0 from getByte.
        frequencyUnit = extras.getByte(frequencyUnitsArg);

        currentUser = extras.getParcelable(currentUserArg);

        toolbarTitle = extras.getString(toolbarTitleArg);
        toolbarSubtitle = extras.getString(toolbarSubtitleArg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(toolbarTitle);
            getSupportActionBar().setSubtitle(toolbarSubtitle);
        }

        this.parameterDescription = extras.getString(parameterDescriptionArg);
        this.signalProcSet = extras.getParcelable(signalProcSetArg);
        this.structureTaskId = extras.getInt(structureTaskIdArg);
        this.structureTaskParameterId = extras.getInt(structureTaskParameterIdArg);

        // Optional values are read only when present so the fields keep their null or false
        // defaults; onSaveInstanceState writes them back under the same condition.
        if (extras.containsKey(vibValueSpectrumArg)) {
            this.valueDataModel = extras.getParcelable(vibValueSpectrumArg);
        }

        if (extras.containsKey(loadDemoDataArg)) {
            this.demoDataLoaded = extras.getBoolean(loadDemoDataArg);
        }

        if (extras.containsKey(peakFrequencyArg)) {
            this.peakFrequency = extras.getFloat(peakFrequencyArg);
        }

        if (extras.containsKey(classificationDescArg)) {
            this.classificationDesc = extras.getString(classificationDescArg);
        }

        if (extras.containsKey(classificationColorArg)) {
            this.classificationColor = extras.getString(classificationColorArg);
        }

        this.top10Header = (RelativeLayout) findViewById(R.id.rlTop10PeaksHeader);
        this.faultFrequencyHeader = (RelativeLayout) findViewById(R.id.rlFaultFreqHeader);
        // Only the top-ten header is visible until refreshDisplay switches to the fault tab.
        this.faultFrequencyHeader.setVisibility(View.GONE);
        this.faultSpinner = (AppCompatSpinner) findViewById(R.id.spnFFData);

        tvParameterDescription.setText(this.parameterDescription);
        tvSignalProcSetTitle.setText(this.signalProcSet.getTitle());

        // An empty description and no-data text keep the chart blank while the background load
        // runs.
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        lineChart.setNoDataText("");
        lineChart.invalidate();

        // Tapping a point shows its x in the display unit, its amplitude formatted by recorder
        // mode, and its order against rpmValue.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                String frequencyUnitValue = FrequencyUnits.frequencyUnitToString(frequencyUnit);
                // Entry x is in the display unit; the order label gets it converted back to Hz.
                frequencyView.setText(String.format(Locale.getDefault(), "%.2f %s", e.getX(), frequencyUnitValue));
                amplitudeView.setText(String.format(Locale.getDefault(), "%s %s", formatAmplitude(e.getY()), VibrationUnit.getTextValue(signalProcSet.getUnit())));
                updateOrderLabel(FrequencyUnits.unitToHertz(e.getX(), frequencyUnit, rpmValue));
            }

            // Only frequency and amplitude are cleared; the order label keeps its last value.
            @Override
            public void onNothingSelected() {
                frequencyView.setText("");
                amplitudeView.setText("");
            }
        });


        // set a LinearLayoutManager with default vertical orientation
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvTop10); // init recycler view
        recyclerView.setHasFixedSize(true); // Optimizes recycler view if size of each item is fixed
        recyclerView.setLayoutManager(linearLayoutManager); // Set the LinearLayoutManager as the layout manager of the RecyclerView

        // Stays visible until the continuation in showSpectrum hides it, whether the load failed
        // or not.
        progressBar.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.GONE);

        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Stays hidden until showSpectrum finds an rpm above zero and at least one bearing or gear
        // entry.
        this.tabLayout.setVisibility(View.GONE);

        // The continuation is posted to the UI thread, so it runs only after onCreate returns and
        // finds the tabs and dialog fields created below.
        showSpectrum();

        // Forwards the current state under the fullscreen activity's keys; nullable values are
        // added only when set.
        findViewById(R.id.btnFullScreen).setOnClickListener(v -> {
            Intent intent = new Intent(VibSpectrumActivity.this, VibSpectrumFullscreenActivity.class);
            Bundle arguments = new Bundle();
            arguments.putString(VibSpectrumFullscreenActivity.EXTRA_PARAMETER_DESCRIPTION, parameterDescription);
            arguments.putParcelable(VibSpectrumFullscreenActivity.EXTRA_VIB_SIGNAL_PROC_SET, signalProcSet);
            if (this.valueDataModel != null) {
                arguments.putParcelable(VibSpectrumFullscreenActivity.EXTRA_VIB_VALUE_SPECTRUM, valueDataModel);
            }
            arguments.putBoolean(VibSpectrumFullscreenActivity.EXTRA_LOAD_DEMO_DATA, demoDataLoaded);
            arguments.putParcelable(VibSpectrumFullscreenActivity.EXTRA_CURRENT_USER, currentUser);
            arguments.putInt(VibSpectrumFullscreenActivity.EXTRA_STRUCTURE_TASK_ID, this.structureTaskId);
            if (peakFrequency != null) {
                arguments.putFloat(VibSpectrumFullscreenActivity.EXTRA_PEAK_FREQUENCY, peakFrequency);
            }
            if (classificationDesc != null) {
                arguments.putString(VibSpectrumFullscreenActivity.EXTRA_CLASSIFICATION_DESC, classificationDesc);
            }
            if (classificationColor != null) {
                arguments.putString(VibSpectrumFullscreenActivity.EXTRA_CLASSIFICATION_COLOR, classificationColor);
            }
            arguments.putByte(VibSpectrumFullscreenActivity.EXTRA_FREQUENCY_UNITS, frequencyUnit);
            intent.putExtras(arguments);
            startActivity(intent);
        });

        // Position 0 is the top-ten list and position 1 the fault list; refreshDisplay branches on
        // position 0.
        this.tabLayout.addTab(tabLayout.newTab().setText(R.string.list_of_10_peaks));
        this.tabLayout.addTab(tabLayout.newTab().setText(R.string.fault_frequencies));

        // The tab listener is only added in onResume, so this selection triggers no
        // refreshDisplay; showSpectrum calls it after loading.
        TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
        tabLayout.selectTab(selectedTab);


        // Built once here and reused by showFrequencyDialog; its two fields are kept in members so
        // the watchers and handlers below can read and write them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_set_one_time_frequency, null);

        hzEditText = (EditText) view.findViewById(R.id.etOneTimeFrequencyHz);
        cpmEditText = (EditText) view.findViewById(R.id.etOneTimeFrequencyCPM);

        // The focus flags tell each handler which field the user is typing in, so the converted
        // value is written only into the other one.
        hzEditText.setOnFocusChangeListener((v, hasFocus) -> hzFieldFocused = hasFocus);
        cpmEditText.setOnFocusChangeListener((v, hasFocus) -> cpmFieldFocused = hasFocus);

        builder.setTitle(R.string.set_one_time_frequency)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setNeutralButton("Clear 1xFreq", (dialog, which) -> {
                    // Clearing goes through saveRpm, which stores NULL and redraws the markers
                    // without a 1xFreq line.
                    rpmValue = null;
                    saveRpm();
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Reset first so an empty or unparsable Hz field, for example "abc", leaves
                    // null and is saved as a cleared value. Only the Hz field is read; a value
                    // typed in CPM reaches it through the conversion handlers.
                    this.rpmValue = null;
                    try {
                        rpmValue = Double.parseDouble(hzEditText.getText().toString());
                    } catch (Exception e) {
                        AppTools.logError(e);
                    }

                    saveRpm();
                    // Passing rpmValue as the frequency makes the order label read 1, since
                    // updateOrderLabel divides by rpmValue (25 / 25 = 1); with null the label is
                    // hidden.
                    updateOrderLabel(rpmValue != null ? rpmValue.floatValue() : 0);
                    updateOneXFreqLabel();
                    dialog.dismiss();
                });
        oneTimeFrequencyDialog = builder.create();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Added here and removed in onPause, so each listener is registered once per resume and no
        // field conversion or tab refresh runs while the activity is paused.
        this.tabLayout.addOnTabSelectedListener(this);

        hzEditText.addTextChangedListener(hzWatcher);
        cpmEditText.addTextChangedListener(cpmWatcher);

    }

    @Override
    public void onPause() {
        super.onPause();

        this.tabLayout.removeOnTabSelectedListener(this);

        hzEditText.removeTextChangedListener(hzWatcher);
        cpmEditText.removeTextChangedListener(cpmWatcher);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys onCreate reads; nullable values are put only when set, so the
        // containsKey checks in onCreate keep them null after recreation.
        outState.putString(parameterDescriptionArg, parameterDescription);
        outState.putParcelable(signalProcSetArg, signalProcSet);
        outState.putBoolean(loadDemoDataArg, demoDataLoaded);
        outState.putString(toolbarTitleArg, this.toolbarTitle);
        outState.putString(toolbarSubtitleArg, this.toolbarSubtitle);
        outState.putInt(structureTaskIdArg, structureTaskId);
        outState.putInt(structureTaskParameterIdArg, structureTaskParameterId);

        if (valueDataModel != null) {
            outState.putParcelable(vibValueSpectrumArg, valueDataModel);
        }

        outState.putParcelable(currentUserArg, this.currentUser);

        if (rpmValue != null) {
            outState.putDouble(rpmArg, rpmValue);
        }

        if (peakFrequency != null) {
            outState.putFloat(peakFrequencyArg, peakFrequency);
        }

        if (classificationDesc != null) {
            outState.putString(classificationDescArg, classificationDesc);
        }

        if (classificationColor != null) {
            outState.putString(classificationColorArg, classificationColor);
        }


        outState.putByte(frequencyUnitsArg, frequencyUnit);

        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_spectrum_analysis, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the activity instead of navigating to a parent.
        switch (item.getItemId()) {
            //Respond to main home click event
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Formats with CEILING rounding, so values round toward positive infinity: 1.23401 becomes
     * 1.235 with three decimals and 1.2341 with four. The # pattern drops trailing zeros, so 2.0
     * prints as 2.
     */
    public final String formatAmplitude(double amplitude) {
        DecimalFormat decimalFormat = new DecimalFormat("#.###");
        DecimalFormat decimalFormat4 = new DecimalFormat("#.####");
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        decimalFormat4.setRoundingMode(RoundingMode.CEILING);
        // Recorder mode 2 gets the fourth decimal; every other mode gets three.
        if (signalProcSet.getRecorderMode() == 2) {
            return decimalFormat4.format(amplitude);
        }
        return decimalFormat.format(amplitude);
    }

    /**
     * Runs on a background thread and returns the points, detected peaks, stored rpm and, when
     * that rpm is above zero, the fault and gear lists; it reads signalProcSet and the ID fields
     * of this activity directly.
     */
    public final Task<SpectrumData> loadSpectrumTask(VibValueDataModel spectrum, int structureTaskId) {

        return Task.callInBackground(() -> {
            SpectrumData result = new SpectrumData();
            // The data content is read as a file path only when it is non-empty and neither starts
            // with "{" nor ends with "}"; otherwise no points are loaded and the peak search finds
            // nothing.
            if (spectrum != null && spectrum.getDataContent() != null && !spectrum.getDataContent().isEmpty() && !spectrum.getDataContent().startsWith("{") && !spectrum.getDataContent().endsWith("}")) {
                File file = new File(spectrum.getDataContent());
                // DataInputStream reads 4-byte big-endian floats until available() reports nothing
                // left; if reading fails, the points read so far are kept and the remaining steps
                // still run.
                try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
                    while (dis.available() > 0) {
                        result.points.add(dis.readFloat());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppTools.logError(e);
                    showStatusSnackbar(progressBar, "Error loading chart!", true, Snackbar.LENGTH_SHORT);
                }
            }

            // Bin spacing in Hz is Fmax divided by the number of lines: 1000 Hz over 400 lines
            // gives 2.5 Hz, so point 8 sits at 20 Hz. showSpectrum repeats the same formula to
            // place the chart entries.
            final float frequencyStep = 1.0f / ((float) signalProcSet.getLines() / (float) signalProcSet.getFmax());

            boolean increasing = false;


            // A point is a peak when the curve rose into it and does not rise after it. For points
            // 1, 3, 2 the first step rises and the second falls, so index 1 is stored. On a
            // plateau such as 1, 3, 3, 2 only the first 3 is stored, and neither the first nor the
            // last point can be a peak.
            for (int i = 0; i < result.points.size() - 1; ) {
                float currentPoint = result.points.get(i);
                float nextPoint = result.points.get(i + 1);


                if (nextPoint - currentPoint > 0) {
                    increasing = true;
                } else if (nextPoint - currentPoint <= 0) {
                    if (increasing) {
                        // The key is the bin frequency in Hz and the value the amplitude, so with
                        // 2.5 Hz spacing a peak of 3 at index 1 is stored as 2.5 → 3.
                        result.peakMap.put(((float) i) * frequencyStep, result.points.get(i));
                    }
                    increasing = false;
                }

                i++;

            }

            // Database lookups run in this background task; without an rpm above zero the fault
            // and gear lists keep their empty defaults from SpectrumData.
            UserBLL userBLL = new UserBLL(this, currentUser);

            result.rpm = userBLL.getRPMPerStructureTaskID(structureTaskId);

            if (result.rpm != null && result.rpm > 0) {
                result.faultFrequencies = userBLL.getFailtFrequenciesByStructureTaskParameterID(this.structureTaskParameterId);
                // Gear frequencies belong to the structure, so the structure ID is looked up
                // first; with none found, the gear list stays empty.
                Integer structureID = userBLL.getStructureIDPerStructureTaskID(this.structureTaskId);
                if (structureID != null) {
                    result.gcFrequencies = userBLL.getGCFrequenciesByStructureID(structureID);
                }

            }

            return result;

        });
    }

    /**
     * Chains a UI-thread continuation onto loadSpectrumTask; it is called from onCreate and again
     * by saveRpm in Order unit, each time replacing rpmValue, the chart data, the top ten and the
     * spinner contents.
     */
    public final void showSpectrum() {

        loadSpectrumTask(valueDataModel, structureTaskId).continueWith(task -> {

            progressBar.setVisibility(View.GONE);

            if (signalProcSet.getHPFilter() != null && signalProcSet.getHPFilter() > 0) {
            }

            // A faulted task leaves the chart and lists as they were; only the progress bar has
            // been hidden.
            if (task.isFaulted()) {
                showStatusSnackbar(lineChart, "Error loading chart!", true, Snackbar.LENGTH_SHORT);
                return null;
            }

            SpectrumData result = task.getResult();

            // The stored rpm replaces whatever came from the extras or the dialog, including null
            // when none is stored.
            rpmValue = result.rpm;

            // Order needs rpmValue to convert from Hz, so without it the axis falls back to Hz,
            // and frequencyUnit stays changed for later conversions and saved state.
            if (rpmValue == null && frequencyUnit == FrequencyUnits.Order) {
                frequencyUnit = FrequencyUnits.Hz;
            }

            final float frequencyStep = 1.0f / ((float) signalProcSet.getLines() / (float) signalProcSet.getFmax());
            List<Entry> spectrumValues = new ArrayList<>();

            // Each point i becomes an entry at i × step Hz converted to the display unit, with its
            // amplitude as y.
            for (int i = 0; i < result.points.size(); i++) {
                float y = result.points.get(i);
                float x = FrequencyUnits.hertzToUnit(((float) i) * frequencyStep, frequencyUnit, rpmValue);
                spectrumValues.add(new Entry(x, y));
            }

            String axisTitle = VibrationUnit.getTextValue(signalProcSet.getUnit());
            LineDataSet spectrumDataSet = new LineDataSet(spectrumValues, "[" + axisTitle + "]");
            spectrumDataSet.setColor(ContextCompat.getColor(this, R.color.light_blue_800));
            spectrumDataSet.setDrawCircles(false);
            spectrumDataSet.setDrawValues(false);
            spectrumDataSet.setLineWidth(1.8f);
            LineData lineData = new LineData(spectrumDataSet);
            lineChart.setData(lineData);
            lineChart.getLegend().setEnabled(false);
            lineChart.invalidate();

            // Peaks are sorted by amplitude ascending and the last ten taken: with 14 peaks
            // subList(4, 14), with 3 peaks subList(0, 3). Reversing the sublist reorders that
            // range of the backing list in place, so the result runs from highest to lowest
            // amplitude.
            List<Map.Entry<Float, Float>> list = new ArrayList<>(result.peakMap.entrySet());
            Collections.sort(list, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
            top10Peaks = list.subList(Math.max(list.size() - 10, 0), list.size());
            Collections.reverse(top10Peaks);

            // Peak keys are stored in Hz, so they are converted to the display unit to line up
            // with the chart entries and with the limit lines drawn from them.
            if (frequencyUnit != FrequencyUnits.Hz) {
                top10Peaks = FrequencyUnits.modifyListOfTop10Peaks(top10Peaks, frequencyUnit, rpmValue);
            }

            lineChart.getAxisRight().setDrawLabels(false);

            this.faultFrequencies = result.faultFrequencies;
            this.gcFrequencies = result.gcFrequencies;

            // The tabs appear only with an rpm above zero and at least one bearing or gear entry.
            if (rpmValue != null && rpmValue > 0 && (this.faultFrequencies.size() > 0 || this.gcFrequencies.size() > 0)) {

                SpinnerItemAdapter spinnerItemAdapter = new SpinnerItemAdapter(this, false);


                // Bearing entries take the first positions and gear entries continue the same
                // index, so the spinner lists bearings before gears.
                int i = 0;

                for (Object ffModel : this.faultFrequencies) {
                    FailtFrequencyModel ff = (FailtFrequencyModel) ffModel;
                    spinnerItemAdapter.addEntryWithData(i, ff.getFFType(), ff);
                    i++;
                }


                for (Object ffModel : this.gcFrequencies) {
                    GCFrequencyModel gcFrequency = (GCFrequencyModel) ffModel;
                    spinnerItemAdapter.addEntryWithData(i, gcFrequency.getGCFCode(), gcFrequency);
                    i++;
                }

                faultSpinner.setAdapter(spinnerItemAdapter);
                // Position 0 is selected before the listener is attached; refreshDisplay below
                // builds the list for whichever entry is selected.
                faultSpinner.setSelection(0);
                faultSpinner.setOnItemSelectedListener(new FaultFrequencySelectionListener(this));

                tabLayout.setVisibility(View.VISIBLE);

            } else {
                tabLayout.setVisibility(View.GONE);
            }

            // Rebuilds the list for the current tab and redraws the markers against the new data.
            refreshDisplay();

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Writes rpmValue to the structure record in the background while the UI is updated at once on
     * the calling thread.
     */
    public final void saveRpm() {
        Task<Object> saveTask = Task.callInBackground(() -> {
            UserBLL userBLL = new UserBLL(this, currentUser);
            // Without a structure ID nothing is written.
            Integer structureID = userBLL.getStructureIDPerStructureTaskID(this.structureTaskId);
            if (structureID != null) {

                ContentValues contentValues = new ContentValues();
                contentValues.put("StructureID", structureID);
                // Null is stored as SQL NULL, so clearing the value also clears the saved rpm.
                if (rpmValue == null) {
                    contentValues.putNull("RPM");
                } else {
                    contentValues.put("RPM", rpmValue);

                }
                userBLL.insertUpdateStructureIdentification(currentUser, structureID, contentValues);
            }
            return null;
        });

        if (rpmValue != null) {
            oneXFreqView.setText(String.valueOf(this.rpmValue));
        } else {
            oneXFreqView.setText(null);
        }

        // Unchecking fires the switch listener when it was checked, which runs refreshPeakMarkers
        // once more; the call below covers the case where it was already off.
        showPeaksSwitch.setChecked(false);
        if (peakAdapter != null) {
            peakAdapter.clearSelection();
        }
        refreshPeakMarkers();

        // Chart x positions in Order unit depend on rpmValue, so the spectrum is reloaded once the
        // save finishes, and showSpectrum then reads the stored rpm again.
        if (frequencyUnit == FrequencyUnits.Order) {
            saveTask.continueWith(t -> {
                showSpectrum();
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Marks the first five harmonics of the clicked peak, in the display unit of its key. For a
     * peak at 12.5 the lines sit at 12.5, 25, 37.5, 50 and 62.5, labelled 1x to 5x.
     */
    @Override
    public void onRowClick(Map.Entry<Float, Float> value) {
        peakAdapter.notifyDataSetChanged();
        // The switch is unchecked before the axis is cleared, so the markers its listener redraws
        // are removed and only the harmonics remain, plus the 1xFreq and reference lines added
        // after them.
        if (showPeaksSwitch.isChecked()) {
            showPeaksSwitch.setChecked(false);
        }

        lineChart.getXAxis().removeAllLimitLines();

        float frequency = value.getKey().floatValue();

        for (int i = 1; i <= 5; i++) {
            LimitLine limitLine = new LimitLine((float) i * frequency, String.format(Locale.getDefault(), "%dx", i));
            limitLine.setLineColor(ContextCompat.getColor(this, R.color.green_A700));
            limitLine.setLineWidth(1.2f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            limitLine.setTextSize(3f);
            lineChart.getXAxis().addLimitLine(limitLine);
        }

        updateOneXFreqLabel();
        drawPeakLine();
        lineChart.invalidate();

    }

    /**
     * Marks five multiples of the clicked fault frequency. The axis is cleared and the 1xFreq and
     * reference lines drawn first, so they remain even when rpmValue is null and nothing else is
     * drawn.
     */
    @Override
    public void onFrequencySelected(FrequencyItem frequencyItem) {
        faultAdapter.notifyDataSetChanged();
        lineChart.getXAxis().removeAllLimitLines();

        updateOneXFreqLabel();

        drawPeakLine();

        SpinnerItemAdapter.SpinnerItem selectedFault = (SpinnerItemAdapter.SpinnerItem) faultSpinner.getSelectedItem();

        if (rpmValue == null) {
            lineChart.invalidate();
            return;
        }

        float frequency = FrequencyUnits.hertzToUnit(frequencyItem.getValue(), frequencyUnit, rpmValue);

        // Bearing values are taken as multiples of rpmValue, so the converted value is scaled
        // here; gear values were already multiplied when refreshDisplay built the list.
        if (selectedFault != null && selectedFault.data != null && selectedFault.data instanceof FailtFrequencyModel) {
            frequency = frequency * rpmValue.floatValue();
        }

        // Lines at one to five times the frequency: a frequency of 80 gives lines at 80, 160, 240,
        // 320 and 400.
        for (int i = 1; i <= 5; i++) {
            LimitLine limitLine = new LimitLine((float) i * frequency, "");
            limitLine.setLineColor(ContextCompat.getColor(this, R.color.vib_alarm));
            limitLine.setLineWidth(1.1f);
            lineChart.getXAxis().addLimitLine(limitLine);
        }
        lineChart.invalidate();
    }

    /**
     * In Order unit the dialog opens with the current rpmValue instead of the clicked peak;
     * otherwise the peak key is converted back to Hz to prefill the Hz field.
     */
    @Override
    public void onAlarmClick(Map.Entry<Float, Float> value) {
        if (frequencyUnit == FrequencyUnits.Order) {
            showFrequencyDialog(null);
        } else {
            showFrequencyDialog((double) FrequencyUnits.unitToHertz(value.getKey(), frequencyUnit, rpmValue));
        }
    }

    /**
     * Prefills the Hz field with the given value, else with rpmValue, else leaves it empty, then
     * shows the dialog built in onCreate. While resumed, setting the text runs hzWatcher, which
     * fills the CPM field.
     */
    public final void showFrequencyDialog(Double value) {
        if (value != null) {
            // Locale.US keeps a period as decimal separator so Double.parseDouble in the OK
            // handler can read the text back; 12.3456 becomes 12.35.
            hzEditText.setText(String.format(Locale.US, "%.2f", value));
        } else if (rpmValue != null) {
            try {
                hzEditText.setText(String.valueOf(rpmValue));

            } catch (Exception e) {
                hzEditText.setText(null);
            }
        } else {
            hzEditText.setText(null);
        }

        oneTimeFrequencyDialog.show();

    }

    /**
     * Clears every x-axis limit line and redraws the markers for the current state: numbered
     * top-ten peaks when the switch is on, then the 1xFreq line and the reference peak line.
     */
    public final void refreshPeakMarkers() {
        lineChart.getXAxis().removeAllLimitLines();

        // Without peakAdapter (fault tab or before loading) the peak list cannot be marked. The
        // switch is forced off, which re-enters this method through its listener, and only the
        // 1xFreq and reference peak lines are drawn.
        if (peakAdapter == null) {
            showPeaksSwitch.setChecked(false);
            updateOneXFreqLabel();
            drawPeakLine();
            lineChart.invalidate();
            return;
        } else if (showPeaksSwitch.isChecked()) {
            peakAdapter.clearSelection();
            int i = 1;
            for (Map.Entry<Float, Float> entry : top10Peaks) {
                LimitLine limitLine = new LimitLine(entry.getKey(), String.valueOf(i));
                limitLine.setLineColor(ContextCompat.getColor(this, R.color.red_A700));
                limitLine.setLineWidth(1.1f);
                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                limitLine.setTextSize(2f);
                lineChart.getXAxis().addLimitLine(limitLine);

                i++;
            }
        }

        updateOneXFreqLabel();

        drawPeakLine();

        lineChart.invalidate();
    }

    /**
     * rpmValue is a frequency in Hz, so it is converted to the display unit for the line position
     * and label; with no rpm above zero only N/A is shown.
     */
    public final void updateOneXFreqLabel() {
        if (rpmValue != null && rpmValue > 0) {

            float oneXFrequency = FrequencyUnits.hertzToUnit(this.rpmValue.floatValue(), frequencyUnit, rpmValue);

            LimitLine limitLine = new LimitLine(oneXFrequency, "1xFreq");
            limitLine.setLineColor(ContextCompat.getColor(this, R.color.orange_A400));
            limitLine.setLineWidth(2f);
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            limitLine.setTextSize(2f);
            lineChart.getXAxis().addLimitLine(limitLine);


            // In Order unit the label shows the raw Hz value with the Hz unit text instead of the
            // converted value.
            String unit = frequencyUnit != FrequencyUnits.Order ? FrequencyUnits.frequencyUnitToString(frequencyUnit) : FrequencyUnits.frequencyUnitToString(FrequencyUnits.Hz);
            float value = frequencyUnit == FrequencyUnits.Order ? this.rpmValue.floatValue() : oneXFrequency;
            oneXFreqView.setText(value + " " + unit);

        } else {
            oneXFreqView.setText(getString(R.string.n_a));
        }
    }

    /**
     * Order is the frequency in Hz divided by rpmValue, rounded up to three decimals: 50 Hz over
     * 25 gives 2, and 40 Hz over 30 gives 1.334. Zero or negative frequencies show 0, and with
     * rpmValue null the row is hidden.
     */
    public final void updateOrderLabel(float frequency) {
        if (this.rpmValue != null) {

            DecimalFormat decimalFormat = new DecimalFormat("#.###");
            decimalFormat.setRoundingMode(RoundingMode.CEILING);

            if (orderLayout.getVisibility() != View.VISIBLE) {
                orderLayout.setVisibility(View.VISIBLE);
            }

            if (frequency > 0) {
                double order = frequency / rpmValue;
                orderView.setText(decimalFormat.format(order));
            } else {
                orderView.setText("0");
            }
        } else {
            orderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a line at peakFrequency without unit conversion, labelled with its value; a
     * classification colour replaces the default line colour and switches the label to black.
     */
    public final void drawPeakLine() {
        if (this.peakFrequency != null) {
            LimitLine peakLine = new LimitLine(this.peakFrequency, String.valueOf(this.peakFrequency));
            peakLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            peakLine.setLineColor(ContextCompat.getColor(this, R.color.vib_none));
            peakLine.setLineWidth(2f);
            peakLine.setTextSize(3f);

            if (classificationColor != null) {
                peakLine.setLineColor(Color.parseColor(classificationColor));
                peakLine.setTextColor(ContextCompat.getColor(this, R.color.black));
            }

            lineChart.getXAxis().addLimitLine(peakLine);
        }
    }

    /**
     * Builds the list for the selected tab: position 0 gets a new FrequencyListAdapter over
     * top10Peaks, any other position a TopTenAdapter over the frequencies of the selected spinner
     * entry. Exactly one of peakAdapter and faultAdapter is non-null afterwards, and
     * refreshPeakMarkers treats a null peakAdapter as the fault tab.
     */
    public final void refreshDisplay() {

        if (tabLayout.getSelectedTabPosition() == 0) {
            String title = VibrationUnit.getTextValue(signalProcSet.getUnit());
            this.faultAdapter = null;
            this.peakAdapter = new FrequencyListAdapter(top10Peaks, title, this.highlightedPeak, signalProcSet.getRecorderMode(), VibSpectrumActivity.this, frequencyUnit, rpmValue);
            recyclerView.setAdapter(peakAdapter); // set adapter on recyclerview

            top10Header.setVisibility(View.VISIBLE);
            faultFrequencyHeader.setVisibility(View.GONE);

        } else {
            top10Header.setVisibility(View.GONE);
            faultFrequencyHeader.setVisibility(View.VISIBLE);

            faultFrequencyItems = new ArrayList<>();
            SpinnerItemAdapter.SpinnerItem selectedFault = (SpinnerItemAdapter.SpinnerItem) faultSpinner.getSelectedItem();
            if (selectedFault != null && selectedFault.data != null) {
                if (selectedFault.data instanceof FailtFrequencyModel) {
                    FailtFrequencyModel ff = (FailtFrequencyModel) selectedFault.data;

                    // Only bearing values that are set are listed, always in the order FTF, BSF,
                    // BPFO, BPFI.
                    if (ff.getFTF() != null) {
                        faultFrequencyItems.add(new FrequencyItem("FTF", ff.getFTF().floatValue()));
                    }

                    if (ff.getBSF() != null) {
                        faultFrequencyItems.add(new FrequencyItem("BSF", ff.getBSF().floatValue()));
                    }

                    if (ff.getBPFO() != null) {
                        faultFrequencyItems.add(new FrequencyItem("BPFO", ff.getBPFO().floatValue()));
                    }

                    if (ff.getBPFI() != null) {
                        faultFrequencyItems.add(new FrequencyItem("BPFI", ff.getBPFI().floatValue()));
                    }

                } else {
                    GCFrequencyModel gcFrequency = (GCFrequencyModel) selectedFault.data;
                    if (gcFrequency.gcfValues != null && rpmValue != null) {
                        // ROT and GMF are numbered separately: two values with both fields give
                        // ROT1, GMF1, ROT2, GMF2.
                        int rotCount = 1;
                        int gmfCount = 1;
                        for (int i = 0; i < gcFrequency.gcfValues.size(); i++) {
                            GCFValueModel gcfValue = gcFrequency.gcfValues.get(i);

                            if (gcfValue.getRot() != null) {
                                // Gear values are multiples of rpm, so they are listed only while
                                // rpmValue is set.
                                faultFrequencyItems.add(new FrequencyItem("ROT" + rotCount, (float) (gcfValue.getRot().floatValue() * rpmValue.doubleValue())));
                                rotCount++;
                            }

                            if (gcfValue.getGMF() != null) {
                                faultFrequencyItems.add(new FrequencyItem("GMF" + gmfCount, (float) (gcfValue.getGMF().floatValue() * rpmValue.doubleValue())));
                                gmfCount++;
                            }
                        }
                    }
                }
            }

            peakAdapter = null;
            this.faultAdapter = new TopTenAdapter(faultFrequencyItems, VibSpectrumActivity.this);
            recyclerView.setAdapter(faultAdapter);
        }
        // Redraws the markers, which on the fault tab also turns the peak switch off.
        refreshPeakMarkers();
    }

    /**
     * Views and state of the one-time-frequency dialog, set in onCreate.
     */
    public EditText hzEditText;
    public EditText cpmEditText;
    public AlertDialog oneTimeFrequencyDialog;
    /**
     * Updated by focus listeners; each handler skips its conversion while the field it would
     * overwrite is focused.
     */
    public boolean hzFieldFocused;
    public boolean cpmFieldFocused;

    /**
     * Last text each watcher acted on; a change that leaves the text equal to it posts no message,
     * so a handler writing a field back to text it already had starts no further conversion.
     */
    public StringBuffer hzText = new StringBuffer();
    public StringBuffer cpmText = new StringBuffer();

    /**
     * Bound to the main thread, where the activity is constructed, and runs after the watcher
     * queues a message; it reads the Hz field again rather than msg.obj and writes the CPM
     * equivalent.
     */
    public final Handler hzToCpmHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Skips while the user types in the CPM field, so the Hz value written by
            // cpmToHzHandler does not write back into the field being typed.
            if (cpmFieldFocused) {
                return false;
            }

            Float hz = null;
            try {
                String s = hzEditText.getText().toString().trim();
                // Float.parseFloat throws on empty or non-numeric text, leaving hz null, so the
                // CPM field is cleared.
                hz = Float.parseFloat(s);
            } catch (Exception e) {

            }
            if (hz == null) {
                cpmEditText.setText(null);
            } else {
                String s = String.valueOf(FrequencyUnits.hertzToUnit(hz.floatValue(), FrequencyUnits.CPM, null));
                cpmEditText.setText(s);
            }
            return false;
        }
    });

    /**
     * Queues a conversion only when the text differs from the last one seen, then records the new
     * text.
     */
    public final TextWatcher hzWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!hzText.toString().equals(s.toString())) {
                Message message = new Message();
                message.obj = s.toString();
                hzToCpmHandler.sendMessage(message);
                hzText = new StringBuffer(s.toString());
            }
        }
    };

    /**
     * Mirror of hzToCpmHandler: converts the CPM field to Hz unless the Hz field is focused, and
     * clears Hz when CPM is not a number.
     */
    public final Handler cpmToHzHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (hzFieldFocused) {
                return false;
            }

            Float cpm = null;
            try {
                String s = cpmEditText.getText().toString().trim();
                cpm = Float.parseFloat(s);
            } catch (Exception e) {

            }
            if (cpm == null) {
                hzEditText.setText(null);
            } else {
                String s = String.valueOf(FrequencyUnits.unitToHertz(cpm.floatValue(), FrequencyUnits.CPM, null));
                hzEditText.setText(s);
            }
            return false;
        }
    });

    /**
     * Same pattern as hzWatcher, for the CPM field.
     */
    public final TextWatcher cpmWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!cpmText.toString().equals(s.toString())) {
                Message message = new Message();
                message.obj = s.toString();
                cpmToHzHandler.sendMessage(message);
                cpmText = new StringBuffer(s.toString());
            }
        }
    };

    /**
     * Switching tabs rebuilds the list adapter and markers for the newly selected tab.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        refreshDisplay();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Result handed from the background load to the UI continuation in showSpectrum.
     */
    public static class SpectrumData {

        public ArrayList<Float> points = new ArrayList<>();
        /**
         * Peak bin frequency in Hz mapped to its amplitude.
         */
        public Map<Float, Float> peakMap = new HashMap<>();
        public Double rpm = null;
        /**
         * Start empty so the size checks in showSpectrum work when no rpm is stored.
         */
        public ArrayList<?> faultFrequencies = new ArrayList<>();
        public ArrayList<?> gcFrequencies = new ArrayList<>();
    }
}

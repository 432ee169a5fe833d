/*
 * Shows one measured vibration parameter in one recorder mode (acceleration, velocity or
 * demodulation, chosen by the byte recorderMode). For that mode it shows the current RMS value, a
 * dated trend chart with limit lines, a percent change against an earlier measurement, and the
 * limit and mean/standard-deviation figures. onCreate reads its arguments from the saved state or
 * the intent extras, binds and hides the optional sections, configures the chart and draws once
 * from the default-constructed AnalysisData. onResume only fills the equipment name from a local
 * load. A swipe refresh runs a remote sync, replaces the shared analysisData with the parsed JSON
 * result and calls updateViews, which calls updateChart and findSelectedAnalysis. Both async
 * continuations run on the UI thread.
 */
package eu.soldenix.vibcloud_pro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.content.res.AppCompatResources;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.LimitSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;
import eu.soldenix.vibcloud_pro.services.MessageCodes;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.RecorderMode;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.sync.AsyncHelper;

import app.results.AnalysisData;
import app.results.AnalysisSummary;
import app.results.VibHistoryEntry;

import org.json.JSONObject;

import app.util.AppTools;
import app.util.DateUtils;

import bolts.Task;

/**
 * Screen controller that is also the swipe-to-refresh listener, so a pull on the swipeContainer
 * view calls onRefresh. The recorderMode values 0, 1 and 2 are matched in several switch
 * statements; any other value reads no RMS component, draws no points and adds no limit lines.
 */
public class AnalysisActivity extends BaseAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys are prefixed with the class name; onCreate reads and onSaveInstanceState writes
     * exactly these nine keys, so a key added here must be handled in both places to survive
     * recreation.
     */
    public static final String EXTRA_CURRENT_USER      = AnalysisActivity.class.getName() + ".args.current_user";
    public static final String EXTRA_PARAMETER_NAME    = AnalysisActivity.class.getName() + ".args.parameter_name";
    public static final String EXTRA_STRUCTURE_TASK_PARAMETER_ID = AnalysisActivity.class.getName() + ".args.StructureTaskParameterID";
    public static final String EXTRA_ASSIGNED_INSPECTION_ID = AnalysisActivity.class.getName() + ".args.AssignedInspectionID";
    public static final String EXTRA_RECORDER_MODE = AnalysisActivity.class.getName() + ".args.RecorderMode";
    public static final String EXTRA_CURRENT_RMS = AnalysisActivity.class.getName() + ".args.CurrentRMS";
    public static final String EXTRA_UNIT_SYMBOL = AnalysisActivity.class.getName() + ".args.UnitSymbol";
    public static final String EXTRA_LIMIT_SET = AnalysisActivity.class.getName() + ".args.LimitSet";
    public static final String EXTRA_VIB_VALUE = AnalysisActivity.class.getName() + ".args.VibValue";

    /**
     * Passed, together with the two ids below, to both AsyncHelper calls, so the local load and
     * the remote sync always target the same account, inspection and parameter.
     */
    public AccountsModel accountsModel;
    public String parameterName;
    public int assignedInspectionId;
    public int structureTaskParameterId;
    /**
     * Selects which RMS component, which limit triple of limitSet and which AnalysisSummary are
     * used: 0 acceleration, 1 velocity, 2 demodulation. Mode 2 also switches the RMS text to four
     * decimals.
     */
    public byte recorderMode;
    /**
     * Shown in rmsValueText until analysisData holds summaries or history; after that the value
     * taken from vibValue replaces it.
     */
    public double currentRms;
    public String unitSymbol;
    /**
     * Feeds only the chart's limit lines; the numbers in the limit text fields come from the
     * matching AnalysisSummary instead.
     */
    public LimitSetModel limitSet;
    /**
     * Also the reference point of the percent change: its date decides whether history entry 0 or
     * entry 1 is compared.
     */
    public VibValueModel vibValue; // passed to show RMS value

    public LineChart lineChart;

    // View elements
    public LinearLayout loadingLayout;
    public LinearLayout noConnectionLayout;
    public LinearLayout noDataLayout;
    public SwipeRefreshLayout refreshLayout;
    public TextView parameterNameText;
    public TextView equipmentNameText;
    public TextView rmsLabelText;
    public TextView rmsValueText;
    public TextView rmsUnitText;
    public TextView percentChangeText;
    public TextView investValueText;
    public TextView warnValueText;
    public TextView alarmValueText;
    public TextView eqMeanText;
    public TextView eqSdText;
    public TextView eqMean2SdText;
    public TextView eqMean3SdText;
    public TextView atMeanText;
    public TextView atSdText;
    public TextView atMean2SdText;
    public TextView atMean3SdText;
    public TextView lastCollectedOnText;
    public TextView analysisAssistantText;
    public TextView fromLimitSetText;
    public TextView fromEqHistoryText;
    public TextView fromAssetTypeText;
    public ImageView percentChangeImage;
    public LinearLayout assistantLayout;
    public LinearLayout fromLimitSetLayout;
    public LinearLayout fromEqHistoryLayout;
    public LinearLayout fromAssetTypeLayout;
    public CardView rmsTrendCard;
    public CardView infoCard;

    /**
     * Read by updateViews, updateChart and findSelectedAnalysis. It is replaced only after a
     * successful sync in onRefresh and is not written in onSaveInstanceState, so a recreated
     * activity starts again from a new default instance.
     */
    public AnalysisData analysisData = new AnalysisData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analysis);

        final ViewGroup rootView = findViewById(R.id.swipeContainer);
        AppTools.applyEdgeToEdgeInsets(this, rootView);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Saved state wins over intent extras, so after recreation the values written by
        // onSaveInstanceState are used. One of the two bundles must be present, since b is
        // dereferenced without a check.
        Bundle b = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        accountsModel = b.getParcelable(EXTRA_CURRENT_USER);
        parameterName = b.getString(EXTRA_PARAMETER_NAME);
        assignedInspectionId = b.getInt(EXTRA_ASSIGNED_INSPECTION_ID);
        structureTaskParameterId = b.getInt(EXTRA_STRUCTURE_TASK_PARAMETER_ID);
        limitSet = b.getParcelable(EXTRA_LIMIT_SET);
        recorderMode = b.getByte(EXTRA_RECORDER_MODE);
        currentRms = b.getDouble(EXTRA_CURRENT_RMS);
        unitSymbol = b.getString(EXTRA_UNIT_SYMBOL);
        vibValue = b.getParcelable(EXTRA_VIB_VALUE);
        // The title and the RMS label in updateViews both take their mode name from
        // RecorderMode.getName(recorderMode).
        setTitle(getString(R.string.analysis_title_placeholder, RecorderMode.getName(recorderMode)));

        // Same view as rootView above; it both receives the edge-to-edge insets and drives
        // onRefresh.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.grey_200, R.color.grey_400, R.color.grey_600, R.color.grey_800,
                                              android.R.color.holo_blue_light, android.R.color.holo_green_light,
                                              android.R.color.holo_orange_light, android.R.color.holo_red_light);

        parameterNameText = (TextView) findViewById(R.id.tvParameterName);
        equipmentNameText = (TextView) findViewById(R.id.tvEquipmentName);
        rmsLabelText = (TextView) findViewById(R.id.tvRMSLabel);
        rmsValueText = (TextView) findViewById(R.id.tvRMSValue);
        rmsUnitText = (TextView) findViewById(R.id.tvRMSUnit);
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        noConnectionLayout = (LinearLayout) findViewById(R.id.llNoConnection);
        noDataLayout = (LinearLayout) findViewById(R.id.llNoData);

        percentChangeText = (TextView) findViewById(R.id.tvPercentChange);
        percentChangeImage = (ImageView) findViewById(R.id.imgPercentChange);

        investValueText = (TextView) findViewById(R.id.tvValueInvest);
        warnValueText = (TextView) findViewById(R.id.tvValueWarn);
        alarmValueText =(TextView) findViewById(R.id.tvValueAlarm);

        eqMeanText = (TextView) findViewById(R.id.tvValueEqMean);
        eqSdText = (TextView) findViewById(R.id.tvValueEqSD);
        eqMean2SdText = (TextView) findViewById(R.id.tvValueEqMean2SD);
        eqMean3SdText = (TextView) findViewById(R.id.tvValueEqMean3SD);

        atMeanText = (TextView) findViewById(R.id.tvValueAtMean);
        atSdText = (TextView) findViewById(R.id.tvValueAtSD);
        atMean2SdText = (TextView) findViewById(R.id.tvValueAtMean2SD);
        atMean3SdText = (TextView) findViewById(R.id.tvValueAtMean3SD);

        lastCollectedOnText = (TextView) findViewById(R.id.tvLastValueCollectedOn);

        rmsTrendCard = (CardView) findViewById(R.id.cardRMSTrendGraph);
        analysisAssistantText = (TextView) findViewById(R.id.tvAnalysisAssistant);
        assistantLayout = (LinearLayout) findViewById(R.id.llAnalysisAssistant);
        fromLimitSetLayout = (LinearLayout) findViewById(R.id.llFromLimitSet);
        fromEqHistoryText = (TextView) findViewById(R.id.tvFromEqHistory);
        fromEqHistoryLayout = (LinearLayout) findViewById(R.id.llFromEqHistory);
        fromLimitSetText = (TextView) findViewById(R.id.tvFromLimitSet);
        fromAssetTypeText = (TextView) findViewById(R.id.tvFromAssetType);
        fromAssetTypeLayout = (LinearLayout) findViewById(R.id.llFromAssetType);
        infoCard = (CardView) findViewById(R.id.cardInfo);

        // Every optional section starts hidden and updateViews decides what to show from
        // analysisData. The loading and no-connection layouts are toggled only by setLoading and
        // onRefresh.
        loadingLayout.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        rmsTrendCard.setVisibility(View.GONE);
        analysisAssistantText.setVisibility(View.GONE);
        assistantLayout.setVisibility(View.GONE);
        fromLimitSetLayout.setVisibility(View.GONE);
        fromLimitSetText.setVisibility(View.GONE);
        fromEqHistoryText.setVisibility(View.GONE);
        fromEqHistoryLayout.setVisibility(View.GONE);
        fromAssetTypeText.setVisibility(View.GONE);
        fromAssetTypeLayout.setVisibility(View.GONE);
        infoCard.setVisibility(View.GONE);

        // --- Line Chart configuration ---
        lineChart = (LineChart) findViewById(R.id.chart);
        // Drawn by the chart whenever it has no data set, which is the case when updateChart finds
        // no point for the current mode.
        lineChart.setNoDataText(getString(R.string.chart_no_measurements_for_this_parameter));
        lineChart.setNoDataTextColor(getColor(R.color.vibBlue));
        lineChart.setClickable(false);
        lineChart.setDescription(null);
        lineChart.getLegend().setEnabled(false);
        lineChart.setDrawBorders(false);
        lineChart.setDrawGridBackground(false);

        // Configuration of the X Axis
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Forcing exactly four labels makes the library space them evenly across the range rather
        // than on entry positions, so the formatter in updateChart receives fractional x values
        // that it truncates to an index.
        lineChart.getXAxis().setLabelCount(4, true);
        lineChart.getXAxis().setCenterAxisLabels(true);

        // Configuration of the Left Axis
        lineChart.getAxisLeft().setDrawGridLines(true);
        lineChart.getAxisLeft().setGridColor(getColor(R.color.grey_400));

        // Conf of the Right Axis
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);

        // Disable zooming
        lineChart.setScaleEnabled(false);

        // Refresh Chart Line View
        lineChart.invalidate();

        // The first draw uses the default AnalysisData. The screen shows currentRms and, if that
        // object holds neither summaries nor history, the no-data layout until a refresh succeeds.
        updateViews();
    }

    /**
     * Rebuilds the trend chart from a date-sorted copy of analysisData's history. Each entry takes
     * its index in the sorted list as x position and adds one label, and only entries with an RMS
     * value for the current mode become points. Limit lines for the mode are then taken from
     * limitSet. It is called from updateViews only when data is present.
     */
    public final void updateChart(){

        ArrayList<Entry> values = new ArrayList<>();

        // Filled after the formatter below is installed. The lambda captures this list and reads
        // it at draw time, so label i is the date of the entry placed at x = i.
        final List<String> labels = new ArrayList<>();

        // Dropping the previous data set keeps a refresh from drawing a second line over the old
        // one.
        lineChart.clear();

        // Set the value formatter for x axis
        lineChart.getXAxis().setValueFormatter((value, axis) -> {
            if (axis instanceof XAxis) {
                try {
                    // Example: with three labels, x = 2.0 returns labels.get(2), and x = -0.5
                    // truncates to 0 and returns the first label. x = 3.0 falls through to the
                    // empty string.
                    if ((int) value >= 0 && labels.size() > (int) value) {
                        return labels.get((int) value);
                    }
                } catch (Exception ex) {
                    AppTools.logError(ex);
                }
            } else {
                // Any axis that is not an XAxis gets the value truncated to an integer.
                return String.format(Locale.getDefault(), "%d", (int) value);
            }

            return "";
        });

        // Remove all the exiting limit lines
        lineChart.getAxisLeft().removeAllLimitLines();

        // Collection Sorted by Date
        List<VibHistoryEntry> sortedHistory = new ArrayList<>();
        // Sorting a copy keeps analysisData.getHistory() in its original order, which updateViews relies on
        // when it reads entries 0 and 1 after this method returns.
        sortedHistory.addAll(analysisData.getHistory());

        // A pair where either date is null compares as equal, so entries without a date are not
        // ordered by this comparator.
        Collections.sort(sortedHistory, (entry1, entry2) -> {
            // Sort by Date ascending
            if(entry1.getCollectedOn() != null && entry2.getCollectedOn() != null){
                return entry1.getCollectedOn().compareTo(entry2.getCollectedOn());
            } else {
                return 0;
            }
        });

        // pos advances for every entry, even one without a value for this mode, so missing values
        // leave gaps on the x axis while labels stay aligned. Example: entries A, B, C where only
        // B lacks the value give points at x = 0 and x = 2 and three labels, with label 1 being
        // B's date.
        int pos = 0;
        for(VibHistoryEntry entry : sortedHistory){

            Entry point = null;

            // Only the RMS component of the current mode is read. Labels use dd-MMM-yyyy, so two
            // entries collected on the same day get identical labels.
            switch (recorderMode){
                case 0: // acceleration

                    if(entry.getRMSAcceleration() != null){
                        point = new Entry((float) pos, entry.getRMSAcceleration().floatValue());

                        // Add value to the 'labels' list that we will use to display in the Label Axis
                        labels.add(DateUtils.formatDateWithPattern(entry.getCollectedOn(), "dd-MMM-yyyy"));
                    }

                    break;

                case 1: // velocity

                    if(entry.getRMSVelocity() != null){
                        point = new Entry((float) pos, entry.getRMSVelocity().floatValue());

                        // Add value to the 'labels' list that we will use to display in the Label Axis
                        labels.add(DateUtils.formatDateWithPattern(entry.getCollectedOn(), "dd-MMM-yyyy"));
                    }

                    break;

                case 2: // demodulation

                    if(entry.getRMSDemodulation() != null){
                        point = new Entry((float) pos, entry.getRMSDemodulation().floatValue());

                        // Add value to the 'labels' list that we will use to display in the Label Axis
                        labels.add(DateUtils.formatDateWithPattern(entry.getCollectedOn(), "dd-MMM-yyyy"));
                    }

                    break;
            }

            // The else branch adds the label for entries that produced no point, so every sorted
            // entry contributes exactly one label, even when recorderMode is outside 0 to 2.
            if(point != null){
                values.add(point);
            } else {
                labels.add(DateUtils.formatDateWithPattern(entry.getCollectedOn(), "dd-MMM-yyyy"));
            }

            pos++;
        }

        // With no points no data is set, and after clear() the chart falls back to the no-data
        // text configured in onCreate.
        if(values.size() > 0){

            // The data set label is the unit in brackets, but with the legend disabled it is never
            // drawn.
            LineDataSet set1 = new LineDataSet(values, "[" + unitSymbol + "]");
            set1.setLineWidth(2f);
            set1.setColor(getColor(R.color.vibBlue));
            set1.setCircleColor(getColor(R.color.vibBlue));
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);

            LineData chartData = new LineData(set1);
            lineChart.setData(chartData);
        }

        // Disable legend
        lineChart.getLegend().setEnabled(false);

        // Add limits to graph
        if(limitSet != null){

            // Each limit is optional and a null value skips its line. Because existing lines were
            // removed above, each call ends with at most three lines (investigate, warning and
            // alarm, in that order).
            Double alarm = null, warning = null, invest = null;

            switch (recorderMode){
                case 0: // acceleration

                    alarm = limitSet.getAccAlarm();
                    warning = limitSet.getAccWarningFrom();
                    invest = limitSet.getAccInvestigateFrom();

                    break;

                case 1: // velocity

                    alarm = limitSet.getVelAlarm();
                    warning = limitSet.getVelWarningFrom();
                    invest = limitSet.getVelInvestigateFrom();

                    break;

                case 2: // demodulation

                    alarm = limitSet.getDemAlarm();
                    warning = limitSet.getDemWarningFrom();
                    invest = limitSet.getDemInvestigateFrom();

                    break;
            }

            if(invest != null){

                LimitLine investLimitLine = new LimitLine(invest.floatValue());
                investLimitLine.setLineColor(getColor(R.color.vib_investigate));
                investLimitLine.setLineWidth(1.1f);

                lineChart.getAxisLeft().addLimitLine(investLimitLine);
            }

            if(warning != null){

                LimitLine warningLimitLine = new LimitLine(warning.floatValue());
                warningLimitLine.setLineColor(getColor(R.color.vib_warning));
                warningLimitLine.setLineWidth(1.1f);

                lineChart.getAxisLeft().addLimitLine(warningLimitLine);
            }

            if(alarm != null){

                LimitLine alarmLimitLine = new LimitLine(alarm.floatValue());
                alarmLimitLine.setLineColor(getColor(R.color.vib_alarm));
                alarmLimitLine.setLineWidth(1.1f);

                lineChart.getAxisLeft().addLimitLine(alarmLimitLine);
            }
        }

        // Refresh Chart Line View
        lineChart.invalidate();
    }

    /**
     * Fills every text view from the arguments and analysisData and chooses between the data
     * sections and the no-data layout. With data it also redraws the chart, computes the percent
     * change and fills the limit and statistics fields from findSelectedAnalysis. It is called
     * from onCreate and after both a successful and a failed sync in onRefresh.
     */
    public final void updateViews(){

        // df2 keeps the default HALF_EVEN rounding for the percent text, while df3 and df4 round
        // up: df3 turns 1.2341 into 1.235 and df4 turns 0.00011 into 0.0002. All three drop
        // trailing zeros, so 1.5 prints as 1.5.
        DecimalFormat df2 = new DecimalFormat("#.##");
        DecimalFormat df3 = new DecimalFormat("#.###");
        df3.setRoundingMode(RoundingMode.CEILING);
        DecimalFormat df4 = new DecimalFormat("#.####");
        df4.setRoundingMode(RoundingMode.CEILING);

        parameterNameText.setText(parameterName);
        rmsLabelText.setText(getString(R.string.rms_label_placeholder, RecorderMode.getName(recorderMode)));
        rmsUnitText.setText(unitSymbol);

        // Demodulation values are shown with one more decimal
        if(2 != recorderMode){
            rmsValueText.setText(df3.format(currentRms));
        } else {
            rmsValueText.setText(df4.format(currentRms));
        }

        // Check if we are receiving data from the server. Means rms trend
        if(analysisData != null && (!analysisData.getSummaries().isEmpty() || !analysisData.getHistory().isEmpty())){

            // noDataLayout is not hidden in this branch. onRefresh hides it before every sync, and
            // onResume may show it again if its local load is empty.
            rmsTrendCard.setVisibility(View.VISIBLE);

            analysisAssistantText.setVisibility(View.VISIBLE);
            assistantLayout.setVisibility(View.VISIBLE);

            fromLimitSetLayout.setVisibility(View.VISIBLE);
            fromLimitSetText.setVisibility(View.VISIBLE);

            fromEqHistoryText.setVisibility(View.VISIBLE);
            fromEqHistoryLayout.setVisibility(View.VISIBLE);

            fromAssetTypeText.setVisibility(View.VISIBLE);
            fromAssetTypeLayout.setVisibility(View.VISIBLE);

            infoCard.setVisibility(View.VISIBLE);

            updateChart();

            // value stays null only when vibValue is null or the mode is outside 0 to 2. A missing
            // component of vibValue becomes 0f, which prints as 0 and skips the percent change.
            Float value = null;

            if(vibValue != null){
                switch (recorderMode){
                    case 0: // acceleration
                        value = vibValue.getRMSAcceleration() != null ? vibValue.getRMSAcceleration().floatValue()  : 0f;
                        break;
                    case 1: // velocity
                        value = vibValue.getRMSVelocity() != null ? vibValue.getRMSVelocity().floatValue() : 0f;
                        break;
                    case 2: // demodulation
                        value = vibValue.getRMSDemodulation() != null ? vibValue.getRMSDemodulation().floatValue() : 0f;
                        break;
                }
            }

            if(value != null){
                rmsValueText.setText(2 == recorderMode ? df4.format(value) : df3.format(value));
            } else {
                rmsValueText.setText(R.string.n_a);
            }

            Date collectedOn = null;
            AnalysisSummary selectedAnalysis = findSelectedAnalysis();

            // value != null implies vibValue != null, so the getCollectedOn call never meets a
            // null vibValue. Two history entries are required because entry 0 may turn out to be
            // the current measurement itself.
            if(value != null && value > 0f && analysisData.getHistory().size() > 1 && vibValue.getCollectedOn() != null){

                // Both dates are compared as second-precision strings. When history entry 0 has
                // the same timestamp as vibValue, it is treated as the current measurement and
                // entry 1 becomes the comparison.
                String collectedOn1 = DateUtils.formatDateWithPattern(vibValue.getCollectedOn(), "yyyy-MM-dd HH:mm:ss");
                String collectedOn2 = DateUtils.formatDateWithPattern(analysisData.getHistory().get(0).getCollectedOn(), "yyyy-MM-dd HH:mm:ss");

                int idx = 0; // first position to compare
                if(collectedOn1 != null && collectedOn2 != null && collectedOn1.equals(collectedOn2)){
                    idx = 1;
                }

                VibHistoryEntry prev = analysisData.getHistory().get(idx);

                float lastRMSValue = 0f;

                switch (recorderMode){
                    case 0: // acceleration
                        lastRMSValue = prev.getRMSAcceleration() != null ? prev.getRMSAcceleration().floatValue() : 0f;
                        break;
                    case 1: // velocity
                        lastRMSValue = prev.getRMSVelocity() != null ? prev.getRMSVelocity().floatValue() : 0f;
                        break;
                    case 2: // demodulation
                        lastRMSValue = prev.getRMSDemodulation() != null ? prev.getRMSDemodulation().floatValue() : 0f;
                        break;
                }

                // The label below shows the date of the compared entry, not of vibValue. When no
                // comparison happens, lastCollectedOnText keeps its previous text.
                collectedOn = prev.getCollectedOn();

                float totDiff = (value - lastRMSValue);

                // Example: value 1.2 against lastRMSValue 1.0 gives totDiff 0.2 and about 20
                // percent, shown as an upward icon and "20%". With lastRMSValue 0 the float
                // division gives positive infinity (value is above zero here), which the
                // lastRMSValue checks route to the flat icon and n/a.
                float percentValue = (totDiff / lastRMSValue) * 100f;

                if(percentValue < 0d){
                    percentChangeImage.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_trending_down_black_24dp));
                } else if(percentValue > 0d && lastRMSValue != 0f){
                    percentChangeImage.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_trending_up_black_24dp));
                } else {
                    percentChangeImage.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_trending_flat_black_24dp));
                }

                // The sign is dropped because the icon already shows the direction.
                percentChangeText.setText(lastRMSValue != 0f ? String.format("%s%%", df2.format(Math.abs(percentValue))) : getString(R.string.n_a));

            } else {
                percentChangeText.setText(getString(R.string.n_a));
                percentChangeImage.setImageDrawable(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_trending_flat_black_24dp));
            }

            if(collectedOn != null){
                lastCollectedOnText.setText(DateUtils.formatDateWithPattern(collectedOn, "dd-MMM-yyyy HH:mm:ss"));
            }

            // selectedAnalysis is the first summary for this recorder mode. Each of its eleven
            // figures is printed with df4, or as the zero placeholder string when null.
            if(selectedAnalysis != null) {

                // The three limit fields take their level colour only when a value exists and fall
                // back to vibBlue otherwise, so a colour set on an earlier call is overwritten.
                if(selectedAnalysis.getInvestigateFrom() != null) {
                    investValueText.setText(df4.format(selectedAnalysis.getInvestigateFrom()));
                    investValueText.setTextColor(getColor(R.color.vib_investigate));
                } else {
                    investValueText.setText(getString(R.string._0_point_0));
                    investValueText.setTextColor(getColor(R.color.vibBlue));
                }

                if(selectedAnalysis.getWarningFrom() != null){
                    warnValueText.setText(df4.format(selectedAnalysis.getWarningFrom()));
                    warnValueText.setTextColor(getColor(R.color.vib_warning));
                } else {
                    warnValueText.setText(getString(R.string._0_point_0));
                    warnValueText.setTextColor(getColor(R.color.vibBlue));
                }

                if(selectedAnalysis.getAlarm() != null){
                    alarmValueText.setText(df4.format(selectedAnalysis.getAlarm()));
                    alarmValueText.setTextColor(getColor(R.color.vib_alarm));
                } else {
                    alarmValueText.setText(getString(R.string._0_point_0));
                    alarmValueText.setTextColor(getColor(R.color.vibBlue));
                }

                // The plain mean and SD fields get no colour here, so they keep whatever colour
                // the layout or the no-summary branch last gave them.
                if(selectedAnalysis.getEquipmentMean() != null){
                    eqMeanText.setText(df4.format(selectedAnalysis.getEquipmentMean()));
                } else {
                    eqMeanText.setText(getString(R.string._0_point_0));
                }

                if(selectedAnalysis.getEquipmentSD() != null){
                    eqSdText.setText(df4.format(selectedAnalysis.getEquipmentSD()));
                } else {
                    eqSdText.setText(getString(R.string._0_point_0));
                }

                if(selectedAnalysis.getEquipmentMean2SD() != null){

                    eqMean2SdText.setText(df4.format(selectedAnalysis.getEquipmentMean2SD()));

                    // The summary supplies its own colour string. Null, empty or white (compared
                    // case-insensitively through toUpperCase) falls back to vibBlue, and any other
                    // value must be a string Color.parseColor accepts, such as #RRGGBB. The same
                    // rule is repeated for the other three mean-plus-SD fields.
                    if(selectedAnalysis.getEquipmentMean2SDColor() == null || selectedAnalysis.getEquipmentMean2SDColor().isEmpty() || "#FFFFFF".equals(selectedAnalysis.getEquipmentMean2SDColor().toUpperCase())){
                        eqMean2SdText.setTextColor(getColor(R.color.vibBlue));
                    } else {
                        eqMean2SdText.setTextColor(Color.parseColor(selectedAnalysis.getEquipmentMean2SDColor()));
                    }
                } else {
                    eqMean2SdText.setText(getString(R.string._0_point_0));
                    eqMean2SdText.setTextColor(getColor(R.color.vibBlue));
                }

                if(selectedAnalysis.getEquipmentMean3SD() != null){

                    eqMean3SdText.setText(df4.format(selectedAnalysis.getEquipmentMean3SD()));

                    if(selectedAnalysis.getEquipmentMean3SDColor() == null || selectedAnalysis.getEquipmentMean3SDColor().isEmpty() || "#FFFFFF".equals(selectedAnalysis.getEquipmentMean3SDColor().toUpperCase())){
                        eqMean3SdText.setTextColor(getColor(R.color.vibBlue));
                    } else {
                        eqMean3SdText.setTextColor(Color.parseColor(selectedAnalysis.getEquipmentMean3SDColor()));
                    }
                } else {
                    eqMean3SdText.setText(getString(R.string._0_point_0));
                    eqMean3SdText.setTextColor(getColor(R.color.vibBlue));
                }

                if(selectedAnalysis.getAssetTypeMean() != null){
                    atMeanText.setText(df4.format(selectedAnalysis.getAssetTypeMean()));
                } else {
                    atMeanText.setText(getString(R.string._0_point_0));
                }

                if(selectedAnalysis.getAssetTypeSD() != null){
                    atSdText.setText(df4.format(selectedAnalysis.getAssetTypeSD()));
                } else {
                    atSdText.setText(getString(R.string._0_point_0));
                }

                if(selectedAnalysis.getAssetTypeMean2SD() != null){

                    atMean2SdText.setText(df4.format(selectedAnalysis.getAssetTypeMean2SD()));

                    if(selectedAnalysis.getAssetTypeMean2SDColor() == null || selectedAnalysis.getAssetTypeMean2SDColor().isEmpty() || "#FFFFFF".equals(selectedAnalysis.getAssetTypeMean2SDColor().toUpperCase())){
                        atMean2SdText.setTextColor(getColor(R.color.vibBlue));
                    } else {
                        atMean2SdText.setTextColor(Color.parseColor(selectedAnalysis.getAssetTypeMean2SDColor()));
                    }

                } else {
                    atMean2SdText.setText(getString(R.string._0_point_0));
                    atMean2SdText.setTextColor(getColor(R.color.vibBlue));
                }

                if(selectedAnalysis.getAssetTypeMean3SD() != null){

                    atMean3SdText.setText(df4.format(selectedAnalysis.getAssetTypeMean3SD()));

                    if(selectedAnalysis.getAssetTypeMean3SDColor() == null || selectedAnalysis.getAssetTypeMean3SDColor().isEmpty() || "#FFFFFF".equals(selectedAnalysis.getAssetTypeMean3SDColor().toUpperCase())){
                        atMean3SdText.setTextColor(getColor(R.color.vibBlue));
                    } else {
                        atMean3SdText.setTextColor(Color.parseColor(selectedAnalysis.getAssetTypeMean3SDColor()));
                    }
                } else {
                    atMean3SdText.setText(getString(R.string._0_point_0));
                    atMean3SdText.setTextColor(getColor(R.color.vibBlue));
                }

            } else {
                // No summary matches this mode, so all eleven fields are reset to the zero
                // placeholder in vibBlue, replacing figures from an earlier call.
                investValueText.setTextColor(getColor(R.color.vibBlue));
                warnValueText.setTextColor(getColor(R.color.vibBlue));
                alarmValueText.setTextColor(getColor(R.color.vibBlue));

                eqMeanText.setTextColor(getColor(R.color.vibBlue));
                eqSdText.setTextColor(getColor(R.color.vibBlue));
                eqMean2SdText.setTextColor(getColor(R.color.vibBlue));
                eqMean3SdText.setTextColor(getColor(R.color.vibBlue));

                atMeanText.setTextColor(getColor(R.color.vibBlue));
                atSdText.setTextColor(getColor(R.color.vibBlue));
                atMean2SdText.setTextColor(getColor(R.color.vibBlue));
                atMean3SdText.setTextColor(getColor(R.color.vibBlue));

                investValueText.setText(getString(R.string._0_point_0));
                warnValueText.setText(R.string._0_point_0);
                alarmValueText.setText(R.string._0_point_0);

                eqMeanText.setText(getString(R.string._0_point_0));
                eqSdText.setText(getString(R.string._0_point_0));
                eqMean2SdText.setText(getString(R.string._0_point_0));
                eqMean3SdText.setText(getString(R.string._0_point_0));

                atMeanText.setText(getString(R.string._0_point_0));
                atSdText.setText(getString(R.string._0_point_0));
                atMean2SdText.setText(getString(R.string._0_point_0));
                atMean3SdText.setText(getString(R.string._0_point_0));
            }

        } else {
            // With neither summaries nor history only the no-data layout is shown. The chart is
            // not cleared here, so it keeps whatever it last drew while its card is hidden.
            noDataLayout.setVisibility(View.VISIBLE);

            rmsTrendCard.setVisibility(View.GONE);

            analysisAssistantText.setVisibility(View.GONE);
            assistantLayout.setVisibility(View.GONE);

            fromLimitSetLayout.setVisibility(View.GONE);
            fromLimitSetText.setVisibility(View.GONE);

            fromEqHistoryText.setVisibility(View.GONE);
            fromEqHistoryLayout.setVisibility(View.GONE);

            fromAssetTypeText.setVisibility(View.GONE);
            fromAssetTypeLayout.setVisibility(View.GONE);

            infoCard.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled; it finishes this activity and returns true, and every
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {finish(); return true;}
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the equipment description for this account, inspection and parameter on every
        // resume, with the continuation on the UI thread. Only the description and the emptiness
        // check are used; analysisData is left unchanged, so the trend and figures come only from
        // onRefresh.
        AsyncHelper.loadStructureDescription(this, accountsModel, assignedInspectionId, structureTaskParameterId).continueWith(task -> {
            if (task.isFaulted()) { // Error
                showStatusSnackbar(loadingLayout, "Error loading local analysis data!", true, Snackbar.LENGTH_SHORT);
                if(task.getError() != null){
                    AppTools.logError(task.getError());
                }
                return null;
            }

            // A result with neither summaries nor history shows the no-data layout without hiding
            // any section, since updateViews is not called here. On a fault the method returns
            // before the equipment name is set.
            if(task.getResult().getSummaries().isEmpty() && task.getResult().getHistory().isEmpty()){
                noDataLayout.setVisibility(View.VISIBLE);
            }

            equipmentNameText.setText(task.getResult().getDescription());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the arguments are saved; analysisData and the view contents are rebuilt after
        // recreation.
        outState.putParcelable(EXTRA_CURRENT_USER, accountsModel);
        outState.putString(EXTRA_PARAMETER_NAME, parameterName);
        outState.putInt(EXTRA_ASSIGNED_INSPECTION_ID, assignedInspectionId);
        outState.putInt(EXTRA_STRUCTURE_TASK_PARAMETER_ID, structureTaskParameterId);
        outState.putParcelable(EXTRA_LIMIT_SET, limitSet);
        outState.putByte(EXTRA_RECORDER_MODE, recorderMode);
        outState.putDouble(EXTRA_CURRENT_RMS, currentRms);
        outState.putString(EXTRA_UNIT_SYMBOL, unitSymbol);
        outState.putParcelable(EXTRA_VIB_VALUE, vibValue);
    }

    @Override
    public void onRefresh() {

        // The library's own spinner is stopped at once and loadingLayout is shown instead.
        // setLoading(true) also disables the swipe gesture, so a second swipe cannot start another
        // sync until this one finishes.
        noDataLayout.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);

        setLoading(true);

        // Requests the remote values for the same account, inspection and parameter. Every path
        // through the continuation calls setLoading(false) before it looks at the result.
        AsyncHelper.syncValue(this, accountsModel, assignedInspectionId, structureTaskParameterId, 10).continueWith(syncTask -> {
            if (syncTask.isFaulted()) {
                showStatusSnackbar(loadingLayout, "Error loading remote analysis data!", true, Snackbar.LENGTH_SHORT);
                if (syncTask.getError() != null) {
                    AppTools.logError(syncTask.getError());
                }
                // On a fault the existing analysisData is redrawn, so the screen keeps the last
                // good data.
                setLoading(false);
                updateViews();
                return null;
            }

            setLoading(false);

            DynamicMessage message = syncTask.getResult();

            // No connection
            if(message.getCode() == MessageCodes.NoConnection){
                noConnectionLayout.setVisibility(View.VISIBLE);
                return null;
            }

            if(message.getCode() != MessageCodes.NoError){
                showStatusSnackbar(loadingLayout, "Error loading online data!", true, Snackbar.LENGTH_SHORT);
                return null;
            } else {
                noConnectionLayout.setVisibility(View.GONE);
            }

            // The message value is turned into text and parsed. If the JSONObject constructor
            // throws, the continuation stops before analysisData is replaced and before
            // updateViews runs.
            JSONObject data = new JSONObject(message.getValue().toString());

            analysisData = new AnalysisData(data);

            // Update all Views
            updateViews();

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns the first summary whose recorderMode equals the current one. It returns null when
     * analysisData is null, its summaries are null or empty, or none match; later summaries for
     * the same mode are ignored.
     */
    public final AnalysisSummary findSelectedAnalysis(){

        if(analysisData == null || analysisData.getSummaries() == null || analysisData.getSummaries().isEmpty()) return null;

        for(AnalysisSummary summary : analysisData.getSummaries()){
            // The null check comes first because the comparison unboxes getRecorderMode().
            if(summary.getRecorderMode() != null && summary.getRecorderMode() == recorderMode){
                 return summary;
            }
        }

        return null;
    }

    /**
     * Shows loadingLayout and disables swipe-to-refresh together, or restores both. The null guard
     * covers calls made before onCreate has bound the views.
     */
    public final void setLoading(boolean isLoading){

        if(loadingLayout == null || refreshLayout == null) return;

        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        refreshLayout.setEnabled(!isLoading);
    }
}

/*
 * Shows a collection dashboard for one account: a bar chart of daily collection counts, a
 * percentage arc, three completed/total counters and a list of structures. The account is placed
 * in the arguments by newInstance, read in onCreateView along with the views, and written back on
 * save so that a recreated fragment finds it again. Each onResume loads the dashboard data
 * asynchronously and passes it on the UI thread to showReport, which fills every view. The
 * Activity captured in onAttach supplies colors, display metrics and the layout manager's context.
 */
package app.reports;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.sync.AsyncHelper;

import app.util.DateUtils;

import androidx.core.content.ContextCompat;

import app.dashboard.DashboardData;

import bolts.Task;

public class ReportsFragment extends Fragment {
    /**
     * A key built from the class name, used both in the arguments bundle and in the saved state
     * bundle, so onCreateView reads the account the same way from either.
     */
    public static final String EXTRA_CURRENT_USER = ReportsFragment.class.getName() + ".extras.CURRENT_USER";

    public Activity activity;
    public AccountsModel accountsModel;

    public RecyclerView equipmentList;
    public ArcProgress arcProgress;
    public BarChart chart;
    public TextView routesCountView;
    public TextView tasksCountView;
    public TextView paramsCountView;

    public ReportsFragment() {

    }

    /**
     * Puts the account in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ReportsFragment newInstance(AccountsModel accountsModel) {
        ReportsFragment fragment = new ReportsFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CURRENT_USER, accountsModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is fetched again on every resume, so returning to the screen redraws it. The
        // continuation runs on Task.UI_THREAD_EXECUTOR because showReport updates views.
        AsyncHelper.getDashboardData(activity, accountsModel)
                .continueWith(result -> {
                    // A failed load is only printed, and the views keep what they showed before.
                    if (result.isFaulted()) {
                        result.getError().printStackTrace();
                        return null;
                    }

                    showReport(result.getResult());
                    return null;
                }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key as the arguments, so onCreateView can read either bundle.
        outState.putParcelable(EXTRA_CURRENT_USER, accountsModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets up the chart on each call, then fills every widget from one DashboardData. The dates
     * list is filled in the same loop that creates the bar entries, so the bar at x value i and
     * dates index i refer to the same day.
     */
    public final void showReport(DashboardData dashboardData) {
        final List<String> dates = new ArrayList<>();

        // Maps an x value back to the date label at that index. The list it captures is filled
        // further down, before the chart is drawn.
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if ( axis instanceof XAxis) {
                    // Values outside the list, such as -1, or 7 when there are seven dates, get an
                    // empty label.
                    if (((int) value) >=0 && ((int)value) < dates.size()) {
                        return dates.get((int) value);
                    }
                    return "";
                }

                // Axes other than the x axis show the value as a whole number.
                return String.format(Locale.getDefault(), "%d", (int)value);
            }
        });

        chart.setFitBars(true);
        chart.setClickable(false);
        chart.setDescription(null);
        chart.getLegend().setEnabled(false);
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        chart.setBorderColor(ContextCompat.getColor(activity, R.color.white));
        chart.setGridBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setClickable(false);
        chart.setContextClickable(false);
        chart.setLongClickable(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.getAxisLeft().setZeroLineColor(ContextCompat.getColor(activity, R.color.white));

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // With force set, exactly four evenly spaced labels are drawn, whatever the number of
        // bars.
        chart.getXAxis().setLabelCount(4, true);
        chart.getXAxis().setCenterAxisLabels(true);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);

        // ctr gives the bars consecutive x positions 0, 1, 2 and so on, in the order of
        // dashboardData.dailyCollections.
        int ctr = 0;
        List<BarEntry> dailyEntries = new ArrayList<>();
        for(DailyCollection entry: dashboardData.dailyCollections) {
            dailyEntries.add(new BarEntry(ctr++, (float) entry.getCount()));
            dates.add(DateUtils.formatDateWithPattern(entry.getCollectedOn(), "dd-MMM-yyyy"));
        }

        BarDataSet dataSet = new BarDataSet(dailyEntries, "");
        dataSet.setDrawValues(true);
        // Value text is 4.1 sp on screens with a density below 4 and 2.8 sp otherwise, converted
        // to pixels. For example, density 3 at the default font scale gives about 12.3 px.
        dataSet.setValueTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                activity.getResources().getDisplayMetrics().density < 4f ? 4.1f: 2.8f,
                activity.getResources().getDisplayMetrics()));
        dataSet.setColor(ContextCompat.getColor(activity, R.color.vibBlue));

        BarData data = new BarData(dataSet);
        data.setBarWidth(0.6f); // set custom bar width
        // Bar labels show counts as whole numbers, so 5.0 is drawn as 5.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format(Locale.getDefault(), "%d", (int)value);
            }
        });
        chart.setData(data);
        chart.animateY(250);

        arcProgress.setMax(100);
        // The percentage is multiplied before dividing and is truncated: 7 collected of 9 gives
        // 700 / 9 = 77. With zero parameters it shows 0 rather than dividing by zero.
        arcProgress.setProgress(dashboardData.allParameterCount == 0 ? 0 : dashboardData.collectedCount * 100 / dashboardData.allParameterCount);
        routesCountView.setText(String.format(Locale.getDefault(), "%d / %d", dashboardData.completeEntryCount, dashboardData.entryCount));
        tasksCountView.setText(String.format(Locale.getDefault(), "%d / %d", dashboardData.completeTaskCount, dashboardData.taskCount));
        paramsCountView.setText(String.format(Locale.getDefault(), "%d / %d", dashboardData.collectedCount, dashboardData.allParameterCount));

        // Each report creates a new adapter, which replaces the previous one.
        EquipmentStatusAdapter equipmentStatusAdapter = new EquipmentStatusAdapter(dashboardData.structureSummaries);
        equipmentList.setAdapter(equipmentStatusAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept; the rest of the fragment reads colors and metrics from
        // it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reports, container, false);

        // On first creation the arguments take the place of saved state; after recreation the
        // bundle written in onSaveInstanceState is used.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // Without arguments or saved state the view fields stay unset, so the views are set up
        // only for a fragment made through newInstance or restored.
        if (savedInstanceState == null) {
            return root;
        }

        accountsModel = savedInstanceState.getParcelable(EXTRA_CURRENT_USER);
        chart = root.findViewById(R.id.chartCollectedByDate);
        chart.setNoDataTextColor(ContextCompat.getColor(activity, R.color.vibBlue));
        arcProgress = root.findViewById(R.id.arc_progress);
        arcProgress.setBottomText("STATUS");
        arcProgress.setSuffixText("%");
        // The arc shows 0 of 100 until showReport sets the real percentage.
        arcProgress.setMax(100);
        arcProgress.setProgress(0);
        arcProgress.setTextColor(ContextCompat.getColor(activity, R.color.vibBlue));
        arcProgress.setFinishedStrokeColor(ContextCompat.getColor(activity, R.color.vibBlue));
        arcProgress.setUnfinishedStrokeColor(ContextCompat.getColor(activity, R.color.grey_200));

        routesCountView = root.findViewById(R.id.tvRoutesCount);
        tasksCountView = root.findViewById(R.id.tvTasksCount);
        paramsCountView = root.findViewById(R.id.tvParamsCount);

        equipmentList = root.findViewById(R.id.rvEquipmentStatus);
        equipmentList.setLayoutManager(new LinearLayoutManager(activity));

        // Logs the same display metrics that choose the chart's value text size.
        Log.i("ReportsFragment", String.format(Locale.getDefault(),
                "Density: %f (%d dpi) %d x %d",
                activity.getResources().getDisplayMetrics().density,
                activity.getResources().getDisplayMetrics().densityDpi,
                activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels));

        return root;
    }
}

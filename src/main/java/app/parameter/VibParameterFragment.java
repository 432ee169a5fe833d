/*
 * Shows the three RMS readings (acceleration, velocity, demodulation) of a vibration parameter
 * page inside EditParametersActivity, and opens the meter and the trend analysis from them.
 * onViewCreated inflates the content into the base container. It then wires each RMS view to
 * openAnalysis, using the view's index as the recorder mode, and the collect button to
 * openVibMeter. loadParameterData reads the instance selected in the host spinner, loads it on a
 * background thread, and stores it in measurementData on the UI thread before refreshing the
 * views. A saved meter result (request 5001) replaces the param item, updates the host list and
 * reloads the selected instance.
 */
package app.parameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppTools;

import bolts.Task;

import com.google.android.material.snackbar.Snackbar;

import data.VibMeasurementData;

import eu.soldenix.vibcloud_pro.AnalysisActivity;
import eu.soldenix.vibcloud_pro.EditParametersActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.VibMeterActivity;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibrationUnit;

import java.util.Locale;

/**
 * Type 5 parameter: shows the RMS values of the measurement instance picked in the host's instance
 * spinner, opens VibMeterActivity to measure it and AnalysisActivity for the trend of one signal.
 */
public class VibParameterFragment extends ParameterFragment {
    /**
     * Built from the class name, so this key does not collide with the argument keys of the base
     * fragment.
     */
    public static final String ARG_ASSIGNED_INSPECTION_ID = VibParameterFragment.class.getName() + ".args.assigned_inspection_id";

    /**
     * Read from the arguments in onCreate and passed on to AnalysisActivity.
     */
    public int assignedInspectionId;
    /** The loaded instance; null until loadParameterData has run, then the item's values show. */
    public VibMeasurementData measurementData;
    /** RMS views by recorder mode: 0 acceleration, 1 velocity, 2 demodulation. */
    public TextView[] rmsViews;

    /**
     * The pager passes the assigned inspection id.
     */
    public static VibParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position,
                                                   String userLabel, String userKey, int assignedInspectionId, UserDataModel userData) {
        VibParameterFragment fragment = new VibParameterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_ITEM, paramItem);
        args.putParcelable(ARG_CURRENT_USER, currentUser);
        args.putInt(ARG_POSITION, position);
        args.putParcelable(EXTRA_USER_DATA, userData);
        // Stored under this class's own key and read back in onCreate.
        args.putInt(ARG_ASSIGNED_INSPECTION_ID, assignedInspectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the fragment has no arguments, so the fragment must be
        // built through newInstance; a missing key reads as 0.
        assignedInspectionId = requireArguments().getInt(ARG_ASSIGNED_INSPECTION_ID);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated without a parent and then added, so the content ends up in the base fragment's
        // container.
        getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_vib, null));
        rmsViews = new TextView[]{getContainer().findViewById(R.id.tvRMSAcceleration),
                getContainer().findViewById(R.id.tvRMSVelocity),
                getContainer().findViewById(R.id.tvRMSDemodulation)};
        // The array index is the recorder mode sent to AnalysisActivity, so the view order must
        // match the order in getRms.
        for (byte mode = 0; mode < rmsViews.length; mode++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final byte recorderMode = mode;
            rmsViews[mode].setOnClickListener(v -> openAnalysis(recorderMode));
        }
        getContainer().findViewById(R.id.btnCollectVibration).setOnClickListener(v -> openVibMeter());

        // Until loadParameterData finishes, this shows the item's own values.
        showValues();
    }

    /**
     * Loads the instance selected in the host's spinner and shows its values.
     */
    public void loadParameterData() {
        EditParametersActivity host = (EditParametersActivity) requireActivity();
        // The spinner position indexes the host's instance list; an empty list or no selection
        // (position -1) makes get throw.
        int instanceId = host.getVibValueInstances().get(host.getParamInstancesSpinner().getSelectedItemPosition()).getParameterValueInstanceId();
        // The context is taken on the calling thread, before the background work starts.
        Context context = requireContext();

        Task.callInBackground(() -> new UserBLL(context, getCurrentUser())
                .getVibMeasurementData(getParamItem().getStructureTaskVibParameterId(), instanceId))
                .continueWith(task -> {
                    // A failure is only logged; measurementData and the shown values stay as they
                    // were.
                    if (task.isFaulted()) {
                        AppTools.logError(task.getError());
                    } else {
                        measurementData = task.getResult();
                        // If the views are not created yet, showValues returns at once and
                        // onViewCreated shows the values later.
                        showValues();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Forgets the loaded instance and shows the item's (cleared) values.
     */
    public void resetMeasurement() {
        // With no instance loaded, getRms falls back to the values held by the param item.
        measurementData = null;
        showValues();
    }

    private Double getRms(int recorderMode) {
        // Before an instance is loaded, the item holds the parameter's last measurement.
        Double[] rms = measurementData == null
                ? new Double[]{getParamItem().getRmsAcceleration(), getParamItem().getRmsVelocity(), getParamItem().getRmsDemodulation()}
                : measurementData.vibValue == null
                ? new Double[3]
                : new Double[]{measurementData.vibValue.getRMSAcceleration(), measurementData.vibValue.getRMSVelocity(), measurementData.vibValue.getRMSDemodulation()};
        // recorderMode must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return rms[recorderMode];
    }

    private void showValues() {
        // Guards calls made before onViewCreated, such as from loadParameterData or
        // resetMeasurement.
        if (rmsViews == null)
            return;
        for (int mode = 0; mode < rmsViews.length; mode++) {
            Double rms = getRms(mode);
            // Three decimals in the default locale, so 1.23456 shows as "1.235", or as "1,235"
            // where a comma is the decimal sign; a null value shows the n/a string.
            rmsViews[mode].setText(rms != null ? String.format(Locale.getDefault(), "%.3f", rms) : getString(R.string.n_a));
        }
    }

    /**
     * Opens the meter on the shown instance; its result comes back in onActivityResult.
     */
    private void openVibMeter() {
        // The item carries the shown instance's vib value id to the meter; otherwise the item
        // keeps its earlier id.
        if (measurementData != null && measurementData.vibValue != null)
            getParamItem().setVibValueId(measurementData.vibValue.getVibValueID());

        Intent intent = new Intent(getActivity(), VibMeterActivity.class);
        intent.putExtra(VibMeterActivity.PARAM_LIST_ITEM_ARG, getParamItem());
        intent.putExtra(VibMeterActivity.CURRENT_USER_ARG, getCurrentUser());
        intent.putExtra(VibMeterActivity.LIST_ITEM_POSITION_ARG, getPosition());
        // 5001 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 5001);
    }

    private void openAnalysis(byte recorderMode) {
        // When nothing is loaded, a new VibMeasurementData supplies the unit lookup, limit set and
        // vib value extras.
        VibMeasurementData data = measurementData != null ? measurementData : new VibMeasurementData();
        String unitSymbol = "";
        // The last set with a matching recorder mode decides the unit symbol; with no match the
        // symbol stays empty.
        for (VibSignalProcessingSetModel set : data.signalProcessingSets) {
            if (set.getRecorderMode() == recorderMode)
                unitSymbol = VibrationUnit.getTextValue(set.getUnit());
        }
        Double rms = getRms(recorderMode);

        Intent intent = new Intent(getActivity(), AnalysisActivity.class);
        intent.putExtra(AnalysisActivity.EXTRA_CURRENT_USER, getCurrentUser());
        intent.putExtra(AnalysisActivity.EXTRA_PARAMETER_NAME, getParamItem().getDescription());
        intent.putExtra(AnalysisActivity.EXTRA_STRUCTURE_TASK_PARAMETER_ID, getParamItem().getStructureTaskParameterId());
        intent.putExtra(AnalysisActivity.EXTRA_ASSIGNED_INSPECTION_ID, assignedInspectionId);
        intent.putExtra(AnalysisActivity.EXTRA_RECORDER_MODE, recorderMode);
        // A missing RMS value is sent as 0.
        intent.putExtra(AnalysisActivity.EXTRA_CURRENT_RMS, rms != null ? rms : 0d);
        intent.putExtra(AnalysisActivity.EXTRA_UNIT_SYMBOL, unitSymbol);
        intent.putExtra(AnalysisActivity.EXTRA_LIMIT_SET, data.limitSet);
        intent.putExtra(AnalysisActivity.EXTRA_VIB_VALUE, data.vibValue);
        startActivity(intent);
    }

    /**
     * A saved measurement updates this page, the host's list and the selected instance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results go to the base fragment.
        if (requestCode == 5001 && resultCode == Activity.RESULT_OK) {
            RouteStructureParamListItem item = data.getParcelableExtra(VibMeterActivity.PARAM_LIST_ITEM_ARG);
            setParamItem(item);
            ((EditParametersActivity) requireActivity()).updateParameter(data.getIntExtra(VibMeterActivity.LIST_ITEM_POSITION_ARG, getPosition()), item);
            getListener().onValueSaved("Vibration parameter saved", false, Snackbar.LENGTH_SHORT);
            // Reloads the selected instance so the page shows the values just saved.
            loadParameterData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

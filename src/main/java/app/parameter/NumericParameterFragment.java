/*
 * Edits a numeric parameter value and tints an alarm icon by where that value falls among limits
 * loaded for the parameter. onViewCreated fills the input and unit from the item; onResume
 * attaches the text watcher and loads the limit model in the background, replacing limitModel and
 * redrawing the limits when a model arrives. Each distinct text change is posted as a message to
 * updateHandler, which parses it, stores it on the item with a timestamp, notifies the listener
 * and recolours via updateLimitDisplay. The suppressUpdates flag and lastValueText are shared
 * between the watcher, the handler and the methods that set the text themselves.
 */
package app.parameter;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.ImageViewCompat;

import androidx.core.content.ContextCompat;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureTaskNumParamLimitModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Calendar;

import bolts.Task;

/**
 * A simple {@link ParameterFragment} subclass.
 * Use the {@link NumericParameterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NumericParameterFragment extends ParameterFragment {

    /** Rule for a numeric parameter item */
    public StructureTaskNumParamLimitModel limitModel;
    /** Numeric parameter view elements */
    public EditText valueInput;
    public TextView unitLabel;
    public ImageView alarmIcon;
    public LinearLayoutCompat limitsLayout;
    public TextView nominalLabel, investLoLabel, investHiLabel, warnLoLabel, warnHiLabel, alarmLoLabel, alarmHiLabel;

    /**
     * Text of the last change posted to the handler; it starts empty, so an empty field posts
     * nothing until other text was posted first, and the same text is never posted twice in a row.
     */
    public StringBuffer lastValueText = new StringBuffer();
    /**
     * Read by updateHandler when a message is processed; messages are queued, so what counts is
     * the flag's value at that moment rather than when the text changed.
     */
    public boolean suppressUpdates = false;

    /**
     * Android recreates fragments through this no-argument constructor, so inputs must arrive
     * through the arguments set in newInstance.
     */
    public NumericParameterFragment() {
        // empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NumericParameterFragment.
     */
    public static NumericParameterFragment newInstance(RouteStructureParamListItem paramItem, AccountsModel currentUser, int position, UserDataModel userData) {
        // Uses the same argument keys as ImageParameterFragment.newInstance, so the base class can
        // restore item, user, position and user data after recreation.
        NumericParameterFragment fragment = new NumericParameterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_ITEM, paramItem);
        args.putParcelable(ARG_CURRENT_USER, currentUser);
        args.putInt(ARG_POSITION, position);
        args.putParcelable(EXTRA_USER_DATA, userData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // listen to keyboard input events
        valueInput.addTextChangedListener(textWatcher);

        // The limits are reloaded on every resume; a null result leaves any earlier limitModel in
        // place, and the display is only redrawn, on the main thread, when a model arrives.
        loadLimitsTask().continueWith(task -> {
            requireActivity().runOnUiThread(() -> {
                if (task.getResult() != null){
                    limitModel = task.getResult();
                    updateLimitDisplay();
                }
            });
            return null;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the watcher here pairs with adding it in onResume, so repeated resumes never
        // stack watchers, and text changed while paused posts nothing.
        valueInput.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // insert content views into layout
        LayoutInflater layoutInflater = this.getLayoutInflater();
        // Inflated without a parent and appended to the base class's container, where the lookups
        // below find the numeric views.
        View content = layoutInflater.inflate(R.layout.parameter_content_numeric, null);
        getContainer().addView(content);

        // initialize view elements
        valueInput = (EditText) getContainer().findViewById(R.id.etNumericData);
        unitLabel = (TextView) getContainer().findViewById(R.id.tvUnit);
        alarmIcon = (ImageView) getContainer().findViewById(R.id.ciAlarm);
        limitsLayout = (LinearLayoutCompat) getContainer().findViewById(R.id.llNumericLimits);
        nominalLabel = (TextView) getContainer().findViewById(R.id.tvNominal);
        investLoLabel = (TextView) getContainer().findViewById(R.id.tvInvestLo);
        investHiLabel = (TextView) getContainer().findViewById(R.id.tvInvestHi);
        warnLoLabel = (TextView) getContainer().findViewById(R.id.tvWarnLo);
        warnHiLabel = (TextView) getContainer().findViewById(R.id.tvWarnHi);
        alarmLoLabel = (TextView) getContainer().findViewById(R.id.tvAlarmLo);
        alarmHiLabel = (TextView) getContainer().findViewById(R.id.tvAlarmHi);

        // load numeric parameter data
        populateFields();
    }


    /** Populate fields with numeric parameter data */
    private void populateFields(){
        // Raised while the stored value and unit are written into the views; the watcher itself is
        // only attached later, in onResume.
        suppressUpdates = true;

        // the limits are hidden until the limit information is shown
        limitsLayout.setVisibility(View.GONE);

        // A stored value of 12.5 shows as "12.5" through String.valueOf; a null value leaves the
        // field empty.
        if (getParamItem().getNumericData() != null){
            valueInput.setText(String.valueOf(this.getParamItem().getNumericData()));
        } else {
            valueInput.setText("");
        }

        if (getParamItem().getUnitSymbol() != null){
            unitLabel.setText(this.getParamItem().getUnitSymbol());
        } else {
            unitLabel.setText("");
        }

        // While limitModel is still null this hides the limits and gives the icon the neutral
        // colour until the load started in onResume completes.
        updateLimitDisplay();

        suppressUpdates = false;
    }

    /** Creates a task that loads the limit information */
    public final Task<StructureTaskNumParamLimitModel> loadLimitsTask(){
        // The lookup runs on the Bolts background executor, off the main thread, through a UserBLL
        // built from the activity and current user and keyed by the item's structure task
        // parameter id; the result may be null.
        return Task.callInBackground(()->{
            UserBLL userBLL = new UserBLL(this.getActivity(), getCurrentUser());
            return userBLL.getStructureTaskNumParamLimit(this.getParamItem().getStructureTaskParameterId());
        });
    }

    /**
     * Handles text changes posted by the text watcher and stores the new value.
     */
    public Handler updateHandler = new Handler(msg -> {
        // Runs on the looper of the thread that built the fragment. Text like "12.5" becomes
        // 12.5f, is stored and reported to the listener, then timestamped and recoloured; text
        // such as "-" or "." throws NumberFormatException, which is swallowed and leaves the
        // stored value unchanged.
        String text = (String)msg.obj;
        if (!suppressUpdates) {
            if (text != null && !text.isEmpty()) {
                try {
                    Float value = Float.valueOf(text);

                    getParamItem().setNumericData(value);
                    getListener().onItemUpdated(getParamItem(), getPosition());
                    Calendar calendar = Calendar.getInstance();
                    getParamItem().setNumericCollectedOn(calendar.getTime());
                    refreshDate();
                    updateLimitDisplay();
                } catch (Exception ignore) {

                }
            } else {
                // Empty text only resets the icon to the neutral colour; the stored numeric value
                // is not cleared.
                ImageViewCompat.setImageTintList(alarmIcon,
                        ColorStateList.valueOf(ContextCompat.getColor(
                                requireActivity(), R.color.vib_none)));
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    });

    /**
     * Posts changed input text to the update handler.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only text that differs from the last posted value is sent, so a change that ends
            // with the same text posts no message.
            if (!lastValueText.toString().equals(s.toString())) {
                Message message = new Message();
                message.obj = s.toString();
                updateHandler.sendMessage(message);
                lastValueText = new StringBuffer(s.toString());
            }
        }
    };

    /** Clears user input */
    public void clearValue(){
        // Clears only the field, not the item; updateLimitDisplay therefore still colours the icon
        // from the stored value. valueInput is null before the view exists.
        suppressUpdates = true;
        if (valueInput != null) {
            valueInput.setText("");
        }
        updateLimitDisplay();
        suppressUpdates = false;
    }

    /**
     * Show or hide limit information.
     */
    public final void updateLimitDisplay(){
        // The icon is tinted neutral first; that tint remains when no limit model is loaded or the
        // item has no value.
        limitsLayout.setVisibility(limitModel != null ? View.VISIBLE : View.GONE);
        // default color
        int color = R.color.vib_none;
        ImageViewCompat.setImageTintList(
                alarmIcon,
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), color))
        );

        if (limitModel == null){
            return;
        }
        Float currentValue = this.getParamItem().getNumericData();
        // Bands are tested from alarm down to investigate. With alarmLO 10, warnLO 20, investLO
        // 30, investHI 70, warnHI 80, alarmHI 90: 5 and 90 give alarm, 10 and 85 warning, 25
        // investigate, 50 nominal. Lower bounds compare with < and upper bounds with >=, so 90 is
        // already alarm while 10 is only warning.
        if (currentValue != null){

            // starts from the top (alarm state) and moves downward clearing up to the nominal condition.
            int alarmStatus = color;

            // --------------------
            // state 01: alarm
            // --------------------
            if ((limitModel.getAlarmLO() != null &&
                    currentValue < limitModel.getAlarmLO())){
                alarmStatus = R.color.vib_alarm;
            }
            if (limitModel.getAlarmHI() != null &&
                    currentValue >= limitModel.getAlarmHI()){
                alarmStatus = R.color.vib_alarm;
            }

            // --------------------
            // state 02: warning
            // --------------------
            if ((limitModel.getAlarmLO() != null &&
                    limitModel.getWarnLO() != null) &&
                    (currentValue < limitModel.getWarnLO() &&
                    currentValue >= limitModel.getAlarmLO())){
                alarmStatus = R.color.vib_warning;
            }
            if ((limitModel.getAlarmHI() != null &&
                    limitModel.getWarnHI() != null) &&
                    (currentValue >= limitModel.getWarnHI() &&
                            currentValue < limitModel.getAlarmHI())){
                alarmStatus = R.color.vib_warning;
            }

            // --------------------
            // state 03: investigate
            // --------------------
            if ((limitModel.getWarnLO() != null &&
                    limitModel.getInvestLO() != null) &&
                    (currentValue < limitModel.getInvestLO() &&
                            currentValue >= limitModel.getWarnLO())){
                alarmStatus = R.color.vib_investigate;
            }
            if ((limitModel.getWarnHI() != null &&
                    limitModel.getInvestHI() != null) &&
                    (currentValue >= limitModel.getInvestHI() &&
                            currentValue < limitModel.getWarnHI())){
                alarmStatus = R.color.vib_investigate;
            }

            // If no other state applies and any limit is set, we're in nominal condition....
            if (alarmStatus == R.color.vib_none){
                // Nominal is given only when at least one of the six band limits is set; the
                // nominal value doesn't count, so a model with only nominal leaves the icon
                // neutral. Each band needs both its bounds, so a value of 15 with only warnLO 20
                // set also ends up nominal.
                if (limitModel.getAlarmLO() != null ||
                        limitModel.getWarnLO() != null ||
                        limitModel.getInvestLO() != null ||
                        limitModel.getInvestHI() != null ||
                        limitModel.getWarnHI() != null ||
                        limitModel.getAlarmHI() != null) {
                    alarmStatus = R.color.vib_nominal;
                }
            }

            color = alarmStatus;
        }

        ImageViewCompat.setImageTintList(
                alarmIcon,
                ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), color))
        );

        // The limits stay hidden when every limit, nominal included, is null; otherwise each
        // missing limit is shown with the n_a string.
        if (limitModel.getNominal() == null &&
                limitModel.getInvestLO() == null &&
                limitModel.getInvestHI() == null &&
                limitModel.getWarnLO() == null &&
                limitModel.getWarnHI() == null &&
                limitModel.getAlarmLO() == null &&
                limitModel.getAlarmHI() == null){
            limitsLayout.setVisibility(View.GONE);
            return;
        }

        if (limitModel.getNominal() != null){
            nominalLabel.setText(String.valueOf(limitModel.getNominal()));
        } else {
            nominalLabel.setText(R.string.n_a);
        }

        if (limitModel.getInvestLO() != null){
            investLoLabel.setText(String.valueOf(limitModel.getInvestLO()));
        } else {
            investLoLabel.setText(R.string.n_a);
        }
        if (limitModel.getInvestHI() != null){
            investHiLabel.setText(String.valueOf(limitModel.getInvestHI()));
        } else {
            investHiLabel.setText(R.string.n_a);
        }
        if (limitModel.getWarnLO() != null){
            warnLoLabel.setText(String.valueOf(limitModel.getWarnLO()));
        } else {
            warnLoLabel.setText(R.string.n_a);
        }
        if (limitModel.getWarnHI() != null){
            warnHiLabel.setText(String.valueOf(limitModel.getWarnHI()));
        } else {
            warnHiLabel.setText(R.string.n_a);
        }
        if (limitModel.getAlarmLO() != null){
            alarmLoLabel.setText(String.valueOf(limitModel.getAlarmLO()));
        } else {
            alarmLoLabel.setText(R.string.n_a);
        }
        if (limitModel.getAlarmHI() != null){
            alarmHiLabel.setText(String.valueOf(limitModel.getAlarmHI()));
        } else {
            alarmHiLabel.setText(R.string.n_a);
        }
    }

}

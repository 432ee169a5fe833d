/*
 * Edits a parameter's free-text value and saves each change to the item. onViewCreated inflates a
 * filtered EditText into the base container and fills it from the item. The TextWatcher, attached
 * only between onResume and onPause, posts a message for each distinct edit, and the handler trims
 * the text, stores it with the collection time and notifies the listener. The shared updatingText
 * flag suppresses saves while the code itself sets the text.
 */
package app.parameter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Calendar;

import app.util.SafeTextFilter;

public class TextParameterFragment extends ParameterFragment {
    public EditText editText;

    public boolean updatingText = false;
    /**
     * Replaced on every differing change even while updatingText is raised, so text set by code
     * becomes the new baseline and is not saved later.
     */
    public StringBuffer lastText = new StringBuffer();

    /**
     * Bound to the looper of the thread that creates the fragment, normally the main thread, so
     * each save runs after the current event; updatingText is checked again at that point.
     */
    public final Handler handler = new Handler(msg -> {

        if (updatingText) return false;

        // Saves the field's current text after trimming; for example, "  pump 3 " is stored as
        // "pump 3".
        getParamItem().setTextData(editText.getText().toString().trim());

        Calendar calendar = Calendar.getInstance();
        getParamItem().setDateTimeCollectedOn(calendar.getTime());

        getListener().onItemUpdated(getParamItem(), getPosition());

        refreshDate();

        return false;
    });

    public final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Only text that differs from the last text queues a save, and none while updatingText is raised.
            if (!lastText.toString().equals(s.toString())) {

                Message msg = new Message();
                msg.obj = s.toString();

                if (!updatingText) handler.sendMessage(msg);
                lastText = new StringBuffer(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    public static TextParameterFragment newInstance(RouteStructureParamListItem item,
                                                    AccountsModel account,
                                                    int position,
                                                    UserDataModel userData) {
        TextParameterFragment fragment = new TextParameterFragment();

        Bundle args = new Bundle();
        args.putParcelable(ParameterFragment.ARG_PARAM_ITEM, item);
        args.putParcelable(ParameterFragment.ARG_CURRENT_USER, account);
        args.putInt(ParameterFragment.ARG_POSITION, position);
        args.putParcelable(ParameterFragment.EXTRA_USER_DATA, userData);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.editText.removeTextChangedListener(this.textWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the watcher is attached only while the fragment is resumed, text set in
        // onViewCreated is not saved back.
        this.editText.addTextChangedListener(this.textWatcher);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            Log.i("TextParameterFragment", "Instance state restored!");
        }

        getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_text, null));

        this.editText = (EditText) getContainer().findViewById(R.id.etTextValue);

        // setFilters replaces the whole filter array, so SafeTextFilter.safeFilter becomes the
        // only input filter, overriding any filters set in the layout.
        this.editText.setFilters(new InputFilter[]{SafeTextFilter.safeFilter});

        setTextFromModel();
    }


    /**
     * updatingText is raised around setText so the watcher queues no save while it is set.
     */
    private void setTextFromModel() {
        this.updatingText = true;

        if (getParamItem().getTextData() != null) {
            this.editText.setText(getParamItem().getTextData());
        } else {
            this.editText.setText("");
        }

        this.updatingText = false;
    }

    /**
     * Empties only the field, not the item; with updatingText raised, the watcher queues no save,
     * and nothing happens to the view before editText is assigned.
     */
    public void clearText() {
        this.updatingText = true;

        if (this.editText != null) {
            this.editText.setText("");
        }

        this.updatingText = false;
    }
}

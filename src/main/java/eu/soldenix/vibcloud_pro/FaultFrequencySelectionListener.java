/*
 * Spinner selection callback that forwards each chosen item to VibSpectrumActivity.refreshDisplay,
 * so the fault-frequency list and chart markers are rebuilt for the new entry; clearing the
 * selection does nothing.
 */
package eu.soldenix.vibcloud_pro;

import android.view.View;
import android.widget.AdapterView;

public class FaultFrequencySelectionListener implements AdapterView.OnItemSelectedListener {

    public final VibSpectrumActivity activity;

    public FaultFrequencySelectionListener(VibSpectrumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        activity.refreshDisplay();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

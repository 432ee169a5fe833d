/*
 * Shows Bluetooth LE scan results in a RecyclerView, with one row per device. addScanResult merges
 * repeated results for a device and keeps newly added devices sorted by MAC address.
 * onBindViewHolder fills each row with the device name and MAC, plus an icon and a dBm label for
 * the RSSI. Every row gets the same click listener, which hands the clicked view to the registered
 * OnAdapterItemClickListener. The receiver can then find the row's position and call
 * getItemAtPosition.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;

import com.polidea.rxandroidble2.RxBleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.polidea.rxandroidble2.scan.ScanResult;

public class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.ViewHolder> {

    /**
     * The callback receives the row view, not a position or a result.
     */
    public interface OnAdapterItemClickListener {
        void onAdapterViewClick(View view);
    }

    /**
     * Orders rows by compareTo on getBleDevice().getMacAddress() of each result's device. A null value there throws
     * during sorting.
     */
    private static final Comparator<ScanResult> SORTING_COMPARATOR = (e1, e2) -> e1.getBleDevice().getMacAddress().compareTo(e2.getBleDevice().getMacAddress());

    /**
     * Looks up the three views once per inflated row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvSignalStrength;
        ImageView imgSignalStrength;

        public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            tvSignalStrength = v.findViewById(R.id.tvSignalStrength);
            imgSignalStrength = v.findViewById(R.id.imgSignalStrength);
        }
    }

    private final List<ScanResult> data = new ArrayList<>();
    private OnAdapterItemClickListener onAdapterItemClickListener;

    /**
     * One instance is shared by all rows. Clicks made before a listener is registered are ignored.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onAdapterItemClickListener != null) {
                onAdapterItemClickListener.onAdapterViewClick(view);
            }
        }
    };

    public void addScanResult(ScanResult scanResult) {
        /* replace an entry for the same device, otherwise add and re-sort */
        for (int i = 0; i < data.size(); i++) {
            // Devices match by equals on getBleDevice(). A replaced entry keeps its position and is not
            // re-sorted.
            if (data.get(i).getBleDevice().equals(scanResult.getBleDevice())) {
                data.set(i, scanResult);
                notifyItemChanged(i);
                return;
            }
        }

        // A new device makes the whole list re-sort and triggers a full refresh, because its
        // position is only known after sorting. For example, adding ...:05 between ...:02 and
        // ...:09 shifts the later rows.
        data.add(scanResult);
        Collections.sort(data, SORTING_COMPARATOR);
        notifyDataSetChanged();
    }

    public void clearScanResults() {
        data.clear();
        notifyDataSetChanged();
    }

    public ScanResult getItemAtPosition(int position) {
        // An empty list returns null. On a non-empty list, an out-of-range position still throws
        // IndexOutOfBoundsException.
        if (data.size() == 0){
            return null;
        }

        return data.get(position);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener adapterItemClickListener) {
        this.onAdapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.bluetooth_accelerometer_list_item, viewGroup, false);
        // Rows are inflated without attaching, and each one is given the shared click listener.
        view.setOnClickListener(onClickListener);

        return new ViewHolder(
                view
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ScanResult result = data.get(position);
        RxBleDevice bleDevice = result.getBleDevice();

        viewHolder.tvName.setText(String.format(
                Locale.getDefault(),
                "%s (%s)",
                bleDevice.getName(),
                bleDevice.getMacAddress()
        ));

        /* pick the signal icon from the RSSI magnitude */
        int deviceRssi = Math.abs(result.getRssi());
        int deviceIcon;

        if (deviceRssi <= 65) {
            deviceIcon = R.drawable.ic_signal_cellular_4_bar_24px;
        } else if (deviceRssi <= 72) {
            deviceIcon = R.drawable.ic_signal_cellular_3_bar_24px;
        } else if (deviceRssi <= 78) {
            deviceIcon = R.drawable.ic_signal_cellular_2_bar_24px;
        } else if (deviceRssi <= 80) {
            deviceIcon = R.drawable.ic_signal_cellular_1_bar_24px;
        } else {
            deviceIcon = R.drawable.ic_signal_cellular_0_bar_24px;
        }

        viewHolder.imgSignalStrength.setImageResource(deviceIcon);
        // The label shows the signed value as reported, for example "-70 dBm", not the magnitude
        // used for the icon.
        String signal = String.format(Locale.getDefault(), "%d dBm", result.getRssi());
        viewHolder.tvSignalStrength.setText(signal);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

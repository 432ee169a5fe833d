/*
 * Shows one row per structure summary in a RecyclerView, each row holding a description, a
 * progress bar and a completed/total count. onCreateViewHolder inflates the row layout and looks
 * up its three views once per holder, and onBindViewHolder casts the holder and fills it from the
 * list entry at that position.
 */
package app.reports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;

import java.util.ArrayList;
import java.util.Locale;

public class EquipmentStatusAdapter extends RecyclerView.Adapter {
    public ArrayList<StructureCollectionSummary> items = new ArrayList<>();

    public EquipmentStatusAdapter(ArrayList<StructureCollectionSummary> items) {
        // Keeps the caller's list reference in place of the empty list from the field initializer,
        // so the row count follows that list.
        this.items = items;
    }

    public static class EquipmentStatusViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView countView;
        public ProgressBar progressBar;
        public EquipmentStatusViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.tvNodeDescription);
            countView = view.findViewById(R.id.tvCount);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public void bindItem(EquipmentStatusViewHolder holder, int position) {
        holder.description.setText(items.get(position).getDescription());
        // The maximum is set before the progress, so the progress is not clamped to the previous
        // row's maximum; for example, 3 completed of 8 fills three eighths of the bar.
        holder.progressBar.setMax(items.get(position).getTotal());
        holder.progressBar.setProgress(items.get(position).getCompleted());
        holder.countView.setText(String.format(Locale.getDefault(), "%d / %d",
                items.get(position).getCompleted(), items.get(position).getTotal()));
    }

    @Override
    public EquipmentStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equipment_status_list_item_row, parent, false);
        return new EquipmentStatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates EquipmentStatusViewHolder
        // instances.
        bindItem((EquipmentStatusViewHolder)holder, position);
    }
}

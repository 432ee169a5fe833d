/*
 * Binds a list of route entries into cards for a RecyclerView. Entries of node type "S" show as a
 * structure row and entries of type "T" as a task card, each with collected/total parameter counts
 * and a percentage. The constructor copies the list, takes the click listener from the context and
 * reads a display mode once. bindItem, called from onBindViewHolder, fills a recycled holder and
 * routes taps back to that listener with the holder's current position.
 */
package app.routes.structure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;
import java.util.Locale;

import app.helpers.ActivityHelper;

public class RouteStructureAdapter extends RecyclerView.Adapter<RouteStructureAdapter.RouteStructureViewHolder> {

    public RouteStructureAdapter(Context context, ArrayList<RouteDetailsListItem> routeDetailsItems, RoutesListItem routesListItem) {
        this.routeItems = routeDetailsItems;
        // Shallow copy: later adds or removes on the caller's list do not reach this adapter, but
        // the items are the same objects.
        this.routeItems = new ArrayList<>(routeDetailsItems);
        this.routesListItem = routesListItem;

        // Fails with a ClassCastException naming the context unless the context implements
        // OnRouteItemClickListener.
        try {
            this.listener = (OnRouteItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RouteStructureRecyclerAdapterInterface");
        }
        ActivityHelper helper = new ActivityHelper(context);
        // Read once here, so a change to this setting takes effect only when a new adapter is
        // built.
        displayMode = helper.getPathDisplayMode();
    }

    public interface OnRouteItemClickListener {
        void onItemClicked(RouteDetailsListItem item, RoutesListItem routesListItem, int position);
    }

    /**
     * Every row holds both the structure and the task views; bindItem shows one set and hides the
     * other.
     */
    public static class RouteStructureViewHolder extends RecyclerView.ViewHolder {
        public CardView cardStructure;
        public CardView cardTask;
        public TextView structureDescription;
        public TextView taskDescription;
        public TextView durationHours;
        public TextView structurePercent;
        public TextView prevStructure;
        public TextView structureParamsCount;
        public TextView paramsCount;
        public LinearLayout structureLayout;

        public RouteStructureViewHolder (View itemView) {
            super(itemView);
            cardStructure = itemView.findViewById(R.id.cardStructure);
            cardTask = itemView.findViewById(R.id.cardTask);
            structureDescription = itemView.findViewById(R.id.tvStructureDescription);
            taskDescription = itemView.findViewById(R.id.tvTaskDescription);
            durationHours = itemView.findViewById(R.id.tvDurationHours);
            structurePercent = itemView.findViewById(R.id.tvStructurePercentCompleted);
            structureParamsCount = itemView.findViewById(R.id.tvStructureParamsCount);
            paramsCount = itemView.findViewById(R.id.tvParamsCount);
            prevStructure = itemView.findViewById(R.id.tvPrevStructure);
            structureLayout = itemView.findViewById(R.id.llStructure);
        }
    }

    public ArrayList<RouteDetailsListItem> routeItems;
    public RoutesListItem routesListItem;
    public OnRouteItemClickListener listener;
    public int displayMode;

    @NonNull
    @Override
    public RouteStructureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_details_list_item_row, parent, false);
        return new RouteStructureViewHolder(view);
    }

    // Replace the contents of a view
    public void bindItem(RouteStructureViewHolder holder, final int position) {
        RouteDetailsListItem item = routeItems.get(position);
        // Float math keeps small ratios from truncating to 0 before scaling: e.g. 3 of 4 collected
        // gives 75.0, shown as 75%.
        int percent = (int) ((float) 100 * routeItems.get(position).getCollected()
                / routeItems.get(position).getAllParameterCount());

        // Any node type other than "S" or "T" leaves the holder's views as the previous binding
        // set them.
        if (item.getNodeType().equals("S")) {
            holder.cardTask.setVisibility(View.GONE);
            holder.structureLayout.setVisibility(View.VISIBLE);
            holder.structureDescription.setText(item.getNodeDescription());
            holder.structurePercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
            holder.structureParamsCount.setText(String.format(Locale.getDefault(), "%d/%d",
                    routeItems.get(position).getCollected(), routeItems.get(position).getAllParameterCount()));

            // prevStructure shows only when displayMode is not 0 and the item has non-empty extra
            // text.
            holder.prevStructure.setVisibility((displayMode == 0)
                    ? View.GONE : View.VISIBLE);
            if (item.getExtraText() != null && !item.getExtraText().isEmpty()) {
                holder.prevStructure.setText(item.getExtraText());
            } else {
                holder.prevStructure.setVisibility(View.GONE);
            }

            // The listener gets the item captured at bind time but the holder's position at tap
            // time, and the two can differ after the list changes.
            holder.cardStructure.setOnClickListener(view ->
                    listener.onItemClicked(item, routesListItem, holder.getAdapterPosition()));
        } else if (item.getNodeType().equals("T")) {
            holder.cardTask.setVisibility(View.VISIBLE);
            holder.structureLayout.setVisibility(View.GONE);
            holder.prevStructure.setVisibility(View.GONE);
            holder.taskDescription.setText(item.getNodeDescription());
            if (item.getDurationHours() != null) {
                // Uses the default locale, e.g. 1.5 hours at 75% becomes "1.50 h / 75%", written
                // with that locale's decimal separator.
                holder.durationHours.setText(String.format(Locale.getDefault(), "%.2f h / %d%%", item.getDurationHours(), percent));
            } else {
                holder.durationHours.setText(String.format(Locale.getDefault(), "%d%%", percent));
            }

            holder.cardTask.setOnClickListener(view ->
                    listener.onItemClicked(item, routesListItem, holder.getAdapterPosition()));

            holder.paramsCount.setText(String.format(Locale.getDefault(), "%d/%d",
                    routeItems.get(position).getCollected(), routeItems.get(position).getAllParameterCount()));
        }
    }

    @Override
    public int getItemCount() {
        return routeItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RouteStructureViewHolder holder, int position) {
        // Set the contents of the view from the item at this position
        bindItem(holder, position);
    }
}

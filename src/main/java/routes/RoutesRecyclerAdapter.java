/*
 * Turns the route list into rows of one layout, hiding either the client header or the route card
 * per row. Taps on a card or its completion button go to the context, which the constructor
 * requires to implement RouteListener. The route is read from the list at tap time, and the list
 * is the object the caller passed in.
 */
package routes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateUtils;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds scheduled route rows: "C" rows show only a client name, "R" rows show a card with the
 * schedule date, progress and a completion button.
 */
public class RoutesRecyclerAdapter extends RecyclerView.Adapter<RoutesRecyclerAdapter.RouteViewHolder> {

    public ArrayList<RoutesListItem> routes;
    public RouteListener listener;
    public Context context;
    public byte dateFormat;

    /**
     * A context that does not implement RouteListener fails here with a ClassCastException naming
     * it, not later on the first tap.
     */
    public RoutesRecyclerAdapter(Context context, ArrayList<RoutesListItem> routes, byte dateFormat) {
        this.routes = routes;
        this.context = context;
        this.dateFormat = dateFormat;
        try {
            listener = (RouteListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RouteListener");
        }
    }

    public interface RouteListener {
        /**
         * Card taps from this adapter always pass null as the structure id.
         */
        void onRouteClicked(RoutesListItem route, Integer structureId);
        void onCompleteClicked(RoutesListItem route, int position);
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_list_item_row, parent, false);
        return new RouteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        RoutesListItem route = routes.get(position);
        // Client rows return before the listeners and progress are set, so only route rows get
        // them.
        if ("C".equals(route.getNodeType())) {
            holder.cardView.setVisibility(View.GONE);
            holder.clientName.setVisibility(View.VISIBLE);
            holder.clientName.setText(route.getClientName());
            return;
        }
        // Both visibilities are set each time because a recycled holder may last have shown the
        // other kind of row.
        holder.cardView.setVisibility(View.VISIBLE);
        holder.clientName.setVisibility(View.GONE);
        holder.routeDescription.setText(route.getRouteDesc());
        holder.scheduleDate.setText(route.getScheduleDate() != null
                ? DateUtils.formatDate(route.getScheduleDate(), dateFormat) : "");

        holder.cardView.setOnClickListener((view) -> {
            // The position is read at click time, since rows can move after binding; NO_POSITION
            // means the row is gone or not yet laid out, and the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onRouteClicked(routes.get(pos), null);
        });
        holder.completeButton.setOnClickListener((view) -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onCompleteClicked(routes.get(pos), pos);
        });

        // Null counts are shown as 0, for example "25% (3/12)".
        int collected = route.getCollected() != null ? route.getCollected() : 0;
        int allParameterCount = route.getAllParameterCount() != null ? route.getAllParameterCount() : 0;
        // With a total of 0 the bar stays empty, and the text becomes 0% (0/0) because 0f / 0 is
        // NaN and NaN casts to int 0.
        holder.progressBar.setMax(allParameterCount);
        holder.progressBar.setProgress(collected);
        // The percentage truncates: 2 of 3 gives 66.66 and shows 66%.
        holder.progressText.setText(String.format(Locale.getDefault(), "%d%% (%d/%d)",
                (int)(100.f * collected / allParameterCount), collected, allParameterCount));

        // Completed routes are green, the others blue
        boolean complete = route.getIsComplete() != null && route.getIsComplete();
        // The status strip and the button tint both follow the flag, so a toggle needs only this
        // row rebound.
        holder.statusColorLayout.setBackgroundColor(ContextCompat.getColor(context, complete ? R.color.green_700 : R.color.vibBlue));
        holder.completeButton.setImageTintList(ContextCompat.getColorStateList(context, complete ? R.color.green_700 : R.color.colorAccent));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    /**
     * Holds both the client header and the route card of the shared row layout.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public TextView clientName, routeDescription, scheduleDate, progressText;
        public CardView cardView;
        public ProgressBar progressBar;
        public LinearLayout statusColorLayout;
        public ImageButton completeButton;

        public RouteViewHolder(View view) {
            super(view);
            clientName = view.findViewById(R.id.tvClientName);
            routeDescription = view.findViewById(R.id.tvRouteDescription);
            scheduleDate = view.findViewById(R.id.tvScheduleDate);
            cardView = view.findViewById(R.id.routeCardView);
            progressBar = view.findViewById(R.id.pbProgressCompleted);
            progressText = view.findViewById(R.id.tvProgressCompleted);
            statusColorLayout = view.findViewById(R.id.llStatusColor);
            completeButton = view.findViewById(R.id.btnCompleteRoute);
        }
    }
}

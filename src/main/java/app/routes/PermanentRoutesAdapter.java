/*
 * Binds a list of route rows to a RecyclerView; each row shows either only a client name or a card
 * with a description, collected-parameter progress and a complete button. The adapter keeps the
 * list it was given and casts its context to RouteAdapterListener, so taps on a card or on the
 * complete button go to that context with the row's adapter position at tap time. Rows bound with
 * node type "R" slide and fade in, staggered by position, until the first such animation ends and
 * sets animationDone, after which later binds show rows at rest.
 */
package app.routes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;
import java.util.Locale;

public class PermanentRoutesAdapter extends RecyclerView.Adapter<PermanentRoutesAdapter.RouteViewHolder> {

    /**
     * Held by reference; the fragment swaps lists by building a new adapter.
     */
    public ArrayList<RoutesListItem> routes;
    public RouteAdapterListener listener;
    public Context context;

    /**
     * Set to true when the first entrance animation ends; from then on animateItem does nothing.
     */
    public boolean animationDone = false;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate first, and
     * scrolling back to a lower position never animates it again.
     */
    public  int lastAnimatedPosition = -1;
    public boolean staggerEnabled = true;


    /**
     * Fails at construction when context does not implement RouteAdapterListener, so the click
     * handlers in bindRouteItem can call listener without a type check.
     */
    public PermanentRoutesAdapter(Context context, ArrayList<RoutesListItem> routes) {
        this.routes = routes;
        this.context = context;

        try {
            listener = (RouteAdapterListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PermanentRoutesRecyclerAdapterInterface");
        }
    }

    /**
     * onRouteSelected always receives null as its position from card taps; onCompleteToggle
     * receives the adapter position at tap time.
     */
    public interface RouteAdapterListener {
        void onRouteSelected(RoutesListItem route, Integer position);
        void onCompleteToggle(RoutesListItem route, int position);
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // init the item view's
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.permanent_route_list_item_row, parent, false);

        // return here a view holder
        return new RouteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        bindRouteItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }


    public static void markAnimationDone(PermanentRoutesAdapter self, boolean done) {
        self.animationDone = done;
    }

    /**
     * The view first jumps 100 px down and becomes transparent, then eases back over 300 ms; with
     * staggerEnabled the start delay grows 20 ms per position, so position 5 waits 100 ms.
     */
    private void animateItem(View itemView, int position) {
        if(!animationDone && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            itemView.setTranslationY(100f);
            itemView.setAlpha(0);

            itemView.animate()
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(staggerEnabled ? position * 20 : 0)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flag is shared by the whole adapter, so any one row finishing
                            // stops all later entrance animations.
                            PermanentRoutesAdapter.markAnimationDone(PermanentRoutesAdapter.this, true);
                        }
                    })
                    .start();
        }
    }

    /**
     * Node type must be non-null. Type "C" hides the card and shows only the client name, type "R"
     * fills the card, and any other type leaves the recycled views as they were last bound.
     */
    public  void bindRouteItem(final RouteViewHolder holder, final int position) {
        if (routes.get(position).getNodeType().equals("C")) {
            holder.cardView.setVisibility(View.GONE);
            holder.clientName.setVisibility(View.VISIBLE);
            holder.clientName.setText(routes.get(position).getClientName());
        } else if (routes.get(position).getNodeType().equals("R")) {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.clientName.setVisibility(View.GONE);

            holder.routeDescription.setText(routes.get(position).getRouteDesc());

            holder.cardView.setOnClickListener((view) -> {
                // Reads the position at click time rather than the bound position, since rows can
                // move after binding; NO_POSITION means the holder is being removed, so the tap is
                // dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onRouteSelected(routes.get(pos), null);
            });

            holder.completeButton.setOnClickListener((view) -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) listener.onCompleteToggle(routes.get(pos), pos);
            });

            // Null counts become 0 before they feed the progress bar and label.
            int collected = routes.get(position).getCollected() != null ? routes.get(position).getCollected() : 0;
            int allParameterCount = routes.get(position).getAllParameterCount() != null ? routes.get(position).getAllParameterCount(): 0;

            holder.progressBar.setMax(allParameterCount);
            holder.progressBar.setProgress(collected);

            // Float division: collected 3 of 4 gives 100*3/4 = 75.0 and the text "75% (3/4)"; a
            // zero total does not throw, and 0 of 0 gives NaN, which casts to 0, so the text reads
            // "0% (0/0)".
            holder.progressText.setText(String.format(Locale.getDefault(), "%d%% (%d/%d)", (int)(100.f * collected / allParameterCount), collected, allParameterCount));

            // set the card color
            if (routes.get(position).getIsComplete() != null && routes.get(position).getIsComplete()) {
                holder.statusColorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.green_700));
                holder.completeButton.setImageTintList(ContextCompat.getColorStateList(context, R.color.green_700));
                holder.progressBar.setProgressTintList(ContextCompat.getColorStateList(context, R.color.green_700));
            } else {
                holder.statusColorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.vibBlue));
                holder.completeButton.setImageTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
                holder.progressBar.setProgressTintList(ContextCompat.getColorStateList(context, R.color.colorAccent));
            }

            // Only "R" rows reach the animation, so "C" rows never advance lastAnimatedPosition.
            animateItem(holder.itemView, position);
        }

    }


    public static class RouteViewHolder extends RecyclerView.ViewHolder{
        public TextView clientName, routeDescription, progressText;
        public CardView cardView;
        public ProgressBar progressBar;
        public LinearLayout statusColorLayout;
        public ImageButton completeButton;

        /**
         * Each view is looked up once per holder, so binding needs no findViewById calls.
         */
        public RouteViewHolder(View view) {
            super(view);
            clientName = (TextView) view.findViewById(R.id.tvClientName);
            routeDescription = (TextView) view.findViewById(R.id.tvRouteDescription);
            cardView = view.findViewById(R.id.routeCardView);
            progressBar = view.findViewById(R.id.pbProgressCompleted);
            progressText = view.findViewById(R.id.tvProgressCompleted);
            statusColorLayout = view.findViewById(R.id.llStatusColor);
            completeButton = view.findViewById(R.id.btnCompleteRoute);
        }

    }
}

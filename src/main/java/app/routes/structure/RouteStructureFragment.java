/*
 * Shows one route's structure: a header with the schedule date and overall parameter progress
 * above a RecyclerView of route entries. onCreateView reads the arguments set by newInstance, or
 * the saved state that replaces them. Each onResume then reloads the entries with
 * RouteDetailsTask, and its continuation on the UI thread installs a new RouteStructureAdapter,
 * refreshes progress and restores the scroll position. The host activity, stored in onAttach, is
 * passed as the adapter's context and must implement
 * RouteStructureAdapter.OnRouteItemClickListener.
 */
package app.routes.structure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import app.sync.RouteDetailsTask;

import results.RouteDetailsResult;

import app.util.DateUtils;

import bolts.Task;

public class RouteStructureFragment extends Fragment {

    /** Current user object */
    public AccountsModel account;
    /**
     * Bundle keys are prefixed with this class's name so they don't collide with other keys in the
     * same arguments or saved-state bundle.
     */
    public static final String EXTRA_CURRENT_USER = RouteStructureFragment.class.getName() + ".extras.current_user";

    public static final String EXTRA_STRUCTURE_ID = RouteStructureFragment.class.getName() + ".extras.structure_id";
    /**
     * Null means no structure id was given; it is written to bundles only when non-null and read
     * back only when its key is present.
     */
    public Integer structureId = null;

    public static final String EXTRA_ROUTES_LIST_ITEM = RouteStructureFragment.class.getName() + ".extras.routes_list_item";
    public RoutesListItem routesListItem;
    /**
     * Static, so every instance of this fragment shares one list; each successful load in onResume
     * replaces it, and getTaskItemAfter reads it.
     */
    public static ArrayList<RouteDetailsListItem> routeDetailsItems = new ArrayList<>();
    public static final String ARG_LAST_VISIBLE_POSITION = RouteStructureFragment.class.getName() + ".args.LastVisiblePosition";

    public static final String EXTRA_USER_DATA = RouteStructureFragment.class.getName() + ".extra.user_data";
    public UserDataModel userData;

    /**
     * Starts at 0, so a first load scrolls to the top unless a saved value is restored in
     * onCreateView.
     */
    public int lastVisiblePosition = 0;

    public FrameLayout mainLayout;
    public RelativeLayout loadingLayout;
    public ProgressBar progressBar;
    public TextView progressPercentText;
    public TextView paramsCountText;
    public RecyclerView recyclerView;
    public RouteStructureAdapter adapter;

    /**
     * Set in onAttach only when the context is an Activity; otherwise it stays null, which the
     * error path in onResume checks.
     */
    public Activity activity;


    public RouteStructureFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the bundle that onCreateView reads; a null structureId is left out, so the new
     * fragment keeps structureId null.
     */
    public static RouteStructureFragment newInstance(AccountsModel account, RoutesListItem routesListItem,
                                                         Integer structureId, UserDataModel userData) {
        RouteStructureFragment fragment = new RouteStructureFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CURRENT_USER, account);
        args.putParcelable(EXTRA_ROUTES_LIST_ITEM, routesListItem);
        args.putParcelable(EXTRA_USER_DATA, userData);
        if (structureId != null) args.putInt(EXTRA_STRUCTURE_ID, structureId);
        fragment.setArguments(args);

        return fragment;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///   private methods
    ///
    /////////////////////////////////////////////////////////////////////////////
    private void showSnackbar(final String message) {
        // Returns silently before the view exists or when getActivity() is null; allows up to 5 lines so
        // long messages stay readable.
        if (mainLayout == null || getActivity() == null) return;

        final Snackbar mSnackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = mSnackbar.getView();
        // The red background marks the message as an error.
        int color = ContextCompat.getColor(getActivity(), R.color.red_700);
        snackbarView.setBackgroundColor(color);
        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        mSnackbar.show();
    }


    /////////////////////////////////////////////////////////////////////////////
    ///
    ///   Fragment lifecycle Override
    ///
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPause() {
        // Track scroll position
        super.onPause();
        if (recyclerView == null) return;
        if (recyclerView.getLayoutManager() == null) return;
        // Applied again after the next load and stored by onSaveInstanceState under ARG_LAST_VISIBLE_POSITION.
        lastVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadingLayout.setVisibility(View.VISIBLE);
        // Reloads on every resume. The continuation runs through Task.UI_THREAD_EXECUTOR, so it
        // may touch views; a fault hides the overlay, shows a snackbar and returns without
        // changing the list or the adapter.
        new RouteDetailsTask(activity, account, routesListItem, structureId).execute().continueWith(task -> {
            if (task.isFaulted()) {
                // An exception occurred during asynchronous operation
                if (activity != null) {
                    loadingLayout.setVisibility(View.GONE);
                    showSnackbar("Error loading route details");
                }
                return null;
            }
            RouteDetailsResult result = task.getResult();
            routeDetailsItems = result.items;
            loadingLayout.setVisibility(View.GONE);
            // A new adapter is built on each load from the fresh list, and it receives
            // routesListItem before the line below replaces it with the result's item.
            adapter = new RouteStructureAdapter(
                    activity, routeDetailsItems, routesListItem);
            recyclerView.setAdapter(adapter);
            routesListItem = result.routesListItem;
            // Runs after routesListItem is replaced, so the header shows the newly loaded totals.
            updateProgress();
            if (recyclerView.getLayoutManager() != null) recyclerView.getLayoutManager().scrollToPosition(lastVisiblePosition);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Writes the same keys that onCreateView reads, so a recreated fragment restores from this
     * bundle instead of its arguments, with the most recently loaded route item.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        state.putParcelable(EXTRA_CURRENT_USER, account);
        state.putParcelable(EXTRA_ROUTES_LIST_ITEM, routesListItem);
        if (structureId != null) state.putInt(EXTRA_STRUCTURE_ID, structureId);
        state.putInt(ARG_LAST_VISIBLE_POSITION, lastVisiblePosition);
        state.putParcelable(EXTRA_USER_DATA, userData);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_route_structure, container, false);

        mainLayout = view.findViewById(R.id.main_layout);
        loadingLayout = view.findViewById(R.id.rlLoading);
        progressBar = view.findViewById(R.id.pbProgressCompleted);
        progressPercentText = view.findViewById(R.id.tvProgressCompleted);
        paramsCountText = view.findViewById(R.id.tvParamsCount);

        // Saved state takes priority over getArguments(); if both are null requireNonNull throws.
        // routesListItem must be non-null below.
        Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        Objects.requireNonNull(args);

        if (args.containsKey(EXTRA_STRUCTURE_ID)) {
            structureId = args.getInt(EXTRA_STRUCTURE_ID);
        }

        account = args.getParcelable(EXTRA_CURRENT_USER);
        routesListItem = args.getParcelable(EXTRA_ROUTES_LIST_ITEM);
        userData = args.getParcelable(EXTRA_USER_DATA);

        TextView scheduleDate = view.findViewById(R.id.tvScheduleDate);
        // The date format comes from userData when present; otherwise DateUtils is passed format
        // code 1.
        if (routesListItem.getScheduleDate() != null)
            scheduleDate.setText(DateUtils.formatDate(routesListItem.getScheduleDate(),
                    userData != null ? userData.getDateFormating() : 1));

        // getIsPermanent returns a nullable Boolean, and null counts as not permanent; a permanent
        // route shows the permanent label in place of the date and relabels the field as route
        // type.
        if (routesListItem.getIsPermanent() != null && routesListItem.getIsPermanent()) {
            TextView scheduleDateLabel = view.findViewById(R.id.tvScheduleDateLabel);
            scheduleDate.setText(R.string.permanent);
            scheduleDateLabel.setText(R.string.route_type);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());

        recyclerView = view.findViewById(R.id.rvRouteStructure);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);

        if (args.containsKey(ARG_LAST_VISIBLE_POSITION)) {
            lastVisiblePosition = args.getInt(ARG_LAST_VISIBLE_POSITION);
        }

        // Fills the header from the route item in the bundle, before the load in onResume replaces
        // it.
        updateProgress();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Returns the next entry only if it is a task ("T"): for [S, T, S], position 0 gives the T,
     * position 1 gives null because an S follows, and position 2 gives null at the end of the
     * list.
     */
    public RouteDetailsListItem getTaskItemAfter(final int position) {
        int nextItemPosition = position + 1;
        if (nextItemPosition < routeDetailsItems.size()) {
            RouteDetailsListItem nextItem = routeDetailsItems.get(position + 1);
            if ("T".equals(nextItem.getNodeType())) return nextItem;
        }
        return null;
    }

    /** Update UI widgets, including progress indicator */
    public final void updateProgress() {
        // Needs the progress views bound by onCreateView and routesListItem set. The bar uses the
        // route's total as its max and the collected count as progress; for 3 of 4 the texts read
        // "75%" and "Parameters: 3/4".
        progressBar.setMax(routesListItem.getAllParameterCount());
        progressBar.setProgress(routesListItem.getCollected());
        int completed =  (routesListItem.getCollected() != null) ? routesListItem.getCollected() : 0;
        int total =  (routesListItem.getAllParameterCount() != null) ? routesListItem.getAllParameterCount() : 0;
        // Float division as in the adapter: 100 × 3 / 4 = 75.0, truncated to 75.
        progressPercentText.setText(
                new StringBuilder().append(String.format(Locale.getDefault(), "%d", (int)
                        ((float) 100 * completed / total))).append("%").toString());
        paramsCountText.setText(
                String.format(Locale.getDefault(), "Parameters: %d/%d", completed, total));
    }
}

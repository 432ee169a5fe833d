/*
 * Shows the scheduled routes of one account and keeps them in step with the sync service. Each
 * resume registers a receiver for the sync broadcasts and reloads the routes through
 * RouteSearchTask. The receiver drives the refresh spinner and button, and reloads when EndSync
 * arrives. Pulling to refresh or pressing the button starts SyncService unless it already runs.
 * Completion toggles go through CompleteInspectionTask and, on success, change one item of the
 * route list that the fragment shares with the adapter.
 */
package routes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sync.CompleteInspectionTask;
import app.sync.RouteSearchTask;
import app.util.AppTools;

import bolts.Task;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;

import java.util.ArrayList;

/**
 * Lists the scheduled (not permanent) routes of the account passed in newInstance, reloads them
 * after each finished sync and lets the user start a sync or toggle a route's completion.
 */
public class RoutesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The account is stored under this key both in the arguments and in the saved state, so
     * onCreateView can read it from either bundle.
     */
    public static final String USER_EXTRA_KEY = RoutesFragment.class.getName() + ".extras.current_user";
    public static final String USER_DATA_EXTRA_KEY = RoutesFragment.class.getName() + ".extra.user_data";
    public Activity activity;

    public AccountsModel account;
    public UserDataModel userData;
    /**
     * Replaced wholesale by each successful load; completeRoute positions index into whichever
     * list the current adapter was built on.
     */
    public ArrayList<RoutesListItem> routes = new ArrayList<>();
    public RoutesRecyclerAdapter routesAdapter;

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView routesRecyclerView;
    public ViewGroup noDataLayout;
    public RelativeLayout loadingLayout;
    public FrameLayout mainLayout;
    /**
     * Disabled while a sync runs, and enabled again by updateRefreshState once any sync broadcast
     * other than BeginSync arrives.
     */
    public Button refreshButton;

    public static RoutesFragment newInstance(AccountsModel account, UserDataModel userData) {
        RoutesFragment frg = new RoutesFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_EXTRA_KEY, account);
        args.putParcelable(USER_DATA_EXTRA_KEY, userData);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same screen as the permanent routes list
        View v = inflater.inflate(R.layout.fragment_permanent_routes, container, false);

        mainLayout = v.findViewById(R.id.main_layout);
        loadingLayout = v.findViewById(R.id.rlLoading);
        noDataLayout = v.findViewById(R.id.rlNoData);

        // After recreation the saved bundle wins over the arguments; onSaveInstanceState writes
        // the same two keys, so both paths fill the same fields.
        Bundle params = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        account = params.getParcelable(USER_EXTRA_KEY);
        userData = params.getParcelable(USER_DATA_EXTRA_KEY);

        routesRecyclerView = v.findViewById(R.id.rvRoutes);
        routesRecyclerView.setHasFixedSize(true);
        routesRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        swipeRefresh = v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        refreshButton = v.findViewById(R.id.btnRefreshRoutes);
        refreshButton.setOnClickListener(v1 -> onRefresh());

        // A sync started elsewhere shows its spinner at once instead of waiting for the next
        // broadcast.
        updateRefreshState(AppTools.isServiceRunning(activity, SyncService.class));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter syncFilter = new IntentFilter();
        // Every sync outcome is listed so the receiver can stop the spinner however the sync ends.
        for (String action : new String[]{"BeginSync", "EndSync", "EndSyncNoChanges", "SyncError",
                "NoConnection", "ConnectionError", "WrongServiceVersion", "ConnectionEstablished", "AccountExpired"}) {
            syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions." + action);
        }
        // Not exported, so only broadcasts sent from within this app reach the receiver; this
        // registration pairs with the unregister in onPause.
        ContextCompat.registerReceiver(activity, syncReceiver, syncFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        loadRoutes();
    }

    @Override
    public void onPause() {
        // Must match the registration in onResume, since unregistering a receiver that is not
        // registered throws.
        activity.unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(USER_EXTRA_KEY, account);
        outState.putParcelable(USER_DATA_EXTRA_KEY, userData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        // The button stays off until a sync broadcast re-enables it through updateRefreshState.
        refreshButton.setEnabled(false);
        if (!AppTools.isServiceRunning(activity, SyncService.class)) {
            Intent syncService = new Intent(activity, SyncService.class);
            syncService.putExtra(SyncService.ARG_CURRENT_USER, account);
            // The service gets the account to sync; its progress comes back only through the
            // broadcasts handled by syncReceiver.
            activity.startService(syncService);
        } else {
            updateRefreshState(true);
        }
    }

    /**
     * Toggles the completion of the route at position; only marking it complete asks first.
     */
    public void completeRoute(int position) {
        RoutesListItem route = routes.get(position);
        // A null flag counts as not complete, so such a route gets the confirmation dialog.
        if (route.getIsComplete() != null && route.getIsComplete()) {
            markRouteCompleted(position);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Complete Route")
                    .setMessage(R.string.confirm_mark_route_as_completed)
                    .setIcon(R.drawable.ic_done)
                    .setPositiveButton("Ok", (dialog, id) -> markRouteCompleted(position))
                    .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
                    .create().show();
        }
    }

    private void markRouteCompleted(int position) {
        RoutesListItem route = routes.get(position);
        // Computed once and captured, so the same target state is sent to the server and applied
        // to the row.
        boolean toggledState = !(route.getIsComplete() != null && route.getIsComplete());
        new CompleteInspectionTask(activity, account, route.getAssignedInspectionId(), toggledState)
                .completeInspection().continueWith(result -> {
            if (result.isFaulted()) {
                AppTools.logError(result.getError());
                showSnackbar("Error marking route as completed/not completed!");
            } else {
                route.setIsComplete(toggledState);
                // Only the row at the captured position is redrawn; the route object was changed
                // in place, which the adapter sees because it holds the same list.
                routesAdapter.notifyItemChanged(position);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void loadRoutes() {
        // The loading overlay stays until the search task completes on the UI thread.
        loadingLayout.setVisibility(View.VISIBLE);
        new RouteSearchTask(activity, account, false).execute().continueWith(result -> {
            // The fragment may have been detached before the search finished.
            if (getActivity() == null) {
                return null;
            }
            loadingLayout.setVisibility(View.GONE);
            if (result.isFaulted()) {
                AppTools.logError(result.getError());
                showSnackbar("Error loading routes");
                return null;
            }
            routes = result.getResult().routes;
            routesAdapter = new RoutesRecyclerAdapter(activity, routes,
                    userData != null ? userData.getDateFormating() : 1);
            routesRecyclerView.setAdapter(routesAdapter);
            // An empty result shows the no-data view, and the button text then offers to get
            // routes instead of saving to the cloud.
            noDataLayout.setVisibility(routes.isEmpty() ? View.VISIBLE : View.GONE);
            refreshButton.setText(routes.isEmpty() ? R.string.get_routes : R.string.save_to_cloud);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateRefreshState(boolean syncRunning) {
        swipeRefresh.setRefreshing(syncRunning);
        refreshButton.setEnabled(!syncRunning);
    }

    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.red_700));
        snackbar.show();
    }

    /**
     * Created with the fragment and registered only between onResume and onPause; broadcasts sent
     * while paused are missed, and the reload in onResume catches up.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BeginSync starts the spinner, every other action stops it; only EndSync reloads.
            updateRefreshState(intent.getAction().endsWith(".BeginSync"));
            // Suffix matching works because every registered action shares one prefix;
            // EndSyncNoChanges does not end with .EndSync and so does not reload.
            if (intent.getAction().endsWith(".EndSync")) {
                loadRoutes();
            } else if (intent.getAction().endsWith(".ConnectionError")) {
                showSnackbar("Connection error, try again later!");
            }
        }
    };
}

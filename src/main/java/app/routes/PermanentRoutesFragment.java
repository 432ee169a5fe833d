/*
 * Shows the account's permanent routes in a swipe-to-refresh list and drives syncing through
 * SyncService. The account and user data come from the fragment arguments or from saved state.
 * Each resume registers syncReceiver and loads routes with RouteSearchTask, whose result replaces
 * the static routes list and rebuilds PermanentRoutesAdapter on the UI thread. The swipe gesture
 * and the refresh button start the sync service, whose broadcasts toggle the spinner and button,
 * reload the list on EndSync, or show snackbars. Toggling a route's completion runs
 * CompleteInspectionTask and updates that one row on success; onPause unregisters the receiver
 * that onResume registered.
 */
package app.routes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sync.CompleteInspectionTask;
import app.sync.RouteSearchTask;
import bolts.Task;
import app.util.AppTools;

import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;

import java.util.ArrayList;

public class PermanentRoutesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both keys are used by newInstance for the arguments and by onSaveInstanceState, so
     * onCreateView reads either source the same way.
     */
    public static final String USER_EXTRA_KEY = PermanentRoutesFragment.class.getName() + ".extras.current_user";
    public static final String USER_DATA_EXTRA_KEY = PermanentRoutesFragment.class.getName() + ".extra.user_data";
    /**
     * Set in onAttach and used as the context for the service, the tasks, the dialogs and the
     * receiver; it stays null if the attach context is not an Activity.
     */
    public Activity activity;

    public AccountsModel account;
    public UserDataModel userData;

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView routesRecyclerView;
    public PermanentRoutesAdapter routesAdapter;
    /**
     * Static, so every instance shares it and it outlives the fragment; each successful load
     * assigns the task's list here instead of changing the old one.
     */
    public static ArrayList<RoutesListItem> routes = new ArrayList<>();

    public ViewGroup noDataLayout;
    public RelativeLayout loadingLayout;
    public FrameLayout mainLayout;
    public Button refreshButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so swipeRefresh already exists here.
        boolean isServiceRunning = AppTools.isServiceRunning(activity, SyncService.class);
        swipeRefresh.setRefreshing(isServiceRunning);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.BeginSync");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSync");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.NoConnection");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionError");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.WrongServiceVersion");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionEstablished");
        syncFilter.addAction("eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired");
        // Not exported, so only broadcasts from within this app reach the receiver. It is
        // unregistered in onPause.
        ContextCompat.registerReceiver(activity, syncReceiver, syncFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The list is fetched again each time the fragment resumes.
        loadRoutes();

        // Broadcasts sent while the fragment was paused were not received, so a sync that began
        // then is picked up here by checking the service state.
        if (AppTools.isServiceRunning(activity, SyncService.class) && !swipeRefresh.isRefreshing()) {
            updateRefreshState(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys as the arguments, so a recreated fragment restores the same
        // account and user data.
        outState.putParcelable(PermanentRoutesFragment.USER_EXTRA_KEY, account);
        outState.putParcelable(PermanentRoutesFragment.USER_DATA_EXTRA_KEY, userData);

        super.onSaveInstanceState(outState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_permanent_routes, container, false);

        mainLayout = v.findViewById(R.id.main_layout);
        loadingLayout = v.findViewById(R.id.rlLoading);
        noDataLayout = v.findViewById(R.id.rlNoData);

        // Saved state wins over arguments when present. With neither, params is null and the
        // getParcelable calls throw, so the fragment must be created with arguments, as
        // newInstance does.
        Bundle params;
        if (savedInstanceState == null) {
            params = getArguments();
        }else {
            params = savedInstanceState;
        }
        account = params.getParcelable(USER_EXTRA_KEY);
        userData = params.getParcelable(USER_DATA_EXTRA_KEY);

        layoutManager = new LinearLayoutManager(getActivity());
        routesRecyclerView = v.findViewById(R.id.rvRoutes);
        routesRecyclerView.setHasFixedSize(true);
        routesRecyclerView.setLayoutManager(layoutManager);

        swipeRefresh = v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.grey_200,
                R.color.grey_400,
                R.color.grey_600,
                R.color.grey_800,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        // 196 dp converted to pixels, for example 392 px at density 2.0, is the pull distance that
        // triggers onRefresh.
        swipeRefresh.setDistanceToTriggerSync((int)(196 * getResources().getDisplayMetrics().density));

        refreshButton = v.findViewById(R.id.btnRefreshRoutes);
        // The button takes the same path as the swipe gesture.
        refreshButton.setOnClickListener(v1 -> PermanentRoutesFragment.this.onRefresh());

        boolean isServiceRunning = AppTools.isServiceRunning(activity, SyncService.class);
        updateRefreshState(isServiceRunning);
        return v;
    }

    @Override
    public void onRefresh() {
        // Disabled at once so repeated taps do nothing until updateRefreshState enables the button
        // again, which happens when a broadcast from the sync service arrives.
        refreshButton.setEnabled(false);
        if (!AppTools.isServiceRunning(activity, SyncService.class)) {
            startSyncService();
        }else {
            // When a sync is already running, no second one is started; the spinner and the
            // disabled button show it until it ends.
            updateRefreshState(true);
        }
    }

    /**
     * A route that is already complete is toggled back without asking; only marking a route as
     * complete asks for confirmation first.
     */
    public void onCompleteClicked(int position) {
        RoutesListItem route = routes.get(position);
        if (route.getIsComplete() != null && route.getIsComplete()) {
            markRouteCompleted(position);
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Complete Route")
                    .setMessage(R.string.confirm_mark_permanent_route_as_completed)
                    .setIcon(R.drawable.ic_done)
                    .setPositiveButton("Ok", (dialog, id) -> markRouteCompleted(position))
                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                        dialog.dismiss();
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * With no attached activity there is no screen to fill, so nothing is loaded.
     */
    private void loadRoutes() {
        if (getActivity() == null) {
            return;
        }

        loadingLayout.setVisibility(View.VISIBLE);

        RouteSearchTask routeSearchTask = new RouteSearchTask(activity, account, true);
        // The continuation runs on the UI thread, so it can touch views directly.
        routeSearchTask.execute().continueWith((result) -> {
            if (result.isFaulted()) {
                if (activity == null) {
                    return null;
                }
                loadingLayout.setVisibility(View.GONE);
                showSnackbar("Error loading routes", true);
            } else {
                // Replaces the shared list; showRoutes then builds a new adapter for it, because
                // the old adapter still holds the previous list.
                routes = result.getResult().routes;
                loadingLayout.setVisibility(View.GONE);
                showRoutes();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Passes the account as the current user; the spinner and button are updated later from the
     * service's broadcasts, not here.
     */
    public final void startSyncService() {
        Intent syncService = new Intent(activity, SyncService.class);
        Bundle b = new Bundle();
        b.putParcelable(SyncService.ARG_CURRENT_USER, account);
        syncService.putExtras(b);
        activity.startService(syncService);
    }

    /**
     * Spinner and button always change together: the button is enabled only while no sync runs.
     */
    private void updateRefreshState(boolean syncRunning) {
        swipeRefresh.setRefreshing(syncRunning);
        refreshButton.setEnabled(!syncRunning);
    }

    private void showRoutes() {
        routesAdapter = new PermanentRoutesAdapter(activity, routes);
        // instantiate adapter
        routesRecyclerView.setAdapter(routesAdapter);
        // An empty list shows the no-data panel and labels the button get_routes; otherwise the
        // label is save_to_cloud.
        if (routes.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshButton.setText(R.string.get_routes);
        } else {
            noDataLayout.setVisibility(View.GONE);
            refreshButton.setText(R.string.save_to_cloud);
        }
    }

    private void showSnackbar(String message, boolean error) {
        Snackbar snackbar = Snackbar.make(mainLayout, message, Snackbar.LENGTH_LONG);

        // Get the Snackbar's layout view
        View layout = snackbar.getView();

        // Red marks errors and blue marks information.
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), error ? R.color.red_700 : R.color.blue_700));

        TextView snackText = layout.findViewById(R.id.snackbar_text);
        // Long messages can wrap to up to five lines.
        snackText.setMaxLines(5);

        snackbar.show();
    }

    private void markRouteCompleted(int position) {
        RoutesListItem route = routes.get(position);
        // A null flag counts as false, so it toggles to true.
        boolean toggledState = !(route.getIsComplete() != null && route.getIsComplete());
        CompleteInspectionTask completeInspectionTask = new CompleteInspectionTask(activity, account, route.getAssignedInspectionId(), toggledState);

        // On failure the list is left as it was; on success the flag is changed and only that row
        // is rebound. The position is read again from routes when the task finishes, so it refers
        // to whatever list is current at that time.
        completeInspectionTask.completeInspection().continueWith((result) -> {
            if (result.isFaulted()) {
                Log.e("PermanentRoutesFragment", "Error marking route as completed!");
                if (result.getError() != null) {
                    AppTools.logError(result.getError());
                }
                showSnackbar("Error marking route as completed/not completed!", true);
            } else {
                routes.get(position).setIsComplete(toggledState);
                routesAdapter.notifyItemChanged(position);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns false for an empty list; null flags count as not complete.
     */
    public final boolean hasCompletedRoute() {
        for (RoutesListItem route : routes) {
            if (route.getIsComplete() != null && route.getIsComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the fragment with the arguments that onCreateView requires.
     */
    public static PermanentRoutesFragment newInstance(AccountsModel account, UserDataModel userData) {
        PermanentRoutesFragment frg = new PermanentRoutesFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_EXTRA_KEY, account);
        args.putParcelable(USER_DATA_EXTRA_KEY, userData);
        frg.setArguments(args);
        return frg;
    }

    /**
     * Every action except BeginSync, ConnectionError and ConnectionEstablished stops the spinner
     * and enables the button. BeginSync starts the spinner, EndSync also reloads the routes, and
     * the two connection actions only show a snackbar.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.BeginSync")) {
                updateRefreshState(true);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSync")) {
                updateRefreshState(false);
                loadRoutes();
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.EndSyncNoChanges")) {
                updateRefreshState(false);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.SyncError")) {
                updateRefreshState(false);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.NoConnection")) {
                updateRefreshState(false);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionError")) {
                showSnackbar("Connection error, try again later!", true);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.WrongServiceVersion")) {
                updateRefreshState(false);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.ConnectionEstablished")) {
                showSnackbar("Connection established...", false);
            } else if(intent.getAction().equals("eu.soldenix.vibcloud_pro.services.broadcast_actions.AccountExpired")) {
                updateRefreshState(false);
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        activity.unregisterReceiver(syncReceiver);
        super.onPause();
    }
}

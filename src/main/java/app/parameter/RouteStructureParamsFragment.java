/*
 * Hosts a swipeable pager of parameter pages for one route-structure task. onCreateView reads the
 * account, route and list position from the saved state or the arguments. It then either restores
 * the parameter list from the saved state or loads it with RouteStructureLoader and, on the UI
 * thread, installs a ParametersPagerAdapter through setupAdapter. The parameter list lives in a
 * static field, so every instance shares it and it outlives any one fragment; updateItem copies
 * page edits into it in place. A broadcast receiver stays registered from onStart to onStop, and a
 * page-change listener records the last scrolled position.
 */
package app.parameter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.MainActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.ArrayList;

import app.sync.RouteStructureLoader;

import bolts.Task;

import app.ui.adapters.ParametersPagerAdapter;

import androidx.core.content.ContextCompat;

public class RouteStructureParamsFragment extends Fragment implements ScrollToggle {

    /**
     * Each key is built from the class name and serves both as an arguments key and as a
     * saved-state key, since onCreateView reads either bundle with the same names.
     */
    public static final String ARG_CURRENT_USER = RouteStructureParamsFragment.class.getName() + ".args.current_user";
    public static final String ARG_ROUTE_DETAILS_ITEM = RouteStructureParamsFragment.class.getName() + ".args.RouteDetailsItem";
    public static final String ARG_ROUTES_LIST_ITEM = RouteStructureParamsFragment.class.getName() + ".args.RoutesListItem";
    public static final String ARG_ROUTE_STRUCTURE_PARAMS = RouteStructureParamsFragment.class.getName() + ".args.RouteStructureParamList";
    public static final String ARG_LIST_ITEM_POSITION = RouteStructureParamsFragment.class.getName() + ".args.ListItemPosition";
    public static final String ARG_USER_DATA = RouteStructureParamsFragment.class.getName() + ".args.user_data";

    /**
     * Assigned in onAttach when the context is an Activity; used for the title, receiver
     * registration, the loader and setupAdapter.
     */
    public Activity activity;

    public RelativeLayout loadingLayout;
    public FrameLayout mainLayout;
    public ViewPager pager;
    public ViewPagerIndicator pagerIndicator;
    public ParametersPagerAdapter adapter;

    public AccountsModel account;
    public RouteDetailsListItem routeDetails;
    public RoutesListItem route;
    public UserDataModel userData;

    /**
     * Static and raw-typed, so it survives fragment recreation. Restore and load replace it
     * wholesale, and each replacement is followed by setupAdapter, which hands the new reference
     * to a new adapter.
     */
    public static ArrayList paramItems = new ArrayList<>();

    public int listItemPosition = 0;

    /**
     * Stays -1 until onCreateView copies listItemPosition into it; after that, onPageScrolled
     * overwrites it with each position the pager reports.
     */
    public int lastPosition = -1;

    /**
     * Null before onCreateView creates it, which is why setScrollEnabled checks it.
     */
    public ScrollControlLayoutManager layoutManager;

    /**
     * Requires activity, route and userData to be set and the action bar to exist and carry a
     * subtitle, because getSubtitle().toString() is called without a check.
     */
    private void setupAdapter() {


        this.pagerIndicator.setupWithViewPager(this.pager);

        this.adapter = new ParametersPagerAdapter(getActivity().getSupportFragmentManager(),
                paramItems,
                this.account,
                this.activity.getTitle().toString(),
                this.activity.getActionBar().getSubtitle().toString(),
                this.route.getAssignedInspectionId(),
                this.userData);


        this.pager.setAdapter(this.adapter);
        // Passing false jumps straight to the page chosen in the list, with no scroll animation
        // through the earlier pages.
        this.pager.setCurrentItem(this.listItemPosition, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves everything onCreateView reads, including the static list, so a recreated fragment
        // takes the restore branch instead of reloading.
        outState.putParcelable(RouteStructureParamsFragment.ARG_CURRENT_USER, this.account);
        outState.putParcelable(RouteStructureParamsFragment.ARG_ROUTE_DETAILS_ITEM, this.routeDetails);
        outState.putParcelable(RouteStructureParamsFragment.ARG_ROUTES_LIST_ITEM, this.route);
        outState.putParcelableArrayList(RouteStructureParamsFragment.ARG_ROUTE_STRUCTURE_PARAMS, paramItems);
        outState.putInt(RouteStructureParamsFragment.ARG_LIST_ITEM_POSITION, this.listItemPosition);
        outState.putParcelable(RouteStructureParamsFragment.ARG_USER_DATA, this.userData);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(MainActivity.ACTION_TOGGLE_PARAMETERS_DRAWER);
        // From Android 13 (API 33) a receiver can be registered with an export flag; here it is
        // registered as not exported, so broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Register the receiver as not exported
            this.activity.registerReceiver(this.mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            this.activity.registerReceiver(this.mainReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay balanced.
        this.activity.unregisterReceiver(this.mainReceiver);
    }

    public BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.ACTION_TOGGLE_PARAMETERS_DRAWER.equals(intent.getAction())) {

            }
        }
    };


    /**
     * Returns null for any position outside the list, for example -1 or size(), instead of
     * throwing.
     */
    public RouteStructureParamListItem getParamItem (int position) {
        if (position < 0 || position >= paramItems.size()) {
            return null;
        }
        return (RouteStructureParamListItem) paramItems.get(position);
    }


    /**
     * Shows a long red snackbar on the main layout, and returns without showing anything before
     * onCreateView has assigned mainLayout.
     */
    public final void showError(String message) {
        if (this.mainLayout == null) return;

        Snackbar snackbar = Snackbar.make(this.mainLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();

        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.red_700));

        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        // Allowing five lines keeps a longer error message from being cut short.
        textView.setMaxLines(5);

        snackbar.show();
    }

    /**
     * copyFrom changes the stored item in place rather than replacing it, so the list keeps the
     * same objects; the position must lie inside the list, because get throws otherwise.
     */
    public void updateItem(RouteStructureParamListItem item, int position) {
        Log.i("RouteStruc..ParamsFr..", String.format("RouteStructureParamsFragment.updateItem(position: %d)", position));
        ((RouteStructureParamListItem) paramItems.get(position)).copyFrom(item);

    }

    /**
     * Static accessors through which the anonymous page listener reads and writes lastPosition.
     */
    public static int getLastPosition(RouteStructureParamsFragment paramsFragment) {
        return paramsFragment.lastPosition;
    }

    public static void setLastPosition(RouteStructureParamsFragment paramsFragment, int position) {
        paramsFragment.lastPosition = position;
    }

    /**
     * canScrollVertically() returns false while scrollEnabled is false; otherwise it defers to the superclass.
     */
    public class ScrollControlLayoutManager extends LinearLayoutManager {
        public boolean scrollEnabled = true;

        public ScrollControlLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean enabled) {
            this.scrollEnabled = enabled;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Implements ScrollToggle; the call has no effect until onCreateView has created
     * layoutManager.
     */
    @Override
    public void setScrollEnabled(boolean enabled) {
        if (this.layoutManager != null) {
            this.layoutManager.setScrollEnabled(enabled);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_route_structure_params, container, false);

        this.loadingLayout = root.findViewById(R.id.rlLoading);
        this.mainLayout = root.findViewById(R.id.main_layout);
        this.pager = root.findViewById(R.id.parametersPager);

        // Keeps one page on each side of the current page alive, so the neighbouring parameter
        // fragments are created before a swipe reaches them.
        pager.setOffscreenPageLimit(1);

        this.pagerIndicator = root.findViewById(R.id.view_pager_indicator);

        this.layoutManager = new RouteStructureParamsFragment.ScrollControlLayoutManager(getActivity());

        // Saved state takes precedence over the arguments, and both use the same keys; on a fresh
        // creation the arguments must be present or the reads below fail.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        this.account = args.getParcelable(RouteStructureParamsFragment.ARG_CURRENT_USER);
        this.routeDetails = args.getParcelable(RouteStructureParamsFragment.ARG_ROUTE_DETAILS_ITEM);
        this.route = args.getParcelable(RouteStructureParamsFragment.ARG_ROUTES_LIST_ITEM);
        this.userData = args.getParcelable(RouteStructureParamsFragment.ARG_USER_DATA);

        // The position stays 0 when neither bundle holds the key.
        if (args.containsKey(RouteStructureParamsFragment.ARG_LIST_ITEM_POSITION)) {
            this.listItemPosition = args.getInt(RouteStructureParamsFragment.ARG_LIST_ITEM_POSITION);
        }


        if (this.route != null && this.route.getRouteDesc() != null) {
            this.activity.setTitle(this.route.getRouteDesc());
        }

        this.loadingLayout.setVisibility(View.VISIBLE);

        // Restored state skips the loader and rebuilds the adapter at once from the saved list.
        if (savedInstanceState != null) {
            paramItems = args.getParcelableArrayList(RouteStructureParamsFragment.ARG_ROUTE_STRUCTURE_PARAMS);
            setupAdapter();
            this.loadingLayout.setVisibility(View.GONE);
        } else {
            // A fresh start dereferences route and routeDetails here, so both must be in the
            // arguments.
            new RouteStructureLoader(this.activity, this.account,
                                     route.getAssignedInspectionId(),
                                     routeDetails.getRouteStructureTaskId())
                    .load()
                    .continueWith(task -> {
                        // The continuation runs on Task.UI_THREAD_EXECUTOR because it
                        // touches views. On failure the pager is left without an adapter.
                        if (task.isFaulted()) {
                            if (activity == null) return null;

                            this.loadingLayout.setVisibility(View.GONE);
                            showError("Error loading structure parameters");
                        }
                        else {

                            // The loaded items replace the static list before setupAdapter hands
                            // it to a new adapter.
                            paramItems = task.getResult().items;

                            setupAdapter();
                            this.loadingLayout.setVisibility(View.GONE);
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }

        // Seeds lastPosition with the page opened from the list, so it holds a real index before
        // the first scroll callback.
        lastPosition = listItemPosition;

        // onPageScrolled(...) stores each position it receives as lastPosition. The previous value is read into
        // a local first.
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    int lastPosition = getLastPosition(RouteStructureParamsFragment.this);

                    setLastPosition(RouteStructureParamsFragment.this, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }

                @Override
                public void onPageSelected(int position) { }
        });

        return root;

    }

}

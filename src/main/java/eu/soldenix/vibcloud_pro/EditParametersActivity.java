/*
 * Runs the data-entry screen for one route structure's parameters. Each parameter is a page in a
 * lockable pager, and the same parameters are listed in an end-side navigation drawer. Type-5
 * parameters also get a spinner of value instances. onCreate takes its state from the saved bundle
 * or the intent extras, then either reuses a saved parameter list or loads one through
 * RouteStructureLoader; initAdapters then builds the drawer and pager adapters over that shared
 * static list. Page fragments call back to stamp, save, clear or comment on a parameter, and each
 * of these paths copies the edited item into routeStructureParamList and refreshes the drawer.
 * currentPosition is the single index that the page listener, drawer clicks, spinner refresh and
 * instance creation all read and write.
 */
package eu.soldenix.vibcloud_pro;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.parameter.DateParameterFragment;
import app.parameter.GpsParameterFragment;
import app.parameter.ImageParameterFragment;
import app.parameter.NumericParameterFragment;
import app.parameter.ParameterFragment;
import app.parameter.ParameterListener;
import app.parameter.ResponseParameterFragment;
import app.parameter.ScrollToggle;
import app.parameter.SignatureParameterFragment;
import app.parameter.TextParameterFragment;
import app.parameter.VibParameterFragment;

import app.sync.AsyncHelper;
import app.sync.SaveCommentTask;
import app.sync.SaveValueTask;
import app.sync.RouteStructureLoader;

import bolts.Task;

import app.ui.adapters.ParameterListAdapter;
import app.ui.adapters.ParametersPagerAdapter;
import app.ui.adapters.VibInstanceAdapter;

import app.util.AppTools;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.google.android.material.snackbar.Snackbar;

import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.VibValueInstancesItem;
import eu.soldenix.vibcloud_pro.ui.ClosableSpinner;
import eu.soldenix.vibcloud_pro.ui.LockableViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Main parameter data entry forms for VibCloud application.
 */
public class EditParametersActivity extends BaseFragmentActivity
        implements ParameterListener,
        ScrollToggle,
        ParameterListAdapter.OnParameterClickListener,
        VibInstanceAdapter.OnRepeatClickListener {

    /**
     * Each key is prefixed with the fully qualified class name, which keeps it distinct from
     * extras that other components put into the same bundle. onCreate reads these keys back from
     * either the intent or the saved state, and onSaveInstanceState writes all of them.
     */
    public static final String currentUserArg = EditParametersActivity.class.getName() + ".args.CurrentUser";
    public static final String routeDetailsItemArg = EditParametersActivity.class.getName() + ".args.RouteDetailsItem";
    public static final String routesListItemArg = EditParametersActivity.class.getName() + ".args.RoutesListItem";
    public static final String structureDescriptionArg = EditParametersActivity.class.getName() + ".args.StructureDescription";
    public static final String userDataArg = EditParametersActivity.class.getName() + ".args.user_data";
    public static final String routeStructureParamListArg = EditParametersActivity.class.getName() + ".args.RouteStructureParamList";
    public static final String listItemPositionArg = EditParametersActivity.class.getName() + ".args.ListItemPosition";
    /**
     * Static, so the list is reachable from other classes and lives beyond any one activity
     * instance. Every position argument in this class indexes this list. Loading or restoring
     * swaps in a new list object, while edits are copied into the existing items in place.
     */
    public static ArrayList<RouteStructureParamListItem> routeStructureParamList = new ArrayList<>();
    /**
     * Holds the instances shown in the spinner for the current type-5 parameter.
     * updateInstanceSpinner swaps in a new list object on each reload, so a reference taken
     * earlier keeps the older items.
     */
    public static ArrayList<VibValueInstancesItem> vibValueInstances = new ArrayList<>();
    public AccountsModel accountsModel;
    public RouteDetailsListItem routeDetailsItem;
    public RoutesListItem routesItem;
    public String structureDescription;
    public UserDataModel userData;
    public Toolbar toolbar;
    public ImageButton drawerToggleButton;
    public RecyclerView navRecyclerView;
    public DrawerLayout drawerLayout;
    /**
     * Visible only while the current parameter is type 5. Its selected position is used as an
     * index into vibValueInstances.
     */
    public ClosableSpinner paramInstancesSpinner;
    public ParametersPagerAdapter pagerAdapter;
    public ParameterListAdapter navAdapter;
    public VibInstanceAdapter instancesAdapter;
    public RelativeLayout loadingLayout;
    public FrameLayout mainLayout;
    public ViewPagerIndicator viewPagerIndicator;
    public LockableViewPager parametersPager;
    /**
     * Index of the page on screen, starting at 0 unless the bundle carries a position. It is also
     * the index into routeStructureParamList for the spinner and instance logic.
     */
    public int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // ADJUST_PAN pans the window instead of resizing it when the keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_edit_parameters);

        // Pads the root frame by the union of system-bar and keyboard insets, which takes the
        // larger value per side. For example, a 24px status bar, a 48px navigation bar and a 300px
        // keyboard give top 24 and bottom 300. Returning CONSUMED stops child views from applying
        // the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.frame_root_view), (v, insets) -> {
            Insets imeStatusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            v.setPadding(imeStatusBarInsets.left, imeStatusBarInsets.top, imeStatusBarInsets.right, imeStatusBarInsets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // Uses dark status bar icons
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(true);

        // Gets a reference to the main toolbar
        // so it can be assigned as app support action bar.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        // Shows the back (up) button on the top left of the toolbar.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        loadingLayout = findViewById(R.id.rlLoading); // Main parameters layout progress bar
        mainLayout = findViewById(R.id.main_layout);
        parametersPager = findViewById(R.id.parametersPager);
        // With save-from-parent off, the pager does not restore its own page through the activity.
        // The starting page then comes only from currentPosition in initAdapters.
        parametersPager.setSaveFromParentEnabled(false);
        viewPagerIndicator = findViewById(R.id.view_pager_indicator);

        // Saved state takes priority over the launch intent, because onSaveInstanceState writes
        // the same keys plus the loaded list and the current position.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        // Without the route items there is nothing to load, so setup stops here, before any
        // listener is attached.
        if (bundle == null) {
            Log.e("EditParametersActivity", "Bundle is null!");
            return;
        }

        accountsModel = bundle.getParcelable(EditParametersActivity.currentUserArg);
        routeDetailsItem = bundle.getParcelable(EditParametersActivity.routeDetailsItemArg);
        routesItem = bundle.getParcelable(EditParametersActivity.routesListItemArg);
        userData = bundle.getParcelable(EditParametersActivity.userDataArg);
        // The position key is optional; without it the screen opens on the first page.
        if (bundle.containsKey(EditParametersActivity.listItemPositionArg))
            currentPosition = bundle.getInt(EditParametersActivity.listItemPositionArg);
        structureDescription = bundle.getString(EditParametersActivity.structureDescriptionArg);

        // Shows loading status always at the beginning
        loadingLayout.setVisibility(View.VISIBLE);

        setTitle(structureDescription);
        // Title and subtitle must be set before the adapters are built, because initAdapters reads
        // both back from the toolbar and passes them to the pager adapter.
        toolbar.setSubtitle(routeDetailsItem.getNodeDescription());

        drawerLayout = findViewById(R.id.edit_drawer_layout);
        // The drawer starts locked closed, so an edge swipe cannot open it; only
        // drawerToggleButton opens it. The listener unlocks the drawer while it is open so it can
        // be swiped shut, then locks it again on close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                EditParametersActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                EditParametersActivity.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        drawerToggleButton = findViewById(R.id.btnToggleParametersDrawer);
        // Uses END gravity, the same drawer side that onBusyChanged, onBackPressed and
        // onParameterClick use.
        drawerToggleButton.setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.END));

        navRecyclerView = findViewById(R.id.rvNavDrawerParameters);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        navRecyclerView.setLayoutManager(layoutManager);
        navRecyclerView.setNestedScrollingEnabled(false);

        // After recreation the saved list is reused and nothing is fetched, so the loading overlay
        // is hidden at once.
        if (savedInstanceState != null) {
            EditParametersActivity.routeStructureParamList = bundle.getParcelableArrayList(routeStructureParamListArg);
            initAdapters();
            loadingLayout.setVisibility(View.GONE);
        }
        else {
            // The structure is fetched by the assigned inspection id together with the route
            // structure task id.
            RouteStructureLoader structureParamsLoader = new RouteStructureLoader(this, accountsModel,
                    routesItem.getAssignedInspectionId(), routeDetailsItem.getRouteStructureTaskId());

            // Because the continuation runs on Task.UI_THREAD_EXECUTOR, it can touch views
            // directly. On failure only the overlay is hidden and a snackbar is shown; no adapters
            // are built.
            structureParamsLoader.load()
                    .continueWith(result -> {
                        if (result.isFaulted()) {
                            loadingLayout.setVisibility(View.GONE);
                            showStatusSnackbar(mainLayout, "Error loading structure parameters", true, Snackbar.LENGTH_SHORT);
                        }
                        else {
                            // The static reference is replaced before initAdapters runs, so both
                            // adapters wrap the freshly loaded items.
                            routeStructureParamList = result.getResult().items;

                            initAdapters();
                            loadingLayout.setVisibility(View.GONE);
                            scrollToCurrentPage();
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }

        // scrollToCurrentPage in the load callback reaches this spinner through
        // updateInstanceSpinner, so that callback relies on running after onCreate has assigned
        // the field.
        paramInstancesSpinner = findViewById(R.id.spnVibParamInstances);
        paramInstancesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gets a reference to the current fragment
                try {
                    // Picking an instance reloads the current page's data. The cast fails for a
                    // page of any other class, and that exception, like any other thrown here, is
                    // only logged.
                    VibParameterFragment fragment = (VibParameterFragment) pagerAdapter.instantiateItem(parametersPager, currentPosition);
                    fragment.loadParameterData();
                } catch (Exception ex) {
                    AppTools.logError(ex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        parametersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition is updated before scrollToCurrentPage because that method and
                // updateInstanceSpinner read it.
                currentPosition = position;
                scrollToCurrentPage();
                // Hides soft keyboard if exists
                AppTools.hideKeyboard(EditParametersActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onBusyChanged(boolean isBusy) {
        // Turns on/off the pager swiping.
        parametersPager.setPagingEnabled(!isBusy);
        // While a page is busy, paging, the drawer toggle and instance selection are all disabled.
        // An open drawer is also closed, so no other parameter can be picked in the middle of an
        // operation.
        if (isBusy && drawerLayout.isDrawerOpen(GravityCompat.END))
            drawerLayout.closeDrawer(GravityCompat.END);
        drawerToggleButton.setEnabled(!isBusy);
        paramInstancesSpinner.setEnabled(!isBusy);
    }

    /**
     * Both adapters wrap the same static list. Later copyFrom edits to its items therefore appear
     * after notifyDataSetChanged, without rebuilding the adapters. Requires the toolbar title and
     * subtitle to be set, since both are converted with toString.
     */
    private void initAdapters() {
        // Initializes navigation drawer adapter
        navAdapter = new ParameterListAdapter(this, EditParametersActivity.routeStructureParamList);
        navRecyclerView.setAdapter(navAdapter);

        // Initializes main pager adapter
        pagerAdapter = new ParametersPagerAdapter(getSupportFragmentManager(),
                EditParametersActivity.routeStructureParamList, accountsModel,
                toolbar.getTitle().toString(), toolbar.getSubtitle().toString(),
                routesItem.getAssignedInspectionId(), userData);
        parametersPager.setAdapter(pagerAdapter);
        viewPagerIndicator.setupWithViewPager(parametersPager);
        // Opens the page at currentPosition, which is 0, the passed-in position or the restored
        // one.
        parametersPager.setCurrentItem(currentPosition, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate reads, including the loaded list and the current page. A
        // recreated activity can then skip the network load.
        super.onSaveInstanceState(outState);
        outState.putParcelable(EditParametersActivity.currentUserArg, accountsModel);
        outState.putParcelable(EditParametersActivity.routeDetailsItemArg, routeDetailsItem);
        outState.putParcelable(EditParametersActivity.routesListItemArg, routesItem);
        outState.putInt(EditParametersActivity.listItemPositionArg, currentPosition);
        outState.putParcelableArrayList(EditParametersActivity.routeStructureParamListArg, EditParametersActivity.routeStructureParamList);
        outState.putString(EditParametersActivity.structureDescriptionArg, structureDescription);
        outState.putParcelable(EditParametersActivity.userDataArg, userData);
    }

    /**
     * Stamps the collection time of the parameter, updates the fragment and local list,
     * and saves the parameter value.
     *
     * @param item     The parameter item to save.
     * @param position Parameter item position in the adapter's list.
     */
    @Override
    public void onItemUpdated(@NonNull RouteStructureParamListItem item, int position) {
        Log.i("EditParametersActivity", "onItemSave(): " + item.getDescription());

        // Sets the collection time for the item's parameter type.
        Date currentTime = Calendar.getInstance().getTime();
        // The parameter type selects which collection-time field gets the current time. A type
        // outside 1 to 8 gets no timestamp but is still saved below.
        switch (item.getParameterType()) {
            case 1:
                item.setTextCollectedOn(currentTime);
                break;
            case 2:
                item.setNumericCollectedOn(currentTime);

                break;
            case 3:
                item.setDateTimeCollectedOn(currentTime);
                break;
            case 4:
                item.setGpsCollectedOn(currentTime);
                break;
            case 5:
                item.setVibCollectedOn(currentTime);
                break;
            case 6:
                item.setImageCollectedOn(currentTime);
                break;
            case 7:
                item.setResponseCollectedOn(currentTime);
                break;
            case 8:
                item.setSignatureCollectedOn(currentTime);
                break;
        }

        // The fragment and the local list are updated before the save starts. They keep the new
        // value even when the save fails. instantiateItem returns the page the pager holds.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(parametersPager, position);
        // The position argument, not currentPosition, selects both the page and the list entry
        // that are updated.
        if (fragment != null) {
            ((ParameterFragment) fragment).setParamItem(item);
            // updateParameter also copies the new time into the selected spinner instance when the
            // item is type 5.
            updateParameter(position, item);
        }

        SaveValueTask saveValueTask = new SaveValueTask(this, accountsModel, item, position);
        // No executor is passed to this continuation, so any view work is posted with
        // runOnUiThread. The log call stays on the thread that ran the continuation.
        saveValueTask.save().continueWith(result -> {
            if (result.isFaulted()) {
                EditParametersActivity.this.runOnUiThread(() -> {
                    // The main layout may not be available at this point.
                    if (mainLayout != null)
                        showStatusSnackbar(mainLayout, "Error saving parameter!", true,
                                Snackbar.LENGTH_SHORT);
                });

                // Alerts the logger about the error
                Log.e("EditParametersActivity", "Error saving parameter", result.getError());
            }
            return null;
        });
    }

    /**
     * Asks for confirmation, then clears the parameter's values from the parameter object,
     * the local list and the fragment, and saves the cleared parameter.
     *
     * @param item     The parameter object with task instance value information.
     * @param position The adapter item list position
     */
    @Override
    public void onClear(@NonNull RouteStructureParamListItem item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_delete_forever_black_24dp)
                .setTitle("Clear parameter data")
                .setMessage("Are you sure you want to clear current parameter data?")
                .setPositiveButton("Clear", (dialog, which) -> {
                    // Clearing targets the position argument. The clear is
                    // also stored remotely before any local value is removed.
                    SaveValueTask saveValueTask = new SaveValueTask(this, accountsModel, item, position, true);
                    // On failure nothing local is changed, so the page, the list and the drawer
                    // keep the old value.
                    saveValueTask.save().continueWith(result -> {
                        if (result.isFaulted()) {
                            if (mainLayout != null)
                                showStatusSnackbar(mainLayout, "Error clearing parameter!", true,
                                        Snackbar.LENGTH_SHORT);
                            Log.e("EditParametersActivity", "Error clearing parameter", result.getError());
                        }
                        else {
                            // Each type clears its own collection time, comment and data fields.
                            // An item of a type outside 1 to 8 still goes through the list copy
                            // and the page update below, with its values unchanged.
                            showSnackbar(mainLayout, "Parameter data deleted", Snackbar.LENGTH_SHORT);

                            // Clears the values from the parameter item object.
                            switch (item.getParameterType()) {
                                case 1:
                                    item.setTextCollectedOn(null);
                                    item.setTextComment(null);
                                    item.setTextData(null);
                                    break;
                                case 2:
                                    item.setNumericCollectedOn(null);
                                    item.setNumericData(null);
                                    item.setNumericComment(null);
                                    break;
                                case 3:
                                    item.setDateTimeCollectedOn(null);
                                    item.setDateTimeComment(null);
                                    item.setDateTimeData(null);
                                    break;
                                case 4:
                                    item.setGpsCollectedOn(null);
                                    item.setGpsComment(null);
                                    item.setLatitude(null);
                                    item.setLongitude(null);
                                    item.setAltitude(null);
                                    break;
                                case 5:
                                    item.setVibCollectedOn(null);
                                    item.setVibComment(null);
                                    item.setRmsAcceleration(null);
                                    item.setRmsDemodulation(null);
                                    item.setRmsVelocity(null);
                                    break;
                                case 6:
                                    item.setImageCollectedOn(null);
                                    item.setImageComment(null);
                                    item.setImageData(null);
                                    break;
                                case 7:
                                    item.setResponseCollectedOn(null);
                                    item.setResponseId(null);
                                    item.setResponseComment(null);
                                    break;
                                case 8:
                                    item.setSignatureCollectedOn(null);
                                    item.setSignatureImage(null);
                                    item.setSignatureJson(null);
                                    item.setSignatureComment(null);
                                    break;
                            }

                            // Cleans the parameter data from the local parameters list
                            routeStructureParamList.get(position).copyFrom(item);

                            // Also cleans the parameter data from the fragment object
                            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(parametersPager, position);
                            // By this point copyFrom has written the cleared values into the
                            // existing list entry. Each page class has its own reset method; a
                            // page matching none of them only receives the cleared item through
                            // setParamItem.
                            if (fragment instanceof TextParameterFragment)
                                ((TextParameterFragment) fragment).clearText();
                            else if (fragment instanceof ImageParameterFragment)
                                ((ImageParameterFragment) fragment).showPlaceholder();
                            else if (fragment instanceof GpsParameterFragment)
                                ((GpsParameterFragment) fragment).clearCoordinates();
                            else if (fragment instanceof VibParameterFragment)
                                ((VibParameterFragment) fragment).resetMeasurement();
                            else if (fragment instanceof SignatureParameterFragment)
                                ((SignatureParameterFragment) fragment).clearSignature();
                            else if (fragment instanceof DateParameterFragment)
                                ((DateParameterFragment) fragment).clearDateTime();
                            else if (fragment instanceof NumericParameterFragment)
                                ((NumericParameterFragment) fragment).clearValue();
                            else if (fragment instanceof ResponseParameterFragment)
                                ((ResponseParameterFragment) fragment).clearSelection();

                            ((ParameterFragment) fragment).setParamItem(item);

                            // Clean-up current spinner listing also because a change has been
                            // made to the selected measurement instance.
                            if (item.getParameterType() == 5)
                                updateInstanceSpinner();

                            // Refreshes the drawer so its rows reflect the cleared list entry.
                            navAdapter.notifyDataSetChanged();
                        }

                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        // Hides any open keyboard while the confirmation dialog is showing.
        builder.create().show();
        AppTools.hideKeyboard(this);
    }

    /**
     * Calls activity-wide save status snack bar message.
     */
    @Override
    public void onValueSaved(String statusMessage, boolean isError, int length) {
        // Lets pages report save results through the same status snackbar on the main layout.
        showStatusSnackbar(mainLayout, statusMessage, isError, length);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END))
            drawerLayout.closeDrawer(GravityCompat.END);
        else
            super.onBackPressed();
    }

    /**
     * Saves the item's comment and updates the local list and drawer adapter.
     *
     * @param item     The route structure parameter object
     * @param position The position of the working item
     */
    @Override
    public void onValueEdited(@NonNull RouteStructureParamListItem item, int position) {
        Log.i("EditParametersActivity", "onItemSaveComment(): Position: (" + position + ") " + item.getDescription());
        SaveCommentTask saveCommentTask = new SaveCommentTask(this, accountsModel, item, position);
        // The comment save runs in the background and its result is discarded. The local list and
        // drawer below are updated at once, whatever the save outcome.
        saveCommentTask.execute().continueWith(result -> null, Task.UI_THREAD_EXECUTOR);
        routeStructureParamList.get(position).copyFrom(item);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * Updates local parameters list and adapter items with a copy of the parameter item at given
     * working position.
     *
     * @param itemPosition Position of the actual parameter list item.
     * @param item         Updated parameter item. All we need is a copy of this item.
     */
    public void updateParameter(int itemPosition, @NonNull RouteStructureParamListItem item) {
        Log.i("EditParametersActivity", String.format("updateParametersList(position: %d)", itemPosition));
        // Requires itemPosition to be a valid index into routeStructureParamList. copyFrom writes
        // into the existing entry, so the adapters wrapping the list see the change.
        routeStructureParamList.get(itemPosition).copyFrom(item);
        navAdapter.notifyDataSetChanged();

        // For a VIB type item, the selected value instance gets the new measurement time.
        if (item.getParameterType() == 5) {
            // Updates the value instance item with the new measurement time.
            VibValueInstancesItem selectedItem = vibValueInstances.get(paramInstancesSpinner.getSelectedItemPosition());
            // Requires a selected instance. The spinner's selected position is -1 when nothing is
            // selected, and it indexes vibValueInstances, the list the spinner adapter was built
            // on.
            selectedItem.setCollectedOn(item.getVibCollectedOn());
            instancesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enables/disables parameters view pager swiping based on the internal value measurement status.
     * e.g.While the parameter collecting is running, the fragment will disable view pager
     * swiping.
     *
     * @param isEnabled True if the pager should enable, otherwise false
     */
    @Override
    public void setScrollEnabled(boolean isEnabled) {
        parametersPager.setPagingEnabled(isEnabled);
    }

    @NonNull
    public ArrayList<VibValueInstancesItem> getVibValueInstances() {
        // Returns the current list object; a reference obtained before updateInstanceSpinner runs
        // again keeps the old items.
        return vibValueInstances;
    }

    public Spinner getParamInstancesSpinner() {
        return paramInstancesSpinner;
    }

    public void refreshInstances() {
        // Lets other classes reload the spinner for the parameter at currentPosition.
        updateInstanceSpinner();
    }

    /**
     * Shows the parameter picked in the navigation drawer list.
     *
     * @param position Position of the parameter in the list
     */
    @Override
    public void onParameterClick(int position) {
        parametersPager.setCurrentItem(position, true);
        drawerLayout.closeDrawer(GravityCompat.END);
        // currentPosition is set here as well as in the page listener, so the spinner refresh
        // reads the clicked position even if onPageSelected has not run yet.
        currentPosition = position;
        updateInstanceSpinner();
    }

    /**
     * Refreshes the instance spinner and selects and scrolls the navigation drawer list
     * to the current page.
     */
    private void scrollToCurrentPage() {
        // An empty list has no current item to look up, so the spinner and drawer are left as they
        // are.
        if (routeStructureParamList.size() == 0)
            return;

        updateInstanceSpinner();
        navAdapter.setSelectedPosition(currentPosition);
        navAdapter.notifyDataSetChanged();
        navRecyclerView.scrollToPosition(currentPosition);
        Log.i("EditParametersActivity", "Scrolled to page: " + currentPosition);
    }

    /**
     * Shows and reloads the VIB parameter instances spinner for a VIB parameter, otherwise
     * hides it and clears the instance list.
     */
    private void updateInstanceSpinner() {
        // Requires currentPosition to lie within the list. Instances are fetched by that
        // parameter's route structure task parameter id.
        if (routeStructureParamList.get(currentPosition).getParameterType() == 5) {
            paramInstancesSpinner.setVisibility(View.VISIBLE);

            // Gets the list of instances of the working parameter
            AsyncHelper.getVibValueInstancesSorted(this, accountsModel,
                    routeStructureParamList.get(currentPosition).getRouteStructureTaskParameterId())
                    .continueWith(result -> {
                        // No executor is passed to this continuation, so the swap of list and
                        // adapter is posted to the UI thread. A null result leaves the new list
                        // empty, and the spinner then has no entries.
                        runOnUiThread(() -> {
                            // Starts a fresh vib instances array
                            vibValueInstances = new ArrayList<>();

                            // Copies the new instances from the result
                            if (result.getResult() != null)
                                vibValueInstances.addAll(result.getResult());

                            // Creates a new adapter on the new array so that the spinner
                            // uses the updated list.
                            instancesAdapter = new VibInstanceAdapter(this, vibValueInstances);
                            paramInstancesSpinner.setAdapter(instancesAdapter);
                        });
                        return null;
                    });
        } else {
            // For any other type the spinner is hidden and the existing list is emptied in place,
            // so the current adapter shows nothing.
            paramInstancesSpinner.setVisibility(View.GONE);
            vibValueInstances.clear();
            if (instancesAdapter != null)
                instancesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a new parameter value instance and updates the local instance list and
     * spinner adapter.
     *
     * @param position Position of the clicked instance item
     * @param item     The clicked value instance item
     */
    @Override
    public void onRepeatClick(int position, @NonNull VibValueInstancesItem item) {
        // First, checks whether working parameter already has an empty value measurement
        // that's not been captured yet.
        for (VibValueInstancesItem value : vibValueInstances) {
            // An instance with status 0 and no collection time blocks creating another one. The
            // dialog explains this, and the method returns before any request is sent.
            if (value.getInstanceStatus() == 0 && value.getCollectedOn() == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Empty measurement exists")
                        .setMessage("You already have a new empty measurement. In order to create new measurement you must collect the current one.")
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.create().show();
                // On a Spinner, onDetachedFromWindow dismisses an open dropdown, so the instance
                // list closes behind the dialog.
                paramInstancesSpinner.onDetachedFromWindow();
                return;
            }
        }

        // The new instance is created for the parameter at currentPosition; the clicked item is
        // used only in the log line below.
        AsyncHelper.createNewParameterValueInstance(this, accountsModel,
                routeStructureParamList.get(currentPosition).getRouteStructureTaskParameterId())
                .continueWith(result -> {
                    // The continuation runs without an executor, so its whole body is posted to
                    // the UI thread before the result is checked.
                    runOnUiThread(() -> {
                        if (result.isFaulted()) {
                            showStatusSnackbar(parametersPager, "Error creating new instance!", true, Snackbar.LENGTH_LONG);
                            if (result.getError() != null)
                                AppTools.logError(result.getError());
                        } else {
                            Log.i("EditParametersActivity", "New instance created..."
                                    + "item RSTP: " + item.getRouteStructureTaskParameterId()
                                    + "; new instance RSTP: " + result.getResult().getRouteStructureTaskParameterId());

                            // Removes the Repeat instance item, adds this new item and refreshes the spinner
                            // adapter using the itemIndex.
                            int idx = -1;
                            // Only the first status-1 instance is removed, and the new instance is
                            // appended, so it is always last. Example: three instances with the
                            // status-1 entry at index 2 become two; appending the new one gives
                            // three, and itemIndex is 2.
                            for (int i = 0; i < vibValueInstances.size(); i++) {
                                if (vibValueInstances.get(i).getInstanceStatus() == 1) {
                                    idx = i;
                                    break;
                                }
                            }
                            if (idx >= 0)
                                vibValueInstances.remove(idx);
                            vibValueInstances.add(result.getResult());
                            int itemIndex = vibValueInstances.size() - 1;

                            instancesAdapter.setItems(vibValueInstances);
                            instancesAdapter.notifyDataSetChanged();

                            // Selects the newly appended instance, then closes the dropdown the
                            // same way as above.
                            paramInstancesSpinner.setSelection(itemIndex);
                            paramInstancesSpinner.onDetachedFromWindow();

                            // Reloads the page so it shows the new instance. The cast assumes the
                            // page at currentPosition is a VibParameterFragment.
                            VibParameterFragment fragment = (VibParameterFragment) pagerAdapter.instantiateItem(parametersPager, currentPosition);
                            fragment.loadParameterData();
                        }
                    });
                    return null;
                });
    }

    /**
     * Handles item selection
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up button simply finishes this activity instead of navigating to a parent
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Hosts the app's main screen. A navigation drawer swaps fragments into one container, and
 * currentNavSection records which section is showing. Callbacks from the route list, structure and
 * parameter fragments are routed here and open the next fragment or activity. On creation the
 * account, user data and selection state come from the saved bundle or from the launching intent,
 * the toolbar and drawer are built, and the sync service may be started. Every resume reloads user
 * data in the background, which then drives the licence expiry cards, and also refreshes the
 * crash-report badge and checks free storage and the device clock. Sync, authentication and
 * connection events become snackbars or dialogs, scanner, camera and vibration results arrive
 * through onActivityResult, and back presses move between sections by the value of
 * currentNavSection.
 */
package eu.soldenix.vibcloud_pro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import about.AboutFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.journeyapps.barcodescanner.CaptureActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.ClientModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.fragments.route_structure.RouteDetailsListItem;
import eu.soldenix.vibcloud_pro.fragments.routes.RoutesListItem;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.services.ErrorReportingService;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;

import java.io.File;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;

import app.parameter.RouteStructureParamsFragment;
import app.routes.PermanentRoutesAdapter;
import app.routes.PermanentRoutesFragment;
import app.reports.ReportsFragment;
import routes.RoutesFragment;
import routes.RoutesRecyclerAdapter;
import app.routes.structure.RouteStructureAdapter;
import app.routes.structure.RouteStructureFragment;
import app.settings.SettingsFragment;
import structure.RouteListActionHandler;
import structure.StructureFragment;
import app.sync.RouteSearchTask;
import app.sync.SaveValueTask;
import sync.UserDataLoader;
import bolts.Task;
import tools.ToolsFragment;
import app.util.AppTools;
import app.util.ConnectionDetector;
import app.util.DateUtils;
import app.util.StorageUtils;

/**
 * Implements the listener interfaces of the route list, permanent route, route structure and route
 * selection adapters. The fragments therefore hand clicks back to this activity, and this class
 * alone decides which screen opens next and which section number it records.
 */
public class MainActivity extends BaseAppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        RoutesRecyclerAdapter.RouteListener,
        PermanentRoutesAdapter.RouteAdapterListener,
        RouteStructureAdapter.OnRouteItemClickListener,
        RouteListActionHandler.RouteSelectionListener {

    /**
     * Every key is prefixed with this class's fully qualified name so it cannot collide with keys
     * of other components in the same bundle. The user and user data keys serve both as launch
     * extras and as saved-state keys.
     */
    public static final String EXTRA_CURRENT_USER = MainActivity.class.getName() + ".extras.CURRENT_USER";
    public static final String EXTRA_USER_DATA = MainActivity.class.getName() + ".extras.USER_DATA";
    public static final String EXTRA_IS_FIRST_LOGIN = MainActivity.class.getName() + ".extras.IS_FIST_LOGIN";
    /**
     * Action of the broadcast sent when the toolbar's parameters button is pressed. This activity
     * only sends it and never opens or closes that drawer itself.
     */
    public static final String ACTION_TOGGLE_PARAMETERS_DRAWER = MainActivity.class.getName() + ".broadcast.ToggleParametesDrawer";
    /**
     * Saved-state key for currentNavSection, so back navigation still works after the activity is
     * recreated.
     */
    public static final String EXTRA_CURRENT_DRAWER_ITEM = MainActivity.class.getName() + ".extras.CURRENT_DRAWER_ITEM";

    /**
     * Saved-state keys that let a pending camera capture and the current route selection survive
     * recreation while another activity is in front.
     */
    public static final String ARG_CAPTURED_IMAGE_PATH =  MainActivity.class.getName() + ".args.CapturedImagePath";
    public static final String ARG_IMG_ITEM_INDEX =  MainActivity.class.getName() + ".args.ImgItemIndex";
    public static final String ARG_CURRENT_ROUTE_DETAILS_ITEM =  MainActivity.class.getName() + ".args.CurrentRouteDetailsItem";
    public static final String ARG_CURRENT_ROUTES_LIST_ITEM =  MainActivity.class.getName() + ".args.CurrentRouteslistItem";

    /**
     * Section number of the content in the container: 0 routes, 1 permanent routes, 2 structure, 3
     * reports, 4 tools, 5 settings, 6 about and 7 route structure. onBackPressed also reacts to 8
     * and 9. onItemClicked, onCompleteClicked, handleScannedBarcode and onBackPressed all branch
     * on this value, so any new section has to be given a number here consistently.
     */
    public int currentNavSection = 0;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public CircleImageView profileImage;
    public TextView nameText;
    public TextView usernameText;
    /**
     * Navigation icon captured right after the drawer toggle is set up. selectNavigationItem puts
     * it back in case a screen swapped the toolbar icon.
     */
    public Drawable navIconDrawable;

    /**
     * Crash-report badge views. errorsLayout is shown only while report files exist, with their
     * count in reportedErrorsCountText.
     */
    public RelativeLayout errorsLayout;
    public TextView reportedErrorsCountText;
    public ImageButton sendErrorReportButton;
    public ImageButton toggleParametersButton;
    public LinearLayout vibToolbarLayout;

    /**
     * The orange card serves both the 15–29 day and the 6–14 day expiry notices, the red card the
     * last 0–5 days, and wrongDateCard the device-clock warning.
     */
    public CardView licenseOrangeCard;
    public CardView licenseRedCard;
    public CardView wrongDateCard;
    public TextView expiryMessageText;
    public TextView expiryMessageRedText;
    public ImageButton dismissExpiryButton;
    /**
     * Platform animation durations in milliseconds. longAnimTime sets how long a card takes to
     * fade in.
     */
    public int shortAnimTime;
    public int longAnimTime;

    /**
     * Logged-in account. onCreate reads it without a null check, and it is passed to every
     * fragment, background task and storage lookup, so launches and recreations must supply it.
     */
    public AccountsModel account;
    /**
     * An empty string means no camera capture is pending. The camera result path rejects an empty
     * value, and onSaveInstanceState stores the path only when it is non-empty.
     */
    public String capturedImagePath = "";
    public UserDataModel userData;
    /**
     * Last route row and route opened. They feed EditParametersActivity and the back navigation
     * out of section 7 and 8, and they are saved across recreation.
     */
    public RouteDetailsListItem currentRouteDetailsItem;
    public RoutesListItem currentRoutesListItem;
    /**
     * Position of the parameter row that the camera result is written into.
     */
    public int currentImageIndex = 0;


    /**
     * Links the toolbar's navigation icon to the drawer's open and close state.
     */
    public ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_main);

        licenseOrangeCard = (CardView) findViewById(R.id.cardLicenseOrange);
        licenseRedCard = (CardView) findViewById(R.id.cardLicenseRed);
        wrongDateCard = (CardView) findViewById(R.id.cardWrongDate);
        // All banner cards start hidden. checkAccountExpiry and toggleLegacyBanner decide later
        // which ones appear.
        licenseOrangeCard.setVisibility(View.GONE);
        licenseRedCard.setVisibility(View.GONE);
        wrongDateCard.setVisibility(View.GONE);

        // Create channel to show notifications.
        String channelId  = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        // Channel creation runs on every start. Creating a channel whose id already exists keeps
        // that channel's importance and updates only its name.
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_LOW));

        // Debug aid: logs every extra the activity was launched with.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.d("MainActivity", "Key: " + key + " Value: " + value);
            }
        }

        Log.i("MainActivity", "Screen density: " + getScreenDensityBucket());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        errorsLayout = (RelativeLayout) findViewById(R.id.rlErrors);
        vibToolbarLayout = (LinearLayout) findViewById(R.id.llVibToolbar);
        sendErrorReportButton = (ImageButton) findViewById(R.id.btnSendErrorReport);
        reportedErrorsCountText = (TextView) findViewById(R.id.tvNumReportedErrors);
        toggleParametersButton = (ImageButton) findViewById(R.id.btnToggleParametersDrawer);

        // A non-null bundle means the activity is being recreated. Optional values are read only
        // when their key is present, so fields keep their defaults (empty path, index 0, null
        // items) otherwise.
        if(savedInstanceState != null) {
            currentNavSection = savedInstanceState.getInt(EXTRA_CURRENT_DRAWER_ITEM);
            account = savedInstanceState.getParcelable(EXTRA_CURRENT_USER);
            if(savedInstanceState.containsKey(EXTRA_USER_DATA)) {
                userData = savedInstanceState.getParcelable(EXTRA_USER_DATA);
            }
            if(savedInstanceState.containsKey(ARG_CAPTURED_IMAGE_PATH)) {
                capturedImagePath = savedInstanceState.getString(ARG_CAPTURED_IMAGE_PATH);
            }
            if(savedInstanceState.containsKey(ARG_IMG_ITEM_INDEX)) {
                currentImageIndex = savedInstanceState.getInt(ARG_IMG_ITEM_INDEX);
            }
            if(savedInstanceState.containsKey(ARG_CURRENT_ROUTE_DETAILS_ITEM)) {
                currentRouteDetailsItem = savedInstanceState.getParcelable(ARG_CURRENT_ROUTE_DETAILS_ITEM);
            }
            if(savedInstanceState.containsKey(ARG_CURRENT_ROUTES_LIST_ITEM)) {
                currentRoutesListItem = savedInstanceState.getParcelable(ARG_CURRENT_ROUTES_LIST_ITEM);
            }
        }
        else {
            // On a fresh start the account and the optional user data come from the launching
            // intent instead.
            account = getIntent().getExtras().getParcelable(EXTRA_CURRENT_USER);
            if(getIntent().getExtras().containsKey(EXTRA_USER_DATA)) {
                userData = getIntent().getExtras().getParcelable(EXTRA_USER_DATA);
            }
            // The start (splash or login) asks for the first sync; a recreation does not start it again
            if(getIntent().getExtras().getBoolean(".extras.INIT_SYNC_ON_STARTUP") && !AppTools.isServiceRunning(this, SyncService.class)) {
                // The account is handed to the service so it syncs for this user. The running
                // check avoids asking for a second start while a sync is already active.
                startService(new Intent(this, SyncService.class).putExtra(SyncService.ARG_CURRENT_USER, account));
            }
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the toggle's icon to match the drawer's current open or closed state before the
        // icon is captured below.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The profile views live in the drawer's first header view, not in the activity layout.
        View header = navigationView.getHeaderView(0);
        profileImage = (CircleImageView) header.findViewById(R.id.profile_image);
        nameText = (TextView) header.findViewById(R.id.tvName);
        usernameText = (TextView) header.findViewById(R.id.tvUsername);

        // Tapping the profile picture opens ProfileActivity with the current account and user
        // data. userData may still be null at this point.
        profileImage.setOnClickListener(v-> {
            Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ProfileActivity.EXTRA_CURRENT_USER, account);
            bundle.putParcelable(ProfileActivity.EXTRA_USER_DATA, userData);
            intent.putExtras(bundle);
            MainActivity.this.startActivity(intent);
        });

        // Captured after syncState, so this is the drawer toggle's own icon.
        navIconDrawable = toolbar.getNavigationIcon();

        // Logging only. Expiry handling itself uses userData in checkAccountExpiry, not this
        // account info.
        if(account.getAccountInfo() != null) {
            Log.i("MainActivity", "Account initial login: " + DateUtils.formatDateWithPattern(account.getAccountInfo().getInitialLoginDate(),
                    "yyyy-MM-dd HH:mm:ss"));
            if(account.getAccountInfo().getExpiryDate() != null) {
                Log.i("MainActivity", "Account expiration: " + DateUtils.formatDateWithPattern(account.getAccountInfo().getExpiryDate(),
                        "yyyy-MM-dd HH:mm:ss"));
            }
        }

        sendErrorReportButton.setOnClickListener(v->{
            showErrorReportDialog();
        });

        // Pressing the button only broadcasts ACTION_TOGGLE_PARAMETERS_DRAWER; whichever receiver
        // is registered does the toggling.
        toggleParametersButton.setOnClickListener(v->{
            sendBroadcast(new Intent(ACTION_TOGGLE_PARAMETERS_DRAWER));
        });

        Menu menu = navigationView.getMenu();
        // The tools entry is hidden from the drawer, although onNavigationItemSelected still
        // handles it as section 4.
        MenuItem item = menu.findItem(R.id.nav_tools);
        item.setVisible(false);

        // Initialize the views
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        expiryMessageText = (TextView)findViewById(R.id.tvAccountExpiryMessage);
        expiryMessageRedText = (TextView)findViewById(R.id.tvAccountExpiryMessageRed);
        dismissExpiryButton = (ImageButton)findViewById(R.id.btnDismissAccountExpiryMessage);

        // userData may still be null here, in which case the cards stay hidden. onResume reloads
        // user data and runs this check again with the fresh expiry date.
        checkAccountExpiry();
    }

    /**
     * Maps the display's density factor onto the usual bucket names by threshold, checking from
     * the highest down. For example, 2.625 fails the 4.0 and 3.0 tests and passes 2.0, so it is
     * "xhdpi". 0.75 passes none and falls to "ldpi". The result is used only for the startup log.
     */
    public final String getScreenDensityBucket() {
        String densityBucket = "";
        double density = getResources().getDisplayMetrics().density;

        if (density >= 4.0) {
            densityBucket = "xxxhdpi";
        } else if (density >= 3.0) {
            densityBucket = "xxhdpi";
        } else if (density >= 2.0) {
            densityBucket = "xhdpi";
        } else if (density >= 1.5) {
            densityBucket = "hdpi";
        } else if (density >= 1.0) {
            densityBucket = "mdpi";
        } else {
            densityBucket = "ldpi";
        }

        return densityBucket;
    }


    /**
     * Runs after onCreate, when the drawer and toolbar exist. Only a fresh start selects the first
     * entry. On recreation the fragment manager restores the shown fragment itself, and
     * currentNavSection was already read from the bundle.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(savedInstanceState == null) {
            selectNavigationItem(0);
        }
    }

    /**
     * index is a position in the drawer menu, not a section number, so the menu order must match
     * what callers expect (onBackPressed passes 0, 1 and 2). The call goes through
     * onNavigationItemSelected so the title, checked item and section number are all updated the
     * same way as a user tap.
     */
    public final void selectNavigationItem(int index) {
        toolbar.setNavigationIcon(navIconDrawable);
        MenuItem defaultItem = navigationView.getMenu().getItem(index);
        onNavigationItemSelected(defaultItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu that holds the scan action handled below.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The scanner's result returns to onActivityResult with request code 4000 and is passed on
        // to handleScannedBarcode. SAVE_HISTORY false asks the scanner not to keep its own history
        // of scans.
        if (id == R.id.action_scan) {
            //start CaptureActivity for scanning a barcode
            Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.putExtra("SAVE_HISTORY", false);
            startActivityForResult(intent, 4000);
            return true;
        }

        if(id==R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known entry replaces the container's fragment and records section 0–6. Only the routes
     * and permanent-routes fragments get tags, because onCompleteClicked finds them by tag. An
     * unknown id changes no content or section, yet still closes the drawer, retitles the toolbar
     * and checks that item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.nav_routes) {
                openRoutes();
                currentNavSection =  0;
        } else if (item.getItemId() == R.id.nav_permanent_routes) {
                openPermanentRoutes();
                currentNavSection =  1;
        } else if (item.getItemId() == R.id.nav_structure) {
            StructureFragment fragment = StructureFragment.newInstance(account);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                   .replace(R.id.container, fragment)
                   .commit();
            currentNavSection =  2;
        } else if (item.getItemId() == R.id.nav_dashboard) {
            ReportsFragment fragment = ReportsFragment.newInstance(account);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                   .replace(R.id.container, fragment)
                   .commit();
            currentNavSection = 3;
        } else if (item.getItemId() == R.id.nav_tools) {
            ToolsFragment fragment = ToolsFragment.newInstance(account);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
            currentNavSection = 4;
        } else if (item.getItemId() == R.id.nav_settings) {
            SettingsFragment fragment = SettingsFragment.newInstance(account);
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                   .replace(R.id.container, fragment)
                   .commit();
            currentNavSection = 5;
        } else if (item.getItemId() == R.id.nav_about) {
            AboutFragment fragment = AboutFragment.newInstance();
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction()
                   .replace(R.id.container, fragment)
                   .commit();
            currentNavSection = 6;
        }

        // Closes the drawer and titles the toolbar with the chosen menu item's title. The local
        // toolbar is the same view as the field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(item.getTitle());

        // Keeps the drawer highlight in step with the content, including when back navigation
        // selects an entry through selectNavigationItem.
        navigationView.setCheckedItem(item.getItemId());

        return true;
    }

    /**
     * The "permanent_routes" tag is what onCompleteClicked uses to reach this fragment in section
     * 1.
     */
    public final void openPermanentRoutes() {
        PermanentRoutesFragment fragment = PermanentRoutesFragment.newInstance(account, userData);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.container, fragment, "permanent_routes")
                .commit();
    }

    /**
     * The "routes" tag is what onCompleteClicked uses to reach this fragment in section 0.
     */
    public final void openRoutes() {
        RoutesFragment fragment = RoutesFragment.newInstance(account, userData);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.container, fragment, "routes")
                .commit();
    }

    @Override
    public void openAssetRegister(ClientModel clientModel) {
        Intent intent = new Intent(MainActivity.this, AssetRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AssetRegisterActivity.EXTRA_CURRENT_USER, account);
        bundle.putParcelable(AssetRegisterActivity.EXTRA_CLIENT_MODEL, clientModel);
        intent.putExtras(bundle);
        MainActivity.this.startActivity(intent);
    }

    @Override
    public void onRouteClicked(RoutesListItem routeListItem, Integer structureId) {
        if(toolbar != null) {
            toolbar.setTitle(routeListItem.getRouteDesc());
            toolbar.setSubtitle(null);
        }

        RouteStructureFragment fragment = RouteStructureFragment.newInstance
               (account, routeListItem, structureId, userData);

        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
               .replace(R.id.container, fragment, "route_structure")
               .commit();

        currentRoutesListItem = routeListItem;
        currentNavSection = 7;
    }

    /**
     * For structure items ("S") on the route structure screen, the task row that follows it is
     * read from the fragment by position, replacing the one passed in. A null result ends the
     * click with no action.
     */
    @Override
    public void onItemClicked(RouteDetailsListItem routeDetailsItem, RoutesListItem routesListItem, int position) {
        // The fragment is reached by the tag onRouteClicked gave it. A missing fragment in section
        // 7 is treated as a broken state and throws rather than being ignored.
        if("S".equals(routeDetailsItem.getNodeType()) && currentNavSection == 7) {
            RouteStructureFragment fragment = (RouteStructureFragment)getSupportFragmentManager().findFragmentByTag
                    ("route_structure");
            if(fragment == null) {
                throw new RuntimeException("OnRouteStructureItemClick(): RouteStructureFragment not found!");
            }
            routeDetailsItem = fragment.getTaskItemAfter(position);
            if(routeDetailsItem == null) return;
        }
        // Both the background lookup and the continuation read the field rather than the
        // parameter, so it has to be assigned before the task starts.
        currentRouteDetailsItem = routeDetailsItem;
        currentRoutesListItem = routesListItem;
        // The structure description is read on a background thread. The continuation runs on the
        // UI thread and either reports the failure in a snackbar without opening anything, or
        // starts EditParametersActivity with the account, both items, the description and the user
        // data.
        Task.callInBackground(()-> {
           UserBLL taskLocator = new UserBLL(MainActivity.this, account);
            return taskLocator.getStructureDescriptionPerRouteStructureTaskID(currentRouteDetailsItem.getRouteStructureTaskId());
        }).continueWith(task -> {
           if(task.isFaulted()) {
               AppTools.logError(task.getError());
               showStatusSnackbar(navigationView, "Error displaying data collection screen!", true, Snackbar.LENGTH_SHORT);
               return null;
           }

           String structureDescription = task.getResult();

           Intent intent = new Intent(MainActivity.this, EditParametersActivity.class);
           Bundle bundle = new Bundle();
           bundle.putParcelable(EditParametersActivity.currentUserArg, account);
           bundle.putParcelable(EditParametersActivity.routeDetailsItemArg, currentRouteDetailsItem);
           bundle.putParcelable(EditParametersActivity.routesListItemArg, routesListItem);
           bundle.putString(EditParametersActivity.structureDescriptionArg, structureDescription);
           bundle.putParcelable(EditParametersActivity.userDataArg, userData);
           intent.putExtras(bundle);
           MainActivity.this.startActivity(intent);

           return null;

       }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onRouteSelected(RoutesListItem item, Integer structureId) {
        onRouteClicked(item, structureId);
    }

    @Override
    public void onCompleteClicked(RoutesListItem route, int position) {
        if(currentNavSection == 0) {
            RoutesFragment fragment = (RoutesFragment)getSupportFragmentManager().findFragmentByTag
                    ("routes");
            if(fragment == null) {
                throw new RuntimeException("onRoutesListCompleteButtonClick(): RoutesFragment not found!");
            }
            fragment.completeRoute(position);
        }
        else if(currentNavSection == 1) {
            PermanentRoutesFragment fragment = (PermanentRoutesFragment)getSupportFragmentManager().findFragmentByTag
                    ("permanent_routes");
            if(fragment == null) {
                throw new RuntimeException("onRoutesListCompleteButtonClick(): PermanentRoutesFragment not found!");
            }
            fragment.onCompleteClicked(position);
        }
    }

    @Override
    public void onCompleteToggle(RoutesListItem route, int position) {
        onCompleteClicked(route, position);
    }


    /**
     * Persists one parameter value through SaveValueTask, then stamps the matching collected-on
     * time on the saved item. The continuation runs on the background executor, so any UI work
     * inside it has to be posted to the main thread.
     */
    public void saveParameter(RouteStructureParamListItem paramListItem, int listItemPosition) {
        SaveValueTask task = new SaveValueTask(this, account, paramListItem, listItemPosition);
        task.save()
             .continueWith(taskResult -> {
                if(taskResult.isFaulted()) {
                    // Needed because this continuation runs on BACKGROUND_EXECUTOR. The null check
                    // covers a post that lands before the views are bound.
                    runOnUiThread(() -> {
                        if(navigationView == null) {
                            return;
                        }
                        showStatusSnackbar(navigationView, "Error saving parameter!", true, Snackbar.LENGTH_SHORT);
                    });
                    Log.e("MainActivity", "Error saving parameter", taskResult.getError());
                    return null;
                }
                // Record when the value of this parameter type was collected
                Date now = Calendar.getInstance().getTime();

                // Parameter type codes 1 to 8 (as SaveValueTask reads them) each have their own
                // collected-on field. Any other type records no time.
                switch (task.getItem().getParameterType()){
                    case 1:
                        task.getItem().setTextCollectedOn(now);
                        break;
                    case 2:
                        task.getItem().setNumericCollectedOn(now);
                        break;
                    case 3:
                        task.getItem().setDateTimeCollectedOn(now);
                        break;
                    case 4:
                        task.getItem().setGpsCollectedOn(now);
                        break;
                    case 5:
                        task.getItem().setVibCollectedOn(now);
                        break;
                    case 6:
                        task.getItem().setImageCollectedOn(now);
                        break;
                    case 7:
                        task.getItem().setResponseCollectedOn(now);
                        break;
                    case 8:
                        task.getItem().setSignatureCollectedOn(now);
                        break;
                }

                return null;
        }, Task.BACKGROUND_EXECUTOR);
    }


    @Override
    public void handleBeginSync() {
        // No extra handling beyond the base class when a sync begins.
        super.handleBeginSync();
    }

    @Override
    public void handleEndSync() {
        // Sync results become snackbars anchored on the navigation view. Error paths in this class
        // pass true to showStatusSnackbar and success paths pass false.
        showStatusSnackbar(navigationView, getString(R.string.message_sync_completed), false, Snackbar.LENGTH_LONG);
    }

    @Override
    public void handleEndSyncNoChanges() {
        showSnackbar(navigationView, getString(R.string.message_sync_completed_no_changes), Snackbar.LENGTH_LONG);
    }

    @Override
    public void handleSyncError() {
        showStatusSnackbar(navigationView, getString(R.string.message_sync_error), true, Snackbar.LENGTH_LONG);
    }

    @Override
    public void handleDataInconsistency() {

    }

    @Override
    public void handleWrongServiceVersion() {
        // Returns early when the views are not bound yet.
        if(navigationView == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(navigationView, getString(R.string.new_version_please_update),
                Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_700));
        TextView textView = (TextView)view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Allows up to five lines so the longer update message is not cut off.
        textView.setMaxLines(5);
        // UPDATE opens the app's own store details page through a market: URI using the package
        // name.
        snackbar.setAction("UPDATE", v-> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=eu.soldenix.vibcloud_pro"));
            startActivity(intent);
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.yellow_400));
        snackbar.show();
    }

    @Override
    public void handleAuthenticationFailed() {
        // Login clears the stored CURRENT_USER entry and restarts from SplashActivity, finishing
        // this activity. Dismiss leaves everything as it is. Exit ends the whole process through
        // System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Authentication problem");
        builder.setMessage("Your account " + account.getUsername() + " cannot be authenticated!");
        builder.setIcon(R.drawable.ic_lock_outline_black_24dp);
        builder.setPositiveButton("Login", (dialog, which) -> {
            getActivityHelper().remove("CURRENT_USER");
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intent);
            MainActivity.this.finish();
        });
        builder.setNeutralButton("Dismiss", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setNegativeButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            System.exit(0);
        });
        builder.create().show();
    }

    @Override
    public void handleAccountExpired() {
        Snackbar snackbar = Snackbar.make(navigationView,
                getString(R.string.your_account_is_expired), Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.vib_red));
        TextView textView = (TextView)view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        // LOGOUT clears the stored user and starts LoginActivity. The three flags wipe the
        // existing task, so the back button cannot return to this expired session.
        snackbar.setAction("LOGOUT", v-> {
            getActivityHelper().remove("CURRENT_USER");
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            MainActivity.this.finish();
        });
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.white));
        snackbar.show();
    }

    @Override
    public void handleConnectionError() {
        // Connection events and the no-connection event keep the base class behaviour unchanged.
        super.handleConnectionError();
    }

    @Override
    public void handleConnectionEstablished() {
        super.handleConnectionEstablished();
    }

    @Override
    public void handleUpdateUserData() {
        // The previous user data is kept so the new expiry date can be compared with the old one.
        UserDataModel oldUserData = userData;
        UserDataLoader task = new UserDataLoader(this, account);
        // The loader runs in the background and this continuation on the UI thread. A failure
        // shows a toast and finishes the activity, so the screen never runs without user data
        // after a failed reload.
        task.execute().continueWith(result -> {
            if(result.isFaulted()) {
                Log.e("MainActivity", "Error loading user data");
                Toast.makeText(MainActivity.this, "Error loading user data", Toast.LENGTH_SHORT)
                        .show();
                MainActivity.this.finish();
                return null;
            }

            userData = result.getResult();
            updateProfileHeader();

            if(oldUserData != null && oldUserData.getExpiaryDate() != null) {
                // Reset the dismissed expiry notifications if the expiry
                // date is updated and the new value is later than the old one
                if(userData != null && userData.getExpiaryDate() != null) {
                    // Any positive result from AppTools.daysBetween(old, new) clears both
                    // dismissed flags. With a result of 30, for example, both expiry notices can
                    // show again, while 0 or a negative value keeps the user's earlier dismissals.
                    long daysBetween = AppTools.daysBetween(oldUserData.getExpiaryDate(), userData.getExpiaryDate());
                    if(daysBetween > 0) {
                        getActivityHelper().setTwoWeeksExpiryNoticeDismissed(false);
                        getActivityHelper().setMonthExpiryNoticeDismissed(false);
                    }
                }
            }

            // Posted to run after this continuation returns, so the cards are evaluated with the
            // new user data and the reset flags.
            runOnUiThread(()-> {
               checkAccountExpiry();
            });

            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void handleErrorReported() {
        File[] files = getCrashReportFiles();

        if(files.length > 0) {
            errorsLayout.setVisibility(View.VISIBLE);
            reportedErrorsCountText.setText(String.valueOf(files.length));
        }
        else {
            errorsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleSendLogsComplete() {
        handleErrorReported();
    }

    @Override
    public void handleSendLogsError() {
        showStatusSnackbar(navigationView, "Error uploading logs!", true, Snackbar.LENGTH_LONG);
    }

    @Override
    public void handleNoConnection() {
        super.handleNoConnection();
    }

    /**
     * Report files live in a per-user errors directory. A missing directory yields an empty array
     * rather than null. Only names with the prefix and suffix below count, so "crash_report_7.zip"
     * is listed and "crash_report_7.txt" is not.
     */
    public final File[] getCrashReportFiles() {
        File errorsDir = StorageUtils.getErrorsDirectory(MainActivity.this, account.getUsername());
        if(!errorsDir.exists()) {
            return new File[0];
        }

        return errorsDir.listFiles((File dir, String name)->
                name.startsWith("crash_report_")
                        && name.endsWith(".zip"));
    }

    /**
     * Offers three choices: send the reports, keep them, or delete them after a second
     * confirmation.
     */
    public final void showErrorReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.send_reported_errors_title);
        builder.setIcon(R.drawable.ic_bug_report_black);
        builder.setMessage(R.string.send_error_reports_to_server);
        builder.setPositiveButton("Yes", (dialog, which) -> {
          // Reachability is tested off the main thread. The upload is started from the UI-thread
          // continuation only if the default host answered.
          Task.callInBackground(()-> {
               ConnectionDetector connectionDetector = new ConnectionDetector(MainActivity.this);
               return connectionDetector.isDefaultHostReachable();
           }).continueWith(result-> {
              boolean isAvailable = result.getResult();
               if(!isAvailable) {
                   showSnackbar(navigationView, "Internet connection is not available, please try again later!",
                           Snackbar.LENGTH_LONG);
                   return null;
               }

               // The badge is hidden as soon as the upload starts. handleSendLogsComplete recounts
               // the files and shows it again if any remain.
               errorsLayout.setVisibility(View.GONE);
               ErrorReportingService.sendLogsToServer(MainActivity.this, account);

               return null;
           }, Task.UI_THREAD_EXECUTOR);
            dialog.dismiss();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();

        });
        builder.setNeutralButton("No, delete all", (dialog, which) -> {
            dialog.dismiss();

            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MainActivity.this);
            confirmDialog.setTitle("Delete error reports");
            confirmDialog.setMessage("Do you want to delete all collected error reports?");
            confirmDialog.setPositiveButton("Yes", (dialog1, which1) ->{
               // Files are deleted on a background thread. continueWith runs even if forceDelete
               // throws, so the badge is still recounted from whatever files are left.
               Task.callInBackground(()-> {
                    File[] files = getCrashReportFiles();
                    for(File file : files) {
                        FileUtils.forceDelete(file);
                    }
                    return null;
                }).continueWith(result -> {
                    handleErrorReported();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);

                dialog1.dismiss();
            });
            confirmDialog.setNegativeButton("Cancel", (dialog1, which1) -> {
                dialog1.dismiss();
            });
            confirmDialog.create().show();
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 5001 && resultCode == RESULT_OK) {
            // The vibration meter returns the updated row and its position, and these are written
            // into the fragment tagged "params".
            RouteStructureParamListItem item = data.getExtras().getParcelable(VibMeterActivity.PARAM_LIST_ITEM_ARG);
            int position = data.getExtras().getInt(VibMeterActivity.LIST_ITEM_POSITION_ARG);

            RouteStructureParamsFragment fragment = (RouteStructureParamsFragment) getSupportFragmentManager().findFragmentByTag("params");

            AppTools.hideKeyboard(MainActivity.this);
            showStatusSnackbar(navigationView, "Vibration parameter saved",false, Snackbar.LENGTH_SHORT);

            fragment.updateItem(item, position);
        }else if (requestCode == 3001 && resultCode == RESULT_OK) {

            // capturedImagePath must hold the output file path before the camera returns. It
            // survives recreation through the saved state.
            if(capturedImagePath == null || capturedImagePath.isEmpty()) {
                Log.e("MainActivity", "Failed to capture image: error resolving captured image path");
                showStatusSnackbar(navigationView,
                        "Failed to capture image: error resolving captured image path",
                        true, Snackbar.LENGTH_SHORT);
                return;
            }

            RouteStructureParamsFragment fragment = (RouteStructureParamsFragment)
                    getSupportFragmentManager().findFragmentByTag("params");

            //check it was really created
            File imageFile = new File(capturedImagePath);
            // The capture counts only if the file now exists and the params fragment is present to
            // receive it. Otherwise the user sees the failed path.
            if(!imageFile.exists() || fragment == null) {
                Log.e("MainActivity", "Failed to capture image: " + imageFile.getAbsolutePath());
                showStatusSnackbar(navigationView,
                        "Failed to capture image: "+ imageFile.getAbsolutePath(), true, Snackbar.LENGTH_SHORT);
                return;
            }

             Log.i("MainActivity", "Image captured: " + imageFile.getAbsolutePath());
             // currentImageIndex identifies the row that asked for the photo. The row gets the
             // file path and capture time, is refreshed in the list and is then persisted through
             // saveParameter, which stamps the time again after saving.
             RouteStructureParamListItem paramItem = fragment.getParamItem(currentImageIndex);
             paramItem.setImageData(imageFile.getAbsolutePath());
            paramItem.setImageCollectedOn(Calendar.getInstance().getTime());
            fragment.updateItem(paramItem, currentImageIndex);
            saveParameter(paramItem, currentImageIndex);
        }else if (requestCode == 4000 && resultCode == RESULT_OK) {
            String scanResultStr = data.getStringExtra("SCAN_RESULT");
            handleScannedBarcode(scanResultStr);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is this activity's own request; the others were asked for the shown fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if(requestCode != 100 && fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void handleScannedBarcode(String value) {
        // Keeps only ASCII letters, digits and spaces before the lookup. For example, "AB-12/3 x"
        // becomes "AB123 x". A value that becomes empty returns null and ends with the not-found
        // snackbar.
        Task.callInBackground(()-> {
            String cleanValue = value.replaceAll("[^A-Za-z0-9 ]", "");
            if(cleanValue.isEmpty()) return null;
            UserBLL taskLocator = new UserBLL(MainActivity.this, account);
            return taskLocator.findStructureIdentificationByBarcode(cleanValue);
        }).continueWith(result-> {
            if(result.isFaulted()) {
                Log.e("MainActivity", "Error searching for barcode: " + result.getError().getMessage());
                if(result.getError() != null) {
                    AppTools.logError(result.getError());
                }
                MainActivity.this.showStatusSnackbar(navigationView, "Error searching for barcode",
                        true, Snackbar.LENGTH_SHORT);
                return null;
            }
            if(result.getResult() != null) {
                Log.i("MainActivity", "Found barcode match!");
                // The matched structure's id drives a route search. The search looks only at
                // permanent routes when the permanent routes section is showing.
                final int structureID = result.getResult().getStructureID();
                // Captured before the asynchronous search, so a section change while it runs does
                // not alter which list was searched or how the result opens.
                final boolean searchPermanentRoutes = currentNavSection == 1;
                RouteSearchTask task = new RouteSearchTask(
                        MainActivity.this, account, structureID, searchPermanentRoutes
                );
                task.execute().continueWith(taskResult-> {
                   if(taskResult.isFaulted()) {
                       if(taskResult.getError() != null) {
                           Log.e("MainActivity", "Error searching for matching route: " + taskResult.getError().getMessage());
                           AppTools.logError(taskResult.getError());
                       }
                       MainActivity.this.showStatusSnackbar(navigationView, "Error searching for matching route",
                               true, Snackbar.LENGTH_SHORT);
                       return null;
                   }

                   // Only the first matching route is opened. An empty or null result leaves the
                   // screen unchanged without any message.
                   if(taskResult.getResult() != null && taskResult.getResult().routes != null && taskResult.getResult().routes.size() > 0) {
                       RoutesListItem routeItem = taskResult.getResult().routes.get(0);
                       if(searchPermanentRoutes) {
                           MainActivity.this.onRouteSelected(routeItem, structureID);
                       }
                       else {
                           MainActivity.this.onRouteClicked(routeItem, structureID);
                       }
                   }

                   return null;
               }, Task.UI_THREAD_EXECUTOR);
            }
            else {
                Log.i("MainActivity", "Barcode match not found!");
                MainActivity.this.showSnackbar(navigationView, "Match not found for scanned barcode!",
                        Snackbar.LENGTH_LONG);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Section 0 is the root, so back leaves through the default behaviour. Sections 1–6 return
        // to menu position 0, and section 9 returns to position 2.
        switch (currentNavSection) {
            case 0:
                super.onBackPressed();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                selectNavigationItem(0);
                break;
            case 7:
                // getIsPermanent() is a Boolean and can be null. Null counts as not permanent, so
                // that route goes back to the ordinary routes list.
                if(currentRoutesListItem != null &&
                        currentRoutesListItem.getIsPermanent() != null && currentRoutesListItem.getIsPermanent()) {
                    selectNavigationItem(1);
                }
                else {
                    selectNavigationItem(0);
                }
                break;
            case 8:
                // The section is set to 7 before reopening, so a further back press returns to the
                // route list. structureId is passed as null on this path.
                currentNavSection = 7;
                onRouteClicked(currentRoutesListItem, null);
                break;
            case 9:
                selectNavigationItem(2);
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        // Each return to the screen reloads user data, which also re-checks expiry, then recounts
        // crash reports, checks free space and checks the device year.
        super.onResume();
        handleUpdateUserData();
        handleErrorReported();
        checkStorageSpace();
        toggleLegacyBanner();
    }

    public final void checkStorageSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free space on the external storage root is the block size times the available block
        // count, converted to whole megabytes by integer division. For example, 4096-byte blocks ×
        // 12,000 free = 49,152,000 bytes, which gives 46 MB. That is at most 50, so the warning
        // shows, and it shows again on every resume while space stays this low.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        long megAvailable = bytesAvailable / (1024 * 1024);

        long lowSpaceLimitMb = 50L;

        if(megAvailable <= lowSpaceLimitMb) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(R.drawable.ic_disc_full_black_24dp)
                    .setTitle("Low storage space")
                    .setMessage("Your device is running dangerously low on space. This may cause the application " +
                            "to stop working properly. Please take appropriate actions to increase the amount " +
                            "of free space.")
                    .setPositiveButton("Dismiss", (dialog, which) -> dialog.dismiss())
                    .create().show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Optional entries are written only when set, matching the containsKey checks in onCreate.
        // userData is written even when null. The superclass call comes last, after all entries
        // are in place.
        outState.putInt(EXTRA_CURRENT_DRAWER_ITEM, currentNavSection);
        outState.putParcelable(EXTRA_CURRENT_USER, account);
        outState.putParcelable(EXTRA_USER_DATA, userData);
        if(capturedImagePath != null && !capturedImagePath.isEmpty()) {
            outState.putString(ARG_CAPTURED_IMAGE_PATH, capturedImagePath);
        }
        outState.putInt(ARG_IMG_ITEM_INDEX, currentImageIndex);
        if(currentRoutesListItem != null) {
            outState.putParcelable(ARG_CURRENT_ROUTES_LIST_ITEM, currentRoutesListItem);
        }
        if(currentRouteDetailsItem != null) {
            outState.putParcelable(ARG_CURRENT_ROUTE_DETAILS_ITEM, currentRouteDetailsItem);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Updates the information in the profile section of the navigation drawer
     */
    public final void updateProfileHeader() {
        // Returns early if the header views are not bound or no user data has loaded yet.
        if(profileImage == null || userData == null) {
            return;
        }

        // A non-empty photo byte array is decoded and shown; a null or empty one shows the grey
        // placeholder instead.
        if(userData.getUserPhoto() != null && userData.getUserPhoto().length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(userData.getUserPhoto(),
                    0, userData.getUserPhoto().length);
            profileImage.setImageBitmap(bitmap);
        }
        else {
            profileImage.setImageResource(R.drawable.ic_person_grey_200);
        }

        if(nameText != null) {
            nameText.setText(userData.getName());
        }

        if(usernameText != null) {
            usernameText.setText(account.getUsername());
        }

    }

    public final void hideCard(CardView card) {
        card.setVisibility(View.GONE);
    }

    /**
     * Persists the month-notice dismissal, so checkAccountExpiry stops showing the orange card
     * while 15–29 days remain.
     */
    public final void dismissExpiryCard() {
        getActivityHelper().setMonthExpiryNoticeDismissed(true);
        hideCard(licenseOrangeCard);
    }

    /**
     * Persists the two-week dismissal, which covers 6–14 days. The same orange card is hidden,
     * since both notices share it.
     */
    public final void dismissOrangeLicenseCard() {
        getActivityHelper().setTwoWeeksExpiryNoticeDismissed(true);
        hideCard(licenseOrangeCard);
    }

    public final void fadeInCard(final CardView card) {
        // Alpha starts at 0 before the view becomes visible, so the card does not flash at full
        // opacity. It then fades to 1 after 500 ms over longAnimTime. Clearing the listener drops
        // any listener left on this view's reused animator.
        card.setAlpha(0f);
        card.setVisibility(View.VISIBLE);

        card.animate()
             .alpha(1f)
            .setStartDelay(500)
             .setDuration(longAnimTime)
             .setListener(null);
    }

    public final void checkAccountExpiry() {
        if (userData != null && userData.getExpiaryDate() != null) {
            // ChronoUnit.DAYS counts whole 24-hour periods and drops the remainder. An expiry 20
            // days and 3 hours away gives 20 (month notice), 14 days and 23 hours gives 14
            // (two-week notice), and 5.9 days gives 5 (red card). A date only a few hours past
            // still gives 0 and shows red. At 30 or more days, or more than a day past, the last
            // branch resets both flags and hides both cards.
            long daysBetween = ChronoUnit.DAYS.between(Calendar.getInstance().getTime().toInstant(), userData.getExpiaryDate().toInstant());
            Log.i("MainActivity", "Account expiration in days: " + daysBetween);
            // Uses strict bounds, so exactly 30 days shows nothing and exactly 14 days falls to
            // the two-week branch.
            if (daysBetween > 14 && daysBetween < 30) {
                // orange: if dismissed, won't check again
                if (!getActivityHelper().isMonthExpiryNoticeDismissed()) {
                    // Show notification card for user to dismiss
                    expiryMessageText.setText(getString(R.string.your_account_expires_on_date, DateUtils.formatDateWithPattern(userData.getExpiaryDate(), "dd-MMM-yyyy")));
                    // The dismiss button is rebound on each check, so it always clears the flag of
                    // the notice currently shown.
                    dismissExpiryButton.setOnClickListener(view -> dismissExpiryCard());
                    licenseRedCard.setVisibility(View.GONE);
                    fadeInCard(licenseOrangeCard);

                }
            } else if (daysBetween > 5 && daysBetween <= 14) {
                // orange: if dismissed, won't check again
                if (!getActivityHelper().isTwoWeeksExpiryNoticeDismissed()) {
                    // Show notification card for user to dismiss
                    expiryMessageText.setText(getString(R.string.your_account_expires_in_less_than_two_weeks, DateUtils.formatDateWithPattern(userData.getExpiaryDate(), "dd-MMM-yyyy")));
                    dismissExpiryButton.setOnClickListener(view -> dismissOrangeLicenseCard());
                    licenseRedCard.setVisibility(View.GONE);
                    fadeInCard(licenseOrangeCard);

                }
            } else if (daysBetween >= 0 && daysBetween <= 5) {
                // Red card doesn't get interacted with
                expiryMessageRedText.setText(getString(R.string.your_account_expires_in_days, String.valueOf(daysBetween)));
                licenseOrangeCard.setVisibility(View.GONE);
                fadeInCard(licenseRedCard);

            } else {
                getActivityHelper().setMonthExpiryNoticeDismissed(false);
                getActivityHelper().setTwoWeeksExpiryNoticeDismissed(false);
                licenseOrangeCard.setVisibility(View.GONE);
                licenseRedCard.setVisibility(View.GONE);
            }

            // If the expiration date removed
            if (userData.getExpiaryDate() == null && licenseOrangeCard.getVisibility() == View.VISIBLE) {
                // forget the message and clean
                getActivityHelper().setMonthExpiryNoticeDismissed(true);
                getActivityHelper().setTwoWeeksExpiryNoticeDismissed(true);
                licenseOrangeCard.setVisibility(View.GONE);
            }

            if (userData.getExpiaryDate() == null && licenseRedCard.getVisibility() == View.VISIBLE) {

                licenseRedCard.setVisibility(View.GONE);

            }
        } else {
            // forget the message and clean
            getActivityHelper().setMonthExpiryNoticeDismissed(false);
            getActivityHelper().setTwoWeeksExpiryNoticeDismissed(false);
            licenseOrangeCard.setVisibility(View.GONE);
            licenseRedCard.setVisibility(View.GONE);
        }
    }

    public final void toggleLegacyBanner() {
        // Show the wrong date warning when the device year is 2020 or earlier
        Calendar c = Calendar.getInstance();
        // Evaluated on every resume, so the card disappears on the next return once the device
        // clock is corrected.
        wrongDateCard.setVisibility (c.get(Calendar.YEAR) <= 2020 ? View.VISIBLE : View.GONE);
    }
}

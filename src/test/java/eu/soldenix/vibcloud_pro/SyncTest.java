/*
 * Each test starts the ReplacementServer and logs in the demo user without syncing, so the first
 * sync in a test starts from an empty local database. sync starts SyncService as the routes screen
 * does, runs it on the test thread, and returns the short names of the broadcasts it sent. The
 * assertions check those names, local counts and the rows or reports the server holds. Two tests
 * instead drive MainActivity and check the dialog or update offer it shows.
 */
package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.crash.SdkManager;
import app.sync.SaveValueTask;
import app.util.AppTools;
import app.util.StorageUtils;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.services.ErrorReportingService;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;
import stubs.server.ReplacementServer;

/** Two-way sync started as the routes screen starts it, and crash reports sent as the main screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private ReplacementServer server;
    private Application app;
    private AccountsModel account;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        account = TestSupport.loginAsDemoUser(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one sync as the routes screen starts it; gives the broadcast actions it sent. */
    private List<String> sync() {
        // Clearing first leaves only this sync's broadcasts in the list.
        shadowOf(app).clearBroadcastIntents();
        // Under Robolectric, startService only records the intent. onHandleIntent then runs the
        // whole sync before this method returns.
        app.startService(new Intent(app, SyncService.class).putExtra(SyncService.ARG_CURRENT_USER, account));
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SyncService.class, intent).create().get().onHandleIntent(intent);
        List<String> actions = new ArrayList<>();
        // The greedy pattern removes everything up to the last dot, so an action ending in
        // ".EndSync" becomes "EndSync". A broadcast with no action would throw here.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) actions.add(sent.getAction().replaceFirst(".*\\.", ""));
        return actions;
    }

    private long count(String sql, String... args) {
        // longForQuery returns the first column of the first row, so only single-value queries fit
        // here.
        return DatabaseUtils.longForQuery(new UserBLL(app, account).getDBHelper().getReadableDatabase(), sql, args);
    }

    @Test
    public void syncBringsSeedDataSendsLocalChangesThenHasNoChanges() throws Exception {
        assertTrue(sync().contains("EndSync"));
        assertEquals(2, count("SELECT COUNT(*) FROM route"));
        UserBLL bll = new UserBLL(app, account);
        RouteStructureParamListItem numeric = bll.getRouteStructureParamItemsList(1, 1).get(1);
        assertEquals(2, numeric.getParameterType());
        numeric.setNumericData(42f);
        numeric.setNumericCollectedOn(new Date());
        // waitForCompletion makes the value stored before the next sync gathers local changes.
        new SaveValueTask(app, account, numeric, numeric.getNumericValueId()).save().waitForCompletion();
        StructureModel structure = new StructureModel();
        structure.setClientID(1);
        structure.setDescription("Cooling fan");
        structure.setObjectType("E");
        // No id is set, so the structure is inserted locally and has to be sent by the next sync.
        bll.insertUpdateStructure(account, structure);

        // The sync writes its table files into its temp folder (which it removes), none beside it in the user's folder
        WatchService userFolder = FileSystems.getDefault().newWatchService();
        // The watch is registered before the sync, so creations during it are seen. poll waits up
        // to 5 seconds for the first batch of events.
        new File(StorageUtils.getBasePath(app, account.getUsername())).toPath().register(userFolder, StandardWatchEventKinds.ENTRY_CREATE);
        assertTrue(sync().contains("EndSync"));
        for (WatchEvent<?> created : userFolder.poll(5, TimeUnit.SECONDS).pollEvents()) assertFalse(created.context().toString().contains("table_"));
        userFolder.close();
        assertEquals(42, server.rows(TestSupport.DEMO_USER, "numericValue").get(0).path("NumericData").asDouble(), 0);
        // After the two seed structures, the server's third row is the one sent. Its server id
        // must now be on the local row, and exactly one row carries it.
        int serverId = server.rows(TestSupport.DEMO_USER, "structure").get(2).path("StructureID").asInt();
        assertEquals(1, count("SELECT COUNT(*) FROM structure WHERE StructureID = ? AND Description = ?", String.valueOf(serverId), "Cooling fan"));
        // A third sync with nothing changed locally or on the server reports EndSyncNoChanges.
        assertTrue(sync().contains("EndSyncNoChanges"));
        // A sync that ends early lets the device sleep again
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void damagedDownloadIsCaughtAndFetchedAgain() {
        server.damageNextDownload();
        assertTrue(sync().contains("EndSync"));
        // Getting the full routeParameters count after one damaged download shows the table was
        // fetched again within the same sync.
        assertEquals(9, count("SELECT COUNT(*) FROM routeParameters"));
    }

    @Test
    public void expiredAccountEndsTheSync() {
        // An expiry one millisecond in the past is enough to end the sync.
        server.setExpiry(TestSupport.DEMO_USER, System.currentTimeMillis() - 1);
        assertTrue(sync().contains("AccountExpired"));
    }

    @Test
    public void crashReportIsSentFromTheMainScreenThenGone() throws Exception {
        // The user name is set before the error is logged. The report is then read from that
        // user's errors directory, and listFiles()[0] expects at least one file there.
        SdkManager.setString("user", account.getUsername());
        AppTools.logError(new IllegalStateException("Test crash"));
        File report = StorageUtils.getErrorsDirectory(app, account.getUsername()).listFiles()[0];
        Intent start = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_CURRENT_USER, account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        assertEquals("1", ((TextView) main.findViewById(R.id.tvNumReportedErrors)).getText().toString());
        main.findViewById(R.id.btnSendErrorReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The service is started after the dialog's button, possibly later, so the test waits
        // until an intent is recorded before running it directly.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(ErrorReportingService.class, intent).create().get().onHandleIntent(intent);
        assertTrue(server.reports(TestSupport.DEMO_USER).containsKey(report.getName()));
        // The report is found on the server under its file name, and the local file is removed
        // once it is sent.
        assertFalse(report.exists());
    }

    @Test
    public void passwordChangedOnTheServerShowsTheAuthenticationDialog() {
        MainActivity main = TestSupport.startMain().get();
        server.setPassword(TestSupport.DEMO_USER, "changed");
        main.findViewById(R.id.btnRefreshRoutes).performClick();
        TestSupport.runStartedSync();
        // The sync is rejected with the changed password, and the main screen shows an
        // authentication dialog naming the account.
        TestSupport.waitFor(() -> TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your account " + TestSupport.DEMO_USER + " cannot be authenticated!"));
    }

    @Test
    public void otherServerVersionOnTheMainScreenUpdatesThisApp() {
        // The version is set before the main screen starts, so the check made on its start sees
        // it. The snackbar action then opens the store page of this app's package.
        server.setApiVersion(74);
        MainActivity main = TestSupport.startMain().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.snackbar_action) != null);
        main.findViewById(R.id.snackbar_action).performClick();
        assertEquals("market://details?id=eu.soldenix.vibcloud_pro", shadowOf(main).getNextStartedActivity().getDataString());
    }
}

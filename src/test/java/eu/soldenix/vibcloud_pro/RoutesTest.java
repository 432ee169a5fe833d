/*
 * Each test starts the ReplacementServer, logs in the demo user, runs one sync and opens
 * MainActivity, so every test begins from the server's seed data in the local database. The server
 * is stopped after each test. Tests act on the screen through the TestSupport helpers. They then
 * check the screen, the fragment's in-memory route list, the stored rows read through UserBLL, and
 * for completion also the rows the server received from a later sync.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.routeRow;
import static eu.soldenix.vibcloud_pro.TestSupport.shown;
import static eu.soldenix.vibcloud_pro.TestSupport.texts;
import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;
import routes.RoutesFragment;
import stubs.server.ReplacementServer;

/** Route lists, completion, a route's structure and the barcode search, on the server's seed set after a sync. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    ReplacementServer server;
    AccountsModel account;
    MainActivity main;

    @Before
    public void openMain() throws Exception {
        // The server is started first because the sync in this method fetches its seed data from
        // it.
        server = TestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
        main = TestSupport.startMain().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The completion flag of the listed route, as the scheduled routes screen holds it. */
    Boolean listedAsComplete() {
        // The lookup reads index 1 of the list, not 0. If no fragment carries the tag "routes",
        // findFragmentByTag gives null and the call throws. The flag is a Boolean that may be
        // null, so callers that unbox it can throw while a change is still pending.
        return ((RoutesFragment) main.getSupportFragmentManager().findFragmentByTag("routes")).routes.get(1).getIsComplete();
    }

    @Test
    public void scheduledRoutesShowTheSeedRouteWithProgress() {
        // The scheduled list and the permanent list each show only their own route: this test
        // checks that the permanent one is absent, and the next test checks the reverse.
        assertFalse(shown(main, "Northfield Water Works", "Weekly pump house round", "0% (0/8)").contains("Motor vibration round"));
    }

    @Test
    public void permanentRoutesShowTheSeedRouteWithProgress() {
        // Navigation item 1 is the section whose texts, asserted next, are those of the permanent
        // route.
        main.selectNavigationItem(1);
        assertFalse(shown(main, "Motor vibration round", "0% (0/1)").contains("Weekly pump house round"));
    }

    @Test
    public void completingARouteMarksItsInspectionAndUndoingClearsIt() {
        shown(main, "Weekly pump house round");
        UserBLL bll = new UserBLL(main, account);
        // Completing goes through a confirmation dialog, and only its positive button applies the
        // change.
        routeRow(main, R.id.btnCompleteRoute).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the fragment's list and stored inspection 1 must report completion.
        // Boolean.TRUE.equals keeps a still-null flag from throwing during the wait.
        waitFor(() -> Boolean.TRUE.equals(listedAsComplete()) && bll.getAssignedInspection(1).getIsComplete());
        assertTrue(bll.getAssignedInspection(1).getCompletedBy() != null);
        // A second click undoes the completion with no dialog. Here the wait unboxes the flag
        // directly, so it relies on the flag being non-null after the first change.
        routeRow(main, R.id.btnCompleteRoute).performClick();
        waitFor(() -> !listedAsComplete() && !bll.getAssignedInspection(1).getIsComplete());
        assertEquals(null, bll.getAssignedInspection(1).getCompletedBy());
        main.findViewById(R.id.btnRefreshRoutes).performClick();
        // The refresh click only records the started service. Running onHandleIntent on the test
        // thread finishes the whole sync before the server rows are read.
        Intent sync = shadowOf(main).getNextStartedService();
        Robolectric.buildIntentService(SyncService.class, sync).create().get().onHandleIntent(sync);
        JsonNode sent = server.rows(TestSupport.DEMO_USER, "assignedInspection").get(0);
        // With asBoolean(true), a missing or non-boolean IsComplete counts as true and fails the
        // check, so only an explicit false passes.
        assertFalse(sent.path("IsComplete").asBoolean(true));
        assertTrue(sent.path("CompleteDate").isMissingNode() || sent.path("CompleteDate").isNull());
    }

    @Test
    public void tappingARouteShowsItsStructuresAndTasks() {
        shown(main, "Weekly pump house round");
        routeRow(main, R.id.routeCardView).performClick();
        shown(main, "Feed pump P-101", "Routine inspection", "Drive motor M-101", "Vibration measurement", "Parameters: 0/8");
    }

    @Test
    public void scannedBarcodeOpensTheRouteOfItsStructureOrSaysNotFound() {
        shown(main, "Weekly pump house round");
        // An unknown code only shows the not-found message. P101 then opens the route with its one
        // matching structure listed, and the navigation section is set to 7.
        scan("X-999");
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("Match not found for scanned barcode!"));
        scan("P101");
        assertFalse(shown(main, "Feed pump P-101", "Routine inspection").contains("Drive motor M-101"));
        assertEquals(7, main.currentNavSection);
    }

    /** Picks the scan action; the scanner's answer comes back as its activity result. */
    void scan(String barcode) {
        // clickMenuItem runs the activity's menu handler, which starts the scanner for a result.
        // receiveResult then hands the screen RESULT_OK with the code in the SCAN_RESULT extra,
        // where the screen reads it.
        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    @Test
    public void syncWithTheServerFailingEnablesTheButtonAgainAndSaysSo() {
        shown(main, "Weekly pump house round");
        // With the server's version answer unavailable, the sync fails before any data moves.
        server.setVersionUnavailable(true);
        View button = main.findViewById(R.id.btnRefreshRoutes);
        button.performClick();
        // The button stays disabled from the click until the failed sync reports back, and only
        // then is it enabled again beside the error text.
        assertFalse(button.isEnabled());
        TestSupport.runStartedSync();
        waitFor(() -> button.isEnabled() && texts(main.getWindow().getDecorView()).contains("Connection error, try again later!"));
    }
}

/*
 * Drives the dashboard from end to end. A ReplacementServer is started, the demo user is logged in
 * and synced, and MainActivity is opened on that account with the dashboard chosen from the
 * navigation drawer. The counter texts in the container are compared before and after one numeric
 * value is saved through SaveValueTask. Pausing and resuming the activity then makes the screen
 * show the new counts and chart bar. The server field is set inside the test and stopped after it.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.texts;
import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import app.reports.ReportsFragment;
import app.sync.SaveValueTask;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DashboardTest {
    /**
     * The application Robolectric supplies; it is the context for login, sync, the activity intent
     * and the UserBLL.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ReplacementServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dashboardShowsSeedCountsThenTheSavedValue() throws Exception {
        server = TestSupport.startServer();
        AccountsModel account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
        Intent start = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_CURRENT_USER, account);
        // setup() takes the activity through create, start and resume, so its drawer and container
        // exist before the menu action is performed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        View screen = main.get().getWindow().getDecorView();
        // The dashboard fills asynchronously, so the all-parameters counter is polled for before
        // the whole list of texts is compared.
        waitFor(() -> texts(screen).contains("0 / 9"));
        // Routes, tasks and parameters collected of all, then each structure's parameters
        assertEquals(List.of("0 / 2", "0 / 3", "0 / 9", "Feed pump P-101", "0 / 7", "Drive motor M-101", "0 / 2"),
                texts(main.get().findViewById(R.id.container)));

        UserBLL bll = new UserBLL(app, account);
        // Index 1 of the list returned for (1, 1) is the parameter whose numeric value gets saved.
        RouteStructureParamListItem numeric = bll.getRouteStructureParamItemsList(1, 1).get(1);
        numeric.setNumericData(42f);
        numeric.setNumericCollectedOn(new Date());
        // waitForCompletion blocks until the row is written, so the reload that follows can read
        // it.
        new SaveValueTask(app, account, numeric, numeric.getNumericValueId()).save().waitForCompletion();
        // The test relies on the resume to read the counts again; without it the screen would keep
        // the seed numbers.
        main.pause().resume();
        waitFor(() -> texts(screen).contains("1 / 9"));
        // Only the all-parameters counter and the first structure's counter move: 0 / 9 becomes 1
        // / 9 and 0 / 7 becomes 1 / 7, while the route, task and second structure counters stay at
        // 0.
        assertEquals(List.of("0 / 2", "0 / 3", "1 / 9", "Feed pump P-101", "1 / 7", "Drive motor M-101", "0 / 2"),
                texts(main.get().findViewById(R.id.container)));
        // One collection today in the per-day chart
        ReportsFragment reports = (ReportsFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The delta is 0, so the first bar's y value must be exactly 1.
        assertEquals(1f, reports.chart.getData().getDataSets().get(0).getEntries().get(0).getY(), 0);
    }
}

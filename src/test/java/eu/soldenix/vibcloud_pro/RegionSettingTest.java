/*
 * Checks how the region the login screen saves feeds RestMethods.getBaseUrl, UserBLL.getDBName and
 * StorageUtils.getBasePath. The defaults are checked before any region is chosen. A
 * ReplacementServer is then started and the Europe item is passed to the login screen's region
 * listener. After that the database name and folder carry the region while the base URL stays on
 * the local server.
 */
package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.rest.RestMethods;
import app.util.StorageUtils;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import stubs.server.ReplacementServer;

/** The region the login screen saves, as the server address, the user's database and folder read it. */
@RunWith(RobolectricTestRunner.class)
public class RegionSettingTest {

    @Test
    public void regionPickedAtLoginNamesDatabaseAndFolderWhileServerSettingKeepsTheAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountsModel user = new AccountsModel();
        user.setUsername("a.b@example.com");
        // Nothing saved: the main host, and no region in the database name
        assertEquals("https://main.example/api", RestMethods.getBaseUrl(app));
        // The dot and the at sign of the username become underscores, and with no region the
        // prefix before "_prod_" is empty.
        assertEquals("_prod_a_b_example_com.db", new UserBLL(app, user).getDBName());

        ReplacementServer server = TestSupport.startServer();
        try {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            // The listener is built on the login activity and given a RoboMenuItem with the Europe
            // id, as a click in the region menu would pass it.
            login.new RegionMenuItemClickListener().onMenuItemClick(new RoboMenuItem(R.id.menu_location_europe));
            assertEquals("Europe", login.regionButton.getText().toString());
            // Choosing Europe puts "eu" in front of the same database name.
            assertEquals("eu_prod_a_b_example_com.db", new UserBLL(app, user).getDBName());
            assertTrue(StorageUtils.getBasePath(app, user.getUsername()).endsWith("/EU/a_b_example_com"));
            // The base URL keeps the local server's port after the region changes.
            assertEquals("http://127.0.0.1:" + server.getPort() + "/api", RestMethods.getBaseUrl(app));
        } finally {
            server.stop();
        }
    }
}

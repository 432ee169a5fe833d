package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;
import tools.ToolsFragment;

//The about and tools pages, opened by their drawer items (the tools item is hidden) of the main screen the start opens
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {
    ReplacementServer server;
    MainActivity main;

    void openFromDrawer(int item) throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAsDemoUser(RuntimeEnvironment.getApplication());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aboutShowsVersionAndOpensEachLicenceText() throws Exception {
        openFromDrawer(R.id.nav_about);
        assertEquals("Inspection Rounds v.1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        LinearLayout entries = main.findViewById(R.id.llEntries);
        assertEquals(1 + 17, entries.getChildCount());
        for (int id = 0; id < 17; id++) {
            TextView entry = (TextView) entries.getChildAt(1 + id);
            entry.performClick();
            LicenseLongTextActivity text = Robolectric.buildActivity(LicenseLongTextActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(entry.getText().toString(), ((TextView) text.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(id > 1, "Acknowledgements".contentEquals(text.getTitle()));
            if (id == 0) assertEquals("License agreement", entry.getText().toString());
            if (id == 16) assertEquals("ZXing", entry.getText().toString());
        }
    }

    @Test
    public void toolsPageOpensFromTheDrawer() throws Exception {
        openFromDrawer(R.id.nav_tools);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ToolsFragment);
        assertEquals("Tools", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }
}

package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;
import tools.ToolsFragment;

//The tools page, opened by its (hidden) drawer item of the main screen the start opens
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void toolsPageOpensFromTheDrawer() throws Exception {
        ReplacementServer server = TestSupport.startServer();
        TestSupport.loginAsDemoUser(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tools, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ToolsFragment);
        assertEquals("Tools", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        server.stop();
    }
}

/*
 * Start command of the README (stubs/start): starts the replacement REST server and the app in its
 * host, Robolectric, from its launcher SplashActivity with the permissions granted, logs the server's
 * demo user in on the login screen, follows the screens the app opens, prints each screen's visible
 * texts and writes a PNG of each (and of the main screen's open drawer) to target/screens/. It runs the
 * SyncService the app starts, as a device does.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import eu.soldenix.vibcloud_pro.LoginActivity;
import eu.soldenix.vibcloud_pro.MainActivity;
import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.SplashActivity;
import eu.soldenix.vibcloud_pro.TestSupport;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = TestSupport.startServer();
        // The host's storage reports free space as a device does (Robolectric's default is none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        System.out.println("Replacement REST server on http://127.0.0.1:" + server.getPort() + "/api");
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("eu.soldenix.vibcloud_pro", SplashActivity.class.getName());
        for (int screen = 1; next != null; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // The host's part: Robolectric records a service the app starts without running it, so the runner runs it
            if (shadowOf(activity).peekNextStartedService() != null) TestSupport.runStartedSync();
            next = settle(activity);
            show(activity, screen + "-" + activity.getClass().getSimpleName());
            if (activity instanceof MainActivity) {
                // The drawer as the user opens it: its header shows the user's data
                ((MainActivity) activity).drawerLayout.openDrawer(GravityCompat.START, false);
                settle(activity);
                show(activity, screen + "-MainActivity-drawer");
            }
            if (next == null && activity instanceof LoginActivity) {
                System.out.println("Logging in as " + TestSupport.DEMO_USER);
                ((EditText) activity.findViewById(R.id.etUsername)).setText(TestSupport.DEMO_USER);
                ((EditText) activity.findViewById(R.id.etPassword)).setText(TestSupport.DEMO_PASSWORD);
                activity.findViewById(R.id.btnLogin).performClick();
                next = settle(activity);
            }
        }
        server.stop();
    }

    /** Runs the app's tasks until the screen opens another one, or for 3 s; returns the one opened. */
    static Intent settle(Activity activity) {
        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || System.currentTimeMillis() > end);
        return next[0];
    }

    static void show(Activity activity, String screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen " + screen);
        for (String text : TestSupport.texts(decor)) System.out.println("    " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("    Dialog: " + TestSupport.texts(dialog.getWindow().getDecorView()));
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", screen + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    -> " + file);
    }
}

package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import app.helpers.ActivityHelper;
import app.sync.LoginRequest;
import bolts.Task;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;
import stubs.server.ReplacementServer;

/** Shared test setup: the replacement server, the demo user, waiting on the app's tasks. */
public final class TestSupport {
    public static final String DEMO_USER = "inspector@example.com";
    public static final String DEMO_PASSWORD = "secret";

    /** Starts the replacement server on a free port and points the app's server URL setting at it. */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = new ReplacementServer(0, new File("stubs/server/data"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        new ActivityHelper(app).setServerUrl("http://127.0.0.1:" + server.getPort() + "/api");
        // Grants every permission the manifest asks for, as a user accepting the prompts does
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        return server;
    }

    /**
     * Logs the demo user in as the login screen does; the account (with AccountInfo) stays stored, so the start
     * opens MainActivity, whose first sync brings the user's data.
     */
    public static AccountsModel loginAsDemoUser(Context context) throws Exception {
        LoginRequest request = new LoginRequest(context, DEMO_USER, DEMO_PASSWORD, "");
        request.setRememberLogin(true);
        assertEquals(0, request.execute().getCode());
        return new ActivityHelper(context).getCurrentAccount();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app's bolts background tasks have ended and the main looper has run what they posted. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        waitFor(() -> {
            LockSupport.parkNanos(10_000_000L); // a task the looper has just started is running by then
            return pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * A camera app for ACTION_IMAGE_CAPTURE, Picasso's provider (the app's start creates it on a device) and,
     * as on a device, the public Pictures folder inside external storage (FileProvider's root).
     */
    public static void installCamera(Context context) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Robolectric.setupContentProvider(PicassoProvider.class);
        forgetFileProviderRoots();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** FileProvider keeps the folder roots it read first, while each test has folders of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs one two-way sync of the account, as the routes screen starts it. */
    public static void sync(Context context, AccountsModel account) {
        runSync(new Intent(context, SyncService.class).putExtra(SyncService.ARG_CURRENT_USER, account));
    }

    /** The host's part: Robolectric records the SyncService the app started without running it; this runs it. */
    public static void runStartedSync() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        runSync(intent);
    }

    static void runSync(Intent intent) {
        Robolectric.buildIntentService(SyncService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Starts the app as the launcher does: SplashActivity, then the MainActivity it opens, with its first sync. */
    public static ActivityController<MainActivity> startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        runStartedSync();
        return main;
    }

    /** Picks an item of the main screen's drawer. */
    public static void openFromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the main screen shows all the texts, then returns what it shows. */
    public static List<String> shown(MainActivity main, String... expected) {
        waitFor(() -> texts(main.findViewById(R.id.container)).containsAll(Arrays.asList(expected)));
        return texts(main.findViewById(R.id.container));
    }

    /** A view of the first route row (below its client's row) of the routes list. */
    public static View routeRow(MainActivity main, int viewId) {
        return ((RecyclerView) main.findViewById(R.id.rvRoutes)).findViewHolderForAdapterPosition(1).itemView.findViewById(viewId);
    }
}

package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.helpers.ActivityHelper;
import app.sync.LoginRequest;
import app.sync.UserDataSyncTask;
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
     * Logs the demo user in as the login screen does and stores the user's data as the remembered-login
     * refresh does; the account (with AccountInfo) stays stored, so the start opens MainActivity.
     */
    public static AccountsModel loginAsDemoUser(Context context) throws Exception {
        LoginRequest request = new LoginRequest(context, DEMO_USER, DEMO_PASSWORD, "");
        request.setRememberLogin(true);
        assertEquals(0, request.execute().getCode());
        AccountsModel account = new ActivityHelper(context).getCurrentAccount();
        Task<?> userData = new UserDataSyncTask(context, account).syncUserData();
        userData.waitForCompletion();
        assertTrue(userData.getResult() != null);
        return account;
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
        Intent intent = new Intent(context, SyncService.class).putExtra(SyncService.ARG_CURRENT_USER, account);
        Robolectric.buildIntentService(SyncService.class, intent).create().get().onHandleIntent(intent);
    }
}

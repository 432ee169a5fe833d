/*
 * Covers the start and login flow against a ReplacementServer that is started before each test and
 * stopped after it. Static helpers start SplashActivity and return the next activity it launches,
 * fill in and submit LoginActivity, and poll the screen texts for a message. The tests cover
 * starting with and without a saved account, the permission prompt, right and wrong credentials,
 * the server's reply for an expired account, an API version mismatch and empty fields. They also
 * cover the data loaded after login, an expiry date in the past and an unreachable server.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.texts;
import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ActivityHelper;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher and returns the screen it opens next. */
    static String startApp() {
        // The splash starts its next screen asynchronously, so the started intent is polled for.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Fills in both fields and clicks login, then returns at once; callers wait for the outcome
     * themselves.
     */
    static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    static void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void startWithoutAccountOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startApp());
    }

    @Test
    public void answeredPermissionPromptOpensLoginOnce() {
        // Denying BLUETOOTH_SCAN makes the splash ask for permissions during setup, so a request
        // is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The prompt pauses the screen; the user allows and the screen resumes after the answer
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        splash.pause();
        // A new int array holds zeros, and 0 equals PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        splash.resume();
        TestSupport.settle();
        List<String> opened = new ArrayList<>();
        // All started intents are drained; after both the answer and the resume, LoginActivity
        // must appear exactly once.
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            // Intents with no component are skipped, so only explicit activity starts are counted.
            if (next.getComponent() != null) opened.add(next.getComponent().getClassName());
        }
        assertEquals(List.of(LoginActivity.class.getName()), opened);
    }

    @Test
    public void rightLoginOpensMainAndRestartGoesStraightThere() {
        LoginActivity login = login(TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The saved account must be the demo user, which is what makes the next start go straight
        // to MainActivity.
        assertEquals(TestSupport.DEMO_USER, new ActivityHelper(login).getCurrentAccount().getUsername());
        assertEquals(MainActivity.class.getName(), startApp());
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() {
        LoginActivity login = login(TestSupport.DEMO_USER, "wrong");
        waitForText(login, "Error logging in: " + login.getString(R.string.message_wrong_credentials));
    }

    @Test
    public void expiredAccountStaysOnLoginWithServerMessage() {
        LoginActivity login = login("expired@example.com", "secret");
        waitForText(login, "Error logging in: The account expired on 2020-01-31.");
        // null means no activity was started from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otherServerVersionShowsUpdateNotice() {
        // Setting the server's API version to 76 makes it differ from the app's; the notice must
        // appear on start, with no login tap.
        server.setApiVersion(76);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitForText(login, login.getString(R.string.new_version_please_update));
    }

    @Test
    public void emptyFieldIsRejected() {
        login(TestSupport.DEMO_USER, "");
        // An empty password is rejected with a toast.
        assertEquals("Please fill all credentials!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginBringsRoutesAndUserDataWithoutATapAndTheProfileOpens() {
        LoginActivity login = login(TestSupport.DEMO_USER, TestSupport.DEMO_PASSWORD);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        MainActivity main = start.get();
        // The sync MainActivity started is run so the routes and user data appear without any tap.
        TestSupport.runStartedSync();
        TestSupport.shown(main, "Weekly pump house round");
        waitFor(() -> texts(main.navigationView.getHeaderView(0)).containsAll(List.of("Ida Inspector", TestSupport.DEMO_USER)));
        main.profileImage.performClick();
        waitForText(Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "+44 20 7946 0001");
        start.recreate();
        // After recreate no further service may be started, so the sync is not started again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void expiryDatePastShowsNoExpiryCard() throws Exception {
        AccountsModel account = TestSupport.loginAsDemoUser(RuntimeEnvironment.getApplication());
        TestSupport.sync(RuntimeEnvironment.getApplication(), account);
        // Days pass after the last sync: the stored expiry date is 3 days ago
        new UserBLL(RuntimeEnvironment.getApplication(), account).getDBHelper().getWritableDatabase().execSQL(
                "UPDATE userData SET ExpiaryDate = ?", new Object[]{System.currentTimeMillis() - 3 * 86400000L});
        MainActivity main = TestSupport.startMain().get();
        waitFor(() -> main.userData != null);
        TestSupport.settle();
        // With the expiry date past, both licence cards stay GONE once userData has loaded and
        // pending work has settled.
        assertEquals(View.GONE, main.licenseRedCard.getVisibility());
        assertEquals(View.GONE, main.licenseOrangeCard.getVisibility());
    }

    @Test
    public void stoppedServerShowsRetryDialog() {
        // Stopping the server first makes the login screen's start-up request fail, so it shows a
        // dialog with retry and cancel.
        server.stop();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(login.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }
}

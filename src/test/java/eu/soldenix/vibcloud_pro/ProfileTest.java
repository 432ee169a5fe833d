/*
 * Opens ProfileActivity as a user does. A ReplacementServer is started, the demo user logged in,
 * MainActivity started and its drawer header photo clicked, and the started intent is used to
 * build the profile screen. One test renames the user through the change-name dialog and checks
 * both the server's userData row and the local user data. The other logs out and checks that the
 * saved account is gone and that LoginActivity is started.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.helpers.ActivityHelper;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    ReplacementServer server;
    AccountsModel account;
    ProfileActivity profile;

    /** Logs in, starts the app into the main screen and opens the profile from the drawer header photo. */
    @Before
    public void openProfile() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(RuntimeEnvironment.getApplication());
        MainActivity main = TestSupport.startMain().get();
        // The photo is clicked only once MainActivity has loaded userData.
        waitFor(() -> main.userData != null);
        main.profileImage.performClick();
        profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void changingTheNameReachesServerAndLocalData() {
        profile.findViewById(R.id.fabChangeName).performClick();
        // The dialog appears asynchronously; its input field must exist before text is typed.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etInput) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText("Ida Renamed");
        dialog.findViewById(R.id.btnChange).performClick();
        // The dialog closing marks the end of the rename; both copies are read only after that.
        waitFor(() -> !dialog.isShowing());
        // The first userData row stored on the server for the demo user must hold the new Name.
        assertEquals("Ida Renamed", server.rows(TestSupport.DEMO_USER, "userData").get(0).path("Name").getTextValue());
        assertEquals("Ida Renamed", new UserBLL(profile, account).getUserDataForAccount(account.getId()).getName());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() {
        profile.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account is cleared asynchronously, so it is polled for before the started intent is
        // checked.
        waitFor(() -> new ActivityHelper(profile).getCurrentAccount() == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}

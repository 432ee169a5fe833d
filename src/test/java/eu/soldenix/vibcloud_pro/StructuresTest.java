/*
 * Each test starts the ReplacementServer, logs in, runs one sync on the test thread, and opens the
 * asset register from the main screen's drawer through its only client. The setup waits until the
 * two seed structures are listed. Tests edit and add structures in StructureEditActivity, and fill
 * identification data in StructureIdentificationActivity, checking what is stored through UserBLL.
 * open and stored share the register's row order: 0 and 1 are the seed structures, and 2 is one a
 * test adds. Most steps end in waitFor because the screens load and save off the click.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureModel;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StructuresTest {
    ReplacementServer server;
    Context context = RuntimeEnvironment.getApplication();
    AccountsModel account;
    ActivityController<AssetRegisterActivity> register;
    ListView structures;

    @Before
    public void openAssetRegisterFromDrawer() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(context);
        Intent sync = new Intent(context, SyncService.class).putExtra(SyncService.ARG_CURRENT_USER, account);
        // Running onHandleIntent directly finishes the sync before the main screen is built, so
        // the client list already has data.
        Robolectric.buildIntentService(SyncService.class, sync).create().get().onHandleIntent(sync);
        Intent start = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_CURRENT_USER, account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_structure, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView clients = main.findViewById(R.id.lvClients);
        waitFor(() -> clients.getCount() == 1);
        // The client label carries the client's structure count, 2 after the seed sync.
        assertEquals("Northfield Water Works (2 structures)", clients.getItemAtPosition(0));
        // The item click passes a null view, so the list's listener must only use the position.
        clients.performItemClick(null, 0, 0);
        register = Robolectric.buildActivity(AssetRegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        structures = register.get().findViewById(R.id.lvStructures);
        waitFor(() -> structures.getCount() == 2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a structure of the register, picks Edit (0) or Identify (1) and returns the screen opened. */
    <T extends Activity> T open(int row, int action, Class<T> screen) {
        structures.performItemClick(null, row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        return Robolectric.buildActivity(screen, shadowOf(register.get()).getNextStartedActivity()).setup().get();
    }

    StructureModel stored(int row) {
        // The list for client 1 follows the register's order, so row 2 is the structure a test
        // adds.
        return new UserBLL(context, account).getStructureForClient(1, null).get(row);
    }

    @Test
    public void structuresListedAndEditKept() {
        // The label puts a parenthesised code before the description. The added "Cooling fan" has
        // none, so its label is the bare description.
        assertEquals("(P-101) Feed pump P-101", structures.getItemAtPosition(0));
        StructureEditActivity form = open(0, 0, StructureEditActivity.class);
        // structureData is loaded after the form opens, so fields are only set once it is present.
        waitFor(() -> form.structureData != null);
        assertEquals(1, form.assetClassSpinner.getSelectedItemId());
        form.descriptionInput.setText("Feed pump, rebuilt");
        form.saveButton.performClick();
        waitFor(form::isFinishing);
        assertEquals("Feed pump, rebuilt", stored(0).getDescription());
        // Pausing and resuming makes the register reload its list, and the wait covers that
        // reload.
        register.pause().resume();
        waitFor(() -> "(P-101) Feed pump, rebuilt".equals(structures.getItemAtPosition(0)));
    }

    @Test
    public void newStructureNeedsDescriptionGetsNegativeIdAndIsDeleted() {
        register.get().findViewById(R.id.btnAddStructure).performClick();
        StructureEditActivity form = Robolectric.buildActivity(StructureEditActivity.class,
                shadowOf(register.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> form.structureData != null);
        form.saveButton.performClick();
        // An empty description stops the save with this alert, and the form stays open.
        assertEquals("Please enter the Description", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(form.isFinishing());
        form.descriptionInput.setText("Cooling fan");
        form.saveButton.performClick();
        waitFor(form::isFinishing);
        // The first structure added locally gets id -1. SyncTest shows a sync replacing such an id
        // with the server's.
        assertEquals(-1, stored(2).getStructureID());
        register.pause().resume();
        waitFor(() -> structures.getCount() == 3 && "Cooling fan".equals(structures.getItemAtPosition(2)));
        StructureEditActivity edit = open(2, 0, StructureEditActivity.class);
        assertEquals(View.VISIBLE, edit.deleteButton.getVisibility());
        edit.deleteButton.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        assertEquals(2, new UserBLL(context, account).getStructureForClient(1, null).size());
    }

    @Test
    public void identificationSavesBarcodeGpsRpmAndNameplate() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and the camera installed before the screen opens. The
        // location request and the capture intent are started from this screen later.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.installCamera(context);
        // Row 1 is the structure with id 2, whose identification holds barcode M101.
        StructureIdentificationActivity screen = open(1, 1, StructureIdentificationActivity.class);
        // suppressUpdates turns false once the stored values are in the fields. Edits before that
        // would not show the screen's own saves.
        waitFor(() -> !screen.suppressUpdates);
        assertEquals("M101", screen.barcodeEdit.getText().toString());
        UserBLL bll = new UserBLL(context, account);
        // The screen's text watchers save what it shows, the loaded barcode and RPM too: the scan and each read of
        // the stored row wait until those saves have ended, as a user's next step comes after them
        Supplier<StructureIdentificationModel> saved = () -> {
            TestSupport.settle();
            return bll.getStructureIdentificationData(2).identification;
        };
        // Settling first lets the saves fired by loading the barcode and RPM end before the scan's
        // save starts.
        TestSupport.settle();
        screen.findViewById(R.id.btnScanBarcode).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "M101-B"));
        waitFor(() -> "M101-B".equals(saved.get().getBarcode()));
        screen.findViewById(R.id.btnGetGPSCoordinates).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(13.25);
        fix.setAltitude(120);
        // simulateLocation hands the fix to the registered listener. Exact double comparisons hold
        // because the saved values are the ones set on the fix.
        shadowOf(locations).simulateLocation(fix);
        waitFor(() -> saved.get().getLatitude() == 45.5 && saved.get().getAltitude() == 120);
        screen.rpmEdit.setText("2950");
        waitFor(() -> saved.get().getRPM() == 2950);
        screen.findViewById(R.id.btnCaptureNameplate).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The capture intent only records the request, so the test writes the photo to
        // nameplatePath itself, as a camera would. It then returns RESULT_OK with no data, and the
        // screen takes the file from that path.
        try (FileOutputStream out = new FileOutputStream(screen.nameplatePath)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // nStructure is the stored nameplate record, and its FileContent holds the path of the
        // image file.
        waitFor(() -> bll.getStructureIdentificationData(2).nStructure != null);
        StructureDataModel nameplate = bll.getStructureIdentificationData(2).nStructure;
        assertTrue(new File(nameplate.getFileContent()).exists());

        screen.findViewById(R.id.btnDeleteNameplate).performClick();
        // Deleting the nameplate clears the identification's link and removes its structureData
        // row.
        waitFor(() -> saved.get().getNStructureDataID() == null);
        assertEquals(0, DatabaseUtils.queryNumEntries(bll.getDBHelper().getReadableDatabase(), "structureData",
                "StructureDataID=?", new String[]{String.valueOf(nameplate.getStructureDataID())}));
    }

    @Test
    public void scanForAStructureWithoutIdentificationWritesOneRow() throws Exception {
        // The structure has id -1 and no identification row, so the scan's save has to insert one.
        register.get().findViewById(R.id.btnAddStructure).performClick();
        StructureEditActivity form = Robolectric.buildActivity(StructureEditActivity.class,
                shadowOf(register.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> form.structureData != null);
        form.descriptionInput.setText("Cooling fan");
        form.saveButton.performClick();
        waitFor(form::isFinishing);
        register.pause().resume();
        waitFor(() -> structures.getCount() == 3);
        StructureIdentificationActivity screen = open(2, 1, StructureIdentificationActivity.class);
        waitFor(() -> !screen.suppressUpdates);
        TestSupport.settle();
        screen.findViewById(R.id.btnScanBarcode).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "F-1"));
        // The scan's save ends before the main thread runs what the screen queued meanwhile, then all settles
        SQLiteDatabase db = new UserBLL(context, account).getDBHelper().getReadableDatabase();
        // Polling gives up after 2000 rounds of 10 ms, about 20 seconds, if the scan's save never
        // writes the row.
        for (int i = 0; i < 2000 && DatabaseUtils.queryNumEntries(db, "structureIdentification", "StructureID=-1") == 0; i++) Thread.sleep(10);
        TestSupport.settle();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "structureIdentification", "StructureID=-1"));
        // A zero difference between LastEditedOn and CreatedOn means the row was not updated after
        // its insert. The work queued on the main thread during the scan did not write it a second
        // time.
        assertEquals("written once", 0, DatabaseUtils.longForQuery(db,
                "SELECT LastEditedOn - CreatedOn FROM structureIdentification WHERE StructureID=-1", null));
    }
}

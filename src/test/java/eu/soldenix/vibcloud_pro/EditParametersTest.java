/*
 * Exercises the parameter pages of EditParametersActivity against data synced from a
 * ReplacementServer. Before each test the server is started and the demo user logged in and
 * synced. open() goes through MainActivity's route and task lists to capture the intent that
 * starts the pager, and page() picks a page from the pager's drawer list. Values entered on each
 * page are checked by polling the user's database with value(), then the pager is rebuilt to prove
 * they load back. The controller field is set by open() and read by page(), so open must run first
 * in each test.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import app.parameter.DateParameterFragment;
import app.parameter.GpsParameterFragment;
import app.parameter.ImageParameterFragment;
import app.parameter.NumericParameterFragment;
import app.parameter.ParameterFragment;
import app.parameter.ResponseParameterFragment;
import app.parameter.SignatureParameterFragment;
import app.parameter.TextParameterFragment;
import app.parameter.VibParameterFragment;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import stubs.server.ReplacementServer;

/** The data-entry pager of a route task, opened as MainActivity opens it from a task row. */
@RunWith(RobolectricTestRunner.class)
public class EditParametersTest {
    ReplacementServer server;
    Context context = RuntimeEnvironment.getApplication();
    AccountsModel account;
    /**
     * Controller of the most recently opened pager; each open() call replaces it.
     */
    ActivityController<EditParametersActivity> controller;

    @Before
    public void syncDemoUser() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(context);
        TestSupport.sync(context, account);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a row of the first route's structures and tasks in MainActivity and opens the pager it starts. */
    EditParametersActivity open(int row) {
        // The account extra is the one synced in @Before, so the lists show the synced routes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_CURRENT_USER, account)).setup().get();
        RecyclerView routes = main.findViewById(R.id.rvRoutes);
        // The route list fills asynchronously, so the holder at position 1 is polled for before
        // its card is clicked.
        waitFor(() -> routes.findViewHolderForAdapterPosition(1) != null);
        routes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.routeCardView).performClick();
        // One-element arrays let the lambdas given to waitFor store what they find, since lambdas
        // may only capture effectively final locals.
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> (rows[0] = main.findViewById(R.id.rvRouteStructure)) != null && rows[0].findViewHolderForAdapterPosition(row) != null);
        rows[0].findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cardTask).performClick();
        Intent[] edit = new Intent[1];
        waitFor(() -> (edit[0] = shadowOf(main).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(EditParametersActivity.class, edit[0]).setup();
        // No page is picked until pagerAdapter is non-null.
        waitFor(() -> controller.get().pagerAdapter != null);
        return controller.get();
    }

    /** Picks the parameter in the drawer list and returns its page. */
    @SuppressWarnings("unchecked")
    <T extends ParameterFragment> T page(int position) {
        EditParametersActivity activity = controller.get();
        // Opening the drawer and scrolling to the row make its view holder exist; idling the main
        // looper runs the layout and then the click's page change.
        activity.drawerToggleButton.performClick();
        activity.navRecyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        activity.navRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so the type the caller expects must match the page at that
        // position.
        return (T) activity.pagerAdapter.instantiateItem(activity.parametersPager, position);
    }

    /**
     * Runs a one-value query on the account's database and returns the first column of the first
     * row, closing the database each time; a NULL column gives null, which the waits use to tell
     * an empty value from a saved one.
     */
    String value(String sql) {
        try (SQLiteDatabase db = new UserBLL(context, account).getDBHelper().getReadableDatabase()) {
            return DatabaseUtils.stringForQuery(db, sql, null);
        }
    }

    /**
     * Writes a 40 by 30 JPEG into the cache directory, so the camera and gallery results point at
     * a real image file.
     */
    File picture(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    void touch(SignatureParameterFragment page, int action, float x, float y) {
        // The event has down time, event time and meta state 0 and goes straight to the signature
        // view as a raw touch.
        page.signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void valuesAreSavedShownAgainAndCleared() throws Exception {
        LocationManager gpsDevice = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so the gps page can take a location from it.
        shadowOf(gpsDevice).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestSupport.installCamera(context);
        // The jpg mapping lets the files handed back be typed as images.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        EditParametersActivity activity = open(1);

        TextParameterFragment text = page(0);
        text.editText.setText("Leak at flange");
        // No save button is pressed; the typed text alone must reach the database, so the table is
        // polled.
        waitFor(() -> "Leak at flange".equals(value("SELECT TextData FROM textValue")));

        // Above the alarm limit (90) the icon turns red; an empty field only resets the colour
        NumericParameterFragment numeric = page(1);
        // The page's limits are waited for so the alarm colour can be judged when the value is
        // typed.
        waitFor(() -> numeric.limitModel != null);
        numeric.valueInput.setText("95");
        // The value is stored as a number and read back as text, so typing 95 gives "95.0".
        waitFor(() -> "95.0".equals(value("SELECT NumericData FROM numericValue")));
        assertEquals(ContextCompat.getColor(context, R.color.vib_alarm), ImageViewCompat.getImageTintList(numeric.alarmIcon).getDefaultColor());
        numeric.valueInput.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ContextCompat.getColor(context, R.color.vib_none), ImageViewCompat.getImageTintList(numeric.alarmIcon).getDefaultColor());

        DateParameterFragment date = page(2);
        date.getContainer().findViewById(R.id.btnSelectDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is January, which the reopened page
        // shows as Jan.
        picker.updateDate(2025, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> value("SELECT DateTimeData FROM dateTimeValue") != null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the gps page opens and its button is pressed.
        shadowOf(gpsDevice).simulateLocation(fix);
        GpsParameterFragment gps = page(3);
        gps.getCoordinatesButton.performClick();
        waitFor(() -> "51.5".equals(value("SELECT LatitudeData FROM gpsValue")));

        // The camera writes the photo into the file it was handed; the gallery hands back a picked one
        ImageParameterFragment image = page(4);
        image.getCaptureButton().performClick();
        // renameTo moves the prepared picture onto capturedImagePath, and the result is returned
        // with no data intent, as a capture returns.
        picture("shot.jpg").renameTo(new File(image.capturedImagePath));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> value("SELECT ImageData FROM imageValue") != null);
        image.getGalleryButton().performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
        // The stored path containing "picked" tells the gallery copy apart from the earlier
        // capture.
        waitFor(() -> value("SELECT ImageData FROM imageValue").contains("picked"));
        // An item the gallery can no longer open leaves the picked image as it is
        image.getGalleryButton().performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(context.getCacheDir(), "deleted.jpg"))));
        // The stored file is kept so that the clear step at the end can check it is removed.
        File stored = new File(value("SELECT ImageData FROM imageValue"));
        assertTrue(stored.exists());
        image.commentEdit.setText("Seen from the walkway");
        waitFor(() -> "Seen from the walkway".equals(value("SELECT Comment FROM imageValue")));

        ResponseParameterFragment response = page(5);
        // Position 2 is the third response; its stored ResponseID is 3 and after reopening
        // selectedIndex reads 2.
        response.responseList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cardResponseItem).performClick();
        waitFor(() -> "3".equals(value("SELECT ResponseID FROM responseValue")));

        SignatureParameterFragment signature = page(6);
        // A down, move and up sequence draws one stroke; both its JSON and a non-empty image are
        // stored.
        touch(signature, MotionEvent.ACTION_DOWN, 10, 10);
        touch(signature, MotionEvent.ACTION_MOVE, 120, 60);
        touch(signature, MotionEvent.ACTION_UP, 120, 60);
        waitFor(() -> value("SELECT SignatureJSON FROM signatureValue") != null);
        assertTrue(Integer.parseInt(value("SELECT LENGTH(SignatureImage) FROM signatureValue")) > 0);

        // The first pager is taken through pause, stop and destroy before a new one opens on the
        // same task, so what is shown next comes from the database.
        controller.pause().stop().destroy();
        open(1);
        assertEquals("Leak at flange", ((TextParameterFragment) page(0)).editText.getText().toString());
        assertEquals("95.0", ((NumericParameterFragment) page(1)).valueInput.getText().toString());
        assertEquals("15-Jan-2025", ((TextView) page(2).getContainer().findViewById(R.id.tvDate)).getText().toString());
        assertEquals("51.5", ((GpsParameterFragment) page(3)).latitudeView.getText().toString());
        assertEquals("Seen from the walkway", page(4).commentEdit.getText().toString());
        assertEquals(2, ((ResponseParameterFragment) page(5)).selectedIndex);
        assertEquals(1, ((SignatureParameterFragment) page(6)).signatureView.getLines().size());

        // Clearing asks for confirmation; only after the positive button is the image value
        // removed and the stored file deleted.
        page(4).clearButton.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> value("SELECT ImageData FROM imageValue") == null);
        assertFalse(stored.exists());

        TextParameterFragment remark = page(0);
        remark.editText.setText("Flange tightened");
        waitFor(() -> "Flange tightened".equals(value("SELECT TextData FROM textValue")));
        remark.clearButton.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> remark.editText.length() == 0);
        // settle lets any pending save finish, so a late write of the old text would show as a
        // non-zero count.
        TestSupport.settle();
        assertEquals("0", value("SELECT COUNT(*) FROM textValue WHERE TextData IS NOT NULL"));
    }

    @Test
    public void vibrationPageOpensTheMeterAndRepeatAddsAnInstance() {
        // Row 3 of the structure list opens the task whose first page is a vibration parameter.
        EditParametersActivity activity = open(3);
        VibParameterFragment vib = page(0);
        waitFor(() -> vib.measurementData != null);
        vib.getContainer().findViewById(R.id.btnCollectVibration).performClick();
        Intent meter = shadowOf(activity).getNextStartedActivity();
        assertEquals(VibMeterActivity.class.getName(), meter.getComponent().getClassName());
        // The meter intent carries the parameter item and the current account, both checked here.
        RouteStructureParamListItem item = meter.getParcelableExtra(VibMeterActivity.PARAM_LIST_ITEM_ARG);
        assertEquals("Drive-end bearing vibration", item.getDescription());
        assertEquals(account.getId(), ((AccountsModel) meter.getParcelableExtra(VibMeterActivity.CURRENT_USER_ARG)).getId());

        // The meter has saved a measurement of the instance and hands the item back collected
        item.setVibCollectedOn(new Date());
        // The item marked collected and list position 0 are returned as the meter's answer.
        shadowOf(activity).receiveResult(meter, Activity.RESULT_OK, new Intent()
                .putExtra(VibMeterActivity.PARAM_LIST_ITEM_ARG, item).putExtra(VibMeterActivity.LIST_ITEM_POSITION_ARG, 0));
        // The last drop-down entry of the instances spinner holds the add button; clicking it must
        // leave 2 rows in parameterValueInstance.
        activity.instancesAdapter.getDropDownView(activity.instancesAdapter.getCount() - 1, null, activity.paramInstancesSpinner)
                .findViewById(R.id.cardButton).performClick();
        waitFor(() -> "2".equals(value("SELECT COUNT(*) FROM parameterValueInstance")));
    }

    @Test
    public void pagerComesBackOnItsPageWhenTheScreenIsRecreated() {
        open(1);
        page(3);
        controller.recreate();
        // recreate destroys and rebuilds the activity; the pager must come back on page 3 and
        // still have the 7 pages the first test walks through.
        assertEquals(3, controller.get().parametersPager.getCurrentItem());
        assertEquals(7, controller.get().pagerAdapter.getCount());
    }
}

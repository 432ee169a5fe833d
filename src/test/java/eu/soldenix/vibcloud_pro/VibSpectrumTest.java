/*
 * Checks the vibration spectrum screens against a spectrum file the setup builds itself. Setup
 * starts the replacement server, logs the demo user in and syncs, writes the magnitude spectrum of
 * a 100 Hz sine as 800 floats, then opens VibSpectrumActivity on that file through intent extras.
 * Each test polls the main looper with TestSupport.waitFor until the screen's loading or saving
 * shows a result. The tests cover the peak list, saving and clearing a running frequency for
 * structure task 2, and the fullscreen chart plotting the same points.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.texts;
import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.jtransforms.fft.FloatFFT_1D;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibSignalProcessingSetModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VibSpectrumTest {
    final Application app = RuntimeEnvironment.getApplication();
    ReplacementServer server;
    AccountsModel account;
    VibSpectrumActivity activity;

    /** The spectrum screen on the spectrum file of a 100 Hz sine (1000 Hz over 800 lines) of the seeded vibration parameter. */
    @Before
    public void openSpectrum() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
        float[] x = new float[1600];
        for (int i = 0; i < x.length; i++) x[i] = (float) Math.sin(2 * Math.PI * 100 * i / 2000.0);
        // JTransforms' realForward overwrites the array in place: x[2k] holds the real part and
        // x[2k+1] the imaginary part for k ≥ 1, but x[1] holds the Nyquist term, which is why the
        // loop below uses 0 as the imaginary part for k = 0.
        new FloatFFT_1D(x.length).realForward(x);
        File file = new File(app.getFilesDir(), "sine.vib");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int k = 0; k < 800; k++) out.writeFloat((float) Math.hypot(x[2 * k], k == 0 ? 0 : x[2 * k + 1]) / 800);
        }
        VibSignalProcessingSetModel set = new VibSignalProcessingSetModel();
        set.setTitle("ACC 1 kHz");
        set.setFmax((short) 1000);
        set.setLines((short) 800);
        VibValueDataModel spectrum = new VibValueDataModel();
        spectrum.setDataContent(file.getPath());
        Intent intent = new Intent(app, VibSpectrumActivity.class)
                .putExtra(VibSpectrumActivity.parameterDescriptionArg, "Drive-end bearing vibration")
                .putExtra(VibSpectrumActivity.signalProcSetArg, set)
                .putExtra(VibSpectrumActivity.vibValueSpectrumArg, spectrum)
                .putExtra(VibSpectrumActivity.currentUserArg, account)
                .putExtra(VibSpectrumActivity.structureTaskIdArg, 2)
                .putExtra(VibSpectrumActivity.structureTaskParameterIdArg, 8);
        activity = Robolectric.buildActivity(VibSpectrumActivity.class, intent).setup().get();
        // Waiting for both conditions means the peak list already has rows when a test starts
        // reading them.
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE && activity.recyclerView.getChildCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sinePeakIsFirstOfTopTen() {
        assertEquals("100.00 Hz", texts(activity.recyclerView.getChildAt(0)).get(1));
    }

    @Test
    public void runningFrequencyIsSavedThenCleared() {
        activity.findViewById(R.id.btnSetOneTimeFrequency).performClick();
        activity.hzEditText.setText("25");
        activity.oneTimeFrequencyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Structure task 2 is the id passed in the setup's intent, so the saved 25 is read back
        // from the database under that task.
        waitFor(() -> Objects.equals(25.0, new UserBLL(app, account).getRPMPerStructureTaskID(2)));
        activity.findViewById(R.id.btnSetOneTimeFrequency).performClick();
        // The neutral button clears the stored frequency, so the same lookup returns null
        // afterwards.
        activity.oneTimeFrequencyDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> new UserBLL(app, account).getRPMPerStructureTaskID(2) == null);
    }

    @Test
    public void fullScreenShowsTheSameSpectrum() {
        activity.findViewById(R.id.btnFullScreen).performClick();
        // Robolectric only records the started intent; building the fullscreen activity from it
        // hands over the same extras the spectrum screen passed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        VibSpectrumFullscreenActivity full = Robolectric.buildActivity(VibSpectrumFullscreenActivity.class, next).setup().get();
        waitFor(() -> full.lineChart.getData() != null);
        assertEquals("Drive-end bearing vibration", full.getSupportActionBar().getTitle());
        assertEquals(points(activity.lineChart), points(full.lineChart));
    }

    /**
     * Turns the first data set's entries into one "x:y " string, so two charts can be compared
     * with a single equality check.
     */
    static String points(LineChart chart) {
        StringBuilder s = new StringBuilder();
        for (Entry e : chart.getData().getDataSets().get(0).getEntries()) s.append(e.getX()).append(':').append(e.getY()).append(' ');
        return s.toString();
    }
}

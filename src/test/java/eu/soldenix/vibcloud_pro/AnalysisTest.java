/*
 * Each test starts a ReplacementServer, logs in as the demo user and syncs. The test opens the
 * acceleration analysis of parameter 8 and confirms the chart is empty. It then saves two
 * measurements with VibSaveTask, syncs again, refreshes, and checks the chart and statistics.
 */
package eu.soldenix.vibcloud_pro;

import static eu.soldenix.vibcloud_pro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.sync.VibSaveTask;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    final Application app = RuntimeEnvironment.getApplication();
    ReplacementServer server;
    AccountsModel account;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(app);
        TestSupport.sync(app, account);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start a fresh server.
        server.stop();
    }

    @Test
    public void trendComputedByServerFromUploadedValues() throws Exception {
        // The acceleration analysis of the seeded vibration parameter, as its parameter page opens it
        Intent intent = new Intent(app, AnalysisActivity.class)
                .putExtra(AnalysisActivity.EXTRA_CURRENT_USER, account)
                .putExtra(AnalysisActivity.EXTRA_STRUCTURE_TASK_PARAMETER_ID, 8)
                .putExtra(AnalysisActivity.EXTRA_ASSIGNED_INSPECTION_ID, 1)
                .putExtra(AnalysisActivity.EXTRA_RECORDER_MODE, (byte) 0);
        // setup() drives the activity through create, start and resume before the test calls it.
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        activity.onRefresh();
        // waitFor polls until the trend card shows, which marks the first load as done.
        waitFor(() -> activity.rmsTrendCard.getVisibility() == View.VISIBLE);
        // No values yet: the chart shows its no-measurements text
        assertNull(activity.lineChart.getData());

        // Two measurements with their spectrum files, saved as the meter saves them, then uploaded
        UserBLL bll = new UserBLL(app, account);
        for (double rms : new double[]{2, 3}) {
            // Each pass creates a new value instance of parameter 8 and loads its stored model to
            // set the RMS acceleration.
            VibValueModel value = bll.getVibValue(bll.createNewParameterValueInstanceVib(8).vibValueId);
            value.setRMSAcceleration(rms);
            VibValueDataModel spectrum = new VibValueDataModel();
            spectrum.setDataContent(new File(app.getFilesDir(), rms + ".vib").getPath());
            // A four-byte file is written so the spectrum path points at an existing file when the
            // save task handles it.
            FileUtils.writeByteArrayToFile(new File(spectrum.getDataContent()), new byte[4]);
            // waitForCompletion blocks until the save task ends, so both values exist before the
            // sync.
            new VibSaveTask(app, account, value, List.of(spectrum)).execute().waitForCompletion();
        }
        TestSupport.sync(app, account);
        activity.onRefresh();
        waitFor(() -> activity.lineChart.getData() != null);
        assertEquals(2, activity.lineChart.getData().getEntryCount());
        // The mean of 2 and 3 is (2 + 3) / 2 = 2.5.
        assertEquals("2.5", activity.eqMeanText.getText().toString());
        assertEquals("0.7072", activity.eqSdText.getText().toString());
    }
}

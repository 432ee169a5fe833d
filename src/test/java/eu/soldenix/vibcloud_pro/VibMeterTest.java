package eu.soldenix.vibcloud_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.helpers.ActivityHelper;
import app.util.StorageUtils;
import eu.soldenix.vibcloud_pro.databases.bll.UserBLL;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueDataModel;
import eu.soldenix.vibcloud_pro.databases.model.VibValueModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;
import eu.soldenix.vibcloud_pro.services.bluetooth.BluetoothSensorService;
import eu.soldenix.vibcloud_pro.services.sync.SyncService;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.VibRecorderService;
import eu.soldenix.vibcloud_pro.services.vibration_analysis.WavFile;
import stubs.devices.BleSensor;
import stubs.devices.VibSensors;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class VibMeterTest {
    // The sensor's input: a 100 Hz sine of 1000 counts
    private static final double FREQUENCY = 100, AMPLITUDE = 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private AccountsModel account;
    private RouteStructureParamListItem item;
    // Calibration factor 100.5 mV/g
    private final BleSensor sensor = new BleSensor("C4:4F:33:00:12:34", 70123, (short) 10050, (short) 3600);

    @Before
    public void openVibrationParameter() throws Exception {
        server = TestSupport.startServer();
        account = TestSupport.loginAsDemoUser(app);
        Robolectric.buildIntentService(SyncService.class, new Intent(app, SyncService.class)
                .putExtra(SyncService.ARG_CURRENT_USER, account)).create().handleIntent();
        // The seeded vibration parameter
        for (RouteStructureParamListItem i : new UserBLL(app, account).getRouteStructureParamItemsList(1, 2)) {
            if (i.getParameterType() == 5) item = i;
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the meter on a new value instance of the parameter, as its page does. */
    private VibMeterActivity openMeter() {
        item.setVibValueId(new UserBLL(app, account).createNewParameterValueInstanceVib(item.getRouteStructureTaskParameterId()).vibValueId);
        VibMeterActivity meter = Robolectric.buildActivity(VibMeterActivity.class, new Intent(app, VibMeterActivity.class)
                .putExtra(VibMeterActivity.PARAM_LIST_ITEM_ARG, item)
                .putExtra(VibMeterActivity.CURRENT_USER_ARG, account)
                .putExtra(VibMeterActivity.LIST_ITEM_POSITION_ARG, 3)).setup().get();
        TestSupport.waitFor(() -> meter.recordingSession.vibParameter != null);
        return meter;
    }

    /** Collects: binding creates the recorder, in the foreground; the clock runs for the sensor's time, then until done. */
    private void collect(VibMeterActivity meter, Duration sensorTime, BooleanSupplier done) {
        ServiceController<VibRecorderService> service = Robolectric.buildService(VibRecorderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VibRecorderService.class), service.get().onBind(null));
        assertTrue(shadowOf(meter.collectButton).checkedPerformClick());
        service.create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        shadowOf(Looper.getMainLooper()).idleFor(sensorTime);
        TestSupport.waitFor(done);
        service.destroy();
    }

    /** Plugs the USB sensor in, feeds it the sine and collects until the meter has saved the measurement. */
    private VibMeterActivity measure() {
        VibMeterActivity meter = openMeter();
        VibSensors.feedSine(FREQUENCY, AMPLITUDE, 48000);
        VibSensors.attachUsbSensor(app, VibSensors.PRODUCT_NAME);
        shadowOf(Looper.getMainLooper()).idle();
        // The sensor settles for 2 s
        collect(meter, Duration.ofSeconds(3), () -> shadowOf(meter).getResultCode() == Activity.RESULT_OK);
        return meter;
    }

    /** Opens the meter with the Bluetooth sensor saved in Settings, which connects it; the sensor feels the sine. */
    private VibMeterActivity openMeterWithBluetoothSensor() {
        sensor.setSignal(t -> AMPLITUDE * Math.sin(2 * Math.PI * FREQUENCY * t));
        BluetoothSensorService.setInstance(app, new BleSensor.Client(app, sensor));
        new ActivityHelper(app).setBluetoothMac(sensor.getMacAddress());
        TestSupport.openFromDrawer(TestSupport.startMain().get(), R.id.nav_settings);
        return openMeter();
    }

    @Test
    public void measurementOfSineGivesItsRmsAndSavesFiles() throws Exception {
        measure();
        UserBLL userBLL = new UserBLL(app, account);
        VibValueModel value = userBLL.getVibValue(item.getVibValueId());
        // Channel 1 sensitivity 100.0: 256 counts per 100 m/s^2; RMS = peak / sqrt(2); g and mm/s
        double peak = AMPLITUDE * 2.56 / Math.sqrt(2), acceleration = peak / 9.81, velocity = peak / (2 * Math.PI * FREQUENCY) * 1000;
        assertEquals(acceleration, value.getRMSAcceleration(), 0.03 * acceleration);
        assertEquals(velocity, value.getRMSVelocity(), 0.03 * velocity);
        Map<Byte, String> files = new HashMap<>();
        for (VibValueDataModel data : userBLL.getVibValueDataPerVibValueID(value.getVibValueID())) {
            files.put(data.getDataType(), data.getDataContent());
            assertTrue(new File(data.getDataContent()).length() > 0);
        }
        // Spectra of acceleration, velocity, demodulation; the waveform set (Fmax 1000 Hz, 2 s) as WAV at 2.56 x Fmax
        assertTrue(files.get((byte) 0).endsWith(".vib") && files.get((byte) 2).endsWith(".vib") && files.get((byte) 4).endsWith(".vib"));
        WavFile wav = WavFile.openWavFile(new File(files.get((byte) 6)));
        assertEquals(2560, wav.getSampleRate());
        assertEquals(2 * 2560, wav.getFramesRemaining());
        wav.close();
    }

    @Test
    public void playPressedDuringPlaybackPlaysFromTheStart() {
        // The player knows the recorded WAV as a 2 s sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        VibMeterActivity meter = measure();
        // A call the player's state does not allow puts it in its error state, as on a device
        shadowOf(meter.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        meter.playAudioButton.performClick();
        meter.playAudioButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(meter.mediaPlayer).getState());
    }

    @Test
    public void bluetoothSensorMeasures() {
        VibMeterActivity meter = openMeterWithBluetoothSensor();
        // The sets need 25600 Hz (demodulation up to 10 kHz) for 2 s + 2 s: 131072 samples, measured in 5.12 s
        collect(meter, Duration.ofSeconds(6), () -> shadowOf(meter).getResultCode() == Activity.RESULT_OK);
        // Calibration 100.5 mV/g: 250000 / (10050 x 65536) g per count
        double rms = AMPLITUDE * 250000 / (10050 * 65536.0) / Math.sqrt(2);
        assertEquals(rms, Double.parseDouble(meter.rmsAccelerationText.getText().toString()), 0.03 * rms);
        assertEquals(rms, new UserBLL(app, account).getVibValue(item.getVibValueId()).getRMSAcceleration(), 0.03 * rms);
    }

    @Test
    public void bluetoothTracePastTheTimeLimitShowsTheError() {
        // The limit set in Settings, 5 s, ends before the sensor's 5.12 s
        new ActivityHelper(app).putInt("measurementTimeLimitValue", 5);
        VibMeterActivity meter = openMeterWithBluetoothSensor();
        collect(meter, Duration.ofSeconds(6), () -> TestSupport.texts(meter.getWindow().getDecorView()).contains("Error during the vibration measurement!"));
    }

    @Test
    public void recorderErrorShowsOnTheMeter() throws Exception {
        // The recorder cannot write its files: a file stands where their directory goes
        File vibDir = new File(StorageUtils.getVibPath(app, account.getUsername()));
        vibDir.getParentFile().mkdirs();
        assertTrue(vibDir.createNewFile());
        VibMeterActivity meter = openMeter();
        VibSensors.attachUsbSensor(app, VibSensors.PRODUCT_NAME);
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder reports the error as it starts and measures nothing, so the meter saves nothing
        collect(meter, Duration.ZERO, () -> TestSupport.texts(meter.getWindow().getDecorView()).contains("Error during the vibration measurement!"));
        assertTrue(TestSupport.texts(meter.getWindow().getDecorView()).contains("Error during the vibration measurement!"));
    }

    @Test
    public void signalProcessingSetScreenShowsTheSet() {
        VibMeterActivity meter = openMeter();
        meter.accelSignalProcButton.performClick();
        Activity screen = Robolectric.buildActivity(VibSignalProcSetActivity.class, shadowOf(meter).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.texts(screen.getWindow().getDecorView()).containsAll(
                List.of("ACC 1 kHz", "Acceleration spectrum", "Acceleration", "4", "50%", "0.5 Hz", "1 kHz", "800", "2")));
    }

    @Test
    public void sensorScreenSavesChannelAndSensitivity() {
        VibMeterActivity meter = openMeter();
        shadowOf(meter).clickMenuItem(R.id.action_settings);
        Activity screen = Robolectric.buildActivity(SensorConfigActivity.class, shadowOf(meter).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.rcbChannel2).performClick();
        ((EditText) screen.findViewById(R.id.etCustomSensitivity)).setText("97.5");
        assertEquals("2", new ActivityHelper(app).getPreference("DIGIDUCER_SENSOR_CHANNEL"));
        assertEquals("97.5", new ActivityHelper(app).getPreference("CUSTOM_SENSITIVITY_VALUE"));
    }
}

package eu.soldenix.vibcloud_pro.services.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;

import helpers.ActivityHelper;

import i7.f0_2;
import i7.m0_2;
import i7.p0_2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import r8.k_2;
import r8.r_2;

import t8.a_2;

import u8.c_2;

/**
 * Singleton class BluetoothSensorService.
 */
public class BluetoothSensorService {
    private static final String TAG = BluetoothSensorService.class.getSimpleName();
    private static BluetoothSensorService instance;
    private ActivityHelper appSettings;

    private f0_2 rxBleClient = null;
    private c_2 connectionDisposable = null;
    private m0_2 rxBleConnection = null;

    private boolean collectingDataInProgress;
    private long connectionTimeoutMillis;

    /* define timer to make connection alive for some period of time */
    private TimerTask timerTask;
    private long lastSensorUseTimestamp;

    /**
     * Lazily creates one shared instance. Only the first call's Context is used, and later
     * arguments are ignored.
     */
    public static BluetoothSensorService getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothSensorService(context);
        }

        return instance;
    }

    private BluetoothSensorService(Context context) {
        rxBleClient = f0_2.a(context);
        appSettings = new ActivityHelper(context);
    }

    /**
     * Until startTimerTicker first runs, both fields are zero, so any current time counts as
     * expired and no connection is treated as live. Example: a 5-minute setting gives 300000 ms,
     * and the connection expires once more than that has passed since the last recorded use.
     */
    private boolean hasConnectionTimeoutPass() {
        return System.currentTimeMillis() - lastSensorUseTimestamp > connectionTimeoutMillis;
    }

    /**
     * A connection counts as live only when all of these hold: the shared connection and its
     * disposable exist, the disposable's g() check is false, the timeout has not passed, and
     * serialNo is non-empty. A null serialNo throws NullPointerException once the first two checks
     * pass.
     */
    private boolean isBluetoothSensorConnected(String serialNo) {

        if (rxBleConnection != null && !hasConnectionTimeoutPass() && !serialNo.isEmpty()
                && connectionDisposable != null && !connectionDisposable.g()) {

            /* existing connection available */
            return true;
        }

        return false;
    }

    /**
     * Opens a one-off connection for a single request with a 5-second argument. It is not stored
     * in rxBleConnection and starts no ticker, so it never counts as the shared connection.
     */
    private k_2 establishConnection(String serialNo, Boolean isAutoConnect) {
        return rxBleClient.b(serialNo).a(isAutoConnect, new p0_2(
                5L, TimeUnit.SECONDS
        ));
    }

    /**
     * Needs rxBleConnection already set, so callers must assign it before calling.
     */
    private void startTimerTicker() {
        if (rxBleConnection == null) {
            return;
        }

        int ticker = 10000; /* 10 seconds in ms */
        // The Handler binds to the calling thread's Looper, so each tick body runs there rather
        // than on the Timer thread. The no-argument constructor throws if that thread has no
        // Looper.
        Handler handler = new Handler();
        Timer timer = new Timer(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // Each tick tears all state down once the connection is gone or has been idle
                    // past the timeout.
                    if (rxBleConnection == null || hasConnectionTimeoutPass()) {
                        disposeConnection();
                        return;
                    }

                    // The keep-alive read is not issued while a data collection is marked in
                    // progress.
                    if (!collectingDataInProgress)
                        rxBleConnection.a(
                                ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID)
                                .z(a_2.a())
                                .A(bytes ->
                                        Log.i(TAG, "Reading Characteristic to persist the connection with the sensor."),
                                        throwable -> throwable.printStackTrace());
                });
            }
        };

        // The idle clock restarts only here and in setCollectingDataInProgress. Reads and writes
        // through this service do not refresh it.
        this.lastSensorUseTimestamp = System.currentTimeMillis();
        // Converts minutes to milliseconds in long arithmetic. A setting of zero makes the first
        // tick dispose the connection.
        this.connectionTimeoutMillis = this.appSettings.getConnectionTimeoutMinutes() * 60000L; /* milliseconds */

        // The first tick comes after one second, then one every ten seconds.
        timer.scheduleAtFixedRate(timerTask, 1000L, ticker);
    }

    private void stopTimerTicker() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * With runSelfTest, the value write is combined with writing {1} to the release
     * characteristic. Without it, only the value is written.
     */
    private k_2 writeNewSensorData(m0_2 connection, UUID characteristicUUID, byte[] value, boolean runSelfTest) {
        k_2 writeValue = connection
                .b(characteristicUUID, value)
                .G();

        return runSelfTest
                ? k_2.Y(
                        writeValue,
                        connection
                            .b(
                                    ServiceUUIDs.BlueVib_CONFIG_RELEASE_CHARACTERISTIC_UUID,
                                    new byte[] { 1 }
                            ).G()
                ).d0(a_2.a())
                .x0(1L)
                : k_2.G0(
                        writeValue
                ).d0(a_2.a())
                .x0(1L);
    }

    /**
     * The ticker stops first. Any tick already posted finds rxBleConnection null and only calls
     * this again. Clearing both fields makes isBluetoothSensorConnected false, and the collecting
     * flag is reset along with them.
     */
    public void disposeConnection() {
        stopTimerTicker();

        if (connectionDisposable != null) {
            connectionDisposable.h();
            connectionDisposable = null;
        }

        rxBleConnection = null;
        collectingDataInProgress = false;
    }

    /**
     * Reuses the shared connection while it is live. Otherwise it reads through a one-off
     * connection from establishConnection.
     */
    public k_2 getBluetoothCharacteristics(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return r_2.J(
                    rxBleConnection.a(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                    (serialNoBytes, batteryLevelBytes, calibrationFactorBytes) ->
                            new BluVibSensorCharacteristicsInfo(serialNoBytes, batteryLevelBytes, calibrationFactorBytes)
            ).G();
        } else {
            return establishConnection(serialNo, false).O(
                    connection -> r_2.J(
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                            (serialNoBytes, batteryLevelBytes, calibrationFactorBytes) ->
                                    new BluVibSensorCharacteristicsInfo(serialNoBytes, batteryLevelBytes, calibrationFactorBytes)
                    )
            );
        }
    }

    /**
     * Works only on the connection passed in and never checks the shared connection's state.
     */
    public k_2 getBluetoothCharacteristicsExtended(m0_2 connection) {
        return r_2.I(
                connection.a(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                connection.a(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                connection.a(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                connection.a(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                connection.a(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                connection.a(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                (serialNoBytes, batteryLevelBytes, calibrationFactorBytes,
                 sensorModeBytes, sampleRateBytes, sampleSizeBytes) ->
                        new BluVibSensorCharacteristicsInfoExt(serialNoBytes, batteryLevelBytes,
                                calibrationFactorBytes, sensorModeBytes, sampleRateBytes,
                                sampleSizeBytes
                        )
        ).G();
    }

    public boolean getCollectingDataInProgress() {
        return collectingDataInProgress;
    }

    public k_2 getConnection(String serialNo, Boolean isAutoConnect) {

        /* check for existing connection */
        if (connectionDisposable != null && !serialNo.isEmpty() && rxBleConnection == null) {
            // A disposable left without a connection object is cleared, so the attempt below
            // starts from reset state.
            disposeConnection();
        }

        return k_2.o(emitter -> {
            if (!isBluetoothSensorConnected(serialNo)) {
                // Uses a 10-minute argument where establishConnection passes 5 seconds. The result
                // becomes the shared connection.
                connectionDisposable = rxBleClient.b(serialNo).a(isAutoConnect,
                        new p0_2(10L, TimeUnit.MINUTES)
                ).d0(a_2.a()).q0(
                        connection -> {
                            // Assigned before emitting and before startTimerTicker, which returns
                            // early while rxBleConnection is null.
                            rxBleConnection = connection;

                            emitter.e(
                                    connection
                            );

                            startTimerTicker();
                        },
                        throwable -> {
                            throwable.printStackTrace();

                            // The error is forwarded only while the emitter's g() check is false.
                            // Shared state is then reset either way.
                            if (!emitter.g()) {
                                emitter.a(
                                        throwable
                                );
                            }

                            disposeConnection();
                        }
                );
            } else {
                // Hands out the shared connection without opening a new one.
                emitter.e(
                        rxBleConnection
                );
            }
        });
    }

    public f0_2 getRxBleClient() {
        return rxBleClient;
    }

    public k_2 getSensorConfigCharacteristics(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return r_2.I(
                    rxBleConnection.a(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_VIB_AMPLIFIER_ANALOGUE_GAIN_CHARACTERISTIC_UUID),
                    rxBleConnection.a(ServiceUUIDs.BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID),
                    (calibrationFactor, sensorMode, sampleRate, traceLength,
                     amplifierAnalogGain, sensorTimestamp) ->
                                new SensorConfigInfo(calibrationFactor, sensorMode, sampleRate, traceLength,
                                    amplifierAnalogGain, sensorTimestamp)
            ).G();
        } else {
            return establishConnection(serialNo, false).O(
                    connection -> r_2.I(
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_VIB_AMPLIFIER_ANALOGUE_GAIN_CHARACTERISTIC_UUID),
                            ((m0_2) connection).a(ServiceUUIDs.BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID),
                        (calibrationFactor, sensorMode, sampleRate, traceLength,
                         amplifierAnalogGain, sensorTimestamp) ->
                            new SensorConfigInfo(calibrationFactor, sensorMode, sampleRate,
                                             traceLength, amplifierAnalogGain, sensorTimestamp
                            )
                    )
            );
        }
    }

    public k_2 getSensorTemperature(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return rxBleConnection.a(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID).G();
        } else {
            return establishConnection(serialNo, false).O(
                    connection -> ((m0_2) connection).a(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID)
            );
        }
    }

    public k_2 scanBleDevices() {
        /* drop any existing connection before scanning */
        disposeConnection();

        return rxBleClient.e(
                new ScanSettings.Builder().d(2)
                .c(1).a(),
                new ScanFilter.Builder().j(ServiceUUIDs.BlueVib_SensorInformationServiceUUID).a()
        ).d0(a_2.a());
    }

    /**
     * Any change of the flag also restarts the idle clock, so marking a collection's start or end
     * extends the connection's lifetime.
     */
    public void setCollectingDataInProgress(boolean inProgress) {
        this.collectingDataInProgress = inProgress;
        this.lastSensorUseTimestamp = System.currentTimeMillis();
    }

    public k_2 writeCharacteristic(String serialNo, UUID characteristicUUID,
                                                    byte[] value, boolean runSelfTest) {

        if (isBluetoothSensorConnected(serialNo)) {
            return writeNewSensorData(rxBleConnection, characteristicUUID, value, runSelfTest);
        } else {
            return establishConnection(serialNo, false).K(
                    connection -> writeNewSensorData(((m0_2) connection), characteristicUUID,
                                            value, runSelfTest)
            );
        }
    }

    /**
     * The combiner returns only the temperature reading. The results of the three writes are
     * discarded.
     */
    public k_2 writeNewSampleRateAndTraceLength(m0_2 connection, byte[] sampleRate, byte[] traceLength) {
        return k_2.H0(
                /* read temperature */
                connection.a(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID).G(),
                /* write new trace length */
                connection.b(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID, traceLength).G(),
                /* write new sample rate */
                connection.b(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID, sampleRate).G(),
                /* release the sensor */
                connection.b(ServiceUUIDs.BlueVib_CONFIG_RELEASE_CHARACTERISTIC_UUID, new byte[] { 1 }).G(),
                (temperature, traceLengthStarted, sampleRateStarted, configReleased) -> temperature
        );
    }
}

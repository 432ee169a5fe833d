/*
 * Keeps one shared Bluetooth LE connection to a vibration sensor and reads or writes its
 * characteristics over the RxAndroidBle client. getConnection opens a connection and stores it in
 * shared fields. It then starts a timer that reads the serial-number characteristic every 10
 * seconds, and it closes the connection once the configured disconnect time has passed since the
 * last recorded use. The read and write methods first ask isBluetoothSensorConnected whether that
 * stored connection is live for the given serial number. If it is, they use it; if not, they open
 * a separate connection that is never stored. disposeConnection, which scanBleDevices also calls,
 * clears all shared connection state.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import app.helpers.ActivityHelper;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.Timeout;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

/**
 * Singleton class BluetoothSensorService.
 */
public class BluetoothSensorService {
    private static final String TAG = BluetoothSensorService.class.getSimpleName();
    /**
     * Built lazily by getInstance. Only the first call's context is used, and later calls ignore
     * their argument until setInstance replaces the object.
     */
    private static BluetoothSensorService instance;
    private ActivityHelper appSettings;

    private RxBleClient rxBleClient = null;
    private Disposable connectionDisposable = null;
    private RxBleConnection rxBleConnection = null;
    private String connectedSerialNo = null;

    /**
     * While true, the keep-alive tick skips its read so it does not compete with a running
     * collection. setCollectingDataInProgress sets it and disposeConnection clears it.
     */
    private boolean collectingDataInProgress;
    /**
     * Stays 0 until the first startTimerTicker. With 0, hasConnectionTimeoutPass is true once any
     * time has elapsed, so no connection counts as live before the ticker has run.
     */
    private long connectionTimeoutMillis;

    /* define timer to make connection alive for some period of time */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Refreshed by startTimerTicker and setCollectingDataInProgress. The keep-alive reads do not
     * update it, so they never extend the timeout.
     */
    private long lastSensorUseTimestamp;

    public static BluetoothSensorService getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothSensorService(context);
        }

        return instance;
    }

    /**
     * Replaces the shared instance with one talking to the given client (the tests' sensor stand-in).
     */
    public static void setInstance(Context context, RxBleClient client) {
        instance = new BluetoothSensorService(context, client);
    }

    private BluetoothSensorService(Context context) {
        this(context, RxBleClient.create(context));
    }

    private BluetoothSensorService(Context context, RxBleClient client) {
        rxBleClient = client;
        appSettings = new ActivityHelper(context);
    }

    /**
     * The comparison is strict. With a 300000 ms timeout and last use at time t, the link is still
     * live at t+300000 and expired at t+300001.
     */
    private boolean hasConnectionTimeoutPass() {
        return System.currentTimeMillis() - lastSensorUseTimestamp > connectionTimeoutMillis;
    }

    /**
     * A connection counts as live only when all of these hold: the shared connection and its
     * disposable exist, the disposable's isDisposed() check is false, the timeout has not passed, and
     * serialNo is non-empty and names the sensor of the shared connection. A null serialNo throws
     * NullPointerException once the first two checks pass.
     */
    public boolean isBluetoothSensorConnected(String serialNo) {

        if (rxBleConnection != null && !hasConnectionTimeoutPass() && !serialNo.isEmpty()
                && serialNo.equals(connectedSerialNo)
                && connectionDisposable != null && !connectionDisposable.isDisposed()) {

            /* existing connection available */
            return true;
        }

        return false;
    }

    /**
     * The connection opened here is not stored in the shared fields, so no ticker starts for it.
     * With RxAndroidBle, it stays open only as long as the caller's subscription and uses a 5
     * second timeout instead of getConnection's 10 minutes.
     */
    private Observable<RxBleConnection> establishConnection(String serialNo, Boolean isAutoConnect) {
        return rxBleClient.getBleDevice(serialNo).establishConnection(isAutoConnect, new Timeout(
                5L, TimeUnit.SECONDS
        ));
    }

    private void startTimerTicker() {
        if (rxBleConnection == null) {
            return;
        }

        int ticker = 10000; /* 10 seconds in ms */
        // The Handler binds to the calling thread's looper. getConnection calls this method from a
        // main-thread subscriber, so tick work runs on the main thread while the Timer thread only
        // posts to it.
        Handler handler = new Handler();
        timer = new Timer(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // Each tick closes the link if the connection was cleared or the disconnect
                    // time has passed. Otherwise a read of the serial-number characteristic keeps
                    // the link busy.
                    if (rxBleConnection == null || hasConnectionTimeoutPass()) {
                        disposeConnection();
                        return;
                    }

                    if (!collectingDataInProgress)
                        rxBleConnection.readCharacteristic(
                                ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(bytes ->
                                        Log.i(TAG, "Reading Characteristic to persist the connection with the sensor."),
                                        throwable -> throwable.printStackTrace());
                });
            }
        };

        // These values are set before scheduling, so the first tick, 1 second later, already sees
        // them. A stored value of 5 gives 5 * 60000 = 300000 ms.
        this.lastSensorUseTimestamp = System.currentTimeMillis();
        this.connectionTimeoutMillis = this.appSettings.getDisconnectTimerValue() * 60000L; /* milliseconds */

        // Fixed rate: the first run comes after 1000 ms, then one every 10000 ms.
        timer.scheduleAtFixedRate(timerTask, 1000L, ticker);
    }

    /**
     * Each part is cancelled only if it is still set, so calling this again after a stop does
     * nothing.
     */
    private void stopTimerTicker() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Without a self-test, the result emits the write's returned bytes once. With a self-test,
     * both writes are subscribed together, reduce keeps whichever value arrives first, and that
     * value is emitted only after both writes complete. An error from either write fails the
     * result.
     */
    private Observable<byte[]> writeNewSensorData(RxBleConnection connection, UUID characteristicUUID, byte[] value, boolean runSelfTest) {
        Observable<byte[]> writeValue = connection
                .writeCharacteristic(characteristicUUID, value)
                .toObservable();

        return runSelfTest
                ? Observable.merge(
                        writeValue,
                        connection
                            .writeCharacteristic(
                                    ServiceUUIDs.BlueVib_CONFIG_RELEASE_CHARACTERISTIC_UUID,
                                    new byte[] { 1 }
                            ).toObservable()
                ).observeOn(AndroidSchedulers.mainThread())
                .reduce((first, second) -> first).toObservable()
                : Observable.wrap(
                        writeValue
                ).observeOn(AndroidSchedulers.mainThread())
                .take(1L);
    }

    /**
     * Disposing the stored subscription ends the RxAndroidBle connection. connectedSerialNo is
     * kept, but the null connection alone makes isBluetoothSensorConnected return false.
     */
    public void disposeConnection() {
        stopTimerTicker();

        if (connectionDisposable != null) {
            connectionDisposable.dispose();
            connectionDisposable = null;
        }

        rxBleConnection = null;
        collectingDataInProgress = false;
    }

    /**
     * The three reads are zipped into one info object. On a live shared connection the result
     * emits once and completes. Otherwise it comes from a one-off connection that stays open until
     * the caller disposes the subscription.
     */
    public Observable<BluVibSensorCharacteristicsInfo> getBluetoothCharacteristics(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return Single.zip(
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                    (serialNoBytes, batteryLevelBytes, calibrationFactorBytes) ->
                            new BluVibSensorCharacteristicsInfo(serialNoBytes, batteryLevelBytes, calibrationFactorBytes)
            ).toObservable();
        } else {
            return establishConnection(serialNo, false).flatMapSingle(
                    connection -> Single.zip(
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                            (serialNoBytes, batteryLevelBytes, calibrationFactorBytes) ->
                                    new BluVibSensorCharacteristicsInfo(serialNoBytes, batteryLevelBytes, calibrationFactorBytes)
                    )
            );
        }
    }

    /**
     * There is no liveness check here. The caller supplies the connection, for example the one
     * emitted by getConnection.
     */
    public Observable<BluVibSensorCharacteristicsInfoExt> getBluetoothCharacteristicsExtended(RxBleConnection connection) {
        return Single.zip(
                connection.readCharacteristic(ServiceUUIDs.BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID),
                connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID),
                connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                (serialNoBytes, batteryLevelBytes, calibrationFactorBytes,
                 sensorModeBytes, sampleRateBytes, sampleSizeBytes) ->
                        new BluVibSensorCharacteristicsInfoExt(serialNoBytes, batteryLevelBytes,
                                calibrationFactorBytes, sensorModeBytes, sampleRateBytes,
                                sampleSizeBytes
                        )
        ).toObservable();
    }

    public boolean getCollectingDataInProgress() {
        return collectingDataInProgress;
    }

    /**
     * The first check runs when this method is called. The block passed to Observable.create runs
     * on each subscription and never completes the emitter.
     */
    public Observable<RxBleConnection> getConnection(String serialNo, Boolean isAutoConnect) {

        /* check for existing connection */
        if (connectionDisposable != null && !serialNo.isEmpty() && rxBleConnection == null) {
            // A stored subscription without a connection is an attempt that has not connected yet,
            // or one whose connection was cleared. It is dropped before a new attempt.
            disposeConnection();
        }

        return Observable.create(emitter -> {
            if (!isBluetoothSensorConnected(serialNo)) {
                // An expired or other sensor's link is closed first; a collection's flag stays set.
                stopTimerTicker();
                if (connectionDisposable != null) {
                    connectionDisposable.dispose();
                }
                // The subscription is stored in the shared field rather than tied to the returned
                // observable. The link therefore outlives the caller's subscription until
                // disposeConnection or a timeout closes it.
                connectionDisposable = rxBleClient.getBleDevice(serialNo).establishConnection(isAutoConnect,
                        new Timeout(10L, TimeUnit.MINUTES)
                ).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        connection -> {
                            // The fields are set before the emit. The timeout fields are only set
                            // afterwards by startTimerTicker, so on a first connection
                            // isBluetoothSensorConnected still returns false inside the caller's
                            // onNext.
                            rxBleConnection = connection;
                            connectedSerialNo = serialNo;

                            emitter.onNext(
                                    connection
                            );

                            startTimerTicker();
                        },
                        throwable -> {
                            throwable.printStackTrace();

                            // The error is forwarded only while the emitter's isDisposed() check is false.
                            // Shared state is then reset either way.
                            if (!emitter.isDisposed()) {
                                emitter.onError(
                                        throwable
                                );
                            }

                            // This also clears collectingDataInProgress, so a failed link never
                            // leaves a collection marked as running.
                            disposeConnection();
                        }
                );
            } else {
                // A live connection for this serial number is reused and emitted at once on
                // subscription, with no new attempt.
                emitter.onNext(
                        rxBleConnection
                );
            }
        });
    }

    /**
     * The trace the released sensor measures comes as notifications of the samples characteristic
     * (16-bit samples, little-endian). All its bytes are given once byteCount of them are in.
     */
    public Observable<byte[]> getVibrationSamples(RxBleConnection connection, int byteCount) {
        // The buffer belongs to this call. Each call starts from zero bytes.
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        return connection.setupNotification(ServiceUUIDs.BlueVib_VIB_DATA_SAMPLES_CHARACTERISTIC_UUID)
                .flatMap(notifications -> notifications)
                .doOnNext(samples::write)
                .filter(bytes -> samples.size() >= byteCount)
                .take(1L)
                .map(bytes -> samples.toByteArray());
    }

    public RxBleClient getRxBleClient() {
        return rxBleClient;
    }

    /**
     * This is the same choice as getBluetoothCharacteristics, but with the six configuration reads
     * zipped into one SensorConfigInfo.
     */
    public Observable<SensorConfigInfo> getSensorConfigCharacteristics(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return Single.zip(
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_AMPLIFIER_ANALOGUE_GAIN_CHARACTERISTIC_UUID),
                    rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID),
                    (calibrationFactor, sensorMode, sampleRate, traceLength,
                     amplifierAnalogGain, sensorTimestamp) ->
                                new SensorConfigInfo(calibrationFactor, sensorMode, sampleRate, traceLength,
                                    amplifierAnalogGain, sensorTimestamp)
            ).toObservable();
        } else {
            return establishConnection(serialNo, false).flatMapSingle(
                    connection -> Single.zip(
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_VIB_AMPLIFIER_ANALOGUE_GAIN_CHARACTERISTIC_UUID),
                            connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID),
                        (calibrationFactor, sensorMode, sampleRate, traceLength,
                         amplifierAnalogGain, sensorTimestamp) ->
                            new SensorConfigInfo(calibrationFactor, sensorMode, sampleRate,
                                             traceLength, amplifierAnalogGain, sensorTimestamp
                            )
                    )
            );
        }
    }

    /**
     * A single temperature read, on the live shared connection or on a one-off connection kept
     * until the caller disposes.
     */
    public Observable<byte[]> getSensorTemperature(String serialNo) {
        if (isBluetoothSensorConnected(serialNo)) {
            return rxBleConnection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID).toObservable();
        } else {
            return establishConnection(serialNo, false).flatMapSingle(
                    connection -> connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID)
            );
        }
    }

    public Observable<ScanResult> scanBleDevices() {
        /* drop any existing connection before scanning */
        disposeConnection();

        // Only advertisements with the sensor information service UUID pass the filter.
        // CALLBACK_TYPE_ALL_MATCHES repeats each device, so consumers such as ScanResultsAdapter
        // must merge duplicates.
        return rxBleClient.scanBleDevices(
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(),
                new ScanFilter.Builder().setServiceUuid(ServiceUUIDs.BlueVib_SensorInformationServiceUUID).build()
        ).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any call refreshes the last-use time, whether the flag turns on or off. With a 5 minute
     * timeout, a call at time t keeps the link until just past t+300000.
     */
    public void setCollectingDataInProgress(boolean inProgress) {
        this.collectingDataInProgress = inProgress;
        this.lastSensorUseTimestamp = System.currentTimeMillis();
    }

    public Observable<byte[]> writeCharacteristic(String serialNo, UUID characteristicUUID,
                                                    byte[] value, boolean runSelfTest) {

        // If the shared connection is not live for serialNo, the write runs on a one-off
        // connection that lasts until the caller disposes.
        if (isBluetoothSensorConnected(serialNo)) {
            return writeNewSensorData(rxBleConnection, characteristicUUID, value, runSelfTest);
        } else {
            return establishConnection(serialNo, false).flatMap(
                    connection -> writeNewSensorData(connection, characteristicUUID,
                                            value, runSelfTest)
            );
        }
    }

    /**
     * zip subscribes to the four sources in argument order. The single emitted value is the
     * temperature bytes, and it arrives only after all three writes have also emitted. Any failure
     * fails the whole result.
     */
    public Observable<byte[]> writeNewSampleRateAndTraceLength(RxBleConnection connection, byte[] sampleRate, byte[] traceLength) {
        return Observable.zip(
                /* read temperature */
                connection.readCharacteristic(ServiceUUIDs.BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID).toObservable(),
                /* write new trace length */
                connection.writeCharacteristic(ServiceUUIDs.BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID, traceLength).toObservable(),
                /* write new sample rate */
                connection.writeCharacteristic(ServiceUUIDs.BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID, sampleRate).toObservable(),
                /* release the sensor */
                connection.writeCharacteristic(ServiceUUIDs.BlueVib_CONFIG_RELEASE_CHARACTERISTIC_UUID, new byte[] { 1 }).toObservable(),
                (temperature, traceLengthStarted, sampleRateStarted, configReleased) -> temperature
        );
    }
}

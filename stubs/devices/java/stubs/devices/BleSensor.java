// Stand-in (stubs/): a Bluetooth LE vibration sensor and the phone's Bluetooth LE client, reached through
// rxandroidble2's own types (RxBleClient, RxBleDevice, RxBleConnection). The sensor advertises its
// information service, answers its GATT characteristics (values little-endian) and keeps what is written;
// the command characteristics power it off, restart it or restore its factory values. Released, it measures
// a trace of the signal a test sets, at its sample rate and trace length, and notifies its samples.
package stubs.devices;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class BleSensor implements RxBleDevice {
    public static final ParcelUuid INFORMATION_SERVICE = ParcelUuid.fromString("1c930001-d459-11e7-9296-b8e856369374");
    public static final UUID SERIAL_NUMBER = characteristic(0x10);
    private static final UUID SAMPLES = characteristic(0x20);
    public static final UUID GAIN = characteristic(0x22);
    public static final UUID SAMPLE_RATE = characteristic(0x23);
    public static final UUID TRACE_LENGTH = characteristic(0x24);
    public static final UUID CALIBRATION = characteristic(0x29);
    public static final UUID CONFIG_RELEASE = characteristic(0x30);
    public static final UUID MODE = characteristic(0x31);
    public static final UUID TEMPERATURE = characteristic(0x32);
    public static final UUID TIME = characteristic(0x33);
    public static final UUID BATTERY = characteristic(0x38);
    public static final UUID SHUTDOWN = characteristic(0x40);
    public static final UUID FACTORY_RESET = characteristic(0x41);
    public static final UUID RESTART = characteristic(0x42);

    private final String macAddress;
    private final String name;
    private final Map<UUID, byte[]> factoryValues = new HashMap<>();
    private final Map<UUID, byte[]> values = new HashMap<>();
    private final List<ObservableEmitter<RxBleConnection>> links = new ArrayList<>();
    private final List<ObservableEmitter<byte[]>> sampleListeners = new ArrayList<>();
    /** The vibration at the sensor: counts at a time in seconds. */
    private DoubleUnaryOperator signal = t -> 0;
    private final RxBleConnection connection;
    /** Seconds of the day the sensor clock showed at elapsed time 0. */
    private long clockOffset;
    private boolean poweredOn = true;

    /**
     * A sensor with its serial number, calibration factor (hundredths of mV/g) and battery voltage (mV),
     * in Manual mode, sampling at 5120 Hz with traces of 4096 samples.
     */
    public BleSensor(String macAddress, int serialNumber, short calibration, short batteryMillivolts) {
        this.macAddress = macAddress;
        this.name = "BLE vibration sensor " + serialNumber;
        factoryValues.put(SERIAL_NUMBER, littleEndian(4).putInt(serialNumber).array());
        factoryValues.put(GAIN, new byte[]{1});
        factoryValues.put(SAMPLE_RATE, new byte[]{3});
        factoryValues.put(TRACE_LENGTH, new byte[]{6});
        factoryValues.put(CALIBRATION, littleEndian(2).putShort(calibration).array());
        factoryValues.put(MODE, new byte[]{1});
        factoryValues.put(TEMPERATURE, littleEndian(2).putShort((short) 2350).array());
        factoryValues.put(BATTERY, littleEndian(2).putShort(batteryMillivolts).array());
        values.putAll(factoryValues);
        connection = (RxBleConnection) Proxy.newProxyInstance(RxBleConnection.class.getClassLoader(),
                new Class<?>[]{RxBleConnection.class}, (proxy, method, args) -> {
                    // Only the UUID forms of read, write and notification are answered
                    switch (method.getName()) {
                        case "setupNotification":
                            return Observable.just(Observable.<byte[]>create(emitter -> listen((UUID) args[0], emitter)));
                        case "readCharacteristic":
                            return Single.fromCallable(() -> read((UUID) args[0]));
                        case "writeCharacteristic":
                            return Single.fromCallable(() -> write((UUID) args[0], (byte[]) args[1]));
                        default:
                            // Any other RxBleConnection method, such as requestMtu or
                            // discoverServices, throws UnsupportedOperationException here, where
                            // the library carries it out over the link.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static UUID characteristic(int number) {
        return UUID.fromString(String.format("1c9300%02x-d459-11e7-9296-b8e856369374", number));
    }

    private static ByteBuffer littleEndian(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The characteristic's current value, as a read returns it. */
    public synchronized byte[] read(UUID uuid) {
        if (uuid.equals(TIME)) {
            long seconds = Math.floorMod(clockOffset + SystemClock.elapsedRealtime() / 1000, 86400L);
            return new byte[]{(byte) (seconds / 3600), (byte) (seconds / 60 % 60), (byte) (seconds % 60)};
        }
        byte[] value = values.get(uuid);
        if (value == null) {
            throw new BleCharacteristicNotFoundException(uuid);
        }
        return value.clone();
    }

    private synchronized byte[] write(UUID uuid, byte[] value) {
        if (uuid.equals(TIME)) {
            clockOffset = value[0] * 3600L + value[1] * 60L + value[2] - SystemClock.elapsedRealtime() / 1000;
        } else if (uuid.equals(FACTORY_RESET)) {
            values.clear();
            values.putAll(factoryValues);
            clockOffset = 0;
        } else if (uuid.equals(CONFIG_RELEASE)) {
            // It measures a trace of its length at its rate (codes as the app writes them) and then sends it
            int rate = new int[]{25600, 12800, 5120, 2560, 1280, 512, 256}[values.get(SAMPLE_RATE)[0] - 1];
            int length = 64 << values.get(TRACE_LENGTH)[0];
            new Handler(Looper.getMainLooper()).postDelayed(() -> sendTrace(rate, length), length * 1000L / rate);
        } else if (uuid.equals(SHUTDOWN) || uuid.equals(RESTART)) {
            poweredOn = uuid.equals(RESTART);
            // The link drops once the write is acknowledged
            new Handler(Looper.getMainLooper()).post(this::dropLinks);
        } else if (values.containsKey(uuid)) {
            values.put(uuid, value.clone());
        }
        // A write to a characteristic the sensor lacks still succeeds and echoes the value, where
        // the library ends such a write with BleCharacteristicNotFoundException.
        return value;
    }

    private synchronized void listen(UUID uuid, ObservableEmitter<byte[]> emitter) {
        if (!uuid.equals(SAMPLES)) {
            emitter.tryOnError(new BleCharacteristicNotFoundException(uuid));
            return;
        }
        sampleListeners.add(emitter);
        emitter.setCancellable(() -> {
            synchronized (this) {
                sampleListeners.remove(emitter);
            }
        });
    }

    /** Sends the trace's 16-bit samples in notifications of 244 bytes (a 247-byte MTU). */
    private synchronized void sendTrace(int rate, int length) {
        ByteBuffer trace = littleEndian(2 * length);
        for (int n = 0; n < length; n++) {
            trace.putShort((short) Math.round(signal.applyAsDouble((double) n / rate)));
        }
        for (int from = 0; from < trace.capacity(); from += 244) {
            byte[] packet = Arrays.copyOfRange(trace.array(), from, Math.min(from + 244, trace.capacity()));
            for (ObservableEmitter<byte[]> listener : new ArrayList<>(sampleListeners)) {
                listener.onNext(packet);
            }
        }
    }

    public synchronized void setSignal(DoubleUnaryOperator countsAtSeconds) {
        signal = countsAtSeconds;
    }

    private synchronized void dropLinks() {
        for (ObservableEmitter<RxBleConnection> link : new ArrayList<>(links)) {
            link.tryOnError(new BleDisconnectedException(macAddress, 19));
        }
    }

    public synchronized boolean isPoweredOn() {
        return poweredOn;
    }

    /** Number of open connections to the sensor. */
    public synchronized int getLinkCount() {
        return links.size();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return Observable.create(emitter -> {
            synchronized (this) {
                if (!poweredOn) {
                    emitter.tryOnError(new BleDisconnectedException(macAddress, 133));
                    return;
                }
                links.add(emitter);
            }
            // Disposing the subscription closes the connection
            emitter.setCancellable(() -> {
                synchronized (this) {
                    links.remove(emitter);
                }
            });
            emitter.onNext(connection);
        });
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
        // The operation timeout is ignored.
        return establishConnection(autoConnect);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        // The library emits connection state changes here, but this stub throws, so callers must
        // poll getConnectionState or getLinkCount.
        throw new UnsupportedOperationException();
    }

    @Override
    public RxBleConnection.RxBleConnectionState getConnectionState() {
        return getLinkCount() > 0 ? RxBleConnection.RxBleConnectionState.CONNECTED : RxBleConnection.RxBleConnectionState.DISCONNECTED;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
    }

    /**
     * The phone's Bluetooth LE client: it scans the given sensors while Bluetooth is on and the scan
     * permissions are granted, and connects to them by address.
     */
    public static final class Client extends RxBleClient {
        private final Context context;
        private final List<BleSensor> sensors;

        public Client(Context context, BleSensor... sensors) {
            this.context = context;
            this.sensors = Arrays.asList(sensors);
        }

        @Override
        public RxBleDevice getBleDevice(String macAddress) {
            for (BleSensor sensor : sensors) {
                if (sensor.getMacAddress().equals(macAddress)) {
                    return sensor;
                }
            }
            // An unknown address throws here, while the library hands back a device for any
            // well-formed address and fails only when connecting.
            throw new IllegalArgumentException("No stand-in sensor at " + macAddress);
        }

        @Override
        public Set<RxBleDevice> getBondedDevices() {
            // Always empty in this stub, whatever the adapter has bonded.
            return new HashSet<>();
        }

        @Override
        public Set<RxBleDevice> getConnectedPeripherals() {
            Set<RxBleDevice> connected = new HashSet<>();
            for (BleSensor sensor : sensors) {
                if (sensor.getLinkCount() > 0) {
                    connected.add(sensor);
                }
            }
            return connected;
        }

        @Override
        public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
            // This UUID-filter scan throws instead of scanning, unlike the library.
            throw new UnsupportedOperationException();
        }

        /**
         * Advertisements arrive on the main thread after the scan starts; a scan that finds Bluetooth off
         * or a permission missing ends with the BleScanException of that reason. The scan runs until
         * disposed.
         */
        @Override
        public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
            return Observable.<ScanResult>create(emitter -> {
                State state = getState();
                if (state != State.READY) {
                    // Bluetooth being unavailable also ends with LOCATION_PERMISSION_MISSING here,
                    // where the library reports BLUETOOTH_NOT_AVAILABLE.
                    emitter.tryOnError(new BleScanException(state == State.BLUETOOTH_NOT_ENABLED
                            ? BleScanException.BLUETOOTH_DISABLED : BleScanException.LOCATION_PERMISSION_MISSING));
                    return;
                }
                for (BleSensor sensor : sensors) {
                    if (sensor.isPoweredOn() && advertisesTo(scanFilters)) {
                        // Scan settings are ignored and each result carries no scan record, unlike
                        // a real scan, whose ScanResult holds the advertisement bytes.
                        emitter.onNext(new ScanResult(sensor, -58, SystemClock.elapsedRealtimeNanos(),
                                ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null, IsConnectable.CONNECTABLE));
                    }
                }
            }).subscribeOn(AndroidSchedulers.mainThread());
        }

        private static boolean advertisesTo(ScanFilter... scanFilters) {
            for (ScanFilter filter : scanFilters) {
                // Only a filter's service UUID is checked here; its name, address, manufacturer
                // and service-data fields are ignored, where the library matches all of them.
                if (filter.getServiceUuid() != null && !filter.getServiceUuid().equals(INFORMATION_SERVICE)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public BackgroundScanner getBackgroundScanner() {
            // Background scanning throws here instead of working as in the library.
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<State> observeStateChanges() {
            // Adapter state changes are not observed in this stub; the call throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public State getState() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return State.BLUETOOTH_NOT_AVAILABLE;
            }
            if (!adapter.isEnabled()) {
                return State.BLUETOOTH_NOT_ENABLED;
            }
            // Location services being off is not checked, so LOCATION_SERVICES_NOT_ENABLED never
            // comes back here as it can from the library.
            return isScanRuntimePermissionGranted() ? State.READY : State.LOCATION_PERMISSION_NOT_GRANTED;
        }

        @Override
        public boolean isScanRuntimePermissionGranted() {
            return granted(getRecommendedScanRuntimePermissions());
        }

        @Override
        public boolean isConnectRuntimePermissionGranted() {
            return granted(getRecommendedConnectRuntimePermissions());
        }

        private boolean granted(String[] permissions) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String[] getRecommendedScanRuntimePermissions() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }

        @Override
        public String[] getRecommendedConnectRuntimePermissions() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{Manifest.permission.BLUETOOTH_CONNECT} : new String[0];
        }
    }
}

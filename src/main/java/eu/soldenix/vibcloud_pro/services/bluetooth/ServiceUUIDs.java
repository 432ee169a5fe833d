/*
 * Fixed Bluetooth GATT UUIDs for four sensor services and their characteristics, parsed once when
 * the class is first loaded. All share the tail d459-11e7-9296-b8e856369374 and differ only in the
 * first group. A service ends in 000N, and its characteristics take the form 00NX with the same N,
 * so a characteristic paired with the wrong service stands out.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import android.os.ParcelUuid;

/**
 * UUID and ParcelUuid compare by value through equals, so a UUID read from a device matches these
 * fields by equals and not by identity.
 */
public class ServiceUUIDs {

    //region BlueVib Service UUIDS

    public final static ParcelUuid BlueVib_SensorInformationServiceUUID = ParcelUuid.fromString("1c930001-d459-11e7-9296-b8e856369374");
    /**
     * Information service characteristics, N = 1, numbered 10 to 15. The service constant just
     * above is a ParcelUuid, not a java.util.UUID, and its getUuid() gives the plain form for
     * comparing it with the others. The hex digits are lower case, but UUID.fromString accepts
     * either case and equality ignores how the value was spelled.
     */
    public final static java.util.UUID BlueVib_INFO_SERIAL_NUMBER_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930010-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_INFO_FIRMWARE_VERSION_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930011-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_INFO_SOFTWARE_VERSION_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930012-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_INFO_HARDWARE_VERSION_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930013-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_INFO_BLE_STACK_VERSION_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930014-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_INFO_SENSOR_TYPE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930015-d459-11e7-9296-b8e856369374");

    /**
     * Vibration service, N = 2, with characteristics 20 to 25, then 29 and 2a.
     */
    public final static java.util.UUID BlueVib_VibrationServiceUUID = java.util.UUID.fromString("1c930002-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_DATA_SAMPLES_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930020-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_DATA_SET_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930021-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_AMPLIFIER_ANALOGUE_GAIN_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930022-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_SAMPLE_RATE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930023-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_TRACE_LENGTH_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930024-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_TRIGGER_DELAY_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930025-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_CALIBRATION_FACTOR_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930029-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_VIB_SEQUENCE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c93002a-d459-11e7-9296-b8e856369374");

    /**
     * Configuration service, N = 3, with characteristics 30 to 33 and 35 to 38.
     */
    public final static java.util.UUID BlueVib_ConfigServiceUUID = java.util.UUID.fromString("1c930003-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_RELEASE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930030-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_MODE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930031-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_TEMPERATURE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930032-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_TIME_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930033-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_WAKE_UP_TIME_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930035-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_WAKE_UP_INTERVAL_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930036-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_WAKE_UP_LEVEL_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930037-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_CONFIG_BATTERY_VOLTAGE_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930038-d459-11e7-9296-b8e856369374");

    /**
     * System service, N = 4, with characteristics 40 to 43. Unlike the other service constants,
     * this name has no UUID suffix.
     */
    public final static java.util.UUID BlueVib_SystemService = java.util.UUID.fromString("1c930004-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_SYSTEM_SHUTDOWN_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930040-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_SYSTEM_FACTORY_RESET_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930041-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_SYSTEM_RESTART_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930042-d459-11e7-9296-b8e856369374");
    public final static java.util.UUID BlueVib_SYSTEM_ERROR_CHARACTERISTIC_UUID = java.util.UUID.fromString("1c930043-d459-11e7-9296-b8e856369374");

    //endregion

}

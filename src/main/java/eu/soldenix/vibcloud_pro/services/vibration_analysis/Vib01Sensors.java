/*
 * Recognises supported USB vibration sensors from their USB product name and turns that name into
 * calibration data. getSensorName and isSupportedSensor classify the name by prefix, isICP picks
 * the sensors whose values need ICP scaling, and parseSensorInfo reads the serial number,
 * per-channel sensitivities and calibration date from fixed character positions in the name. All
 * methods are static and keep no state, and parseSensorInfo logs each parsed part.
 */
package eu.soldenix.vibcloud_pro.services.vibration_analysis;

import android.util.Log;

import app.util.AppTools;

public final class Vib01Sensors {
    private static final String TAG = "Vib01Sensors";
    public static final String CHINESE_SENSOR = "USB AUDIO";
    public static final String PCB_633A01 = "633A01";
    public static final String Digiducer_MB63 = "MB63";
    public static final String Digiducer_333D = "333D";
    public static final String ModalShop_ICP_485B39 = "485B39";

    /**
     * Only the 333D prefix is folded into a key, so a name that starts with 333D and has more
     * characters still matches. Every other model must equal its constant exactly or it falls to
     * the unknown branch. A null name throws from startsWith.
     */
    public static String getSensorName(String usbProductName) {

        String sensorKey = usbProductName;
        if (usbProductName.startsWith(Digiducer_333D)) sensorKey = Digiducer_333D;
        String sensorName;
        switch (sensorKey) {
            case Digiducer_333D:
            case Digiducer_MB63:
                sensorName = "Digiducer " + usbProductName;
                break;
            case ModalShop_ICP_485B39:
                sensorName = "ModalShop ICP " + usbProductName;
                break;
            case PCB_633A01:
                sensorName = "PCB Piezotronics " + usbProductName;
                break;
            // The generic audio device's label is returned without the product name appended.
            case CHINESE_SENSOR:
                sensorName = CHINESE_SENSOR;
                break;
            default:
                sensorName = "Unknown sensor " + usbProductName;
                break;
        }

        return sensorName;
    }

    public static boolean isICP(String usbProductName) {
        // Null or empty names are not ICP; otherwise only the 485B39 and USB AUDIO prefixes count
        // as ICP.
        if (null == usbProductName || usbProductName.isEmpty()) return false;
        return usbProductName.startsWith(ModalShop_ICP_485B39) || usbProductName.startsWith(CHINESE_SENSOR);
    }

    public static boolean isSupportedSensor(String usbProductName) {
        boolean isSupportedSensor = false;

        // Supported means the name starts with one of the five model constants; a null or empty
        // name returns false before any prefix check.
        if (null == usbProductName || usbProductName.isEmpty()) return isSupportedSensor;

        if (usbProductName.startsWith(Digiducer_333D)) isSupportedSensor = true;
        else if (usbProductName.startsWith(ModalShop_ICP_485B39)) isSupportedSensor = true;
        else if (usbProductName.startsWith(Digiducer_MB63)) isSupportedSensor = true;
        else if (usbProductName.startsWith(PCB_633A01)) isSupportedSensor = true;
        else if (usbProductName.startsWith(CHINESE_SENSOR)) isSupportedSensor = true;
        return isSupportedSensor;
    }

    /**
     * Returns null instead of throwing whenever parsing fails: a null name, a name too short for
     * the substrings, a non-numeric version or sensitivity, or a version other than 1 or 2, whose
     * sensitivity strings stay empty so Float.parseFloat fails.
     */
    public static SensorInfo parseSensorInfo(String usbProductName, float customSensitivity) {
        SensorInfo sensorInfo = null;
        try {
            sensorInfo = new SensorInfo();
            sensorInfo.setUsbProductName(usbProductName);
            String structureVersion;
            String serialNumber = "";
            String sensitivityCh1 = "";
            String sensitivityCh2 = "";
            String calibrationDate = "";

            // The generic audio device carries no calibration in its name, so it gets fixed N/A
            // text and a constant sensitivity before any substring parsing.
            if (usbProductName.startsWith(CHINESE_SENSOR)) {
                sensorInfo.setSerialNumber("N/A");
                sensorInfo.setCalibrationDate("N/A");
                sensorInfo.setICP(isICP(usbProductName));
                // A customSensitivity of 0 is treated as 1, giving 131.554 / 256 ≈ 0.5139 for
                // both channels.
                if (customSensitivity == 0) customSensitivity = 1f;
                float chineseSensorSensitivity = 131.554f * customSensitivity / 256f;
                Log.i(TAG, "Sensitivity CH1 (parsed): " + chineseSensorSensitivity);
                Log.i(TAG, "Sensitivity CH2 (parsed): " + chineseSensorSensitivity);
                sensorInfo.setCalibrationValCh1(chineseSensorSensitivity);
                sensorInfo.setCalibrationValCh2(chineseSensorSensitivity);
                return sensorInfo;
            }
            // Characters 6 and 7 hold a two-digit layout version, and trim lets a space-padded
            // digit parse.
            structureVersion = usbProductName.substring(6, 8);
            Log.i(TAG, "Version format: " + structureVersion + "; length: " + structureVersion.length());
            int version = Integer.parseInt(structureVersion.trim());
            // Version 1 uses five-character sensitivity fields ending at index 24, and version 2
            // uses seven-character fields ending at 28. Both put a six-character serial at 8 and a
            // six-character date right after the sensitivities.
            if (version == 1) {
                serialNumber = usbProductName.substring(8, 14);
                sensitivityCh1 = usbProductName.substring(14, 19);
                sensitivityCh2 = usbProductName.substring(19, 24);
                calibrationDate = usbProductName.substring(24, 30);
            } else if (version == 2) {
                serialNumber = usbProductName.substring(8, 14);
                sensitivityCh1 = usbProductName.substring(14, 21);
                sensitivityCh2 = usbProductName.substring(21, 28);
                calibrationDate = usbProductName.substring(28, 34);
            }
            Log.i(TAG, "Serial number: " + serialNumber);
            Log.i(TAG, "Sensitivity CH1: " + sensitivityCh1);
            Log.i(TAG, "Sensitivity CH2: " + sensitivityCh2);
            Log.i(TAG, "Calibration date: " + calibrationDate);

            sensorInfo.setSerialNumber(serialNumber);
            sensorInfo.setCalibrationDate(calibrationDate);

            // Update calibration value for this sensor
            float SensitivityCh1Value = Float.parseFloat(sensitivityCh1);
            float SensitivityCh2Value = Float.parseFloat(sensitivityCh2);
            sensorInfo.setICP(isICP(usbProductName));
            // ICP sensitivities are scaled by customSensitivity / 9810 before the common /256. An
            // ICP value of 100.0 with customSensitivity 1 gives about 3.98e-5, while a non-ICP
            // 100.0 gives 0.390625.
            if (sensorInfo.isICP()) {
                if (customSensitivity == 0) customSensitivity = 1f;
                SensitivityCh1Value = SensitivityCh1Value * customSensitivity / 9810.0f;
                SensitivityCh2Value = SensitivityCh2Value * customSensitivity / 9810.0f;
            }
            // Every sensor other than the generic audio device ends with a division by 256, and
            // customSensitivity has no effect on non-ICP sensors.
            float calibrationValCh1 = SensitivityCh1Value / 256.0F;
            float calibrationValCh2 = SensitivityCh2Value / 256.0F;
            Log.i(TAG, "Sensitivity CH1 (parsed): " + calibrationValCh1);
            Log.i(TAG, "Sensitivity CH2 (parsed): " + calibrationValCh2);
            sensorInfo.setCalibrationValCh1(calibrationValCh1);
            sensorInfo.setCalibrationValCh2(calibrationValCh2);
        } catch (Exception e) {
            e.printStackTrace();
            AppTools.logError(e);
            return null;
        }
        return sensorInfo;
    }

}

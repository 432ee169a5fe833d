/*
 * Turns the reason code of a BleScanException into a localised message and shows it as a long
 * toast on the given activity. A throttled scan is the only case whose message takes an argument:
 * the seconds until the retry time Android suggests. The private constructor keeps the class to
 * static use.
 */
package eu.soldenix.vibcloud_pro.services.bluetooth;

import android.app.Activity;
import android.widget.Toast;

import com.polidea.rxandroidble2.exceptions.BleScanException;

import java.util.Date;

import eu.soldenix.vibcloud_pro.R;

/**
 * Tells the user why a Bluetooth LE scan failed.
 */
public class ScanExceptionHandler {

    /* hidden default constructor */
    private ScanExceptionHandler() {
    }

    public static void handleException(Activity activity, BleScanException exception) {
        // The error may arrive after the screen is gone
        if (activity == null) {
            return;
        }
        // Exactly one branch of the switch assigns the text, so the toast always has a message.
        String text;
        // Each known reason has its own string resource, and any other code falls through to the
        // default.
        switch (exception.getReason()) {
            case BleScanException.BLUETOOTH_CANNOT_START:
                text = activity.getString(R.string.scan_error_bluetooth_cannot_start);
                break;
            case BleScanException.BLUETOOTH_DISABLED:
                text = activity.getString(R.string.scan_error_bluetooth_disabled);
                break;
            case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                text = activity.getString(R.string.scan_error_bluetooth_not_available);
                break;
            case BleScanException.LOCATION_PERMISSION_MISSING:
                text = activity.getString(R.string.scan_error_location_permission_missing);
                break;
            case BleScanException.LOCATION_SERVICES_DISABLED:
                text = activity.getString(R.string.scan_error_location_services_disabled);
                break;
            case BleScanException.SCAN_FAILED_ALREADY_STARTED:
                text = activity.getString(R.string.scan_error_already_started);
                break;
            case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                text = activity.getString(R.string.scan_error_application_registration_failed);
                break;
            case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                text = activity.getString(R.string.scan_error_internal_error);
                break;
            case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                text = activity.getString(R.string.scan_error_feature_unsupported);
                break;
            case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                text = activity.getString(R.string.scan_error_out_of_hardware_resources);
                break;
            case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                // Android suggests when scanning is allowed again
                Date retryDate = exception.getRetryDateSuggestion();
                // Whole seconds until the suggested retry: a date 45,500 ms away gives 45 through
                // integer division, a date already past is clamped to 0, and a missing date shows
                // 30.
                long seconds = retryDate != null ? Math.max(0, (retryDate.getTime() - System.currentTimeMillis()) / 1000) : 30;
                text = activity.getString(R.string.scan_error_throttle, seconds);
                break;
            default:
                // Covers reason codes that match none of the cases above.
                text = activity.getString(R.string.scan_error_unknown);
                break;
        }
        // Shown on the activity passed in, which was already checked for null at the top.
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}

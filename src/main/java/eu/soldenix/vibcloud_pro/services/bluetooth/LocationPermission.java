package eu.soldenix.vibcloud_pro.services.bluetooth;

import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.polidea.rxandroidble2.RxBleClient;

/**
 * Utility class for the BLE scan permission request.
 */
public class LocationPermission {
    private static final int REQUEST_PERMISSION_BLE_SCAN = 9358;

    /* hidden default constructor */
    private LocationPermission() {
    }

    /**
     * Answers only for this class's request code. It returns true as soon as one returned
     * permission that appears in rxBleClient.getRecommendedScanRuntimePermissions() is granted. grantResults must be at least as long
     * as permissions.
     */
    public static boolean isRequestLocationPermissionGranted(int requestCode,
                                                               String[] permissions,
                                                               int[] grantResults,
                                                               RxBleClient rxBleClient) {
        if (requestCode != REQUEST_PERMISSION_BLE_SCAN) {
            return false;
        }

        String[] requiredPermissions = rxBleClient.getRecommendedScanRuntimePermissions();

        for (int i = 0; i < permissions.length; i++) {
            for (String requiredPermission : requiredPermissions) {
                if (!permissions[i].equals(requiredPermission)) {
                    continue;
                }

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Requests only the first entry of rxBleClient.getRecommendedScanRuntimePermissions(). An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void requestLocationPermission(Activity activity, RxBleClient rxBleClient) {
        ActivityCompat.requestPermissions(
                activity,
                new String[] {
                        rxBleClient.getRecommendedScanRuntimePermissions()[0]
                },
                REQUEST_PERMISSION_BLE_SCAN
        );
    }
}

package eu.soldenix.vibcloud_pro.services.bluetooth;

import a0.b_2;

import android.app.Activity;
import android.content.pm.PackageManager;

import i7.f0_2;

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
     * permission that appears in rxBleClient.c() is granted. grantResults must be at least as long
     * as permissions.
     */
    public static boolean isRequestLocationPermissionGranted(int requestCode,
                                                               String[] permissions,
                                                               int[] grantResults,
                                                               f0_2 rxBleClient) {
        if (requestCode != REQUEST_PERMISSION_BLE_SCAN) {
            return false;
        }

        String[] requiredPermissions = rxBleClient.c();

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
     * Requests only the first entry of rxBleClient.c(). An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void requestLocationPermission(Activity activity, f0_2 rxBleClient) {
        b_2.q(
                activity,
                new String[] {
                        rxBleClient.c()[0]
                },
                REQUEST_PERMISSION_BLE_SCAN
        );
    }
}

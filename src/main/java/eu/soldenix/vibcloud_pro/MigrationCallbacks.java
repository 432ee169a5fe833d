/*
 * Relays storage-migration events to the splash screen: start shows the loading panel, progress
 * sets the bar's maximum and value, and completion hides the panel, logs success and records
 * through ActivityHelper that user data is migrated. View changes go through runOnUiThread, so
 * they run on the UI thread whichever thread reports the event.
 */
package eu.soldenix.vibcloud_pro;

import android.util.Log;
import android.view.View;

import app.util.StorageMigration;

import app.helpers.ActivityHelper;

public class MigrationCallbacks implements StorageMigration.MigrationListener
{
    public final SplashActivity splashActivity;


    public MigrationCallbacks(SplashActivity activity) {
        splashActivity = activity;
    }


    @Override
    public void onStart() {
        this.splashActivity.runOnUiThread(() -> SplashActivity.getLoadingLayout(MigrationCallbacks.this.splashActivity).setVisibility(View.VISIBLE));
    }

    @Override
    public void onProgress(final int max, final int progress) {
        this.splashActivity.runOnUiThread(() -> {
            SplashActivity.getProgressBar(MigrationCallbacks.this.splashActivity).setMax(max);
            SplashActivity.getProgressBar(MigrationCallbacks.this.splashActivity).setProgress(progress);
        });
    }

    @Override
    public void onComplete() {
        this.splashActivity.runOnUiThread(() -> SplashActivity.getLoadingLayout(MigrationCallbacks.this.splashActivity).setVisibility(View.GONE));
        Log.i("SplashActivity", "Migration is successful");
        new ActivityHelper(splashActivity).setUserDataMigrated(true);
    }

    @Override
    public void onError() {
        // Only logs; the migrated flag stays unset and the loading panel is left as it is.
        Log.e("SplashActivity", "MIGRATION UNSUCCESSFUL!!!");
    }
}

/*
 * Checks network connectivity on a background Task, caching the result in static fields shared by
 * every instance. A result under 5 seconds old is returned for up to 10 consecutive calls; the
 * 11th resets the counter and checks again. The first call always performs a real check because no
 * result is cached yet.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.util.ConnectionDetector;

import bolts.Task;

public class InternetCheckTask {
    public Context context;
    public static Date lastCheckTime = null;
    public static Boolean lastResult = null;
    public static int retryCount = 0;

    public InternetCheckTask(Context context) {
        this.context = context;
    }

    /**
     * Truncates to whole seconds, so 4999 ms counts as 4 and still falls inside the 5 second
     * window.
     */
    public final long secondsBetween(Date later, Date earlier) {
        long diff = later.getTime() - earlier.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    public Task<Boolean> checkInternetConnection() {
        return Task.callInBackground(() -> {
            Log.i("CheckInternetConnReq","Checking for internet connection...");
            Calendar cal = Calendar.getInstance();
            final Date currTime = cal.getTime();
            // Seeding the time on the first call is harmless because lastResult is still null, so
            // the cache test below fails.
            if (lastCheckTime == null) {
                lastCheckTime = cal.getTime();
            }
            if (lastResult != null && secondsBetween(currTime, lastCheckTime) < 5) {
                Log.i("CheckInternetConnReq","Last checked < 5 seconds, returning previous value: " +lastResult);
                // Calls returning the cached value push retryCount from 0 up to 10; at 10 it
                // resets and falls through.
                if (retryCount < 10) {
                    retryCount++;
                    return lastResult;
                }
                else {
                    Log.i("CheckInternetConnReq","Resetting connection check attempt counter " +
                            "to 0, checking for internet connection...");
                    retryCount = 0;
                }
            }
            ConnectionDetector cd = new ConnectionDetector(this.context);
            // The timestamp moves only on a real check, so the window counts from the last probe,
            // not the last cached return.
            lastCheckTime = currTime;
            lastResult = cd.isConnected();

            return lastResult;
        });
    }
}

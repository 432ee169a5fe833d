package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import app.rest.RestMethods;
import eu.soldenix.vibcloud_pro.services.DynamicMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionDetector {

    private static final String TAG = "ConnectionDetector";

    public final int timeoutMillis = 3000;

    public Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * Confirm the server status from the given host
     * @param baseUrl host of the server to check status
     * @return true if connection can be established, false otherwise
     */
    public final boolean isHostReachable(String baseUrl) {
        try {
            Log.i(TAG, "Checking connectivity to: " + baseUrl);
            Log.i(TAG, " -> Port 80:");
            if(canConnect(baseUrl, 80, timeoutMillis)) {
                Log.i(TAG, "    * Reachable on port 80!");
                return true;
            }else {
                Log.e(TAG, "    * Not reachable on port 80!");
                Log.i(TAG, " -> Port 443:");
                if(canConnect(baseUrl, 443, timeoutMillis)) {
                    Log.i(TAG, "    * Reachable on port 443!");
                    return true;
                }else {
                    Log.e(TAG, "    * Not reachable on port 443!");
                    Log.i(TAG, " -> Trying to read the server time...");
                    DynamicMessage response = RestMethods.getTemporal(this.context);
                    long time = 0;
                    if (response != null && response.getValue() != null) {
                        String time_s = response.getValue().toString();
                        Log.i(TAG, "    * Server responded: " + time_s);
                        if (time_s.isEmpty()) {
                            Log.e(TAG, "   * Server response error");
                            return false;
                        }
                        time = Long.parseLong(time_s);
                        if (time > 0) {
                            Log.i(TAG, "  * Server is responsive!");
                            return true;
                        } else {
                            Log.e(TAG, "   * Server is not responding!");
                            return false;
                        }
                    } else {
                        Log.e(TAG, "Server response error!");
                        return false;
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, "Error while checking connectivity", e);
            e.printStackTrace();
            AppTools.logError(e);
            return false;
        }
    }

    /**
     * Check server availability
     * @param checkServer true if server should be checked as well
     * @param baseUrl host of the server to check status
     * @return True if the network and server are available (if applies)
     */
    public final boolean isNetworkReachable(boolean checkServer, String baseUrl) {

        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr != null) {
            Network[] networks = conMgr.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = conMgr.getNetworkInfo(network);
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return !checkServer || isHostReachable(baseUrl);
                }
            }
        }

        return false;
    }

    /**
     * Check both the network as well the default server defined in the application configuration
     * @return true if all is reachable, false otherwise
     */
    public boolean isDefaultHostReachable() {
        String baseUrl = RestMethods.getBaseUrl(this.context);
        String serverAddress = Uri.parse(baseUrl).getHost();
        return isNetworkReachable(true, serverAddress);
    }

    /**
     * Check if the given server is reachable using the available Network
     * @param serverAddress host to check; if null or empty the default host is checked
     * @return true if reachable, false otherwise
     */
    public boolean isReachable(String serverAddress) {
        return  serverAddress==null || serverAddress.isEmpty() ?
                isDefaultHostReachable()
                :
                isNetworkReachable(true, serverAddress);
    }

    /**
     * Check if the device has a connected active network
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr != null ? conMgr.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    public final boolean canConnect(String host, int port, int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (IOException switchError) {
            return false;
        }
    }
}

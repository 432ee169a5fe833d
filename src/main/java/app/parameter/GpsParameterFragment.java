/*
 * Shows a parameter's GPS coordinates and lets the user capture them from the device's GPS
 * provider. onViewCreated inflates the GPS layout into the inherited container, builds a wait
 * dialog, wires the capture button and picks between the controls and a message panel from the
 * permission and provider state. A button press reuses a fix under 30 seconds old, or requests
 * updates and shows the wait dialog. The first onLocationChanged, or the dialog's Stop button
 * falling back on the last known fix, then calls setLocation. setLocation writes the values to the
 * text views and to the parameter item, then notifies the listener.
 */
package app.parameter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.soldenix.vibcloud_pro.R;
import eu.soldenix.vibcloud_pro.databases.model.AccountsModel;
import eu.soldenix.vibcloud_pro.databases.model.UserDataModel;
import eu.soldenix.vibcloud_pro.list_adapters.list_item_objects.RouteStructureParamListItem;

import java.util.Calendar;
import java.util.Date;

import app.util.DateUtils;

/**
 * Implements LocationListener so the fragment itself is the listener passed to
 * requestLocationUpdates; every removeUpdates call passes this same instance so that the
 * registration is matched.
 */
public class GpsParameterFragment extends ParameterFragment implements LocationListener {
    public ImageButton getCoordinatesButton;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public RelativeLayout gpsControls;
    public RelativeLayout gpsMessages;
    public TextView statusView;
    public TextView lastKnownView;

    /**
     * Assigned in onViewCreated and null before that, which is why onPause and the cancel paths
     * check it.
     */
    public LocationManager locationManager;

    /**
     * Built once per view in onViewCreated. setCancelable(false) blocks back-press and
     * outside-touch cancelling, so it normally closes only through Stop, Cancel or
     * onLocationChanged.
     */
    public AlertDialog waitDialog;

    /**
     * Packs the item, account, position and user data into the arguments under ParameterFragment's
     * keys, the same four keys TextParameterFragment.newInstance uses.
     */
    public static GpsParameterFragment newInstance(RouteStructureParamListItem item,
                                                   AccountsModel account,
                                                   int position,
                                                   UserDataModel userData) {
        GpsParameterFragment fragment = new GpsParameterFragment();

        Bundle args = new Bundle();
        args.putParcelable(ParameterFragment.ARG_PARAM_ITEM, item);
        args.putParcelable(ParameterFragment.ARG_CURRENT_USER, account);
        args.putInt(ParameterFragment.ARG_POSITION, position);
        args.putParcelable(ParameterFragment.EXTRA_USER_DATA, userData);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops GPS updates when the fragment leaves the foreground so callbacks do not reach a
        // paused page; an open wait dialog is not dismissed here.
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout goes into the container from the base class, so every findViewById below
        // searches getContainer() rather than view.
        getContainer().addView(getLayoutInflater().inflate(R.layout.parameter_content_gps, null));

        this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setCancelable(false)
                .setOnCancelListener(dialog -> {
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                    dialog.dismiss();
                })
                .setView(R.layout.dialog_wait_for_location)
                .setPositiveButton("Stop", (dialog, which) -> {
                    // Stop gives up waiting and takes whatever fix the GPS provider last had,
                    // however old; if there is none, the dialog just closes and the update request
                    // stays registered.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
                        locationManager.removeUpdates(this);

                        // The note shows the fix's own timestamp so the user can judge how stale
                        // it is, while setLocation has already stamped the item with the current
                        // time.
                        lastKnownView.setText("NOTE: Using last known GPS location obtained on "
                                + DateUtils.formatDateWithPattern(new Date(location.getTime()), "dd-MMM-yyyy HH:mm:ss")
                                + " please be aware that this location may not be accurate.");
                        lastKnownView.setVisibility(View.VISIBLE);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel stops listening and leaves the displayed coordinates and the item
                    // unchanged.
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                    dialog.dismiss();
                });

        this.waitDialog = builder.create();


        this.latitudeView = (TextView) getContainer().findViewById(R.id.tvLatitude);
        this.longitudeView = (TextView) getContainer().findViewById(R.id.tvLongitude);
        this.altitudeView = (TextView) getContainer().findViewById(R.id.tvAltitude);
        this.getCoordinatesButton = (ImageButton) getContainer().findViewById(R.id.btnGetGPSCoordinates);

        this.gpsControls = (RelativeLayout) getContainer().findViewById(R.id.rlGpsControls);

        this.gpsMessages = (RelativeLayout) getContainer().findViewById(R.id.rlGPSMessages);
        this.statusView = (TextView) getContainer().findViewById(R.id.tvGPSStatusMessage);
        this.lastKnownView = (TextView) getContainer().findViewById(R.id.tvLastKnownLocation);

        // Hidden by default; only the Stop fallback shows it, and any fresh fix hides it again.
        this.lastKnownView.setVisibility(View.GONE);

        this.getCoordinatesButton.setOnClickListener(button -> {
            // The click is blocked only when both permissions are missing; fine or coarse alone
            // lets it through.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("GPS Permission not allowed")
                        .setMessage("You have explicitly disabled the GPS permission. Please grant it manually in order to proceed!")
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        })
                        .create();

                dialog.show();

                return;
            }
            // reuse a fix from the last 30 seconds, otherwise wait for a new one
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                // Example: at a clock time of 100000 ms the cut-off is 70000; a fix stamped 80000
                // is reused, while one stamped 60000 leads to a new request.
                long thirtySecAgo = Calendar.getInstance().getTimeInMillis() - (30 * 1000);
                if (location.getTime() > thirtySecAgo) {
                    setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());

                    // Clears any request left registered by an earlier wait, such as a Stop press
                    // that found no fix; with none registered it has no effect.
                    locationManager.removeUpdates(this);

                    lastKnownView.setVisibility(View.GONE);
                } else {
                    // A minimum time of 0 and a minimum distance of 0 ask for every update, but
                    // onLocationChanged unregisters after the first, so only one fix is used.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    waitDialog.show();
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                waitDialog.show();
            }
        });

        // check for permissions

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either permission the controls are hidden so the capture button cannot be
            // pressed, and the message panel shows the reason.
            this.gpsMessages.setVisibility(View.VISIBLE);
            this.gpsControls.setVisibility(View.GONE);
            this.statusView.setText(R.string.no_gps_permissions);

        } else {
            // check if gps provider is enabled

            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            // This provider check runs once per view creation; the empty onProviderEnabled and
            // onProviderDisabled callbacks below do not switch the panels later.
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.gpsMessages.setVisibility(View.GONE);
                this.gpsControls.setVisibility(View.VISIBLE);
                this.statusView.setText("");
            } else {
                this.gpsMessages.setVisibility(View.VISIBLE);
                this.gpsControls.setVisibility(View.GONE);
                this.statusView.setText(R.string.gps_disabled);
            }
        }


        // Fills the views from values already stored on the item, so a captured location reappears
        // when the page is recreated.
        refreshCoordinates();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Dismissed before the null check so the dialog closes whether or not a location came with
        // the callback.
        this.waitDialog.dismiss();

        if (location != null) {
            setLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());

            // Unregistering after the first fix makes each capture one-shot; the next button press
            // starts over.
            locationManager.removeUpdates(this);

            lastKnownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Null values show an empty field here, whereas setLocation shows N.A. for null.
     */
    public void refreshCoordinates() {
        if (getParamItem().getLatitude() != null) {
            this.latitudeView.setText(String.valueOf(getParamItem().getLatitude()));
        } else {
            this.latitudeView.setText("");
        }

        if (getParamItem().getLongitude() != null) {
            this.longitudeView.setText(String.valueOf(getParamItem().getLongitude()));
        } else {
            this.longitudeView.setText("");
        }

        if (getParamItem().getAltitude() != null) {
            this.altitudeView.setText(String.valueOf(getParamItem().getAltitude()));
        } else {
            this.altitudeView.setText("");
        }
    }

    /**
     * Clears only the views, not the item, and does nothing unless all three views have been
     * assigned by onViewCreated.
     */
    public void clearCoordinates() {
        if (this.latitudeView != null && this.longitudeView != null && this.altitudeView != null) {
            this.latitudeView.setText("");
            this.longitudeView.setText("");
            this.altitudeView.setText("");
        }
    }

    /**
     * Shared by the button, Stop and onLocationChanged paths: it updates the views, then the item,
     * then notifies the listener, and finally stamps the collection time and calls the base
     * class's refreshDate.
     */
    public final void setLocation(Double latitude, Double longitude, Double altitude) {
        this.latitudeView.setText(latitude != null ? String.valueOf(latitude) : "N.A.");
        this.longitudeView.setText(longitude != null ? String.valueOf(longitude) : "N.A.");
        this.altitudeView.setText(altitude != null ? String.valueOf(altitude) : "N.A.");

        getParamItem().setLatitude(latitude);
        getParamItem().setLongitude(longitude);
        getParamItem().setAltitude(altitude);

        // The listener runs before gpsCollectedOn is set below, so during onItemUpdated the item
        // still carries its previous collection time.
        getListener().onItemUpdated(getParamItem(), getPosition());

        Calendar calendar = Calendar.getInstance();
        getParamItem().setGpsCollectedOn(calendar.getTime());

        refreshDate();
    }

}

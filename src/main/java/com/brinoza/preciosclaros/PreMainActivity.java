/*
 * Decides which location the app starts with, then moves on to MainActivity. If Preferences
 * already holds a position it forwards at once; otherwise it asks Play services whether
 * high-accuracy location settings are met, then gets fine-location permission, then starts a
 * Position update whose result is reverse-geocoded and offered in a dialog. Settings declined,
 * permission denied, a cancelled lookup or an empty address all save the fixed default coordinates
 * and continue. The loadLocation flag is cleared whenever the map is opened, so location callbacks
 * arriving while the map is in front do nothing. Store lists broadcast under "STORE_API_RESPONSE"
 * are cached in Preferences and handed to the map.
 */
package com.brinoza.preciosclaros;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.gps.IUpdateListener;
import com.brinoza.preciosclaros.business.service.gps.Position;
import com.brinoza.preciosclaros.business.service.store.StoreApiService;
import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.ui.map.MapActivity;
import com.brinoza.preciosclaros.ui.util.MapUtils;

import java.util.ArrayList;

public class PreMainActivity extends Activity{


    /**
     * The three request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult tell their callers apart only by these values.
     */
    private static final int MAP_REQUEST_CODE = 1000;

    private static final int PERMISSION_REQUEST_CODE = 1001;

    private static final int REQUEST_CHECK_SETTINGS = 1002;

    /**
     * Fallback coordinates. They are saved whenever no real location can be obtained, and before
     * the map opens so it always has a position to start from.
     */
    private static double DEFAULT_LATITUDE = -31.4227954;
    private static double DEFAULT_LONGITUDE = -64.1779887;

    private Preferences mPreferences;
    private BroadcastReceiver mStoreResponseReceiver;


    /**
     * Null until the first successful store broadcast arrives, so the map can be opened with no
     * store list.
     */
    private ArrayList<Store> stores;
    private ProgressBar loadingLocationView;
    /**
     * Gate for the Position callbacks: true while this screen is waiting for a detected location,
     * false once the user has gone to the map.
     */
    private boolean loadLocation = true;
    private TextView mCurrentLocationView;
    private Position mPosition;

    private Button changeLocationButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = Preferences.getInstance(PreMainActivity.this);

        // A saved position means a location was chosen on an earlier run, so the layout is never
        // inflated and no receiver is registered on this path.
        if (mPreferences.hasPosition()){
            goToMainActivity();
        }else{

            setContentView(R.layout.activity_pre_main);
            mCurrentLocationView = (TextView) findViewById(R.id.current_location_txt);
            changeLocationButton = (Button)findViewById(R.id.change_location_button);
            loadingLocationView = (ProgressBar) findViewById(R.id.loading_location);

            View.OnClickListener openMapClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cleared first, so a location update still in flight cannot pop the address
                    // dialog or jump to MainActivity behind the map.
                    loadLocation = false;
                    if (!mPreferences.hasPosition()){
                        mPreferences.savePosition( new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE));
                    }
                    Intent i = MapActivity.newIntent(PreMainActivity.this, stores);
                    startActivityForResult(i, MAP_REQUEST_CODE);
                }
            };

            changeLocationButton.setOnClickListener(openMapClickListener);
            registerStoreResponseAction("STORE_API_RESPONSE");
            // Starts the chain: settings check, then permission, then location, then the address
            // dialog.
            displayLocationSettingsRequest(getApplicationContext());
        }
    }

    /**
     * Below API 23 (M) permissions are granted at install time, so only newer versions need the
     * runtime check.
     */
    private boolean canAccessLocation(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    private void getCurrentLocation(){
        mPosition = new Position(this);
        mPosition.setOnUpdateListener(new IUpdateListener() {
            @Override
            public void onUpdating(Position sender, String msg) {
            }
            @Override
            public void onUpdated(Position sender) {
                // Ignored when the user has already switched to the map.
                if (loadLocation){
                    updateAddressView(mPosition);
                }
            }
            @Override
            public void onLocationCancelled(Position sender, String msg) {
                if (loadLocation){
                    useDefaultLocation();
                }
            }
        });

        // Passes false to setDisableLQLocation before the update starts.
        mPosition.setDisableLQLocation(false);
        Position.UpdateStatus status = mPosition.updateLocation();
        switch (status) {
            default:
                break;
        }
    }


    private void updateAddressView (final Position position){
        // The coordinates are turned into a place name, and an empty result is treated like a
        // failed lookup.
        String nameOfLocation = MapUtils.getAdress(getBaseContext(), String.valueOf(position.getLatitude()), String.valueOf(position.getLongitude()));

        if (!TextUtils.isEmpty(nameOfLocation)){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PreMainActivity.this);
            alertDialog.setTitle(R.string.current_location);  // Get the <string> from xml and use it here
            alertDialog.setMessage(nameOfLocation);
            alertDialog.setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only accepting the dialog stores the detected coordinates; dismissing it any
                    // other way leaves nothing saved.
                    mPreferences.savePosition( new LatLng(position.getLatitude(), position.getLongitude() ));
                    goToMainActivity();
                }
            });
            alertDialog.setNegativeButton(R.string.change, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reuses the map button's listener, so loadLocation is cleared and the default
                    // position is saved exactly as on a tap.
                    changeLocationButton.callOnClick();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }else{
            useDefaultLocation();
        }

    }


    private void goToMainActivity() {
        Intent i = new Intent(PreMainActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }


    private void updateStores() {
        LatLng selectedPosition = mPreferences.getPosition();
        // Sends the saved coordinates to StoreApiService; its reply comes back through the
        // receiver registered in onCreate.
        startService(StoreApiService.newIntent(this, selectedPosition.latitude, selectedPosition.longitude));
    }


    protected void registerStoreResponseAction(String action) {

        //Register BroadcastReceiver to receive event from our service
        if (mStoreResponseReceiver == null){
            // Created only once, so repeated registrations reuse the same receiver instance.
            mStoreResponseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLoadingResponse(intent);
                }
            };
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(mStoreResponseReceiver, new IntentFilter(action));
    }


    /**
     * The service-error text is checked last, so it wins: with both flags set the toast shows
     * error_service, with neither it shows ops. With no extras at all, stores becomes null and
     * that null is passed to saveNearPositionStores.
     */
    public boolean onLoadingResponse(Intent intent) {
        //Check if response is ok
        if (intent.getExtras() != null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (apiErrorResponse != null) {
                String errorMsg = getString(R.string.ops);
                if (apiErrorResponse.isConnectionError()) {
                    errorMsg = getString(R.string.error_internet);
                }
                if (apiErrorResponse.isServiceError()) {
                    errorMsg = getString(R.string.error_service);
                }

                showErrorMessage(errorMsg);
                return false;
            }
        }
        stores = intent.getParcelableArrayListExtra("STORES_KEY");
        mPreferences.saveNearPositionStores(stores);
        return true;
    }

    private void showErrorMessage(String msg) {
        Toast toast = Toast.makeText(PreMainActivity.this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreResponseReceiver);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MAP_LOCATION_SELECTED means the map saved a choice, so we go on. RESULT_OK restarts
        // detection with loadLocation set again. Any other code, such as Back, leaves this screen
        // waiting for the button.
        if (requestCode == MAP_REQUEST_CODE){
            LogUtils.i("RESULT", String.valueOf(resultCode));
            switch (resultCode){
                case Constants.MAP_LOCATION_SELECTED:
                    goToMainActivity();
                    break;
                case RESULT_OK:
                    loadLocation = true;
                    displayLocationSettingsRequest(getApplicationContext());
                    break;
            }
        }
        // Result of the system dialog opened by startResolutionForResult. Declining it falls back
        // to the default position instead of trying the location again.
        if (requestCode ==  REQUEST_CHECK_SETTINGS){
            if (resultCode == RESULT_OK) {
                loadLocation = true;
                showLocation();
            } else {
                useDefaultLocation();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // canAccessLocation is checked again instead of reading grantResults, so the decision
        // rests on the permission state now in force.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (canAccessLocation()) {
                getCurrentLocation();
            } else {
                useDefaultLocation();
            }
        }

    }

    /**
     * The default position is saved before leaving, so MainActivity and the next launch both find
     * a position.
     */
    private void useDefaultLocation() {
        mPreferences.savePosition( new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE));
        goToMainActivity();
    }


    private void displayLocationSettingsRequest(final Context context) {
        // A new client is built for each check, so the check runs again whenever this method is
        // called after the map returns.
        final GoogleApiClient googleApiClient = new GoogleApiClient
                .Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 10000 ms and 5000 ms intervals only describe the request whose settings are checked;
        // no location updates are started here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks Play services to show the settings dialog itself when the check needs a resolution.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was connected for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        showLocation();
                        Log.i("DataMap", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("DataMap", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // The user's answer arrives in onActivityResult under
                            // REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(PreMainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("DataMap", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("DataMap", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }



    /**
     * Reached once location settings are satisfied, either right away or after the user accepts
     * the dialog.
     */
    private void showLocation(){
        if (canAccessLocation()) {
            getCurrentLocation();
        } else {
            // The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
        }
    }
}

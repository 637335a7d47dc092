/*
 * Sets up the start screen: it resolves a position, loads nearby stores for it and, once stores
 * arrive, enables product search and the map picker. onCreate fetches store-type filters over
 * Volley and starts a location settings check; a satisfied check, a permission answer or a map
 * result all lead to updateAddressView and updateStores, which read the position saved in
 * Preferences. Store results come back as a local broadcast to onLoadingResponse, which toggles
 * the two buttons. A device fix far enough from the saved position is kept in currentLocation and
 * offered through a button and a confirmation dialog that saves it.
 */
package com.brinoza.preciosclaros;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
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
import com.brinoza.preciosclaros.common.util.EnvironmentUtils;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.ui.map.MapActivity;
import com.brinoza.preciosclaros.ui.products.ProductsActivity;
import com.brinoza.preciosclaros.ui.util.BroadcastReceiverHelper;
import com.brinoza.preciosclaros.ui.util.MapUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * The three request codes differ so onActivityResult and onRequestPermissionsResult can tell
     * which screen or request is answering.
     */
    private static final int MAP_REQUEST_CODE = 1000;
    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static final int REQUEST_CHECK_SETTINGS = 1002;
    /**
     * Fallback coordinates that useDefaultLocation saves as the selected position.
     */
    private static double DEFAULT_LATITUDE = -31.4227954;
    private static double DEFAULT_LONGITUDE = -64.1779887;

    private Button mSearchProductsView;
    private Preferences mPreferences;
    /* Catches loading service response from servers. */
    private BroadcastReceiver mStoreResponseReceiver;
    private TextView mCurrentLocationView;
    private Tracker mTracker;
    private Position mPosition;
    private Button changeLocationButton;
    private Button currentLocationButton;
    /**
     * A device fix waiting for the user to accept it; null means no offer is pending, and
     * showLocation only starts a new fix while it is null.
     */
    private LatLng currentLocation;
    private ProgressBar loadingLocation;
    /**
     * Last store list received; handed to MapActivity and null until the first successful
     * response.
     */
    private ArrayList<Store> stores;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mPreferences = Preferences.getInstance(this);
        setContentView(R.layout.activity_main);
        mSearchProductsView = (Button) findViewById(R.id.search_products);
        mCurrentLocationView = (TextView) findViewById(R.id.current_location_txt);
        changeLocationButton = (Button) findViewById(R.id.change_location_button);
        currentLocationButton= (Button) findViewById(R.id.current_location_button);
        loadingLocation = (ProgressBar) findViewById(R.id.loading_location);
        // Search stays disabled until onLoadingResponse receives a store list.
        mSearchProductsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.startActivity(ProductsActivity.newIntent(MainActivity.this));
            }
        });
        // The disabled look set here (enabled flag, alpha and grey background) is the same one
        // onLoadingResponse sets on error.
        mSearchProductsView.setEnabled(false);
        mSearchProductsView.setAlpha(0.5f);
        mSearchProductsView.setBackgroundColor(getResources().getColor(R.color.greyTres));
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmationModal();
            }
        });
        // changeLocationButton is enabled only by a successful store response or by
        // useDefaultLocation.
        View.OnClickListener openMapClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i  = MapActivity.newIntent(MainActivity.this,MainActivity.this.stores);
                startActivityForResult(i, MAP_REQUEST_CODE);
            }

        };
        changeLocationButton.setEnabled(false);
        changeLocationButton.setTextColor(getResources().getColor(R.color.greyTres));
        changeLocationButton.setOnClickListener(openMapClickListener);
        // Registered before the settings check so store responses that the check triggers are
        // caught.
        registerStoreResponseAction("STORE_API_RESPONSE");
        // Starts the chain that ends in a store request: settings check, then permission, then
        // address and stores.
        displayLocationSettingsRequest(getApplicationContext());
        // Runs on its own and does not touch the buttons or stores.
        requestFilter();
    }

    private void requestFilter() {
        RequestQueue queue = Volley.newRequestQueue(this);
        Uri.Builder builder = Uri.parse(EnvironmentUtils.getCFBaseUrl()).buildUpon();
        builder.appendEncodedPath("filtros");
        // appendQueryParameter percent-encodes the JSON array, so the three field names reach the
        // server as one field value.
        builder.appendQueryParameter("field", "[\"sucursal_tipo\",\"comercio_bandera_nombre\",\"comercio_razon_social\"]");
        String urlString = builder.build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves this one request, so its threads stop once it answers.
                        queue.stop();
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.i("DataMap", json.toString() );
                            List<String> list = new ArrayList<>();
                            // A response without valoresFiltrables throws here and ends in the
                            // catch below with nothing saved.
                            JSONObject filtrables = json.getJSONObject("valoresFiltrables");
                            Iterator<?> keys = filtrables.keys();
                            while( keys.hasNext() ) {
                                String key = (String)keys.next();
                                // Values under valoresFiltrables that are not objects are skipped;
                                // for an object, only its key names are kept, not its values.
                                if (filtrables.get(key) instanceof JSONObject) {
                                    LogUtils.i("KEY", filtrables.get(key).toString() );
                                    JSONObject filtrable = filtrables.getJSONObject(key);
                                    Iterator<?> keysFiltres = filtrable.keys();
                                    while( keysFiltres.hasNext() ){
                                        String keyFiltre = (String)keysFiltres.next();
                                        list.add(keyFiltre);
                                    }
                                    // Example:
                                    // {"valoresFiltrables":{"Supermercado":{"A":1,"B":2}}} gives
                                    // list [A, B], saved under SUPERMERCADOS_SET; types outside
                                    // these four cases are collected and then dropped.
                                    switch (key) {
                                        case "Autoservicio":
                                            mPreferences.setFiltersValueSet(list, "AUTOSERVICIOS_SET");
                                            break;
                                        case "Hipermercado":
                                            mPreferences.setFiltersValueSet(list, "HIPERMERCADOS_SET");
                                            break;
                                        case "Supermercado":
                                            mPreferences.setFiltersValueSet(list, "SUPERMERCADOS_SET");
                                            break;
                                        case "Tradicional":
                                            mPreferences.setFiltersValueSet(list, "TRADICIONAL_SET");
                                            break;
                                        default:
                                            break;
                                    }
                                    // The one list is reused, so it is emptied before the next
                                    // type fills it.
                                    list.clear();
                                }

                            }

                        } catch (Exception e) {
                            // A parse error stops the loop; types saved before it stay saved and
                            // the rest keep their earlier values.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is saved, so the filter sets keep whatever Preferences
                // already held.
                queue.stop();
                LogUtils.i("Reponse Error", "That didn't work!");
            }
        });

        queue.add(stringRequest);
    }

    private void showConfirmationModal() {
        // currentLocation is set in onUpdated just before the button becomes visible, so it is
        // non-null when this runs from a click.
        String nameOfLocation = MapUtils.getAdress(getBaseContext(),String.valueOf(currentLocation.latitude),String.valueOf(currentLocation.longitude));
        // If no address is found for the fix, no dialog opens and the offer stays pending.
        if (!TextUtils.isEmpty(nameOfLocation)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.current_location);
            alertDialog.setMessage(nameOfLocation);
            alertDialog.setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving makes the fix the selected position; showLocation then reloads
                    // address and stores, and since currentLocation is still set it does not start
                    // another fix.
                    mPreferences.savePosition(currentLocation);
                    MainActivity.this.showLocation();
                    currentLocationButton.setVisibility(View.GONE);
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Check <code>android.Manifest.permission.ACCESS_FINE_LOCATION</code>
     * @return true if access is granted, false otherwise
     */
    private boolean canAccessLocation() {
        // Below Android 6.0 permissions are granted at install time, so no runtime check is
        // needed.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void checkCurrentLocation() {
        // Each call builds a new Position with its own listener.
        mPosition = new Position(this);
        mPosition.setOnUpdateListener(new IUpdateListener() {
            @Override
            public void onUpdating(Position sender, String msg) {

            }

            @Override
            public void onUpdated(Position sender) {
                double latitude = mPosition.getLatitude();
                double longitude = mPosition.getLongitude();
                // Distance between this fix and the position saved in Preferences.
                float distance = mPreferences.getDistance(latitude,longitude);
                loadingLocation.setVisibility(View.GONE);
                // A zero in either coordinate counts as no fix. Example: a fix 50 from the saved
                // point is ignored, one 150 away is offered through the button.
                if (latitude != 0.0 && longitude != 0.0 && distance > 100) {
                    currentLocation = new LatLng(mPosition.getLatitude(),mPosition.getLongitude());
                    currentLocationButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLocationCancelled(Position sender, String msg) {
                // Cancelling only hides the spinner; no offer is made.
                loadingLocation.setVisibility(View.GONE);
            }
        });
        mPosition.setDisableLQLocation(false);
        Position.UpdateStatus status = mPosition.updateLocation();
        switch (status) {
            default:
                break;
        }
    }

    private void updateAddressView() {
        // Address and stores both come from the saved position, not from currentLocation.
        LatLng position = mPreferences.getPosition();
        String nameOfLocation = MapUtils.getAdress(getBaseContext(),String.valueOf(position.latitude),String.valueOf(position.longitude));
        // An empty address leaves the previous text on screen.
        if (!TextUtils.isEmpty(nameOfLocation)) {
            mCurrentLocationView.setText(nameOfLocation);
        }
    }

    private void updateStores() {
        LatLng selectedPosition = mPreferences.getPosition();
        // The result is handled in onLoadingResponse when a STORE_API_RESPONSE broadcast arrives.
        startService(StoreApiService.newIntent(MainActivity.this, selectedPosition.latitude, selectedPosition.longitude));
    }

    protected void registerStoreResponseAction(String action) {
        // The same receiver instance is kept so the unregister calls in onStop, onDestroy and here
        // match the registered one.
        if (mStoreResponseReceiver == null) {
            // Creates a new Broadcast receiver to get the intent if necessary
            mStoreResponseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    MainActivity.this.onLoadingResponse(intent);
                }
            };
        }
        BroadcastReceiverHelper.getInstance().init(this, mStoreResponseReceiver);
        // onCreate and then onResume both get here; a receiver registered twice would get each
        // broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreResponseReceiver);
        // Registers the StoreResponse and its intent filters
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        mStoreResponseReceiver,
                        new IntentFilter(action));
    }

    @Override
    public void onStop(){
        super.onStop();
        // While stopped, store broadcasts are not received; onResume registers again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.registerStoreResponseAction("STORE_API_RESPONSE");

    }

    public boolean onLoadingResponse(Intent intent) {
        // Only an intent carrying an error extra takes the error path; every other intent is
        // treated as a store list.
        if (intent.getExtras() != null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (apiErrorResponse != null) {
                String errorMsg = getString(R.string.ops);
                if (apiErrorResponse.isConnectionError()) {
                    errorMsg = getString(R.string.error_internet);
                }
                // The checks run in order, so a response that is both a connection and a service
                // error shows the service message; one that is neither shows the generic one.
                if (apiErrorResponse.isServiceError()) {
                    errorMsg = getString(R.string.error_service);
                }
                showErrorMessage(errorMsg);
                // On error both buttons go back to their disabled look and the previous stores
                // field is left as it was.
                mSearchProductsView.setEnabled(false);
                mSearchProductsView.setAlpha(0.5f);
                mSearchProductsView.setBackgroundColor(getResources().getColor(R.color.greyTres));
                changeLocationButton.setEnabled(false);
                changeLocationButton.setTextColor(getResources().getColor(R.color.greyTres));
                return false;
            }
        }
        // Store service was loaded
        this.stores = intent.getParcelableArrayListExtra("STORES_KEY");
        mPreferences.saveNearPositionStores(stores);
        mSearchProductsView.setEnabled(true);
        mSearchProductsView.setAlpha(1.0f);
        mSearchProductsView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        changeLocationButton.setEnabled(true);
        // Enabling changeLocationButton here lets the user open the map with this store list.
        changeLocationButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        return true;

    }

    private void showErrorMessage(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here covers a destroy that is not preceded by onStop.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreResponseReceiver);
        super.onDestroy();
    }
    /* Called when the map activity or the location settings dialog returns. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAP_REQUEST_CODE) {
            // Only the enabled flag changes here; the next successful store response enables it
            // again.
            mSearchProductsView.setEnabled(false);
            // A point chosen on the map drops any pending fix offer and shows the spinner for a
            // new fix, which showLocation starts because currentLocation is now null.
            if (resultCode == Constants.MAP_LOCATION_SELECTED) {
                currentLocationButton.setVisibility(View.GONE);
                loadingLocation.setVisibility(View.VISIBLE);
                currentLocation = null;
            }
            // Runs for every map result, so address and stores reload even when nothing was
            // chosen.
            showLocation();
        }

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            LogUtils.i("RESULT",String.valueOf(resultCode));
            // Settings were turned on, so continue through the permission check.
            if (resultCode == Activity.RESULT_OK) {
                showLocation();
            } else {
                // Settings were declined: no fix is attempted and only the saved position is
                // loaded.
                updateAddressView();
                updateStores();

            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Whatever the user answered, canAccessLocation reads the current grant.
            if (canAccessLocation()) {
                // A pending fix offer is kept rather than replaced.
                if (currentLocation == null) {
                    checkCurrentLocation();
                }
                LogUtils.i("INFO", "ACCESS ACCEPTED");
            } else {
                LogUtils.i("INFO", "ACCESS DENIED");
            }
            // Both answers load address and stores, so a denial still shows stores for the saved
            // position.
            updateAddressView();
            updateStores();
        }
    }

    private void useDefaultLocation() {
        // Unlike the other paths, this also enables the map button before any store list arrives.
        mPreferences.savePosition(new LatLng(DEFAULT_LATITUDE,DEFAULT_LONGITUDE));
        updateAddressView();
        updateStores();
        changeLocationButton.setEnabled(true);
        changeLocationButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Asks the system whether location settings fit a high-accuracy request. SUCCESS leads to
     * showLocation. RESOLUTION_REQUIRED shows a dialog whose answer returns through
     * onActivityResult with REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE and a failed
     * dialog start load the saved position without a fix, as declined settings do.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        // The client is disconnected in the result callback once the single check answers.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates every 10000 ms, and no faster than every 5000 ms.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks for the settings dialog to be shown when a change is needed.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client was connected for this one check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        MainActivity.this.showLocation();
                        Log.i("DataMap", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("DataMap", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // The user's answer comes back through onActivityResult with
                            // REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("DataMap", "PendingIntent unable to execute request.");
                            // If the dialog cannot start, load the saved position as a declined
                            // dialog would.
                            updateAddressView();
                            updateStores();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("DataMap", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        updateAddressView();
                        updateStores();
                        break;
                }
            }
        });
    }

    /**
     * Shared end step for a satisfied settings check, an accepted settings dialog, a map result
     * and a confirmed fix.
     */
    private void showLocation() {
        // Check if current android >= android 6.0
        if (canAccessLocation()) {
            updateAddressView();
            updateStores();
            // A fix is started only when no offer is pending, so a confirmed location does not
            // trigger a new one.
            if (currentLocation == null) {
                checkCurrentLocation();
            }
        } else {
            // On android >= 6.0 request ACCESS_FINE_LOCATION permission
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }
}

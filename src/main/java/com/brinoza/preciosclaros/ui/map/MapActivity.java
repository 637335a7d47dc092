/*
 * Shows the user's saved position and nearby stores on a Google map. In normal mode the position
 * can be changed through the search box or by tapping the map; when a product total other than "0"
 * is passed, the map shows a store comparison instead. Stores arrive by local broadcast: each
 * camera stop starts StoreApiService, and its response lands in onLoadingResponse. That method
 * caches the list and either draws markers or starts ProductCompareApiService, whose response
 * feeds onLoadingCompareResponse. mHashMap keeps a store from being drawn twice across these
 * passes, and MapModalFragment confirms a chosen position.
 */
package com.brinoza.preciosclaros.ui.map;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.product.ProductCompareApiService;
import com.brinoza.preciosclaros.business.service.store.StoreApiService;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.ui.util.MapUtils;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class in charge of managing the view of the map screen,
 * which shows the selected user position and nearby markets.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback{

    private static final String LOG_TAG = MapActivity.class.getSimpleName();

    /**
     * Null until onMapReady runs; the broadcast handlers pass it to addStoreMarker.
     */
    private GoogleMap mGoogleMap;

    /**
     * Contains the mapping relation between
     * the Store Id and it's corresponding marker.
     */
    private HashMap<Integer, Marker> mHashMap = new HashMap<>();
    /**
     * Stores to draw: first taken from the launching intent, then replaced by each broadcast
     * response.
     */
    ArrayList<Store> mStores;
    /**
     * Number of selected products as text; "0" selects normal mode and any other value selects
     * compare mode. It is also printed in each store snippet.
     */
    String mTotProducts;
    View mapView;
    /**
     * True after a camera stop started the last store request and false after updateStores;
     * onLoadingResponse uses it to pick which Preferences cache receives the list.
     */
    Boolean movedCamera = false;
    PlacesAutocompleteTextView et_Address;
    ImageView iv_UpdateGPS = null;

    /**
     * When attached to a list, a click on a dropdown row runs the same search as the GPS button.
     */
    private AdapterView.OnItemClickListener autoItemSelectedListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            iv_UpdateGPS.callOnClick();
        }
    };

    /**
     * Contains the local service response receivers
     */
    private BroadcastReceiver mStoreResponseReceiver;
    private BroadcastReceiver mStoreCompareResponseReceiver;

    /**
     * Context object
     */
    private Context mContext;

    /**
     * User preferences cache
     */
    private Preferences mPreferences;

    /**
     * Returns the new intent to navigate to this activity.
     *
     * @param context Current context
     * @return Intent
     */
    public static Intent newIntent(Context context, ArrayList<Store> mStores){
        // The short form starts normal mode by passing "0" as the product total.
        return newIntent(context,mStores,"0");
    }
    public static Intent newIntent(Context context, ArrayList<Store> mStores, String mTotProducts) {
    	Intent intent = new Intent(context, MapActivity.class);
		intent.putParcelableArrayListExtra("mStores", mStores);
		intent.putExtra("mTotProducts", mTotProducts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        mContext = getApplicationContext();
        
        // Both extras are read without null checks, so the activity must be started with an intent
        // from newIntent; without mTotProducts, the equals calls in onMapReady would fail.
        mStores = getIntent().getExtras().getParcelableArrayList("mStores");
        mTotProducts = getIntent().getExtras().getString("mTotProducts");
        /**
         * Register the local response receivers
         */
        registerStoreResponseAction("STORE_API_RESPONSE");
        // The receivers registered here are removed in onDestroy, so these calls must stay paired
        // with that method.
        registerStoreCompareResponseAction("PRODUCT_COMPARE_API_RESPONSE");

        et_Address = (PlacesAutocompleteTextView) findViewById(R.id.et_Address);
        et_Address.setDropDownBackgroundResource(R.drawable.pacv_popup_background_white);

        iv_UpdateGPS = (ImageView) findViewById(R.id.iv_UpdateGPS);

        et_Address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyevent) {
                // Fires on a hardware Enter key or the keyboard's Done action, and keyevent is
                // null for IME actions, hence the null check. Returning false lets the text view
                // also run its default handling.
                if ((keyevent != null && (keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER))||(actionId == EditorInfo.IME_ACTION_DONE)) {
                    //Call handle search place activity method
                    iv_UpdateGPS.callOnClick();
                }

                return false;
            }
        });
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map fragment's root view, kept so onMapReady can reposition the my-location button.
        mapView = mapFragment.getView();
        // onMapReady is called later and asynchronously, so the map setup waits until then.
        mapFragment.getMapAsync(this);


        /* Intercept the click event when the user selects an address */
        et_Address.setOnPlaceSelectedListener(new OnPlaceSelectedListener() {
            @Override
            public void onPlaceSelected(Place place) {
                iv_UpdateGPS.callOnClick();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Mi Ubicación");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // When comparing products, the address search is hidden.
        if(!mTotProducts.equals("0")){
            // In compare mode the GPS click listener below is never set, so the editor and place
            // listeners' callOnClick calls do nothing then.
            et_Address.setVisibility(View.INVISIBLE);
            iv_UpdateGPS.setVisibility(View.INVISIBLE);
        }

        /**
         * InfoWindow means the small pop up that allows the user to see more information
         * about the marker. For this feature to work we need to implement a InfoWindowAdapter
         * and set it to the google map object.
         *
         * We only care about:
         *  1. Overriding the "getInfoContents" method
         *  2. Filling the object with the current marker information
         */
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker mMarker) {
                // Returning null keeps the default window frame and makes the map ask
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker mMarker) {
                View v  = getLayoutInflater()
                        .inflate(R.layout.info_window_layout,
                                null);

                TextView tvTitle     = (TextView) v.findViewById(R.id.tv_Title);
                TextView tvDescription = (TextView) v.findViewById(R.id.tv_Description);

                // The title and snippet are those set in addStoreMarker, where a snippet can span
                // several lines.
                tvTitle.setText(mMarker.getTitle());
                tvDescription.setText(mMarker.getSnippet());

                return v;
            }
        });

        mPreferences = Preferences.getInstance(this);

        // The saved position is both the user marker's start point and the initial camera target
        // at the end of this method.
        final LatLng selectedPosition = mPreferences.getPosition();

        /**
         * Adds a marker to indicate the selected location
         * of the user. The markers can be moved around the map
         * and can show more information by tapping on them.
         */
        final Marker marker = googleMap.addMarker(
                new MarkerOptions()
                        .position(selectedPosition)
                        .title("Mi Ubicación"));

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener(){
            @Override
            public void onCameraIdle() {
                // Every stop of the camera asks for stores around the camera centre, and the
                // results come back through onLoadingResponse.
                movedCamera = true;

                LatLng pos = new LatLng(googleMap.getCameraPosition().target.latitude,googleMap.getCameraPosition().target.longitude);
                startService(StoreApiService.newIntent(MapActivity.this, pos.latitude, pos.longitude));
            }
        });



        if (mTotProducts.equals("0")) {
            try {
                // Throws SecurityException without location permission; the map then works without
                // the my-location layer.
                googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                LogUtils.e(LOG_TAG, "Error al obtener la ubicación actual", e);
            }
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng newPosition) {
                    // Shows a modal to confirm the coordinate selection
                    showModal(newPosition);
                    // Overrides the current position on the map
                    marker.setPosition(newPosition);
                    // Only the marker and the address text change here; the position is saved only
                    // if the user confirms in the modal.
                    updateAddressView(newPosition);

                }
            });


            iv_UpdateGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hide keyboard
                    View currentFocus = getCurrentFocus();

                    if (currentFocus != null) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // HIDE_NOT_ALWAYS leaves the keyboard up if the user had explicitly forced
                        // it open.
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Hide dropdown from places autocomplete view
                    et_Address.dismissDropDown();

                    // Get Location from input
                    final Geocoder coder = new Geocoder(getBaseContext());
                    // The text is read on the UI thread before the worker starts, so the worker
                    // never touches the views.
                    final String input = et_Address.getText().toString();

                    // The lookup may go to the network, so it runs on its own thread and the result
                    // is handled back on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final List<Address> address;

                            // Try to get address from input
                            try {
                                // Asks for at most one result. An IOException skips the checks
                                // below, and nothing is moved.
                                address = coder.getFromLocationName(input, 1);
                            } catch (IOException e) {
                                LogUtils.e(LOG_TAG, "Error al obtener la ubicación desde la dirección", e);
                                return;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have been left during the lookup.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapActivity.this);
                                    alertDialog.setTitle(getText(R.string.app_name).toString());

                                    // Rejects street-number ranges: the input fails when a digit
                                    // is directly followed by a hyphen, or a hyphen by a digit.
                                    // For example "Corrientes 1200-1300" is refused, while "Av. 9
                                    // de Julio 50" passes.
                                    Pattern pattern = Pattern.compile(".*[0-9]\\-.*|.*\\-[0-9].*");
                                    Matcher matcher = pattern.matcher(input);

                                    // An empty result list gets past this check and reaches the
                                    // next one, which then does nothing and shows no message.
                                    if ((address == null) || (input.length() == 0) || (matcher.matches())) {
                                        alertDialog.setMessage("Debe ingresar una dirección válida, no se aceptan rangos.");
                                        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                        return;
                                    }

                                    // Only the first result is used, and only if its country code
                                    // is AR; any other result is ignored without a message.
                                    if ((address != null) && (address.size() > 0) && "AR".equals(address.get(0).getCountryCode())) {

                                        // Get lat and long from address
                                        double lat = address.get(0).getLatitude();
                                        double lng = address.get(0).getLongitude();

                                        // Move marker to position
                                        LatLng newPosition = new LatLng(lat, lng);
                                        marker.setPosition(newPosition);

                                        // Shows a modal to confirm the coordinate selection
                                        showModal(newPosition);

                                        // Zoom 10 shows a wider area around the found address than
                                        // the zoom 17 used at startup.
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newPosition, 10));

                                        // Resets movedCamera and requests stores for the position
                                        // saved in Preferences, not for newPosition.
                                        updateStores();
                                    }
                                }
                            });
                        }
                    }).start();
                }

            });

            // Move the location button to the bottom-left corner
            if ((mapView != null) && (mapView.findViewById(Integer.parseInt("1")) != null)) {
                // Get the button view
                View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
                // Position at the bottom
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // Dropping the top rule and adding a bottom rule moves the button down. A right
                // margin of the screen width minus 100 pushes it left: a 1080-pixel screen gives a
                // 980 px right margin and 70 px above the bottom.
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                rlp.setMargins(0, 0, getScreenWidthSize() - 100, 70);
            }

            // Fills the search box with the address of the saved position at startup.
            updateAddressView(mPreferences.getPosition());

        }

        // Draws the stores passed in the intent right away, before any broadcast arrives.
        addStoreMarker(googleMap);

        // This move ends in onCameraIdle, so it also starts the first StoreApiService request.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedPosition, 17));
    }

    /**
     * Displays a dialog allowing the user to confirm his address selection.
     *
     * @param newPosition The selected position.
     */
    public void showModal(LatLng newPosition){
        // A dialog already shown under the tag "dialog" is removed in the same transaction, so at
        // most one confirmation is open; the back stack entry lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog.
        DialogFragment newFragment = MapModalFragment.newInstance(newPosition);

        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        newFragment.show(ft, "dialog");
    }

    /**
     * Adds the stores markers to the map
     * with their respective pop-up information.
     *
     * @param googleMap Injected google map instance
     */
    public void addStoreMarker(GoogleMap googleMap){
        // Store ids already in mHashMap are skipped, so a later call after a response adds only
        // new stores; stores with a null id are skipped and never recorded.
        if(mStores != null) {
            for (Store s : mStores) {
                int position = mStores.indexOf(s);
                String storeId = mStores.get(position).getStoreId();
                // Latitude and longitude are stored as text and parsed here, and a non-numeric
                // value throws NumberFormatException.
                double lat = Double.parseDouble(mStores.get(position).getLatitude());
                double lng = Double.parseDouble(mStores.get(position).getLongitude());
                final LatLng location = new LatLng(lat, lng);
                // storeId must be a decimal integer, because Integer.valueOf throws
                // NumberFormatException otherwise.
                if(storeId != null && mHashMap.get(Integer.valueOf(storeId)) == null) {
                    final Marker marker = googleMap
                            .addMarker(new MarkerOptions()
                                    .position(location)
                                    .title(mStores.get(position).getFlagDescription())
                                    .snippet(mStores.get(position).getAddress()));

                    LogUtils.i("LOCATION", location.toString());
                    // The tag marks store markers, so their icon is set once it has loaded.
                    marker.setTag("anything");

                    // The icon is fetched asynchronously and replaces the default pin when it
                    // arrives.
                    loadMarkerIcon(googleMap, marker, mStores.get(position));

                    if(marker != null) {
                        // Stores without products keep the plain title and address snippet set
                        // above.
                        if (mStores.get(position).getProducts().size() > 0) {
                            int availableProducts = 0;
                            double price = 0d;
                            for(Product product: mStores.get(position).getProducts()){
                                if(product.isAvailable()){
                                    availableProducts = availableProducts+1;

                                    // activePrice picks which price counts: 0 the regular price, 1
                                    // and 2 the first or second promotion, and any other value
                                    // adds nothing. For example, products at a regular 10.50 and a
                                    // promotion-1 price of 4.25 give price 14.75 and
                                    // availableProducts 2.
                                    switch(product.getActivePrice()) {
                                        case 0:
                                            price = price+product.getPrice();
                                            break;
                                        case 1:
                                            price = price+product.getPromotion1().getPrice();
                                            break;
                                        case 2:
                                            price = price+product.getPromotion2().getPrice();
                                            break;
                                    }
                                }
                            }
                            // A store with products but none available loses its marker, yet that
                            // marker is still put into mHashMap below, so later passes skip the
                            // store.
                            if(availableProducts==0){
                                marker.remove();
                            }else {
                                marker.setTitle(mStores.get(position).getFlagDescription());
                                // The snippet lines are the address, the total price with two
                                // decimals, the available count, and that count set against
                                // mTotProducts.
                                marker.setSnippet(mStores.get(position).getAddress() + "\n" +
                                        mContext.getString(R.string.price, String.format("%.2f", price)) + "\n" +
                                        mContext.getString(R.string.available_products, String.valueOf(availableProducts)) + "\n" +
                                        "sobre " + mTotProducts + " seleccionados");
                            }
                        }
                    }
                    if(marker != null && mHashMap.get(Integer.valueOf(storeId))==null){
                        mHashMap.put(Integer.valueOf(storeId), marker);
                    }
                }
            }
        }
    }

    private void loadMarkerIcon(final GoogleMap googleMap, final Marker marker, final Store store) {
        Glide
                .with(getApplicationContext())
                .load("https://imagenes.preciosclaros.gob.ar/comercios/app/"+store.getCommerceId()+"-"+store.getFlagId()+".png")
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Only markers tagged in addStoreMarker receive the icon.
                        if(marker != null && marker.getTag() != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            // Both axes are scaled by scaledDensity, so a 40 x 40 bitmap at a
                            // scaled density of 2.0 becomes 80 x 80, with filtering on.
                            float scaleWidth = dm.scaledDensity;
                            float scaleHeight = dm.scaledDensity;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);
                            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);

                            marker.setIcon(icon);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up and Back both end with RESULT_OK; only the modal's confirm button uses
            // MAP_LOCATION_SELECTED.
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the address of the given position
     * in the address input.
     *
     * @param position Current user position
     */
    public void updateAddressView(LatLng position) {
        // Reverse lookup through MapUtils; an empty or null name leaves the current text
        // untouched.
        String nameOfLocation = MapUtils.getAdress(getBaseContext(), String.valueOf(position.latitude), String.valueOf(position.longitude));
        if (!TextUtils.isEmpty(nameOfLocation)) {
            et_Address.setText(nameOfLocation);
        }
    }

    private void updateStores() {
        // Clearing the flag makes the next onLoadingResponse save through saveNearPositionStores
        // rather than the camera cache.
        movedCamera = false;
        LatLng selectedPosition = mPreferences.getPosition();
        startService(StoreApiService.newIntent(this,selectedPosition.latitude,selectedPosition.longitude));
    }

    /**
     * Register the Receiver which handles the
     * load of stores from a local service.
     *
     * @param action Intent action constant
     */
    protected void registerStoreResponseAction(String action) {
        // The receiver object is created once and reused if this method is called again.
        if (mStoreResponseReceiver == null) {
            mStoreResponseReceiver = new BroadcastReceiver() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onReceive(Context context, Intent intent) {
                    onLoadingResponse(intent);
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mStoreResponseReceiver, new IntentFilter(action));
    }

    /**
     * Handles the load of stores.
     *
     * @param intent Response intent
     */
    public boolean onLoadingResponse(Intent intent) {
        if (intent.getExtras() != null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if(apiErrorResponse != null) {
                String errorMsg = getString(R.string.ops);
                // A service error message wins over a connection error when both flags are set,
                // and the generic message is used otherwise; the method returns without changing
                // mStores.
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

        // If the intent lacks this extra, mStores becomes null and addStoreMarker then draws
        // nothing.
        mStores = intent.getParcelableArrayListExtra("STORES_KEY");
        if(movedCamera) {
            mPreferences.saveNearPositionStoresCamera(mStores);
        } else {
            mPreferences.saveNearPositionStores(mStores);
        }
        if(mTotProducts.equals("0")) {
            addStoreMarker(mGoogleMap);
        } else {
            // In compare mode the fetched stores are not drawn here; the compare service's result
            // arrives in onLoadingCompareResponse.
            startService(ProductCompareApiService.newIntent(this, 1));
        }
        return true;
    }

    /**
     * Register the Receiver which handles the
     * load of stores with their selected products.
     *
     * @param action Intent action constant
     */
    protected void registerStoreCompareResponseAction(String action) {
        if (mStoreCompareResponseReceiver == null) {
            mStoreCompareResponseReceiver = new BroadcastReceiver() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.M)
                public void onReceive(Context context, Intent intent) {
                    onLoadingCompareResponse(intent);
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mStoreCompareResponseReceiver, new IntentFilter(action));
    }

    /**
     * Handles the load of stores with their selected products.
     *
     * @param intent Response intent
     */
    public boolean onLoadingCompareResponse(Intent intent) {
        if (intent.getExtras() != null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if(apiErrorResponse != null) {
                // Errors return without any message, and the existing markers stay as they are.
                return false;
            }
        }

        mStores = intent.getParcelableArrayListExtra("PRODUCT_COMPARE_KEY");
        addStoreMarker(mGoogleMap);

        return true;
    }

    /**
     * Displays an error message when a
     * request can't be completed.
     *
     * @param msg The message to show
     */
    private void showErrorMessage(String msg) {
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Retrieves the current device
     * screen width size.
     *
     * @return int
     */
    private int getScreenWidthSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    /**
     * Returns the Preferences instance.
     *
     * @return Preferences
     */
    public Preferences getPreferences(){
        return mPreferences;
    }

    @Override
    protected void onDestroy() {
        // Removes both receivers registered in onCreate, so no broadcast reaches a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreResponseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoreCompareResponseReceiver);

        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // super is not called; the result is set to RESULT_OK and the activity always ends.
        setResult(Activity.RESULT_OK);
        finish();
    }
}

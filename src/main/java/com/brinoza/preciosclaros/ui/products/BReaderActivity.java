/*
 * Opens the barcode scanner once camera permission is held and shows the scanned code in a
 * ProductFragment. onActivityResult only records the code and sets scan, and onResume then swaps
 * the fragment in, so the transaction runs on a resumed activity. Denied permission, a cancelled
 * scan or any other result closes the screen. Between onStart and onStop the activity binds to
 * AutocompleteService and exposes it through getAutocompleteService. The options menu shows a cart
 * count read from the current ProductFragment.
 */
package com.brinoza.preciosclaros.ui.products;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.service.product.AutocompleteService;
import com.brinoza.preciosclaros.common.Constants;
import com.brinoza.preciosclaros.ui.util.AutocompleteBindServiceInterface;
import com.brinoza.preciosclaros.ui.util.NavActivity;

public class BReaderActivity extends NavActivity implements AutocompleteBindServiceInterface {

    /**
     * Scanned barcode contents, passed to ProductFragment as "id_producto"; meaningful only while
     * scan is true.
     */
    private String code ;

    /**
     * Set by onActivityResult when a barcode was read, cleared by onResume once the fragment is
     * shown.
     */
    private boolean scan = false;

    // Autocomplete
    AutocompleteService mAutocompleteService;
    boolean mAutocompleteBound = false;
    /**
     * Until onServiceConnected runs, mAutocompleteService stays null, so getAutocompleteService
     * can return null just after onStart.
     */
    private ServiceConnection mAutocompleteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to AutocompleteService, cast the IBinder and get the service instance
            AutocompleteService.AutocompleteBinder binder = (AutocompleteService.AutocompleteBinder) service;
            mAutocompleteService = binder.getService();
            mAutocompleteBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mAutocompleteService keeps its old reference here; only the flag records the loss.
            mAutocompleteBound = false;
        }
    };

    public BReaderActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch the scanner is not started here but waits for the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    Constants.MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            initScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Other request codes are ignored.
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initScan();
                } else {
                    // Without the camera there is nothing to show, so the screen closes.
                    finish();

                }
                return;
            }
        }
    }
    public void initScan(){
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        // Lets the scanner follow device rotation instead of a fixed orientation.
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.addExtra("PROMPT_MESSAGE", "Coloque un código de barras dentro del rectángulo del visor para escanearlo. \n" +
                " Con los botones de volumen del equipo puedes encender la linterna.");
        scanIntegrator.initiateScan();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so scan and code are already set when
        // returning from the scanner. scan is cleared once the product is shown, so a later resume
        // (back from the list, for example) keeps the screen as the user left it.
        if (scan){
            Bundle args = new Bundle();
            args.putString("id_producto", code);
            ProductFragment fragment = new ProductFragment();
            fragment.setArguments(args);
            // Replacing the container's fragment instead of adding one keeps repeated scans from
            // stacking product fragments.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment );
            transaction.commit();
            scan = false;
            Log.e("fargment",  "init");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to Autocomplete Service
        Intent intent = new Intent(this, AutocompleteService.class);
        this.bindService(intent, mAutocompleteConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every onStart binds, so every onStop unbinds, also when the connection has not arrived
        // yet (the scanner covers this screen at once) or was lost.
        unbindService(mAutocompleteConnection);
        mAutocompleteBound = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            if (scanningResult.getContents()!= null){
                String contents = scanningResult.getContents();
                // The fragment is not shown here; onResume, which follows this callback, does
                // that.
                scan = true;
                code = contents;
                Log.d("code", contents );
            }else{
                finish();
            }

        }
        else{
            finish();
        }

    }

    //inflate the menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.product_search_menu, menu);
        // Posting defers the badge setup until after this method returns, so the lookup of the
        // search_menu view runs once the menu has been inflated and placed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                View menu_hotlist = findViewById(R.id.search_menu);
                final TextView txtViewCount = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
                // Getting the fragment manager
                FragmentManager fm = getSupportFragmentManager();

                try{
                    // If the container holds no ProductFragment yet, for example before a scan,
                    // the cast or the cartSize read throws. The catch only logs it and leaves the
                    // badge as inflated.
                    ProductFragment fragment =
                            (ProductFragment) fm.findFragmentById(R.id.container);
                    Log.e("cartSize", String.valueOf(fragment.cartSize));
                    // The badge is hidden at zero and shown otherwise, and the text is always set:
                    // a cart of 3 shows "3".
                    if (fragment.cartSize>0) {
                        txtViewCount.setVisibility(View.VISIBLE);
                    } else {
                        txtViewCount.setVisibility(View.GONE);
                    }
                    txtViewCount.setText(String.valueOf(
                            fragment.cartSize));
                }catch (Exception e){
                    Log.e("cartSizeError", e.getMessage());
                }
                // Set outside the try, so tapping the cart opens the product list even when the
                // count could not be read.
                menu_hotlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ProductListActivity.newIntent(BReaderActivity.this));
                    }
                });

            }
        });
        return true;
    }
    //event handling for menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.product_list) {
            startActivity(ProductListActivity.newIntent(this));
            return true;
        }else if(item.getItemId() == android.R.id.home){
            // The home/up button just closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public AutocompleteService getAutocompleteService() {
        // Null before the first connection; mAutocompleteBound tells whether the binding is
        // current.
        return mAutocompleteService;
    }

}

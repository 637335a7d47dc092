/*
 * Hosts the product search screen: it swaps ProductsFragment or FilterFragment into
 * R.id.container, and it binds AutocompleteService while the activity is visible so fragments can
 * fetch suggestions through getAutocompleteService. The binding is made in onStart and dropped in
 * onStop, and mAutocompleteBound tracks whether the connection has arrived. Once the menu is
 * built, the toolbar's cart badge and the footer count are read from the ProductsFragment's
 * cartSize. The filter item pushes FilterFragment onto the back stack, and onFragmentInteraction
 * later undoes its toolbar changes.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.service.product.AutocompleteService;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.ui.util.AutocompleteBindServiceInterface;
import com.brinoza.preciosclaros.ui.util.NavActivity;

public class ProductsActivity extends NavActivity implements AutocompleteBindServiceInterface,
        FilterFragment.OnFragmentInteractionListener {

    /**
     * Only onServiceConnected sets this, so it is null until the first connection arrives; a
     * disconnect clears mAutocompleteBound but leaves this reference as it was.
     */
    AutocompleteService mAutocompleteService;
    boolean mAutocompleteBound = false;


    @Override
    protected void onStart() {
        super.onStart();
        // Bind to autocomplete products service
        Intent intent = new Intent(this, AutocompleteService.class);
        // BIND_AUTO_CREATE starts the service if it is not running, but the binder arrives later
        // and asynchronously in mAutocompleteConnection, so getAutocompleteService can still
        // return null right after onStart.
        bindService(intent, mAutocompleteConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service. Every onStart binds, so this runs also when the connection
        // has not arrived yet or was lost.
        unbindService(mAutocompleteConnection);
        mAutocompleteBound = false;
    }

    private ServiceConnection mAutocompleteConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to AutocompleteService, cast the IBinder and get AutocompleteService instance
            AutocompleteService.AutocompleteBinder binder = (AutocompleteService.AutocompleteBinder) service;
            mAutocompleteService = binder.getService();
            mAutocompleteBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; the binding itself stays in place.
            mAutocompleteBound = false;
        }
    };

    /**
     * Carries no extras, so the screen opens with no search.
     */
    public static Intent newIntent(final Context context) {
        final Intent intent = new Intent(context, ProductsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the fragment already in the container, so
        // replacing it here would throw the restored ProductsFragment away for a fresh one.
        if (savedInstanceState == null) {
            moveToProductsFragment();
        }
    }

    private void moveToProductsFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, ProductsFragment.newInstance());
        fragmentTransaction.commit();
    }

    private void moveToFilterFragment() {
        // Shows the back arrow and the filter title; onFragmentInteraction reverses both when
        // FilterFragment reports back.
        showBackButton(true);
        toolbar.setTitle(getResources().getString(R.string.title_fragment_filter));

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, FilterFragment.newInstance());
        // Putting it on the back stack makes Back return to the ProductsFragment instead of
        // closing the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu items
        getMenuInflater().inflate(R.menu.product_search_menu, menu);

        // The lookup is posted so it runs after this callback returns, by which time the toolbar
        // can have built the search item's action view; if either view is still missing, nothing
        // is updated and no click listener is set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final View view = findViewById(R.id.search_menu);
                if (view != null) {
                    final TextView txtViewCount = (TextView) view.findViewById(R.id.hotlist_hot);
                    final RelativeLayout mFooterView = (RelativeLayout) findViewById(R.id.footer);
                    if (mFooterView != null) {
                        final TextView mProductCountView = (TextView) mFooterView.findViewById(R.id.product_count);

                        final FragmentManager fragmentManager = getSupportFragmentManager();
                        // If R.id.container holds FilterFragment, the cast throws
                        // ClassCastException; if the fragment's loader has not finished yet,
                        // unboxing the null cartSize throws NullPointerException. Both land in the
                        // catch and leave the badge as it was.
                        try {
                            final ProductsFragment productsFragment = (ProductsFragment) fragmentManager.findFragmentById(R.id.container);
                            LogUtils.e("cartSizeActivity", String.valueOf(productsFragment.cartSize));

                            // For example, a cartSize of 3 shows both the badge and the footer
                            // reading 3, and 0 hides both.
                            if (productsFragment.cartSize > 0) {
                                txtViewCount.setVisibility(View.VISIBLE);
                                mFooterView.setVisibility(View.VISIBLE);
                            } else {
                                txtViewCount.setVisibility(View.GONE);
                                mFooterView.setVisibility(View.GONE);
                            }
                            txtViewCount.setText(String.valueOf(productsFragment.cartSize));
                            mProductCountView.setText(String.valueOf(productsFragment.cartSize));
                        } catch (Exception e) {
                            LogUtils.e("cartSizeError", e.getMessage());
                        }

                        // Taps on the custom action view go to this listener, which opens
                        // ProductListActivity just as the search_menu branch of
                        // onOptionsItemSelected does.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(ProductListActivity.newIntent(ProductsActivity.this));
                            }
                        });
                    }
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than the three below fall through to NavActivity.
        boolean handled = true;

        if (item.getItemId() == R.id.search_menu) {
            startActivity(ProductListActivity.newIntent(this));
        } else if (item.getItemId() == R.id.filter_menu) {
            moveToFilterFragment();
        } else if (item.getItemId() == android.R.id.home) {
            // The home arrow closes this activity rather than popping FilterFragment off the back
            // stack.
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // implements AutocompleteBindServiceInterface
    @Override
    public AutocompleteService getAutocompleteService() {
        return mAutocompleteService;
    }

    // implements FilterFragment.OnFragmentInteractionListener
    @Override
    public void onFragmentInteraction() {
        // Restores the toolbar that moveToFilterFragment changed.
        showBackButton(false);
        toolbar.setTitle(getResources().getString(R.string.title_activity_products));
    }
}

/*
 * Shows the products returned for the code in the "id_producto" argument, marks which of them are
 * already in the user's list, and lets the user search, scan or open the comparison. onViewCreated
 * finds the views, shows the loading view and starts ProductApiService. onActivityCreated
 * registers a local broadcast receiver for that response and restarts a cursor loader over the
 * user list table. onLoadingResponse fills the shared ProductsAdapter, while onLoadFinished keeps
 * cartSize, the menu badge and the footer in step with the user list. The search box replaces this
 * fragment with a ProductsFragment filtered by the typed text.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.service.product.ProductApiService;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.ui.util.AutocompleteBindServiceInterface;

import java.util.List;

public class ProductFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * State key codes
     */
    private static final String STATE_CODE = "STATE_CODE";
    private static final String LOG_TAG = ProductFragment.class.getSimpleName();
    /**
     * Product code for the API request. It is saved in state, but onViewCreated always reads it
     * again from the arguments.
     */
    private String mCode;
    private String mFilter;
    /**
     * Products from the last API response, each flagged when its id is also in the user list.
     */
    private List<Product> mProducts;
    private LinearLayout mLoadingView;
    private LinearLayout mNoResultsView;
    private LinearLayout mEmptyListView;
    private RecyclerView mItemsView;

    private LinearLayoutManager mItemsViewLayoutManager;
    private BroadcastReceiver mProductResponseReceiver;
    private ProductsAdapter mAdapter;
    private AutoCompleteTextView mFilterView;

    private ImageButton mScanView;
    private Button mCompareView;


    /**
     * Options menu
     */
    private Menu menu;
    /**
     * Number of rows in the user list, set by onLoadFinished. It stays null until the first load,
     * and the compare button does nothing while it is null or zero.
     */
    public Integer cartSize;
    /**
     * Footer showing the user list count; it is visible only when the list has rows.
     */
    protected RelativeLayout mFooterView;
    protected TextView mProductCountView;


    public ProductFragment() {

    }

    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mAdapter, so onActivityCreated reuses it after a rotation
        // instead of creating a new one.
        setRetainInstance(true);
        // Needed so that onCreateOptionsMenu is called and the menu reference used by
        // onLoadFinished gets set.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mCode = savedInstanceState.getString(STATE_CODE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_products, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Getting elements of layout
         */
        mItemsView = (RecyclerView) view.findViewById(R.id.product_list);
        mItemsViewLayoutManager =
                new LinearLayoutManager(getContext().getApplicationContext());
        mItemsView.setLayoutManager(mItemsViewLayoutManager);
        mFilterView = (AutoCompleteTextView) view.findViewById(R.id.product_filter);
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading);
        mNoResultsView = (LinearLayout) view.findViewById(R.id.no_results);
        mEmptyListView = (LinearLayout) view.findViewById(R.id.empty_list);
        mScanView = (ImageButton) view.findViewById(R.id.scan);

        mFooterView = (RelativeLayout) view.findViewById(R.id.footer);
        mProductCountView = (TextView) view.findViewById(R.id.product_count);

        // Each new view starts scrolled to the top with only the loading view shown;
        // onLoadingResponse then reveals either the list or the no-results view.
        mItemsViewLayoutManager.scrollToPositionWithOffset(0, 0);
        mEmptyListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mNoResultsView.setVisibility(View.GONE);
        mItemsView.setVisibility(View.GONE);

        /**
         * Getting param passed by activity
         */
        mCode = getArguments().getString("id_producto");

        /**
         * Getting Data from Api
         */
        getActivity().startService(ProductApiService.newIntent(getContext(), mCode));

        /**
         * Scan button to go BreaderActivity
         */
        mScanView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent goToNextActivity = new Intent(getContext().getApplicationContext(), BReaderActivity.class);
                        startActivity(goToNextActivity);
                    }
                });

        /**
         * Autocompletar de search box
         */
        mFilterView.setAdapter(
                new AutocompleteAdapter(
                        getContext().getApplicationContext(),
                        R.layout.list_item,
                        (AutocompleteBindServiceInterface) getActivity()
                )
        );


        // Picking a suggestion passes the box's text to a new ProductsFragment under the "mFilter"
        // key. That fragment replaces this one in the container without adding to the back stack.
        mFilterView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mFilter", mFilterView.getText().toString());
                        ProductsFragment fragment = new ProductsFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, fragment);
                        transaction.commit();
                    }
                });


        mFilterView.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search action is handled. The dropdown and keyboard close
                        // before the filtered ProductsFragment opens, and returning true consumes
                        // the action; other actions return false and get default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            mFilterView.dismissDropDown();
                            InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(mFilterView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            Bundle bundle = new Bundle();
                            bundle.putString("mFilter", mFilterView.getText().toString());
                            ProductsFragment fragment = new ProductsFragment();
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, fragment);
                            transaction.commit();

                            return true;
                        }
                        return false;

                    }

                }
        );

        /**
         * Compare button to go ProductCompareActivity
         */
        mCompareView = (Button) view.findViewById(R.id.compare);
        mCompareView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The compare screen opens only when the user list holds at least one
                        // product; before the loader has counted it, nothing happens.
                        if (cartSize != null && cartSize > 0) {
                            Intent goToProductCompareActivity = new Intent(getContext(), ProductCompareActivity.class);
                            startActivity(goToProductCompareActivity);
                        }

                    }
                }
        );

    }


    /**
     * Method called on after create activity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*Se registra el broadcast listener que escucha la respuesta de la api en onLoadingResponse*/
        registerProductResponseAction("PRODUCT_API_RESPONSE");


        // The adapter is created once; after a rotation the retained one is attached to the new
        // list view.
        if (mAdapter == null) {
            mAdapter = new ProductsAdapter(getActivity());
        }

        mItemsView.setAdapter(mAdapter);
        // Restarting rather than initialising the loader makes the user list be queried again each
        // time the activity is created.
        getLoaderManager().restartLoader(R.id.loader_product_list, null, this);

    }

    /**
     * Register Intent Action Listener, prepares the catching of api response.
     */
    protected void registerProductResponseAction(String action) {
        if (mProductResponseReceiver == null) {
            mProductResponseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ProductFragment.this.onLoadingResponse(intent);
                }
            };
        }
        // The retained instance comes here again after a rotation, so the earlier registration is
        // dropped first and each response is handled once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mProductResponseReceiver);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(
                        mProductResponseReceiver,
                        new IntentFilter(action)
                );
    }

    /**
     * Handle the Product Api Response Intent
     *
     * @param intent Intent with broadcast response
     * @return false on an api error, true otherwise
     */
    public boolean onLoadingResponse(Intent intent) {
        // Hide Loading Wheel
        mLoadingView.setVisibility(View.GONE);

        // An error extra stops handling with a toast and leaves both the list and the no-results
        // view hidden.
        if (intent.getExtras() != null) {
            ApiErrorResponse error = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (error != null) {
                // Handle Api Error Response
                showErrorMessage();
                return false;
            }
        }

        mProducts = intent.getParcelableArrayListExtra("PRODUCT_KEY");
        // A missing or empty product list shows the no-results view instead.
        if (mProducts != null && !mProducts.isEmpty()) {
            mItemsView.setVisibility(View.VISIBLE);
            // Item View bind
            ContentResolver contentResolver = getContext().getContentResolver();
            // The user list is queried directly for each response. Each row that shares an id with
            // a response product flags it as included; for example, user rows with ids A and C
            // flag those two out of products A, B and C.
            Cursor userProductListCursor = contentResolver.query(UserListTable.buildUri(), null, null, null, null);
            List<Product> userProductList = UserListTable.parseAllCursor(userProductListCursor);

            for (Product userProduct : userProductList) {
                for (Product product : mProducts) {
                    if (userProduct.getId().equals(product.getId())) {
                        product.setIncludedInUserList(true);
                    }
                }

            }


            // The flags are set before the adapter receives the list, so it gets the products
            // already marked.
            mAdapter.setProducts(mProducts);
        } else {
            mNoResultsView.setVisibility(View.VISIBLE);
        }

        return true;
    }

    private void showErrorMessage() {
        Toast toast = Toast.makeText(getActivity(), R.string.ops, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the code is saved; the adapter and products survive rotation through the retained
        // instance.
        outState.putString(STATE_CODE, mCode);
    }

    @Override
    public void onDestroy() {
        if (mProductResponseReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(mProductResponseReceiver);
        }
        super.onDestroy();
    }

    /**
     * LoaderManager callbacks loading the user list cursor
     */


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection or sort order, the loader returns every row of the user list table.
        String selection = null;
        String[] selectionArgs = null;

        return new CursorLoader(
                getActivity(),
                UserListTable.buildUri(),
                null,
                selection,
                selectionArgs,
                null
        );

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the user list loader is handled; results for other ids are ignored.
        if (loader.getId() == R.id.loader_product_list) {
            LogUtils.e("onLoadFinished", "start");
            // Holds the user list rows, not the API results.
            List<Product> userProducts = UserListTable.parseAllCursor(data);

            // A count above zero is what lets the compare button open ProductCompareActivity.
            cartSize = userProducts.size();

            // The menu is set only after onCreateOptionsMenu runs. Until then only the footer is
            // updated, and the badge waits for a later load.
            if (menu != null) {
                // The badge is a TextView inside the action view of the search_menu item. With 2
                // rows it shows "2" and the footer appears, while 0 hides both.
                View view = menu.findItem(R.id.search_menu).getActionView();
                if (view != null) {
                    /*Getting elements of layout*/
                    TextView txtViewCount = (TextView) view.findViewById(R.id.hotlist_hot);
                    LogUtils.d("cartSizeFragmentScan", String.valueOf(userProducts.size()));
                    if (userProducts.size() > 0) {
                        txtViewCount.setVisibility(View.VISIBLE);
                        mFooterView.setVisibility(View.VISIBLE);
                    } else {
                        txtViewCount.setVisibility(View.GONE);
                        mFooterView.setVisibility(View.GONE);
                    }
                    txtViewCount.setText(String.valueOf(userProducts.size()));
                    mProductCountView.setText(String.valueOf(userProducts.size()));
                }
            } else {
                LogUtils.d("cartSizeFragmentScan", String.valueOf(userProducts.size()));
                if (userProducts.size() > 0) {
                    mFooterView.setVisibility(View.VISIBLE);
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
                mProductCountView.setText(String.valueOf(userProducts.size()));
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the adapter whenever the loader is reset; mProducts keeps the last response.
        mAdapter.setProducts(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps the menu so later loader results can update the badge. This method adds no items
        // itself.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

}

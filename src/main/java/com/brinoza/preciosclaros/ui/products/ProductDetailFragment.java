/*
 * Shows one product's detail and the stores that carry it, in a list the user can sort. The
 * product arrives as a parcelable under the "product" argument, and onViewCreated binds its image,
 * name, price and store count. onActivityCreated then registers a local broadcast receiver for the
 * compare response and starts ProductCompareApiService, unless the retained instance already holds
 * stores. onLoadingResponse fills in blank names, drops stores with unavailable products and gives
 * the rest to a ProductDetailAdapter sorted by ascending price; the sort spinner reorders that
 * adapter. The receiver stays registered until onDestroy.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.product.ProductCompareApiService;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String LOG_TAG = ProductDetailFragment.class.getSimpleName();
    // Argument and state key which stores the product
    private static final String PRODUCT_KEY = "product";


    /**
     * The product being shown. It is set from the arguments in onViewCreated or from saved state
     * in onCreate, and its id is what the compare request asks for.
     */
    private Product mProduct;
    /**
     * Source of names for products that come back with a blank name; it only ever holds mProduct,
     * which the first response adds.
     */
    private List<Product> mProducts = new ArrayList<>();
    /**
     * Stores from the last compare response. Because the instance is retained, a non-empty list
     * lets onActivityCreated skip a new request.
     */
    private ArrayList<Store> mStores = new ArrayList<>();

    private LinearLayout mLoadingView;
    private LinearLayout mNoResultsView;
    private RecyclerView mItemsView;
    private LinearLayoutManager mItemsViewLayoutManager;
    private BroadcastReceiver mProductResponseReceiver;
    private ProductDetailAdapter mAdapter;
    private Spinner sortSpinner;

    /**
     * Content View Elements
     */

    private ImageView image;
    private TextView name;
    private TextView price;
    private TextView storesCount;

    public ProductDetailFragment() {

    }

    public static ProductDetailFragment newInstance() {
        ProductDetailFragment fragment = new ProductDetailFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps mStores, so a rotation rebuilds
        // the list from memory instead of asking the service again.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            // Restores the product only when the instance is rebuilt; onViewCreated overwrites it
            // again whenever the arguments hold one.
            mProduct = savedInstanceState.getParcelable(PRODUCT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Glide loads started with the application context follow the application's lifecycle
        // rather than this fragment's.
        Context context = getContext().getApplicationContext();

        /**
         * Getting elements of layout
         */
        mItemsView = (RecyclerView) view.findViewById(R.id.product_stores);
        mItemsViewLayoutManager =
                new LinearLayoutManager(getContext().getApplicationContext());
        mItemsView.setLayoutManager(mItemsViewLayoutManager);

        mLoadingView = (LinearLayout) view.findViewById(R.id.loading);
        mNoResultsView = (LinearLayout) view.findViewById(R.id.no_results);
        image = (ImageView) view.findViewById(R.id.product_image);
        name = (TextView) view.findViewById(R.id.product_name);
        price = (TextView) view.findViewById(R.id.product_price_range);
        storesCount = (TextView) view.findViewById(R.id.product_stores_count);

        sortSpinner = (Spinner) view.findViewById(R.id.sort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this.getContext(),
                R.array.sort_array,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner can report its first selection before any response has created mAdapter;
        // onItemSelected ignores selections until then.
        sortSpinner.setOnItemSelectedListener(this);
        sortSpinner.setAdapter(adapter);

        /**
         * Binding Product Data in Layout
         */

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(PRODUCT_KEY)) {
            mProduct = arguments.getParcelable(PRODUCT_KEY);
            Product product = arguments.getParcelable(PRODUCT_KEY);
            LogUtils.d("bind prod id", product.getId());
            // Get data values
            String imageUrl = product.getUrl();
            String productName = product.getName();
            // Each price becomes a two-decimal string in the default locale, or null when it is
            // not positive. For example, a minimum of 12.5 gives "12.50" and 0 gives null.
            String minPrice = product.getMinimumPrice() > 0 ?
                    String.format("%.2f", product.getMinimumPrice()) :
                    null;
            String maxPrice = product.getMaximumPrice() > 0 ?
                    String.format("%.2f", product.getMaximumPrice()) :
                    null;
            String singlePrice = product.getPrice() > 0 ?
                    String.format("%.2f", product.getPrice()):
                    null;
            // The count is kept as text and parsed back below to choose between the singular and
            // plural string.
            String storesCountText = product.getStoreNumberAvailable() > 0 ?
                    String.valueOf(product.getStoreNumberAvailable()) :
                    null;

            // View data binding
            Glide.with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .error(R.drawable.ic_default_img_1x)
                    .into(image);
            name.setText(productName);

            // A range is shown only when both bounds are positive. Otherwise the single price is
            // used; when it is not positive either, no price is shown.
            if (minPrice != null && maxPrice != null) {
                price.setText(context.getString(R.string.price_range, minPrice, maxPrice));
            } else {
                price.setText(singlePrice != null ? context.getString(R.string.price, singlePrice) : "");
            }

            if (storesCountText != null) {
                // A count of 3 picks stores_count and a count of 1 picks store_count. Zero or
                // negative counts never get here, and the view is hidden instead.
                if (Integer.parseInt(storesCountText) > 1) {
                    storesCount.setText(context.getString(R.string.stores_count, storesCountText));
                } else {
                    storesCount.setText(context.getString(R.string.store_count, storesCountText));
                }
                storesCount.setVisibility(View.VISIBLE);
            } else {
                storesCount.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered before the request starts, so the response broadcast has a
        // listener.
        registerProductResponseAction("PRODUCT_COMPARE_API_RESPONSE");

        // A retained instance with stores from an earlier response shows them again. Otherwise
        // mProduct must already be set, because its id is sent to the service.
        if (mStores == null || mStores.isEmpty()) {
            mLoadingView.setVisibility(View.VISIBLE);
            mItemsView.setVisibility(View.GONE);
            getActivity().startService(ProductCompareApiService.newIntent(getContext(), mProduct.getId()));

        } else {
            mLoadingView.setVisibility(View.GONE);
            mItemsView.setVisibility(View.VISIBLE);
            mAdapter = new ProductDetailAdapter(getContext());
            mAdapter.setStores(mStores);
            // A rebuilt list starts in ascending price order, regardless of what the spinner
            // currently shows.
            mAdapter.orderPriceAsc();
            mItemsView.setAdapter(mAdapter);
        }
    }

    /**
     * Register Intent Action Listener, prepares the catching of api response.
     */
    protected void registerProductResponseAction(String action) {
        // The receiver is created once and reused. Every onActivityCreated comes here, and a
        // rotation of the retained instance does so again, so the earlier registration is dropped
        // first; it is unregistered in onDestroy.
        if (mProductResponseReceiver == null) {
            mProductResponseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ProductDetailFragment.this.onLoadingResponse(intent);
                }
            };

        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mProductResponseReceiver);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(
                        mProductResponseReceiver,
                        new IntentFilter(action)
                );
    }

    /**
     * Handle the Product Compare Response Intent
     *
     * @param intent Intent with broadcast response
     * @return true when the stores were shown, false on an api error
     */
    public boolean onLoadingResponse(Intent intent) {
        // Hide Loading Wheel
        mLoadingView.setVisibility(View.GONE);

        // An error extra ends handling with a toast; the list stays hidden and mStores keeps its
        // previous value.
        if (intent.getExtras() != null) {
            ApiErrorResponse error =
                    intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (error != null) {
                // Handle Api Error Response
                showErrorMessage();
                return false;

            }
        }
        // Showing data
        mItemsView.setVisibility(View.VISIBLE);

        // Compare Product Data
        mStores = intent.getParcelableArrayListExtra("PRODUCT_COMPARE_KEY");

        // The first response puts the shown product into the name list, so blank names in the
        // response can be taken from it.
        if (mProducts.isEmpty()) {
            mProducts.add(mProduct);

        }

        // Stores are walked from the end because a store may be removed inside the loop; removing
        // from the back leaves the indices still to visit unchanged.
        for (int i = mStores.size() - 1; i >= 0; i--) {
            Store store = mStores.get(i);
            for (Product product : store.getProducts()) {

                // Tags each product with the id of the store it was listed under.
                product.setCurrentStoreId(store.getId());

                if (TextUtils.isEmpty(product.getName())) {

                    for (Product curProduct : mProducts) {
                        // Names are matched by product id, so when several stores list the shown
                        // product, each copy gets its name.
                        if (curProduct.getId().equals(product.getId())) {
                            product.setName(curProduct.getName());
                        }
                    }
                }
                // Removing Non Available stores
                if (!product.isAvailable()) {
                    // A store is dropped when any of its products is not available.
                    mStores.remove(store);
                }


            }
        }

        // A new adapter is built for each response, so an earlier sort choice is replaced by
        // ascending price.
        mAdapter = new ProductDetailAdapter(getContext());
        mAdapter.setStores(mStores);
        mAdapter.orderPriceAsc();
        mItemsView.setAdapter(mAdapter);

        return true;
    }

    private void showErrorMessage() {
        Toast toast = Toast.makeText(getActivity(), R.string.ops, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the product is saved. The stores survive rotation through the retained instance,
        // not through this bundle.
        outState.putParcelable(PRODUCT_KEY, mProduct);
    }

    @Override
    public void onDestroy() {
        if (mProductResponseReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(mProductResponseReceiver);
        }
        super.onDestroy();
    }

    static final int PICK_FILTERS_REQUEST = 1;   // The request code

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The label text decides the order, so these cases must match the entries of sort_array
        // exactly. A label that matches none leaves the order unchanged.
        String selectedItem = parent.getItemAtPosition(pos).toString();
        if (mAdapter != null) {
            switch (selectedItem) {
                case "Menor Precio":
                    mAdapter.orderPriceAsc();
                    break;

                case "Mayor Precio":
                    mAdapter.orderPriceDesc();
                    break;

                case "Menor Distancia":
                    mAdapter.orderDistanceAsc();
                    break;

                case "Mayor Distancia":
                    mAdapter.orderDistanceDesc();
                    break;

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}

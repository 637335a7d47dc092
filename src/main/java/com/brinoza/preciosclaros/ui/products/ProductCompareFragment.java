/*
 * Shows the user's list priced across stores. The data comes from a background service whose
 * result arrives as a local broadcast. With no stores in hand, it shows a loading view and starts
 * that service. The broadcast handler fills empty product names from the local list table, tags
 * each product with its store id, keeps at most four stores and gives both lists to a
 * ProductCompareAdapter sorted by ascending price. showSimilarProducts records the product being
 * replaced and forwards to the host activity, which later calls updateSimilarProduct to put the
 * chosen substitute in the same place in the same store.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.product.ProductCompareApiService;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The host activity must implement ProductCompareAdapter.ShowSimilarProductsCallback, because
 * showSimilarProducts casts getActivity() to it without a check.
 */
public class ProductCompareFragment extends Fragment implements ProductCompareAdapter.ShowSimilarProductsCallback, AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = ProductCompareFragment.class.getSimpleName();
    private static final String STORES_KEY = "STORES";
    private static final String PRODUCT_BEING_REPLACED_KEY = "PRODUCT_BEING_REPLACED";

    private LinearLayout mLoadingView;

    private RecyclerView mItemsView;
    /**
     * Holds every store from the last response. getFourStores removes stores with no products or
     * suggestions from this same list. It becomes null if a restored bundle lacks the key, which
     * is why onActivityCreated tests for null.
     */
    private ArrayList<Store> mStores = new ArrayList<>();
    /**
     * Separate list of at most four of the stores in mStores; the adapter receives both lists.
     */
    private ArrayList<Store> mStoresFour;
    /**
     * Set by showSimilarProducts and read by updateSimilarProduct, so that call must come after at
     * least one showSimilarProducts.
     */
    private Product mProductBeingReplaced;
    private BroadcastReceiver mProductCompareResponseReceiver;
    private ProductCompareAdapter mAdapter;
    private Spinner sortSpinner;

    public static ProductCompareFragment newInstance() {
        final ProductCompareFragment fragment = new ProductCompareFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate is not called again on a configuration change, so
        // the bundle branch below restores state only when the fragment is created anew.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            mStores = savedInstanceState.getParcelableArrayList(STORES_KEY);
            mProductBeingReplaced = savedInstanceState.getParcelable(PRODUCT_BEING_REPLACED_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_compare, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemsView = (RecyclerView) view.findViewById(R.id.compare_list);
        mItemsView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        mLoadingView =(LinearLayout)view.findViewById(R.id.loading);

        //Sorter
        sortSpinner = (Spinner)view.findViewById(R.id.sort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.sort_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // onItemSelected does nothing while mAdapter is null, so a choice made before data arrives
        // is not applied; new data is always sorted by ascending price.
        sortSpinner.setOnItemSelectedListener(this);
        sortSpinner.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before the service starts means the response broadcast cannot arrive before
        // the receiver exists.
        registerProductCompareResponseAction("PRODUCT_COMPARE_API_RESPONSE");
        // Retained or restored stores are shown directly, without a new request.
        if (mStores != null && !mStores.isEmpty()) {
            mStoresFour = getFourStores(mStores);
            mAdapter = new ProductCompareAdapter(getContext(), mStoresFour, mStores, ProductCompareFragment.this);
            mAdapter.orderPriceAsc();
            mItemsView.setAdapter(mAdapter);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mItemsView.setVisibility(View.GONE);
            // The result is expected as a local broadcast on the action registered above, and it
            // is handled by onLoadingResponse.
            getActivity().startService(ProductCompareApiService.newIntent(getContext()));
        }
    }

    /**
     * The receiver is created once and reused, so every unregister call removes the same instance
     * that was registered.
     */
    protected void registerProductCompareResponseAction(String action) {
        if (mProductCompareResponseReceiver == null) {
            mProductCompareResponseReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLoadingResponse(intent);
                }
            };
        }
        // Both onActivityCreated and onResume come here, so the earlier registration is dropped
        // first and each response is handled once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mProductCompareResponseReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mProductCompareResponseReceiver, new IntentFilter(action));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Between onStop and the re-registration in onResume, broadcasts sent for this action are
        // not received by this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProductCompareResponseReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerProductCompareResponseAction("PRODUCT_COMPARE_API_RESPONSE");
    }

    /**
     * Returns false and shows a toast when the response carries an error extra; otherwise it
     * rebuilds the adapter and returns true. The loading view is hidden in both cases, but on
     * error the list stays hidden.
     */
    public boolean onLoadingResponse(Intent intent) {
        mLoadingView.setVisibility(View.GONE);

        if (intent.getExtras()!= null) {
            ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (apiErrorResponse != null) {
                showErrorMessage();
                return false;
            }
        }
        mItemsView.setVisibility(View.VISIBLE);
        mStores = intent.getParcelableArrayListExtra("PRODUCT_COMPARE_KEY");

        //Se agrega el nombre a cada producto, debido a que éste se obtiene de la base de datos.
        ContentResolver resolver = getContext().getContentResolver();
        // All rows of the user list table are read here, only to supply names for products that
        // arrived without one.
        Cursor c = resolver.query(UserListTable.buildUri(), null, null, null,null);
        List<Product> prodList = UserListTable.parseAllCursor(c);

        // Each product is compared with every list row. When several rows share an id, the last
        // one's name wins. Example: 2 stores with 3 products each and 5 list rows give up to 30 id
        // comparisons.
        for(Store store: mStores){
            for (Product prod: store.getProducts()){
                // updateSimilarProduct later uses this store id to find which store a product
                // being replaced belongs to.
                prod.setCurrentStoreId(store.getId());
                String name = prod.getName();
                if(TextUtils.isEmpty(name)){
                    for(Product prodUser: prodList){
                        if(prodUser.getId().equals(prod.getId())){
                            prod.setName(prodUser.getName());
                        }
                    }
                }
            }
        }
        // This call also removes empty stores from mStores itself, so both lists given to the
        // adapter skip them.
        mStoresFour = getFourStores(mStores);
        mAdapter = new ProductCompareAdapter(getContext(), mStoresFour, mStores, ProductCompareFragment.this);
        mAdapter.orderPriceAsc();
        mItemsView.setAdapter(mAdapter);
        return true;
    }

    @Override
    public void showSimilarProducts(Product originalProduct, ArrayList<Product> similarProducts) {
        // Stored before forwarding, and also saved in the bundle, so the later
        // updateSimilarProduct call can still find the original.
        mProductBeingReplaced = originalProduct;
        LogUtils.d(LOG_TAG, "Product being replaced: " + mProductBeingReplaced.getId());
        if (getActivity() != null) {
            ((ProductCompareAdapter.ShowSimilarProductsCallback) getActivity()).showSimilarProducts(originalProduct, similarProducts);
        }
    }

    /**
     * Replaces the first product with the recorded id in the store with the recorded store id, at
     * the same position, and marks the substitute as similar. Example: store products [A, B, C]
     * with B being replaced become [A, S, C]. If no store matches, the lists stay the same and
     * storeIndex stays 0.
     */
    void updateSimilarProduct(Product similarProduct) {
        LogUtils.d(LOG_TAG, "Use Product being replaced: " + mProductBeingReplaced.getId());
        String storeId = mProductBeingReplaced.getCurrentStoreId();

        similarProduct.setCurrentStoreId(storeId);
        similarProduct.setSimilar(true);

        int i, j;
        int storeIndex = 0;
        Product instanceToRemove = null;
        int instanceRemoveIndex = 0;

        // The label lets the inner search stop both loops after the first replacement.
        loop1:
        for (i = 0; i < mStores.size(); i++) {
            Store store = mStores.get(i);
            if (store.getId().equals(storeId)) {
                List<Product> storeProducts = store.getProducts();
                for (j = 0; j < store.getProducts().size(); j++) {
                    Product product = storeProducts.get(j);
                    if (product.getId().equals(mProductBeingReplaced.getId())) {
                        instanceToRemove = product;
                        instanceRemoveIndex = j;
                        break;
                    }
                }
                if (instanceToRemove != null) {
                    // Removing and then inserting at the saved index keeps the other products in
                    // their order.
                    store.getProducts().remove(instanceToRemove);
                    store.getProducts().add(instanceRemoveIndex, similarProduct);
                    storeIndex = i;
                    break loop1;
                }
            }
        }
        if (mAdapter != null) {
            // Expands the store that changed, then refreshes both the parent rows and the whole
            // list.
            mAdapter.expandParent(storeIndex);
            mAdapter.notifyParentDataSetChanged(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect what this fragment saves and
     * shows.
     */
    ArrayList<Store> getStores() {
        return mStores;
    }

    private void showErrorMessage() {
        Toast toast = Toast.makeText(getActivity(), R.string.ops, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(STORES_KEY, mStores);
        outState.putParcelable(PRODUCT_BEING_REPLACED_KEY, mProductBeingReplaced);
    }

    @Override
    public void onDestroy() {
        if (mProductCompareResponseReceiver != null) {
            // onStop has normally unregistered the receiver already; unregistering a receiver that
            // is not registered has no effect in LocalBroadcastManager.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProductCompareResponseReceiver);
        }
        super.onDestroy();
    }

    /**
     * Removes stores with no products or suggestions from aStores itself, then returns a copy of at
     * most the first four. Example: 6 stores with one empty leaves 5 in aStores, and the first 4
     * are returned.
     */
    private ArrayList<Store> getFourStores(ArrayList<Store> aStores){
        List<Store> stores = aStores;

        LogUtils.e("storesSize", String.valueOf(stores.size()));
        // Removing through the iterator avoids a ConcurrentModificationException while the loop
        // walks the list.
        Iterator<Store> iter = stores.listIterator();
        while (iter.hasNext()) {
            Store store = iter.next();
            if (store.getTotalProductos()+ store.getTotalSugeridos()==0) {
                iter.remove();
            }
        }

        if(stores.size()>4){
            // subList is only a view of the list; the copy made on return makes the result
            // independent of aStores.
            stores = stores.subList(0, 4);}

        LogUtils.e("storesSize", String.valueOf(stores.size()));
        return new ArrayList<>(stores);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The selected label is compared with fixed texts, so the entries of sort_array must match
        // them exactly; any other label leaves the order unchanged.
        String item = parent.getItemAtPosition(pos).toString();
        if(mAdapter!=null) {
            switch (item){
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

/*
 * Runs product searches and shows their results. search() puts the screen into its loading state
 * and starts ProductsApiService with the filter, and the service's local broadcast,
 * PRODUCTS_API_RESPONSE, comes back to onLoadingResponse. That handler reads the user list
 * provider, marks the results already in the list, and hands them to the ProductsAdapter.
 * Separately, a CursorLoader over the same user list keeps cartSize, the toolbar badge and the
 * footer count up to date. The instance is retained across configuration changes and the filter is
 * also saved in the instance state, so onResume can repeat the last search.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.brinoza.preciosclaros.business.model.ImageModel;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.service.product.ProductsApiService;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;
import com.brinoza.preciosclaros.ui.util.AutocompleteBindServiceInterface;

import java.util.ArrayList;
import java.util.List;

public class ProductsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = ProductsFragment.class.getSimpleName();
    private static final String STATE_FILTER = "STATE_FILTER";
    private BroadcastReceiver mProductResponseReceiver;
    private String mFilter;
    private ProductsAdapter mAdapter;
    private LinearLayoutManager mItemsViewLayoutManager;
    private RecyclerView mItemsView;
    private AutoCompleteTextView mFilterView;
    private LinearLayout mLoadingView;
    private ImageButton mScanView;
    private Button mCompareView;
    private RelativeLayout mFooterView;
    private TextView mProductCountView;
    private List<Product> mProducts;
    private LinearLayout mNoResultsView;
    private LinearLayout mEmptyListView;
    /**
     * Number of user-list rows; it is public so the host activity can read it, and it stays null
     * until the loader first finishes.
     */
    public Integer cartSize;
    /**
     * Set in onCreateOptionsMenu; until then onLoadFinished cannot update the badge.
     */
    private Menu menu;

    private static ViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    /**
     * populateList reads exactly two entries from this array.
     */
    private int[] myImageList = new int[]{R.drawable.img_empty_list, R.drawable.img_empty_search};
    private ArrayList<ImageModel> imageModelArrayList;

    public static ProductsFragment newInstance() {
        final ProductsFragment productsFragment = new ProductsFragment();
        return productsFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mFilter, mAdapter and the receiver across rotations. Since
        // onCreate is not called again then, the Bundle path below serves only recreation after
        // the process was killed.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mFilter = savedInstanceState.getString(STATE_FILTER);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set product list
        mItemsView = (RecyclerView) view.findViewById(R.id.product_list);
        // Views are looked up again in every onViewCreated, because a retained fragment gets new
        // views after a rotation while its fields survive.
        mItemsViewLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
        mItemsView.setLayoutManager(mItemsViewLayoutManager);
        mFilterView = (AutoCompleteTextView) view.findViewById(R.id.product_filter);
        mLoadingView = (LinearLayout) view.findViewById(R.id.loading);
        mNoResultsView = (LinearLayout) view.findViewById(R.id.no_results);
        mEmptyListView = (LinearLayout) view.findViewById(R.id.empty_list);
        mScanView = (ImageButton) view.findViewById(R.id.scan);
        mFooterView = (RelativeLayout) view.findViewById(R.id.footer);
        mProductCountView = (TextView) view.findViewById(R.id.product_count);

        // Get arguments
        final Bundle arguments = getArguments();
        // The argument gives only the first search. A filter already held (kept by the retained
        // instance or restored in onCreate) is the user's latest search and stays.
        if (mFilter == null && arguments != null && arguments.containsKey("mFilter")) {
            mFilter = arguments.getString("mFilter");
        }

        mScanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // switch to BReaderActivity
                Intent goToNextActivity = new Intent(getContext().getApplicationContext(), BReaderActivity.class);
                startActivity(goToNextActivity);
            }
        });

        // Suggestions come from the service the host binds, as in ProductFragment.
        mFilterView.setAdapter(new AutocompleteAdapter(getContext().getApplicationContext(),
                R.layout.list_item, (AutocompleteBindServiceInterface) getActivity()));

        mFilterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                                                   // Picking a suggestion has already put its text into
                                                   // the field, so search(true) takes that text as the
                                                   // new filter.
                                                   search(true);
                                               }
                                           }
        );

        mFilterView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // dismiss keyboard
                    search(true);
                    InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(mFilterView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });



        mCompareView = (Button) view.findViewById(R.id.compare);
        mCompareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cartSize is null before the loader's first result, so the null check must come
                // first to avoid unboxing null.
                if (cartSize != null && cartSize > 0) {
                    startActivity(new Intent(getContext(), ProductCompareActivity.class));
                }
            }
        });

        imageModelArrayList = new ArrayList<>();
        // Builds one ImageModel for each drawable in myImageList.
        imageModelArrayList = populateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // if filter specified, retrieve products
        if (!TextUtils.isEmpty(mFilter)) {
            search(false);
        }
    }

    private void search(final boolean searched) {
        // dismiss autocomplete dialog
        mFilterView.dismissDropDown();
        // scroll to top
        mItemsViewLayoutManager.scrollToPositionWithOffset(0, 0);
        // show loading indicator
        mEmptyListView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mNoResultsView.setVisibility(View.GONE);
        mItemsView.setVisibility(View.GONE);

        // Only a user action copies the field's text. The text is taken as typed, so an empty
        // field sends an empty filter.
        if (searched) {
            mFilter = mFilterView.getText().toString();
        }

        // The result arrives later as a broadcast to mProductResponseReceiver; nothing here waits
        // for it.
        getActivity().startService(ProductsApiService.newIntent(getContext(), mFilter));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs before onResume, so the receiver is already listening by the time onResume can
        // start a search.
        registerProductResponseAction("PRODUCTS_API_RESPONSE");

        // The retained instance keeps the adapter across rotations, so the last results stay in
        // the list without a new request.
        if (mAdapter == null) {
            mAdapter = new ProductsAdapter(getActivity());
        }

        mItemsView.setAdapter(mAdapter);
        // restartLoader drops any earlier loader under this id and queries again; its
        // onLoadFinished then sets cartSize and the badge.
        getLoaderManager().restartLoader(R.id.loader_product_list, null, this);

    }

    protected void registerProductResponseAction(final String action) {
        if (mProductResponseReceiver == null) {
            mProductResponseReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    onLoadingResponse(intent);
                }
            };
        }
        // The retained instance comes here again after a rotation, so the earlier registration is
        // dropped first and each response is handled once.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mProductResponseReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mProductResponseReceiver, new IntentFilter(action));
    }

    public boolean onLoadingResponse(final Intent intent) {
        // remove loading indicator
        mLoadingView.setVisibility(View.GONE);
        // get error
        if (intent.getExtras() != null) {
            // An error extra wins over any product list: the toast is shown, false is returned,
            // and the list and no-results views stay hidden as search() left them.
            final ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
            if (apiErrorResponse != null) {
                showErrorMessage();
                return false;
            }
        }

        // A missing extra is treated like an empty result.
        mProducts = intent.getParcelableArrayListExtra("PRODUCTS_KEY");
        if (mProducts == null || mProducts.isEmpty()) {
            mNoResultsView.setVisibility(View.VISIBLE);
        } else {
            mItemsView.setVisibility(View.VISIBLE);

            final ContentResolver contentResolver = getContext().getContentResolver();
            // All user-list rows are read again on every response, so the marks match the provider
            // at that moment.
            final Cursor userProductListCursor = contentResolver.query(UserListTable.buildUri(), null, null, null, null);
            final List<Product> userProductList = UserListTable.parseAllCursor(userProductListCursor);

            // Marks each result whose id is in the user list. For example, user-list ids A and C
            // against results A, B and C flag A and C, while B keeps the flag the service sent.
            for (Product userProduct : userProductList) {
                for (Product aProduct : mProducts) {
                    if (userProduct.getId().equals(aProduct.getId())) {
                        aProduct.setIncludedInUserList(true);
                    }
                }
            }

            // The adapter keeps this list itself, so its add and remove clicks change these same
            // objects.
            mAdapter.setProducts(mProducts);
        }

        return true;
    }

    private void showErrorMessage() {
        final Toast toast = Toast.makeText(getActivity(), R.string.ops, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last submitted filter, not text typed into the field but not yet searched.
        outState.putString(STATE_FILTER, mFilter);
    }

    @Override
    public void onDestroy() {
        if (mProductResponseReceiver != null) {
            // Ends the registration made in registerProductResponseAction; for a retained instance
            // this runs only on the final destroy, not on a rotation.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProductResponseReceiver);
        }
        super.onDestroy();
    }

    private ArrayList<ImageModel> populateList() {

        ArrayList<ImageModel> list = new ArrayList<>();

        // The loop bound has to match the length of myImageList.
        for (int i = 0; i < 2; i++) {
            ImageModel imageModel = new ImageModel();
            imageModel.setImage_drawable(myImageList[i]);
            list.add(imageModel);
        }

        return list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // With no selection, projection or sort order, the loader returns every user-list row with
        // all its columns.
        final String where = null;
        final String[] whereArgs = null;

        return new CursorLoader(
                getActivity(),
                UserListTable.buildUri(),
                null,
                where,
                whereArgs,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the user-list loader is handled, and its row count becomes cartSize even when the
        // menu is not ready yet.
        if (loader.getId() == R.id.loader_product_list) {
            final List<Product> products = UserListTable.parseAllCursor(cursor);
            cartSize = products.size();

            // If the menu or its action view is not there yet, only cartSize is set; the host
            // activity reads it once its own menu is built.
            if (menu != null) {
                MenuItem shoppingCartMenuItem = menu.findItem(R.id.search_menu);
                View view = shoppingCartMenuItem.getActionView();
                if (view != null) {
                    final TextView txtViewCount = (TextView) view.findViewById(R.id.hotlist_hot);
                    LogUtils.d("cartSizeFragment", String.valueOf(products.size()));

                    // For example, three rows show the badge and the footer reading 3, and zero
                    // rows hide both.
                    if (products.size() > 0) {
                        txtViewCount.setVisibility(View.VISIBLE);
                        mFooterView.setVisibility(View.VISIBLE);
                    } else {
                        txtViewCount.setVisibility(View.GONE);
                        mFooterView.setVisibility(View.GONE);
                    }
                    txtViewCount.setText(String.valueOf(products.size()));
                    mProductCountView.setText(String.valueOf(products.size()));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Empties the result list; a later response fills it again through setProducts.
        mAdapter.setProducts(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        // The fragment adds no menu items; it keeps the menu the host inflates so onLoadFinished
        // can find R.id.search_menu in it.
        menu = m;
        super.onCreateOptionsMenu(menu, inflater);
    }
}

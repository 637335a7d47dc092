package com.brinoza.preciosclaros.ui.products;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.local.UserListTable;

import java.util.List;

/**
 * Lists the products saved in the user's list. A loader watches UserListTable, so rows removed
 * here or deleted elsewhere (the activity's "empty list" action) leave the screen by themselves.
 */
public class ProductListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ProductsAdapter mAdapter;
    private RecyclerView mItemsView;
    private TextView mEmptyListView;

    public static Fragment newInstance() {
        final ProductListFragment fragment = new ProductListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemsView = (RecyclerView) view.findViewById(R.id.user_product_list);
        // The application context keeps the layout manager from holding the activity.
        mItemsView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext()));
        mEmptyListView = (TextView) view.findViewById(R.id.empty_user_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity context keeps the detail action on each row. The remove button only
        // deletes the row; the loader then delivers the shorter list.
        mAdapter = new ProductsAdapter(getActivity());
        mAdapter.disableRefreshOnAddOrRemove();
        mItemsView.setAdapter(mAdapter);
        getLoaderManager().restartLoader(R.id.loader_product_list, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The whole user list, with no selection or ordering.
        return new CursorLoader(
                getActivity(),
                UserListTable.buildUri(),
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.loader_product_list) {
            final List<Product> products = UserListTable.parseAllCursor(cursor);
            mAdapter.setProducts(products);

            // The empty-list text replaces the list when no product is saved.
            mEmptyListView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
            mItemsView.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader no longer has data, so the list shows no rows.
        mAdapter.setProducts(null);
    }
}

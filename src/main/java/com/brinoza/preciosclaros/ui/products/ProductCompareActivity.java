package com.brinoza.preciosclaros.ui.products;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.ui.map.MapActivity;
import com.brinoza.preciosclaros.ui.util.NavActivity;

import java.util.ArrayList;

/**
 * Hosts ProductCompareFragment. It shows the similar products of an unavailable product in a
 * dialog and passes the one the user picks back to the fragment; its menu opens the compared
 * stores on the map.
 */
public class ProductCompareActivity extends NavActivity implements ProductCompareAdapter.ShowSimilarProductsCallback {

    private ProductCompareFragment mCompareFragment;
    private AlertDialog mSimilarProductsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // has already restored it, so it is looked up instead.
        if (savedInstanceState == null) {
            mCompareFragment = ProductCompareFragment.newInstance();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, mCompareFragment);
            transaction.commit();
        } else {
            mCompareFragment = (ProductCompareFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.product_compare_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map) {
            // The product count of the user's list puts the map in compare mode.
            final Cursor cursor = getContentResolver().query(UserListTable.buildUri(), null, null, null, null);
            final int productCount = UserListTable.parseAllCursor(cursor).size();
            cursor.close();
            startActivity(MapActivity.newIntent(this, mCompareFragment.getStores(), String.valueOf(productCount)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // implements ProductCompareAdapter.ShowSimilarProductsCallback
    @Override
    public void showSimilarProducts(Product product, ArrayList<Product> products) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_similar_products, null);
        final RecyclerView itemsView = (RecyclerView) view.findViewById(R.id.similar_product_list);
        itemsView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Built with the application context, the adapter wires no detail action, so a tap on a
        // row opens nothing. With the callback its add button neither stores the product nor
        // flags it; the fragment puts the pick in the place of the unavailable product.
        final ProductsAdapter adapter = new ProductsAdapter(getApplicationContext(), new ProductsAdapter.OnAddCallback() {
            @Override
            public void onAdd(Product similarProduct) {
                mCompareFragment.updateSimilarProduct(similarProduct);
                mSimilarProductsDialog.dismiss();
            }
        });
        adapter.setProducts(products);
        itemsView.setAdapter(adapter);

        mSimilarProductsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.similar_products_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

package com.brinoza.preciosclaros.ui.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.ui.util.NavActivity;

/**
 * Hosts ProductDetailFragment for the product passed in the intent.
 */
public class ProductActivity extends NavActivity {

    /**
     * Intent extra and fragment argument key; ProductDetailFragment reads its product under it.
     */
    private static final String PRODUCT_KEY = "product";

    /**
     * Builds the intent that opens the detail of the given product.
     */
    public static Intent newIntent(Context context, Product product) {
        final Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(PRODUCT_KEY, product);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one with its arguments.
        if (savedInstanceState == null) {
            // newInstance takes no argument, so the product is set on the instance it returns.
            final Bundle arguments = new Bundle();
            arguments.putParcelable(PRODUCT_KEY, getIntent().getParcelableExtra(PRODUCT_KEY));
            final ProductDetailFragment fragment = ProductDetailFragment.newInstance();
            fragment.setArguments(arguments);

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }
}

/*
 * Binds a list of Product objects to product_item rows that show an image, a name, a price or
 * price range, a store count and an add or remove button. The add and remove buttons write
 * straight to the user list content provider through UserListTable, flip the product's
 * isIncludedInUserList flag, and then swap the button to the opposite action. When an
 * OnAddCallback is given, it takes over adding instead. setProducts keeps the caller's list by
 * reference, so flags changed here show up on later binds of the same Product objects.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinoza.preciosclaros.AnalyticsApplication;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    private Context mContext;
    private List<Product> products = new ArrayList<>();
    /**
     * When false, add and remove clicks still write to the provider and set the flag, but they
     * leave the button's icon and listener unchanged.
     */
    private boolean shouldRefreshOnAddOrRemove = true;
    /**
     * Null with the one-argument constructor, in which case adding inserts into the user list
     * directly.
     */
    private ProductsAdapter.OnAddCallback onAddCallback;

    /**
     * Receives the tapped product in place of the adapter's own insert; the adapter then neither
     * sets the product's flag nor swaps the button.
     */
    interface OnAddCallback {
        void onAdd(Product product);
    }

    public ProductsAdapter(Context context) {
        mContext = context;
    }

    public ProductsAdapter(Context context, OnAddCallback theOnAddCallback) {
        this(context);
        onAddCallback = theOnAddCallback;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView storesCount;
        ImageButton actionButton;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.product_image);
            name = (TextView) view.findViewById(R.id.product_name);
            price = (TextView) view.findViewById(R.id.product_price_range);
            storesCount = (TextView) view.findViewById(R.id.product_stores_count);
            actionButton = (ImageButton) view.findViewById(R.id.action_button);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.product_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Product product = products.get(position);
        LogUtils.d("bind prod id", product.getId());
        final String imageUrl = product.getUrl();
        final String name = product.getName();
        // Non-positive values count as missing. %.2f uses the default locale, so 12.5 becomes
        // "12.50", or "12,50" where a comma is the decimal separator.
        final String minPrice = product.getMinimumPrice() > 0 ? String.format("%.2f", product.getMinimumPrice()) : null;
        final String maxPrice = product.getMaximumPrice() > 0 ? String.format("%.2f", product.getMaximumPrice()) : null;
        final String price = product.getPrice() > 0 ? String.format("%.2f", product.getPrice()) : null;
        final String storesCount = product.getStoreNumberAvailable() > 0 ? String.valueOf(product.getStoreNumberAvailable()) : null;

        // If the image cannot be loaded, error() puts the default image in its place.
        Glide.with(mContext).load(imageUrl).centerCrop().error(R.drawable.ic_default_img_1x).into(holder.image);

        // The flag is OR-ed in, so binding a recycled row again leaves it set only once.
        holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.name.setText(name);

        // Detail clicks are bound only when the adapter was built with a context that is not the
        // application object; ProductsFragment passes its activity.
        if (!(mContext instanceof AnalyticsApplication)) {
            bindDetailAction(product, holder.name);
            bindDetailAction(product, holder.image);
            bindDetailAction(product, holder.storesCount);
        }

        // A single price is shown unless both ends of the range are present; without a positive
        // price at all the row shows none.
        if (minPrice == null || maxPrice == null) {
            // Example: a minimum of 10, a maximum of 0 and a price of 12.5 give minPrice "10.00"
            // and a null maxPrice, so the row shows the single price "12.50".
            holder.price.setText(price != null ? mContext.getString(R.string.price, price) : "");
        } else {
            // Both ends are filled in whenever both are positive, even if they are equal.
            holder.price.setText(mContext.getString(R.string.price_range, minPrice, maxPrice));
        }

        if (storesCount != null) {
            // One store uses the singular string store_count; two or more use the plural
            // stores_count.
            if (Integer.parseInt(storesCount) > 1) {
                holder.storesCount.setText(mContext.getString(R.string.stores_count, storesCount));
            } else {
                holder.storesCount.setText(mContext.getString(R.string.store_count, storesCount));
            }

            holder.storesCount.setVisibility(View.VISIBLE);
        } else {
            holder.storesCount.setVisibility(View.GONE);
        }
        // The button is rebound on every bind, which also replaces any listener left on a recycled
        // row by an earlier product.
        if (!product.isIncludedInUserList()) {
            bindAddAction(product, holder.actionButton);
        } else {
            bindRemoveAction(product, holder.actionButton);
        }

    }

    private void bindAddAction(final Product product, final ImageButton button) {
        button.setImageResource(R.drawable.ic_anadir_1x);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddCallback != null) {
                    onAddCallback.onAdd(product);
                } else {
                    final ContentResolver contentResolver = mContext.getContentResolver();
                    // Inserts a row built from the product; setting the flag afterwards makes a
                    // later rebind show the remove button.
                    contentResolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product));
                    product.setIncludedInUserList(true);
                    if (shouldRefreshOnAddOrRemove) {
                        bindRemoveAction(product, button);
                    }
                }
                LogUtils.d("included prod id", product.getId());
            }
        });
    }

    private void bindRemoveAction(final Product product, final ImageButton button) {
        button.setImageResource(R.drawable.ic_quitar_1x);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentResolver contentResolver = mContext.getContentResolver();
                // Deletes every user-list row whose product_id matches, so duplicate rows for the
                // same id go together.
                contentResolver.delete(UserListTable.buildUri(), "product_id= ?", new String[]{product.getId()});
                product.setIncludedInUserList(false);
                if (shouldRefreshOnAddOrRemove) {
                    bindAddAction(product, button);
                }
                LogUtils.d("removed prod id", product.getId());
            }
        });
    }

    private void bindDetailAction(final Product product, final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(ProductActivity.newIntent(mContext, product));
                LogUtils.d("detail prod id", product.getId());
            }
        });
    }

    void setProducts(final List<Product> theProducts) {
        // Takes the list by reference and redraws every row; null is accepted and shows no rows.
        products = theProducts;
        notifyDataSetChanged();
    }

    void disableRefreshOnAddOrRemove() {
        shouldRefreshOnAddOrRemove = false;
    }

    @Override
    public int getItemCount() {
        // products is cleared to null when the loader is reset
        return products == null ? 0 : products.size();
    }
}

/*
 * Adapts a list of stores into an expandable RecyclerView in which each store row expands to the
 * products priced at that store. The four order methods sort the full store list by basket total
 * or by distance, trim it through getFourStores to at most four stores that have products, refill
 * the displayed parent list and ask the library to rebind while keeping rows expanded. Basket
 * totals come from each product's active price. The radio buttons in a child row change that price
 * and force the same rebind, so the header totals follow the user's choice. Distances are computed
 * only when needed and then cached on the Store objects.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bumptech.glide.Glide;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.business.model.Promotion;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Parents are Store rows and children are the Product rows of each store, using the expandable
 * RecyclerView library's parent and child view holder pair.
 */
public class ProductCompareAdapter extends ExpandableRecyclerAdapter<Store, Product, ProductCompareAdapter.StoreViewHolder, ProductCompareAdapter.ProductViewHolder> {

    /**
     * The list handed to the superclass at construction; the order methods clear and refill this
     * same list so the displayed rows change.
     */
    private List<Store> mParentList;
    private Context mContext;
    /**
     * Full candidate store list that the order methods sort in place; the displayed list is
     * derived from it.
     */
    private ArrayList<Store> mStores;
    private Preferences mPreferences;
    /**
     * Popup view and window are held in adapter fields and replaced on every promotion-text click,
     * so only the most recently opened popup is referenced here.
     */
    private View popupView;
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    /**
     * May be null; the similar-products click checks for that before calling it.
     */
    private ShowSimilarProductsCallback mShowSimilarProductsCallback;

    /**
     * Keeps references to both lists rather than copies, so the sorting and trimming in the order
     * methods act on the caller's objects.
     */
    ProductCompareAdapter(Context context, List<Store> parentItemList, ArrayList<Store> stores, ShowSimilarProductsCallback showSimilarProductsCallback) {
        super(parentItemList);
        mParentList = parentItemList;
        mStores = stores;
        mContext = context;
        mPreferences = Preferences.getInstance(mContext);
        mShowSimilarProductsCallback = showSimilarProductsCallback;
    }

    /**
     * Sums the price each available product will be bought at. activePrice 0 takes the base price,
     * 1 takes promotion 1 and 2 takes promotion 2; any other value adds nothing. Example: an
     * available product at 10.00 with active 0, plus an available product at 20.00 with active 1
     * and promotion 1 at 15.00, gives 25.00. Unavailable products are skipped.
     */
    double getProductPrice(Store store) {
        double price = 0;
        for (Product product : store.getProducts()) {
            if (product.isAvailable()) {
                // Cases 1 and 2 dereference the promotion directly, so a product must only hold
                // activePrice 1 or 2 when the matching promotion exists.
                switch (product.getActivePrice()) {
                    case 0:
                        price += product.getPrice();
                        break;

                    case 1:
                        price += product.getPromotion1().getPrice();
                        break;

                    case 2:
                        price += product.getPromotion2().getPrice();
                        break;
                }
            }
        }
        return price;
    }

    /**
     * Cheapest basket first. The totals are recomputed on every comparison, so the cost grows with
     * products per store times the number of comparisons.
     */
    void orderPriceAsc() {
        // Cleared before sorting so the displayed list is rebuilt from scratch rather than
        // appended to.
        mParentList.clear();
        Collections.sort(mStores, new Comparator<Store>() {
            @Override
            public int compare(Store s1, Store s2) {
                double s1Price = getProductPrice(s1);
                double s2Price = getProductPrice(s2);
                // Explicit three-way comparison of doubles returns -1, 0 or 1; equal totals keep
                // their relative order because Collections.sort is stable.
                return s1Price > s2Price ? 1 : (s1Price < s2Price) ? -1 : 0;
            }
        });
        mParentList.addAll(getFourStores(mStores));
        // The argument true asks the library to keep the expanded or collapsed state of parents
        // across the full refresh.
        notifyParentDataSetChanged(true);
    }

    /**
     * Mirror of orderPriceAsc with the comparison reversed, so the most expensive basket comes
     * first.
     */
    void orderPriceDesc() {
        mParentList.clear();
        Collections.sort(mStores, new Comparator<Store>() {
            @Override
            public int compare(Store s1, Store s2) {
                double s1Price = getProductPrice(s1);
                double s2Price = getProductPrice(s2);
                return s1Price < s2Price ? 1 : (s1Price > s2Price) ? -1 : 0;
            }
        });
        mParentList.addAll(getFourStores(mStores));
        notifyParentDataSetChanged(true);
    }

    /**
     * Nearest store first. A distance of 0 is treated as not yet computed, so it is filled in
     * during the comparison and cached on the Store with setDistance; later sorts and binds reuse
     * it.
     */
    void orderDistanceAsc() {
        mParentList.clear();
        Collections.sort(mStores, new Comparator<Store>() {
            @Override
            public int compare(Store s1, Store s2) {
                if (s1.getDistance() == 0) {
                    // Latitude and longitude are stored as strings. Double.parseDouble throws
                    // NumberFormatException for text that is not a number, and that exception
                    // would leave the sort.
                    double latitude = Double.parseDouble(s1.getLatitude());
                    double longitude = Double.parseDouble(s1.getLongitude());
                    // The value returned by Preferences.getDistance is cast to double before it is
                    // stored.
                    s1.setDistance((double) mPreferences.getDistance(latitude,
                            longitude));
                }
                if (s2.getDistance() == 0) {
                    double latitude = Double.parseDouble(s2.getLatitude());
                    double longitude = Double.parseDouble(s2.getLongitude());
                    s2.setDistance((double) mPreferences.getDistance(latitude,
                            longitude));
                }
                double s1Dist = s1.getDistance();
                double s2Dist = s2.getDistance();
                return s1Dist > s2Dist ? 1 : (s1Dist < s2Dist) ? -1 : 0;
            }
        });
        mParentList.addAll(getFourStores(mStores));
        notifyParentDataSetChanged(true);
    }

    /**
     * Same lazy distance fill as orderDistanceAsc, with the comparison reversed so the farthest
     * store comes first.
     */
    void orderDistanceDesc() {
        mParentList.clear();
        Collections.sort(mStores, new Comparator<Store>() {
            @Override
            public int compare(Store s1, Store s2) {
                if (s1.getDistance() == 0) {
                    double latitude = Double.parseDouble(s1.getLatitude());
                    double longitude = Double.parseDouble(s1.getLongitude());
                    s1.setDistance((double) mPreferences.getDistance(latitude,
                            longitude));
                }
                if (s2.getDistance() == 0) {
                    double latitude = Double.parseDouble(s2.getLatitude());
                    double longitude = Double.parseDouble(s2.getLongitude());
                    s2.setDistance((double) mPreferences.getDistance(latitude,
                            longitude));
                }
                double s1Dist = s1.getDistance();
                double s2Dist = s2.getDistance();
                return s1Dist < s2Dist ? 1 : (s1Dist > s2Dist) ? -1 : 0;
            }
        });
        mParentList.addAll(getFourStores(mStores));
        notifyParentDataSetChanged(true);
    }

    /**
     * Inflates the store header row without attaching it (false), because the RecyclerView
     * attaches it itself; the holder is also stored as the view's tag.
     */
    @Override
    public StoreViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View view = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_compare_parent_item, parentViewGroup, false);
        StoreViewHolder storeViewHolder = new StoreViewHolder(view);
        view.setTag(storeViewHolder);
        return storeViewHolder;
    }

    /**
     * Inflates the product row the same way as the parent row and tags the view with its holder.
     */
    @Override
    public ProductViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.product_compare_child_item, childViewGroup, false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        view.setTag(productViewHolder);
        return productViewHolder;
    }

    @Override
    public void onBindParentViewHolder(final StoreViewHolder storeViewHolder, int position, Store store) {
        LogUtils.d("bind store id", store.getId());

        String storeName = store.getFlagDescription();
        String storeAddress = store.getAddress();

        // Ensures the store has a cached distance even when no distance sort has run yet, using
        // the same zero means uncomputed rule.
        if (store.getDistance() == 0) {
            double latitude = Double.parseDouble(store.getLatitude());
            double longitude = Double.parseDouble(store.getLongitude());
            store.setDistance((double) mPreferences.getDistance(latitude,
                    longitude));
        }

        // Repeats the getProductPrice sum while also counting the available products, so both come
        // from one pass.
        int availableProducts = 0;
        double price = 0;
        for (Product product : store.getProducts()) {
            if (product.isAvailable()) {
                availableProducts++;
                switch (product.getActivePrice()) {
                    case 0:
                        price += product.getPrice();
                        break;

                    case 1:
                        price += product.getPromotion1().getPrice();
                        break;

                    case 2:
                        price += product.getPromotion2().getPrice();
                        break;
                }
            }
        }

        getAndSetMarketImage(storeViewHolder, store);
        storeViewHolder.name.setText(storeName);
        storeViewHolder.address.setText(storeAddress);

        // Only counts above one use the plural string; both 0 and 1 use the singular resource.
        if (availableProducts > 1) {
            storeViewHolder.availableProducts.setText(mContext.getString(R.string.available_products, String.valueOf(availableProducts)));
        } else {
            storeViewHolder.availableProducts.setText(mContext.getString(R.string.available_product, String.valueOf(availableProducts)));
        }

        // Formats with two decimals in the default locale, so 12.5 becomes 12.50, with the
        // separator set by that locale.
        storeViewHolder.price.setText(mContext.getString(R.string.price, String.format("%.2f", price)));
    }

    @Override
    public void onBindChildViewHolder(final ProductViewHolder productViewHolder, int parentPosition, int childPosition, final Product product) {
        LogUtils.d("bind product id", product.getId());

        productViewHolder.name.setText(product.getName());
        if (product.isSimilar()) {
            productViewHolder.similarProductLabel.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.similarProductLabel.setVisibility(View.GONE);
        }

        // Available products show the price choices and the comparison with other stores;
        // unavailable ones show the unavailable panel instead.
        if (product.isAvailable()) {
            productViewHolder.noPromotionPrice.setText(mContext.getString(R.string.price, String.format("%.2f", product.getPrice())));

            Promotion promo1 = product.getPromotion1();
            Promotion promo2 = product.getPromotion2();

            // A promotion row is shown only when the promotion exists and has a non-empty
            // description; otherwise its container is hidden.
            if (promo1 != null && !TextUtils.isEmpty(promo1.getDescription())) {
                productViewHolder.firstPromotionPrice.setText(mContext.getString(R.string.price, String.format("%.2f", promo1.getPrice())));
                productViewHolder.firstPromotionContainer.setVisibility(View.VISIBLE);

                productViewHolder.firstPromotionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a full-screen popup each time the text is tapped, showing the
                        // promotion's long description in a scrollable TextView.
                        layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                        popupView = layoutInflater.inflate(R.layout.popup_promo, null);
                        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        Button btnDismiss = (Button)popupView.findViewById(R.id.ok_btn);
                        TextView description = (TextView)popupView.findViewById(R.id.long_description);
                        description.setMovementMethod(new ScrollingMovementMethod());
                        description.setText(String.valueOf(product.getPromotion1().getDescription()));

                        btnDismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });

                        // showAtLocation uses the tapped view only to find the window to attach
                        // to; the popup is centred with no offset.
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
            } else {
                productViewHolder.firstPromotionContainer.setVisibility(View.GONE);
            }

            // Same handling as promotion 1, except that the popup title is set to the
            // second-promotion string.
            if (promo2 != null && !TextUtils.isEmpty(promo2.getDescription())) {
                productViewHolder.secondPromotionPrice.setText(mContext.getString(R.string.price, String.format("%.2f", promo2.getPrice())));
                productViewHolder.secondPromotionContainer.setVisibility(View.VISIBLE);

                productViewHolder.secondPromotionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
                        popupView = layoutInflater.inflate(R.layout.popup_promo, null);
                        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                        Button btnDismiss = (Button)popupView.findViewById(R.id.ok_btn);
                        TextView description = (TextView)popupView.findViewById(R.id.long_description);
                        description.setMovementMethod(new ScrollingMovementMethod());
                        TextView promoName = (TextView)popupView.findViewById(R.id.promo_name);
                        promoName.setText(mContext.getString(R.string.second_promotion));
                        description.setText(String.valueOf(product.getPromotion2().getDescription()));

                        btnDismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });

                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
            } else {
                productViewHolder.secondPromotionContainer.setVisibility(View.GONE);
            }

            // One listener is shared by the three radios and picks the active price by view id.
            // The other two radios are unchecked here explicitly so that only one choice is
            // marked.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.no_promotion_radio:
                            product.setActivePrice(0);
                            productViewHolder.firstPromotion.setChecked(false);
                            productViewHolder.secondPromotion.setChecked(false);
                            break;

                        case R.id.first_promotion_radio:
                            product.setActivePrice(1);
                            productViewHolder.noPromotion.setChecked(false);
                            productViewHolder.secondPromotion.setChecked(false);
                            break;

                        case R.id.second_promotion_radio:
                            product.setActivePrice(2);
                            productViewHolder.noPromotion.setChecked(false);
                            productViewHolder.firstPromotion.setChecked(false);
                            break;
                    }
                    // Rebinding the parents recomputes the header totals with the new active price
                    // while keeping rows expanded.
                    notifyParentDataSetChanged(true);
                }
            };

            productViewHolder.noPromotion.setOnClickListener(clickListener);
            productViewHolder.firstPromotion.setOnClickListener(clickListener);
            productViewHolder.secondPromotion.setOnClickListener(clickListener);

            // Restores the checked radio from the product's stored choice, since a recycled holder
            // may still show the previous product's selection.
            switch (product.getActivePrice()) {
                case 0:
                    productViewHolder.noPromotion.setChecked(true);
                    productViewHolder.firstPromotion.setChecked(false);
                    productViewHolder.secondPromotion.setChecked(false);
                    break;

                case 1:
                    productViewHolder.firstPromotion.setChecked(true);
                    productViewHolder.noPromotion.setChecked(false);
                    productViewHolder.secondPromotion.setChecked(false);
                    break;

                case 2:
                    productViewHolder.secondPromotion.setChecked(true);
                    productViewHolder.noPromotion.setChecked(false);
                    productViewHolder.firstPromotion.setChecked(false);
                    break;
            }

            // All three comparison slots are hidden first, and only those filled below are made
            // visible again.
            for (RelativeLayout storeCompareContainer : productViewHolder.storeCompareContainers) {
                storeCompareContainer.setVisibility(View.GONE);
            }

            // Compares only against the displayed parents, which getFourStores keeps to at most
            // four, so at most three other stores can remain.
            List<Store> stores = getParentList();
            int index = 0;

            // Show the same product's price in up to three other stores
            for (Store store : stores) {
                // The current store is skipped, and index stops at 3 because the holder has
                // exactly three comparison slots. Example: displayed stores A, B, C and D with the
                // product in A compares against B, C and D when each stocks it as available.
                if (!store.getId().equals(product.getCurrentStoreId()) && index < 3) {
                    for (Product p : store.getProducts()) {
                        // Products are matched across stores by id; the comparison slot shows that
                        // store's base price, not its active price.
                        if (product.getId().equals(p.getId())) {
                            if (p.isAvailable()) {
                                productViewHolder.storeCompareContainers.get(index).setVisibility(View.VISIBLE);

                                getAndSetMarketImageSmall(productViewHolder, store, index);
                                productViewHolder.storeCompareNames.get(index).setText(store.getFlagDescription());
                                productViewHolder.storeComparePrices.get(index).setText(mContext.getString(R.string.price, String.format("%.2f", p.getPrice())));
                                productViewHolder.storeCompareAddresses.get(index).setText(store.getAddress());
                                index++;
                            }
                        }
                    }
                }
            }

            productViewHolder.availableContainer.setVisibility(View.VISIBLE);
            productViewHolder.unavailableContainer.setVisibility(View.GONE);
        } else {
            productViewHolder.availableContainer.setVisibility(View.GONE);
            productViewHolder.unavailableContainer.setVisibility(View.VISIBLE);

            ArrayList<Product> similarProducts = product.getSuggested();
            // getChildAt(2) reaches the third child of the unavailable container, so this depends
            // on the similar-products link staying at that position in the layout.
            if (similarProducts.size() > 0) {
                productViewHolder.unavailableContainer.getChildAt(2).setVisibility(View.VISIBLE);
                productViewHolder.similarProductText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mShowSimilarProductsCallback != null) {
                            // Hands the product and its suggestions to the host; the adapter does
                            // nothing else with them.
                            mShowSimilarProductsCallback.showSimilarProducts(product, product.getSuggested());
                        }
                    }
                });
            } else {
                // Hide the similar products link when there are no suggestions
                productViewHolder.unavailableContainer.getChildAt(2).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Loads the store logo into comparison slot index. The image address is built from the
     * commerce id and flag id; thumbnail(0.1f) first shows a version at one tenth of the size, and
     * fitCenter scales it to fit the slot.
     */
    private void getAndSetMarketImageSmall(final ProductViewHolder viewHolder, Store store, int index) {
        Glide.with(mContext)
                .load("https://imagenes.preciosclaros.gob.ar/comercios/" + store.getCommerceId() + "-" + store.getFlagId() + ".jpg")
                .thumbnail(0.1f)
                .fitCenter()
                .into(viewHolder.storeCompareImages.get(index));

    }

    /**
     * Same logo address as the small variant, loaded into the header image without fitCenter.
     */
    private void getAndSetMarketImage(final StoreViewHolder viewHolder, Store store) {
        Glide.with(mContext)
                .load("https://imagenes.preciosclaros.gob.ar/comercios/" + store.getCommerceId() + "-" + store.getFlagId() + ".jpg")
                .thumbnail(0.1f)
                .into(viewHolder.image);

    }

    /**
     * Holds the views of the store header row, looked up once when the row is inflated.
     */
    class StoreViewHolder extends ParentViewHolder {

        ImageView image;
        TextView name;
        TextView address;
        TextView availableProducts;
        TextView price;
        TextView distance;

        public StoreViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.store_image);
            name = (TextView)itemView.findViewById(R.id.store_name);
            address = (TextView)itemView.findViewById(R.id.store_address);
            availableProducts = (TextView)itemView.findViewById(R.id.store_available_products);
            price = (TextView)itemView.findViewById(R.id.store_price);
        }
    }

    /**
     * Holds the views of a product row. The five comparison lists are parallel: position 0, 1 and
     * 2 of each list belong to the first, second and third comparison slots.
     */
    class ProductViewHolder extends ChildViewHolder {

        TextView name;
        TextView similarProductLabel;
        LinearLayout availableContainer;
        LinearLayout unavailableContainer;

        RadioButton noPromotion;
        TextView noPromotionPrice;

        RelativeLayout firstPromotionContainer;
        RadioButton firstPromotion;
        TextView firstPromotionPrice;

        RelativeLayout secondPromotionContainer;
        RadioButton secondPromotion;
        TextView secondPromotionPrice;

        TextView firstPromotionText;
        TextView secondPromotionText;

        /**
         * Capacity 3 matches the three slots added in the constructor and the index < 3 limit used
         * while binding.
         */
        List<RelativeLayout> storeCompareContainers = new ArrayList<>(3);
        List<ImageView> storeCompareImages = new ArrayList<>(3);
        List<TextView> storeCompareNames = new ArrayList<>(3);
        List<TextView> storeCompareAddresses = new ArrayList<>(3);
        List<TextView> storeComparePrices = new ArrayList<>(3);

        TextView similarProductText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            name = (TextView)itemView.findViewById(R.id.product_name);
            similarProductLabel = (TextView)itemView.findViewById(R.id.similar_product_label);
            availableContainer = (LinearLayout)itemView.findViewById(R.id.available_product_container);
            unavailableContainer = (LinearLayout)itemView.findViewById(R.id.unavailable_product_container);

            noPromotion = (RadioButton)itemView.findViewById(R.id.no_promotion_radio);
            noPromotionPrice = (TextView)itemView.findViewById(R.id.no_promotion_price);

            firstPromotionContainer = (RelativeLayout)itemView.findViewById(R.id.first_promotion_container);
            firstPromotion = (RadioButton)itemView.findViewById(R.id.first_promotion_radio);
            firstPromotionPrice = (TextView)itemView.findViewById(R.id.first_promotion_price);

            secondPromotionContainer = (RelativeLayout)itemView.findViewById(R.id.second_promotion_container);
            secondPromotion = (RadioButton)itemView.findViewById(R.id.second_promotion_radio);
            secondPromotionPrice = (TextView)itemView.findViewById(R.id.second_promotion_price);
            firstPromotionText = (TextView)itemView.findViewById(R.id.first_promotion_text);
            secondPromotionText = (TextView)itemView.findViewById(R.id.second_promotion_text);

            // Add order matters: each group of five adds fills the same position in every list,
            // which the binding loop addresses by index.
            storeCompareContainers.add((RelativeLayout)itemView.findViewById(R.id.first_store_compare_container));
            storeCompareImages.add((ImageView)itemView.findViewById(R.id.first_store_compare_image));
            storeCompareNames.add((TextView)itemView.findViewById(R.id.first_store_compare_name));
            storeCompareAddresses.add((TextView)itemView.findViewById(R.id.first_store_compare_address));
            storeComparePrices.add((TextView)itemView.findViewById(R.id.first_store_compare_price));

            storeCompareContainers.add((RelativeLayout)itemView.findViewById(R.id.second_store_compare_container));
            storeCompareImages.add((ImageView)itemView.findViewById(R.id.second_store_compare_image));
            storeCompareNames.add((TextView)itemView.findViewById(R.id.second_store_compare_name));
            storeCompareAddresses.add((TextView)itemView.findViewById(R.id.second_store_compare_address));
            storeComparePrices.add((TextView)itemView.findViewById(R.id.second_store_compare_price));

            storeCompareContainers.add((RelativeLayout)itemView.findViewById(R.id.third_store_compare_container));
            storeCompareImages.add((ImageView)itemView.findViewById(R.id.third_store_compare_image));
            storeCompareNames.add((TextView)itemView.findViewById(R.id.third_store_compare_name));
            storeCompareAddresses.add((TextView)itemView.findViewById(R.id.third_store_compare_address));
            storeComparePrices.add((TextView)itemView.findViewById(R.id.third_store_compare_price));

            similarProductText = (TextView)itemView.findViewById(R.id.similar_product_text);
        }
    }

    /**
     * Removes stores with no products and no suggestions, then returns at most the first four in
     * the current sort order. Example: six stores, one with both totals 0, leaves five, and the
     * first four are returned.
     */
    private ArrayList<Store> getFourStores(ArrayList<Store> aStores) {
        List<Store> stores = aStores;
        LogUtils.e("storesSize", String.valueOf(stores.size()));
        for (Iterator<Store> iter = stores.listIterator(); iter.hasNext(); ) {
            Store store = iter.next();
            // Stores are removed from the passed list itself, so every order call drops them from
            // mStores for good, not just from the displayed list. A store is dropped when it has
            // neither products nor suggested products.
            if (store.getTotalProductos() + store.getTotalSugeridos() == 0) {
                iter.remove();
            }
        }
        // subList is a view backed by the source list; it is copied into a new ArrayList on return
        // so later sorts of mStores don't change the displayed list.
        if (stores.size() > 4) {
            stores = stores.subList(0, 4);
        }
        LogUtils.e("storesSize", String.valueOf(stores.size()));
        return new ArrayList<Store>(stores);
    }

    /**
     * Implemented by the host screen to show suggested replacements for an unavailable product.
     */
    interface ShowSimilarProductsCallback {
        void showSimilarProducts(Product product, ArrayList<Product> products);
    }
}

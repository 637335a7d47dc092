/*
 * Binds stores to rows showing each store's image, name, address, number of promotions and the
 * total price of its available products, and shows a popup of promotion descriptions when the
 * promotion text is tapped. Each available product adds to the total according to its active price
 * index: 0 adds the base price, and 1 or 2 adds the matching promotion's price. The four order
 * methods sort the shared store list in place and refresh every row. Distance sorting, like
 * binding, computes a missing distance from the stored preferences and caches it on the store.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import java.util.List;

/**
 * The holder extends the expandable library's ParentViewHolder, but the adapter itself is a plain
 * RecyclerView.Adapter.
 */
public class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.ProductViewHolder>{
    private Preferences mPreferences;
    public ProductDetailAdapter(Context context) {
        // Preferences supplies the distance from a latitude and longitude, used when a store has
        // none yet.
        mPreferences = Preferences.getInstance(context);
        mContext = context;
    }
    private Context mContext;
    /**
     * These popup fields are shared by all rows. Each tap overwrites them, and the OK button
     * dismisses the popup referenced at that moment.
     */
    private PopupWindow popupWindow;
    private LayoutInflater layoutInflater;
    private View popupView;
    /**
     * Empty until setStores is called, so the list shows no rows before then.
     */
    private ArrayList<Store> mStores = new ArrayList<>();

    class ProductViewHolder extends ParentViewHolder {
        ImageView image;
        TextView name;
        TextView address;
        TextView distance;
        TextView availablePromos;
        TextView price;

        public ProductViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.store_image);
            name = (TextView) view.findViewById(R.id.store_name);
            address = (TextView) view.findViewById(R.id.store_address);
            availablePromos = (TextView) view.findViewById(R.id.promo_available_product);
            price = (TextView) view.findViewById(R.id.store_price);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parentViewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.product_detail_item, parentViewGroup, false);
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int i) {
        Store store = mStores.get(i);
        LogUtils.d("bind store id", store.getId());

        String name = store.getFlagDescription();
        String address = store.getAddress();

        // A distance of 0 is taken as not yet computed. The latitude and longitude strings are
        // parsed, and Double.parseDouble throws on text that is not a number. The result is stored
        // on the store, so later binds and sorts reuse it.
        if (store.getDistance() == 0) {
            double lat = Double.parseDouble(store.getLatitude());
            double lng = Double.parseDouble(store.getLongitude());
            store.setDistance((double) mPreferences.getDistance(lat,lng));
        }
        // Accumulates over all available products: each promotion priced above 0 adds 1.
        // Example: one product with both promotions priced and one with only the first give 3.
        int availablePromo= 0;
        double price = 0;
        // Holders are recycled, so the listener is cleared first. Otherwise a store without
        // promotion descriptions would keep another store's popup.
        holder.availablePromos.setOnClickListener(null);
        for (Product product :  store.getProducts()) {
            if (product.isAvailable()) {
                // Any other active price index adds nothing to the total.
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
                if (product.getPromotion1().getPrice() > 0) {
                    availablePromo += 1;
                }
                if (product.getPromotion2().getPrice() > 0) {
                    availablePromo += 1;
                }

                final Promotion firstPromotion = product.getPromotion1();
                final Promotion secondPromotion = product.getPromotion2();
                //Al tocar se muestra un popup con las descripciones de las promociones

                if ((firstPromotion!=null && !TextUtils.isEmpty(firstPromotion.getDescription())) || (secondPromotion!=null && !TextUtils.isEmpty(secondPromotion.getDescription()))) {
                    LogUtils.d("firstPromotion", "init");
                    holder.availablePromos.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogUtils.d("firstPromotion", "click event");

                            // A new full-screen popup is inflated on every tap.
                            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            popupView = layoutInflater.inflate(R.layout.popup_promo_multiple, null);

                            popupWindow = new PopupWindow(
                                    popupView,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            Button okBtn = (Button)popupView.findViewById(R.id.ok_btn);
                            TextView longDescriptionA = (TextView)popupView.findViewById(R.id.long_description_a);
                            longDescriptionA.setMovementMethod(new ScrollingMovementMethod());
                            TextView longDescriptionB = (TextView)popupView.findViewById(R.id.long_description_b);
                            longDescriptionB.setMovementMethod(new ScrollingMovementMethod());
                            LinearLayout containerA  = (LinearLayout) popupView.findViewById(R.id.title_container_a);
                            LinearLayout containerB  = (LinearLayout) popupView.findViewById(R.id.title_container_b);
                            // Each section is shown only when that promotion has a non-empty
                            // description; otherwise its title and text are hidden.
                            if(firstPromotion!=null && !TextUtils.isEmpty(firstPromotion.getDescription())){
                                containerA.setVisibility(View.VISIBLE);
                                longDescriptionA.setVisibility(View.VISIBLE);
                                longDescriptionA.setText(String.valueOf(firstPromotion.getDescription()));
                            }else{
                                containerA.setVisibility(View.GONE);
                                longDescriptionA.setVisibility(View.GONE);
                            }
                            if (secondPromotion!=null && !TextUtils.isEmpty(secondPromotion.getDescription())) {
                                containerB .setVisibility(View.VISIBLE);
                                longDescriptionB.setVisibility(View.VISIBLE);
                                longDescriptionB.setText(String.valueOf(secondPromotion.getDescription()));
                            }else{
                                containerB .setVisibility(View.GONE);
                                longDescriptionB.setVisibility(View.GONE);
                            }
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            // Centers the popup in the window of the tapped view.
                            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                        }
                    });

                }
            }
        }

        getAndSetMarketImage(holder, store);

        holder.name.setText(name);
        holder.address.setText(address);

        // The plural string is used only above 1, so counts of 0 and 1 use the singular resource.
        if (availablePromo > 1) {
            holder.availablePromos.setText(mContext.getString(R.string.available_promos, String.valueOf(availablePromo)));
        } else {
            holder.availablePromos.setText(mContext.getString(R.string.available_promo, String.valueOf(availablePromo)));
        }
        // "%.2f" uses the default locale. Example: a total of 12.5 becomes "12.50", or "12,50"
        // where the decimal separator is a comma.
        holder.price.setText(mContext.getString(R.string.price, String.format("%.2f",price)));
    }

    void setStores(ArrayList<Store> theStores) {
        // The list is stored without copying, so the sort methods reorder the caller's list too.
        mStores = theStores;
        notifyDataSetChanged();
    }
    /**
     * Uses the same summing rule as onBindViewHolder and skips unavailable products. Example: one
     * product with base price 10 and active index 0, plus one whose first promotion is priced 8
     * with active index 1, gives 18.
     */
    double getProductPrice(Store store){
        double price = 0;
        List<Product> products = store.getProducts();
        for (Product product: products) {
            if (product.isAvailable()) {
                switch (product.getActivePrice()) {
                    case 0:
                        price +=  product.getPrice();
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
     * Totals are recomputed on every comparison. Collections.sort is stable, so stores with equal
     * totals keep their relative order.
     */
    void orderPriceAsc(){
        Collections.sort(mStores,new Comparator<Store>(){

            @Override
            public int compare(Store s1, Store s2) {
                double s1Price =getProductPrice(s1);
                double s2Price=getProductPrice(s2);

                if(s1Price>s2Price){
                    return 1;
                }else if (s1Price<s2Price){
                    return -1;

                }else {
                    return 0;
                }
            }

        });
        notifyDataSetChanged();
    }
    /**
     * The comparison is reversed from orderPriceAsc, so the most expensive store comes first; ties
     * keep their order.
     */
    void orderPriceDesc(){
        Collections.sort(mStores,new Comparator<Store>(){

            @Override
            public int compare(Store s1, Store s2) {
                double s1Price =getProductPrice(s1);
                double s2Price=getProductPrice(s2);

                if(s1Price<s2Price){
                    return 1;
                }else if (s1Price>s2Price){
                    return -1;

                }else {
                    return 0;
                }
            }

        });
        notifyDataSetChanged();
    }
    /**
     * The comparator itself fills in and caches missing distances, so sorting changes the stores
     * as well as their order.
     */
    void orderDistanceAsc(){
        Collections.sort(mStores,new Comparator<Store>(){

            @Override
            public int compare(Store s1, Store s2) {
                if (s1.getDistance() == 0) {
                    double lat = Double.parseDouble(s1.getLatitude());
                    double lng = Double.parseDouble(s1.getLongitude());
                    s1.setDistance((double) mPreferences.getDistance(lat,lng));
                }
                if (s2.getDistance() == 0) {
                    double lat = Double.parseDouble(s2.getLatitude());
                    double lng = Double.parseDouble(s2.getLongitude());
                    s2.setDistance((double) mPreferences.getDistance(lat,lng));
                }
                double d1 =s1.getDistance();
                double d2= s2.getDistance();
                if(d1>d2){
                    return 1;
                }else if (d1<d2){
                    return -1;

                }else {
                    return 0;
                }
            }

        });
        notifyDataSetChanged();
    }
    /**
     * Same as orderDistanceAsc with the comparison reversed, so the farthest store comes first.
     */
    void orderDistanceDesc(){
        Collections.sort(mStores,new Comparator<Store>(){

            @Override
            public int compare(Store s1, Store s2) {
                if (s1.getDistance() == 0) {
                    double lat = Double.parseDouble(s1.getLatitude());
                    double lng = Double.parseDouble(s1.getLongitude());
                    s1.setDistance((double) mPreferences.getDistance(lat,lng));
                }
                if (s2.getDistance() == 0) {
                    double lat = Double.parseDouble(s2.getLatitude());
                    double lng = Double.parseDouble(s2.getLongitude());
                    s2.setDistance((double) mPreferences.getDistance(lat,lng));
                }
                double d1 =s1.getDistance();
                double d2= s2.getDistance();
                if(d1<d2){
                    return 1;
                }else if (d1>d2){
                    return -1;

                }else {
                    return 0;
                }
            }

        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mStores.size();
    }

    /**
     * The image address is built from the store's commerce id and flag id. Glide shows a
     * tenth-size thumbnail while the full image loads.
     */
    private void getAndSetMarketImage(ProductViewHolder holder, Store store) {
        Glide.with(mContext)
                .load("https://imagenes.preciosclaros.gob.ar/comercios/" + store.getCommerceId() + "-" + store.getFlagId() + ".jpg")
                .thumbnail(0.1f)
                .into(holder.image);
    }
}

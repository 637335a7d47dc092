/*
 * Models a product parsed from JSON and passed between Android components as a Parcelable.
 * json2Product requires a name, presentation and brand, reads optional prices, store count, list
 * price and two promotions, and parses nested suggested products recursively through
 * json2products. An object without "nombre" becomes an unavailable product that holds only its id
 * and suggestions. The user-list flag, current store, active price and similarity flag are never
 * read from JSON; callers set them, and they travel only through the parcel.
 */
package com.brinoza.preciosclaros.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinoza.preciosclaros.common.util.StringUtil;
import com.brinoza.preciosclaros.common.util.URLUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable {

    // Properties
    private String id;
    private String name;
    private String presentation;
    private String brand;

    private String url;
    /**
     * The numeric fields stay 0 when their JSON keys are absent.
     */
    private double minimumPrice;
    private double maximumPrice;
    private long storeNumberAvailable;
    private boolean isIncludedInUserList;
    private double price;
    private Promotion promotion1;
    private Promotion promotion2;
    private String currentStoreId;
    private boolean isSimilar;



    /**
     * Stays true unless json2Product finds no "nombre" or the parcel carries false.
     */
    private boolean isAvailable = true;
    /**
     * Initialized so that a new product's getSuggested returns an empty list instead of null.
     */
    private ArrayList<Product> suggested = new ArrayList<>();

    /**
     * Written to and read from the parcel; it defaults to 0 and is never set from JSON.
     */
    private int activePrice = 0;

    // Constructor
    public Product() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; a change in one order without
     * the other shifts every later field. Booleans come back as bytes, with any nonzero value
     * meaning true.
     */
    protected Product(Parcel in) {
        id = in.readString();
        name = in.readString();
        presentation = in.readString();
        brand = in.readString();
        url = in.readString();
        minimumPrice = in.readDouble();
        maximumPrice = in.readDouble();
        storeNumberAvailable = in.readLong();
        isIncludedInUserList = in.readByte() != 0;
        isAvailable = in.readByte() != 0;
        price = in.readDouble();
        // Promotions are read with this class's loader, and a null written by writeParcelable
        // comes back as null.
        promotion1 = in.readParcelable(getClass().getClassLoader());
        promotion2 = in.readParcelable(getClass().getClassLoader());
        // A fresh list is filled by readList, which rebuilds each suggested Product through its
        // CREATOR.
        suggested = new ArrayList<>();
        in.readList(suggested, getClass().getClassLoader());
        currentStoreId = in.readString();
        activePrice = in.readInt();
        isSimilar = in.readByte()!=0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(presentation);
        dest.writeString(brand);
        dest.writeString(url);
        dest.writeDouble(minimumPrice);
        dest.writeDouble(maximumPrice);
        dest.writeLong(storeNumberAvailable);
        dest.writeByte((byte) (isIncludedInUserList ? 1 : 0));
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeDouble(price);
        dest.writeParcelable(promotion1, flags);
        dest.writeParcelable(promotion2, flags);
        // writeList writes each suggested product as a Parcelable, which recursively writes that
        // product's own suggestions.
        dest.writeList(suggested);
        dest.writeString(currentStoreId);
        dest.writeInt(activePrice);
        dest.writeByte((byte) (isSimilar ? 1: 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }


    /**
     * Android locates this field by the name CREATOR to rebuild products from a parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public static Product json2Product(JSONObject json) {

        Product product = new Product();

        try {
            // The id is read first, so even unavailable products carry it; a missing id makes the
            // whole result null.
            product.setId(json.getString("id"));

            // Suggestions are parsed before the name check, so an unavailable product still
            // carries them; any suggestion that fails to parse is dropped on its own.
            if(json.has("sugeridos")){
                JSONArray jsonSuggested = json.getJSONArray("sugeridos");
                product.setSuggested(json2products(jsonSuggested));
            }

            // Returns early: no url is set, and prices and the store count stay 0.
            if(!json.has("nombre")){
                product.setAvailable(false);
                return product;
            }

            product.setName(json.getString("nombre"));
            // Once "nombre" is present, "presentacion" and "marca" are required; if either is
            // missing, the product becomes null.
            product.setPresentation(json.getString("presentacion"));
            product.setBrand(json.getString("marca"));



            // Optional keys are read only when present, so absent ones leave the field at 0.
            if(json.has("precioMin")) {
                product.setMinimumPrice(json.getDouble("precioMin"));
            }

            if(json.has("precioMax")) {
                product.setMaximumPrice(json.getDouble("precioMax"));
            }

            if(json.has("cantSucursalesDisponible")) {
                product.setStoreNumberAvailable(json.getLong("cantSucursalesDisponible"));
            }

                // The list price goes into price only when "precioLista" is present.
                if(json.has("precioLista")) {
                    product.setPrice(json.getDouble("precioLista"));
                }

            if(json.has("promo1")){
                // Whatever Promotion.json2Promotion returns is stored as is; the promotion stays
                // null when the key is absent.
                Promotion promo1 = Promotion.json2Promotion(json.getJSONObject("promo1"));

                product.setPromotion1(promo1);
            }


            if(json.has("promo2")){
                Promotion promo2 = Promotion.json2Promotion(json.getJSONObject("promo2"));

                product.setPromotion2(promo2);
            }



            // Image path comes from the id: id "123" gives URLUtil.assetPath("/productos/123.jpg").
            // It is only set for available products.
            product.setUrl(URLUtil.assetPath("/productos/" + product.getId()+".jpg"));

        } catch (JSONException e) {
            e.printStackTrace();
            // json2products skips null results, so a malformed product or suggestion disappears
            // from its list.
            product = null;
        }

        return product;

    }

    public static ArrayList<Product> json2products(JSONArray jsonArray){
        ArrayList<Product> products = new ArrayList<>();

        // Order is preserved, and elements that are not objects are skipped.
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                Product product = Product.json2Product(json);
                if(product != null){
                    products.add(product);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return products;
    }

    /**
     * Lists only identity, availability, prices and promotions; url, suggestions and the
     * caller-set fields are left out.
     */
    public String toString(){
        String value = "PRODUCT";
        value = value.concat(" | id : " + this.id);
        value = value.concat(" | name : " + this.name);
        value = value.concat(" | presentation : " + this.presentation);
        value = value.concat(" | brand : " + this.brand);
        value = value.concat(" | isAvailable : " + this.isAvailable);

        value = value.concat(" | minimumPrice : " + this.minimumPrice);
        value = value.concat(" | maximumPrice : " + this.maximumPrice);
        value = value.concat(" | storeNumberAvailable : " + this.storeNumberAvailable);
        value = value.concat(" | price : " + this.price);
        // Promotions pass through StringUtil.null2String before being placed inside parentheses.
        value = value.concat(" | promotion1 : " + "(" + StringUtil.null2String(this.promotion1) + ")");
        value = value.concat(" | promotion2 : " + "(" + StringUtil.null2String(this.promotion2) + ")");

        return value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(double minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public double getMaximumPrice() {
        return maximumPrice;
    }

    public void setMaximumPrice(double maximumPrice) {
        this.maximumPrice = maximumPrice;
    }

    public long getStoreNumberAvailable() {
        return storeNumberAvailable;
    }

    public void setStoreNumberAvailable(long storeNumberAvailable) {
        this.storeNumberAvailable = storeNumberAvailable;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Promotion getPromotion1() {
        return promotion1;
    }

    public void setPromotion1(Promotion promotion1) {
        this.promotion1 = promotion1;
    }

    public Promotion getPromotion2() {
        return promotion2;
    }

    public void setPromotion2(Promotion promotion2) {
        this.promotion2 = promotion2;
    }

 public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<Product> getSuggested() {
        return suggested;
    }

    /**
     * Replaces the list reference, so a null set here is returned by getSuggested and written to
     * the parcel as is.
     */
    public void setSuggested(ArrayList<Product> suggested) {
        this.suggested = suggested;
    }

    public String getUrl() {
        return url;
    }

    public void setIncludedInUserList(boolean includedInUserList) {
        isIncludedInUserList = includedInUserList;
    }

    public boolean isIncludedInUserList() {
        return isIncludedInUserList;
    }

    /**
     * Set only by callers; json2Product never fills it.
     */
    public void setCurrentStoreId(String currentStoreId) {
        this.currentStoreId = currentStoreId;
    }

    public String getCurrentStoreId() {
        return currentStoreId;
    }

    public void setActivePrice(int activePrice) {
        this.activePrice = activePrice;
    }

    public int getActivePrice() {
        return activePrice;
    }

    public void setSimilar(boolean similar) {
        isSimilar = similar;
    }

    public boolean isSimilar() {
        return isSimilar;
    }
}

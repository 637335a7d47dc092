/*
 * Holds one store's data and its products. json2Store and json2stores build stores from JSON
 * replies that may use either camelCase or snake_case keys. writeToParcel and the Parcel
 * constructor carry a store between Android components. As a Parent, each store is a collapsible
 * row in an expandable list whose children are its products. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them.
 */
package com.brinoza.preciosclaros.business.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.brinoza.preciosclaros.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store specification for POJO.
 */

public class Store implements Parcelable, Parent<Product> {

    /**
     * Android uses this to rebuild a Store from a Parcel through the protected constructor, and to
     * size typed arrays for parceled collections.
     */
    public static final Parcelable.Creator<Store> CREATOR = new Creator<Store>() {

        @Override
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }

    };
    /**
     * Unique key for the store; when the JSON gives none, json2Store fills it with a composite of
     * commerceId, flagId and storeId.
     */
    private String id;
    /**
     * Business node store identifier
     */
    private String storeId;

    /**
     * Business node store description
     */
    private String storeName;

    /**
     * Business node store type
     */
    private String storeType;

    /**
     * Company identifier (national)
     */
    private long commerceId;

    /**
     * Company description (national)
     */
    private String commerceName;

    /**
     * Company identifier (regional)
     */
    private long flagId;

    /**
     * Company description (regional)
     */
    private String flagDescription;

    /**
     * Address of business node store
     */
    private String address;

    /**
     * City in which the business node store
     */
    private String city;

    /**
     * State to which the city belongs
     */
    private String state;

    /**
     * Geolocation attribute that represents the latitude of the business node store
     */
    private String latitude;

    /**
     * Geolocation attribute which represents the longitude of the business node store
     */
    private String longitude;

    /**
     * Geolocation attribute in KM that represents the distance to Business Node.
     */
    private double distance;

    /**
     * Text describing the distance to the store
     */
    private String distanceDescription;

    /**
     * Business node store was updated today
     */
    private Boolean updatedToday;

    /**
     * Sum of all the listed prices of the products inside the store
     */
    private double listTotal;

    /**
     * Collection of products located within the business node store
     */
    private List<Product> products;

    /**
     * Boxed so that a missing "variedades", "precio_min" or "precio_max" stays null, and
     * writeValue/readValue carry that null through a Parcel.
     */
    private Long kinds;
    private Double minimumPrice;
    private Double maximumPrice;
    /**
     * Primitive counters, so they are 0 when "totalProductos" or "totalSugeridos" is absent from
     * the JSON.
     */
    private int totalProductos;
    private int totalSugeridos;

    /**
     * Reads fields in the same order writeToParcel writes them. Adding, removing or reordering a
     * field on only one side shifts every later value and corrupts the rebuilt store.
     */
    protected Store(Parcel in) {
        id = in.readString();
        storeId = in.readString();
        storeName = in.readString();
        storeType = in.readString();
        commerceId = in.readLong();
        commerceName = in.readString();
        flagId = in.readLong();
        flagDescription = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        distance = in.readDouble();
        distanceDescription = in.readString();
        // readValue pairs with writeValue, which records a type marker, so a null Boolean survives
        // the round trip where readInt-style reads would not.
        updatedToday = (Boolean) in.readValue(Boolean.class.getClassLoader());
        listTotal = in.readDouble();
        kinds = (Long) in.readValue(Long.class.getClassLoader());
        minimumPrice = (Double) in.readValue(Double.class.getClassLoader());
        maximumPrice = (Double) in.readValue(Double.class.getClassLoader());
        totalProductos = in.readInt();
        totalSugeridos = in.readInt();

        // The list is created before readList fills it. Store's class loader is passed so the
        // parceled Product elements can be instantiated.
        products = new ArrayList<>();
        in.readList(products, getClass().getClassLoader());
    }

    /**
     * Starts with an empty product list, so getProducts and getChildList return a usable list
     * until setProducts replaces it.
     */
    public Store() {
        this.products = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads back. updatedToday, kinds,
     * minimumPrice and maximumPrice use writeValue because they may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.storeType);
        dest.writeLong(this.commerceId);
        dest.writeString(this.commerceName);
        dest.writeLong(this.flagId);
        dest.writeString(this.flagDescription);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeDouble(this.distance);
        dest.writeString(this.distanceDescription);
        dest.writeValue(this.updatedToday);
        dest.writeDouble(this.listTotal);
        dest.writeValue(this.kinds);
        dest.writeValue(this.minimumPrice);
        dest.writeValue(this.maximumPrice);
        dest.writeInt(this.totalProductos);
        dest.writeInt(this.totalSugeridos);
        // writeList writes each element through Parcel.writeValue, so every Product must be of a
        // type writeValue accepts.
        dest.writeList(this.products);
    }

    /**
     * Transform from JSON to a {@link Store} object
     *
     * @param jsonStore JSON object representing a store
     * @return object containing the Store represented in the JSON object
     */
    public static Store json2Store(JSONObject jsonStore) {
        // Copies each key only when present, so absent keys leave defaults (null, 0 or the empty
        // product list). The snake_case keys are applied after the camelCase ones, so when a reply
        // carries both forms the snake_case value wins.
        Store store = new Store();
        try {

            if (jsonStore.has("id")) store.setId(jsonStore.getString("id"));

            if (jsonStore.has("sucursalId")) store.setStoreId(jsonStore.getString("sucursalId"));
            if (jsonStore.has("sucursalNombre")) store.setStoreName(jsonStore.getString("sucursalNombre"));
            if (jsonStore.has("sucursalTipo")) store.setStoreType(jsonStore.getString("sucursalTipo"));
            if (jsonStore.has("comercioId")) store.setCommerceId(jsonStore.getLong("comercioId"));
            if (jsonStore.has("comercioRazonSocial")) store.setCommerceName(jsonStore.getString("comercioRazonSocial"));
            if (jsonStore.has("banderaId")) store.setFlagId(jsonStore.getLong("banderaId"));
            if (jsonStore.has("banderaDescripcion")) store.setFlagDescription(jsonStore.getString("banderaDescripcion"));
            // Address, city and state are read without a has() check. If any of "direccion",
            // "localidad" or "provincia" is missing, getString throws and the whole store becomes
            // null.
            store.setAddress(jsonStore.getString("direccion"));
            store.setCity(jsonStore.getString("localidad"));
            store.setState(jsonStore.getString("provincia"));
            if (jsonStore.has("lat")) store.setLatitude(jsonStore.getString("lat"));
            if (jsonStore.has("lng")) store.setLongitude(jsonStore.getString("lng"));
            // A later "distancia" key replaces this value, since it is applied further down.
            if (jsonStore.has("distanciaNumero")) store.setDistance(jsonStore.getDouble("distanciaNumero"));
            if (jsonStore.has("distanciaDescripcion")) store.setDistanceDescription(jsonStore.getString("distanciaDescripcion"));
            if (jsonStore.has("actualizadoHoy")) store.setUpdatedToday(jsonStore.getBoolean("actualizadoHoy"));
            if (jsonStore.has("sumaPrecioListaTotal")) store.setListTotal(jsonStore.getDouble("sumaPrecioListaTotal"));
            // When both sums are present, "sumaPrecioListaDisponible" overwrites
            // "sumaPrecioListaTotal" because it is set second.
            if (jsonStore.has("sumaPrecioListaDisponible")) store.setListTotal(jsonStore.getDouble("sumaPrecioListaDisponible"));
            // The whole product list is replaced only when "productos" exists; otherwise the
            // constructor's empty list stays.
            if (jsonStore.has("productos")) {
                List<Product> products = Product.json2products(jsonStore.getJSONArray("productos"));
                store.setProducts(products);
            }
            if (jsonStore.has("variedades")) store.setKinds(jsonStore.getLong("variedades"));

            // Second naming form of the same store keys; each one present overrides whatever the
            // camelCase block set.
            if (jsonStore.has("sucursal_id")) store.setStoreId(jsonStore.getString("sucursal_id"));
            if (jsonStore.has("sucursal_nombre")) store.setStoreName(jsonStore.getString("sucursal_nombre"));
            if (jsonStore.has("sucursal_tipo")) store.setStoreType(jsonStore.getString("sucursal_tipo"));
            if (jsonStore.has("comercio_id")) store.setCommerceId(jsonStore.getLong("comercio_id"));
            if (jsonStore.has("comercio_razon_social")) store.setCommerceName(jsonStore.getString("comercio_razon_social"));
            if (jsonStore.has("bandera_id")) store.setFlagId(jsonStore.getLong("bandera_id"));
            if (jsonStore.has("bandera_descripcion")) store.setFlagDescription(jsonStore.getString("bandera_descripcion"));

            // The raw value from get() is handed to StringUtil.null2Double rather than read with
            // getDouble, so the conversion is left to that helper.
            if (jsonStore.has("distancia")) store.setDistance(StringUtil.null2Double(jsonStore.get("distancia")));
            if (jsonStore.has("precio_min")) store.setMinimumPrice(StringUtil.null2Double(jsonStore.get("precio_min")));
            if (jsonStore.has("precio_max")) store.setMaximumPrice(StringUtil.null2Double(jsonStore.get("precio_max")));

            // As with the prices, the raw value goes through a StringUtil helper before being
            // stored in the primitive counter.
            if (jsonStore.has("totalProductos")) store.setTotalProductos(StringUtil.null2Integer(jsonStore.get("totalProductos")));
            if (jsonStore.has("totalSugeridos")) store.setTotalSugeridos(StringUtil.null2Integer(jsonStore.get("totalSugeridos")));

            // Runs last so it sees the final commerceId, flagId and storeId. For example,
            // commerceId 10, flagId 2 and storeId "15" give id "10-2-15". If storeId was never
            // set, string concatenation gives "10-2-null".
            if (StringUtil.null2String(store.getId()).isEmpty()) {
                String id = store.getCommerceId() + "-" + store.getFlagId() + "-" + store.getStoreId();
                store.setId(id);
            }
        } catch (JSONException e) {
            // Any JSONException discards the partly filled store, so callers get either a complete
            // parse or null.
            e.printStackTrace();
            store = null;
        }
        return store;
    }

    /**
     * Create a list of store objects from its corresponding list in JSON format
     *
     * @param jsonStores JSON array containing several stores
     * @return list of stores corresponding to the respective list in JSON format
     */
    public static ArrayList<Store> json2stores(JSONArray jsonStores) {
        // Keeps input order and returns an empty list for an empty array. An entry that is not a
        // JSON object, or that json2Store rejects, is skipped instead of failing the whole list.
        ArrayList<Store> stores = new ArrayList<>();

        for (int i = 0; i < jsonStores.length(); i++) {
            try {
                JSONObject jsonStore = jsonStores.getJSONObject(i);

                Store store = json2Store(jsonStore);
                // json2Store signals a failed parse by returning null, so this check keeps nulls
                // out of the result.
                if (null != store) stores.add(store);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stores;
    }

    @Override
    public String toString() {
        // Builds a single line of " | name : value" pairs in field order, with the products
        // rendered inside brackets by StringUtil.list2String.
        String str = "STORE";
        str = str.concat(" | id : " + this.id);
        str = str.concat(" | storeId : " + this.storeId);
        str = str.concat(" | storeName : " + this.storeName);
        str = str.concat(" | storeType : " + this.storeType);
        str = str.concat(" | commerceId : " + this.commerceId);
        str = str.concat(" | commerceName : " + this.commerceName);
        str = str.concat(" | flagId : " + this.flagId);
        str = str.concat(" | flagDescription : " + this.flagDescription);
        str = str.concat(" | address : " + this.address);
        str = str.concat(" | city : " + this.city);
        str = str.concat(" | state : " + this.state);
        str = str.concat(" | latitude : " + this.latitude);
        str = str.concat(" | longitude : " + this.longitude);
        str = str.concat(" | distance : " + this.distance);
        str = str.concat(" | distanceDescription : " + this.distanceDescription);
        str = str.concat(" | updatedToday : " + this.updatedToday);
        str = str.concat(" | listTotal : " + this.listTotal);
        str = str.concat(" | products : [" + StringUtil.list2String(this.products) + "]");
        str = str.concat(" | kinds : " + this.kinds);
        str = str.concat(" | minimumPrice : " + this.minimumPrice);
        str = str.concat(" | maximumPrice : " + this.maximumPrice);
        str = str.concat(" | totalProductos : " + this.totalProductos);
        str = str.concat(" | totalSugeridos : " + this.totalSugeridos);
        return str;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public long getCommerceId() {
        return commerceId;
    }

    public void setCommerceId(long commerceId) {
        this.commerceId = commerceId;
    }

    public String getCommerceName() {
        return commerceName;
    }

    public void setCommerceName(String commerceName) {
        this.commerceName = commerceName;
    }

    public long getFlagId() {
        return flagId;
    }

    public void setFlagId(long flagId) {
        this.flagId = flagId;
    }

    public String getFlagDescription() {
        return flagDescription;
    }

    public void setFlagDescription(String flagDescription) {
        this.flagDescription = flagDescription;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Boxes the primitive field, so this getter never returns null. Passing null to setDistance
     * throws NullPointerException on unboxing.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getDistanceDescription() {
        return distanceDescription;
    }

    public void setDistanceDescription(String distanceDescription) {
        this.distanceDescription = distanceDescription;
    }

    public Boolean getUpdatedToday() {
        return updatedToday;
    }

    public void setUpdatedToday(Boolean updatedToday) {
        this.updatedToday = updatedToday;
    }

    /**
     * Same boxing rule as distance: the getter is never null, and setListTotal(null) throws on
     * unboxing.
     */
    public Double getListTotal() {
        return listTotal;
    }

    public void setListTotal(Double listTotal) {
        this.listTotal = listTotal;
    }

    /**
     * The expandable list reads this store's children from here. It returns the stored list
     * itself, so changes to it show up as children.
     */
    @Override
    public List<Product> getChildList() {
        return getProducts();
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every store row starts collapsed until the user expands it.
        return false;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public Long getKinds() {
        return kinds;
    }

    public void setKinds(Long kinds) {
        this.kinds = kinds;
    }

    public Double getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(Double minimumPrice) {
        this.minimumPrice = minimumPrice;
    }

    public Double getMaximumPrice() {
        return maximumPrice;
    }

    public void setMaximumPrice(Double maximumPrice) {
        this.maximumPrice = maximumPrice;
    }

    /**
     * The getter boxes the primitive count. Passing null to this setter or to setTotalSugeridos
     * throws NullPointerException on unboxing.
     */
    public Integer getTotalProductos() {
        return totalProductos;
    }

    public void setTotalProductos(Integer totalProductos) {
        this.totalProductos = totalProductos;
    }

    public Integer getTotalSugeridos() {
        return totalSugeridos;
    }

    public void setTotalSugeridos(Integer totalSugeridos) {
        this.totalSugeridos = totalSugeridos;
    }

}

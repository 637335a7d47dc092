/*
 * Stores app settings in a private SharedPreferences file: the last user position, named filter
 * values, four named string sets, and the stores near the position as both an id string and JSON.
 * A single instance is created with the first context passed to getInstance and reused afterwards.
 * The filter and set methods accept only the key constants listed in their switch; other names are
 * ignored on write and yield null on read. The position saved by savePosition feeds hasPosition,
 * getPosition and getDistance.
 */
package com.brinoza.preciosclaros.business.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Preferences class
 */
public class Preferences {

    /**
     * Filter keys accepted by setFilter, getFilter and removeFilter, together with
     * SUCURSAL_FILTER.
     */
    public static final String SUCURSAL_TIPO_FILTER = "SUCURSAL_TIPO_FILTER";
    public static final String COMERCIO_BANDERA_NOMBRE_FILTER = "COMERCIO_BANDERA_NOMBRE_FILTER";

    /**
     * Keys of the four string sets; getAllComercios merges all of them.
     */
    public static final String SUPERMERCADOS_SET = "SUPERMERCADOS_SET";
    public static final String HIPERMERCADOS_SET = "HIPERMERCADOS_SET";
    public static final String AUTOSERVICIOS_SET = "AUTOSERVICIOS_SET";
    public static final String TRADICIONAL_SET = "TRADICIONAL_SET";

    public static final String SUCURSAL_FILTER = "SUCURSAL_FILTER";

    /**
     * These keys are used only inside this class, through the dedicated save and get methods.
     */
    private static final String NEAR_POSITION_STORES = "NEAR_POSITION_STORES";
    private static final String POSITION_LATITUDE = "POSITION_LATITUDE";
    private static final String POSITION_LONGITUDE = "POSITION_LONGITUDE";

    private static final String NEAR_POSITION_STORE_IDS = "NEAR_POSITION_STORE_IDS";
    private static final String NEAR_POSITION_STORE_IDS_CAMERA = "NEAR_POSITION_STORE_IDS_CAMERA";

    /**
     * Name of the private preferences file that holds every key except "types".
     */
    private static final String SHARED_PREFERENCES = "com.brinoza.preciosclaros.Preferences";

    // Singleton instance
    private static Preferences mInstance;

    private SharedPreferences sharedPreferences;
    /**
     * Read only by getFilterTypes, under the key "types".
     */
    private SharedPreferences defaultSharedPreferences;

    // Private constructor
    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Method to obtain the unique instance
    public static synchronized Preferences getInstance(Context context) {

        // Set a single instance
        if (mInstance == null) {

            // Contexts passed on later calls are ignored, because the instance already holds
            // preferences from the first one.
            mInstance = new Preferences(context);
        }

        return mInstance;
    }

    public void savePosition(LatLng location) {

        // Both coordinates are stored as decimal strings in one edit, so they are written
        // together; getPosition parses them back.
        sharedPreferences.edit().putString(Preferences.POSITION_LATITUDE, String.valueOf(location.latitude)).putString(Preferences.POSITION_LONGITUDE, String.valueOf(location.longitude)).apply();

    }

    public void setFilter(String filterName, String filterValue) {

        // A switch on a String throws NullPointerException when filterName is null.
        switch (filterName) {
            case Preferences.SUCURSAL_TIPO_FILTER:
            case Preferences.COMERCIO_BANDERA_NOMBRE_FILTER:
            case Preferences.SUCURSAL_FILTER:
                sharedPreferences.edit().putString(filterName, filterValue).apply();
                break;
        }
    }

    public void removeFilter(String filterName) {

        switch (filterName) {
            case Preferences.SUCURSAL_TIPO_FILTER:
            case Preferences.COMERCIO_BANDERA_NOMBRE_FILTER:
            case Preferences.SUCURSAL_FILTER:
                sharedPreferences.edit().remove(filterName).apply();
                break;

        }
    }

    public String getFilter(String filterName) {

        // Stays null for any name that is not one of the three filter keys.
        String value = null;
        switch (filterName) {
            case Preferences.SUCURSAL_TIPO_FILTER:
            case Preferences.COMERCIO_BANDERA_NOMBRE_FILTER:
            case Preferences.SUCURSAL_FILTER:
                value = sharedPreferences.getString(filterName, null);
                break;
        }

        return value;
    }

    public LatLng getPosition() {
        // Before any save, both values fall back to "0", so getPosition returns (0, 0).
        String position_lat = sharedPreferences.getString(Preferences.POSITION_LATITUDE, "0");
        String position_longitude = sharedPreferences.getString(Preferences.POSITION_LONGITUDE, "0");

        return new LatLng(Double.valueOf(position_lat), Double.valueOf(position_longitude));

    }

    public boolean hasPosition() {
        String position_lat = sharedPreferences.getString(Preferences.POSITION_LATITUDE, "0");
        String position_longitude = sharedPreferences.getString(Preferences.POSITION_LONGITUDE, "0");
        // Only a position that was never saved reports false: String.valueOf on a double always
        // includes a decimal point, so a saved 0 is stored as "0.0", which is not equal to "0".
        return !position_lat.equals("0") || !position_longitude.equals("0");

    }

    public String getFilterTypes() {

        // Returns the set's toString, for example "[a, b]", or "[]" when nothing is stored.
        Set<String> types = defaultSharedPreferences.getStringSet("types", new HashSet<String>());
        if (types != null) {
            return types.toString();
        }
        return null;

    }

    public void setFiltersValueSet(List<String> set, String setName) {

        switch (setName) {
            case Preferences.SUPERMERCADOS_SET:
            case Preferences.HIPERMERCADOS_SET:
            case Preferences.AUTOSERVICIOS_SET:
            case Preferences.TRADICIONAL_SET:
                // The list is copied into a HashSet, so duplicates collapse and order is lost; for
                // example, ["b", "a", "b"] is stored as {a, b}.
                Set<String> value = new HashSet<>();
                value.addAll(set);
                sharedPreferences.edit().putStringSet(setName, value).apply();
                break;

        }
    }

    /**
     * Returns an alphabetically sorted copy of the stored set (empty while it was never saved), or
     * null for an unknown set name.
     */
    public List getFiltersValueSet(String setName) {
        List<String> value = null;
        switch (setName) {
            case Preferences.SUPERMERCADOS_SET:
            case Preferences.HIPERMERCADOS_SET:
            case Preferences.AUTOSERVICIOS_SET:
            case Preferences.TRADICIONAL_SET:
                // The stored set is copied into a new list before sorting, so the set returned by
                // SharedPreferences is never modified.
                Set<String> list = sharedPreferences.getStringSet(setName, new HashSet<String>());
                value = new ArrayList<>(list);
                Collections.sort(value);

                break;

        }

        return value;
    }

    public List getAllComercios() {
        List<String> hipermercados = getFiltersValueSet(HIPERMERCADOS_SET);
        List<String> supermercados = getFiltersValueSet(SUPERMERCADOS_SET);
        List<String> autoservicios = getFiltersValueSet(AUTOSERVICIOS_SET);
        List<String> tradicional = getFiltersValueSet(TRADICIONAL_SET);

        // The HashSet removes names that appear in more than one set; for example, "x" in both the
        // first and the second set appears once in the sorted result.
        Set<String> value = new HashSet<>();
        value.addAll(hipermercados);
        value.addAll(supermercados);
        value.addAll(autoservicios);
        value.addAll(tradicional);

        List<String> list = new ArrayList<>(value);
        Collections.sort(list);

        return list;
    }


    public void saveNearPositionStores(List<Store> stores) {

        // Ids are collected in the list's order and joined by StringUtil.list2String into the id
        // string.
        List<String> stors = new ArrayList<>();
        for (Store store : stores) {
            LogUtils.i("STOREEEEEEEEEEEEEEEE", String.valueOf(store.getId()));
            stors.add(store.getId());
        }

        sharedPreferences.edit().putString(Preferences.NEAR_POSITION_STORE_IDS, StringUtil.list2String(stors)).apply();


        // The full stores are serialized separately as a Gson JSON array under their own key, in a
        // second edit.
        Gson gson = new Gson();
        String json = gson.toJson(stores);
        sharedPreferences.edit().putString(NEAR_POSITION_STORES, json).apply();

    }

    /**
     * Rebuilds the stores from the JSON written by saveNearPositionStores (empty while none were
     * saved). The list is returned sorted by flag description, not in saved order.
     */
    public List getNearPositionStores() {

        Gson gson = new Gson();
        // The default "[]" makes Gson return an empty array, so the result is an empty list rather
        // than null.
        String json = sharedPreferences.getString(NEAR_POSITION_STORES, "[]");
        Store[] storesArray = gson.fromJson(json, Store[].class);
        List<Store> list = new ArrayList<>(Arrays.asList(storesArray));

        Collections.sort(list, new Comparator<Store>() {
            public int compare(Store s1, Store s2) {
                // Each store needs a non-null flag description for compareTo.
                return s1.getFlagDescription().compareTo(s2.getFlagDescription());
            }
        });
        return list;
    }

    public String getNearPositionStoreIds() {


        // Empty string while no ids have been saved.
        return sharedPreferences.getString(Preferences.NEAR_POSITION_STORE_IDS, "");

    }

    /**
     * Saves only the ids, under a separate key from saveNearPositionStores, and no JSON.
     */
    public void saveNearPositionStoresCamera(List<Store> stores) {

        List<String> stors = new ArrayList<>();
        for (Store store : stores) {
            stors.add(store.getId());
        }

        sharedPreferences.edit().putString(Preferences.NEAR_POSITION_STORE_IDS_CAMERA, StringUtil.list2String(stors)).apply();

    }

    public String getNearPositionStoreIdsCamera() {


        return sharedPreferences.getString(Preferences.NEAR_POSITION_STORE_IDS_CAMERA, "");

    }

    public float getDistance(Double from_lat, Double from_lng) {
        // A Location with an empty provider name is built only to call distanceTo.
        Location startPoint = new Location("");
        startPoint.setLatitude(from_lat);
        startPoint.setLongitude(from_lng);


        // The destination is the stored position, which is (0, 0) before any save.
        LatLng dest = getPosition();
        Location endPoint = new Location("");
        endPoint.setLatitude(dest.latitude);
        endPoint.setLongitude(dest.longitude);

        // Location.distanceTo gives the distance in meters.
        return startPoint.distanceTo(endPoint);


    }

}

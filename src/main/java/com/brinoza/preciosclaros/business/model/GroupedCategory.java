/*
 * Pairs a category already held in the cache with a price range and a store count taken from a
 * JSON object. Parsing resolves the object's "id" through the CategoryCache held by CacheManager,
 * so categories must be synced before parsing. An id not found there yields null, and the array
 * parser drops that entry. A missing price or count key also yields null.
 */
package com.brinoza.preciosclaros.business.model;

import com.brinoza.preciosclaros.business.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupedCategory {

    // Properties
    private Category category;
    /**
     * Boxed values stay null on an instance built with the no-argument constructor until their
     * setters are called.
     */
    private Double minimumPrice;
    private Double maximumPrice;
    private Long storeNumberAvailable;

    // Constructor
    public GroupedCategory(){

    }

    public static GroupedCategory json2GroupedCategory(JSONObject json){

        GroupedCategory groupedCategory = null;
        String categoryId;
        Category category;

        try {
            // The id is read first; if it is missing, the exception path returns null.
            categoryId = json.getString("id");
            // The no-argument getInstance keeps the context CacheManager already holds.
            category = CacheManager.getInstance().getCategory().findById(categoryId);
            // For an unknown id, the price keys are never read and the result stays null.
            if(category != null) {
                groupedCategory = new GroupedCategory();

                groupedCategory.setCategory(category);

                // getDouble and getLong throw when a key is missing or not numeric, which sends
                // control to the catch block.
                groupedCategory.setMinimumPrice(json.getDouble("precioMin"));
                groupedCategory.setMaximumPrice(json.getDouble("precioMax"));
                groupedCategory.setStoreNumberAvailable(json.getLong("cantSucursalesDisponible"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Required because the object may already have been created before the exception, and
            // a partly filled result must not be returned.
            groupedCategory = null;
        }

        return groupedCategory;

    }

    public static List<GroupedCategory> json2GroupedCategories(JSONArray jsonArray){
        List<GroupedCategory> groupedCategories = new ArrayList<>();

        // Order is preserved; for example, three elements where one id is not in the cache give a
        // list of two.
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                GroupedCategory groupedCategory = GroupedCategory.json2GroupedCategory(json);
                if(groupedCategory != null){
                    groupedCategories.add(groupedCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groupedCategories;
    }

    public String toString(){
        String value = "GROUPED CATEGORY";
        // Expects the category to be set, which json2GroupedCategory always does for every object
        // it returns.
        value = value.concat(" | category : {" + this.category.toString() + "}");
        value = value.concat(" | minimumPrice : " + this.minimumPrice);
        value = value.concat(" | maximumPrice : " + this.maximumPrice);
        value = value.concat(" | storeNumberAvailable : " + this.storeNumberAvailable);
        return value;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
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

    public Long getStoreNumberAvailable() {
        return storeNumberAvailable;
    }

    public void setStoreNumberAvailable(Long storeNumberAvailable) {
        this.storeNumberAvailable = storeNumberAvailable;
    }
}

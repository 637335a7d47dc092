package com.brinoza.preciosclaros.business.cache;

import android.content.Context;

import com.brinoza.preciosclaros.business.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryCache extends Cache {

    /**
     * Keyed by category id, so adding a category whose id is already stored replaces the stored
     * one.
     */
    private HashMap<String, Category> data;

    // Constructor
    protected CategoryCache(){

        super();
        this.data = new HashMap<>();
    }

    @Override
    public void sync(final Context context, final CacheSyncingCallback callback) {

    }

    /**
     * Returns a new list in no defined order. Changing that list leaves the cache untouched.
     */
    public List<Category> getAll(){

        return new ArrayList(this.data.values());
    }

    public void clear(){

        this.data.clear();
    }

    public void addOrUpdate(Category category){

        if(category != null) {
            this.data.put(category.getId(), category);
        }
    }

    public Category findById(String categoryId){

        return this.data.get(categoryId);
    }
}

/*
 * Keeps categories in memory, keyed by id, and fills the map through sync from CategoryService.
 * GroupedCategory parsing looks categories up here by id through CacheManager.
 */
package com.brinoza.preciosclaros.business.cache;

import android.content.Context;

import com.brinoza.preciosclaros.business.model.Category;
import com.brinoza.preciosclaros.business.service.category.CategoryCallback;
import com.brinoza.preciosclaros.business.service.category.CategoryService;
import com.brinoza.preciosclaros.common.exception.BaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryCache extends Cache {

    /**
     * The key is the category id, so there is at most one entry per id.
     */
    private HashMap<String, Category> data;

    // Constructor
    protected CategoryCache(){

        super();
        this.data = new HashMap<>();
    }

    /**
     * Loads every category from the server into the cache. The callback answers on the main
     * thread, with the loaded categories or the error; on failure the cache keeps what it held.
     */
    @Override
    public void sync(final Context context, final CacheSyncingCallback callback) {

        new CategoryService(context).getCategories(new CategoryCallback() {
            @Override
            public void success(List<Category> categories) {
                // Entries are merged, not replaced: the map is not cleared first, so a category
                // held from an earlier sync stays even when the new result lacks it.
                for (Category category : categories) {
                    addOrUpdate(category);
                }
                // The flag is set only after every category has been added, so isLoaded is true
                // only after at least one successful sync.
                setLoaded(true);
                callback.success(categories);
            }

            @Override
            public void failure(BaseException exception) {
                callback.failure(exception);
            }
        });
    }

    public List<Category> getAll(){

        // Returns a new list in HashMap order, which is not sorted, so changing the list leaves
        // the cache untouched.
        return new ArrayList(this.data.values());
    }

    public void clear(){

        // isLoaded keeps its value here.
        this.data.clear();
    }

    public void addOrUpdate(Category category){

        // Null entries are ignored; a later category with the same id replaces the earlier one.
        if(category != null) {
            this.data.put(category.getId(), category);
        }
    }

    public Category findById(String categoryId){

        return this.data.get(categoryId);
    }
}

package com.brinoza.preciosclaros.business.service.category;

import android.content.Context;

/**
 * Service for categories
 */
public class CategoryService {

    /**
     * Tag for logs from this class
     */
    private static final String LOG_TAG = CategoryService.class.getSimpleName();

    private Context context; // caller context

    /**
     * Constructor.
     *
     * @param context caller app context
     */
    public CategoryService(Context context) {
        // Held for the service's lifetime, so any Activity passed here stays reachable as long as
        // this object does.
        this.context = context;

    }

}

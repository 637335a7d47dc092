/*
 * Holds the Context passed at construction and does nothing else.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.content.Context;

public class ProductService {

    private Context context;

    public ProductService(Context context)
    {
        this.context = context;
    }

}

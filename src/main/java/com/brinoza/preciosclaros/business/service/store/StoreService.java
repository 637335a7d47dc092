/*
 * Keeps the Context given to its constructor in a private field and declares no other members.
 */
package com.brinoza.preciosclaros.business.service.store;

import android.content.Context;

public class StoreService {

    private Context context;

    public StoreService(Context context) {
        this.context = context;
    }

}

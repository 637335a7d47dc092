/*
 * Keeps one Context and one BroadcastReceiver in static fields so other code can read them back
 * after init. The lazily created singleton only serves to call init, because both getters are
 * static.
 */
package com.brinoza.preciosclaros.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;

public class BroadcastReceiverHelper {

    private static Context _context;
    private static BroadcastReceiver _receiver;

    private static BroadcastReceiverHelper instance = null;

    private BroadcastReceiverHelper(){
    }

    public static BroadcastReceiverHelper getInstance(){
        if (instance == null){
            instance = new BroadcastReceiverHelper();
        }
        return instance;
    }

    /**
     * A later call replaces both stored values; before the first call both getters return null.
     */
    public void init(Context context, BroadcastReceiver receiver){
        _context = context;
        _receiver = receiver;
    }

    public static Context getContext(){
        return _context;
    }

    public static BroadcastReceiver getReceiver(){
        return _receiver;
    }
}

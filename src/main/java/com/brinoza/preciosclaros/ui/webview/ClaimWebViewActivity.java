/*
 * Places SuggestFragment in the container of the drawer activity, and does so only when the
 * activity is first created.
 */
package com.brinoza.preciosclaros.ui.webview;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.ui.claim.SuggestFragment;
import com.brinoza.preciosclaros.ui.util.NavActivity;

/**
 * The drawer's contact screen. Hosts SuggestFragment, which finishes this activity once the
 * e-mail chooser returns.
 */
public class ClaimWebViewActivity extends NavActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment manager has already restored the fragment, so a new one
        // is added only on first creation.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, SuggestFragment.newInstance());
            transaction.commit();
        }
    }
}

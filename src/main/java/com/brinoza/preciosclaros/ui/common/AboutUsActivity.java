package com.brinoza.preciosclaros.ui.common;

import android.os.Bundle;
import android.view.ViewGroup;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.ui.util.NavActivity;

/**
 * The drawer's "about us" screen: the app's name and what it does.
 */
public class AboutUsActivity extends NavActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is static text, so it is inflated into the container on every creation
        // instead of living in a fragment.
        getLayoutInflater().inflate(R.layout.content_about_us, (ViewGroup) findViewById(R.id.container), true);
    }
}

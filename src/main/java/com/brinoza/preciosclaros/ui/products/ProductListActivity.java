/*
 * Hosts the product list screen. On first creation it places a ProductListFragment in the
 * container, and on recreation the fragment manager restores that fragment instead. The options
 * menu opens the product search, empties the user's list after confirmation in a popup, or closes
 * the screen.
 */
package com.brinoza.preciosclaros.ui.products;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.ui.util.NavActivity;

public class ProductListActivity extends NavActivity {
    /**
     * Confirmation popup for emptying the list, kept in a field so onDestroy can dismiss it.
     */
    PopupWindow popupWindow;
    View popupView;
    LayoutInflater layoutInflater;
    Cursor cursor;

    /**
     * Builds the intent that opens this activity.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ProductListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction1 = fragmentManager.beginTransaction();
            transaction1.replace(R.id.container, ProductListFragment.newInstance());
            transaction1.commit();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.product_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.product_search) {

            startActivity(ProductsActivity.newIntent(this));
            return true;
        }
        // Builds a full-screen popup whose two buttons either delete the user list or simply close
        // it.
        if (item.getItemId() == R.id.delete_product_list) {
            layoutInflater = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.popup, null);
            popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            final TextView empty_list_btn = (TextView) popupView.findViewById(R.id.vaciar_btn);
            final TextView cancel_btn = (TextView) popupView.findViewById(R.id.cancel_btn);
            empty_list_btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentResolver contentResolver = getContentResolver();
                            Uri uri = UserListTable.buildUri();
                            // A delete with no selection removes every row of the user list table,
                            // and the popup closes right after.
                            contentResolver.delete(uri, null, null);
                            popupWindow.dismiss();
                        }
                    }
            );

            cancel_btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    }
            );
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Items not handled above, including the delete item once its popup is shown, go to
        // NavActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The confirmation popup belongs to this screen's window, so it is closed with it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }



}

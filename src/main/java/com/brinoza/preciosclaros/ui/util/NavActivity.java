/*
 * Base activity that sets up a toolbar with a navigation drawer and sends drawer item clicks to
 * the app's screens. onCreate must look up mDrawer before calling onCreateDrawer, because the
 * drawer toggle is built from it. Each drawer click queries the stored user list, and an empty
 * list blocks the compare screen. Subclasses call showBackButton to swap the drawer icon for an up
 * arrow that behaves like the back key.
 */
package com.brinoza.preciosclaros.ui.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brinoza.preciosclaros.MainActivity;
import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.util.LogUtils;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.ui.common.AboutUsActivity;
import com.brinoza.preciosclaros.ui.products.ProductCompareActivity;
import com.brinoza.preciosclaros.ui.products.ProductListActivity;
import com.brinoza.preciosclaros.ui.products.ProductsActivity;
import com.brinoza.preciosclaros.ui.webview.ClaimWebViewActivity;

import java.util.List;

public class NavActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected Toolbar toolbar;
    public DrawerLayout mDrawer;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Makes repeated showBackButton(true) calls install the toolbar click listener only once.
     */
    protected boolean mToolBarNavigationListenerIsRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_nav);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Has to run after mDrawer is assigned, since the toggle and its drawer listener use it.
        onCreateDrawer(toolbar);
    }

    protected void onCreateDrawer(Toolbar toolbar) {

        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(mDrawerToggle);
        // Matches the toolbar indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so back only leaves the screen once the drawer is shut.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        LogUtils.e("optionsItems", "its options items");

        // Logs every options item at error level and leaves the handling to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener on Drawer Navigation
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        ContentResolver mContentResolver = getBaseContext().getContentResolver();
        // The whole user list is read on each drawer click, but it is only used to block the
        // compare item when the list is empty.
        Cursor userCursor = mContentResolver.query(UserListTable.buildUri(), null, null, null, null);

        List<Product> userList = UserListTable.parseAllCursor(userCursor);
        int id = item.getItemId();

        // Starts out as MainActivity, so an id matching no case opens MainActivity unless that is
        // already the current screen.
        String className = MainActivity.class.getSimpleName();
        Intent mainIntent = new Intent(this, MainActivity.class);
        String thisClassName = getClass().getSimpleName();
        switch(id) {
            case R.id.nav_search:
                mainIntent = new Intent(this, ProductsActivity.class);
                className = ProductsActivity.class.getSimpleName();
                break;
            case R.id.nav_list:
                mainIntent = new Intent(this, ProductListActivity.class);
                className = ProductListActivity.class.getSimpleName();
                break;
            case R.id.nav_compare:
                if( userList.size() == 0) {
                    Toast.makeText( getBaseContext() , getString( R.string.compare_link_alert ) ,
                            Toast.LENGTH_SHORT).show();
                    // Returns before closeDrawer, so with an empty list the toast shows and the
                    // drawer stays open.
                    return true;
                }
                mainIntent = new Intent(this, ProductCompareActivity.class);
                className = ProductCompareActivity.class.getSimpleName();
                break;
            case R.id.nav_contact:
                mainIntent = new Intent(this, ClaimWebViewActivity.class);
                className = ClaimWebViewActivity.class.getSimpleName();
                break;
            case R.id.nav_about_us:
                mainIntent = new Intent(this, AboutUsActivity.class);
                className = AboutUsActivity.class.getSimpleName();
                break;
        }

        // A screen named BReaderActivity counts as the search screen, so choosing search from it
        // starts no second ProductsActivity.
        if( thisClassName.equals( "BReaderActivity" ) ) {
            thisClassName = ProductsActivity.class.getSimpleName();
        }
        // Screens are compared by simple name, so choosing the current screen's own item only
        // closes the drawer.
        if( !className.equals( thisClassName ) ) {
            startActivity(mainIntent);
        }

        // The compare screen finishes itself after any item except contact, which stays above it
        // in the back stack, and compare, which starts nothing.
        if(thisClassName.equals("ProductCompareActivity") && id != R.id.nav_contact && id != R.id.nav_compare)
            finish();
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When shown, the drawer indicator is hidden and the up arrow calls onBackPressed. That closes
     * an open drawer or otherwise leaves the screen.
     */
    protected void showBackButton(boolean show) {
        if (show) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Removes the listener and clears the flag, so a later showBackButton(true) installs
            // it again.
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }
}

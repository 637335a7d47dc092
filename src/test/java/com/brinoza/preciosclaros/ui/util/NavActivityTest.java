/*
 * Exercises the navigation drawer of NavActivity screens. select opens the drawer, performs a menu
 * item and drains the main looper, and started reports which activity was launched, or null if
 * none. The first test stores one product so compare has something to show, walks each drawer item
 * from AboutUsActivity and then checks that choosing the current screen starts nothing. The second
 * test checks that compare with an empty list only shows a toast and keeps the drawer open. It
 * also checks that the compare screen finishes when leaving for search but not for contact.
 */
package com.brinoza.preciosclaros.ui.util;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.brinoza.preciosclaros.ui.common.AboutUsActivity;
import com.brinoza.preciosclaros.ui.products.ProductCompareActivity;
import com.brinoza.preciosclaros.ui.products.ProductListActivity;
import com.brinoza.preciosclaros.ui.products.ProductsActivity;
import com.brinoza.preciosclaros.ui.webview.ClaimWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the drawer opens search, list, compare (not with an empty list), contact and about. */
@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {

    /**
     * Robolectric application whose recorded started intents and content provider both tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the drawer without animation and idles the main looper before and after performing the
     * item, so work posted to the main thread has run before the caller checks the started intent
     * or the drawer state.
     */
    private static void select(NavActivity activity, int id) {
        activity.mDrawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Consumes the latest started intent; null means nothing was launched, which lets tests
     * assertNull.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void drawerOpensEachScreen() {
        // One saved product makes the user list non-empty, so nav_compare starts
        // ProductCompareActivity instead of warning.
        Product product = new Product();
        product.setId("1");
        product.setName("Leche");
        product.setUrl("u");
        app.getContentResolver().insert(UserListTable.buildUri(), UserListTable.toContentValues(product));

        // AboutUsActivity is assigned to NavActivity, so it carries the drawer; the same instance
        // is reused for each selection.
        NavActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        select(about, R.id.nav_search);
        assertEquals(ProductsActivity.class.getName(), started());
        select(about, R.id.nav_list);
        assertEquals(ProductListActivity.class.getName(), started());
        select(about, R.id.nav_compare);
        assertEquals(ProductCompareActivity.class.getName(), started());
        select(about, R.id.nav_contact);
        assertEquals(ClaimWebViewActivity.class.getName(), started());
        // The screen already shown is not started again.
        select(about, R.id.nav_about_us);
        // About is the screen already shown, so no intent is recorded.
        assertNull(started());

        // ClaimWebViewActivity also extends NavActivity; from there the about item does start
        // AboutUsActivity.
        NavActivity contact = Robolectric.buildActivity(ClaimWebViewActivity.class).setup().get();
        select(contact, R.id.nav_about_us);
        assertEquals(AboutUsActivity.class.getName(), started());
    }

    @Test
    public void compareWithEmptyListOnlyWarnsAndCompareScreenLeavesExceptForContact() {
        NavActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // No product was saved in this test, so compare shows the compare_link_alert toast, starts
        // nothing and leaves the drawer open.
        select(about, R.id.nav_compare);
        assertEquals(app.getString(R.string.compare_link_alert), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertTrue(about.mDrawer.isDrawerOpen(GravityCompat.START));

        // The controller is kept so the compare screen can be taken through pause, stop and
        // destroy at the end.
        ActivityController<ProductCompareActivity> controller =
                Robolectric.buildActivity(ProductCompareActivity.class).setup();
        NavActivity compare = controller.get();
        select(compare, R.id.nav_contact);
        assertEquals(ClaimWebViewActivity.class.getName(), started());
        // Going to contact leaves the compare screen running, while the search item below also
        // finishes it.
        assertFalse(compare.isFinishing());
        select(compare, R.id.nav_search);
        assertEquals(ProductsActivity.class.getName(), started());
        assertTrue(compare.isFinishing());
        controller.pause().stop().destroy();
    }
}

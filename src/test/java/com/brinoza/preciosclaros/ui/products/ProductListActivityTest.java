/*
 * Seeds the saved product list through the content provider, opens ProductListActivity and uses it
 * like a user would. It removes one row with that row's button, opens the empty-list popup twice
 * (cancelling, then confirming) and finally follows the search menu item. save writes rows,
 * shownNames reads the attached RecyclerView rows and savedCount counts the stored rows. Each step
 * is therefore checked both in storage and on screen. Storage changes are asserted at once, while
 * screen changes are waited for with TestHost.await.
 */
package com.brinoza.preciosclaros.ui.products;

import android.app.Application;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.local.UserListTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the saved list is shown; remove one, empty after confirmation, go to search. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    /**
     * The Robolectric application whose ContentResolver is used both to seed rows and to count
     * them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void save(String id, String name) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        product.setUrl("http://img/" + id + ".jpg");
        product.setMinimumPrice(10);
        product.setMaximumPrice(20);
        product.setStoreNumberAvailable(2);
        app.getContentResolver().insert(UserListTable.buildUri(), UserListTable.toContentValues(product));
    }

    /**
     * Reads the name of each attached row in child order; a list that is not VISIBLE gives an
     * empty result, so a GONE list counts as showing nothing. Only laid-out children are read, so
     * every expected row must fit on screen.
     */
    private static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Counts all rows under UserListTable.buildUri with no selection, and closes the cursor before
     * returning.
     */
    private int savedCount() {
        Cursor cursor = app.getContentResolver().query(UserListTable.buildUri(), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listsRemovesEmptiesAndOpensSearch() throws Exception {
        save("1", "Leche");
        save("2", "Yerba");
        save("3", "Arroz");
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when they are looked up.
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.user_product_list);
        // Rows can appear after the activity loads its data, so the test waits for three children
        // before reading names; containsAll on the next line ignores their order.
        assertTrue(TestHost.await(() -> shownNames(list).size() == 3));
        assertTrue(shownNames(list).containsAll(Arrays.asList("Leche", "Yerba", "Arroz")));

        // Remove "Yerba" with its row's button.
        View row = list.getChildAt(shownNames(list).indexOf("Yerba"));
        // The child index comes from shownNames, which reads children in the same order, so this
        // clicks the button in the row showing "Yerba".
        row.findViewById(R.id.action_button).performClick();
        // The row is gone from storage right after the click; the list itself is awaited because
        // it refreshes later.
        assertEquals(2, savedCount());
        assertTrue(TestHost.await(() -> shownNames(list).size() == 2 && !shownNames(list).contains("Yerba")));

        // Empty the list: cancel keeps it, confirm empties it.
        shadowOf(activity).clickMenuItem(R.id.delete_product_list);
        // popupWindow and popupView are activity fields read directly; the delete menu item only
        // opens the confirmation popup and removes nothing yet.
        assertTrue(activity.popupWindow.isShowing());
        activity.popupView.findViewById(R.id.cancel_btn).performClick();
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(2, savedCount());
        // Cancel closed the popup, so the menu item is clicked again before confirming.
        shadowOf(activity).clickMenuItem(R.id.delete_product_list);
        activity.popupView.findViewById(R.id.vaciar_btn).performClick();
        assertFalse(activity.popupWindow.isShowing());
        assertEquals(0, savedCount());
        final View empty = activity.findViewById(R.id.empty_user_list);
        // With no rows left, the activity shows the empty placeholder and sets the list to GONE.
        assertTrue(TestHost.await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());

        // getNextStartedActivity consumes the most recent started intent, so this checks the
        // activity that the search item launched.
        shadowOf(activity).clickMenuItem(R.id.product_search);
        assertEquals(ProductsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

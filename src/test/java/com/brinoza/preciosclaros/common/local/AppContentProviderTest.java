/*
 * Exercises the user list provider only through the ContentResolver, the way the screens use it.
 * Rows go in as ContentValues from UserListTable, come back through parseAllCursor, and are
 * removed either by selection or by item URI; getType is checked for both URI forms. A
 * ContentObserver registered on the list URI records whether inserts and deletes notify. The
 * single test runs as one sequence, so each step depends on the rows left by the step before.
 */
package com.brinoza.preciosclaros.common.local;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.brinoza.preciosclaros.business.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user list provider as the screens use it through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Fills every field the table is checked for, so the round trip covers prices and the store
     * count, not just id and name.
     */
    private static Product product(String id, String name) {
        Product product = new Product();
        product.setId(id);
        product.setName(name);
        product.setUrl("http://img/" + id + ".jpg");
        product.setMinimumPrice(10.5);
        product.setMaximumPrice(12);
        product.setStoreNumberAvailable(3);
        return product;
    }

    /**
     * Reads the whole list and closes the cursor after parsing, so repeated calls leave no cursor
     * open.
     */
    private List<Product> list() {
        Cursor cursor = resolver.query(UserListTable.buildUri(), null, null, null, null);
        List<Product> products = UserListTable.parseAllCursor(cursor);
        cursor.close();
        return products;
    }

    @Test
    public void insertReplacesSameProductAndDeletesByIdOrAll() {
        // A one-element array lets the anonymous observer set a flag that the test can read and
        // reset.
        final boolean[] notified = {false};
        // notifyForDescendants is true, so changes reported on item URIs under the list also set
        // the flag.
        resolver.registerContentObserver(UserListTable.buildUri(), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });

        Uri uri = resolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product("1", "Leche")));
        // The insert returns the item URI built from product id 1.
        assertEquals(UserListTable.buildUri("1"), uri);
        assertTrue("observers hear of inserts", notified[0]);
        // Inserting id 1 again replaces the row instead of adding one, which is why three rows
        // remain after ids 2 and 3.
        resolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product("1", "Leche entera")));
        resolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product("2", "Yerba")));
        resolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product("3", "Arroz")));
        List<Product> products = list();
        assertEquals(3, products.size());
        // Takes id 1 from the first or the last position, so the check holds for either sort
        // order.
        Product first = products.get(products.get(0).getId().equals("1") ? 0 : 2);
        assertEquals("Leche entera", first.getName());
        assertEquals(10.5, first.getMinimumPrice(), 0.001);
        assertEquals(12, first.getMaximumPrice(), 0.001);
        assertEquals(3, first.getStoreNumberAvailable());
        // Rows read back from the table are flagged as included in the user list.
        assertTrue(first.isIncludedInUserList());

        notified[0] = false;
        // A delete by selection on the list URI returns the number of rows removed, here the
        // single row with id 2.
        assertEquals(1, resolver.delete(UserListTable.buildUri(), "product_id= ?", new String[]{"2"}));
        assertTrue("observers hear of deletes", notified[0]);
        // Deleting by item URI removes the row once; the second call finds nothing and returns 0.
        assertEquals(1, resolver.delete(UserListTable.buildUri("3"), null, null));
        assertEquals(0, resolver.delete(UserListTable.buildUri("3"), null, null));
        assertEquals(1, list().size());
        assertEquals("1", list().get(0).getId());

        resolver.insert(UserListTable.buildUri(), UserListTable.toContentValues(product("4", "Azúcar")));
        // A null selection deletes every row: ids 1 and 4 remain at this point, so the count is 2.
        assertEquals(2, resolver.delete(UserListTable.buildUri(), null, null));
        assertTrue(list().isEmpty());

        // The list URI and the item URI report different types; id 7 does not need to exist for
        // this.
        assertEquals(UserListTable.CONTENT_TYPE, resolver.getType(UserListTable.buildUri()));
        assertEquals(UserListTable.CONTENT_ITEM_TYPE, resolver.getType(UserListTable.buildUri("7")));
    }
}

/*
 * Describes the user_list table behind the app's content provider and converts between its rows
 * and Product objects. CREATE defines the schema. buildUri and getId form and read content URIs.
 * toContentValues writes a product's fields as a row, and parseCursor with parseAllCursor rebuilds
 * products from rows. A unique product_id with ON CONFLICT REPLACE means saving the same product
 * again replaces its row instead of adding a second one. Every product read back is marked as
 * included in the user list.
 */
package com.brinoza.preciosclaros.common.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brinoza.preciosclaros.business.model.Product;

import java.util.ArrayList;
import java.util.List;

public class UserListTable {

    public static final String TABLE = "user_list";
    /**
     * Made by appending the table name to the provider's base URI. Both buildUri overloads start
     * from this value.
     */
    public static final Uri CONTENT_URI = AppContentProvider.BASE_CONTENT_URI.buildUpon().appendPath(TABLE).build();
    public static final String CONTENT_TYPE = "vnd.matrice.preciosclaros.app.dir/vnd.apppreciosclaros.user_list";
    public static final String CONTENT_ITEM_TYPE = "vnd.matrice.preciosclaros.app.item/vnd.apppreciosclaros.user_list";

    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MINIMUM_PRICE = "minimum_price";
    public static final String COLUMN_MAXIMUM_PRICE = "maximum_price";
    public static final String COLUMN_STORE_NUMBER_AVAILABLE = "store_number_available";

    /**
     * The _id column is filled by AUTOINCREMENT. The UNIQUE clause on product_id replaces any
     * existing row with that id when another is inserted.
     */
    public static final String CREATE = "CREATE TABLE " + TABLE + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_PRODUCT_ID + " TEXT NOT NULL, " + COLUMN_IMAGE + " TEXT NOT NULL, " + COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_MINIMUM_PRICE + " REAL, " + COLUMN_MAXIMUM_PRICE + " TREAL, " + COLUMN_STORE_NUMBER_AVAILABLE + " INTEGER NOT NULL, " + "UNIQUE (" + COLUMN_PRODUCT_ID + ") ON CONFLICT REPLACE);";

    public static Uri buildUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Appends the product id as one more path segment after the table name.
     */
    public static Uri buildUri(String productId) {
        return CONTENT_URI.buildUpon().appendPath(productId).build();
    }

    /**
     * Returns the second path segment and throws IndexOutOfBoundsException when there are fewer
     * than two. It matches the id given to buildUri(productId) only when BASE_CONTENT_URI
     * contributes no path segments of its own; for example, segments [user_list, 123] give 123.
     */
    public static final String getId(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        return pathSegments.get(1);
    }

    /**
     * Fills the six data columns and leaves _id to the database.
     */
    public static ContentValues toContentValues(Product product) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_PRODUCT_ID, product.getId());
        values.put(COLUMN_IMAGE, product.getUrl());
        values.put(COLUMN_NAME, product.getName());
        values.put(COLUMN_MINIMUM_PRICE, product.getMinimumPrice());
        values.put(COLUMN_MAXIMUM_PRICE, product.getMaximumPrice());
        values.put(COLUMN_STORE_NUMBER_AVAILABLE, product.getStoreNumberAvailable());

        return values;
    }

    /**
     * Reads the row the cursor is on now; the caller positions the cursor.
     */
    public static Product parseCursor(Cursor cursor) {

        String productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID));
        String image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        double minimumPrice = cursor.getDouble(cursor.getColumnIndex(COLUMN_MINIMUM_PRICE));
        double maximumPrice = cursor.getDouble(cursor.getColumnIndex(COLUMN_MAXIMUM_PRICE));
        long storeNumberAvailable = cursor.getLong(cursor.getColumnIndex(COLUMN_STORE_NUMBER_AVAILABLE));

        Product product = new Product();
        product.setId(productId);
        product.setUrl(image);
        product.setName(name);
        product.setMinimumPrice(minimumPrice);
        product.setMaximumPrice(maximumPrice);
        product.setStoreNumberAvailable(storeNumberAvailable);
        // Set on every product read here, since a row in this table means the product is in the
        // user's list.
        product.setIncludedInUserList(true);

        return product;
    }

    public static List<Product> parseAllCursor(Cursor cursor) {
        ArrayList<Product> productList = new ArrayList<>();

        // Rewinds to before the first row so the loop reads every row, wherever the cursor was
        // left. An empty cursor yields an empty list, and the cursor is left open for the caller.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Product product = parseCursor(cursor);
            productList.add(product);
        }

        return productList;
    }

}

/*
 * Drives BReaderActivity through the camera permission, a simulated scanner result and the product
 * shown for the scanned code, with TestHost serving the producto and productos replies. The scan
 * helper grants the camera, opens the activity, hands the scanner a result while the activity is
 * paused and runs the queued service, leaving ProductFragment in the container. Typing in the
 * search box and sending the search action swaps in ProductsFragment, which sends its own
 * productos request. The last search text must survive a stop and restart and a recreation. Adding
 * and removing the shown product is checked through the user list content provider.
 */
package com.brinoza.preciosclaros.ui.products;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.brinoza.preciosclaros.TestHost;
import com.brinoza.preciosclaros.common.local.UserListTable;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: camera permission, scan, the scanned product with add/remove, hand-over to text search. */
@RunWith(RobolectricTestRunner.class)
public class BReaderActivityTest {

    /**
     * The scanner intent's action, used to tell the scanner apart from the permission request
     * among the started intents.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // An empty product list, so the searches started later in a test complete.
        host.replies.put("productos", "{\"productos\":[]}");
        TestHost.bindAutocompleteService();
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
    }

    @Test
    public void cameraIsRequestedThenGrantOpensScannerAndRefusalCloses() {
        BReaderActivity activity = Robolectric.buildActivity(BReaderActivity.class).setup().get();
        // The camera is not granted here, so setup asks for it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Only the permission dialog was started, not the scanner.
        assertEquals(request.requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Nothing else was started: the scanner waits for the grant.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Granting the permission is what starts the scanner.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SCAN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // A fresh activity is used for the refusal, answered with the same request code as the
        // first one.
        activity = Robolectric.buildActivity(BReaderActivity.class).setup().get();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedCodeShowsItsProductThenSearchTakesOver() throws Exception {
        host.replies.put("producto", "{\"producto\":{\"id\":\"7790100100009\",\"nombre\":\"Leche Entera\","
                + "\"presentacion\":\"1 lt\",\"marca\":\"Campo\",\"precioMin\":10,\"precioMax\":12,"
                + "\"cantSucursalesDisponible\":1}}");
        // The scanned code is sent as id_producto to the producto endpoint.
        ActivityController<BReaderActivity> controller = scan("7790100100009");
        BReaderActivity activity = controller.get();
        assertEquals("7790100100009", host.takeRequest("producto").getRequestUrl().queryParameter("id_producto"));
        final RecyclerView list = activity.findViewById(R.id.product_list);
        // The row is bound asynchronously, so the test waits until the list has one child.
        assertTrue(TestHost.await(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Leche Entera", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        // cantSucursalesDisponible 1 gives the singular store count text.
        assertEquals("En 1 comercio", ((TextView) row.findViewById(R.id.product_stores_count)).getText().toString());

        // The same button toggles: the first press adds the product to the user list and the
        // second press removes it.
        row.findViewById(R.id.action_button).performClick();
        assertEquals(1, userListSize());
        row.findViewById(R.id.action_button).performClick();
        assertEquals(0, userListSize());

        // The search box hands the text over to the text search.
        AutoCompleteTextView search = activity.findViewById(R.id.product_filter);
        search.setText("leche");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs the service started by the new fragment so that its request is recorded.
        TestHost.runServices();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductsFragment);
        assertEquals("leche", host.takeRequest("productos").getRequestUrl().queryParameter("string"));

        // A newer search survives a rotation.
        search = activity.findViewById(R.id.product_filter);
        search.setText("arroz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.runServices();
        assertEquals("arroz", host.takeRequest("productos").getRequestUrl().queryParameter("string"));
        // Coming back from another screen keeps the search fragment instead of restoring the
        // scanned product.
        controller.pause().stop().restart().start().resume();   // back from another screen
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductsFragment);
        // After recreation the fragment searches again with the latest text, arroz, not the first
        // one.
        controller.recreate();
        TestHost.runServices();
        assertEquals("arroz", host.takeRequest("productos").getRequestUrl().queryParameter("string"));
    }

    @Test
    public void unknownCodeShowsNoResults() throws Exception {
        host.replies.put("producto", "{\"producto\":{\"msg\":\"No se encontró el producto 123\"}}");
        // A reply holding only msg and no product fields counts as not found.
        BReaderActivity activity = scan("123").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_results).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.product_list).getVisibility());
    }

    /** With the camera granted, the scanner opens; its result shows ProductFragment for the code. */
    private ActivityController<BReaderActivity> scan(String code) {
        // Granting first skips the permission request, so the first intent started is the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BReaderActivity> controller = Robolectric.buildActivity(BReaderActivity.class).setup();
        BReaderActivity activity = controller.get();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SCAN, scanner.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);

        // The result is delivered between pause and resume, as it is when returning from the
        // scanner.
        controller.pause();
        // SCAN_RESULT is the extra that carries the scanned code.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        controller.resume();
        // Runs the service started by ProductFragment, so its request is recorded before the
        // caller takes it.
        TestHost.runServices();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProductFragment);
        return controller;
    }

    /**
     * Counts every row in the user list through the content provider.
     */
    private static int userListSize() {
        return UserListTable.parseAllCursor(RuntimeEnvironment.getApplication().getContentResolver()
                .query(UserListTable.buildUri(), null, null, null, null)).size();
    }
}

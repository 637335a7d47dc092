/*
 * Fills the five fields of ClaimWebViewActivity's form, presses send and inspects the intent
 * started for a result. That intent is a chooser wrapping an ACTION_SENDTO mailto intent to
 * claim_email, with claim_email_subject as subject and a body holding each field as "label:
 * value". A cancelled result is then handed back, and the activity is checked to have finished.
 */
package com.brinoza.preciosclaros.ui.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.brinoza.preciosclaros.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: the contact form opens an e-mail to the claims address and closes when the chooser returns. */
@RunWith(RobolectricTestRunner.class)
public class ClaimWebViewActivityTest {

    @Test
    public void sendsFormByMailAndFinishesOnReturn() {
        Application app = RuntimeEnvironment.getApplication();
        ClaimWebViewActivity activity = Robolectric.buildActivity(ClaimWebViewActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText("Ana Pérez");
        ((EditText) activity.findViewById(R.id.dni)).setText("30111222");
        ((EditText) activity.findViewById(R.id.telephone)).setText("351555123");
        ((EditText) activity.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.message)).setText("Precio mal cargado");
        activity.findViewById(R.id.send).performClick();

        // The chooser is started for a result, so it is read from the activity's own record of
        // activities started for a result rather than from the application's record.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent rides inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself, compared with the
        // claim_email string.
        assertEquals(app.getString(R.string.claim_email), mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.claim_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each expected line is a resource label, a colon, two spaces and the typed value; only
        // containment is checked, so neither order nor separators between lines matter.
        for (String line : new String[]{app.getString(R.string.name) + ":  Ana Pérez", app.getString(R.string.dni)
                + ":  30111222", app.getString(R.string.telephone) + ":  351555123", app.getString(R.string.email)
                + ":  ana@example.com", app.getString(R.string.message) + ":  Precio mal cargado"}) {
            // The whole body is the failure message, so a missing line shows what was actually
            // sent.
            assertTrue(body, body.contains(line));
        }

        assertFalse(activity.isFinishing());
        // Delivers RESULT_CANCELED for the chooser request; even a cancelled chooser makes the
        // activity finish.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}

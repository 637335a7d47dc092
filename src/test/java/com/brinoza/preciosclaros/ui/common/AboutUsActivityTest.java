/*
 * Collects the text of every shown TextView under the activity's container and checks that the app
 * name and the description string are both among them.
 */
package com.brinoza.preciosclaros.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Job 12: the about screen shows the app's name and description. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Depth-first walk: a TextView that is not shown fails both branches and is skipped, so only
     * visible text is collected.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsNameAndDescription() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        texts(activity.findViewById(R.id.container), shown);
        // The collected list is the failure message, so a failing run shows what was actually on
        // screen.
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.app_name)));
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.about_us_description)));
    }
}

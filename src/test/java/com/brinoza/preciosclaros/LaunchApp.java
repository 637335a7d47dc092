package com.brinoza.preciosclaros;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here; not a test (surefire's default includes
 * skip it). It does the host's part: creates the launcher activity, runs the services the app
 * starts, binds AutocompleteService for real, follows the activities the app starts, then prints
 * the visible texts of the last screen and writes target/screenshot.png.
 * Run: mvn -B -q test -Dtest=LaunchApp (-Denv=local with the API server of stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        TestHost.bindAutocompleteService();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        // Each round idles the app, runs what it started and follows the activity it opened.
        for (int round = 0; round < 20 && intent != null; round++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            intent = settle(host);
        }
        show(current);
    }

    /** Runs the started services and waits for background replies; returns the next activity. */
    private static Intent settle(ShadowApplication host) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            TestHost.runServices();
            Intent next = host.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

package com.brinoza.preciosclaros;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.service.product.AutocompleteService;
import com.brinoza.preciosclaros.common.service.ApiIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: the API on MockWebServer at the local environment's address (localhost:8080),
 * answering by path, and the parts Android plays for the app (started services, bound service,
 * main looper).
 */
public final class TestHost {

    /** Replies by path after /prod/ (e.g. "sucursales"); an unknown path answers 404. */
    public final Map<String, String> replies = new HashMap<>();
    public final MockWebServer server = new MockWebServer();

    public TestHost() throws Exception {
        // Singletons outlive a test: Preferences on this test's app, no receivers of screens an
        // earlier test left open.
        ReflectionHelpers.setStaticField(Preferences.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        replies.put("categorias", "{\"categorias\":[]}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath().replaceFirst("^/prod/", "");
                String body = replies.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse()
                        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
            }
        });
        server.start(8080);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Takes the recorded requests until one for the path, which it returns (null if none came). */
    public RecordedRequest takeRequest(String path) throws InterruptedException {
        RecordedRequest request;
        while ((request = server.takeRequest(2, java.util.concurrent.TimeUnit.SECONDS)) != null) {
            if (request.getRequestUrl().encodedPath().equals("/prod/" + path)) {
                return request;
            }
        }
        return null;
    }

    /** Gives bindService the real AutocompleteService's binder, as Android would. */
    public static void bindAutocompleteService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AutocompleteService.class),
                new ComponentName(app, AutocompleteService.class),
                Robolectric.setupService(AutocompleteService.class).onBind(null));
    }

    /** Runs every ApiIntentService request the app started and delivers the replies. */
    public static void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (ApiIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(ApiIntentService.class, intent).create().handleIntent();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until the condition holds (replies from background threads), at most 5 s. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}

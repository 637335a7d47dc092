package com.brinoza.preciosclaros;

/**
 * Stands in for the BuildConfig that the Android Gradle plugin generates: only the members the app
 * reads. ENV comes from the system property "env" ("production" unless set, "local" for the API
 * server in stubs/).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String ENV = System.getProperty("env", "production");
}

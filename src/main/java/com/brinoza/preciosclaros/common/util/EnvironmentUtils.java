package com.brinoza.preciosclaros.common.util;

import com.brinoza.preciosclaros.BuildConfig;

public class EnvironmentUtils {

    public static final String PRODUCTION = "production";
    public static final String LOCAL = "local";

    private EnvironmentUtils() { }

    /**
     * Only the production and local environments are accepted; any other BuildConfig.ENV throws
     * AssertionError at call time, not at build time.
     */
    public static String getBaseUrl() {
        switch (BuildConfig.ENV) {
            case PRODUCTION: return "https://products-api.example/prod";
            case LOCAL: return "http://localhost:8080/prod";
            default: throw new AssertionError("Invalid environment: " + BuildConfig.ENV);
        }
    }

    /**
     * Same environment rule as getBaseUrl.
     */
    public static String getCFBaseUrl() {
        switch (BuildConfig.ENV) {
            case PRODUCTION: return "https://cdn.example/prod";
            case LOCAL: return "http://localhost:8080/prod";
            default: throw new AssertionError("Invalid environment: " + BuildConfig.ENV);
        }
    }

    /**
     * Same environment rule as getBaseUrl; the host of AutocompleteService's suggestions.
     */
    public static String getSuggestBaseUrl() {
        switch (BuildConfig.ENV) {
            case PRODUCTION: return "https://suggest-api.example/prod";
            case LOCAL: return "http://localhost:8080/prod";
            default: throw new AssertionError("Invalid environment: " + BuildConfig.ENV);
        }
    }

}

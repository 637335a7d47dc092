package com.brinoza.preciosclaros.common.util;

import com.brinoza.preciosclaros.BuildConfig;

public class EnvironmentUtils {

    public static final String PRODUCTION = "production";

    private EnvironmentUtils() { }

    /**
     * Only the production environment is accepted; any other BuildConfig.ENV throws AssertionError
     * at call time, not at build time.
     */
    public static String getBaseUrl() {
        switch (BuildConfig.ENV) {
            case PRODUCTION: return "https://products-api.example/prod";
            default: throw new AssertionError("Invalid environment: " + BuildConfig.ENV);
        }
    }

    /**
     * Same environment rule as getBaseUrl.
     */
    public static String getCFBaseUrl() {
        switch (BuildConfig.ENV) {
            case PRODUCTION: return "https://cdn.example/prod";
            default: throw new AssertionError("Invalid environment: " + BuildConfig.ENV);
        }
    }

}

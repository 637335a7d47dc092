/*
 * Puts a fixed host in front of a path for the stores API, the products API or the image host. No
 * slash is added, so the path should start with one.
 */
package com.brinoza.preciosclaros.common.util;

public class URLUtil {

    public static String serverPath(String path) {
        return "https://stores-api.example/prod" + path;
    }

    public static String productServerPath(String path) {
        return "https://products-api.example/prod" + path;
    }

    public static String assetPath(String path) {
        return "https://imagenes.preciosclaros.gob.ar" + path;
    }
}

/*
 * Holds shared constants for the app. They include JSON keys for reading API responses, server
 * base URLs and path segments, a header name, query-parameter names and integer request codes.
 * Several constants have the same value, for example JSON_STORE_ID, JSON_CATEGORY_ID,
 * JSON_PRODUCT_ID and JSON_GROUPED_CATEGORY_ID are all "id". A key therefore only identifies a
 * field relative to the JSON object being read. Callers should refer to these names rather than
 * repeat the literals.
 */
package com.brinoza.preciosclaros.common;

public class Constants {

    /**
     * Keys read from the top level of a response, such as the result payload, error text and
     * status.
     */
    public static final String JSON_RESULT = "result";
    public static final String JSON_ERROR_DESCRIPTION = "errorDescription";
    public static final String JSON_ERROR_MESSAGE = "errorMessage";

    public static final String JSON_MESSAGE = "message";

    public final static String JSON_STATUS = "status";

    /**
     * StoreApiService reads the store array from the response under this key, which has the same
     * value as its own PATH segment.
     */
    public static final String JSON_STORE_LIST = "sucursales";
    public static final String JSON_STORE_LIST_TOTAL = "sumaPrecioListaTotal";
    public static final String JSON_STORE_AVAILABLE_LIST_TOTAL = "sumaPrecioListaDisponible";
    public final static String JSON_PRODUCT_STORE_AVAILABLE = "cantSucursalesDisponible";
    public final static String JSON_GROUPED_CATEGORY_STORE_AVAILABLE = "cantSucursalesDisponible";
    /**
     * Snake_case keys for suggested stores. JSON_STORE_SUGGESTED_TYPE and
     * JSON_STORE_SUGGESTED_COMMERCE_FLAG_NAME also serve as query-parameter names in
     * StoreApiService, where they are sent with JSON-array values.
     */
    public static final String JSON_STORE_SUGGESTED_STORE_ID = "sucursal_id";
    public static final String JSON_STORE_SUGGESTED_DISTANCE = "distancia";
    public static final String JSON_STORE_SUGGESTED_NAME = "sucursal_nombre";
    public static final String JSON_STORE_SUGGESTED_COMMERCE_ID = "comercio_id";
    public static final String JSON_STORE_SUGGESTED_MAXIMUM_PRICE = "precio_max";
    public static final String JSON_STORE_SUGGESTED_MINIMUM_PRICE = "precio_min";
    public static final String JSON_STORE_SUGGESTED_TYPE = "sucursal_tipo";
    public static final String JSON_STORE_SUGGESTED_FLAG_DESCRIPTION = "bandera_descripcion";
    public static final String JSON_STORE_SUGGESTED_COMMERCE_NAME = "comercio_razon_social";
    public static final String JSON_STORE_SUGGESTED_FLAG_ID = "bandera_id";
    public static final String JSON_STORE_SUGGESTED_COMMERCE_FLAG_NAME = "comercio_bandera_nombre";
    /**
     * Camel-case keys for store objects, kept apart from the snake_case group above.
     */
    public static final String JSON_STORE_DISTANCE = "distanciaNumero";
    public static final String JSON_STORE_DISTANCE_DESCRIPTION = "distanciaDescripcion";
    public static final String JSON_STORE_ID = "id";
    public static final String JSON_STORE_COMMERCE_NAME = "comercioRazonSocial";
    public static final String JSON_STORE_COMMERCE_ID = "comercioId";
    public static final String JSON_STORE_STORE_ID = "sucursalId";
    public static final String JSON_STORE_NAME = "sucursalNombre";
    public static final String JSON_STORE_LATITUDE = "lat";
    public static final String JSON_STORE_LONGITUDE = "lng";
    public static final String JSON_STORE_PRODUCTS = "productos";
    public static final String JSON_STORE_TYPE = "sucursalTipo";
    public static final String JSON_STORE_KINDS = "variedades";
    public static final String JSON_STORE_TOTAL_PRODUCTS = "totalProductos";
    public static final String JSON_STORE_TOTAL_SUGGESTED = "totalSugeridos";
    public static final String JSON_STORE_ADDRESS = "direccion";
    public static final String JSON_STORE_CITY = "localidad";
    public static final String JSON_STORE_STATE = "provincia";
    public static final String JSON_STORE_FLAG_ID = "banderaId";
    public static final String JSON_STORE_FLAG_DESCRIPTION = "banderaDescripcion";
    public static final String JSON_STORE_UPDATED_TODAY = "actualizadoHoy";


    /**
     * JSON_CATEGORY_PRODUCT_NUMBER has the same value as JSON_PRODUCT_LIST and
     * JSON_STORE_PRODUCTS, so what the key holds depends on the object it is read from.
     */
    public static final String JSON_CATEGORY_LIST = "categorias";
    public static final String JSON_CATEGORY_ID = "id";
    public static final String JSON_CATEGORY_NAME = "nombre";
    public static final String JSON_CATEGORY_PRODUCT_NUMBER = "productos";
    public static final String JSON_CATEGORY_PARENTS = "padres";
    public static final String JSON_CATEGORY_LEVEL = "nivel";

    /**
     * Keys for product objects. The two promotion keys name nested objects, which are then read
     * with JSON_PROMOTION_DESCRIPTION and JSON_PROMOTION_PRICE.
     */
    public static final String JSON_PRODUCT_LIST = "productos";
    public static final String JSON_PRODUCT_ID = "id";
    public static final String JSON_PRODUCT_NAME = "nombre";
    public static final String JSON_PRODUCT_PRICE = "precioLista";
    public static final String JSON_PRODUCT_PROMOTION1 = "promo1";
    public static final String JSON_PRODUCT_PROMOTION2 = "promo2";
    public static final String JSON_PROMOTION_DESCRIPTION = "descripcion";
    public static final String JSON_PROMOTION_PRICE = "precio";
    public static final String JSON_PRODUCT_BRAND = "marca";
    public static final String JSON_PRODUCT_PRESENTATION = "presentacion";
    public static final String JSON_PRODUCT_SUGGESTED = "sugeridos";
    public static final String JSON_PRODUCT_MINIMUM_PRICE = "precioMin";
    public static final String JSON_PRODUCT_MAXIMUM_PRICE = "precioMax";

    /**
     * The grouped-category price keys have the same values as the product minimum and maximum
     * price keys.
     */
    public static final String JSON_GROUPED_CATEGORY_LIST = "agrupables";
    public static final String JSON_GROUPED_CATEGORY_ID = "id";

    public static final String JSON_GROUPED_CATEGORY_MINIMUM_PRICE = "precioMin";
    public static final String JSON_GROUPED_CATEGORY_MAXIMUM_PRICE = "precioMax";

    public static final String JSON_PRODUCT = "producto";

    /**
     * Absolute base URLs. The path constants that follow begin with a slash, while StoreApiService
     * appends its PATH without one through appendEncodedPath.
     */
    public static final String SERVER_URL = "https://8kdx6rx8h4.execute-api.us-east-1.amazonaws.com/prod";
    public static final String ASSETS_URL = "https://imagenes.preciosclaros.gob.ar/productos/";
    public static final String CATEGORY_PATH = "/categorias";
    public static final String CATEGORY_ASSET_PATH = "/productos/categorias";
    public static final String PRODUCT_PATH = "/productos";
    public static final String STORE_PATH = "/sucursales";
    public static final String COMPARE_PATH = "/comparativa";

    /**
     * A second base URL, separate from SERVER_URL, so the base must be chosen together with the
     * path.
     */
    public static final String PRODUCT_SERVER_URL = "https://3619otk88c.execute-api.us-east-1.amazonaws.com/prod";

    public static final String PRODUCT_ASSET_PATH = "/productos";
    public static final String STORE_ASSET_PATH = "/sucursales";
    public static final String PRODUCT_STORE_CATEGORY_PATH = "/sucursal";
    public static final String STORE_CATEGORY_PATH = "/categoria";

    /**
     * Only the name of the header for an API key is kept here, not a value.
     */
    public static final String API_TOKEN_HEADER = "x-api-key";

    /**
     * The product and store query, category and store-array parameters share their literal values.
     * Changing one of them changes only the requests that use that constant.
     */
    public static final String PRODUCT_QUERY_PARAM = "string";
    public static final String PRODUCT_CATEGORY_ID_PARAM = "id_categoria";

    public static final String STORE_QUERY_PARAM = "string";
    public static final String STORE_CATEGORY_ID_PARAM = "id_categoria";

    public static final String PRODUCT_ID_PARAM = "id_producto";
    public static final String PRODUCT_STORE_ID_PARAM = "id_sucursal";
    public static final String PRODUCT_STORES_PARAM = "array_sucursales";

    /**
     * StoreApiService sends its coordinates under these names.
     */
    public static final String STORE_LATITUDE_PARAM = "lat";
    public static final String STORE_LONGITUDE_PARAM = "lng";
    public static final String STORE_STORES_PARAM = "array_sucursales";

    public static final String COMPARE_STORES_PARAM = "array_sucursales";
    public static final String COMPARE_PRODUCTS_PARAM = "array_productos";

    /**
     * Paging and ordering parameter names. LIMIT_PARAM carries StoreApiService's fixed limit of
     * 15.
     */
    public static final String OFFSET_PARAM = "offset";
    public static final String LIMIT_PARAM = "limit";
    public static final String SORT_PARAM = "sort";


    /**
     * MY_PERMISSIONS_REQUEST_CAMERA and MAP_LOCATION_SELECTED both equal 2. They can be told apart
     * only while they are handled by different callbacks, since the number alone does not
     * distinguish them.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;

    public static final int MAP_LOCATION_SELECTED = 2;

}

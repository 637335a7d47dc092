package com.brinoza.preciosclaros.business.service.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

/**
 * Una clase que permite simplificar el manejo de posicion.
 */

public class Position implements LocationListener {

    // ******************************** CONFIGURACION ********************************

    // La distancia minima en metros para que la ubicacion se notifique
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 mt

    // El tiempo minimo en milisegundos para que la ubicacion se notifique
    private static final long MIN_TIME_BW_UPDATES = 60000; // 1 min.

    // Tiempo que espera el THREAD entre cada iteracion del bucle en milisegundos
    private static final int SLEEP_TIME = 1000; // 1 seg.

    // Maximo de intentos que puede hacer el metodo dentro del THREAD
    private static final int TIME_BEFORE_CANCEL_GPS = 5;
    /**
     * With SLEEP_TIME of 1 s, five attempts give each search about 5 checks and 5 seconds before
     * it cancels itself.
     */
    private static final int TIME_BEFORE_CANCEL_NETWORK = 5;

    // La precision minima aceptable para una ubicacion
    private static final int MIN_NETWORK_ACCURACY = 100; // 100 mts.

    //**************************************************************************************

    private final Context mContext;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    boolean hasAccuracy = false;

    // Baja calidad de ubicacion
    boolean disableLowQuality_Location = false;
    private IUpdateListener updateListener = null;

    /**
     * Last fix read from either provider. The background tasks overwrite it on every attempt,
     * including with null or with a fix coarser than 100 m.
     */
    Location location = null;
    String lastErrDesc = "";
    String provider = "";

    /**
     * Cached values returned by the getters while location is null. They start at 0.0 and keep the
     * last fix seen.
     */
    double latitude;
    double longitude;
    float accuracy;

    /**
     * These counters are shared by every task of the same provider on this instance and reset in
     * onPreExecute, so only one task per provider should run at a time.
     */
    long locationAttempt_GPS = 0; // Comienza en 0
    long locationAttempt_NETWORK = 0; // Comienza en 0

    private static final String TAG = "Ubicacion.java";


    /**
     * updateLocation returns only Fixed, Updating, ProviderDisabled or Failed. With Updating, the
     * outcome arrives later through the listener.
     */
    public enum UpdateStatus{
        Idle,
        Updating,
        Fixed,
        Failed,
        Canceled,
        ProviderDisabled,
        TimeOut;
    }

    protected LocationManager locationManager;

    /**
     * Gets the LocationManager and reads provider state at once, so isGPSEnabled and
     * isNetworkEnabled are valid right after construction.
     */
    public Position(Context context) {

        this.mContext = context;

        // En el constructor consultamos si estan habilitados los proveedores de ubicacion
        queryLocationProviders();
    }

    /**
     * The background tasks call the listener on the UI thread. Set it before updateLocation, since
     * most paths call it without a null check.
     */
    public void setOnUpdateListener(IUpdateListener ul){
        updateListener = ul;
    }

    /**
     * Empty after a successful start. It is set on ProviderDisabled or Failed, and when a network
     * search times out with GPS disabled.
     */
    public String getLastError(){
        return lastErrDesc;
    }

    /**
     * A network fix of 100 m or better returns Fixed at once. Otherwise a background task is
     * started and Updating is returned. For ProviderDisabled and Failed, the reason is in
     * getLastError.
     */
    public UpdateStatus updateLocation(){

        // Cleared so that a message from an earlier call does not survive into this one.
        lastErrDesc = "";

        try {

            if(updateListener != null)
                updateListener.onUpdating(this, "");

            Log.d(TAG,"************************************");
            Log.d(TAG,"Entro a updateLocation");

            // Vuelvo a consultar por los proveedores de ubicacion porque el usuario pudo habilitarlos
            queryLocationProviders();

            // True when at least one of GPS or network is enabled, as recomputed just above.
            if (canGetLocation) {
                Log.d(TAG, "Es posible obtener ubicacion");

                // Decidio habilitar las ubicacion por RED
                if (disableLowQuality_Location == false) {

                    Log.d(TAG, "Ubicaciones de baja precision HABILITADAS");

                    // Esta habilitado ubicaciones  por RED (Antena)
                    if (isNetworkEnabled) {

                        // Obtenemos la ubicacion rapida
                        getLocationFromNetwork();

                        // Si getLocationFromNETWORK obtuvo una ubicacion...
                        if (location != null && updateListener != null) {

                            // Si la precision es aceptable terminamos; si no, buscamos nuevamente por RED
                            if (location.getAccuracy() <= MIN_NETWORK_ACCURACY) {
                                // Reached only for a network fix of 100 m or better, such as 65 m.
                                // A fix of 150 m goes to the else branch.
                                updateListener.onUpdated(this);
                                Log.d(TAG, "UBICACION CONSEGUIDA POR ANTENA. FIN DEL CICLO");
                                return UpdateStatus.Fixed;
                            } else {
                                // Por ahora implementamos esto: Si el proveedor de RED (Antena)
                                // no tiene buena precision, lanzamos el THREAD de Ubicaciones por RED

                                new getLocationFromNETWORK().execute();
                                // The task polls getLastKnownLocation for up to five attempts. On
                                // timeout it starts the GPS task if GPS is enabled.
                                updateListener.onUpdating(this, "Buscando ubicacion por Antena");
                                return UpdateStatus.Updating;
                            }

                        } else {

                            // No obtuvo ubicacion, pero por las dudas ejecutamos el Thread
                            new getLocationFromNETWORK().execute();
                            updateListener.onUpdating(this, "Buscando ubicacion por Antena");
                            return UpdateStatus.Updating;
                        }
                    } // If (isNetworkEnabled)
                    else {
                        updateListener.onUpdating(this, "Ubicacion por antena deshabilitada");

                        // Si no esta habilitado el GPS no podemos hacer nada
                        if (isGPSEnabled) {

                            // Si la ubicacion por Antena esta deshabilitada obtenemos la ubicacion por GPS
                            updateListener.onUpdating(this, "Buscando ubicacion por GPS");
                            new getLocationFromGPS().execute();
                            return UpdateStatus.Updating;
                        } else {
                            lastErrDesc = "Los proveedores de ubicacion estan deshabilitados.";
                            return UpdateStatus.ProviderDisabled;
                        }
                    }
                } // If (disableLowQuality_Location == false)
                else {

                    // No se pueden obtener ubicaciones por antena, Solo por GPS.

                    Log.e(TAG, "Ubicaciones de baja precision DESHABILITADAS");
                    // With low-quality locations disabled, the network provider is never
                    // consulted, even when enabled.
                    if (isGPSEnabled) {

                        // Queremos obtener la ubicacion por GPS
                        updateListener.onUpdating(this, "Buscando ubicacion por GPS");
                        new getLocationFromGPS().execute();
                        return UpdateStatus.Updating;
                    } else {
                        lastErrDesc = "El GPS no está habilitado.";
                        return UpdateStatus.ProviderDisabled;
                    }
                }
            } else {

                Log.e(TAG, "No es posible obtener ubicacion");
                canGetLocation = false;

                lastErrDesc = "No hay proveedores de ubicación habilitados.";
                return UpdateStatus.ProviderDisabled;
            }

        } catch (Exception e) {

            // Any exception here, including one thrown by the listener, is reported as Failed
            // instead of propagating.
            Log.e(TAG, "updateLocation FAILED");
            e.printStackTrace();

            lastErrDesc = "Ocurrio un problema al verificar el estado de los proveedores de ubicacion.";
            return UpdateStatus.Failed;
        }
    }

    // THREAD IMPLEMENTATION FOR GPS LOCATION
    class getLocationFromGPS extends AsyncTask<String, Float, Boolean>
    {
        /**
         * Runs on the UI thread before doInBackground, so each execution counts attempts from 0. It
         * asks for GPS updates, so that the polled last GPS fix is a fresh one; stopUsingGPS
         * removes them.
         */
        @Override
        protected void onPreExecute() {
            locationAttempt_GPS = 0;
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, Position.this);
            }
        }

        /**
         * Runs off the UI thread. Returns true only when a GPS fix of 100 m or better was read. At
         * the attempt limit it cancels itself, so AsyncTask calls onCancelled instead of
         * onPostExecute.
         */
        protected Boolean doInBackground(String... args)
        {
            boolean locationFixed = false;

            try {
                do {

                    Log.d(TAG, "Buscando ubicacion por GPS");

                    // Maximo de intentos que realiza antes de cancelar el thread y mostrar mensaje al usuario
                    if (locationAttempt_GPS >= TIME_BEFORE_CANCEL_GPS) {
                        // The break is required, because the loop condition checks only
                        // locationFixed and not the cancellation flag.
                        this.cancel(true);
                        break;
                    } else {
                        locationAttempt_GPS++;
                    }

                    if (locationManager != null) {

                        Log.d(TAG, "getLocationFromGPS() --> locationManager != null");

                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
                                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without permission no fix can be read: the search ends unfixed.
                            break;
                        }

                        // Ubicacion via GPS
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        // GPS fixes are held to the same 100 m limit as network fixes.
                        if (location != null && location.getAccuracy() <= MIN_NETWORK_ACCURACY) {

                            Log.d(TAG, "getLocationFromGPS() --> location != null");

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            locationFixed = true;
                            break;
                        } else {
                            Log.e(TAG, "getLocationFromGPS() --> location = null");
                        }
                    } else {
                        Log.e(TAG, "getLocationFromGPS() --> locationManager = null");
                    }

                    // Esto es para actualizar el status en el progressDialog
                    publishProgress();

                    try {
                        // An interrupt from an outside cancel(true) is caught here, and the loop
                        // keeps polling until the attempt limit.
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!locationFixed);
            } catch (Exception ex) {

                Log.e(TAG, "Entro en el Catch del THREAD");
                ex.printStackTrace();
            }
            return locationFixed;
        }

        /**
         * Called on the UI thread once per unsuccessful attempt, with a null message.
         */
        protected void onProgressUpdate(Float... progress) {
            updateListener.onUpdating(Position.this, null);
        }

        /**
         * Not called after cancellation. It runs with false when the loop exits through the catch
         * or for lack of permission, which is reported as a cancelled search.
         */
        protected void onPostExecute(Boolean locationFixed) {
            if (locationFixed)
                updateListener.onUpdated(Position.this);
            else
                updateListener.onLocationCancelled(Position.this, "No se pudo obtener la ubicacion");

            stopUsingGPS();
        }

        /**
         * After the loop's own cancel, the counter equals TIME_BEFORE_CANCEL_GPS (5), which
         * selects the time-limit message. This method also removes the update registration.
         */
        @Override
        protected void onCancelled() {

            // El usuario cancelo el THREAD
            if(locationAttempt_GPS == TIME_BEFORE_CANCEL_GPS + 1)
                updateListener.onLocationCancelled(Position.this, "Busqueda cancelada por el usuario");
            else
                updateListener.onLocationCancelled(Position.this, "Se superó el tiempo limite de espera");

            stopUsingGPS();
        }
    }

    // THREAD IMPLEMENTATION FOR NETWORK LOCATION
    class getLocationFromNETWORK extends AsyncTask<String, Float, Boolean>
    {
        @Override
        protected void onPreExecute() {
            locationAttempt_NETWORK = 0;
        }

        /**
         * Same polling as the GPS task, but against NETWORK_PROVIDER.
         */
        protected Boolean doInBackground(String... args)
        {
            boolean locationFixed = false;

            try {
                do {

                    Log.d(TAG, "Buscando ubicacion por ANTENA");

                    // Maximo de intentos que realiza antes de cancelar el thread y mostrar mensaje al usuario
                    if (locationAttempt_NETWORK >= TIME_BEFORE_CANCEL_NETWORK) {

                        this.cancel(true);
                        break;
                    } else {
                        locationAttempt_NETWORK++;
                    }

                    if (locationManager != null) {

                        Log.d(TAG, "getLocationFromNETWORK() --> locationManager != null");

                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            break;
                        }

                        // Ubicacion via RED (Antena)
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null && location.getAccuracy() <= MIN_NETWORK_ACCURACY) {

                            Log.d(TAG, "getLocationFromNETWORK() --> location != null");

                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            locationFixed = true;
                            break;
                        } else {
                            Log.e(TAG, "getLocationFromNETWORK() --> location = null");
                        }
                    } else {
                        Log.e(TAG, "getLocationFromNETWORK() --> locationManager = null");
                    }

                    // Esto es para actualizar el status en el progressDialog
                    publishProgress();

                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!locationFixed);
            } catch (Exception ex) {

                Log.e(TAG, "Entro en el Catch del THREAD NETWORK");
                ex.printStackTrace();

            }
            return locationFixed;
        }

        protected void onProgressUpdate(Float... progress) {
            updateListener.onUpdating(Position.this, null);
        }

        protected void onPostExecute(Boolean locationFixed) {
            if (locationFixed)
                updateListener.onUpdated(Position.this);
            else
                updateListener.onLocationCancelled(Position.this, "No se pudo obtener la ubicacion");
        }

        /**
         * On timeout, no fix gives the time-limit message and a fix coarser than 100 m gives the
         * poor-precision message. If GPS was enabled at the last queryLocationProviders call, a
         * GPS task then starts. Unlike the GPS task, this does not call stopUsingGPS.
         */
        @Override
        protected void onCancelled() {

            // El usuario cancelo el THREAD
            if(locationAttempt_NETWORK == TIME_BEFORE_CANCEL_NETWORK + 1) {
                updateListener.onLocationCancelled(Position.this, "Busqueda cancelada por el usuario");
            } else{

                // Excedio el tiempo limite de intentos

                if(location == null || updateListener == null){
                    updateListener.onLocationCancelled(Position.this, "Se superó el tiempo limite de espera");
                } else {

                    if(location.getAccuracy() > MIN_NETWORK_ACCURACY){
                        updateListener.onLocationCancelled(Position.this, "La precision de la Antena no es buena");
                    }
                }

                // Intentamos con el GPS
                if (isGPSEnabled) {

                    // Hay ubicacion por GPS disponible
                    updateListener.onUpdating(Position.this, "Buscando ubicacion por GPS");
                    // Started from onCancelled on the UI thread, where AsyncTask.execute must be
                    // called.
                    new getLocationFromGPS().execute();

                } else {

                    // Las ubicaciones por GPS estan deshabilitadas
                    lastErrDesc = "Ubicacion por GPS Deshabilitada";
                }
            }
        }
    }

    /**
     * Registers this instance for network updates at most every 60 s or 10 m, then reads the last
     * known network fix synchronously. Does nothing without fine or coarse permission.
     * stopUsingGPS removes the registration.
     */
    private void getLocationFromNetwork() {

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            Log.d(TAG, "Buscando ubicacion por Antena");

            if (locationManager != null) {

                Log.d(TAG, "getLocationFromNetwork() --> locationManager != null");

                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {

                    Log.d(TAG, "getLocationFromNetwork() --> location != null");

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    Log.e(TAG, "getLocationFromNetwork() --> location = null");
                }
            } else {
                Log.e(TAG, "getLocationFromNetwork() --> locationManager = null");
            }

        }
    }

    /**
     * The LocationManager is fetched once, but the provider flags are re-read on every call, so a
     * provider the user enables later is picked up.
     */
    public void queryLocationProviders(){

        if (locationManager == null)
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isGPSEnabled) {
            Log.d(TAG, "GPS: Habilitado");
        } else {
            Log.e(TAG, "GPS: Deshabilitado");
        }

        if (isNetworkEnabled) {
            Log.d(TAG, "RED: Habilitada");
        } else {
            Log.e(TAG, "RED: Deshabilitada");
        }

        if (isGPSEnabled || isNetworkEnabled)
            canGetLocation = true;
        else
            canGetLocation = false;

    }

    /**
     * Returns the initial empty string until a location with a provider has been read. After that
     * it keeps the last name even when location becomes null.
     */
    public String getProvider(){
        if (location != null && location.getProvider() != null)
            provider = location.getProvider();
        return provider;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // Refreshes the cache only when a location exists. Otherwise it returns the last cached
        // value, or 0.0 before any fix. The next three getters behave the same way.
        if(location != null){
            latitude = location.getLatitude();
        }
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Function to get Accuracy
     * */
    public float getAccuracy(){
        if(location != null){
            accuracy = location.getAccuracy();
        }
        return accuracy;
    }

    /**
     * Function to check if has Accuracy
     * */
    public boolean hasAccuracy(){
        if(location != null){
            hasAccuracy = location.hasAccuracy();
        }
        return hasAccuracy;
    }

    /**
     * True once any provider returned a fix, whatever its accuracy.
     */
    public boolean isValidLocation(){
        return (location != null);
    }

    /**
     * Function to stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopUsingGPS(){
        // Removes the registration made in getLocationFromNetwork. The call is skipped when
        // neither permission is granted.
        if(locationManager != null){
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(Position.this);
            }
        }
    }

    /**
     * true restricts updateLocation to GPS. It is read at the start of each updateLocation call.
     */
    public void setDisableLQLocation(boolean b){
        disableLowQuality_Location = b;
    }

    /**
     * Function to check if GPS is enabled
     * @return boolean
     * */
    public boolean isGPSEnabled() {
        return this.isGPSEnabled;
    }

    /**
     * Function to check if network is enabled
     * @return boolean
     * */
    public boolean isNetworkEnabled() {
        return this.isNetworkEnabled;
    }

    /**
     * Updates pushed by the system are discarded here. Fixes are taken only by polling
     * getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}

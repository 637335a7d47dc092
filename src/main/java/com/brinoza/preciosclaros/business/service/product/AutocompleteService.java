/*
 * Fetches text suggestions for a partial query from the suggest endpoint and returns them as a
 * list of strings, while also being a bindable Android service. autocomplete is static and needs
 * no binding: it builds the URL, reads the whole HTTP body into a buffer, then parses it into
 * suggestion strings. Binding hands clients the service instance through AutocompleteBinder, and
 * from it they can call getRandomNumber.
 */
package com.brinoza.preciosclaros.business.service.product;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brinoza.preciosclaros.common.util.EnvironmentUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutocompleteService extends Service {
    private final IBinder mBinder = new AutocompleteBinder();
    private final Random mGenerator = new Random();

    private static final String LOG_TAG = "Automcomplete";
    private static final String SUGGEST_API_BASE = EnvironmentUtils.getSuggestBaseUrl();
    private static final String TYPE_AUTOCOMPLETE = "/suggest_minoristas";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * getService returns the enclosing service instance itself, so a client in the same process
     * calls its methods directly.
     */
    public class AutocompleteBinder extends Binder {
        public AutocompleteService getService() {
            return AutocompleteService.this;
        }
    }

    /**
     * Returns null when the URL or the connection fails, and also when the JSON fails before the
     * list is created; a failure inside the loop returns the entries added so far.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String s = "?q=";
            // The input is form-encoded, so "leche en polvo" becomes "leche+en+polvo".
            s += URLEncoder.encode(input, "utf8");

            URL url = new URL(SUGGEST_API_BASE + TYPE_AUTOCOMPLETE + s + "&suggester=autocomplete&format=json");
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per pass until read returns -1 at end of stream, appending
            // only the count actually read.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // Runs on success and on failure; conn is still null only when the failure came before
            // openConnection returned.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // The "suggest" value is read as a string and parsed again into the object that holds
            // the suggestions array.
            JSONObject jsonObj2 = new JSONObject(jsonObj.getString("suggest"));
            JSONArray predsJsonArray = jsonObj2.getJSONArray("suggestions");

            // Extract the suggestion texts from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                System.out.println(predsJsonArray.getJSONObject(i).getString("suggestion"));
                System.out.println("============================================================");
                resultList.add(predsJsonArray.getJSONObject(i).getString("suggestion"));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    /** method for clients */
    public int getRandomNumber() {
        return mGenerator.nextInt(100);
    }

}

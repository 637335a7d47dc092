/*
 * Hosts the preference screen from R.xml.preferences in a PreferenceActivity. A change to the
 * multi-select "types" preference starts StoreApiService for the saved position, shows a
 * confirmation toast and finishes the activity. The fragment's receiver, registered for
 * "STORE_API_RESPONSE", then handles the reply after the screen has closed and caches the returned
 * stores in Preferences.
 */
package com.brinoza.preciosclaros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.brinoza.preciosclaros.business.cache.Preferences;
import com.brinoza.preciosclaros.business.model.Store;
import com.brinoza.preciosclaros.business.service.store.StoreApiService;
import com.brinoza.preciosclaros.common.service.ApiErrorResponse;

import java.util.ArrayList;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content makes the fragment fill the whole activity window.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PreferencesFragment()).commit();
    }


    public static class PreferencesFragment extends PreferenceFragment {

        private Preferences mPreferences;
        private BroadcastReceiver mStoreResponseReceiver;

        /**
         * Set from the "types" key in R.xml.preferences; the cast fails if that entry is a
         * different preference type.
         */
        MultiSelectListPreference preferenceTypes;
        /**
         * Last store list received from the service; it can be null when a reply carries no
         * "STORES_KEY".
         */
        ArrayList<Store> mStores;

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            mPreferences = Preferences.getInstance(getActivity());
            // Shows the string returned by getFilterTypes as a toast each time the fragment is
            // created.
            showErrorMessage(mPreferences.getFilterTypes());


            preferenceTypes = (MultiSelectListPreference)findPreference("types");
            preferenceTypes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                                                              @Override
                                                              public boolean onPreferenceChange(Preference preference, Object newValue) {
                                                                  // Returning true below lets the framework store the
                                                                  // new selection once this listener returns.
                                                                  updateStores(newValue.toString());
                                                                  showErrorMessage(getString(R.string.filter_success));
                                                                  // The store request has already been started, so its
                                                                  // reply reaches the receiver after the screen is
                                                                  // gone.
                                                                  getActivity().finish(); //Finishing PreferencesActivity
                                                                  return true;
                                                              }
                                                          }
            );

            // Registered during onCreate, before any change can start a request, so no reply is
            // missed.
            registerStoreResponseAction("STORE_API_RESPONSE");
        }



        protected void registerStoreResponseAction(String action) {

            //Register BroadcastReceiver to receive event from our service
            if (mStoreResponseReceiver == null){
                // Built only once, so registering again does not create a second receiver.
                mStoreResponseReceiver = new BroadcastReceiver() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The screen closes before the reply it waits for; once that reply is
                        // handled, nothing is left registered.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        onLoadingResponse(intent);
                    }
                };
            }

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStoreResponseReceiver, new IntentFilter(action));
        }



        /**
         * On an error extra, shows a toast while the screen is open and returns false, with the
         * service error text overriding the connection one. Otherwise the store list is cached in Preferences.
         */
        public boolean onLoadingResponse(Intent intent) {
            //Check if response is ok
            if (intent.getExtras() != null) {
                ApiErrorResponse apiErrorResponse = intent.getParcelableExtra("EXTRA_RESPONSE_ERROR");
                if (apiErrorResponse != null) {
                    // A closed screen has no texts or window to show the error with.
                    if (!isAdded()) {
                        return false;
                    }
                    String errorMsg = getString(R.string.ops);
                    if (apiErrorResponse.isConnectionError()) {
                        errorMsg = getString(R.string.error_internet);
                    }
                    if (apiErrorResponse.isServiceError()) {
                        errorMsg = getString(R.string.error_service);
                    }

                    showErrorMessage(errorMsg);
                    return false;
                }
            }
            // With no extras at all this reads null, and that null is handed to
            // saveNearPositionStores.
            mStores = intent.getParcelableArrayListExtra("STORES_KEY");
            mPreferences.saveNearPositionStores(mStores);
            return true;
        }


        private void showErrorMessage(String msg) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
            toast.show();
        }


        private void updateStores(String type) {
            // Sends the position saved in Preferences, not any value from the changed preference.
            LatLng selectedPosition = mPreferences.getPosition();
            getActivity().startService(StoreApiService.newIntent(getActivity(), selectedPosition.latitude, selectedPosition.longitude));
        }

    }

}

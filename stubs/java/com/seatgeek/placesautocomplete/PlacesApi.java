// Stand-in for the places autocomplete view: PlacesApi. Google's places server is not used; the
// device's Geocoder finds the addresses.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlacesApi {

    private static final int MAX_RESULTS = 5;

    private final Geocoder geocoder;

    public PlacesApi(Context context) {
        geocoder = new Geocoder(context);
    }

    /**
     * Places matching the text. Each description is the address lines and the country name,
     * joined with ", ". Blocks, so call it off the main thread.
     */
    public List<Place> autocomplete(String input, AutocompleteResultType type) throws IOException {
        List<Place> places = new ArrayList<>();
        List<Address> addresses = geocoder.getFromLocationName(input, MAX_RESULTS);
        if (addresses == null) {
            return places;
        }
        for (Address address : addresses) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (!TextUtils.isEmpty(line)) {
                    parts.add(line);
                }
            }
            String description = TextUtils.join(", ", parts);
            // The country is added unless the address lines already end with it.
            String country = address.getCountryName();
            if (!TextUtils.isEmpty(country) && !description.endsWith(country)) {
                description = description.isEmpty() ? country : description + ", " + country;
            }
            if (!description.isEmpty()) {
                places.add(new Place(description));
            }
        }
        return places;
    }
}

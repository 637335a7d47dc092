// Stand-in for the places autocomplete view: PlacesApiFilter. Asks PlacesApi on the filter's
// worker thread and publishes the places through the delegate it was given.
package com.seatgeek.placesautocomplete.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;

import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.util.ArrayAdapterDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacesApiFilter extends Filter {

    private static final String LOG_TAG = "PlacesApiFilter";

    private final PlacesApi api;
    private final AutocompleteResultType resultType;
    private final ArrayAdapterDelegate<Place> delegate;

    /**
     * The history manager is accepted but never stored or read in this stub, so an empty query
     * always gets an empty list; the library's filter instead offers past selections from that
     * history.
     */
    public PlacesApiFilter(PlacesApi api, AutocompleteResultType resultType,
                           AutocompleteHistoryManager history, ArrayAdapterDelegate<Place> delegate) {
        this.api = api;
        this.resultType = resultType;
        this.delegate = delegate;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<Place> places = new ArrayList<>();
        if (!TextUtils.isEmpty(constraint)) {
            try {
                places = api.autocomplete(constraint.toString(), resultType);
            } catch (IOException e) {
                // No geocoder service: no suggestions.
                Log.w(LOG_TAG, "Geocoder lookup failed", e);
            }
        }
        FilterResults results = new FilterResults();
        results.values = places;
        results.count = places.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        delegate.setNotifyOnChange(false);
        delegate.clear();
        if (results != null && results.values != null) {
            delegate.addAll((List<Place>) results.values);
        }
        delegate.notifyDataSetChanged();
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        if (resultValue instanceof Place) {
            return ((Place) resultValue).description;
        }
        return super.convertResultToString(resultValue);
    }
}

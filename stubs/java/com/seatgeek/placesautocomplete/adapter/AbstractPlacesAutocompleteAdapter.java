// Stand-in for the places autocomplete view: AbstractPlacesAutocompleteAdapter, the base of the
// drop-down adapters. Subclasses make and fill the rows; the filter asks PlacesApi.
package com.seatgeek.placesautocomplete.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.util.ArrayAdapterDelegate;

import java.util.Collection;

public abstract class AbstractPlacesAutocompleteAdapter extends ArrayAdapter<Place> {

    private final PlacesApiFilter filter;

    public AbstractPlacesAutocompleteAdapter(Context context, PlacesApi api,
                                             AutocompleteResultType resultType,
                                             AutocompleteHistoryManager history) {
        super(context, 0);
        filter = new PlacesApiFilter(api, resultType, history, new ArrayAdapterDelegate<Place>() {
            @Override
            public void setNotifyOnChange(boolean notifyOnChange) {
                AbstractPlacesAutocompleteAdapter.this.setNotifyOnChange(notifyOnChange);
            }

            @Override
            public void clear() {
                AbstractPlacesAutocompleteAdapter.this.clear();
            }

            @Override
            public void addAll(Collection<? extends Place> items) {
                AbstractPlacesAutocompleteAdapter.this.addAll(items);
            }

            @Override
            public void notifyDataSetChanged() {
                AbstractPlacesAutocompleteAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /** A new, empty row. */
    protected abstract View newView(ViewGroup parent);

    /** Fills a row with the place. */
    protected abstract void bindView(View view, Place item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent);
        bindView(view, getItem(position));
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}

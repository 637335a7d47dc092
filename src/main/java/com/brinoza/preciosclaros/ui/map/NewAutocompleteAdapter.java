/*
 * Supplies place autocomplete suggestions restricted to Argentina. The superclass handles the
 * requests, but getFilter returns a separate PlacesApiFilter built here. Its delegate forwards
 * list updates to this adapter and, before adding the results, drops every place whose description
 * does not contain "argentina" in any letter case. Each row is inflated from the item layout and
 * shows only the place description.
 */
package com.brinoza.preciosclaros.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.brinoza.preciosclaros.R;
import com.seatgeek.placesautocomplete.PlacesApi;
import com.seatgeek.placesautocomplete.adapter.AbstractPlacesAutocompleteAdapter;
import com.seatgeek.placesautocomplete.adapter.PlacesApiFilter;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.util.ArrayAdapterDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class NewAutocompleteAdapter extends AbstractPlacesAutocompleteAdapter {
    /**
     * Returned by getFilter in place of the superclass's filter; it shares the api, result type
     * and history given to the constructor.
     */
    private final PlacesApiFilter mFilter2;

    public NewAutocompleteAdapter(final Context context, final PlacesApi api, final AutocompleteResultType autocompleteResultType, final AutocompleteHistoryManager history) {
        super(context, api, autocompleteResultType, history);
        // Filter results reach this adapter only through this delegate, so each call is redirected
        // to the matching adapter method.
        mFilter2 = new PlacesApiFilter(api, autocompleteResultType, history, new ArrayAdapterDelegate() {
            @Override
            public void setNotifyOnChange(boolean notifyOnChange) {
                NewAutocompleteAdapter.this.setNotifyOnChange(notifyOnChange);
            }

            @Override
            public void clear() {
                NewAutocompleteAdapter.this.clear();
            }

            @Override
            public void addAll(Collection collection) {
                // Copies the results into a new list so removing entries leaves the collection the
                // filter passed in untouched.
                Collection<Place> places = new ArrayList<>(collection);
                if (places != null) {

                    Iterator<Place> i = places.iterator();
                    while (i.hasNext()) {
                        Place s = i.next(); // must be called before you can call i.remove()
                        // A substring test on the lowercased description: "Córdoba, Argentina" is
                        // kept, "Córdoba, Spain" is removed.
                        if (!s.description.toLowerCase().contains("argentina")) {
                            i.remove();
                        }
                    }
                    // Only matching places are added, so if none match, nothing is added to the
                    // adapter.
                    NewAutocompleteAdapter.this.addAll(places);
                }
            }

            @Override
            public void notifyDataSetChanged() {
                NewAutocompleteAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected View newView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pacv_maps_autocomplete_item, parent, false);
    }

    @Override
    public Filter getFilter() {
        return mFilter2;
    }

    @Override
    protected void bindView(View view, Place item) {
        // The item layout's root must be a TextView, or this cast throws.
        TextView textView = (TextView) view;
        textView.setText(item.description);
    }
}

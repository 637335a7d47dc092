// Stand-in for the places autocomplete view: PlacesAutocompleteTextView. An AutoCompleteTextView
// whose adapter class is named by the layout attribute pacv_adapterClass; a place picked from the
// drop-down goes to the OnPlaceSelectedListener.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.adapter.AbstractPlacesAutocompleteAdapter;
import com.seatgeek.placesautocomplete.history.AutocompleteHistoryManager;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {

    private OnPlaceSelectedListener placeSelectedListener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.PlacesAutocompleteTextView, defStyleAttr, 0);
        // Only the adapter class is read here; the library's own view falls back to its default
        // adapter when pacv_adapterClass is absent, and requires a Maps API key.
        String adapterClass = a.getString(R.styleable.PlacesAutocompleteTextView_pacv_adapterClass);
        a.recycle();

        // Without the attribute there is no adapter, so no suggestions.
        if (adapterClass != null) {
            setAdapter(newAdapter(context, adapterClass));
        }

        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (placeSelectedListener != null) {
                    placeSelectedListener.onPlaceSelected((Place) getAdapter().getItem(position));
                }
            }
        });
    }

    /** Builds the named adapter with its (Context, PlacesApi, AutocompleteResultType, AutocompleteHistoryManager) constructor. */
    private static AbstractPlacesAutocompleteAdapter newAdapter(Context context, String className) {
        try {
            return (AbstractPlacesAutocompleteAdapter) Class.forName(className)
                    .getConstructor(Context.class, PlacesApi.class,
                            AutocompleteResultType.class, AutocompleteHistoryManager.class)
                    .newInstance(context, new PlacesApi(context),
                            AutocompleteResultType.GEOCODE, new AutocompleteHistoryManager());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot make adapter " + className, e);
        }
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        placeSelectedListener = listener;
    }
}

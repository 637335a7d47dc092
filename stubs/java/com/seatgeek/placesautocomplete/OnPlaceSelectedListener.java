// Stand-in for the places autocomplete view: OnPlaceSelectedListener, told the place picked from
// the drop-down.
package com.seatgeek.placesautocomplete;

import com.seatgeek.placesautocomplete.model.Place;

public interface OnPlaceSelectedListener {

    void onPlaceSelected(Place place);
}

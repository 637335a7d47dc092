// Stand-in for the places autocomplete view: AutocompleteResultType, the kind of places asked for.
package com.seatgeek.placesautocomplete.model;

public enum AutocompleteResultType {
    GEOCODE
}

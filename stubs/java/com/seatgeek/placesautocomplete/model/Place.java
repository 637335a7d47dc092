// Stand-in for the places autocomplete view: Place, one suggestion.
package com.seatgeek.placesautocomplete.model;

public final class Place {

    public final String description;

    public Place(String description) {
        this.description = description;
    }
}

// Stand-in for the places autocomplete view: AutocompleteHistoryManager. Only passed through to
// the adapter; it keeps no history.
package com.seatgeek.placesautocomplete.history;

public final class AutocompleteHistoryManager {

    public AutocompleteHistoryManager() {
    }
}

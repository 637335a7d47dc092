// Stand-in for the places autocomplete view: ArrayAdapterDelegate, the adapter calls a filter
// publishes its results through.
package com.seatgeek.placesautocomplete.util;

import java.util.Collection;

public interface ArrayAdapterDelegate<T> {

    void setNotifyOnChange(boolean notifyOnChange);

    void clear();

    void addAll(Collection<? extends T> items);

    void notifyDataSetChanged();
}

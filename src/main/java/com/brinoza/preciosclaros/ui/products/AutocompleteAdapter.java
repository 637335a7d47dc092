package com.brinoza.preciosclaros.ui.products;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.brinoza.preciosclaros.business.service.product.AutocompleteService;
import com.brinoza.preciosclaros.ui.util.AutocompleteBindServiceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion rows of a product search box. Its filter asks AutocompleteService for the typed text
 * once the host has bound the service; until then, and for empty text, it suggests nothing.
 */
public class AutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private AutocompleteBindServiceInterface mServiceHost;
    private Filter mFilter;

    /**
     * The resource must have a TextView root, because no text view id is given to ArrayAdapter.
     */
    public AutocompleteAdapter(Context context, int resource, AutocompleteBindServiceInterface serviceHost) {
        super(context, resource);
        mServiceHost = serviceHost;
    }

    @Override
    public Filter getFilter() {
        // One instance per adapter: a Filter drops its queued request when newer text arrives,
        // which only works across calls on the same instance.
        if (mFilter == null) {
            mFilter = new SuggestionFilter();
        }
        return mFilter;
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread, so the blocking request does not hold the
            // main thread.
            final List<String> suggestions = new ArrayList<>();
            if (constraint != null && constraint.length() > 0
                    && mServiceHost != null && mServiceHost.getAutocompleteService() != null) {
                // autocomplete returns null when the request or its parsing fails.
                final ArrayList results = AutocompleteService.autocomplete(constraint.toString());
                if (results != null) {
                    for (Object result : results) {
                        suggestions.add(String.valueOf(result));
                    }
                }
            }
            final FilterResults filterResults = new FilterResults();
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. The list is swapped without a notification per change,
            // then notifyDataSetChanged tells the drop-down once.
            setNotifyOnChange(false);
            clear();
            if (results != null && results.values != null) {
                addAll((List<String>) results.values);
            }
            notifyDataSetChanged();
        }
    }
}

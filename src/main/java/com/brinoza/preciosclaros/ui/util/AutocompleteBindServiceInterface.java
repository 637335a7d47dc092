/*
 * Exposes an AutocompleteService to any component implementing this contract.
 */
package com.brinoza.preciosclaros.ui.util;

import com.brinoza.preciosclaros.business.service.product.AutocompleteService;

public interface AutocompleteBindServiceInterface {
    public AutocompleteService getAutocompleteService();
}

/*
 * Callback for product lookups: success delivers the products together with their grouped
 * categories, and failure delivers a BaseException.
 */
package com.brinoza.preciosclaros.business.service.product;

import com.brinoza.preciosclaros.business.model.GroupedCategory;
import com.brinoza.preciosclaros.business.model.Product;
import com.brinoza.preciosclaros.common.exception.BaseException;

import java.util.List;

public interface ProductCallback {
    void success(List<Product> products, List<GroupedCategory> groupedCategories);
    void failure(BaseException e);
}

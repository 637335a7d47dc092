package com.brinoza.preciosclaros.business.service.category;

import com.brinoza.preciosclaros.business.model.Category;
import com.brinoza.preciosclaros.common.exception.BaseException;

import java.util.List;

/**
 * Interface for async notification to the caller from the service method<br/>
 * The service will pass error or objects to this interface.
 */
public interface CategoryCallback {

    /**
     * Receives the categories when the request succeeds.
     */
    void success(List<Category> categories);

    /**
     * Receives the error when the request fails.
     */
    void failure(BaseException exception);

}

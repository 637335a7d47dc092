/*
 * Unchecked exception that carries an ApiErrorResponse, thrown by ApiService in synchronous mode
 * so callers can read the error.
 */
package com.brinoza.preciosclaros.common.service;

public class ApiErrorResponseException extends RuntimeException {

    private final ApiErrorResponse mApiErrorResponse;

    public ApiErrorResponseException(ApiErrorResponse apiErrorResponse) {
        mApiErrorResponse = apiErrorResponse;
    }

    public ApiErrorResponse getApiErrorResponse() {
        return mApiErrorResponse;
    }
}

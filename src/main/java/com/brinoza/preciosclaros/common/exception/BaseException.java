package com.brinoza.preciosclaros.common.exception;

/**
 * Error handed to the failure side of the callback-style services and caches; the cause holds
 * what went wrong underneath.
 */
public class BaseException extends Exception {

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Unchecked exception whose message joins the error type and text with a colon.
 */
package com.solmeren.kgl.openapi.exception;

public class SDKException extends RuntimeException {

    public SDKException(String errType, String errMsg) {
        super(errType + ": " + errMsg);
    }

}

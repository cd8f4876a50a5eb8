/*
 * Builds an unchecked error from a failed HTTPResponse, taking its text from a map body's
 * "message" entry when there is one.
 */
package com.dratelix.rollo.api.errors;

import com.dratelix.rollo.api.HTTPResponse;

import java.util.HashMap;

public class ApiError extends Error {


    public static ApiError parse(HTTPResponse response){

        // Falls back to a generic text when the body is null, is not a HashMap, or has no non-null
        // "message".
        if(response.body() != null && response.body() instanceof HashMap && ((HashMap) response.body()).get("message")!=null){

            return new ApiError(((HashMap) response.body()).get("message").toString());
        }else {
           return new ApiError("Unexpected api respond ! Detail: "+ response.toString());
        }

    }

    /**
     * Private, so parse is the only way to create one.
     */
    private ApiError(String message){
        super(message);
    }

}

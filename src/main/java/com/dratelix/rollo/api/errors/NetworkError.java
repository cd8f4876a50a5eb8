package com.dratelix.rollo.api.errors;

/** The request did not reach the server or got no answer. */
public class NetworkError extends Error {

    public NetworkError() {
        super("Network error");
    }
}

package com.dratelix.rollo.api.errors;

/** The server's answer could not be read into the expected model. */
public class SerializationError extends Error {

    public SerializationError() {
        super("Serialization error");
    }
}

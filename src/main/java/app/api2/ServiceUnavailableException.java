package app.api2;

import java.io.IOException;

/** The store API answered 503: the service is down for maintenance. */
public class ServiceUnavailableException extends IOException {

    public ServiceUnavailableException(String message) {
        super(message);
    }
}

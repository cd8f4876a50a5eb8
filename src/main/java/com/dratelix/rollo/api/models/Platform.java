/*
 * Jackson binding for per-platform data: the mandatory flag, native version, service name and
 * store URL, read from the capitalized JSON keys shown.
 */
package com.dratelix.rollo.api.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class Platform {
    @JsonProperty("IsMandatory")
    public Boolean IsMandatory;

    @JsonProperty("NativeVersion")
    public String NativeVersion;

    @JsonProperty("ServiceName")
    public String ServiceName;

    @JsonProperty("StoreURL")
    public String StoreURL;
}

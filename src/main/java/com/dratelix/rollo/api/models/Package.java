/*
 * Jackson binding for a package entry, holding its version string and URL.
 */
package com.dratelix.rollo.api.models;

import org.codehaus.jackson.annotate.JsonProperty;

public class Package {
    @JsonProperty("PackageVersion")
    public String PackageVersion;

    @JsonProperty("URL")
    public String URL;
}

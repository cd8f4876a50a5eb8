/*
 * Describes one multipart form field: its name, MIME type, value and a file flag.
 */
package com.dratelix.ikea.model;

import http.MultipartValue;

public class MultipartData {

    public boolean isFile;

    public MultipartValue value;

    public String fieldname;

    public String mimetype;
}

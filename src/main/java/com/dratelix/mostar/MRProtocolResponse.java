/*
 * Mutable description of the answer to a mostar-scheme request: MIME type, encoding, status code,
 * reason phrase, headers and a body stream. Handlers build it with a constructor or a
 * responseWithString factory and adjust it through setters. Fields that are not given default to
 * status 200, reason "OK", and a null MIME type, encoding and headers; the headers map is created
 * on first access.
 */
package com.dratelix.mostar;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MRProtocolResponse {
    private String _mimeType=null;
    private String _encoding=null;
    private int _statusCode = 200;
    private String _reasonPhrase = "OK";
    private Map<String,String> _responseHeaders = null;
    /**
     * Body stream handed to the consumer; this class never reads or closes it.
     */
    private InputStream _data = null;


    public MRProtocolResponse( ) { }

    /**
     * Sets only the body; MIME type and encoding stay null and the status stays 200 "OK".
     */
    public MRProtocolResponse( InputStream data) {
        _data = data;
    }
    public MRProtocolResponse( String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> responseHeaders, InputStream contentStream ) {
        _mimeType = mimeType;
        _encoding = encoding;
        _statusCode = statusCode;
        _reasonPhrase = reasonPhrase;
        _responseHeaders = responseHeaders;
        _data = contentStream;
    }
    public MRProtocolResponse( String mimeType, String encoding, InputStream contentStream ) {
        _mimeType = mimeType;
        _encoding = encoding;
        _data = contentStream;
    }

    /**
     * Null content becomes an empty body, and the text is encoded with the default charset. The
     * reason phrase is not changed, so responseWithString("missing", 404) gives status 404 with
     * reason "OK".
     */
    public static MRProtocolResponse responseWithString(String stringContent, int statusCode)  {
        String content = stringContent;
        if (content==null) content = "";
        InputStream inputStream = new ByteArrayInputStream(content.getBytes());
        MRProtocolResponse response = new MRProtocolResponse(null,null,inputStream);
        response._statusCode = statusCode;
        return response;
    }

    /**
     * Status and reason keep their defaults, 200 and "OK".
     */
    public static MRProtocolResponse responseWithString(String mimeType,String encoding,String stringContent) {
        String content = stringContent;
        if (content==null) content = "";
        InputStream inputStream = new ByteArrayInputStream(content.getBytes());
        return new MRProtocolResponse(mimeType,encoding,inputStream);
    }
    public void setMimeType(String mimeType) {
       _mimeType = mimeType;
    }
    public String getMimeType()
    {
        return _mimeType;
    }
    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }
    public String getEncoding()
    {
        return _encoding;
    }
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase)
    {
        _statusCode = statusCode;
        _reasonPhrase = reasonPhrase;
    }
    public int getStatusCode()
    {
        return _statusCode;
    }
    public String getReasonPhrase()
    {
        return _reasonPhrase;
    }
    public void setResponseHeaders(Map<String, String> headers)
    {
        _responseHeaders = headers;
    }
    /**
     * Creates an empty map when none is set, so callers and addHeader can always put into the
     * result. A map passed to setResponseHeaders is returned as the same object, so additions go
     * into the caller's map.
     */
    public Map<String, String> getResponseHeaders()
    {
        if (_responseHeaders==null) {
            _responseHeaders = new HashMap<String, String>();
        }
        return _responseHeaders;
    }

    public void setData(InputStream data) {
        _data = data;
    }

    public InputStream getData() {
        return _data;
    }

    public void setData(String stringData) {
        _data = new ByteArrayInputStream(stringData.getBytes());
    }

    /**
     * Replaces any earlier value under the same name. HashMap keys are case-sensitive, so
     * "Content-Type" and "content-type" are kept as two entries.
     */
    public void addHeader(String name, String value)
    {
        Map<String, String> headers = getResponseHeaders();
        if (headers.containsKey(name))
            headers.remove(name);
        headers.put(name,value);
    }

}

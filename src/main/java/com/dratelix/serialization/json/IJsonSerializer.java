/*
 * Contract for turning JSON text into objects and back; both directions may throw.
 */
package com.dratelix.serialization.json;

public interface IJsonSerializer
{
    Object parse(String jsonText) throws Exception;

    String stringify(Object obj) throws Exception;
}

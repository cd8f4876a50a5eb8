/*
 * Implements IJsonSerializer with a Jackson ObjectMapper that tolerates comments in its input.
 */
package com.dratelix.serialization.json.jackson;

import com.dratelix.serialization.json.IJsonSerializer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class JacksonSerializer implements IJsonSerializer
{
	private ObjectMapper objectMapper = new ObjectMapper();

	public JacksonSerializer()
	{
		// Lets parse accept Java- and C++-style comments, which strict JSON forbids.
		objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
	}

	@Override
	public Object parse(String jsonText) throws Exception
	{
		// Object.class gives untyped results: maps for objects, lists for arrays and boxed scalars
		// for values.
		return objectMapper.readValue(jsonText, Object.class);
	}

	@Override
	public String stringify(Object obj) throws Exception
	{
		return objectMapper.writeValueAsString(obj);
	}
}

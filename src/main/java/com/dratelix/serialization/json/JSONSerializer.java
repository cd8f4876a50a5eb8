/*
 * Delegates parse and stringify to a swappable IJsonSerializer, which defaults to
 * JacksonSerializer.
 */
package com.dratelix.serialization.json;

import com.dratelix.serialization.json.jackson.JacksonSerializer;

public class JSONSerializer
{
	private IJsonSerializer _jsonSerializer;

	public JSONSerializer()
	{
		this(new JacksonSerializer());
	}

	public JSONSerializer(IJsonSerializer serializer)
	{
		// A null serializer is accepted here; the check happens later, in parse and stringify.
		jsonSerializer(serializer);
	}

	public IJsonSerializer jsonSerializer()
	{
		return _jsonSerializer;
	}

	public void jsonSerializer(IJsonSerializer jsonSerializer)
	{
		_jsonSerializer = jsonSerializer;
	}

	public Object parse(String jsonText) throws Exception
	{
		// Fails with a checked Exception carrying a message, rather than a NullPointerException,
		// when no serializer is set.
		if (jsonSerializer() == null)
			throw new Exception("IJsonSerializer is empty, please set serializer");

		return jsonSerializer().parse(jsonText);
	}

	public String stringify(Object obj) throws Exception
	{
		if (jsonSerializer() == null)
			throw new Exception("IJsonSerializer is empty, please set serializer");

		return jsonSerializer().stringify(obj);
	}
}

package com.dratelix.serialization.json;

/** Static entry to the shared JSON serializer: JSON text to HashMap/ArrayList and back. */
public class JSON
{
	private static final JSONSerializer serializer = new JSONSerializer();

	public static Object parse(String jsonText) throws Exception
	{
		return serializer.parse(jsonText);
	}

	public static String stringify(Object obj) throws Exception
	{
		return serializer.stringify(obj);
	}
}

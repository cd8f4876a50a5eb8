/*
 * Reads whole text streams into one string, line by line, and can pass each line through
 * MRURLProtocol.preprocessForScheme. readFromFile gets its stream from RolloApi's activeRolloPath,
 * and HTTPUtils feeds this class network streams.
 */
package com.dratelix.rollo.utils;

import com.dratelix.mostar.MRURLProtocol;
import com.dratelix.mostar.StreamUtils;
import com.dratelix.rollo.api.RolloApi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringIO
{

	public static String readFromFile(String name)
	{
		return readFromFile(name, false);
	}

	public static String readFromFile(String name, Boolean preProcess)
	{
		try
		{
			// Any failure while opening or reading yields an empty string.
			InputStream stream = RolloApi.getInstance().activeRolloPath(name);
			return readAllStringFromStream(stream, preProcess);
		} catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	public static String readAllStringFromStream(InputStream inputStream)
	{
		return readAllStringFromStream(inputStream, false);
	}

	public static String readAllStringFromStream(InputStream inputStream, Boolean preProcess)
	{
		if (inputStream == null)
		{
			return "";
		}
		// The reader decodes with the platform default charset.
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(streamReader);
		StringBuilder stringBuilder = new StringBuilder();
		try
		{
			String line = bufferedReader.readLine();
			while (line != null)
			{
				if (preProcess)
				{
					stringBuilder.append(MRURLProtocol.preprocessForScheme(line));
				} else
				{
					stringBuilder.append(line);
				}
				// readLine strips CR, LF and CRLF, and a newline is appended after every line, so
				// a\r\nb becomes a\nb\n.
				stringBuilder.append("\n");
				line = bufferedReader.readLine();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// All three are closed even after a read error, in which case the text read so far is
			// returned.
			StreamUtils.safeClose(bufferedReader);
			StreamUtils.safeClose(streamReader);
			StreamUtils.safeClose(inputStream);
		}

		return stringBuilder.toString();
	}
}

/*
 * Fetches URLs by HTTP GET through OkHttp, then either reads the body as text through StringIO or
 * copies a stream into a file. streamFromUrl hands back the open body stream, and the receiver
 * must close it; readFromURL does this through readAllStringFromStream.
 */
package com.dratelix.rollo.utils;

import android.os.StrictMode;

import com.dratelix.rollo.RolloManager;

import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HTTPUtils
{

	public static String readFromURL(String urlstring)
	{
		return readFromURL(urlstring, false);
	}

	public static String readFromURL(String urlstring, Boolean preProcess)
	{
		return StringIO.readAllStringFromStream(streamFromUrl(urlstring), preProcess);
	}

	public static InputStream streamFromUrl(String urlstring)
	{
		Request request;
		Response response;
		try
		{

			// When the manager reports external use, StrictMode checks are lifted for the calling
			// thread so the blocking call below is allowed there.
			if (RolloManager.getInstance().isExternal())
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			// A new client is built for every request.
			OkHttpClient client = new OkHttpClient.Builder().build();
			request = new Request.Builder().method("GET", null).url(urlstring).build();
			response = client.newCall(request).execute();

			// Only 2xx responses return a stream; other codes and any exception yield null, which
			// readAllStringFromStream turns into an empty string.
			if (response.isSuccessful())
				return response.body().byteStream();


		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns false when the copy fails, which may leave a partial file.
	 */
	public static boolean downloadFile(InputStream inputStream, FileOutputStream fileOutputStream)
	{
		try
		{
			byte[] bytes = new byte[1024];
			int read;

			// read returns -1 at end of stream, and each pass writes only the bytes actually read
			// into the 1024-byte buffer.
			while ((read = inputStream.read(bytes)) != -1)
			{
				fileOutputStream.write(bytes, 0, read);
			}
			// Both streams are closed only on success; after a failure the caller still owns them.
			fileOutputStream.close();
			inputStream.close();
			return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

}

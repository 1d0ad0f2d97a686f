/*
 * Sends an HTTP POST to a URL through a single-use Apache DefaultHttpClient, and also reads
 * multipart bodies with Commons FileUpload's MultipartStream. All request methods are static,
 * return Object and take a target plus an Nson value. parseMultipart walks the parts in stream
 * order: it skips the preamble, then reads each part's headers and then its body before it moves
 * past the next boundary.
 */
package com.smart.connection;

import com.smart.data.Nson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Web connection protocol
 * 
 */
public class SmartInternet {

	public static Object getHttp(String url, Nson values) {
		return null;
	}

	/**
	 * A new client is built for each call and shut down afterwards, so no connection state is kept
	 * between calls. An IOException from execute is caught and ignored, and the method always
	 * returns null.
	 */
	public static Object postHttp(String url, Nson field) {
		HttpClient dclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		try {
			dclient.execute(post);
		} catch (IOException e) {
		}
		// the client is used once: shutting it down releases its connection
		dclient.getConnectionManager().shutdown();
		return null;
	}

	public static Object putHttp(String method, Nson value) {
		return null;
	}

	public static Object deleteHttp(String method, Nson filed) {
		return null;
	}

	public static Object headerHttp(String method, Nson values) {
		return null;
	}

	private void parseMultipart(InputStream inputStream) {

		try {
			MultipartStream multipartStream = new MultipartStream(inputStream,
					null, 1, null);

			boolean nextPart = multipartStream.skipPreamble();
			OutputStream output = null;
			// readBoundary returns false after the closing boundary, which ends the loop. For each
			// part, readHeaders must come before readBodyData because both read the same stream in
			// order.
			for (; nextPart; nextPart = multipartStream.readBoundary()) {

				multipartStream.readHeaders();
				multipartStream.readBodyData(output);
			}
		} catch (MultipartStream.MalformedStreamException ex) {
		} catch (IOException ex) {
		}

	}

}

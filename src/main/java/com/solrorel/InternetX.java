/*
 * Sends form-encoded or multipart POST requests and returns the response body as UTF-8 text. Both
 * senders use open to set up the connection and response to read the reply. Any exception, and any
 * status outside 2xx, is turned by failure into a small JSON object, so callers always get a
 * String back.
 */
package com.solrorel;

import com.smart.data.Nson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP posts to the server. It never throws: a failure comes back as a JSON object whose ERROR
 * and error carry the reason, so callers show it.
 */
public class InternetX {

	private static final String LINE = "\r\n";

	public static String postHttpConnection(String url, Map<String, String> args) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> arg : args.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Pairs are joined as k=v with '&', with each side URL-encoded: {"a":"x y"} gives
				// a=x+y, and a null value is sent as the text null.
				body.append(URLEncoder.encode(arg.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(arg.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return response(conn);
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** Posts the fields and one file as multipart/form-data (the file's part is named "file"). */
	public static String multipartHttp(String url, HashMap<String, String> fields, String fileName, InputStream in) {
		try {
			// The boundary is built from the clock, and it must not occur in any field or in the
			// file's bytes.
			String boundary = "----X" + System.currentTimeMillis();
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				out.write(("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE + LINE + field.getValue() + LINE).getBytes("UTF-8"));
			}
			out.write(("--" + boundary + LINE + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + LINE
					+ "Content-Type: application/octet-stream" + LINE + LINE).getBytes("UTF-8"));
			// The whole file is read into memory first, and readAll closes the caller's stream.
			out.write(readAll(in));
			out.write((LINE + "--" + boundary + "--" + LINE).getBytes("UTF-8"));
			out.close();
			return response(conn);
		} catch (Exception e) {
			return failure(e);
		}
	}

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting waits up to 30 s and each read up to 60 s; a timeout throws, and the
		// exception becomes a failure result.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String response(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// A 404, for example, returns {"ERROR":"Exception: HTTP 404 Not Found",...} without
		// reading the body.
		if (code / 100 != 2) {
			conn.disconnect();
			return failure(new Exception("HTTP " + code + " " + conn.getResponseMessage()));
		}
		String text = new String(readAll(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		return text;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	private static String failure(Exception e) {
		String message = e.getClass().getSimpleName() + ": " + e.getMessage();
		// Both key spellings carry the same text, such as "SocketTimeoutException: ..."; a null
		// message reads as "null".
		return Nson.newObject().setData("ERROR", message).setData("error", message).toJson();
	}
}

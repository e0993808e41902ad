/*
 * Checks that the path names a regular file, then sends it to the API URL as one
 * multipart/form-data POST and reports success only for a 2xx answer. The connection carries the
 * debug properties, the signed-in user's credentials when there are any, a JSON Accept header and
 * a freshly made boundary. The body is streamed straight from the file between the opening part
 * header and the closing delimiter. Each failure is logged and returned as false, and an opened
 * connection is disconnected in the finally block.
 */
package com.mitefen.android.api;

import android.app.Activity;

import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Posts one photo file as multipart/form-data to an upload path of the API (APIConstants.API_RECIPE_PHOTO_FULL). */
public final class Uploader {

	private Uploader() {
	}

	/** True when the server took the file (a 2xx answer). Runs on the calling thread. */
	public static boolean doFileUpload(String filePath, Activity activity, String url) {
		// A null path, a missing file and a directory all return false here, before any connection
		// is opened.
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			DebugLog.LOGE("Upload: no file at " + filePath);
			return false;
		}
		// The boundary is random for each upload with its dashes removed, so it is very unlikely
		// to appear inside the image bytes that sit between its delimiters.
		String boundary = "----MiteFen" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(API.url(url)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(45000);
			Http.setDebugRequestProperties(connection, activity);
			String auth = API.authorization(activity);
			// Without credentials no Authorization header is set, and the request goes out
			// anonymously.
			if (auth != null && auth.length() > 0) {
				connection.setRequestProperty("Authorization", auth);
			}
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
				// Quotes are removed from the file name so it cannot end the quoted filename value
				// early; the part is always labelled image/jpeg, whatever the file holds.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName().replace("\"", "") + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				// The closing delimiter has two trailing dashes; without it the server cannot tell
				// that the multipart body is complete.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			// Reading the response code finishes the exchange; a refusal such as 401 or 413 is
			// logged with the relative url and gives false.
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				DebugLog.LOGE("Upload to " + url + " answered " + status);
				return false;
			}
			return true;
		} catch (IOException e) {
			DebugLog.LOGE("Upload to " + url + " failed: " + e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

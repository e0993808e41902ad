package com.mitefen.android.api;

import android.content.Context;

import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Http;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.util.List;

/**
 * A POST whose values travel in the URL's query string, with the debug headers, sent on the given
 * client (so its cookie store keeps what the answer sets). A path without a host is resolved
 * against the API host.
 */
public class MiteFenPostInURLRequest extends HttpPost {

	private final DefaultHttpClient client;
	private final Context context;

	public MiteFenPostInURLRequest(DefaultHttpClient client, String url, List<NameValuePair> values, Context context) {
		super(API.url(url) + (values == null || values.isEmpty() ? ""
				: (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(values, "UTF-8")));
		this.client = client;
		this.context = context;
		Http.addDebugHeaders(this, context);
	}

	/** Sends the request; the answer (its entity not yet read), or null without one. */
	public HttpResponse getResponseObject() {
		try {
			return client.execute(this);
		} catch (IOException | RuntimeException e) {
			DebugLog.LOGE("POST " + getURI() + " failed: " + e);
			abort();
			return null;
		}
	}
}

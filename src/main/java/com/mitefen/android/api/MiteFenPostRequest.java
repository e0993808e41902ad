package com.mitefen.android.api;

import android.content.Context;

import com.mitefen.android.utilities.DebugLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A POST of a form-encoded body ("a=1&b=2") to a path of the API (or a full URL), with the debug
 * headers; AddAuthentication adds the user's credentials. getResponse sends it.
 */
public class MiteFenPostRequest {

	private final DefaultHttpClient client;
	private final HttpPost request;
	private final Context context;
	private final int expectedStatus;
	private String authorization = "";
	private int status;

	public MiteFenPostRequest(DefaultHttpClient client, String url, String body, Context context, int expectedStatus) {
		this.client = client;
		this.context = context;
		this.expectedStatus = expectedStatus;
		request = new HttpPost(API.url(url));
		StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded; charset=utf-8");
		request.setEntity(entity);
	}

	/** Sends the signed-in user's credentials with the request. */
	public void AddAuthentication(Context context) {
		authorization = API.authorization(context);
	}

	/** The HTTP status of the answer (0 before getResponse, or without an answer). */
	public int getStatusCode() {
		return status;
	}

	/** Sends the request; the answer's body, or null without an answer. */
	public String getResponse() {
		API.Answer a = API.execute(context, client, request, authorization == null ? "" : authorization);
		if (a == null) {
			return null;
		}
		status = a.status;
		if (status != expectedStatus && !a.ok()) {
			DebugLog.LOGE("POST " + request.getURI() + " answered " + status + ": " + a.body);
		}
		return a.body;
	}
}

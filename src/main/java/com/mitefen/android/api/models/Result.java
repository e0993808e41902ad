package com.mitefen.android.api.models;

/**
 * The outcome of a folder call: a status code and the server's message. API sets the code each
 * caller compares (0 or 200 for success, else the HTTP status of the refusal).
 */
public class Result {
	public int StatusCode;
	public String Message;

	public Result() {
	}

	public Result(int statusCode, String message) {
		StatusCode = statusCode;
		Message = message;
	}

	public int getStatusCode() {
		return StatusCode;
	}

	public String getMessage() {
		return Message;
	}
}

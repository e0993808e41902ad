package com.mitefen.android.network.response;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Class that has responsibility of returning a Volley Error
 * that is readable
 */
public class VolleyErrorFactory {

    /**
     * Check if a VolleyError is simple to parse
     * @return readable VolleyError
     */
    public static VolleyError createReadableError(VolleyError error) {
        NetworkResponse errorResponse = error.networkResponse;
        Throwable errorCause = error.getCause();

        // A ServerError or TimeoutError cause carries its own response, which replaces the outer
        // error's response. Any other cause keeps the outer one.
        if (errorCause != null) {
            if (errorCause instanceof ServerError) {
                errorResponse = ((ServerError) errorCause).networkResponse;
            } else if (errorCause instanceof TimeoutError) {
                errorResponse = ((TimeoutError) errorCause).networkResponse;
            }
        }

        // If there's an error response, wrap it in a new VolleyError
        if ((null != errorResponse)) {
            return new VolleyError(errorResponse);
        } else {
            // With no response found anywhere, the original error is returned unchanged, cause
            // included.
            return error;
        }
    }
}

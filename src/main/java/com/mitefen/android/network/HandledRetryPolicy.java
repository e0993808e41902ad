/*
 * Volley retry policy that ends retries early for certain HTTP statuses and otherwise uses the
 * default timeout and backoff. retry throws the error to stop retrying on a 401 response, and on a
 * 408 when the injected handler declines; every other error goes to DefaultRetryPolicy.
 */
package com.mitefen.android.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class HandledRetryPolicy extends DefaultRetryPolicy {
    public interface OnTimeoutHandler {
        boolean shouldRetryOnTimeout();
    }

    public final OnTimeoutHandler onTimeoutHandler;

    public HandledRetryPolicy(final OnTimeoutHandler onTimeoutHandler) {
        // Starts at a 20000 ms timeout, with up to two retries and a 1.5 backoff multiplier, so
        // the second attempt waits 20000 + 30000 = 50000 ms.
        super(20000, 2, 1.5F);

        this.onTimeoutHandler = onTimeoutHandler;
    }

    @Override
    public void retry(final VolleyError error) throws VolleyError {
        // Errors without a response, such as connection failures, skip the status checks and go
        // straight to the default policy.
        if (error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            if (statusCode == 401) {
                // don't retry 401 responses
                throw error;
            }
            else if (statusCode == 408) {
                // The handler is asked once for each 408 and must be non-null by then, since it is
                // dereferenced here.
                if (!onTimeoutHandler.shouldRetryOnTimeout()) {
                    // don't retry timed-out requests unless the handler allows it
                    throw error;
                }
            }
        }
        // Throws once the retry count is used up; otherwise it counts the attempt and grows the
        // timeout.
        super.retry(error);
    }
}

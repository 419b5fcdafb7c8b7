package com.galdatro.network.volley;

import com.android.volley.VolleyError;

/**
 * Receives the body of a RequestHelper call as text, or the error.
 */
public interface ResponseListener {
    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}

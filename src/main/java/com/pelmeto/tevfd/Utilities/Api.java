/*
 * Retrofit GET to the calls endpoint, delivering a CallsResponse asynchronously through the
 * callback.
 */
package com.pelmeto.tevfd.Utilities;

import com.pelmeto.tevfd.ApiObjects.CallsResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface Api {
	@GET("/calls-api")
	void getCalls(Callback<CallsResponse> response);
}

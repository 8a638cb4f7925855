/*
 * Builds a Retrofit client for the Api interface, reading the endpoint afresh on every call to
 * get.
 */
package com.pelmeto.tevfd.Utilities;

import retrofit.RestAdapter;

public class RestClient {
	/**
	 * The system property tevfd.apiRoot, when set, points the app at another server than API_ROOT.
	 */
	public static Api get() {
		return new RestAdapter.Builder()
				.setEndpoint(System.getProperty("tevfd.apiRoot", Constants.API_ROOT))
				.build()
				.create(Api.class);
	}
}

/*
 * Holds a status string and Call entries; the call list starts as an empty ArrayList rather than
 * null.
 */
package com.pelmeto.tevfd.ApiObjects;

import java.util.ArrayList;
import java.util.List;

public class CallsResponse {
	private String status;
	private List<Call> calls = new ArrayList<>();

	public String getStatus() {
		return status;
	}

	public List<Call> getCalls() {
		return calls;
	}
}

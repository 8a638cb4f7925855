/*
 * Holds the shared API root URL as a compile-time string constant.
 */
package com.pelmeto.tevfd.Utilities;

public class Constants {
	public static final String API_ROOT = "https://dispatch.example";
}

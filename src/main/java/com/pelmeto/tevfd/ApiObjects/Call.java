/*
 * Holds one call entry's station, file name and timestamp as strings, set only by the constructor
 * and read through getters.
 */
package com.pelmeto.tevfd.ApiObjects;

public class Call {
	private String station;
	private String filename;
	private String timestamp;

	public Call(String station, String filename, String timestamp) {
		this.station = station;
		this.filename = filename;
		this.timestamp = timestamp;
	}

	public String getStation() {
		return station;
	}

	public String getFilename() {
		return filename;
	}

	public String getTimestamp() {
		return timestamp;
	}
}

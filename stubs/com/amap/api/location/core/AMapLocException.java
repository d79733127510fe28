// Stands in for the AMap location SDK's location error.
package com.amap.api.location.core;

public class AMapLocException extends Exception {
	public AMapLocException(String message) {
		super(message);
	}
}

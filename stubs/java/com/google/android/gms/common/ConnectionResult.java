package com.google.android.gms.common;

/**
 * Stand-in for Play Services' result codes: only the ones the stand-in availability check answers.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}

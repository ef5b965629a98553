// Stand-in for the Garmin Connect IQ companion SDK's ServiceUnavailableException: the Garmin Connect
// app's service cannot be reached.
package com.garmin.android.connectiq.exception;

public class ServiceUnavailableException extends Exception {
}

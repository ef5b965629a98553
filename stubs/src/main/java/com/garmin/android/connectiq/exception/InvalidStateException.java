// Stand-in for the Garmin Connect IQ companion SDK's InvalidStateException: the SDK is used before it is ready.
package com.garmin.android.connectiq.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}

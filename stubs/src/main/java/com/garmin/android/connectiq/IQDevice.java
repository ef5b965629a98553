// Stand-in for the Garmin Connect IQ companion SDK's IQDevice: a watch paired with the Garmin Connect app.
package com.garmin.android.connectiq;

public class IQDevice {
    private final long deviceIdentifier;
    private final String friendlyName;

    public IQDevice(long deviceIdentifier, String friendlyName) {
        this.deviceIdentifier = deviceIdentifier;
        this.friendlyName = friendlyName;
    }

    public long getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public enum IQDeviceStatus {
        NOT_PAIRED, NOT_CONNECTED, CONNECTED, UNKNOWN
    }

    @Override
    public String toString() {
        return friendlyName + " (" + deviceIdentifier + ")";
    }
}

// Stand-in for the Garmin Connect IQ companion SDK's IQDevice: a watch paired with the Garmin Connect app.
// It is a Parcelable, as the Garmin Connect app's service sends and takes it.
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

public class IQDevice implements Parcelable {
    public static final Parcelable.Creator<IQDevice> CREATOR = new Parcelable.Creator<IQDevice>() {
        @Override
        public IQDevice createFromParcel(Parcel in) {
            return new IQDevice(in.readLong(), in.readString());
        }

        @Override
        public IQDevice[] newArray(int size) {
            return new IQDevice[size];
        }
    };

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(deviceIdentifier);
        dest.writeString(friendlyName);
    }

    public enum IQDeviceStatus {
        NOT_PAIRED, NOT_CONNECTED, CONNECTED
    }
}

// Stand-in for the Garmin Connect IQ companion SDK's IQMessage: a message for a watch app as the
// Garmin Connect app's service takes it, the serialized message and the package and broadcast
// action that are told of its delivery.
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

public class IQMessage implements Parcelable {
    public byte[] messageData;
    public String notificationPackage;
    public String notificationAction;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(messageData);
        dest.writeString(notificationPackage);
        dest.writeString(notificationAction);
    }
}

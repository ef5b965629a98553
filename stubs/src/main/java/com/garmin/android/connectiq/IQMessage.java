// Stand-in for the Garmin Connect IQ companion SDK's IQMessage: a message for a watch app as the
// Garmin Connect app's service takes it. Nothing here makes one, so it carries no content.
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

public class IQMessage implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

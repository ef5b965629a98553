// Stand-in for the Garmin Connect IQ companion SDK's IQApp: a Connect IQ watch app named by its id,
// with the install status the Garmin Connect app reports for it. It is a Parcelable, as the Garmin
// Connect app's service takes it.
package com.garmin.android.connectiq;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR, so unlike the SDK's IQApp it cannot be read back from a Parcel.
 */
public class IQApp implements Parcelable {
    private final String applicationId;
    private final IQAppStatus status;

    public IQApp(String applicationId) {
        this(applicationId, IQAppStatus.UNKNOWN);
    }

    IQApp(String applicationId, IQAppStatus status) {
        this.applicationId = applicationId;
        this.status = status;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public IQAppStatus getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(applicationId);
        dest.writeString(status.name());
    }

    public enum IQAppStatus {
        UNKNOWN, INSTALLED
    }
}

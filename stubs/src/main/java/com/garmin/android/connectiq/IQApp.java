// Stand-in for the Garmin Connect IQ companion SDK's IQApp: a Connect IQ watch app named by its id,
// with the install status the Garmin Connect app reports for it.
package com.garmin.android.connectiq;

public class IQApp {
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

    public enum IQAppStatus {
        UNKNOWN, INSTALLED, NOT_INSTALLED
    }

    @Override
    public String toString() {
        return applicationId;
    }
}

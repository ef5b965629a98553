// Stand-in for the Garmin Connect IQ companion SDK's IConnectIQService: the binder interface of the
// Garmin Connect app's Connect IQ service (unnamed.ConnectIqServiceProxy is the app's copy of its
// client side).
package com.garmin.android.apps.connectmobile.connectiq;

import android.os.IInterface;

public interface IConnectIQService extends IInterface {
}

/*
 * Builds, once at class load, a table from ConnectIQ error-status ordinals to the case numbers 1
 * to 3 used in switches; every other status maps to 0.
 */
package unnamed;

import com.garmin.android.connectiq.ConnectIQ;

public abstract class ConnectIqStatusMap {
  public static final int[] $SwitchMap$com$garmin$android$connectiq$ConnectIQ$IQSdkErrorStatus;

  static {
    int[] switchMap = new int[ConnectIQ.IQSdkErrorStatus.values().length];
    // Each entry is guarded on its own, so a constant missing at run time leaves its slot at 0.
    try {
      switchMap[ConnectIQ.IQSdkErrorStatus.GCM_NOT_INSTALLED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      switchMap[ConnectIQ.IQSdkErrorStatus.GCM_UPGRADE_NEEDED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      switchMap[ConnectIQ.IQSdkErrorStatus.SERVICE_ERROR.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    $SwitchMap$com$garmin$android$connectiq$ConnectIQ$IQSdkErrorStatus = switchMap;
  }
}

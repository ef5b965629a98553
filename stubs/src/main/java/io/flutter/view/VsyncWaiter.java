// Stand-in for the Flutter embedding's VsyncWaiter: the display's frame period it keeps, and the
// engine it tells the refresh rate (the repo's RefreshRateListener updates both).
package io.flutter.view;

import io.flutter.embedding.engine.FlutterJNI;

public class VsyncWaiter {
    public long refreshPeriodNanos = -1;
    public FlutterJNI flutterJNI;
}

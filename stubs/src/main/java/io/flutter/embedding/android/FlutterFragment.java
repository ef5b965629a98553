// Stand-in for the Flutter embedding's FlutterFragment: a fragment that shows Flutter UI. It makes
// its FlutterEngine when attached, and passes a back press to Dart's navigator as the embedding's
// NavigationChannel does ("popRoute" on channel flutter/navigation); no Flutter UI is shown.
package io.flutter.embedding.android;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        flutterEngine = new FlutterEngine(context);
    }

    public void onBackPressed() {
        if (flutterEngine == null) {
            Log.w("FlutterFragment", "onBackPressed() invoked before FlutterFragment was attached to an Activity.");
            return;
        }
        new MethodChannel(flutterEngine.getDartExecutor(), "flutter/navigation").invokeMethod("popRoute", null);
    }
}

/*
 * Declares callbacks for attaching to, detaching from and reattaching to a Flutter host activity
 * across configuration changes.
 */
package unnamed;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public interface ActivityAware {
   void onAttachedToActivity(ActivityPluginBinding binding);

   void onDetachedFromActivity();

   void onDetachedFromActivityForConfigChanges();

   void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);
}

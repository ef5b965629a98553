package unnamed;

/**
 * Activity lifecycle callbacks; a config-change detach is followed by the matching reattach.
 */
public interface F0 {
   void onAttachedToActivity(ActivityBinding binding);

   void onDetachedFromActivity();

   void onDetachedFromActivityForConfigChanges();

   void onReattachedToActivityForConfigChanges(ActivityBinding binding);
}

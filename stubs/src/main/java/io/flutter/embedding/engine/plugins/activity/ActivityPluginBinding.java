// Stand-in for the Flutter embedding's ActivityPluginBinding: what a plugin is attached to.
package io.flutter.embedding.engine.plugins.activity;

/**
 * Empty here; Flutter's interface declares getActivity and listener registration.
 */
public interface ActivityPluginBinding {
}

// Stand-in for the Flutter embedding's TextureRegistry, for its OnTrimMemoryListener: told when the system asks to trim memory.
package io.flutter.view;

public interface TextureRegistry {
    interface OnTrimMemoryListener {
        void onTrimMemory(int level);
    }
}

// Stand-in for the Flutter embedding's ScribeChannel (stylus handwriting): the handler it forwards
// the framework's requests to.
package io.flutter.embedding.engine.systemchannels;

public class ScribeChannel {
    public Object handler;
}

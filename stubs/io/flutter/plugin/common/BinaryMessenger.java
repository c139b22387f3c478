// Stand-in for the Flutter engine/embedding (not served by any registry): the in-process
// messenger between the platform side and the Dart side. Messages pass as Java objects, unencoded.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or with null clears) the platform side's handler of the named channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Platform → Dart: a method call on the named channel. */
    void send(String channel, MethodCall call);
}

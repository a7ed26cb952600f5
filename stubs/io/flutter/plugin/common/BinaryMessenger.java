// Stand-in for Flutter's BinaryMessenger. Messages travel as MethodCall objects rather than as
// encoded bytes, since no Dart VM is on the other side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call from the Dart side to the channel's handler; the answer goes to reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}

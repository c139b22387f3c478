// Stand-in for the Flutter engine/embedding (not served by any registry): the standard codec
// (values pass through in process as they are).
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}

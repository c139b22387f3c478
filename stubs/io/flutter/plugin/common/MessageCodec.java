// Stand-in for the Flutter engine/embedding (not served by any registry): the codec type. In
// process the values need no encoding, so it has no members.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}

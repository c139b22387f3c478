// Stand-in for the Flutter engine/embedding (not served by any registry): makes the platform views
// of one view type when the Dart side asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {
    /** In process the creation params need no decoding, so the codec is not kept. */
    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    /** args: the creation params the Dart side gave. */
    public abstract PlatformView create(Context context, int viewId, Object args);
}

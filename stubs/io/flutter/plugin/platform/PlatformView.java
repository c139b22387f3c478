// Stand-in for the Flutter engine/embedding (not served by any registry): an Android view shown
// inside the Flutter UI.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    /** Called when the Dart side disposes the view. */
    void dispose();
}

// Stand-in for the Flutter engine/embedding (not served by any registry): where plugins register
// their platform view factories by view type.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** false when the view type already has a factory. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}

// Stand-in for the Flutter engine/embedding (not served by any registry): the Flutter view of the
// host activity. It is the messenger and the platform view registry, and the Dart side's part is
// played through it: invokeMethod (a Dart call on a channel, answered through a Result),
// setDartListener (receives the platform's invokeMethod calls), createView / disposeView.
package io.flutter.view;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;
import java.util.Map;

public class FlutterView extends FrameLayout implements BinaryMessenger, PlatformViewRegistry {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final SparseArray<PlatformView> views = new SparseArray<>();
    private DartListener dartListener;

    /** The Dart side's receiver of the platform's method calls. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dartListener != null) {
            dartListener.onMethodCall(channel, call);
        }
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Dart → platform: a call on the named channel; a channel without handler is not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** Dart creates a view of a registered type: the factory makes it and it is shown in this view. */
    public PlatformView createView(String viewType, int id, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no factory for view type " + viewType);
        }
        PlatformView view = factory.create(getContext(), id, creationParams);
        views.put(id, view);
        addView(view.getView());
        return view;
    }

    public void disposeView(int id) {
        PlatformView view = views.get(id);
        if (view != null) {
            views.remove(id);
            removeView(view.getView());
            view.dispose();
        }
    }
}

/*
 * Creates a BTRFlutterWebView for each platform view request and acts as the one activity-result
 * and permission-result listener registered with the plugin registrar. It keeps a list of the
 * chrome clients of live views and offers each result to them in insertion order, skipping
 * disposed ones and stopping at the first that returns true.
 */
package com.ixneto.flutter.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class BTRWebViewFactory extends PlatformViewFactory
        implements
        PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener{
    private final BinaryMessenger messenger;
    private final View containerView;
    Activity mActivity;
    /**
     * Filled by BTRFlutterWebView on creation and emptied on dispose; addResultListener keeps
     * entries unique.
     */
    private ArrayList<BTRWebChromeClient> resultListeners = new ArrayList<>();
    BTRWebViewFactory(PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = registrar.messenger();
        this.mActivity = registrar.activity();
        this.containerView = registrar.view();
        // Results reach the factory even before any view exists; the list is then empty and false
        // is returned.
        registrar.addActivityResultListener(this);
        registrar.addRequestPermissionsResultListener(this);
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // Creation arguments from Dart are decoded by StandardMessageCodec and are expected to be
        // a map; they are passed unchanged as the view's params.
        Map<String, Object> params = (Map<String, Object>) args;
        return new BTRFlutterWebView(context, messenger, id, params, containerView, this);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Iterator<BTRWebChromeClient> it = resultListeners.iterator();
        while (it.hasNext()){
            BTRWebChromeClient client = it.next();
            // A disposed client is skipped even while it is still in the list.
            if (client.isDispose()){
                continue;
            }
            // The first client that consumes the result ends the loop, so later clients do not see
            // it.
            if (client.onActivityResult(requestCode, resultCode, intent)){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator<BTRWebChromeClient> it = resultListeners.iterator();
        while (it.hasNext()){
            BTRWebChromeClient client = it.next();
            if (client.isDispose()){
                continue;
            }
            if (client.onRequestPermissionsResult(requestCode, permissions , grantResults)){
                return true;
            }
        }
        return false;
    }

    public void removeResultListener(BTRWebChromeClient resultListener) {
        this.resultListeners.remove(resultListener);
    }

    public void addResultListener(BTRWebChromeClient resultListener) {
        if (!this.resultListeners.contains(resultListener)){
            this.resultListeners.add(resultListener);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }
}

/*
 * Registers the web view factory under the view type "flutter.ixneto.com/webview", which the Dart
 * side must use, then sets up FlutterCookieManager on the same messenger.
 */
package com.ixneto.flutter.webview;

import io.flutter.plugin.common.PluginRegistry;

public class BTRWebViewPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {

        registrar
                .platformViewRegistry()
                .registerViewFactory(
                        "flutter.ixneto.com/webview", new BTRWebViewFactory(registrar));

        FlutterCookieManager.registerWith(registrar.messenger());
    }

}

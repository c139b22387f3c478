package io.flutter.plugins;

import com.ixneto.flutter.mta.MtaPlugin;
import com.ixneto.flutter.save_image.SaveImagePlugin;
import com.ixneto.flutter.update.UpdatePlugin;
import com.ixneto.flutter.webview.BTRWebViewPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's Flutter plugins with the host (what the flutter tool generates for the
 * app's plugin dependencies).
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
    MtaPlugin.registerWith(registry.registrarFor("com.ixneto.flutter.mta.MtaPlugin"));
    SaveImagePlugin.registerWith(registry.registrarFor("com.ixneto.flutter.save_image.SaveImagePlugin"));
    UpdatePlugin.registerWith(registry.registrarFor("com.ixneto.flutter.update.UpdatePlugin"));
    BTRWebViewPlugin.registerWith(registry.registrarFor("com.ixneto.flutter.webview.BTRWebViewPlugin"));
  }
}

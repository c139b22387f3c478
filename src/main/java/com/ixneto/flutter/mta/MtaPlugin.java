/*
 * Connects the Flutter "mta" method channel to the StatService analytics SDK. registerWith binds
 * one handler that holds the app context, and onMethodCall dispatches by method name: start the
 * service with an app key, record a named event, or report the Android release string.
 */
package com.ixneto.flutter.mta;

import android.content.Context;
import android.os.Build;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Properties;

/** MtaPlugin */
public class MtaPlugin implements MethodChannel.MethodCallHandler {

  private static final String CHANNEL_NAME = "mta";
  /**
   * 上下文引用
   */
  private Context ctx;

  public MtaPlugin(Context ctx) {
    this.ctx = ctx;
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
    // One handler instance serves every call on this channel, so ctx stays the registrar's context
    // for the plugin's whole life.
    channel.setMethodCallHandler(new MtaPlugin(registrar.context()));
  }

  /**
   * 注册MTA
   * appkey  Taf平台关联MTA appkey
   * @param call
   * @param result
   */
  private void register(MethodCall call, MethodChannel.Result result) {
    try {
      // A missing appkey argument makes toString throw on null, and the catch below turns that
      // into an MTA error reply rather than an uncaught exception.
      String appKey = call.argument("appkey").toString();
      // Debug logging is switched off before the service starts, so the setting is already in
      // place for its first report.
      StatConfig.setDebugEnable(false);
      StatService.startStatService(ctx, appKey, "3.4.7");
      result.success(true);
    } catch (Exception e) {
      result.error("MTA", "MTA初始化失败", e);
    }
  }


  /**
   * 记录事件埋点
   * @param call
   * @param result
   */
  private void trackEvent(MethodCall call, MethodChannel.Result result) {
    String eventName = call.argument("event").toString();
    // The Properties set is left empty, so only the event name is recorded with the event.
    Properties properties = new Properties();
    StatService.trackCustomKVEvent(ctx, eventName, properties);
    result.success(true);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Unknown method names fall to notImplemented, which the Dart caller receives as a
    // MissingPluginException.
    switch (call.method){
      //注册MTA
      case "register":
        this.register(call,result);
        break;
      case "trackEvent":
       this.trackEvent(call,result);
        break;
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      default:
        result.notImplemented();
    }
  }
}

/*
 * Routes messages from the page to named services and sends their updates back. The constructor
 * links each injected service to this bridge and indexes it by getName. attach turns on JavaScript
 * in the web view and exposes this object as nativeBridge. The WebView calls postMessage off the
 * main thread, while sendUpdate posts each script to the main thread, where the web view must be
 * used.
 */
package com.melleza.bpscatalog.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleza.bpscatalog.debug.log.DpsLog;
import com.melleza.bpscatalog.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Joins the JavaScript API services to a page. The page sends
 * {@code nativeBridge.postMessage('{"service": name, "action": "activate" | "call", "data": {...}}')};
 * an activation answers the service's init JSON. Updates reach the page as
 * {@code window.onNativeUpdate(name, json)}.
 */
@Singleton
public class JsApiBridge {
    public static final String INTERFACE_NAME = "nativeBridge";

    /**
     * Keyed by getName; a later service with the same name replaces an earlier one.
     */
    private final Map<String, JsApiService> _services = new HashMap<String, JsApiService>();
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until attach; an update that runs before then is dropped.
     */
    private WebView _webView;

    @Inject
    public JsApiBridge(AnalyticsApi analyticsApi, AuthenticationApi authenticationApi,
                       ConfigurationApi configurationApi, DeviceApi deviceApi) {
        // Setting _bridge lets each service's sendUpdate reach this bridge; before that, its
        // updates have no effect.
        for (JsApiService service : new JsApiService[] { analyticsApi, authenticationApi, configurationApi, deviceApi }) {
            service._bridge = this;
            _services.put(service.getName(), service);
        }
    }

    public void attach(WebView webView) {
        _webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods marked @JavascriptInterface, here postMessage, are reachable from the page
        // under this name.
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    /**
     * @return the init JSON for an activation, else null
     */
    @JavascriptInterface
    public String postMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // getString throws JSONException when "service" is missing, and that is logged below
            // like any malformed message.
            JsApiService service = _services.get(json.getString("service"));
            if (service == null) {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "No service named %s", json.getString("service"));
                return null;
            }

            // Any action other than "activate" is treated as a call, whatever its value.
            if (json.getString("action").equals("activate")) {
                JSONObject initJson = service.onActivate();
                return initJson == null ? null : initJson.toString();
            }

            // A missing or non-object "data" becomes an empty object, so a service's call always
            // receives a non-null object.
            JSONObject data = json.optJSONObject("data");
            service.call(new JsApiAction(data == null ? new JSONObject() : data));
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Malformed message from javascript");
        }
        return null;
    }

    void sendUpdate(String serviceName, JSONObject json) {
        // quote turns the name into a JavaScript string literal, and the JSON prints as an object
        // literal; for example, window.onNativeUpdate("device", {"a":1});.
        final String script = "window.onNativeUpdate(" + JSONObject.quote(serviceName) + ", " + json + ");";
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when it is queued, so an attach in between still
                // receives the update.
                if (_webView != null)
                    _webView.evaluateJavascript(script, null);
            }
        });
    }
}

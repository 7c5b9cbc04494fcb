// Stand-in for the JsBridge library's BridgeWebView: a WebView that routes JSON messages both ways.
// Page -> app: onPageMessage(json) with {handlerName, data, callbackId} or {responseId, responseData}.
// App -> page: each message is kept in sentMessages and passed to the page's
// WebViewJavascriptBridge._handleMessageFromNative through loadUrl("javascript:...").
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    /**
     * Exists only in this stub: every message sent to the page is kept here so tests can read it
     * back.
     */
    public final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "AndroidBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data);
            if (callBack != null) {
                // Ids here are JAVA_CB_ plus a counter only; JsBridge also appends a thread time
                // value.
                String callbackId = "JAVA_CB_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(message);
    }

    /** The page's script sends each message here (also reachable from the page as AndroidBridge.onPageMessage). */
    @JavascriptInterface
    public void onPageMessage(final String json) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onPageMessage(json));
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) callBack.onCallBack(text(message, "responseData"));
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) return;
        final String callbackId = message.optString("callbackId", null);
        handler.handler(text(message, "data"), data -> {
            if (callbackId == null) return;
            JSONObject response = new JSONObject();
            try {
                send(response.put("responseId", callbackId).put("responseData", data));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }

    private void send(JSONObject message) {
        String json = message.toString();
        // Sent at once in this stub, while JsBridge holds messages in a startup queue until the
        // page has finished loading.
        sentMessages.add(json);
        final String script = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) loadUrl(script);
        else mainHandler.post(() -> loadUrl(script));
    }
}

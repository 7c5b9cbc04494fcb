/*
 * Base adapter for JS bridge handlers. The library calls handler(), which drops the request when
 * data is required but null, logs the payload under the handler's name, and then passes it to the
 * subclass's handleRequest with the same callback.
 */
package com.game.guess.chat;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public abstract class BridgeHandler implements com.github.lzyzsd.jsbridge.BridgeHandler {
    private final String name;
    private final boolean requireData;

    protected BridgeHandler(String name) {
        this(name, true);
    }

    protected BridgeHandler(String name, boolean requireData) {
        this.name = name;
        this.requireData = requireData;
    }

    public String getName() {
        return name;
    }

    /**
     * 子类继承，处理具体逻辑
     */
    public abstract void handleRequest(String data, CallBackFunction function);

    @Override
    public void handler(String data, CallBackFunction function) {
        // With requireData set and null data, the callback function is never invoked. The
        // one-argument constructor turns this check on.
        if (requireData && data == null) {
            AppLogger.warn(name + ", data is Empty");
            return;
        }
        AppLogger.debugWithTag(name, data);

        handleRequest(data, function);
    }
}

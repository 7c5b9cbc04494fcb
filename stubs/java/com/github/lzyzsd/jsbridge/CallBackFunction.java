// Stand-in for the JsBridge library's CallBackFunction: receives the data of a bridge reply.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

/*
 * Event asking for a QR scan from web code, holding the needResult flag and the JsCallback used to
 * return the result.
 */
package com.zalrelin.event;

import cn.pedant.SafeWebViewBridge.JsCallback;

/**
 * web通知扫描二维码消息
 */
public class OpenScanQRCodeEvent {
    public int needResult;//是否需要结果
    public JsCallback jsCallback;//结果返回

    public OpenScanQRCodeEvent(int needResult, JsCallback jsCallback) {
        this.needResult = needResult;
        this.jsCallback = jsCallback;
    }
}

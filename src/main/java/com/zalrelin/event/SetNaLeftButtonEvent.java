/*
 * Bundles a button title with the JsCallback from the web bridge that belongs to it; the
 * constructor assigns both public fields.
 */
package com.zalrelin.event;

import cn.pedant.SafeWebViewBridge.JsCallback;

public class SetNaLeftButtonEvent {
    public String title;
    public JsCallback jsCallback;

    public SetNaLeftButtonEvent(String title, JsCallback jsCallback) {
        this.title = title;
        this.jsCallback = jsCallback;
    }
}

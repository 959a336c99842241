/*
 * Bundles a title, an icon URL and a JsCallback from the web bridge into one public, mutable
 * holder, so all three travel together as a single object.
 */
package com.zalrelin.event;

import cn.pedant.SafeWebViewBridge.JsCallback;

public class SetNavRightButton {
    public String title;
    public String iconURL;
    public JsCallback callback;

    public SetNavRightButton(String title, String iconURL, JsCallback callback) {
        this.title = title;
        this.iconURL = iconURL;
        this.callback = callback;
    }
}

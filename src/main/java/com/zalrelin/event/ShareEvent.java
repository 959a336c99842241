/*
 * Pairs an int type code with a share target string; the constructor assigns both public fields.
 */
package com.zalrelin.event;

public class ShareEvent {

    public int type;
    public String shareTarget;

    public ShareEvent(int type, String shareTarget) {
        this.type = type;
        this.shareTarget = shareTarget;
    }

}

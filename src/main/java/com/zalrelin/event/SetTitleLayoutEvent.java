/*
 * Carries one visibility flag, given at construction and kept in a public field.
 */
package com.zalrelin.event;

public class SetTitleLayoutEvent {
    public boolean visible;

    public SetTitleLayoutEvent(boolean visible) {
        this.visible = visible;
    }
}

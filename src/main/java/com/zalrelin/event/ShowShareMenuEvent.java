/*
 * Wraps a single JSON string, stored as it is without parsing, in a public field.
 */
package com.zalrelin.event;

public class ShowShareMenuEvent {
    public String json;

    public ShowShareMenuEvent(String json) {
        this.json = json;
    }
}

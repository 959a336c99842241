/*
 * Holds a single mutable boolean, isSuccess, given at construction and read straight from the
 * field.
 */
package com.zalrelin.event;

public class GPSUpdateEvent {
    public boolean isSuccess;

    public GPSUpdateEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}

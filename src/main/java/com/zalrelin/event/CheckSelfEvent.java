/*
 * Carries one public flag, isChecking, which the constructor sets and which stays mutable
 * afterwards.
 */
package com.zalrelin.event;

//收到自检事件时用
public class CheckSelfEvent {
    public boolean isChecking = false;

    public CheckSelfEvent(boolean isChecking) {
        this.isChecking = isChecking;
    }

}

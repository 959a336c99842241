/*
 * Event carrying a scanned QR code result string.
 */
package com.zalrelin.event;

/**
 * 发送扫描二维码结果消息
 */
public class ScanQRCodeEvent {

    public String result;
    public ScanQRCodeEvent(String result){
        this.result = result;
    }
}

/*
 * Each instance takes the next id from a shared counter under a class lock. getMsgPacket then
 * builds the header from that id, the tag and the UTF-8 body length on each call. The callback is
 * only stored and returned here.
 */
package com.zalrelin.network.socket;

import com.koushikdutta.async.callback.CompletedCallback;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Socket 数据包: 16 位 ASCII 包头 + UTF-8 JSON 正文.
 * 包头: [0,4) 包序号, [4,9) 含包头的总字节数, [9] '0', [10,16) 命令码 (000001 状态, 000002 GPS).
 * 服务端的回包格式相同, SocketClient 按 [4,9) 读满整包, GPSService 按 [10,16) 分发.
 */
public class Packet {

    private static int sId = 0;

    private final int id;
    private String tag = "000000";
    private String data = "";
    private CompletedCallback callBack;

    public Packet() {
        synchronized (Packet.class) {
            id = ++sId;
        }
    }

    //设置正文
    public void pack(String data) {
        this.data = data == null ? "" : data;
    }

    //设置命令码(6位)
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCallBack(CompletedCallback callBack) {
        this.callBack = callBack;
    }

    public CompletedCallback getCallback() {
        return callBack;
    }

    public int getId() {
        return id;
    }

    //完整的包(包头 + 正文)
    public byte[] getMsgPacket() {
        byte[] body = data.getBytes(Charset.forName("UTF-8"));
        // Example: id 12345, tag 000002 and a 20-byte body give 2345, 00036, 0 and 000002 joined
        // without spaces. The id field wraps at 10000, and the length field holds five digits.
        String head = String.format(Locale.US, "%04d%05d0%s", id % 10000, 16 + body.length, tag);
        byte[] packet = new byte[16 + body.length];
        // Exactly 16 bytes are copied, so the tag must be six ASCII characters.
        System.arraycopy(head.getBytes(Charset.forName("US-ASCII")), 0, packet, 0, 16);
        System.arraycopy(body, 0, packet, 16, body.length);
        return packet;
    }

    //正文, 发送失败时存入异常上报
    public String getPacket() {
        return data;
    }
}

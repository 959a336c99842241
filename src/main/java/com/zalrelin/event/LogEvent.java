/*
 * Event carrying a log category and text; toString renders them as TYPE:content, e.g. GPS with
 * "fix" gives "GPS:fix".
 */
package com.zalrelin.event;

/**
 * 日志Event
 */
public class LogEvent {

    public LogType logType;
    public String content;

    public LogEvent(LogType type, String content) {
        this.logType = type;
        this.content = content;
    }

    @Override
    public String toString() {
        return logType.toString() + ":" + content;
    }

    public enum LogType {
        APP,//app日志
        NET,//网络日志
        GPS,//gps日志
        SCREEN,//屏幕日志
        SOCKET,//socket日志
    }
}

/*
 * Describes one tracked event: its name, whether it is a trigger or a page event, the app version,
 * optional string parameters and timing fields.
 */
package com.zalrelin.entity;

import com.zalrelin.GApp;
import com.zalrelin.utils.Utils;

import java.util.Map;

//打点信息
public class BusinessEventInfo {
    public static final int TRIGGER_EVENT = 0; //触发式事件
    public static final int PAGE_EVENT = 1;// 页面事件
    /**
     * Stays 0 until a caller assigns it.
     */
    public long id = 0;
    public long startTime;
    public long endTime;
    /**
     * Nothing in this class derives durationTime from startTime and endTime. Callers set all
     * three.
     */
    public long durationTime;
    private String eventName = "";
    private int type;
    private String verStr;
    private Map<String, String> map;

    /**
     * Only this constructor reads the running app's version and stamps startTime. The other two
     * leave startTime at 0, and the map constructor also leaves verStr null.
     */
    public BusinessEventInfo(String eventName, int type) {
        this.eventName = eventName;
        this.type = type;
        this.verStr = Utils.getVersionName(GApp.instance());
        this.startTime = System.currentTimeMillis();
    }

    public BusinessEventInfo(String eventName, int type, String verStr) {
        this.eventName = eventName;
        this.type = type;
        this.verStr = verStr;
    }

    public BusinessEventInfo(String eventName, int type, Map<String, String> map) {
        this.eventName = eventName;
        this.type = type;
        this.map = map;
    }

    public String getEventName() {
        return eventName;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return verStr;
    }

    public Map<String, String> getMap() {
        return map;
    }
}

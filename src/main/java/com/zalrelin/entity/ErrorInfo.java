/*
 * Records one client error for reporting: its type, the message, client and server times, the
 * network kind and the app version. The two-argument constructor fills in all context at creation.
 * The no-argument constructor and the setters let a stored record be rebuilt field by field.
 */
package com.zalrelin.entity;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.GApp;
import com.zalrelin.utils.NetworkUtil;
import com.zalrelin.utils.Utils;

//错误信息
public class ErrorInfo {
    /**
     * Stays 0 until setId is called.
     */
    private long id = 0;
    private int type = 0;
    private long clientTime;
    private long serverTime;
    /**
     * Keeps -1 when the network string matches none of the six known values.
     */
    private int netWork = -1; //0 无网络, 1:wifi 2:2g 3:3g 4:4g 5:other
    private String content;
    private String verStr;

    public ErrorInfo() {}

    public ErrorInfo(int type, String content) {
        this.type = type;
        this.clientTime = System.currentTimeMillis();
        // Taken from TimeUtil and stored next to clientTime, so the two clocks can be compared.
        this.serverTime = TimeUtil.getServerTime();
        String typeS = NetworkUtil.getNetworkType(GApp.instance());
        // Each known string maps to the code listed beside netWork, for example "3g" becomes 3.
        if (typeS.equals("unreachable")) {
            netWork = 0;
        } else if (typeS.equals("wifi")) {
            netWork = 1;
        } else if (typeS.equals("2g")) {
            netWork = 2;
        } else if (typeS.equals("3g")) {
            netWork = 3;
        } else if (typeS.equals("4g")) {
            netWork = 4;
        } else if (typeS.equals("other")) {
            netWork = 5;
        }
        // Uses the base app version name, whereas BusinessEventInfo uses getVersionName.
        this.verStr = Utils.getBaseAppVersionName(GApp.instance());
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int errorType) {
        this.type = errorType;
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getNetWork() {
        return netWork;
    }

    public void setNetWork(int netWork) {
        this.netWork = netWork;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVerStr() {
        return verStr;
    }

    public void setVerStr(String verStr) {
        this.verStr = verStr;
    }
}

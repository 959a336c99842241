/*
 * Event-name strings for statistics tags. Interface fields are implicitly public static final, so
 * these are compile-time constants copied into calling classes, and a changed value takes effect
 * only after callers are recompiled. Every value here is distinct as written, so no two names
 * collide.
 */
package com.zalrelin.methods.statistics;

public interface StatisticsEvent {
    String TXDJ = "txdj";//头像点击
    String JJANDJ = "jjandj";//紧急按钮点击
    String WDPBDJ = "wdpbdj";//我的排班点击
    String SGTZDJ = "sgtzdj";
    String JRPBDJ = "jrpbdj";//今日排班点击
    String WDQBDJ = "wdqbdj";
    String XLDTDJ = "xldtdj";//线路地图点击
    String FCDJ = "fcdj";//发车点击
    String FSXQDJ = "fsxqdj";
    String FSTZDJ = "fstzdj";
    String KFDHDJ = "kfdhdj";//客服电话点击
    String QRZDJ = "qrzdj";
    String DFJCDJ = "dfjcdj";
    String JSZXYBDJ = "jszxybdj";
    String ZJZPTJDJ = "zjzptjdj";
    String CYDZJL = "cydzjl";
    String MRDQZD = "mrdqzd";
    String PHBDJ = "phbdj";
    String BCDJ = "bcdj";
    String SCDJ = "scdj";
    String PYC = "pyc";
    String SPDJ = "spdj";
    String YPDJ = "ypdj";
    String JBXXXYBDJ = "jbxxxybdj";
    String ZJZPBCDJ = "zjzpbcdj";
    String CYZGZXYBDJ = "cyzgzxybdj";


    String WX = "wx";//微信分享
    String QQ = "qq";//qq分享
    String QQKJ = "qqkj";//qq空间分享
    String CS = "cs";

    String YWCPBDJ = "ywcpbdj";
    String YHXLDJ = "yhxldj";
    String CKZLDJ = "ckzldj";
    String LTSDJ = "ltsdj";
    String DDZNDJ = "ddzndj";
    String DCTZDJ = "dctzdj";
    String GPSJDZ = "gpsgjdj";
    String CXRZDJ = "cxrzdj";
    String CPDJ = "cpdj";
}

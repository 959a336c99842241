/*
 * Holds an announcement, which fills itself from a JSON object through parse.
 */
package com.zalrelin.entity;

import com.galnero.common.utils.TimeUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class NoticeMsgInfo implements Serializable {
    public long id; //消息id
    public Date startTime; //开始时间
    public Date endTime; //结束时间
    public String content; //内容
    public int announceType = 0;//消息类型
    public String json = "";
    public long lineId;

    /**
     * Fills this object and returns it. The id comes from announce_id, or from id when announce_id
     * is absent. With neither key only json is set and the other fields keep their earlier values.
     * Keys missing from the JSON give 0 for the ints and longs and "" for content.
     */
    public NoticeMsgInfo parse(JSONObject obj) {
        NoticeMsgInfo entity = null;
        this.json = obj.toString();
        try {
            if (obj.has("announce_id")) {
                entity = this;
                entity.id = obj.optLong("announce_id");
            } else if (obj.has("id")) {
                entity = this;
                entity.id = obj.optLong("id");
            } else {
                return this;
            }

            entity.startTime = TimeUtil.converToDate(obj.optString("start_time"), "yyyy-MM-dd HH:mm:ss");
            entity.endTime = TimeUtil.converToDate(obj.optString("end_time"), "yyyy-MM-dd HH:mm:ss");
            entity.content = obj.optString("content");
            entity.announceType = obj.optInt("announce_type");
            entity.lineId = obj.optLong("together_line_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

}

/*
 * Batches locally stored statistics events, uploads them, and clears them once the upload
 * succeeds. saveEventInfo writes to BusinessEventDB. reportData reads the stored list, encodes
 * trigger and page events as pipe-separated strings in two JSON arrays, and hands them to
 * UrlHttpManager with the last event's id. onSuccess passes its token to
 * BusinessEventDB.deleteListByLastId.
 */
package com.zalrelin.methods.statistics;

import com.zalrelin.data.BusinessEventDB;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;

public class BusinessEventHelper implements UrlHttpListener<String> {

    public static BusinessEventHelper in;
    public static BusinessEventHelper getInstance(){
        if(in == null)
            in = new BusinessEventHelper();

        return in;
    }
    /**
     * 保存一个事件信息
     */
    public void saveEventInfo(BusinessEventInfo eventInfo){
        BusinessEventDB.saveEventInfo(eventInfo);
    }

    public void reportData(){
        //先去数据库读取事件列表
        ArrayList<BusinessEventInfo> list = BusinessEventDB.getEventList();
        if(list != null && list.size() > 0){
            JSONArray triggerEventJsonList = new JSONArray();
            JSONArray pageEventJsonList = new JSONArray();

            //遍历事件列表,保存至各自的数组
            for (BusinessEventInfo item : list) {
                // Times are divided by 1000 with integer division, so 1999 becomes 1; types other
                // than the two handled here are skipped.
                if(item.getType() == BusinessEventInfo.TRIGGER_EVENT){
                    //数据结构为Array[String|long]{版本号|事件名字|开始时间}
                    triggerEventJsonList.put(item.getVersion() + "|"
                            + item.getEventName() + "|"
                            + (item.startTime/1000));
                }else if(item.getType() == BusinessEventInfo.PAGE_EVENT){
                    //数据结构为Array[String|long|long|long]{版本号|事件名字|开始时间|结束时间|耗时}
                    pageEventJsonList.put(item.getVersion() + "|"
                            + item.getEventName() + "|"
                            + (item.startTime / 1000) + "|"
                            + (item.endTime / 1000) + "|"
                            + (item.durationTime / 1000));
                }
            }
            //获取最后一个数据的id作为列表的最后id
            long lastId = list.get(list.size()-1).id;
            // Nothing is sent when no event had a handled type; otherwise the id of the last list
            // item, skipped or not, goes out as the last id.
            if(triggerEventJsonList.length() > 0
                    || pageEventJsonList.length() > 0) {
                UrlHttpManager.getInstance().reportData(this,
                        triggerEventJsonList.toString(),
                        pageEventJsonList.toString(), (int) lastId);
            }
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Deletion is keyed on the token, and reportData supplies the last event's id as that
        // value.
        BusinessEventDB.deleteListByLastId(token);
    }

    /**
     * Nothing deletes stored events on failure, so they stay in BusinessEventDB.
     */
    @Override
    public void onFailure(int failureCode, String responseString, int taskId, int token) {

    }
}

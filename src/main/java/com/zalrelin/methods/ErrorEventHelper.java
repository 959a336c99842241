/*
 * Uploads stored error records in batches. saveEventInfo writes records to ErrorEventDB on a new
 * thread. reportData() reads at most 100 records on another thread and sends them only when more
 * than 5 exist. The request carries the last record's id as its token; onSuccess deletes by that
 * id and calls reportData() again, so batches keep going until 5 or fewer remain. onFailure does
 * nothing, which leaves the records stored for a later call.
 */
package com.zalrelin.methods;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnero.common.utils.LogUtil;
import com.zalrelin.data.ErrorEventDB;
import com.zalrelin.entity.ErrorInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *         用来收集错误信息
 */

public class ErrorEventHelper implements UrlHttpListener<String> {

    public static ErrorEventHelper in;

    private static final int MIN_REPORT_NUM = 5;
    private static final int MAX_REPORT_NUM = 100;

    public static ErrorEventHelper getInstance() {
        if (in == null) {
            in = new ErrorEventHelper();
        }
        return in;
    }

    public void saveEventInfo(final ArrayList<ErrorInfo> list) {
        new Thread() {
            @Override
            public void run() {
                ErrorEventDB.saveErrorInfo(list);
            }
        }.start();
    }

    public void reportData() {
        new Thread() {
            @Override
            public void run() {
                List<ErrorInfo> eventList = null;
                eventList = ErrorEventDB.getErrorList(MAX_REPORT_NUM);
                // The threshold is strict: 5 stored records are not sent, 6 are.
                if (eventList != null && eventList.size() > MIN_REPORT_NUM) {
                    reportData(eventList);
                }
            }
        }.start();
    }

    /**
     * Builds one JSON entry per record, turning millisecond times into seconds, e.g. 1500000000123
     * becomes 1500000000. The token passed along is the last list element's id cast to int.
     */
    public void reportData(List<ErrorInfo> eventList) {
        JSONArray errorList = new JSONArray();
        int size = eventList.size();
        for (int i = 0; i < size; i++) {
            ErrorInfo item = eventList.get(i);
            JSONObject errorItem = new JSONObject();
            errorItem.put("type", item.getType());
            errorItem.put("time", item.getClientTime() / 1000);
            errorItem.put("stime", item.getServerTime() / 1000);
            errorItem.put("network", item.getNetWork());
            // When content is not a JSON object, the entry is still sent, just without a "content"
            // key.
            try {
                JSONObject temp = JSONObject.parseObject(item.getContent());
                errorItem.put("content", temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            errorItem.put("version", item.getVerStr());
            errorList.add(errorItem);
        }

        long lastId = eventList.get(eventList.size() - 1).getId();
        if (errorList.size() > 0) {
            LogUtil.show("send-" + errorList.toString());
            UrlHttpManager.getInstance().reportErrorData(this, errorList.toString(), (int) lastId);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // token is the lastId given to reportErrorData, so this deletes the batch that was just
        // accepted.
        ErrorEventDB.deleteListByLastId(token);
        //如果有新的
        reportData();
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {

    }
}

/*
 * Batches stored business events into one upload. saveEventInfo writes a single event to
 * BusinessEventDB on a new thread. reportData reads the stored events, encodes them into two JSON
 * arrays and sends both through UrlHttpManager with this object as listener. The last event's id
 * travels as the token, and onSuccess deletes stored events by that id.
 */
package com.zalrelin.methods;

import com.zalrelin.data.BusinessEventDB;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 事件采集统计
 */
public class BusinessEventHelper implements UrlHttpListener<String> {
	public static BusinessEventHelper in;

	public static BusinessEventHelper getInstance() {
		if (in == null)
			in = new BusinessEventHelper();
		return in;
	}

	public void saveEventInfo(final BusinessEventInfo eventInfo) {
		new Thread() {

			@Override
			public void run() {
				BusinessEventDB.saveEventInfo(eventInfo);
			}

		}.start();
	}

	public void reportData() {
		ArrayList<BusinessEventInfo> eventList = BusinessEventDB
				.getEventList();
		if (eventList != null && eventList.size() > 0) {
			JSONArray triggerEventList = new JSONArray();
			JSONArray pageEventList = new JSONArray();
			for (BusinessEventInfo item : eventList) {
				// Trigger events become version|name|start and page events become
				// version|name|start|end|duration, with every time cut from ms to whole seconds (a
				// 2500 ms duration is sent as 2). Events of any other type are left out, but they
				// still count toward lastId.
				if (item.getType() == BusinessEventInfo.TRIGGER_EVENT)
					triggerEventList.put(item.getVersion() + "|"
							+ item.getEventName() + "|"
							+ (item.startTime / 1000));
				else if (item.getType() == BusinessEventInfo.PAGE_EVENT)
					pageEventList.put(item.getVersion() + "|"
							+ item.getEventName() + "|"
							+ (item.startTime / 1000) + "|"
							+ (item.endTime / 1000) + "|"
							+ (item.durationTime / 1000));
					
			}
			long lastId = eventList.get(eventList.size() - 1).id;
			if (triggerEventList.length() > 0 || pageEventList.length() > 0) {
				UrlHttpManager.getInstance().reportData(this,
						triggerEventList.toString(), pageEventList.toString(),
						(int) lastId);
			}
		}
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		BusinessEventDB.deleteListByLastId(token);
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token) {

	}

}

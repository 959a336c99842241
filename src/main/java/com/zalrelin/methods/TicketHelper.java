/*
 * Uploads the locally stored checked tickets on a background thread, grouped by line and start
 * date into one JSON array. uploadTickets reads the unuploaded list from CheckedTicketDB.
 * reportData builds the payload and sends it through UrlHttpManager with this object as the
 * callback. onSuccess then deletes and flags the stored rows.
 */
package com.zalrelin.methods;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnero.common.utils.TimeUtil;
import com.zalrelin.data.CheckedTicketDB;
import com.zalrelin.entity.CheckedTicketInfo;
import com.zalrelin.network.UrlHttpListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TicketHelper implements UrlHttpListener<String>{

	public static TicketHelper in;

	public static TicketHelper getInstance() {
		if (in == null) {
			in = new TicketHelper();
		}
		return in;
	}

	
	
	private static final int MIN_REPORT_NUM = 5;
	private static final int MAX_REPORT_NUM = 100;

	
	public void uploadTickets(){
		new Thread(){
			public void run() {
				List<CheckedTicketInfo> tempList = CheckedTicketDB.getUnUploadTicketList();
				// Uploads only when more than MIN_REPORT_NUM tickets are waiting, so five waiting
				// tickets send nothing and six send all six.
				if(tempList != null && tempList.size() > MIN_REPORT_NUM){
					try {
						reportData(tempList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}
	

	private void reportData(List<CheckedTicketInfo> ticketsList) throws Exception {
		int numb = ticketsList.size();
		HashMap<String, String> map = new HashMap<String, String>();
		for(int i=0; i< numb; i++){
			CheckedTicketInfo info = ticketsList.get(i);
			
			String key = info.lineId + "," + info.startDate;
			if(map.containsKey(key)){//已存在
				String oldValue = map.get(key);
				map.put(key, oldValue+","+ info.ticketCode);
			}else{
				map.put(key, info.ticketCode);
			}
		}
		JSONArray array = new JSONArray();
		Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, String> entry = iterator.next();		
			String[] keyArray = entry.getKey().split(",");
			// A key that does not split into exactly two parts, such as one whose start date holds
			// a comma, is left out of the payload.
			if(keyArray.length == 2){
				JSONObject lineJsonObj = new JSONObject();
				lineJsonObj.put("tog_line_id", keyArray[0]);
				lineJsonObj.put("start_date", keyArray[1]);
				lineJsonObj.put("ticket_codes", entry.getValue());			
				array.add(lineJsonObj);
			}
				
		}	
		UrlHttpManager.getInstance().uploadCheckedTickets(this, array.toString(), 0);

	}
	
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// A rejected upload keeps the tickets for the next uploadTickets call. An accepted one
		// passes yesterday's date as yyyy-MM-dd to deleteTickets, then marks the stored tickets
		// uploaded.
		if (!resultData.isSuccess()) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar rolls across months and years, so on the first of a month this gives the last
		// day of the previous month.
		calendar.add(Calendar.DAY_OF_YEAR, -1);//回退一天时间
		
		CheckedTicketDB.deleteTickets(TimeUtil.dateFormatToString(calendar.getTime(), "yyyy-MM-dd"), -1);
		CheckedTicketDB.setUploadStatus();
	}

	
	@Override
	public void onFailure(int statusCode, String errMsg, int taskId, int token) {
		
	}
	
}

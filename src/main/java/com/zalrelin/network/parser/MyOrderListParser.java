/*
 * Reads a paged order list from "data": total count, current page index and size, and the orders
 * in "line_list". The static parserList converts each order, and DayLineListParser reuses it. It
 * also calls LineTicketListParser.parserSiteList for each order's sites.
 */
package com.zalrelin.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.entity.MyOrderInfo;
import com.zalrelin.entity.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListParser extends JsonParser {
	public int totalCount;
	public List<MyOrderInfo> orderList;
	public int pageIndex;
	public int pageSize;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
			return;
		}

		totalCount = jsonData.optInt("total_count");
		pageIndex = jsonData.optInt("cur_page_index");
		pageSize = jsonData.optInt("cur_page_size");
		JSONArray  orderListArray = jsonData.optJSONArray("line_list");
		orderList = parserList(orderListArray);

	}



	/**
	 * Always returns a list, which is empty when the array is null. A failure in a nested site
	 * list leaves this method as a JSONException.
	 */
	public static List<MyOrderInfo> parserList(JSONArray orderListArray) throws JSONException {
		MyOrderInfo myOrderInfo;
		List<MyOrderInfo>	orderList = new ArrayList<>();
		if(orderListArray != null) {
			int orderListArraySize = orderListArray.length();
			for (int i = 0 ; i < orderListArraySize ; i++){
				myOrderInfo = new MyOrderInfo();
				JSONObject orderListObject = orderListArray.optJSONObject(i);
				myOrderInfo.togLineId = orderListObject.optLong("tog_line_id",0);
				// A missing start time becomes "00:00:00", so the joined string below always has a
				// time part.
				myOrderInfo.startTime = orderListObject.optString("start_time","00:00:00");
				// The date and time are joined with one space. With "start_date" absent the result
				// is " 00:00:00", because optString gives an empty string.
				myOrderInfo.startTimeStr = orderListObject.optString("start_date") + " " + myOrderInfo.startTime ;
				try{
					// A parse failure is printed and startDate is left unset, while the order is
					// still added.
					myOrderInfo.startDate = TimeUtil.getServerDate(myOrderInfo.startTimeStr);
				}catch (Exception e){
					e.printStackTrace();

				}
				myOrderInfo.carNumber =orderListObject.optString("car_number");
				myOrderInfo.lineCard = orderListObject.optString("line_card");
				myOrderInfo.seatNumber = orderListObject.optString("seat_number");
				myOrderInfo.buyNumber = orderListObject.optString("buy_number");
				myOrderInfo.tripId = orderListObject.optString("trip_id");
				myOrderInfo.togLineName = orderListObject.optString("tog_line_name");
				myOrderInfo.carStatus = orderListObject.optInt("car_status");
				myOrderInfo.ticketColor = orderListObject.optString("ticket_color");
				myOrderInfo.distance = orderListObject.optDouble("distance" , 0.0);
				myOrderInfo.takeTime = orderListObject.optDouble("take_time" , 0.0);
				myOrderInfo.status = orderListObject.optInt("status");
				myOrderInfo.quickPayUrl = orderListObject.optString("quick_pay_url");
				// A missing score becomes -1, so it can be told apart from a real score of 0.
				myOrderInfo.score = orderListObject.optInt("score" , -1);
				JSONArray siteListArr = orderListObject.optJSONArray("site_list");
				myOrderInfo.siteList = LineTicketListParser.parserSiteList(siteListArr);
				JSONObject startSiteObject = orderListObject.optJSONObject("start_site_info");
				// The start and end sites each carry only a name. Each is created only when its
				// object is present, so either can be null.
				if(startSiteObject != null){
					myOrderInfo.startSiteInfo = new SiteInfo();
					myOrderInfo.startSiteInfo.siteName = startSiteObject.optString("name");
				}
				JSONObject endSiteObject = orderListObject.optJSONObject("end_site_info");
				if(endSiteObject != null) {
					myOrderInfo.endSiteInfo = new SiteInfo();
					myOrderInfo.endSiteInfo.siteName = endSiteObject.optString("name");
				}
				orderList.add(myOrderInfo);
			}
		}
		return orderList;
	}


}

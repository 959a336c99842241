/*
 * Reads a day's line list from "data", taking the total count and delegating each entry of
 * "line_list" to MyOrderListParser.parserList. It reads the same item format as MyOrderListParser
 * but not its paging keys.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.MyOrderInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayLineListParser extends JsonParser {
	
	
	public int totalCount;
    public List<MyOrderInfo> orderList;
    /**
     * pageIndex and pageSize are not assigned by this parser and stay 0.
     */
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

        JSONArray  orderListArray = jsonData.optJSONArray("line_list");
		// parserList returns an empty list when "line_list" is absent, so orderList is non-null
		// whenever "data" was present.
		orderList = MyOrderListParser.parserList(orderListArray);

	}
}

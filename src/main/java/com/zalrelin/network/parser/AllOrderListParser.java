/*
 * Reads a paged order list from the reply's "data" object: the total count, and the
 * "scheduling_list" array, which MyOrderListParser turns into MyOrderInfo items.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.MyOrderInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllOrderListParser extends JsonParser{

    /**
     * pageSize and pageIndex are not set by parser and keep their defaults.
     */
    public int pageSize;
    public int pageIndex;
    public int totalCount;
    public List<MyOrderInfo> orderList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                totalCount = jsonObject.optInt("total_count");
                JSONArray orderListArray = jsonObject.optJSONArray("scheduling_list");
                orderList = MyOrderListParser.parserList(orderListArray);
            }
        }
    }
}

/*
 * Turns a ticket-summary reply into the line's total bought tickets, its line id and a per-stop
 * list of buyer counts. parser() walks data, then line_ticket_info, then site_buy_number, and
 * stores the results in public fields that callers read afterwards.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.SiteBuyNumberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineTicketInfoParser extends JsonParser {

    /**
     * -1 means no count was received: it stays -1 when data or line_ticket_info is missing, and
     * optInt also yields -1 when buy_number is absent.
     */
    public int buyNumber = -1; //总票数
    public long lineId;
    public List<SiteBuyNumberInfo> siteBuyNumberList; //当前站点多少票

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                JSONObject orderDetailObj = dataObj.optJSONObject("line_ticket_info");
                if (orderDetailObj != null) {
                    buyNumber = orderDetailObj.optInt("buy_number", -1); //总票数
                    lineId = orderDetailObj.optLong("tog_line_id");

                    JSONArray siteBuyNumberArr = orderDetailObj.optJSONArray("site_buy_number");
                    if (siteBuyNumberArr != null) {
                        int len = siteBuyNumberArr.length();
                        // The list is only created when the array exists, so null means no
                        // site_buy_number field while an empty list means an empty array.
                        siteBuyNumberList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            SiteBuyNumberInfo info = new SiteBuyNumberInfo();
                            // getJSONObject throws when an element is not an object, and that
                            // exception leaves parser() because it declares throws Exception.
                            JSONObject siteBuyNumberObj = siteBuyNumberArr.getJSONObject(i);
                            info.siteId = siteBuyNumberObj.optString("site_id"); //站点 id
                            info.siteName = siteBuyNumberObj.optString("site_name"); //站点名称
                            // The count stays a string, as SiteBuyNumberInfo declares it.
                            info.count = siteBuyNumberObj.optString("count"); //每站购买人数

                            siteBuyNumberList.add(info);
                        }
                    }
                }
            }
        }
    }
}

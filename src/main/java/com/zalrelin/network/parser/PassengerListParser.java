/*
 * Reads a line's booking data into per-stop passengers and paid tickets. It takes the overall buy
 * number, the line id and the start date from "data", then walks "site_list". Stops of type 1 are
 * skipped. A stop whose own buy number is 0 yields one placeholder passenger. Any other stop
 * yields one passenger per "member_list" entry and one ticket per "ticket_list" entry. Each ticket
 * is stamped with the line id, start date and stop. For example, a stop with buy number 2, two
 * members and three tickets adds two passengers and three tickets.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.PassengerInfo;
import com.zalrelin.entity.TicketWithCodeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerListParser extends JsonParser {

    /**
     * Total from "data", separate from each stop's buy number kept on every passenger.
     */
    public int buyNumber;
    /**
     * Both lists are created together, only once "site_list" is present. Otherwise they keep their
     * previous values.
     */
    public ArrayList<PassengerInfo> passengerList;
    public ArrayList<TicketWithCodeInfo> ticketList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject obj = json.optJSONObject("data");
        if (obj == null)
            return;

        // Read before the "site_list" check, so it is set even when the lists are not rebuilt.
        this.buyNumber = obj.optInt("buy_number");

        // These two values are not stored on the parser. They are copied into every ticket built
        // below.
        long togLineId = obj.optLong("tog_line_id");
        String startDate = obj.optString("start_date");

        JSONArray siteJsonArray = obj.optJSONArray("site_list");
        if (siteJsonArray == null)
            return;

        passengerList = new ArrayList<>();
        ticketList = new ArrayList<>();
        JSONObject siteJson;
        long siteId;
        String siteName;
        int siteBuyNumber;
        JSONArray memberJsonArray;
        JSONArray ticketJsonObjArray;
        // Entries that are not JSON objects are skipped instead of stopping the loop.
        for (int i = 0; i < siteJsonArray.length(); i++) {
            siteJson = siteJsonArray.optJSONObject(i);
            if (siteJson == null)
                continue;

            // The id is read as an int and widened into the long field.
            siteId = siteJson.optInt("site_id");
            siteName = siteJson.optString("site_name");
            siteBuyNumber = siteJson.optInt("buy_number");
            // Stops of type 1 contribute neither passengers nor tickets. They are dropped after
            // their fields are read.
            if (siteJson.optInt("type") == 1)
                continue;

            if (siteBuyNumber == 0) {
                // 0代表不记名
                PassengerInfo passengerInfo = new PassengerInfo();
                passengerInfo.siteId = siteId;
                passengerInfo.siteName = siteName;
                passengerInfo.siteBuyNumber = siteBuyNumber;
                passengerList.add(passengerInfo);
            } else {
                // 实名制
                // 会员站内人集合
                memberJsonArray = siteJson.optJSONArray("member_list");
                if (memberJsonArray != null) {
                    JSONObject passengerObj;
                    for (int j = 0; j < memberJsonArray.length(); j++) {
                        passengerObj = memberJsonArray.optJSONObject(j);
                        PassengerInfo passengerInfo = new PassengerInfo();
                        passengerInfo.mobile = passengerObj.optString("mobile");
                        // "count" is this member's own ticket count. The stop total is kept
                        // alongside it in siteBuyNumber.
                        passengerInfo.buyNumber = passengerObj.optInt("count");
                        passengerInfo.siteId = siteId;
                        passengerInfo.siteName = siteName;
                        passengerInfo.siteBuyNumber = siteBuyNumber;
                        passengerList.add(passengerInfo);
                    }
                }

                // 会员站内人已付款订单集合
                ticketJsonObjArray = siteJson.optJSONArray("ticket_list");
                if (ticketJsonObjArray != null) {
                    JSONObject ticketObj;
                    for (int j = 0; j < ticketJsonObjArray.length(); j++) {
                        ticketObj = ticketJsonObjArray.optJSONObject(j);
                        TicketWithCodeInfo ticket = new TicketWithCodeInfo();
                        ticket.lineId = togLineId;
                        ticket.startDate = startDate;
                        ticket.onSiteId = siteId;
                        ticket.onSiteName = siteName;

                        ticket.ticketCode = ticketObj.optString("ticket_code");
                        ticket.userMobile = ticketObj.optString("mobile");
                        ticket.ticketIdentifier = ticketObj.optString("ticket_identifier");
                        // Only an "is_check" of exactly 1 counts as checked. Missing or other
                        // values become false.
                        ticket.isCheck = ticketObj.optInt("is_check") == 1;
                        ticketList.add(ticket);
                    }
                }
            }
        }
    }
}

/*
 * Turns a ticket-list reply into TicketInfo objects, one per entry of data.ticket_list, each
 * tagged with the line id read once from data.tog_line_id. Callers read the public list after
 * parser() returns.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.TicketInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketListParser extends JsonParser {

    public ArrayList<TicketInfo> list;

    public TicketListParser() {
    }

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                // Read at the data level, not per ticket, so every ticket in one reply carries the
                // same line id; optLong gives 0 when it is absent.
                long lineId = dataObject.optLong("tog_line_id");
                JSONArray listObject = dataObject.optJSONArray("ticket_list");
                if (listObject != null) {
                    // list stays null without ticket_list, and a fresh list replaces any earlier
                    // result on each call.
                    list = new ArrayList<TicketInfo>();
                    for (int i = 0; i < listObject.length(); i++) {
                        JSONObject itemJson = listObject.optJSONObject(i);
                        TicketInfo ticketInfo = new TicketInfo();
                        ticketInfo.lineId = lineId;
                        ticketInfo.ticketCode = itemJson.optString("ticket_code");
                        ticketInfo.startDate = itemJson.optString("start_date");
                        ticketInfo.startTime = itemJson.optString("start_time");
                        ticketInfo.onSiteName = itemJson.optString("on_site_name");
                        ticketInfo.offSiteName = itemJson.optString("off_site_name");
                        ticketInfo.ticketColor = itemJson.optString("ticket_color");
                        ticketInfo.carNumber = itemJson.optString("car_number");
                        // optInt yields 0 when is_checked is missing, so an absent flag reads the
                        // same as a server value of 0.
                        int status = itemJson.optInt("is_checked");
                        ticketInfo.checkeStatus = status;
                        list.add(ticketInfo);
                    }
                }
            }
        }
    }
}

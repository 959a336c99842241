/*
 * Turns the user's ride-history reply into trip totals and a list of MyLineInfo, one per object in
 * data.line_list. For each ride parser() copies the flat fields, builds a start Date through
 * TimeUtil.getServerDate from the joined date and time strings, then fills the start stop, end
 * stop and full stop list as SiteInfo objects. Results sit in public fields that callers read
 * after parser() returns.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.MyLineInfo;
import com.zalrelin.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLineListParser extends JsonParser {
    public ArrayList<MyLineInfo> lineList;
    /**
     * Scratch holder reused by the stop-list loop; after parsing it points at the last stop built,
     * and it is overwritten on every call.
     */
    private MyLineInfo.SiteInfo siteInfo;
    public int totalCount;  //乘车总次数
    public int totalDay;   //行程总天数

    public MyLineListParser() {
    }

    @Override
    public void parser(JSONObject jsonObject) throws Exception {
        if (jsonObject != null && !"".equals(jsonObject)) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                totalCount = dataObject.optInt("total_count");
                totalDay =  dataObject.optInt("total_day");
                JSONArray lineListArray = dataObject.optJSONArray("line_list");
                if (lineListArray != null) {
                    // lineList stays null when line_list is absent and is an empty list when the
                    // array is empty; a new list replaces any earlier result.
                    lineList = new ArrayList<MyLineInfo>();
                    for (int i = 0; i < lineListArray.length(); i++) {
                        JSONObject lineListJson = lineListArray.optJSONObject(i);
                        // Elements that are not JSON objects are skipped without adding a ride.
                        if (lineListJson != null) {
                            MyLineInfo myLine = new MyLineInfo();
                            myLine.tripId = lineListJson.optString("trip_id");
                            myLine.togLineId = lineListJson.optLong("tog_line_id");
                            myLine.togLineName = lineListJson.optString("tog_line_name");
                            // Fixed fallback date and time keep the joined string below in
                            // date-time form even when the server omits these keys.
                            myLine.startDate = lineListJson.optString("start_date", "2015-01-01");
                            myLine.startTime = lineListJson.optString("start_time", "00:00:00");
                            myLine.carNumber = lineListJson.optString("car_number");
                            myLine.lineCard = lineListJson.optString("line_card");
                            myLine.seatNumber = lineListJson.optString("seat_number");
                            myLine.buyNumber = lineListJson.optInt("buy_number");
                            myLine.carStatus = lineListJson.optInt("car_status");
                            myLine.ticketColor = lineListJson.optString("ticket_color");
                            myLine.distance = lineListJson.optDouble("distance", 0);
                            myLine.takeTime = lineListJson.optDouble("take_time", 0);
                            // The server's chat group value is stored as the conversation id.
                            myLine.conversationId = lineListJson.optString("chat_group");
                            myLine.status = lineListJson.optInt("status");//乘车状态 0未上车，1已上车，-1结束
                            // Joins date and time with one space, e.g. start_time "07:30:00" gives
                            // "<start_date> 07:30:00", which is the string handed to
                            // getServerDate.
                            StringBuilder sb = new StringBuilder();
                            sb.append(myLine.startDate).append(" ").append(myLine.startTime);
                            Date serverDate = TimeUtil.getServerDate(sb.toString());
                            myLine.startTimeDate = serverDate;


                            JSONObject startSiteInfoJsonObject = lineListJson.optJSONObject("start_site_info");
                            if (startSiteInfoJsonObject != null) {
                                // SiteInfo is a non-static inner class, so a throwaway MyLineInfo
                                // serves as its enclosing instance; it is not myLine.
                                MyLineInfo.SiteInfo startSiteInfo = new MyLineInfo().new SiteInfo();
                                startSiteInfo.siteName = startSiteInfoJsonObject.optString("name");
                                // optDouble without a default returns NaN when the key is missing,
                                // and the value is boxed into the Double field, so absent
                                // coordinates show up as NaN rather than null.
                                startSiteInfo.lng = startSiteInfoJsonObject.optDouble("lng");
                                startSiteInfo.lat = startSiteInfoJsonObject.optDouble("lat");
                                startSiteInfo.type = startSiteInfoJsonObject.optInt("type");
                                startSiteInfo.startTime = startSiteInfoJsonObject.optString("start_time");
                                startSiteInfo.siteId = startSiteInfoJsonObject.optLong("site_id");
                                myLine.startSiteInfo = startSiteInfo;
                            }
                            // startSiteInfo and endSiteInfo remain null when their objects are
                            // absent.
                            JSONObject endSiteInfoJsonObject = lineListJson.optJSONObject("end_site_info");
                            if (endSiteInfoJsonObject != null) {
                                MyLineInfo.SiteInfo endSiteInfo = new MyLineInfo().new SiteInfo();
                                endSiteInfo.siteName = endSiteInfoJsonObject.optString("name");
                                endSiteInfo.lng = endSiteInfoJsonObject.optDouble("lng");
                                endSiteInfo.lat = endSiteInfoJsonObject.optDouble("lat");
                                endSiteInfo.type = endSiteInfoJsonObject.optInt("type");
                                endSiteInfo.startTime = endSiteInfoJsonObject.optString("start_time");
                                endSiteInfo.siteId = endSiteInfoJsonObject.optLong("site_id");
                                myLine.endSiteInfo = endSiteInfo;
                            }
                            JSONArray siteListArray = lineListJson.optJSONArray("site_list");
                            if (siteListArray != null) {
                                // Each stop gets a fresh SiteInfo, so the list holds distinct
                                // objects even though they pass through the shared siteInfo field.
                                ArrayList<MyLineInfo.SiteInfo> siteInfoList = new ArrayList<>();
                                int siteListLen = siteListArray.length();
                                for (int j = 0; j < siteListLen; j++) {
                                    siteInfo = new MyLineInfo().new SiteInfo();
                                    JSONObject siteListJson = siteListArray.optJSONObject(j);
                                    siteInfo.siteName = siteListJson.optString("name");
                                    siteInfo.lat = siteListJson.optDouble("lat");
                                    siteInfo.lng = siteListJson.optDouble("lng");
                                    siteInfo.type = siteListJson.optInt("type");
                                    siteInfo.startTime = siteListJson.optString("start_time");
                                    siteInfo.siteId = siteListJson.optLong("site_id");
                                    siteInfoList.add(siteInfo);
                                }
                                myLine.siteList = siteInfoList;
                            }
                            lineList.add(myLine);
                        }
                    }
                }
            }
        }
    }
}

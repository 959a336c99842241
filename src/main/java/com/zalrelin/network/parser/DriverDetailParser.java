/*
 * Builds a DriverInfo from the "data" object, copying profile, licence, certificate and rating
 * values as strings. It then splits the comma-separated "refuse_item" string into a list.
 * driverInfo stays null when the response or "data" is missing, and is otherwise replaced by a
 * fresh object on each call.
 */
package com.zalrelin.network.parser;

import android.text.TextUtils;

import com.zalrelin.entity.DriverInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class DriverDetailParser extends JsonParser{
	
	public DriverInfo driverInfo;
	
	@Override
	public void parser(JSONObject json) throws Exception {

		if(json == null || "".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData == null){
            return;
        }
		
		
		
		 // A new object is created here, after the checks, so a response without "data" keeps any
		 // earlier driverInfo.
		 driverInfo = new DriverInfo();

		 driverInfo.name = jsonData.optString("name");
		 driverInfo.sex = jsonData.optString("sex");
		 // Trip count and average score fall back to "0" when absent. The other string fields fall
		 // back to an empty string.
		 driverInfo.tripNumber = jsonData.optString("trip_number", "0");
		 driverInfo.tripAvgScore = jsonData.optString("trip_avg_score", "0");
		 driverInfo.logo = jsonData.optString("logo");
		 driverInfo.card = jsonData.optString("card");
		 driverInfo.permitType = jsonData.optString("permit_type");
		 driverInfo.permit = jsonData.optString("permit");
		 driverInfo.permitStartDate = jsonData.optString("permit_start_date");
		 driverInfo.permitEndDate = jsonData.optString("permit_end_date");
		 driverInfo.permitDate = jsonData.optString("permit_date");
		 driverInfo.certificate = jsonData.optString("certificate");
		 driverInfo.status = jsonData.optString("status");
		 driverInfo.certificateStartDate = jsonData.optString("certificate_start_date");
		 driverInfo.certificateEndDate = jsonData.optString("certificate_end_date");
		 driverInfo.certificateDate = jsonData.optString("certificate_date");
		 driverInfo.remark = jsonData.optString("remark");
		 driverInfo.paperwork = jsonData.optString("paperwork");
		 driverInfo.cardPicUrl = jsonData.optString("card_pic_url");
		 driverInfo.permitPicUrl = jsonData.optString("permit_pic_url");
		 driverInfo.certificatePicUrl = jsonData.optString("certificate_pic_url");
		 driverInfo.workStatus = jsonData.optString("work_status");
		 driverInfo.totalAvgScore = jsonData.optString("total_avg_score");
		 driverInfo.monthTripCount = jsonData.optString("month_trip_count");
		 driverInfo.rank = jsonData.optString("rank");
		 driverInfo.companyName = jsonData.optString("company_name");

		String refuseItemStr = jsonData.optString("refuse_item");

		ArrayList<String> refuseItemList = new ArrayList<>();

		// Empty or absent input leaves the list empty, so refuseItem is never null once driverInfo
		// exists.
		if(!TextUtils.isEmpty(refuseItemStr)){
			if(refuseItemStr.contains(",")){
				// For "a,b" this gives ["a","b"]. String.split drops trailing empty pieces, so
				// "a,b," also gives two items, while ",a" keeps a leading empty item.
				String[] refuseArr = refuseItemStr.split(",");
				for (String str : refuseArr){
					refuseItemList.add(str);
				}
			} else {
				refuseItemList.add(refuseItemStr);
			}
		}

		driverInfo.refuseItem = refuseItemList;

	}

}

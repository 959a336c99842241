/*
 * Builds the list of price items found at "data"."item_list", copying the label, name and unit of
 * each entry into a CarRentalPriceItemInfo.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.CarRentalPriceItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarRentalFinalItemParser extends JsonParser {
    public List<CarRentalPriceItemInfo> itemList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray itemListArray = jsonObject.optJSONArray("item_list");
                if (itemListArray != null && itemListArray.length() > 0) {
                    // itemList stays null when "data" or "item_list" is missing or the array is
                    // empty, so callers must check for null rather than for an empty list.
                    itemList = new ArrayList<CarRentalPriceItemInfo>();
                    for (int i = 0; i < itemListArray.length(); i++) {
                        CarRentalPriceItemInfo item = new CarRentalPriceItemInfo();
                        // getJSONObject throws if an entry is not an object; when run from
                        // UrlHttpUtils.send, that turns the reply into NET_DATA_PARSE_ERROR.
                        JSONObject itemJSONObject = itemListArray.getJSONObject(i);
                        item.label = itemJSONObject.optString("label");
                        item.name = itemJSONObject.optString("name");
                        item.unit = itemJSONObject.optString("unit");
                        itemList.add(item);
                    }
                }
            }
        }
    }
}

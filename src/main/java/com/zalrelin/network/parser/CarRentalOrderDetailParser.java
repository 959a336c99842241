/*
 * Parses one rental order from "data", using the same field mapping that CarRentalOrderListParser
 * applies to each list entry.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.CarRentalOrderInfo;

import org.json.JSONObject;

public class CarRentalOrderDetailParser extends JsonParser {

    /**
     * Stays null when the reply has no "data" object.
     */
    public CarRentalOrderInfo carRentalOrderInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject dataJsonObject = json.optJSONObject("data");
            if (dataJsonObject != null) {
                carRentalOrderInfo = CarRentalOrderListParser.parserCarRentalOrder(dataJsonObject);
            }
        }
    }
}

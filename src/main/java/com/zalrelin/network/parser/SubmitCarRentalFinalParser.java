/*
 * Takes the payment URL from the "data" object of a final-payment response for a car rental. It is
 * stored in payUrl.
 */
package com.zalrelin.network.parser;

import java.io.Serializable;

import org.json.JSONObject;

public class SubmitCarRentalFinalParser extends JsonParser implements Serializable {

    public String payUrl;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject dataObj = json.optJSONObject("data");
        // When "data" is absent, payUrl keeps its earlier value. A missing "pay_url" gives an
        // empty string.
        if(dataObj != null) {
            payUrl =dataObj.optString("pay_url");
        }
    }

}

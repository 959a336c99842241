/*
 * Turns the "data" part of a reply into a list of CarRentalOrderInfo objects plus a total count.
 * parser walks "order_list" and hands each entry to parserCarRentalOrder, which
 * CarRentalOrderDetailParser also uses for a single order. That method copies the flat fields
 * first, then the optional invoice and the scheduling, car price, amount and final amount arrays
 * into nested objects. Missing fields take the org.json defaults of "" and 0, except the five ints
 * read with a default of -1.
 */
package com.zalrelin.network.parser;

import com.zalrelin.entity.CarRentalOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarRentalOrderListParser extends JsonParser {

    /**
     * Null until parser sees a "data" object; after that it is a list, empty if "order_list" is
     * missing.
     */
    public List<CarRentalOrderInfo> carRentalOrderList;
    /**
     * Read from "total_count" with a default of 0. It is not derived from the list, so it may
     * differ from the list's size.
     */
    public int totalCount;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject dataJsonObject = json.optJSONObject("data");
            if (dataJsonObject != null) {
                carRentalOrderList = new ArrayList<CarRentalOrderInfo>();
                totalCount = dataJsonObject.optInt("total_count");
                JSONArray orderListJsonArray = dataJsonObject.optJSONArray("order_list");
                if (orderListJsonArray != null) {
                    for (int i = 0; i < orderListJsonArray.length(); i++) {
                        // getJSONObject throws JSONException when an entry is not an object. The
                        // exception reaches the caller and leaves the orders read so far in the
                        // list.
                        CarRentalOrderInfo carRentalOrderInfo = parserCarRentalOrder(orderListJsonArray.getJSONObject(i));
                        carRentalOrderList.add(carRentalOrderInfo);
                    }
                }
            }
        }
    }

    /**
     * Public and static so a single order object can be parsed outside a list reply. Fields are
     * read by name only, so unknown keys are ignored and missing ones take the defaults of
     * optString and optInt.
     */
    public static CarRentalOrderInfo parserCarRentalOrder(JSONObject orderJsonObject) throws JSONException {
        CarRentalOrderInfo carRentalOrderInfo = new CarRentalOrderInfo();
        carRentalOrderInfo.orderId = orderJsonObject.optString("order_id");
        // A default of -1 lets a missing trip_type, status or display_status be told apart from a
        // real 0.
        carRentalOrderInfo.tripType = orderJsonObject.optInt("trip_type", -1);
        carRentalOrderInfo.status = orderJsonObject.optInt("status", -1);
        carRentalOrderInfo.displayStatus = orderJsonObject.optInt("display_status", -1);
        carRentalOrderInfo.statusName = orderJsonObject.optString("status_name");
        carRentalOrderInfo.startTime = orderJsonObject.optString("start_time");
        carRentalOrderInfo.endTime = orderJsonObject.optString("end_time");
        carRentalOrderInfo.startCityCode = orderJsonObject.optString("start_city_code");
        carRentalOrderInfo.startLat = orderJsonObject.optString("start_lat");
        carRentalOrderInfo.startLng = orderJsonObject.optString("start_lng");
        carRentalOrderInfo.startPlaceDetail = orderJsonObject.optString("start_place_detail");
        carRentalOrderInfo.endCityCode = orderJsonObject.optString("end_city_code");
        carRentalOrderInfo.endLat = orderJsonObject.optString("end_lat");
        carRentalOrderInfo.endLng = orderJsonObject.optString("end_lng");
        carRentalOrderInfo.endPlaceDetail = orderJsonObject.optString("end_place_detail");
        carRentalOrderInfo.passengerCount = orderJsonObject.optString("passenger_count");
        carRentalOrderInfo.carCount = orderJsonObject.optString("car_count");
        carRentalOrderInfo.userComments = orderJsonObject.optString("user_comments");
        carRentalOrderInfo.contactMobile = orderJsonObject.optString("contact_mobile");
        carRentalOrderInfo.contactName = orderJsonObject.optString("contact_name");
        carRentalOrderInfo.createTime = orderJsonObject.optString("create_time");
        carRentalOrderInfo.remark = orderJsonObject.optString("remark");
        carRentalOrderInfo.payEndTime = orderJsonObject.optString("pay_end_time");
        carRentalOrderInfo.advancePayTime = orderJsonObject.optString("advance_pay_time");
        carRentalOrderInfo.finalPayTime = orderJsonObject.optString("final_pay_time");
        // Amounts use optInt, so a missing one reads as 0 and a numeric string such as "12" is
        // converted to 12.
        carRentalOrderInfo.amount = orderJsonObject.optInt("amount");
        carRentalOrderInfo.totalAmount = orderJsonObject.optInt("total_amount");
        carRentalOrderInfo.advanceRealAmount = orderJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.finalAmount = orderJsonObject.optInt("final_amount");
        // refund_status also defaults to -1, unlike the other ints in this block.
        carRentalOrderInfo.refundStatus = orderJsonObject.optInt("refund_status", -1);
        carRentalOrderInfo.refundTotalAmount = orderJsonObject.optInt("refund_total_amount");
        carRentalOrderInfo.advanceRealAmount = orderJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.lastRefundTime = orderJsonObject.optString("last_refund_time");
        carRentalOrderInfo.closeTime = orderJsonObject.optString("close_time");
        carRentalOrderInfo.couponUseAmount = orderJsonObject.optInt("coupon_use_amount");
        carRentalOrderInfo.advanceRealAmount = orderJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.advanceAmount = orderJsonObject.optInt("advance_amount");
        carRentalOrderInfo.distance = orderJsonObject.optInt("distance");
        // invoice stays null when the order has no invoice object.
        JSONObject invoiceObject = orderJsonObject.optJSONObject("invoice");
        if (invoiceObject != null) {
            // The nested types are inner classes, so each needs an enclosing CarRentalOrderInfo. A
            // fresh one is made for that, separate from the order being filled.
            CarRentalOrderInfo.CarRentalInvoice invoice = new CarRentalOrderInfo().new CarRentalInvoice();
            invoice.invoiceTitle = invoiceObject.optString("invoice_title");
            invoice.province = invoiceObject.optString("province");
            invoice.city = invoiceObject.optString("city");
            invoice.area = invoiceObject.optString("area");
            invoice.address = invoiceObject.optString("address");
            carRentalOrderInfo.invoice = invoice;
        }
        // Each array below is optional: when absent, the matching list stays null; when present
        // but empty, it becomes an empty list.
        JSONArray schedulingListArray = orderJsonObject.optJSONArray("scheduling_list");
        if (schedulingListArray != null) {
            List<CarRentalOrderInfo.CarRentalScheduling> carRentalSchedulingList = new ArrayList<CarRentalOrderInfo.CarRentalScheduling>();
            for (int j = 0; j < schedulingListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalScheduling carRentalScheduling = new CarRentalOrderInfo().new CarRentalScheduling();
                // Entries must be JSON objects; getJSONObject throws otherwise, which is why this
                // method declares JSONException.
                JSONObject schedulingObject = schedulingListArray.getJSONObject(j);
                carRentalScheduling.carName = schedulingObject.optString("car_name");
                carRentalScheduling.carNo = schedulingObject.optString("car_no");
                carRentalScheduling.driverName = schedulingObject.optString("driver_name");
                carRentalScheduling.mobile = schedulingObject.optString("mobile");
                // role defaults to -1 when missing, so an absent role is not read as 0.
                carRentalScheduling.role = schedulingObject.optInt("role", -1);
                carRentalSchedulingList.add(carRentalScheduling);
            }
            carRentalOrderInfo.schedulingList = carRentalSchedulingList;
        }
        // Each price entry keeps both a numeric amount and its display text, such as
        // starting_amount with starting_amount_desc; id, seats and num are kept as strings.
        JSONArray carPriceDetailListArray = orderJsonObject.optJSONArray("car_price_detail");
        if (carPriceDetailListArray != null) {
            List<CarRentalOrderInfo.CarRentalCarPriceDetail> carPriceDetailList = new ArrayList<CarRentalOrderInfo.CarRentalCarPriceDetail>();
            for (int j = 0; j < carPriceDetailListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalCarPriceDetail carPriceDetail = new CarRentalOrderInfo().new CarRentalCarPriceDetail();
                JSONObject carPriceDetailObject = carPriceDetailListArray.getJSONObject(j);
                carPriceDetail.id = carPriceDetailObject.optString("id");
                carPriceDetail.name = carPriceDetailObject.optString("name");
                carPriceDetail.seats = carPriceDetailObject.optString("seats");
                carPriceDetail.num = carPriceDetailObject.optString("num");
                carPriceDetail.packageAmount = carPriceDetailObject.optInt("package_amount");
                carPriceDetail.packageAmountDesc = carPriceDetailObject.optString("package_amount_desc");
                carPriceDetail.startingAmount = carPriceDetailObject.optInt("starting_amount");
                carPriceDetail.startingAmountDesc = carPriceDetailObject.optString("starting_amount_desc");
                carPriceDetail.overtravelAmount = carPriceDetailObject.optInt("overtravel_amount");
                carPriceDetail.overtravelAmountDesc = carPriceDetailObject.optString("overtravel_amount_desc");
                carPriceDetail.amount = carPriceDetailObject.optInt("amount");
                carPriceDetail.amountDesc = carPriceDetailObject.optString("amount_desc");
                carPriceDetailList.add(carPriceDetail);
            }
            carRentalOrderInfo.carPriceDetail = carPriceDetailList;
        }
        // amount_detail entries also carry an int type, while final_amount_detail entries below
        // have only name, desc and amount.
        JSONArray amountDetailListArray = orderJsonObject.optJSONArray("amount_detail");
        if (amountDetailListArray != null) {
            List<CarRentalOrderInfo.CarRentalAmountDetail> amountDetailList = new ArrayList<CarRentalOrderInfo.CarRentalAmountDetail>();
            for (int j = 0; j < amountDetailListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalAmountDetail amountDetail = new CarRentalOrderInfo().new CarRentalAmountDetail();
                JSONObject amountDetailObject = amountDetailListArray.getJSONObject(j);
                amountDetail.type = amountDetailObject.optInt("type");
                amountDetail.name = amountDetailObject.optString("name");
                amountDetail.desc = amountDetailObject.optString("desc");
                amountDetail.amount = amountDetailObject.optInt("amount");
                amountDetailList.add(amountDetail);
            }
            carRentalOrderInfo.amountDetail = amountDetailList;
        }
        JSONArray finalAmountDetailListArray = orderJsonObject.optJSONArray("final_amount_detail");
        if (finalAmountDetailListArray != null) {
            List<CarRentalOrderInfo.CarRentalFinalAmountDetail> finalAmountDetailList = new ArrayList<CarRentalOrderInfo.CarRentalFinalAmountDetail>();
            for (int j = 0; j < finalAmountDetailListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalFinalAmountDetail finalAmountDetail = new CarRentalOrderInfo().new CarRentalFinalAmountDetail();
                JSONObject finalAmountDetailObject = finalAmountDetailListArray.getJSONObject(j);
                finalAmountDetail.desc = finalAmountDetailObject.optString("desc");
                finalAmountDetail.amount = finalAmountDetailObject.optInt("amount");
                finalAmountDetail.name = finalAmountDetailObject.optString("name");
                finalAmountDetailList.add(finalAmountDetail);
            }
            carRentalOrderInfo.finalAmountDetail = finalAmountDetailList;
        }
        // A new object is built on every call; the input JSON is only read, never changed.
        return carRentalOrderInfo;

    }


}

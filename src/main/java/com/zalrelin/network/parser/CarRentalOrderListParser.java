package com.zalrelin.network.parser;

import com.zalrelin.entity.CarRentalOrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarRentalOrderListParser extends JsonParser {

    public List<CarRentalOrderInfo> carRentalOrderList;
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
                        CarRentalOrderInfo carRentalOrderInfo = parserCarRentalOrder(orderListJsonArray.getJSONObject(i));
                        carRentalOrderList.add(carRentalOrderInfo);
                    }
                }
            }
        }
    }

    public static CarRentalOrderInfo parserCarRentalOrder(JSONObject orderListJsonObject) throws JSONException {
        CarRentalOrderInfo carRentalOrderInfo = new CarRentalOrderInfo();
        carRentalOrderInfo.orderId = orderListJsonObject.optString("order_id");
        carRentalOrderInfo.tripType = orderListJsonObject.optInt("trip_type", -1);
        carRentalOrderInfo.status = orderListJsonObject.optInt("status", -1);
        carRentalOrderInfo.displayStatus = orderListJsonObject.optInt("display_status", -1);
        carRentalOrderInfo.statusName = orderListJsonObject.optString("status_name");
        carRentalOrderInfo.startTime = orderListJsonObject.optString("start_time");
        carRentalOrderInfo.endTime = orderListJsonObject.optString("end_time");
        carRentalOrderInfo.startCityCode = orderListJsonObject.optString("start_city_code");
        carRentalOrderInfo.startLat = orderListJsonObject.optString("start_lat");
        carRentalOrderInfo.startLng = orderListJsonObject.optString("start_lng");
        carRentalOrderInfo.startPlaceDetail = orderListJsonObject.optString("start_place_detail");
        carRentalOrderInfo.endCityCode = orderListJsonObject.optString("end_city_code");
        carRentalOrderInfo.endLat = orderListJsonObject.optString("end_lat");
        carRentalOrderInfo.endLng = orderListJsonObject.optString("end_lng");
        carRentalOrderInfo.endPlaceDetail = orderListJsonObject.optString("end_place_detail");
        carRentalOrderInfo.passengerCount = orderListJsonObject.optString("passenger_count");
        carRentalOrderInfo.carCount = orderListJsonObject.optString("car_count");
        carRentalOrderInfo.userComments = orderListJsonObject.optString("user_comments");
        carRentalOrderInfo.contactMobile = orderListJsonObject.optString("contact_mobile");
        carRentalOrderInfo.contactName = orderListJsonObject.optString("contact_name");
        carRentalOrderInfo.createTime = orderListJsonObject.optString("create_time");
        carRentalOrderInfo.remark = orderListJsonObject.optString("remark");
        carRentalOrderInfo.payEndTime = orderListJsonObject.optString("pay_end_time");
        carRentalOrderInfo.advancePayTime = orderListJsonObject.optString("advance_pay_time");
        carRentalOrderInfo.finalPayTime = orderListJsonObject.optString("final_pay_time");
        carRentalOrderInfo.amount = orderListJsonObject.optInt("amount");
        carRentalOrderInfo.totalAmount = orderListJsonObject.optInt("total_amount");
        carRentalOrderInfo.advanceRealAmount = orderListJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.finalAmount = orderListJsonObject.optInt("final_amount");
        carRentalOrderInfo.refundStatus = orderListJsonObject.optInt("refund_status", -1);
        carRentalOrderInfo.refundTotalAmount = orderListJsonObject.optInt("refund_total_amount");
        carRentalOrderInfo.advanceRealAmount = orderListJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.lastRefundTime = orderListJsonObject.optString("last_refund_time");
        carRentalOrderInfo.closeTime = orderListJsonObject.optString("close_time");
        carRentalOrderInfo.couponUseAmount = orderListJsonObject.optInt("coupon_use_amount");
        carRentalOrderInfo.advanceRealAmount = orderListJsonObject.optInt("advance_real_amount");
        carRentalOrderInfo.advanceAmount = orderListJsonObject.optInt("advance_amount");
        carRentalOrderInfo.distance = orderListJsonObject.optInt("distance");
        JSONObject invoiceObject = orderListJsonObject.optJSONObject("invoice");
        if (invoiceObject != null) {
            CarRentalOrderInfo.CarRentalInvoice invoice = new CarRentalOrderInfo().new CarRentalInvoice();
            invoice.invoiceTitle = invoiceObject.optString("invoice_title");
            invoice.province = invoiceObject.optString("province");
            invoice.city = invoiceObject.optString("city");
            invoice.area = invoiceObject.optString("area");
            invoice.address = invoiceObject.optString("address");
            carRentalOrderInfo.invoice = invoice;
        }
        JSONArray schedulingListArray = orderListJsonObject.optJSONArray("scheduling_list");
        if (schedulingListArray != null) {
            List<CarRentalOrderInfo.CarRentalScheduling> carRentalSchedulingList = new ArrayList<CarRentalOrderInfo.CarRentalScheduling>();
            for (int j = 0; j < schedulingListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalScheduling carRentalScheduling = new CarRentalOrderInfo().new CarRentalScheduling();
                JSONObject schedulingObject = schedulingListArray.getJSONObject(j);
                carRentalScheduling.carName = schedulingObject.optString("car_name");
                carRentalScheduling.carNo = schedulingObject.optString("car_no");
                carRentalScheduling.driverName = schedulingObject.optString("driver_name");
                carRentalScheduling.mobile = schedulingObject.optString("mobile");
                carRentalScheduling.role = schedulingObject.optInt("role", -1);
                carRentalSchedulingList.add(carRentalScheduling);
            }
            carRentalOrderInfo.schedulingList = carRentalSchedulingList;
        }
        JSONArray carPriceDetailListArray = orderListJsonObject.optJSONArray("car_price_detail");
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
        JSONArray amountDetailListArray = orderListJsonObject.optJSONArray("amount_detail");
        if (amountDetailListArray != null) {
            List<CarRentalOrderInfo.CarRentalAmountDetail> amountDetailList = new ArrayList<CarRentalOrderInfo.CarRentalAmountDetail>();
            for (int j = 0; j < amountDetailListArray.length(); j++) {
                CarRentalOrderInfo.CarRentalAmountDetail carPriceDetail = new CarRentalOrderInfo().new CarRentalAmountDetail();
                JSONObject amountDetailObject = amountDetailListArray.getJSONObject(j);
                carPriceDetail.type = amountDetailObject.optInt("type");
                carPriceDetail.name = amountDetailObject.optString("name");
                carPriceDetail.desc = amountDetailObject.optString("desc");
                carPriceDetail.amount = amountDetailObject.optInt("amount");
                amountDetailList.add(carPriceDetail);
            }
            carRentalOrderInfo.amountDetail = amountDetailList;
        }
        JSONArray finalAmountDetailListArray = orderListJsonObject.optJSONArray("final_amount_detail");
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
        return carRentalOrderInfo;

    }


}

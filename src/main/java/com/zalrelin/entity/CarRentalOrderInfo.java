/*
 * Holds a charter order: route endpoints, requested cars with their prices, contact details,
 * status, trip type, amounts paid and due, driver scheduling, refund data and invoice. Status and
 * trip type are ints, with their values named by the constants below. The nested detail classes
 * are inner rather than static, so each instance is tied to an outer order and serializing one
 * also writes that order. All of them implement Serializable, so a whole order can be serialized.
 */
package com.zalrelin.entity;

import java.io.Serializable;
import java.util.List;

public class CarRentalOrderInfo implements Serializable {
    /**
     * Codes 1 to 8 for an order's state. Cancellation has three separate codes, 4, 6 and 7, so a
     * check for "cancelled" must test all three.
     */
    public static final int CHARTERED_STATUS_WAIT_AUDIT = 1;//待确定
    public static final int CHARTERED_STATUS_AUDIT_PASS = 2;//已确认
    public static final int CHARTERED_STATUS_AUDIT_NOT_PASS = 3;//被拒绝
    public static final int CHARTERED_STATUS_USER_CANCEL = 4; //用户确认前取消
    public static final int CHARTERED_STATUS_PUTAWAY = 5;//上架
    public static final int CHARTERED_STATUS_SYSTEM_CANCEL = 6; //超时关闭
    public static final int CHARTERED_STATUS_PASSED_USER_CANCEL = 7; //接单后取消
    public static final int CHARTERED_STATUS_FINISH = 8;//行程结束

    /**
     * Codes for the kind of trip booked.
     */
    public static final int TRIP_TYPE_SINGLE = 1; //单程
    public static final int TRIP_TYPE_BACK_AND_FORM = 2; //往返
    public static final int TRIP_TYPE_DAY = 3; //包天


    public String orderId;
    /**
     * Coordinates are held as strings here, unlike the double fields of AddressInfo.
     */
    public String startLng;
    public String startLat;
    public String startPlaceDetail;
    public String endCityCode;
    public String endLng;
    public String endLat;
    public String endPlaceDetail;
    public String startCityCode;
    public int distance;
    public List<CarRentalCarPriceDetail> carPriceDetail;
    public String passengerCount;
    public String startTime;
    public String endTime;
    public String contactName;
    public String contactMobile;
    public String remark;
    public String userComments;
    public String createTime;
    public String closeTime;
    public int displayStatus;
    public int status;
    public String statusName;
    public int tripType;
    /**
     * Money values are ints. The advance and final parts each have their own total and their own
     * detail list.
     */
    public int totalAmount;
    public List<CarRentalAmountDetail> amountDetail;
    public int amount;
    public int advanceAmount;
    public int finalAmount;
    public List<CarRentalFinalAmountDetail> finalAmountDetail;
    /**
     * Both the car count and the passenger count are strings, while distance is an int.
     */
    public String carCount;
    public List<CarRentalScheduling> schedulingList;
    public String lastRefundTime;
    public int refundStatus;
    public int refundTotalAmount;
    /**
     * Stays null until an invoice is assigned.
     */
    public CarRentalInvoice invoice;
    public int couponUseAmount;
    public String advancePayTime;
    public String finalPayTime;
    public String payEndTime;
    public int advanceRealAmount;


    /**
     * One requested car type with its count, seats and each price component, each shown with a
     * description text.
     */
    public class CarRentalCarPriceDetail implements Serializable {
        public String id;
        public String name;
        public String num;
        public String seats;
        public int startingAmount;
        public String startingAmountDesc;

        public int packageAmount;
        public String packageAmountDesc;

        public String amountDesc;
        public int amount;

        public int overtravelAmount;
        public String overtravelAmountDesc;
    }

    /**
     * One line of the amount breakdown, with an int type, a name, the amount and a description.
     */
    public class CarRentalAmountDetail implements Serializable {
        public int type;
        public String name;
        public int amount;
        public String desc;
    }

    public class CarRentalFinalAmountDetail implements Serializable {
        public String name;
        public int amount;
        public String desc;
    }

    /**
     * One assigned car and driver, with an int role.
     */
    public class CarRentalScheduling implements Serializable {
        public String carName;
        public String carNo;
        public String driverName;
        public String mobile;
        public int role;
    }

    public class CarRentalInvoice implements Serializable {
        public String invoiceTitle;
        public String province;
        public String city;
        public String area;
        public String address;
    }
}

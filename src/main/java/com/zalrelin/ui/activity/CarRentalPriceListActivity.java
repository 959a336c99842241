/*
 * Shows the final-payment bill for a car rental order. The bill is built from extras on the launch
 * intent: the order, a map of extra charge items with amounts typed in yuan, the pre-final info
 * holding the overtime and final amounts, and an optional payment URL. onCreate reads those
 * extras, picks the title and visible parts by style, binds the views and fills the rows. The
 * three list fillers inflate one row per entry; extra items with an empty or "0" amount are
 * skipped. The QR button opens the payment screen with a known URL or submits the bill; the async
 * reply comes back through onSuccess or onFailure by token and stores the returned URL.
 */
package com.zalrelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.common.utils.MathUtil;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.entity.CarRentalOrderInfo.CarRentalAmountDetail;
import com.zalrelin.entity.CarRentalOrderInfo.CarRentalCarPriceDetail;
import com.zalrelin.entity.CarRentalPriceItemInfo;
import com.zalrelin.entity.PreCarRentalFinalInfo;
import com.zalrelin.event.CarRentalPayOverEvent;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.SubmitCarRentalFinalParser;
import com.zalrelin.utils.DoubleAgent;
import com.zalrelin.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CarRentalPriceListActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Passed with the submit request and matched in onSuccess and onFailure, so only that
     * request's reply is handled there.
     */
    private final int TOKEN_SUBMIT_CAR_RENTAL = 0x01;
    private View flCarPriceDetailController;
    private TextView tvCarPrice;
    private LinearLayout llCarDetail;
    private LinearLayout llItemLayout;
    private TextView tvCarPriceDetailController;
    private Drawable drawableArrDown;
    private Drawable drawableArrUp;
    private View llOverTimeLayout;
    private TextView tvOverTimeMoney;
    private TextView tvTotalPrice;
    private TextView tvPrePayPrice;
    private TextView tvEndPayPrice;

    /**
     * startThisActivity writes extras under these keys and getIntentData reads them back with the
     * same keys, so a key must change in both places together.
     */
    private static final String KEY_INFO = "CarRentalDetailActivity_info";
    private static final String KEY_INPUT_LABLE_MAP = "key_input_lable_map";
    private static final String KEY_KM = "km";
    private static final String KEY_PRE_CAR_RENTAL_FINAL_INFO = "key_pre_car_rental_final_info";
    private static final String KEY_PAY_URL = "key_pay_url";
    private static final String KEY_STYLE = "style";
    /** 提交 */
    public static final int STYLE_SUBMIT = 1000;
    /** 只查看 */
    public static final int STYLE_CHECK = 1001;

    /**
     * The order being billed; initData reads its trip type, amount, details and advance amount,
     * and the submit reads its distance and order id, so it must not be null once onCreate has
     * run.
     */
    private CarRentalOrderInfo info;
    /**
     * Keys are charge items and values are amounts in yuan as strings; null or empty means there
     * are no extra items, and the same map is shown, summed into the total and sent with the
     * submit.
     */
    private HashMap<CarRentalPriceItemInfo, String> inputLableMap;
    private String km;
    private PreCarRentalFinalInfo preCarRentalFinalInfo;
    /**
     * Empty until a URL is passed in or returned by the submit; once set, the QR button opens it
     * directly instead of submitting again.
     */
    private String payUrl;
    private TextView tvShowQrCode;
    private TextView lineType;
    /**
     * Holds the style of this instance; onCreate, assignViews
     * and onBackPressed all read it, and getIntentData must set it before any of them.
     */
    private int currentStyle = STYLE_SUBMIT;
    private View bottomLayout;
    private LinearLayout llCarPriceLayout;
    private LinearLayout llAmountDetailLayout;
    private TextView tvEndPayPriceLeftFlag;

    /**
     * getIntentData reads the order, the map and the pre-final info with getSerializableExtra, so
     * they must travel as Serializable extras.
     */
    public static void startThisActivity(Context context, int style, CarRentalOrderInfo info, String km, HashMap<CarRentalPriceItemInfo, String> inputLableMap, PreCarRentalFinalInfo preCarRentalFinalInfo,String payUrl) {
        Intent i = new Intent(context, CarRentalPriceListActivity.class);
        i.putExtra(KEY_STYLE, style);
        i.putExtra(KEY_INFO, info);
        i.putExtra(KEY_KM, km);
        i.putExtra(KEY_INPUT_LABLE_MAP, inputLableMap);
        i.putExtra(KEY_PRE_CAR_RENTAL_FINAL_INFO, preCarRentalFinalInfo);
        i.putExtra(KEY_PAY_URL, payUrl);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setTitleView and assignViews, because both branch on currentStyle, which
        // is only set here.
        getIntentData();
        setTitleView(currentStyle == STYLE_SUBMIT ? "尾款账单" : "查看尾款账单", null);
        setContentView(R.layout.activity_car_rental_price_list);
        // Views must be bound before initData, which writes every amount into them.
        assignViews();
        initData();
    }

    private void getIntentData() {
        Intent i = getIntent();
        info = (CarRentalOrderInfo) i.getSerializableExtra(KEY_INFO);
        // Unchecked cast; the extra is null when the caller passed null, which initItem and
        // mathTotalPrice both allow.
        inputLableMap = (HashMap<CarRentalPriceItemInfo, String>) i.getSerializableExtra(KEY_INPUT_LABLE_MAP);
        km = i.getStringExtra(KEY_KM);
        payUrl = i.getStringExtra(KEY_PAY_URL);
        preCarRentalFinalInfo = (PreCarRentalFinalInfo) i.getSerializableExtra(KEY_PRE_CAR_RENTAL_FINAL_INFO);
        // A launch without a style extra behaves as the submit style.
        currentStyle = i.getIntExtra(KEY_STYLE, STYLE_SUBMIT);
    }

    private void assignViews() {
        tvCarPrice = (TextView) findViewById(R.id.tvCarPrice);
        llCarDetail = (LinearLayout) findViewById(R.id.llCarDetail);
        llItemLayout = (LinearLayout) findViewById(R.id.llItemLayout);
        tvCarPriceDetailController = (TextView) findViewById(R.id.tvCarPriceDetailController);
        flCarPriceDetailController = findViewById(R.id.flCarPriceDetailController);
        llOverTimeLayout = findViewById(R.id.llOverTimeLayout);
        tvOverTimeMoney = (TextView) findViewById(R.id.tvOverTimeMoney);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvPrePayPrice = (TextView) findViewById(R.id.tvPrePayPrice);
        tvEndPayPrice = (TextView) findViewById(R.id.tvEndPayPrice);
        tvShowQrCode = (TextView) findViewById(R.id.tvShowQrCode);
        lineType = (TextView) findViewById(R.id.lineType);
        bottomLayout = findViewById(R.id.bottomLayout);
        llCarPriceLayout = (LinearLayout) findViewById(R.id.llCarPriceLayout);
        llAmountDetailLayout = (LinearLayout) findViewById(R.id.llAmountDetailLayout);
        tvEndPayPriceLeftFlag = (TextView) findViewById(R.id.tvEndPayPriceLeftFlag);

        // In check style the bottom bar with the QR button is hidden and the end amount is
        // labelled as already collected rather than pending.
        bottomLayout.setVisibility(currentStyle == STYLE_SUBMIT ? View.VISIBLE : View.GONE);
        tvEndPayPriceLeftFlag.setText(currentStyle == STYLE_SUBMIT ? "待收尾款" : "已收尾款");
        // Arrow icons for the expand toggle handled in onClick.
        drawableArrDown = getResources().getDrawable(R.drawable.arr_orange_down);
        drawableArrUp = getResources().getDrawable(R.drawable.arr_orange_up);
        flCarPriceDetailController.setOnClickListener(this);
        tvShowQrCode.setOnClickListener(this);
    }

    private void initData() {
        // Shown by default; the default branch hides it for any trip type other than the three
        // known ones.
        lineType.setVisibility(View.VISIBLE);
        switch (info.tripType) {
        case CarRentalOrderInfo.TRIP_TYPE_SINGLE:
            lineType.setText("单程");
            break;
        case CarRentalOrderInfo.TRIP_TYPE_BACK_AND_FORM:
            lineType.setText("往返");
            break;
        case CarRentalOrderInfo.TRIP_TYPE_DAY:
            lineType.setText("包天");
            break;
        default:
            lineType.setVisibility(View.GONE);
            break;
        }
        tvCarPrice.setText(MathUtil.fenToYuanString(info.amount) + "元");

        initCarPriceDetail(info.carPriceDetail);
        initAmountDetail(info.amountDetail);
        // preCarRentalFinalInfo must not be null here; the overtime row is shown only for a
        // non-zero amount.
        llOverTimeLayout.setVisibility(preCarRentalFinalInfo.overtimeAmount != 0 ? View.VISIBLE : View.GONE);
        String overtimeAmountStr = "";
        if (preCarRentalFinalInfo.overtimeAmount != 0) {
            // Unlike the other amounts, overtime is turned into text through a double and string
            // concatenation rather than fenToYuanString; when it is zero the label shows only the
            // unit.
            double price = MathUtil.div(DoubleAgent.parseDouble(preCarRentalFinalInfo.overtimeAmount + ""), 100);
            overtimeAmountStr = "" + price;
        }
        tvOverTimeMoney.setText(overtimeAmountStr + "元");
        initItem(inputLableMap);

        tvPrePayPrice.setText(MathUtil.fenToYuanString(info.advanceAmount) + "元");
        // The total is computed on the device from the order amount, the overtime and the typed
        // items, while the end amount below comes as given in finalAmount.
        tvTotalPrice.setText(MathUtil.fenToYuanString(mathTotalPrice(preCarRentalFinalInfo.overtimeAmount, inputLableMap)) + "元");
        tvEndPayPrice.setText(MathUtil.fenToYuanString(preCarRentalFinalInfo.finalAmount) + "");
    }

    /**
     * Sums in fen: the order amount, then the overtime, then each typed yuan value times 100,
     * rounded. For example, amount 30000 with overtime 1550 and items "12.5" and "0.29" gives
     * 30000 + 1550 + 1250 + 29 = 32829. Math.round returns a long, and the compound += narrows it
     * back to int.
     */
    private int mathTotalPrice(int overtimeAmount, HashMap<CarRentalPriceItemInfo, String> inputLableMap) {
        int totalPrice = info.amount;
        totalPrice += overtimeAmount;

        if (inputLableMap != null && inputLableMap.size() > 0) {
            Iterator<CarRentalPriceItemInfo> iterator = inputLableMap.keySet().iterator();
            while (iterator.hasNext()) {
                CarRentalPriceItemInfo orderItemInfo = iterator.next();
                String money = inputLableMap.get(orderItemInfo);
                // yuan to fen, rounded so that e.g. 0.29 does not become 28
                totalPrice += Math.round(DoubleAgent.parseDouble(money) * 100);
            }
        }
        return totalPrice;
    }

    /**
     * Old rows are cleared only when there are entries. Rows follow HashMap iteration order, so
     * their order is not fixed. Only an empty string or the exact text "0" is skipped, so "0.00"
     * still gets a row.
     */
    private void initItem(HashMap<CarRentalPriceItemInfo, String> inputLableMap) {
        if (inputLableMap != null && inputLableMap.size() > 0) {
            llItemLayout.removeAllViews();
            Iterator<CarRentalPriceItemInfo> iterator = inputLableMap.keySet().iterator();
            while (iterator.hasNext()) {
                CarRentalPriceItemInfo orderItemInfo = iterator.next();
                String money = inputLableMap.get(orderItemInfo);
                if (!TextUtils.isEmpty(money) && !money.equals("0")) {
                    View carRetanlPriceItemView = View.inflate(this, R.layout.include_car_retanl_price_item, null);
                    TextView tvItem = (TextView) carRetanlPriceItemView.findViewById(R.id.tvItem);
                    TextView tvMoney = (TextView) carRetanlPriceItemView.findViewById(R.id.tvMoney);

                    tvItem.setText(orderItemInfo.label);
                    tvMoney.setText(money + "元");

                    llItemLayout.addView(carRetanlPriceItemView);
                }

            }
        }
    }

    /**
     * One inflated row per price detail. Each of its three optional sub-rows (package, starting
     * amount, over-distance) is shown only when its description is non-empty, though its amount
     * text is set either way.
     */
    private void initCarPriceDetail(List<CarRentalCarPriceDetail> carPriceDetail) {
        if (carPriceDetail != null && carPriceDetail.size() > 0) {
            llCarPriceLayout.removeAllViews();
            int length = carPriceDetail.size();
            for (int i = 0; i < length; i++) {
                View carPriceDetailView = View.inflate(this, R.layout.include_car_price_detail, null);
                TextView tvCarDesc = (TextView) carPriceDetailView.findViewById(R.id.tvCarDesc);
                TextView tvCarMoney = (TextView) carPriceDetailView.findViewById(R.id.tvCarMoney);
                View allDayLayout = carPriceDetailView.findViewById(R.id.allDayLayout);
                TextView tvAllDayrtMoneyDesc = (TextView) carPriceDetailView.findViewById(R.id.tvAllDayrtMoneyDesc);
                TextView tvAllDayStartMoney = (TextView) carPriceDetailView.findViewById(R.id.tvAllDayStartMoney);
                View startMoneyLayout = carPriceDetailView.findViewById(R.id.startMoneyLayout);
                TextView tvStartMoneyDesc = (TextView) carPriceDetailView.findViewById(R.id.tvStartMoneyDesc);
                TextView tvStartMoney = (TextView) carPriceDetailView.findViewById(R.id.tvStartMoney);
                View KmPriceLayout = carPriceDetailView.findViewById(R.id.KmPriceLayout);
                TextView tvKmPriceDesc = (TextView) carPriceDetailView.findViewById(R.id.tvKmPriceDesc);
                TextView tvKmPrice = (TextView) carPriceDetailView.findViewById(R.id.tvKmPrice);

                // This local shadows the order field of the same name.
                CarRentalCarPriceDetail info = carPriceDetail.get(i);
                tvCarDesc.setText(info.amountDesc);
                tvCarMoney.setText(MathUtil.fenToYuanString(info.amount) + "元");
                allDayLayout.setVisibility(!TextUtils.isEmpty(info.packageAmountDesc) ? View.VISIBLE : View.GONE);
                tvAllDayrtMoneyDesc.setText(info.packageAmountDesc);
                tvAllDayStartMoney.setText(MathUtil.fenToYuanString(info.packageAmount) + "元");
                startMoneyLayout.setVisibility(!TextUtils.isEmpty(info.startingAmountDesc) ? View.VISIBLE : View.GONE);
                tvStartMoneyDesc.setText(info.startingAmountDesc);
                tvStartMoney.setText(MathUtil.fenToYuanString(info.startingAmount) + "元");
                KmPriceLayout.setVisibility(!TextUtils.isEmpty(info.overtravelAmountDesc) ? View.VISIBLE : View.GONE);
                tvKmPriceDesc.setText(info.overtravelAmountDesc);
                tvKmPrice.setText(MathUtil.fenToYuanString(info.overtravelAmount) + "元");
                llCarPriceLayout.addView(carPriceDetailView);
            }
        }
    }

    /**
     * One row per amount detail. Type 1 prefixes a minus sign, type 2 a plus sign, and any other
     * type no sign, so a type 1 entry of 500 fen shows a minus before its converted amount.
     */
    private void initAmountDetail(List<CarRentalAmountDetail> amountDetail) {
        if (amountDetail != null && amountDetail.size() > 0) {
            llAmountDetailLayout.removeAllViews();
            int length = amountDetail.size();
            for (int i = 0; i < length; i++) {
                View amountDetailView = View.inflate(this, R.layout.include_car_amount_detail, null);
                TextView tvMainTitle = (TextView) amountDetailView.findViewById(R.id.tvMainTitle);
                TextView tvMoney = (TextView) amountDetailView.findViewById(R.id.tvMoney);
                TextView tvDesc = (TextView) amountDetailView.findViewById(R.id.tvDesc);

                CarRentalAmountDetail info = amountDetail.get(i);
                String symbol = "";
                switch (info.type) {
                case 1:
                    symbol = "-";
                    break;
                case 2:
                    symbol = "+";
                    break;
                default:
                    break;
                }
                tvMainTitle.setText(info.name);
                tvMoney.setText(symbol + " " + MathUtil.fenToYuanString(info.amount) + "元");
                tvDesc.setText(info.desc);
                llAmountDetailLayout.addView(amountDetailView);
            }
        }
    }

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Only the submit token is handled; replies for any other token are ignored.
        switch (token) {
        case TOKEN_SUBMIT_CAR_RENTAL:
            dismissDialog();
            // On success the returned URL is stored, so a later tap on the QR button reuses it
            // without resubmitting. On an error code payUrl stays unchanged, so the next tap
            // submits again.
            if (resultData.isSuccess()) {
                SubmitCarRentalFinalParser parser = (SubmitCarRentalFinalParser) resultData.inflater();
                payUrl = parser.payUrl;
                SellTicketActivity.startThisActivity(this, "二维码", payUrl);
            } else {
                ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg() + "\n请重试!");
            }
            break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Closes the progress dialog opened in submitCarRentalFinal and shows the response code
        // and description so the user can tap again.
        switch (token) {
        case TOKEN_SUBMIT_CAR_RENTAL:
            dismissDialog();
            ToastUtil.showShort("[" + responseCode + "]" + errorDesc + "\n请重试!");
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.flCarPriceDetailController:
            // Flips the detail section, then picks the arrow from the new state: up when expanded,
            // down when collapsed.
            llCarDetail.setVisibility(llCarDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            tvCarPriceDetailController.setCompoundDrawablesWithIntrinsicBounds(null, null, llCarDetail.getVisibility() == View.VISIBLE ? drawableArrUp : drawableArrDown, null);
            break;
        case R.id.tvShowQrCode:
            // A known URL skips the network call; otherwise the bill is submitted and onSuccess
            // opens the payment screen.
            if (!TextUtils.isEmpty(payUrl)) {
                SellTicketActivity.startThisActivity(this, "请出示二维码给乘客扫码支付", payUrl);
            } else
                submitCarRentalFinal();
            break;
        }
    }

    private void submitCarRentalFinal() {
        // The dialog stays up until onSuccess or onFailure dismisses it for this token.
        showProgressDialog("请稍等,数据加载中!");
        // Sends the order distance as a string, the order id and the raw yuan map; the reply is
        // routed back by TOKEN_SUBMIT_CAR_RENTAL.
        UrlHttpManager.getInstance().submitCarRentalFinal(this, info.distance + "", info.orderId, inputLableMap, TOKEN_SUBMIT_CAR_RENTAL);
    }

    @Override
    public void onBackPressed() {
        // Only in submit style does leaving post a CarRentalPayOverEvent on the default EventBus
        // for its subscribers; check style just closes.
        if (currentStyle == STYLE_SUBMIT) {
            CarRentalPayOverEvent event = new CarRentalPayOverEvent();
            EventBus.getDefault().post(event);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

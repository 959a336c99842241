/*
 * Lets the user settle the balance of a car rental order by editing the mileage and the extra fee
 * items, then confirm and pay. onCreate reads the order, builds the views and fetches the list of
 * fee items; each item becomes an editable row, and every edit updates the shared map of entered
 * amounts. Mileage edits ask the server to recalculate the overtime fee through a delayed Handler
 * message, while item edits recompute the total on screen at once. The button asks the server for
 * the final amounts and shows them in a confirm dialog, whose pay button submits the settlement
 * and opens the next screen with the pay URL. Each request is tagged with a token so that
 * onSuccess and onFailure can tell which call answered.
 */
package com.zalrelin.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.common.utils.MathUtil;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.entity.CarRentalOrderInfo;
import com.zalrelin.entity.CarRentalPriceItemInfo;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.CarRentalFinalItemParser;
import com.zalrelin.network.parser.PreCarRentalFinalParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.network.parser.SubmitCarRentalFinalParser;
import com.zalrelin.ui.view.CustomDialog;
import com.zalrelin.ui.view.EditTextWithDel;
import com.zalrelin.utils.DoubleAgent;
import com.zalrelin.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 结算尾款
 */

public class CreateCarRentalPriceListActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Request tokens passed to UrlHttpManager and handed back to onSuccess and onFailure, which
     * branch on them.
     */
    private static final int TOKEN_GET_CAR_RENTAL_ITEM = 1;
    private static final int TOKEN_PRE_CAR_RENTAL_FINAL = 2;
    private final int TOKEN_SUBMIT_CAR_RENTAL = 3;
    /**
     * Raised by one before every mileage recalculation request, so only the response carrying the
     * latest value is handled and answers to earlier requests are ignored. Being static and not
     * final, it keeps counting across instances of this activity.
     */
    private static int TOKEN_MATH_PRE_CAR_RENTAL_FINAL = 100;
    /**
     * Handler message codes: a mileage change is posted with a 200 ms delay, and an item change is
     * posted at once.
     */
    private final int HANDLER_MODIFY_KM = 1;
    private final int HANDLER_MODIFY_OHTER = 2;
    private EditTextWithDel etKm;
    private LinearLayout llItemLayout;
    private TextView tvMoney;
    private TextView tvCreateCarRentalPriceList;
    private CarRentalOrderInfo info;
    /**
     * Overwritten by both the recalculation response and the confirm response; the submit path
     * then passes its info to the next screen.
     */
    private PreCarRentalFinalParser preParser;//计算的金额，最开始的计算
    /**
     * The mileage text as it was when the button was pressed, passed on to the next screen after a
     * successful submit.
     */
    private String km;
    /**
     * Maps each fee item to the yuan text in its row. It is sent with every request and summed
     * into the on-screen total.
     */
    private HashMap<CarRentalPriceItemInfo, String> inputLableMap = new HashMap<>();
    private Dialog mDialog;
    /**
     * Overtime fee in fen. It starts from the order's "overtime_amount" detail and is replaced by
     * the server's value after each recalculation.
     */
    private int overtimeAmount = 0;


    public static void startThisActivity(Context context, CarRentalOrderInfo info) {
        Intent intent = new Intent(context, CreateCarRentalPriceListActivity.class);
        // The order is passed under this key, and onCreate reads it back with the same key.
        intent.putExtra("CarRentalDetailActivity_info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("结算尾款", null);
        setContentView(R.layout.activity_create_car_rental_price_list);
        info = (CarRentalOrderInfo) getIntent().getSerializableExtra("CarRentalDetailActivity_info");
        assignViews();
        initData();
    }

    private void assignViews() {
        etKm = (EditTextWithDel) findViewById(R.id.etKm);
        llItemLayout = (LinearLayout) findViewById(R.id.llItemLayout);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvCreateCarRentalPriceList = (TextView) findViewById(R.id.tvCreateCarRentalPriceList);
        tvCreateCarRentalPriceList.setOnClickListener(this);
    }

    private void initData() {
        showLoadingLayout();
        // The first total is the order amount plus every detail amount, in fen: 50000 plus details
        // of 2000 and 3050 shows 55050 as yuan.
        tvMoney.setText(MathUtil.fenToYuanString(mathCarMoney(info.amount, info.finalAmountDetail)));
        if (info.finalAmountDetail != null && info.finalAmountDetail.size() > 0) {
            for (int i = 0; i < info.finalAmountDetail.size(); i++) {
                CarRentalOrderInfo.CarRentalFinalAmountDetail detail = info.finalAmountDetail.get(i);
                // If several details carry this name, the last one wins; with none, overtimeAmount
                // stays 0.
                if (detail.name.equals("overtime_amount")) {
                    overtimeAmount = detail.amount;
                }
            }
        }
        // The distance field holds the shown figure times 1000, so 12500 is displayed as "12.5".
        // The text is set before the watcher is added, so it triggers no recalculation.
        etKm.setText((info.distance) / 1000.0 + "");
        etKm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                double km = DoubleAgent.parseDouble(str);
                // A value that parses to zero posts nothing, so the total is not recalculated for
                // it.
                if (km != 0) {
                    Message message = new Message();
                    message.what = HANDLER_MODIFY_KM;
                    message.obj = km;
                    mHandler.sendMessageDelayed(message, 200);
                }
            }
        });
        // The item rows are built only when this request succeeds; on failure the error layout
        // offers a retry through onRetryClick.
        requestCharteredFinalItem();
    }

    /**
     * 请求租车费用列表
     */
    private void requestCharteredFinalItem() {
        UrlHttpManager.getInstance().getCharteredFinalItem(this, TOKEN_GET_CAR_RENTAL_ITEM);
    }

    @Override
    public void onRetryClick() {
        showLoadingLayout();
        requestCharteredFinalItem();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_CAR_RENTAL_ITEM:
                if (resultData.isSuccess()) {
                    showContentLayout();
                    CarRentalFinalItemParser parser = (CarRentalFinalItemParser) resultData.inflater();
                    List<CarRentalPriceItemInfo> itemList = parser.itemList;
                    // An empty or missing item list leaves the item area with no rows, but the
                    // content is still shown.
                    if (itemList != null && itemList.size() > 0) {
                        initItem(itemList, info.finalAmountDetail);
                    }
                } else {
                    showErrorLayout();
                }
                break;
            case TOKEN_PRE_CAR_RENTAL_FINAL:
                dismissDialog();
                if (resultData.isSuccess()) {
                    preParser = (PreCarRentalFinalParser) resultData.inflater();
                    String overtimeAmountStr = "";
                    // A zero overtime fee is passed to the dialog as an empty string; otherwise
                    // fen are turned into yuan, so 2000 becomes "20.0".
                    if (preParser.info.overtimeAmount != 0) {
                        double div = MathUtil.div(DoubleAgent.parseDouble("" + preParser.info.overtimeAmount), 100);
                        overtimeAmountStr = div + "";
                    }
                    // The dialog shows the order amount, the total currently on screen, the
                    // advance paid and the server's final amount. Its pay button submits, and its
                    // other button only closes it.
                    mDialog = CustomDialog.showCarRentalPriceListDialog(this, overtimeAmountStr, inputLableMap,
                            MathUtil.fenToYuanString(info.amount),
                            tvMoney.getText().toString().trim(),
                            MathUtil.fenToYuanString(info.advanceAmount),
                            MathUtil.fenToYuanString(preParser.info.finalAmount),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //支付
                                    submitCarRentalFinal();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                }
                            });
                } else {
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg() + "\n请重试!");
                }
                break;
            case TOKEN_SUBMIT_CAR_RENTAL:
                dismissDialog();
                if (resultData.isSuccess()) {
                    mDialog.dismiss();
                    SubmitCarRentalFinalParser parser = (SubmitCarRentalFinalParser) resultData.inflater();
                    // preParser is set by this point, because the pay button exists only in the
                    // dialog built after a successful confirm response.
                    CarRentalPriceListActivity.startThisActivity(this, CarRentalPriceListActivity.STYLE_SUBMIT, info, this.km,
                            this.inputLableMap, this.preParser.info, parser.payUrl);
                    finish();
                } else {
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg() + "\n请重试!");
                }
                break;
            default:
                // Switch case labels must be constants, so the changing token is checked here. A
                // token from an earlier recalculation matches nothing and is dropped.
                if (token == TOKEN_MATH_PRE_CAR_RENTAL_FINAL) {
                    dismissDialog();
                    if (resultData.isSuccess()) {
                        preParser = (PreCarRentalFinalParser) resultData.inflater();
                        overtimeAmount = preParser.info.overtimeAmount;
                        // The total is then recomputed locally with the new overtime fee and the
                        // current item entries.
                        mHandler.sendEmptyMessage(HANDLER_MODIFY_OHTER);
                    } else {
                        ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg() + "\n请重试!");
                    }
                }
                break;
        }
    }

    /**
     * 计算租车的费用
     */
    private int mathCarMoney(int amount, List<CarRentalOrderInfo.CarRentalFinalAmountDetail> finalAmountDetail) {
        // The order amount plus every detail amount, all in fen; a null or empty list returns the
        // amount unchanged.
        int totalCarMoney = amount;
        if (finalAmountDetail != null && finalAmountDetail.size() > 0) {
            for (int i = 0; i < finalAmountDetail.size(); i++) {
                CarRentalOrderInfo.CarRentalFinalAmountDetail info = finalAmountDetail.get(i);
                totalCarMoney += info.amount;
            }
        }
        return totalCarMoney;
    }

    private void initItem(List<CarRentalPriceItemInfo> itemList, List<CarRentalOrderInfo.CarRentalFinalAmountDetail> finalAmountDetail) {
        // Old rows are cleared so that a rebuild after a retry does not duplicate them.
        llItemLayout.removeAllViews();
        for (int i = 0; i < itemList.size(); i++) {
            View itemView = View.inflate(this, R.layout.include_carete_price_item, null);
            TextView tvItemName = (TextView) itemView.findViewById(R.id.tvItemName);
            EditTextWithDel et = (EditTextWithDel) itemView.findViewById(R.id.et);
            final CarRentalPriceItemInfo itemInfo = itemList.get(i);
            tvItemName.setText(itemInfo.label);
            if (finalAmountDetail != null && finalAmountDetail.size() > 0) {
                for (int j = 0; j < finalAmountDetail.size(); j++) {
                    CarRentalOrderInfo.CarRentalFinalAmountDetail detail = finalAmountDetail.get(j);
                    // A row is prefilled from the order detail whose name equals the item's name,
                    // and that value also goes into the map, so it counts in the totals before any
                    // edit.
                    if (detail.name.equals(itemInfo.name)) {
                        String money = MathUtil.fenToYuanString(detail.amount);
                        et.setText(money);
                        inputLableMap.put(itemInfo, money);
                    }
                }
            }
            // The watcher is added after the prefill, so prefilling does not trigger a recompute.
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The raw text is stored as typed and parsed only when the total is summed.
                    inputLableMap.put(itemInfo, s.toString());
                    mHandler.sendEmptyMessage(HANDLER_MODIFY_OHTER);
                }
            });
            llItemLayout.addView(itemView);
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Failures mirror onSuccess: a failed item list shows the error layout, and each other
        // request ends its wait and shows the code and message.
        switch (token) {
            case TOKEN_GET_CAR_RENTAL_ITEM:
                showErrorLayout();
                break;
            case TOKEN_PRE_CAR_RENTAL_FINAL:
                dismissDialog();
                ToastUtil.showShort("[" + responseCode + "]" + errorDesc + "\n请重试!");
                break;
            case TOKEN_SUBMIT_CAR_RENTAL:
                dismissDialog();
                ToastUtil.showShort("[" + responseCode + "]" + errorDesc + "\n请重试!");
                break;
            default:
                if (token == TOKEN_MATH_PRE_CAR_RENTAL_FINAL) {
                    dismissDialog();
                    ToastUtil.showShort("[" + responseCode + "]" + errorDesc + "\n请重试!");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCreateCarRentalPriceList:
                km = etKm.getText().toString().trim();
                // Empty mileage stops here with a toast, and nothing is sent.
                if (TextUtils.isEmpty(km)) {
                    ToastUtil.showShort("请输入里程数");
                } else {
                    // The kilometres are converted and truncated: "12.3456" gives 12345.6, stored
                    // as 12345. Submit later sends this same value.
                    info.distance = (int) (DoubleAgent.parseDouble(km) * 1000);
                    requestPreCharteredFinal(inputLableMap);
                }
                break;
        }
    }

    /**
     * 重新计算里程数，重新计算金额
     */
    private void modifyKmRequestTotalPrice(double distanceKm, HashMap<CarRentalPriceItemInfo, String> inputLableMap) {
        showProgressDialog("请稍等,数据加载中~");
        // Raising the token before sending makes this request the only one whose answer is
        // accepted.
        TOKEN_MATH_PRE_CAR_RENTAL_FINAL += 1;
        // The mileage is sent as a string scaled by 1000, so 2.5 km is sent as "2500".
        UrlHttpManager.getInstance().preCarRentalFinal(this, (int) (1000 * distanceKm) + "", info.orderId, inputLableMap, TOKEN_MATH_PRE_CAR_RENTAL_FINAL);
    }

    /**
     * 请求各种尾款
     */
    private void requestPreCharteredFinal(HashMap<CarRentalPriceItemInfo, String> inputLableMap) {
        showProgressDialog("请稍等,数据加载中~");
        // This uses the distance stored by onClick, not the live text in the mileage field.
        UrlHttpManager.getInstance().preCarRentalFinal(this, (info.distance + ""), info.orderId, inputLableMap, TOKEN_PRE_CAR_RENTAL_FINAL);
    }

    /**
     * 提交尾款数据
     */
    private void submitCarRentalFinal() {
        showProgressDialog("请稍等,数据加载中!");
        // The same distance, order id and entered items that produced the confirm dialog are
        // submitted.
        UrlHttpManager.getInstance().submitCarRentalFinal(this, (info.distance + ""), info.orderId, inputLableMap, TOKEN_SUBMIT_CAR_RENTAL);
    }

    /**
     * Runs on the thread that created the activity, so the recalculation requests and the view
     * updates happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MODIFY_KM:
                    // The km value was boxed as a Double when the message was built, so the cast
                    // unboxes it.
                    double distanceKm = (double) msg.obj;
                    modifyKmRequestTotalPrice(distanceKm, inputLableMap);
                    break;
                case HANDLER_MODIFY_OHTER:
                    // The total in fen is the base amount, plus the current overtime, plus every
                    // entered item in yuan times 100. For example, 50000 + 2000 + "30.5" (3050)
                    // gives 55050. Each item is rounded to the nearest fen.
                    int totalPrice = info.amount;
                    totalPrice = totalPrice + overtimeAmount;
                    if (inputLableMap != null && inputLableMap.size() > 0) {
                        for (CarRentalPriceItemInfo itemInfo : inputLableMap.keySet()) {
                            String value = inputLableMap.get(itemInfo);
                            totalPrice += Math.round(DoubleAgent.parseDouble(value) * 100);
                        }
                    }
                    tvMoney.setText(MathUtil.fenToYuanString(totalPrice));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending delayed mileage messages so that no request or view update runs after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

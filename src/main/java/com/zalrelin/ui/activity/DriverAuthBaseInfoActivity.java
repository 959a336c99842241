/*
 * Collects a driver's name and ID-card number, pre-filled from preferences, and has the server
 * check them when the next button is pressed. On a successful check the values are saved back to
 * preferences and passed in a DriverInfo to DriverAuthBaseInfoFirstActivity. The activity
 * registers with StatusListenerManager in onCreate and unregisters in onDestroy. In between, it
 * finishes itself when STATUS_UPLOAD_DRIVER_INFO is reported.
 */
package com.zalrelin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.EditTextWithDel;
import com.zalrelin.utils.ToastUtil;

/**
 * 司机认证-基本信息
 */
public class DriverAuthBaseInfoActivity extends SecondaryActivity implements StatusListenerManager.StatusListener, View.OnClickListener {

    private final int TOKEN_CHECK_BASIC_INFO = 0x01;

    private EditTextWithDel etDriverName;
    private EditTextWithDel etIdCardNumber;
    private Button btNext;
    private String driverName;
    private String idCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_auth_base_info);

        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        // Paired with removeListener in onDestroy so the manager drops this activity once it is
        // destroyed.
        StatusListenerManager.getInstance().addListener(this);

        setTitleView("基本信息", null);

        showContentLayout();

        findView();

        initData();
    }

    private void initData() {
        // An empty default leaves the fields blank when nothing has been saved yet.
        String name = UserPrefManager.getPrefString("pref_key_driver_info_name", "");
        etDriverName.setText(name);
        String card = UserPrefManager.getPrefString("pref_key_driver_info_card", "");
        etIdCardNumber.setText(card);
    }

    private void findView() {
        etDriverName = (EditTextWithDel) findViewById(R.id.etDriverName);
        etIdCardNumber = (EditTextWithDel) findViewById(R.id.etIdCardNumber);
        btNext = (Button) findViewById(R.id.btNext);
        btNext.setOnClickListener(new OnEventClickListener("jbxxxybdj", this));
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

        // The progress dialog is closed for every token before the result is examined.
        dismissDialog();
        switch (token) {
            case TOKEN_CHECK_BASIC_INFO: {
                if (resultData.isSuccess()) {
                    // driverName and idCardNumber were captured in onClick before the request, so
                    // they hold the values that were checked.
                    DriverInfo driverInfo = new DriverInfo();
                    driverInfo.name = driverName;
                    driverInfo.card = idCardNumber;
                    UserPrefManager.setPrefString("pref_key_driver_info_name", driverName);
                    UserPrefManager.setPrefString("pref_key_driver_info_card", idCardNumber);
                    DriverAuthBaseInfoFirstActivity.startThisActivity(this, driverInfo);
                } else {
                    ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        dismissDialog();
        switch (token) {
            case TOKEN_CHECK_BASIC_INFO: {
                ToastUtil.showShort("网络异常[" + responseCode + "]");
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void changed(int status, Object obj) {
        // Any other status is ignored.
        if (status == Global.STATUS_UPLOAD_DRIVER_INFO) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        StatusListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //下一步
            case R.id.btNext: {
                // Both values are trimmed; if either is empty, a toast is shown and no request is
                // made.
                driverName = etDriverName.getText().toString().trim();
                idCardNumber = etIdCardNumber.getText().toString().trim();
                if (TextUtils.isEmpty(driverName)) {
                    ToastUtil.showShort("请填写司机姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCardNumber)) {
                    ToastUtil.showShort("请填写身份证号码");
                    return;
                }
                showProgressDialog("请稍等~");
                // The result comes back through onSuccess or onFailure under
                // TOKEN_CHECK_BASIC_INFO.
                UrlHttpManager.getInstance().checkBasicInfo(this, driverName, idCardNumber, TOKEN_CHECK_BASIC_INFO);
            }
            break;
            default:
                break;
        }
    }
}

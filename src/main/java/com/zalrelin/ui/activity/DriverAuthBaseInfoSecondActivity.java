/*
 * Handles the second step of the driver profile: it collects the qualification certificate number
 * and its three dates, adds them to the DriverInfo carried over from
 * DriverAuthBaseInfoFirstActivity, and uploads the whole record. The values are also stored in
 * UserPrefManager so initData can refill the form. postDriverInfo sends every field through
 * UrlHttpManager.preInputProfile tagged with TOKEN_INPUT_PROFILE. The reply arrives in onSuccess
 * or onFailure, which close the progress dialog; on success the app moves to
 * DriverAuthPersonDocActivity. The date fields share one picker dialog routed by
 * currentSelectDateType, and the activity closes when STATUS_UPLOAD_DRIVER_INFO is reported.
 */
package com.zalrelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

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
 * 从业资格证信息认证
 */
public class DriverAuthBaseInfoSecondActivity extends SecondaryActivity implements StatusListenerManager.StatusListener,View.OnClickListener{
	
	private TextView tvFromJobCarFirstToLicenseDate,tvFromJobCarValidToLicenseDate,tvFromJobCarOffToLicenseDate;
	private EditTextWithDel etFromJobCarNumber;
	private Button btNext;
	
	/**
	 * This token tags the upload request so onSuccess and onFailure can recognise its reply.
	 */
	private final int TOKEN_INPUT_PROFILE = 0;
	
	/**
	 * These keys route the picker result to a field; only this class reads them, so they need not
	 * match the first step's values.
	 */
	private final int DATE_TYPE_FROM_JOB_CAR_FIRST_TO_LICENSE_DATE = 3;
	private final int DATE_TYPE_FROM_JOB_CAR_VALID_TO_LICENSE_DATE = 4;
	private final int DATE_TYPE_FROM_JOB_CAR_OFF_TO_LICENSE_DATE = 5;

	private int currentSelectDateType;
	private AlertDialog.Builder builder;  
    private DatePicker mDatePicker;
    private DriverInfo driverInfo;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_auth_base_info_second);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		StatusListenerManager.getInstance().addListener(this);
		setTitleView("从业资格证信息", null);
		showContentLayout();
		
		// This DriverInfo carries the licence fields set by the first step; postDriverInfo sends
		// them together with this step's fields.
		driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
		findView();
		initData();
	}
	
	private void initData(){
		//从业资格证号码
		String fromJobCarNumber = UserPrefManager.getPrefString("pref_key_driver_info_certificate", "");
		etFromJobCarNumber.setText(fromJobCarNumber);
		String fromJobCarValidToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatestartdate", "");
		tvFromJobCarValidToLicenseDate.setText(fromJobCarValidToLicenseDate);
		String fromJobCarOffToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_certificateenddate", "");
		tvFromJobCarOffToLicenseDate.setText(fromJobCarOffToLicenseDate);
		String fromJobCarFirstToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatedate", "");
		tvFromJobCarFirstToLicenseDate.setText(fromJobCarFirstToLicenseDate);
	}
	
	private void findView(){
		etFromJobCarNumber = (EditTextWithDel) findViewById(R.id.etFromJobCarNumber);
		tvFromJobCarFirstToLicenseDate = (TextView) findViewById(R.id.tvFromJobCarFirstToLicenseDate);
		tvFromJobCarValidToLicenseDate = (TextView) findViewById(R.id.tvFromJobCarValidToLicenseDate);
		tvFromJobCarOffToLicenseDate = (TextView) findViewById(R.id.tvFromJobCarOffToLicenseDate);
		
		btNext = (Button) findViewById(R.id.btNext);
		
		tvFromJobCarFirstToLicenseDate.setOnClickListener(this);
		tvFromJobCarValidToLicenseDate.setOnClickListener(this);
		tvFromJobCarOffToLicenseDate.setOnClickListener(this);
		// The Next button gets an OnEventClickListener built with an event name and this activity,
		// not this activity directly.
		btNext.setOnClickListener(new OnEventClickListener("cyzgzxybdj", this));
	}
	
	
	
	@Override
	public void onRetryClick() {
		
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// The progress dialog opened by postDriverInfo is closed before any outcome is handled.
		dismissDialog();
		switch (token) {
		case TOKEN_INPUT_PROFILE:
			// The server can reply and still report failure. In that case its code and message are
			// shown and the user stays on this page.
			if(resultData.isSuccess()){
				//进入个人证件页
				DriverAuthPersonDocActivity.startThisActivityByFirst(this, true,driverInfo);
			}else{
				ToastUtil.showShort("[" + resultData.code + "]" + resultData.getMsg());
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
		case TOKEN_INPUT_PROFILE:
			// A transport failure shows only the response code together with a retry hint.
			ToastUtil.showShort("[" + responseCode + "]" + "网络异常！请重试");
			break;

		default:
			break;
		}
	}
	
	public static void startThisActivity(Activity mActivity,DriverInfo driverInfo){
		Intent intent = new Intent(mActivity,DriverAuthBaseInfoSecondActivity.class);
		intent.putExtra("driverInfo", driverInfo);
		mActivity.startActivity(intent);
	}

	@Override
	public void changed(int tag, Object obj) {
		switch (tag) {
		// The first step listens for the same status, so both steps close together.
		case Global.STATUS_UPLOAD_DRIVER_INFO:
			finish();
			break;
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
		case R.id.btNext:
			String fromJobCarNumber = etFromJobCarNumber.getText().toString().trim();
			String fromJobCarFirstToLicenseDate = tvFromJobCarFirstToLicenseDate.getText().toString().trim();
			String fromJobCarValidToLicenseDate = tvFromJobCarValidToLicenseDate.getText().toString().trim();
			String fromJobCarOffToLicenseDate = tvFromJobCarOffToLicenseDate.getText().toString().trim();
			// Only the number and the end date are required. The first-issue date and the start
			// date may be empty, and are then saved and sent as empty strings.
			if(TextUtils.isEmpty(fromJobCarNumber)){
				ToastUtil.showShort("请填写从业资格证号码");
				return;
			}else if(TextUtils.isEmpty(fromJobCarOffToLicenseDate)){
				ToastUtil.showShort("请选择从业资格证有效截止日期!");
				return;
			}
			
			//保存从业资格证信息
			driverInfo.certificate = fromJobCarNumber;
			driverInfo.certificateStartDate = fromJobCarValidToLicenseDate;
			driverInfo.certificateEndDate = fromJobCarOffToLicenseDate;
			driverInfo.certificateDate = fromJobCarFirstToLicenseDate;
			
			// The prefs are written before the upload, so they keep the entries even if the
			// request fails.
			UserPrefManager.setPrefString("pref_key_driver_info_certificate", fromJobCarNumber);
			UserPrefManager.setPrefString("pref_key_driver_info_certificatestartdate", fromJobCarValidToLicenseDate);
			UserPrefManager.setPrefString("pref_key_driver_info_certificateenddate", fromJobCarOffToLicenseDate);
			UserPrefManager.setPrefString("pref_key_driver_info_certificatedate", fromJobCarFirstToLicenseDate);
			
			postDriverInfo();
			
			break;
		case R.id.tvFromJobCarFirstToLicenseDate:
			currentSelectDateType = DATE_TYPE_FROM_JOB_CAR_FIRST_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;
		case R.id.tvFromJobCarValidToLicenseDate:
			currentSelectDateType = DATE_TYPE_FROM_JOB_CAR_VALID_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;
		case R.id.tvFromJobCarOffToLicenseDate:
			currentSelectDateType = DATE_TYPE_FROM_JOB_CAR_OFF_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;

		default:
			break;
		}
	}
	
	private void postDriverInfo(){
		// This dialog is shown here and closed in onSuccess or onFailure.
		showProgressDialog("数据上传中..");
		// The argument order matters: name and card first, then the five licence fields, then the
		// four certificate fields, then the token.
		UrlHttpManager.getInstance().preInputProfile(this, driverInfo.name, driverInfo.card, driverInfo.permitType, driverInfo.permit, 
				driverInfo.permitStartDate, driverInfo.permitEndDate, driverInfo.permitDate, driverInfo.certificate, 
				driverInfo.certificateStartDate, driverInfo.certificateEndDate, driverInfo.certificateDate, TOKEN_INPUT_PROFILE);
	}
	
	private void showTimePickerDialog() { 
        // Each call builds a new picker and builder, and the OK handler reads the picker held in
        // mDatePicker.
        mDatePicker = (DatePicker) View.inflate(this,R.layout.dialog_date_picker, null);  
        builder = new AlertDialog.Builder(this);
        builder.setTitle("选择时间");  
        builder.setView(mDatePicker);  
        builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {  
 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker months are 0-based, hence the + 1.
				String dateString = formatSelectDateToString(mDatePicker.getYear(), 
						mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
				switch (currentSelectDateType) {
				case DATE_TYPE_FROM_JOB_CAR_FIRST_TO_LICENSE_DATE:
					tvFromJobCarFirstToLicenseDate.setText(dateString);
					break;
				case DATE_TYPE_FROM_JOB_CAR_VALID_TO_LICENSE_DATE:
					tvFromJobCarValidToLicenseDate.setText(dateString);
					break;
				case DATE_TYPE_FROM_JOB_CAR_OFF_TO_LICENSE_DATE:
					tvFromJobCarOffToLicenseDate.setText(dateString);
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
        }); 
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
            }  
        });  
        AlertDialog mDialog = builder.create();  
        mDialog.show();  
    }
	
	
	
	/***  
     * 格式化从dialog选择出来的的时间  
     */  
    private String formatSelectDateToString(int fYear,int fMouth,int fDay){
    	String string = "";
    	try {
    		// Month and day are zero-padded to two digits, so month 3 becomes "03" and the result
    		// reads as yyyy-MM-dd.
    		string = fYear + "-" + String.format("%02d", fMouth) + "-" 
    						+ String.format("%02d", fDay);
		} catch (Exception e) {

		}
    	return string;
    } 

}

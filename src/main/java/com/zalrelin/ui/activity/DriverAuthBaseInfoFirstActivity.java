/*
 * Collects the driver's licence details (permitted vehicle class, a 12-character file number and
 * three dates) and passes them on to DriverAuthBaseInfoSecondActivity. The DriverInfo received in
 * the intent is filled in here. The same values are also written to UserPrefManager so initData
 * can refill the form on the next visit. Each date field opens the same picker dialog, and onClick
 * must set currentSelectDateType before showTimePickerDialog runs so the result lands in the right
 * field. The activity registers with StatusListenerManager in onCreate, removes itself in
 * onDestroy, and closes when STATUS_UPLOAD_DRIVER_INFO is reported.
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

import com.galnero.common.utils.TimeUtil;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.EditTextWithDel;
import com.zalrelin.utils.ToastUtil;

import java.util.Date;

/**
 * 驾驶证信息认证
 */
public class DriverAuthBaseInfoFirstActivity extends SecondaryActivity implements StatusListenerManager.StatusListener,View.OnClickListener{
	
	private TextView tvDriverType,tvFirstToLicenseDate,tvValidToLicenseDate,tvOffToLicenseDate;
	private EditTextWithDel etDriverCretFileNumber;
	private Button btNext;
	
	/**
	 * These keys tell the open date picker which field to write; the chosen one is held in
	 * currentSelectDateType.
	 */
	private final int DATE_TYPE_FIRST_TO_LICENSE_DATE = 0;
	private final int DATE_TYPE_VALID_TO_LICENSE_DATE = 1;
	private final int DATE_TYPE_OFF_TO_LICENSE_DATE = 2;
	/**
	 * driverType is 1-based (1 = A1 through 6 = C1). The value -1 means nothing has been chosen
	 * yet and blocks the Next button.
	 */
	private int driverType = -1,currentSelectDateType;
	private AlertDialog.Builder builder;  
    private DatePicker mDatePicker;
    private DriverInfo driverInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_auth_base_info_first);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		StatusListenerManager.getInstance().addListener(this);
		setTitleView("驾驶证信息", null);
		showContentLayout();
		
		// onClick fills in this same DriverInfo object and passes it on to the next step.
		driverInfo = (DriverInfo) getIntent().getSerializableExtra("driverInfo");
		findView();
		initData();
	}
	
	private void initData(){
		//准驾车型
		driverType = UserPrefManager.getPrefInt("pref_key_driver_info_permittype", -1);
		if(driverType != -1){
			// This list must keep the same order as the one in showSelectDriverTypeWindows,
			// because both map a list index plus one to driverType.
			String[] items = {"A1","A2","A3","B1","B2","C1"};
			tvDriverType.setText(items[driverType-1]);
		}
		//档案编号
		String driverCretFileNumber = UserPrefManager.getPrefString("pref_key_driver_info_permit", "");
		etDriverCretFileNumber.setText(driverCretFileNumber);
		//日期
		String validToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_permitstartdate", "");
		tvValidToLicenseDate.setText(validToLicenseDate);
		String offToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_permitenddate", "");
		tvOffToLicenseDate.setText(offToLicenseDate);
		String firstToLicenseDate = UserPrefManager.getPrefString("pref_key_driver_info_permitdate", "");
		tvFirstToLicenseDate.setText(firstToLicenseDate);
	}
	
	private void findView(){
		etDriverCretFileNumber = (EditTextWithDel) findViewById(R.id.etDriverCretFileNumber);
		tvDriverType = (TextView) findViewById(R.id.tvDriverType);
		tvFirstToLicenseDate = (TextView) findViewById(R.id.tvFirstToLicenseDate);
		tvValidToLicenseDate = (TextView) findViewById(R.id.tvValidToLicenseDate);
		tvOffToLicenseDate = (TextView) findViewById(R.id.tvOffToLicenseDate);
		btNext = (Button) findViewById(R.id.btNext);
		
		tvFirstToLicenseDate.setOnClickListener(this);
		tvValidToLicenseDate.setOnClickListener(this);
		tvOffToLicenseDate.setOnClickListener(this);
		tvDriverType.setOnClickListener(this);
		// The Next button is not given this activity directly; it gets an OnEventClickListener
		// built with an event name and this activity.
		btNext.setOnClickListener(new OnEventClickListener("jszxybdj", this));
	}
	
	
	
	/**
	 * The network callbacks do nothing here, because this step sends no request.
	 */
	@Override
	public void onRetryClick() {
		
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
		
	}
	
	/**
	 * DriverInfo is sent as a Serializable extra under "driverInfo", the key that onCreate reads.
	 */
	public static void startThisActivity(Activity mActivity,DriverInfo driverInfo){
		Intent intent = new Intent(mActivity,DriverAuthBaseInfoFirstActivity.class);
		intent.putExtra("driverInfo", driverInfo);
		mActivity.startActivity(intent);
	}

	@Override
	public void changed(int tag, Object obj) {
		switch (tag) {
		// This step closes when the status manager reports that the driver info was uploaded, even
		// though the Next button left it open.
		case Global.STATUS_UPLOAD_DRIVER_INFO:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the manager from calling this activity after it is destroyed.
		StatusListenerManager.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btNext:
			String driverCretFileNumber = etDriverCretFileNumber.getText().toString().trim();
			String firstToLicenseDate = tvFirstToLicenseDate.getText().toString().trim();
			String validToLicenseDate = tvValidToLicenseDate.getText().toString().trim();
			String offToLicenseDate = tvOffToLicenseDate.getText().toString().trim();
			// The checks run in form order and stop at the first missing field, so only one
			// message is shown.
			if(driverType == -1){
				ToastUtil.showShort("请选择准驾车型!");
				return;
			}else if(TextUtils.isEmpty(driverCretFileNumber)){
				ToastUtil.showShort("您请填写驾驶证档案编号");
				return;
			}else if(TextUtils.isEmpty(firstToLicenseDate)) {
				ToastUtil.showShort("请选择初次领证日期!");
				return;
			}else if(TextUtils.isEmpty(validToLicenseDate)) {
				ToastUtil.showShort("请选择有效起始日期!");
				return;
			}else if(TextUtils.isEmpty(offToLicenseDate)){
				ToastUtil.showShort("请选择有效截止日期!");
				return;
			}
			// After trimming, the file number must be exactly 12 characters long.
			if(driverCretFileNumber.length() != 12){
				ToastUtil.showShort("您填写的驾驶证档案编号有误，请重新填写");
				return;
			}
			
			// The text is parsed with the same yyyy-MM-dd pattern that formatSelectDateToString
			// produces.
			Date firstDate = TimeUtil.converToDate(firstToLicenseDate, "yyyy-MM-dd");
			Date validDate = TimeUtil.converToDate(validToLicenseDate, "yyyy-MM-dd");
			Date offDate = TimeUtil.converToDate(offToLicenseDate, "yyyy-MM-dd");
			// The first-licence date may equal the validity start but may not be later. The end
			// date must be strictly after the start, so equal start and end dates are refused.
			if(firstDate.compareTo(validDate) > 0){
				ToastUtil.showShort("您选择的驾驶证初次领证日期或有效起始日期有误，请重新选择");
				return;
			}else if(!offDate.after(validDate)){
				ToastUtil.showShort("您选择的驾驶证有效起始日期或有效截止日期有误，请重新选择");
				return;
			}
			
			//保存驾驶证信息
			driverInfo.permitType = driverType+"";
			driverInfo.permit = driverCretFileNumber;
			driverInfo.permitStartDate = validToLicenseDate;
			driverInfo.permitEndDate = offToLicenseDate;
			driverInfo.permitDate = firstToLicenseDate;
			
			// The prefs are saved only after every check passes, so a rejected form never
			// overwrites earlier values.
			UserPrefManager.setPrefInt("pref_key_driver_info_permittype", driverType);
			UserPrefManager.setPrefString("pref_key_driver_info_permit", driverCretFileNumber);
			UserPrefManager.setPrefString("pref_key_driver_info_permitstartdate", validToLicenseDate);
			UserPrefManager.setPrefString("pref_key_driver_info_permitenddate", offToLicenseDate);
			UserPrefManager.setPrefString("pref_key_driver_info_permitdate", firstToLicenseDate);
			
			// This activity stays open behind the next step and closes only on the upload status.
			DriverAuthBaseInfoSecondActivity.startThisActivity(this, driverInfo);
			
			break;
		case R.id.tvDriverType:
			showSelectDriverTypeWindows();
			break;
		case R.id.tvFirstToLicenseDate:
			// This is set before the picker opens, because the dialog's OK handler reads it to
			// choose the target field.
			currentSelectDateType = DATE_TYPE_FIRST_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;
		case R.id.tvValidToLicenseDate:
			currentSelectDateType = DATE_TYPE_VALID_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;
		case R.id.tvOffToLicenseDate:
			currentSelectDateType = DATE_TYPE_OFF_TO_LICENSE_DATE;
			showTimePickerDialog();
			break;

		default:
			break;
		}
	}
	
	//选择准驾车型
	private void showSelectDriverTypeWindows(){
		final String [] items={"A1","A2","A3","B1","B2","C1"};  
        AlertDialog.Builder builder=new AlertDialog.Builder(this);  
        builder.setTitle("准驾车型");  
        builder.setItems(items, new DialogInterface.OnClickListener() {  
  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	// which is the 0-based row; storing which + 1 gives the 1-based code that initData
            	// and the upload use.
            	tvDriverType.setText(items[which]);
            	driverType = which + 1;
                dialog.dismiss();  
            }  
        });  
        // Cancel only closes the dialog, so driverType and the shown text keep their previous
        // values.
        builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        AlertDialog dialog=builder.create();  
        dialog.show();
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
				case DATE_TYPE_FIRST_TO_LICENSE_DATE:
					tvFirstToLicenseDate.setText(dateString);
					break;
				case DATE_TYPE_VALID_TO_LICENSE_DATE:
					tvValidToLicenseDate.setText(dateString);
					break;
				case DATE_TYPE_OFF_TO_LICENSE_DATE:
					tvOffToLicenseDate.setText(dateString);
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
    		// Month and day are zero-padded to two digits (month 3 becomes "03"), which matches
    		// the yyyy-MM-dd pattern parsed in onClick.
    		string = fYear + "-" + String.format("%02d", fMouth) + "-" 
    						+ String.format("%02d", fDay);
		} catch (Exception e) {

		}
    	return string;
    } 

}

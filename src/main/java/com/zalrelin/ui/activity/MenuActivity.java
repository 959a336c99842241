/*
 * Shows the driver's menu screen. On creation it requests an unread count and the driver's detail
 * record, and restores a cached notice banner. The detail reply fills the header according to the
 * driver's status code, and that status string, kept in driverStatus, is what onClick later uses
 * to route the detail button. The activity registers with StatusListenerManager in onCreate and
 * removes itself in onDestroy. While registered, refresh, upload and login events rerun initData,
 * a picture event swaps the head image, and a clear-task event closes the screen.
 */
package com.zalrelin.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.common.data.PrefManager;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.entity.BusinessEventInfo;
import com.zalrelin.entity.DriverInfo;
import com.zalrelin.entity.NoticeMsgInfo;
import com.zalrelin.methods.NoticeMsgManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.statistics.BusinessEventHelper;
import com.zalrelin.methods.statistics.OnEventClickListener;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.CountsParser;
import com.zalrelin.network.parser.DriverDetailParser;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.photo.imageloader.PrePhotoActivity;
import com.zalrelin.ui.view.photo.imageloader.SelectPhotoActivity;
import com.zalrelin.utils.StringUtil;
import com.zalrelin.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends SecondaryActivity implements View.OnClickListener, StatusListenerManager.StatusListener {
    
    /**
     * Tokens sent with each request and matched in onSuccess and onFailure to tell replies apart;
     * REQUEST_CLEAN_COUNT has no case in either, so the reply to a clean request is ignored.
     */
    private static final int REQUEST_GET_COUNT = 1;
    private static final int REQUEST_CLEAN_COUNT = 2;
    private static final int REQUEST_GET_DRIVER_DETAIL = 3;
    
    private TextView tvRightTop;
    private TextView tvWalletUnRead;
    
    private View llNotice;
    private TextView tvNotice;
    
    private TextView tvClassCount;
    
    private TextView tvScore;
    
    private ImageView ivHeadPic;
    private View rlItem1;
    private View rlItem2;
    private View rlItem3;
    private View rlItem4;
    private View rlItem5;
    
    private TextView tvHeadDesc;
    private ImageView ivStatus;
    private Button btGoToDetail;
    private DriverInfo driverInfo;
    /**
     * Holds either a server status code ("0" to "4") or one of two local values set in onSuccess
     * when no driver record came back: "status_no_validation" or "100". onClick branches on this
     * string.
     */
    private String driverStatus;
    private final String STATUS_NO_VALIDATION = "status_no_validation";
    
    private Dialog logoutDialog;
    
    public static void startThisActivity(Context context){
        Intent intent = new Intent(context, MenuActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same open/close animation pair is given again in finish(), so entering and leaving
        // the menu use one pair.
        setOverridePendingAnim(R.anim.anim_menu_open, R.anim.anim_menu_close);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_menu);
        // Paired with removeListener in onDestroy; while registered, changed() receives app-wide
        // status events.
        StatusListenerManager.getInstance().addListener(this);
        
        // The right-hand title item is built in code and has no layout id, so onClick can only
        // recognise it by reference in its default branch.
        tvRightTop = new TextView(this);
        tvRightTop.setText("设置");
        tvRightTop.setTextColor(0xffff9600);
        tvRightTop.setOnClickListener(this);
        setTitleView("菜单",tvRightTop);
        
        findView();
        initView();
        initData();
    }
    
    private void findView(){
        ivHeadPic = (ImageView) findViewById(R.id.ivHeadPic);
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        tvHeadDesc = (TextView) findViewById(R.id.tvHeadDesc);
        btGoToDetail = (Button) findViewById(R.id.btGoToDetail);
        
        tvClassCount = (TextView) findViewById(R.id.tvClassCount);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvWalletUnRead = (TextView) findViewById(R.id.tvWalletUnRead);
        
        rlItem1 = findViewById(R.id.rlItem1);
        rlItem2 = findViewById(R.id.rlItem2);
        rlItem3 = findViewById(R.id.rlItem3);
        rlItem4 = findViewById(R.id.rlItem4);
        rlItem5 = findViewById(R.id.rlItem5);
        // Each row and the head picture get an OnEventClickListener built with an event code and
        // this activity; onClick still handles these views by id.
        rlItem1.setOnClickListener(new OnEventClickListener("wdpbdj",this));
        rlItem2.setOnClickListener(new OnEventClickListener("wdqbdj",this));
        rlItem3.setOnClickListener(new OnEventClickListener("phbdj",this));
        rlItem4.setOnClickListener(new OnEventClickListener("yhxldj",this));
        rlItem5.setOnClickListener(new OnEventClickListener("ddzndj",this));
        btGoToDetail.setOnClickListener(this);
        ivHeadPic.setOnClickListener(new OnEventClickListener("txdj",this));
        
        llNotice = findViewById(R.id.llNotice);
        tvNotice = (TextView) findViewById(R.id.tvNotice);
        findViewById(R.id.ivNoticeClose).setOnClickListener(this);
    }
    
    private void initView(){
        
    }
    
    private void initData(){
        // Type 1 is the only count type onSuccess reads, and the wallet row clears the same type.
        UrlHttpManager.getInstance().getCounts(this, 1, REQUEST_GET_COUNT);
        // The loading layout stays until the detail reply arrives. onSuccess then switches to
        // content, and an error reply or onFailure shows the error layout, from which onRetryClick
        // reruns this method.
        showLoadingLayout();
        UrlHttpManager.getInstance().getDriverDetail(this, REQUEST_GET_DRIVER_DETAIL);
        checkNotice();
    }
    
    private void checkNotice(){
        // The notice is cached as a JSON string, and an empty string means there is none.
        // Unparseable JSON is only logged, so the banner keeps whatever visibility it already had.
        String cacheNotice = PrefManager.getPrefString(Global.PREF_KEY_NOTICE, "");
        if(!TextUtils.isEmpty(cacheNotice)){
            NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
            try {
                noticeMsgInfo.parse(new JSONObject(cacheNotice));
                setNoticeMsgView(noticeMsgInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    private NoticeMsgInfo noticeMsgInfo;
    /**
     * The banner shows only while the notice is inside its show time and its id has not been
     * closed; in any other case, including null, it is hidden. The notice is stored either way so
     * the close button can record its id.
     */
    private void setNoticeMsgView(NoticeMsgInfo noticeMsgInfo){
    	if(noticeMsgInfo != null){
    		if(NoticeMsgManager.isInShowTime(noticeMsgInfo) && !NoticeMsgManager.isClosed(noticeMsgInfo.id)){
    			showNoticeLayout(noticeMsgInfo.content);
    		}else{
    			closeNoticeLayout();
    		}
    	}else{
    		closeNoticeLayout();
    	}
    	
    	this.noticeMsgInfo = noticeMsgInfo;
    }
    
    private void closeNoticeLayout(){
    	llNotice.setVisibility(View.GONE);
    }
    
    private void showNoticeLayout(String contentText){
    	llNotice.setVisibility(View.VISIBLE);
    	tvNotice.setText(contentText);
    }

    @Override
    public void onRetryClick() {
        initData();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_COUNT:
                // Only a successful type-1 reply touches the wallet marker: a count of 0 or less
                // hides it and any positive count shows it.
                if(resultData.isSuccess()){
                    CountsParser p = (CountsParser) resultData.inflater();
                    if(p.type == 1){
                        tvWalletUnRead.setVisibility(p.count > 0 ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            case REQUEST_GET_DRIVER_DETAIL:
                // Content replaces the loading layout before the result is checked, so an
                // unsuccessful reply then swaps it straight to the error layout.
                showContentLayout();
                if(resultData.isSuccess()){
                    DriverDetailParser p = (DriverDetailParser) resultData.inflater();
                    driverInfo = p.driverInfo;
                    if(driverInfo != null){
                    	tvClassCount.setText(driverInfo.tripNumber + "班");
                    	tvScore.setText(driverInfo.tripAvgScore + "分");
                        driverStatus = driverInfo.status;
                        // Clears any background left from an earlier load; the default head_ico
                        // background is only set when there is no logo URL.
                        ivHeadPic.setBackgroundResource(0);
                        if(!TextUtils.isEmpty(driverInfo.logo)){
                            ImageLoader.getInstance().displayImage(driverInfo.logo, ivHeadPic);
                        }else{
                            ivHeadPic.setBackgroundResource(R.drawable.head_ico);
                        }
                        // Codes "0" and "2" to "4" show the head, the status icon and the name,
                        // using step_ico2 for "0" and step_ico otherwise. Code "1" hides both and
                        // shows the remark. Any other code hides the head and prints the raw
                        // status, leaving the button text unchanged.
                        if(driverStatus.equals("0")){
                            ivHeadPic.setVisibility(View.VISIBLE);
                            ivStatus.setVisibility(View.VISIBLE);
                            tvHeadDesc.setText(driverInfo.name);
                            ivStatus.setBackgroundResource(R.drawable.step_ico2);
                            btGoToDetail.setText("认证中");
                        }else if(driverStatus.equals("1")){
                            ivHeadPic.setVisibility(View.GONE);
                            ivStatus.setVisibility(View.GONE);
                            tvHeadDesc.setText("您的认证失败，失败原因为：\n" + driverInfo.remark);
                            btGoToDetail.setText("重新认证");
                        }else if(driverStatus.equals("2")){
                            ivHeadPic.setVisibility(View.VISIBLE);
                            ivStatus.setVisibility(View.VISIBLE);
                            tvHeadDesc.setText(driverInfo.name);
                            ImageLoader.getInstance().displayImage(driverInfo.logo, ivHeadPic);
                            ivStatus.setBackgroundResource(R.drawable.step_ico);
                            btGoToDetail.setText("资料未完善");
                        }else if(driverStatus.equals("3")){
                            ivHeadPic.setVisibility(View.VISIBLE);
                            ivStatus.setVisibility(View.VISIBLE);
                            tvHeadDesc.setText(driverInfo.name);
                            ImageLoader.getInstance().displayImage(driverInfo.logo, ivHeadPic);
                            ivStatus.setBackgroundResource(R.drawable.step_ico);
                            btGoToDetail.setText("资料确认中");
                        }else if(driverStatus.equals("4")){
                            ivHeadPic.setVisibility(View.VISIBLE);
                            ivStatus.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(driverInfo.logo, ivHeadPic);
                            tvHeadDesc.setText(driverInfo.name);
                            ivStatus.setBackgroundResource(R.drawable.step_ico);
                            btGoToDetail.setText("点击查看资料详情");
                        }else{
                            ivHeadPic.setVisibility(View.GONE);
                            tvHeadDesc.setText("未知状态:" + driverInfo.status);
                        }
                    }else{
                        // With no driver record, a saved-self-data flag picks the local code. If
                        // it is false, "status_no_validation" makes the button open the auth
                        // screen. If it is true, driverInfo is rebuilt from preferences and "100"
                        // makes the button open the detail screen with that local copy.
                        ivHeadPic.setVisibility(View.GONE);
                        ivStatus.setVisibility(View.GONE);
                        boolean flag = UserPrefManager.getPrefBoolean(Global.PREF_KEY_DRIVER_SAVE_SELF_DATA, false);
                        if(!flag){
                            tvHeadDesc.setText("您还未完成司机认证，\n认证资料可承接嗒嗒业务");
                            btGoToDetail.setText("去认证资料");
                            driverStatus = "status_no_validation";
                        }else{
                            inflateDriverInfo();
                            tvHeadDesc.setText("请将信息补充完成");
                            btGoToDetail.setText("补充信息");
                            driverStatus = "100";
                        }
                    }
                }else{
                    showErrorLayout();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Rebuilds driverInfo from preference values, creating it if it is null. Missing strings
     * become empty, and a missing permit type becomes "-1" because the int default is joined onto
     * an empty string. Status is set to "100" to match the code onSuccess stores alongside it.
     */
    private void inflateDriverInfo(){
        if(driverInfo == null){
            driverInfo = new DriverInfo();
        }
        driverInfo.status = "100";
        driverInfo.name = UserPrefManager.getPrefString("pref_key_driver_info_name", "");
        driverInfo.card = UserPrefManager.getPrefString("pref_key_driver_info_card", "");
        driverInfo.permitType = "" + UserPrefManager.getPrefInt("pref_key_driver_info_permittype", -1);
        driverInfo.permit = UserPrefManager.getPrefString("pref_key_driver_info_permit", "");
        driverInfo.permitStartDate = UserPrefManager.getPrefString("pref_key_driver_info_permitstartdate", "");
        driverInfo.permitEndDate = UserPrefManager.getPrefString("pref_key_driver_info_permitenddate", "");
        driverInfo.permitDate = UserPrefManager.getPrefString("pref_key_driver_info_permitdate", "");
        driverInfo.certificate = UserPrefManager.getPrefString("pref_key_driver_info_certificate", "");
        driverInfo.certificateStartDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatestartdate", "");
        driverInfo.certificateEndDate = UserPrefManager.getPrefString("pref_key_driver_info_certificateenddate", "");
        driverInfo.certificateDate = UserPrefManager.getPrefString("pref_key_driver_info_certificatedate", "");
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token) {
        // Only a failed detail request changes the screen; failed count or clean requests leave
        // the layout as it is.
        switch (token) {
            case REQUEST_GET_DRIVER_DETAIL:
                showErrorLayout();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btGoToDetail:
                // Routing follows the last detail reply. "status_no_validation" opens the auth
                // screen and logs qrzdj; "3" only shows a toast. "1", "2", "4" and "100" open the
                // detail screen and log ckzldj, while "0" opens it without logging. Any other
                // value does nothing.
                if(driverStatus.equals("status_no_validation")){
                    startActivity(new Intent(this,DriverAuthBaseInfoActivity.class));
                    BusinessEventInfo info = new BusinessEventInfo("qrzdj", BusinessEventInfo.TRIGGER_EVENT);
                    BusinessEventHelper.getInstance().saveEventInfo(info);
                }else if(driverStatus.equals("3")){
                	ToastUtil.showShort("请耐心等待，资料正在确认中");
                }else if(driverStatus.equals("4") || driverStatus.equals("1") || driverStatus.equals("2") || driverStatus.equals("100")){
                    DriverDetailActivity.startThisActivity(this, driverInfo);
                    BusinessEventInfo info = new BusinessEventInfo("ckzldj", BusinessEventInfo.TRIGGER_EVENT);
                    BusinessEventHelper.getInstance().saveEventInfo(info);
                }else if(driverStatus.equals("0")){
                    DriverDetailActivity.startThisActivity(this, driverInfo);
                }
                break;
            case R.id.ivHeadPic:
                SelectPhotoActivity.startThisActivity(this, true, PrePhotoActivity.TAG_HEAD_PIC);
                break;
            case R.id.rlItem1:
                Intent myOrderIntent = new Intent(this,MyOrderActivity.class);
                startActivityForResult(myOrderIntent,0);
                break;
            case R.id.rlItem2:
                // With no stored wallet URL (null default) the row does nothing. Otherwise the
                // page opens with the URL passed through UrlHttpUtils.addCommond, the type-1 count
                // is cleared on the server, and the marker is hidden at once without waiting for
                // the clean reply.
                String url = PrefManager.getPrefString("pref_key_wallet_url", null);
                if(!StringUtil.isEmptyString(url)){
                    // An exception anywhere in this block is only logged, and it skips whichever
                    // of the clear and hide steps had not yet run.
                    try{
                        WebViewActivity.startThisActivity(this, "司机钱包", UrlHttpUtils.addCommond(url));
                        UrlHttpManager.getInstance().cleanCounts(this, 1, REQUEST_CLEAN_COUNT);
                        tvWalletUnRead.setVisibility(View.GONE);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rlItem3:
                // Same pattern as the wallet row, with no count handling.
                String chartUrl = PrefManager.getPrefString("pref_key_chart_url", null);
                if(!StringUtil.isEmptyString(chartUrl)){
                    try{
                        WebViewActivity.startThisActivity(this, "排行榜", UrlHttpUtils.addCommond(chartUrl));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rlItem4:
                Intent feedBackIntent = new Intent(this,LineFeedBackActivity.class);
                startActivityForResult(feedBackIntent,0);
                break;
            case R.id.rlItem5:
                WebViewActivity.startThisActivity(this, "嗒嗒指南", 
                        UrlHttpManager.getJumpUrl("driver_guide"));
                break;
            case R.id.ivNoticeClose:
            	// Recording the close by notice id makes setNoticeMsgView keep that notice hidden
            	// on later checks; with no notice held, the banner is simply hidden.
            	if(noticeMsgInfo != null){
            		NoticeMsgManager.setClose(noticeMsgInfo.id);
            	}
            	closeNoticeLayout();
            	break;
            default:
                if(v == tvRightTop){
                    SettingActivity.startThisActivity(this);
                }
                break;
        }
    }

    @Override
    public void changed(int tag, Object obj) {
        // These events reload the counts, the detail record and the notice, and show the loading
        // layout again.
        if (tag == Global.STATUS_REFRESH_MENU || tag == Global.STATUS_UPLOAD_DRIVER_INFO || tag == Global.STATUS_LOGIN) {
            initData();
        } else if (tag == Global.STATUS_SELECT_PIC) {
            // obj is the local path of the newly uploaded head image
            path = (String) obj;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivHeadPic.setBackgroundResource(0);
                    ImageLoader.getInstance().displayImage("file://" + path ,ivHeadPic);
                }
            });
        } else if(tag == Global.STATUS_CLEAR_TASK){
            // Finishing leads to onDestroy, which unregisters this listener.
            finish();
        }
    }
    
    private String path;
    
    @Override
    protected void onDestroy() {
        StatusListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }
    
    @Override
    public void finish() {
        super.finish();
        // Plays the same animation pair set in onCreate as the screen leaves.
        overridePendingTransition(R.anim.anim_menu_open, R.anim.anim_menu_close);
    }

}

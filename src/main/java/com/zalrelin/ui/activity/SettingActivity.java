/*
 * Settings screen that opens the self-check, agreement and about pages, runs a manual update
 * check, and logs the driver out. Taps on the five views all arrive in onClick; the logout button
 * opens a confirmation dialog whose confirm button sends a logout request tagged with
 * LOGOUT_TOKEN. The reply comes back through onSuccess or onFailure, which branch on that token;
 * on success the chat session, push alias and stored login state are cleared before the screen
 * closes. The update check installs a listener on the static update agent, and onPause replaces it
 * with an empty one.
 */
package com.zalrelin.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.galnero.common.data.PrefManager;
import com.zalrelin.GApp;
import com.zalrelin.Global;
import com.zalrelin.R;
import com.zalrelin.base.SecondaryActivity;
import com.zalrelin.data.pref.UserPrefManager;
import com.zalrelin.methods.StatusListenerManager;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.network.UrlHttpManager;
import com.zalrelin.network.UrlHttpUtils;
import com.zalrelin.network.parser.ResultData;
import com.zalrelin.ui.view.OptionDialog;
import com.zalrelin.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Tag sent with the logout request so the shared onSuccess and onFailure callbacks can pick
     * out its reply; any other token falls through both switches with no effect.
     */
    private static final int LOGOUT_TOKEN = 4;

    private TextView tvSelfCheck, tvUseProtocol, tvAboutMe, tvUpdate;
    private Button btLogout;
    /**
     * Kept so onSuccess can close the confirmation dialog once logout succeeds; it stays null
     * until the logout button has been tapped.
     */
    private Dialog logoutDialog;

    public static void startThisActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("设置", null);
        setContentView(R.layout.activity_setting);

        initView();
        initData();
    }

    private void initView() {
        tvSelfCheck = (TextView) findViewById(R.id.tvSelfCheck);
        tvUseProtocol = (TextView) findViewById(R.id.tvUseProtocol);
        tvAboutMe = (TextView) findViewById(R.id.tvAboutMe);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        btLogout = (Button) findViewById(R.id.btLogout);

        tvSelfCheck.setOnClickListener(this);
        tvUseProtocol.setOnClickListener(this);
        tvAboutMe.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        btLogout.setOnClickListener(this);


    }

    private void initData() {


    }


    /**
     * 退出登录
     */
    private void requestLogout() {
        showProgressDialog("退出账号中~");
        // The request runs asynchronously, and its reply later reaches onSuccess or onFailure
        // carrying this token.
        UrlHttpManager.getInstance().logout(this, LOGOUT_TOKEN);
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData data, int taskId, int token) {

        switch (token) {
            case LOGOUT_TOKEN:
                logoutDialog.dismiss();
                // Order matters here: the push alias is unbound using the driverId read from the
                // driver info before saveDriverInfo(null) clears it, so moving that clearing
                // earlier would lose the id.
                ChatManager.getInstance().logout();//退出聊天
                //解绑别名
                PushManager.getInstance().unBindAlias(this, "" + GApp.instance().getDriverInfo().driverId, false);
                //删除本地存储
                PrefManager.setPrefLong("pref_key_driverId", 0L);
                UserPrefManager.getSharedPreferences();
                GApp.instance().saveDriverInfo(null);
                GApp.instance().setToken("");
                // Tells registered status listeners that the login state was cleared so other
                // screens can react, then this screen closes itself.
                StatusListenerManager.getInstance().notifyListener(Global.STATUS_CLEAR_TASK, null);
                finish();


                break;


        }

    }

    @Override
    public void onFailure(int code, String msg, int taskId, int token) {
        switch (token){
            case LOGOUT_TOKEN:
                dismissDialog();
                // The error code is put in brackets in front of the message, so code 500 shows as
                // [500] followed by the retry text.
                ToastUtil.showShort("[" + code + "]" + "网络错误，请重试");
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            /*自检详情*/
            case R.id.tvSelfCheck:
                CheckSelfActivity.startThisActivity(this);
                break;
            /*点击使用协议*/
            case R.id.tvUseProtocol:
                WebViewActivity.startThisActivity(SettingActivity.this, "使用协议", UrlHttpUtils.addCommond("http://app.example/common/load?page=register_agreement"));
                break;
            /*点击关于我们*/
            case R.id.tvAboutMe:

                WebViewActivity.startThisActivity(SettingActivity.this, "关于我们", UrlHttpUtils.addCommond("http://app.example/common/load?page=about"));
                break;
            /*点击检查更新*/
            case R.id.tvUpdate:
                // Auto popup is off so the listener below decides what to show: a dialog only when
                // an update exists, a toast for no update or time out, and nothing for status 2.
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                                break;
                            case 1: // has no update
                                ToastUtil.showShort("没有新版本");
                                break;
                            case 2: // none wifi
                                break;
                            case 3: // time out
                                ToastUtil.showShort("网络异常");

                                break;
                        }
                    }
                });


                // Starts the check for this tap; its answer arrives in the listener set just
                // above, which is why the listener is installed first.
                UmengUpdateAgent.forceUpdate(SettingActivity.this);


                break;

            /*退出登录*/
            case R.id.btLogout:
                // The returned dialog is stored so onSuccess can dismiss it; confirm starts the
                // logout request, while cancel only closes the dialog.
                logoutDialog = OptionDialog.showSingleDialog(SettingActivity.this, "提示", "确认退出账号", "确认", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLogout();


                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });
                // Outside touches do not close the dialog, so the user has to pick one of its two
                // buttons.
                logoutDialog.setCanceledOnTouchOutside(false);
                break;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        removeUmengUpdate();
    }

    /**
     * The update agent's listener is set through a static call; swapping in an empty one means a
     * check result arriving after this screen is paused no longer shows a dialog or toast on it.
     */
    private void removeUmengUpdate() {

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int arg0,
                                         UpdateResponse arg1) {
            }
        });

    }
}

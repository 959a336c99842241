/*
 * Base activity that applies a fullscreen theme, turns on MobclickAgent duration tracking and
 * registers itself with AppManager on create, then unregisters on destroy. It offers one reusable
 * progress dialog per activity. A static isActive flag shared by every subclass tracks whether the
 * app is in front: onStop clears it and disconnects chat once no app activity is in the
 * foreground, and the next onResume sets it back, calls the onForeGround hook and reconnects chat
 * when driver info is set.
 */
package com.zalrelin.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.galnero.common.utils.LogUtil;
import com.zalrelin.GApp;
import com.zalrelin.R;
import com.zalrelin.methods.chat.ChatManager;
import com.zalrelin.network.AppManager;
import com.zalrelin.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends FragmentActivity{
	/**
	 * Created on the first show and reused by later calls, so each activity holds at most one
	 * progress dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static, so shared by every activity; it starts true, drops to false in onStop when the app
	 * leaves the foreground, and returns to true on the next resume.
	 */
	private static boolean isActive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so every subclass gets the theme before it sets its own content view.
		setTheme(R.style.FullscreenTheme);
		MobclickAgent.openActivityDurationTrack(true);
		// Tracked by AppManager until onDestroy removes it.
		AppManager.getAppManager().addActivity(this);
	}

	public void showProgressDialog() {
		// Defaults: touching outside does not cancel, back cancels, and cancelling leaves the
		// activity open.
		showProgressDialog("请稍候...");
	}

	/** 弹出对话框 */
	public void showProgressDialog(String message) {
		showProgressDialog(message, false, true,false);
	}

	public void showProgressDialog(String message,boolean hasBack) {
		showProgressDialog(message, false, true,hasBack);
	}

	/** 显示 无标题的 ProgressDialog */
	public void showProgressDialog(String message, boolean canceledOnTouchOutside, boolean cancelable, final boolean canFinishActivity) {
		if (this != null) {
			// A visible dialog is closed first, then reconfigured and shown again with the new
			// message.
			if (isProgressShowing()) {
				dismissDialog();
			}
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			// Replaced on every call, so the canFinishActivity of the latest call decides whether
			// a cancel also finishes the activity.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if(BaseActivity.this != null && canFinishActivity){
						BaseActivity.this.finish();
					}
				}
			});

			progressDialog.setMessage(message);
			// show() throws BadTokenException when the window token is no longer valid; it is
			// caught so the call cannot crash the activity.
			try {
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}

		}
	}

	/** 判断dialog是否显示 */
	public boolean isProgressShowing() {
		if (progressDialog != null) {
			return progressDialog.isShowing();
		}
		return false;
	}

	/** 隐藏对话框 */
	public void dismissDialog() {
		if (progressDialog != null && this != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isActive() {
		return isActive;
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs only on a return from the background; resumes while already active skip this block.
		if(!isActive){
			isActive = true;
			onForeGround();
			LogUtil.show("APP从后台唤醒,进入前台");
			if(GApp.instance().getDriverInfo() != null){
				if(!ChatManager.getInstance().isConnect()){
					ChatManager.getInstance().connect();
				}
			}
		}
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Checked against the whole app, so moving between the app's own activities does not count
		// as going to the background.
		if(!Utils.isAppOnForeground(this)){
			LogUtil.show("APP当前已经进入后台");
			isActive = false;
			if(ChatManager.getInstance().isConnect()){
				ChatManager.getInstance().disconnect();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	
	/**
	 * Empty hook for subclasses; onResume calls it once per return to the foreground.
	 */
	public void onForeGround(){
		
	}
	
}

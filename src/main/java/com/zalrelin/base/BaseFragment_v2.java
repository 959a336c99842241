package com.zalrelin.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrelin.utils.ProgressDialogUtil;

/**
 * Fragment基类（第二版）
 * Unlike BaseFragment, the base calls initData itself, once the views exist and the fragment is
 * attached to its activity.
 */
public abstract class BaseFragment_v2 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container);

	protected abstract void initData();

	/** 弹出对话框 */
	public void showProgressDialog(String message) {
		ProgressDialogUtil.showProgressDialog(getActivity(), message);
	}

	/** 隐藏对话框 */
	public void dismissDialog() {
		ProgressDialogUtil.dismissDialog();
	}
}

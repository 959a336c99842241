/*
 * Abstract page that builds its root view once in the constructor through initView and hands it
 * out through getRootView.
 */
package com.zalrelin.base;

import android.content.Context;
import android.view.View;

public abstract class BasePage {
	
	public Context mContext;
	private View view;

	public BasePage(Context context) {
		mContext = context;
		// Runs during construction, before a subclass constructor body, so subclass fields set
		// there are still unset inside initView.
		view = initView();
	}

	public View getRootView() {
		return view;
	}

	public abstract View initView();
	public abstract void setViewStatus(int location);



}

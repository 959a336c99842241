/*
 * Builds dialogs in the customDialog style from the dialog_custom layout through the nested
 * Builder. Static helpers fill the Builder's fields and call create(), which inflates the layout,
 * hides empty title, message and button views, and wires the two buttons. Some helpers then
 * replace a button's click listener on the created dialog. Those dialogs close only if the
 * caller's listener dismisses them.
 */
package com.zalrelin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.CarRentalPriceItemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义样式的对话框：标题、文字或自定义内容、一到两个按钮。
 * A button's listener decides whether the dialog closes; a button without a listener just closes
 * it, and a button without text is not shown.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 标题、内容和两个按钮（取消按钮文字为空时不显示） */
	public static void showDialog(Context context, String title, String msg, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// showDialog sets the Builder's private fields directly, which the nested class allows,
		// since Builder has setters only for content and the positive button.
		Builder builder = new Builder(context).setNoticeButton(positiveText, positiveListener);
		builder.title = title;
		builder.message = msg;
		builder.negativeText = negativeText;
		builder.negativeListener = negativeListener;
		builder.create().show();
	}

	/** 自定义内容和一个按钮 */
	public static Dialog showCustomNoticeDialog(Context context, View contentView, String buttonText,
			DialogInterface.OnClickListener listener) {
		Dialog dialog = new Builder(context).setContentView(contentView).setNoticeButton(buttonText, listener).create();
		dialog.show();
		return dialog;
	}

	/** 行车助手右上角按钮的引导 */
	public static Dialog showScheduleGuideDialog(Context context, View.OnClickListener listener) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_nav_schedule, 0, 0);
		tv.setText("点击右上角按钮，可发送堵车通知、事故快报，或拨打客服电话");
		// With a null listener the positive button would just close the dialog, but the next line
		// replaces that handler.
		Dialog dialog = new Builder(context).setContentView(tv).setNoticeButton("我知道了", null).create();
		// After this the button runs only the caller's listener and does not dismiss the dialog
		// itself.
		dialog.findViewById(R.id.positiveButton).setOnClickListener(listener);
		dialog.show();
		return dialog;
	}

	/** 尾款账单确认：车费、超时费、各项费用、合计、预付款、待收尾款（金额单位：元） */
	public static Dialog showCarRentalPriceListDialog(Context context, String overtimeAmount,
			HashMap<CarRentalPriceItemInfo, String> inputLableMap, String carPrice, String totalPrice,
			String prePayPrice, String endPayPrice, View.OnClickListener sureListener,
			View.OnClickListener cancelListener) {
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addPriceRow(rows, "车费", carPrice);
		addPriceRow(rows, "超时费", overtimeAmount);
		// A HashMap has no defined iteration order, so the extra fee rows may appear in any order.
		if (inputLableMap != null) {
			for (Map.Entry<CarRentalPriceItemInfo, String> entry : inputLableMap.entrySet()) {
				// Items left empty or "0" are not part of the bill, as on the bill screen.
				if (!"0".equals(entry.getValue())) {
					addPriceRow(rows, entry.getKey().label, entry.getValue());
				}
			}
		}
		// Rows whose amount is null or empty are skipped by addPriceRow, as are fee items whose
		// value is exactly "0".
		addPriceRow(rows, "合计", totalPrice);
		addPriceRow(rows, "已付预付款", prePayPrice);
		addPriceRow(rows, "待收尾款", endPayPrice);
		Builder builder = new Builder(context).setContentView(rows).setNoticeButton("确认收款", null);
		builder.title = "确认尾款账单";
		builder.negativeText = "取消";
		Dialog dialog = builder.create();
		// Both handlers replace the Builder's, so neither button closes the dialog unless its
		// listener does.
		dialog.findViewById(R.id.positiveButton).setOnClickListener(sureListener);
		dialog.findViewById(R.id.negativeButton).setOnClickListener(cancelListener);
		dialog.show();
		return dialog;
	}

	private static void addPriceRow(ViewGroup parent, String label, String money) {
		// An empty amount adds no row; "12.5" becomes "12.5元".
		if (!TextUtils.isEmpty(money)) {
			View row = View.inflate(parent.getContext(), R.layout.include_car_retanl_price_item, null);
			((TextView) row.findViewById(R.id.tvItem)).setText(label);
			((TextView) row.findViewById(R.id.tvMoney)).setText(money + "元");
			parent.addView(row);
		}
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setNoticeButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Builds a new dialog each time, so one Builder can be reused to create more.
			CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
			View layout = View.inflate(context, R.layout.dialog_custom, null);
			setText((TextView) layout.findViewById(R.id.tvTitle), title);
			setText((TextView) layout.findViewById(R.id.tvContent), message);
			// Custom content is added to contentLayout and can appear together with a message.
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.contentLayout)).addView(contentView);
			}
			setButton(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setText(TextView tv, String text) {
			tv.setText(text);
			// A view with empty or null text is removed from the layout (GONE).
			tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}

		private void setButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			setText(button, text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and
					// must dismiss the dialog itself.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}

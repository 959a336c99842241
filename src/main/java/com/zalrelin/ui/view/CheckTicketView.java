/*
 * Shows a ten-digit keypad with a delete key above four single-character boxes and collects up to
 * four digits. Each key tap goes through onClick to setText or delText. setText fills the first
 * empty box and reports the combined digits to the registered listener, while delText and
 * clearText empty boxes without reporting. The box contents are the only state, and getText
 * rebuilds the entry from them in box order. After the first layout pass the boxes are resized
 * into equal squares.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrelin.R;

public class CheckTicketView extends FrameLayout implements View.OnClickListener{
	private Context context;
	private View rootView;

	/**
	 * Called on every digit tap. It must be set before the first tap, because setText calls it
	 * without a null check.
	 */
	private OnCheckTicketClickListener listener;
	
	public void setOnCheckTicketClickListener(OnCheckTicketClickListener listener) {
		this.listener = listener;
	}

	public CheckTicketView(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	public CheckTicketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}

	private View ivNumber0;
	private View ivNumber1;
	private View ivNumber2;
	private View ivNumber3;
	private View ivNumber4;
	private View ivNumber5;
	private View ivNumber6;
	private View ivNumber7;
	private View ivNumber8;
	private View ivNumber9;
	private View ivDel;

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private void initView() {
		rootView=View.inflate(context, R.layout.common_password_view2, null);
		addView(rootView);

		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		tv3 = (TextView) rootView.findViewById(R.id.tv3);
		tv4 = (TextView) rootView.findViewById(R.id.tv4);
		ivNumber0=rootView.findViewById(R.id.ivNumber0);
		ivNumber1=rootView.findViewById(R.id.ivNumber1);
		ivNumber2=rootView.findViewById(R.id.ivNumber2);
		ivNumber3=rootView.findViewById(R.id.ivNumber3);
		ivNumber4=rootView.findViewById(R.id.ivNumber4);
		ivNumber5=rootView.findViewById(R.id.ivNumber5);
		ivNumber6=rootView.findViewById(R.id.ivNumber6);
		ivNumber7=rootView.findViewById(R.id.ivNumber7);
		ivNumber8=rootView.findViewById(R.id.ivNumber8);
		ivNumber9=rootView.findViewById(R.id.ivNumber9);
		ivDel=rootView.findViewById(R.id.ivDel);
		
		// Runs once, because the listener removes itself on its first call. It takes the smaller
		// side of tv1 and applies it as width and height of all four boxes, so a first box of 120
		// by 80 makes each box 80 by 80.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				int baseWith = Math.min(tv1.getWidth(), tv1.getHeight());
				tv1.setHeight(baseWith);
				tv1.setWidth(baseWith);
				tv2.setHeight(baseWith);
				tv2.setWidth(baseWith);
				tv3.setHeight(baseWith);
				tv3.setWidth(baseWith);
				tv4.setHeight(baseWith);
				tv4.setWidth(baseWith);
			}
		});
		
		
		ivNumber0.setOnClickListener(this);
		ivNumber1.setOnClickListener(this);
		ivNumber2.setOnClickListener(this);
		ivNumber3.setOnClickListener(this);
		ivNumber4.setOnClickListener(this);
		ivNumber5.setOnClickListener(this);
		ivNumber6.setOnClickListener(this);
		ivNumber7.setOnClickListener(this);
		ivNumber8.setOnClickListener(this);
		ivNumber9.setOnClickListener(this);
		ivDel.setOnClickListener(this);
	}

	
	/**
	 * Maps each key id to its digit. The delete key removes one digit, and ids not listed are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivNumber1:
			setText("1");
			break;
		case R.id.ivNumber2:
			setText("2");
			break;
		case R.id.ivNumber3:
			setText("3");
			break;
		case R.id.ivNumber4:
			setText("4");
			break;
		case R.id.ivNumber5:
			setText("5");
			break;
		case R.id.ivNumber6:
			setText("6");
			break;
		case R.id.ivNumber7:
			setText("7");
			break;
		case R.id.ivNumber8:
			setText("8");
			break;
		case R.id.ivNumber9:
			setText("9");
			break;
		case R.id.ivNumber0:
			setText("0");
			break;
		case R.id.ivDel:
			delText();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Boxes fill strictly left to right. isSelectMax becomes true when the fourth box is filled or
	 * when all four were already full. In the second case the digit is dropped, but the listener
	 * is still called with the unchanged four digits.
	 */
	private void setText(String text){
		boolean isSelectMax=false;
		if(TextUtils.isEmpty(tv1.getText().toString())){
			tv1.setText(text);
		}else if(TextUtils.isEmpty(tv2.getText().toString())){
			tv2.setText(text);
		}else if(TextUtils.isEmpty(tv3.getText().toString())){
			tv3.setText(text);
		}else if(TextUtils.isEmpty(tv4.getText().toString())){
			tv4.setText(text);
			isSelectMax=true;
		}else{
			isSelectMax=true;
		}
		listener.onClick(getText(),isSelectMax);
	}
	
	/**
	 * Empty boxes add nothing, so with the first two boxes holding 1 and 2 the result is "12".
	 */
	public String getText(){
		
		return tv1.getText().toString()+tv2.getText().toString()+tv3.getText().toString()+tv4.getText().toString();
	}
	
	/**
	 * Removes the rightmost filled digit, and an all-empty entry stays unchanged. The listener is
	 * not notified.
	 */
	private void delText(){
		if(!TextUtils.isEmpty(tv4.getText().toString())){
			tv4.setText("");
		}else if(!TextUtils.isEmpty(tv3.getText().toString())){
			tv3.setText("");
		}else if(!TextUtils.isEmpty(tv2.getText().toString())){
			tv2.setText("");
		}else if(!TextUtils.isEmpty(tv1.getText().toString())){
			tv1.setText("");
		}
	}
	
	public void clearText(){
		tv1.setText("");
		tv2.setText("");
		tv3.setText("");
		tv4.setText("");
	}
	
	/**
	 * Receives every digit tap, with inputText being what getText returns after that tap.
	 */
	public interface OnCheckTicketClickListener{
		/**是否选择满*/
		public void onClick(String inputText,boolean isSelectMax);
	}

}

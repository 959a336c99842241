/*
 * A one-row list item that inflates its layout into itself. It fills a left label, an optional
 * left icon, a right text and a right arrow from custom XML attributes, which are looked up by raw
 * name in a fixed namespace. setRightText lets the right text change after inflation.
 */
package com.zalrelin.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelin.R;

public class SingLineItemView extends LinearLayout {
    /**
     * Attribute names read directly from the AttributeSet in the namespace below, with no
     * styleable arrays.
     */
    private String item_text = "item_text";
    private String item_right_text = "item_right_text";
    private String left_pic = "left_pic";
    private String right_arr_is_show = "right_arr_is_show";
    private String namespace = "http://schemas.android.com/apk/res/com.zalrelin";

    private TextView tvText;
    private TextView tvRightText;
    private ImageButton ivRightArr;

    public SingLineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.view_sing_line_item, this);
        tvText = (TextView) findViewById(R.id.tv_sing_line_view_item_text);
        tvRightText = (TextView) findViewById(R.id.tv_sing_line_view_item_right_text);
        ivRightArr = (ImageButton) findViewById(R.id.bt_sing_line_view_right_arr);


        // Attributes that are absent come back as null.
        String text = attrs.getAttributeValue(namespace, item_text);
        String rightText = attrs.getAttributeValue(namespace, item_right_text);
        // A value of 0 means no left icon was given, so the label keeps no compound drawable.
        int leftPic = attrs.getAttributeResourceValue(namespace, left_pic, 0);
        if (leftPic != 0) {
            Drawable drawable = getResources().getDrawable(leftPic);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvText.setCompoundDrawables(drawable, null, null, null);
        }
        tvText.setText(text);
        tvRightText.setText(rightText);
        // The arrow shows unless the attribute is false; INVISIBLE hides it but keeps its space in
        // the row.
        boolean rightArrIsShow = attrs.getAttributeBooleanValue(namespace, right_arr_is_show, true);
        ivRightArr.setVisibility(rightArrIsShow ? View.VISIBLE : View.INVISIBLE);
    }


    public void setRightText(String text) {
        tvRightText.setText(text);
    }

}

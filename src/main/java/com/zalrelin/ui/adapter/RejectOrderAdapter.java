/*
 * Lists reject reasons, each with a label and a check mark that mirror its isSelect flag. When the
 * other-reason row is selected, it also shows a free-text box with a remaining-character counter.
 * The caller toggles isSelect on the shared list and then calls refreshData so getView rebinds the
 * rows. Typed text is captured by a per-row TextWatcher into one adapter-wide field, which
 * getInputReason returns.
 */
package com.zalrelin.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelin.R;
import com.zalrelin.entity.RejectReasonInfo;

import java.util.List;

public class RejectOrderAdapter extends BaseAdapter {
    private Context context;
    private List<RejectReasonInfo> rejectReasonList;
    /**
     * Null until the first edit in an other-reason box; after that it holds the latest full text.
     */
    private String mInputReason;
    /**
     * Filled with the count of characters left, e.g. 90 gives "还可以输入90字".
     */
    private String REMAINING_TEXT_TIP = "还可以输入%s字";

    public RejectOrderAdapter(Context context, List<RejectReasonInfo> rejectReasonList) {
        this.context = context;
        this.rejectReasonList = rejectReasonList;
    }

    @Override
    public int getCount() {
        return rejectReasonList.size();
    }

    @Override
    public Object getItem(int position) {
        return rejectReasonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RejectHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_reject_order, null);
            holder = new RejectHolder();
            holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.ivItemCheck = (ImageView) convertView.findViewById(R.id.ivItemCheck);
            holder.itemLine = convertView.findViewById(R.id.itemLine);
            holder.llInputReason = convertView.findViewById(R.id.llInputReason);
            holder.etInputReason = (EditText) convertView.findViewById(R.id.etInputReason);
            holder.tvRemainingText = (TextView) convertView.findViewById(R.id.tvRemainingText);
            convertView.setTag(holder);
        } else {
            holder = (RejectHolder) convertView.getTag();
        }
        RejectReasonInfo rejectReasonInfo = (RejectReasonInfo) getItem(position);
        holder.tvItemName.setText(rejectReasonInfo.label);
        holder.tvItemName.setSelected(rejectReasonInfo.isSelect);
        holder.ivItemCheck.setSelected(rejectReasonInfo.isSelect);

        if (rejectReasonInfo.reasonId == RejectReasonInfo.OTHER_REASON_ID && rejectReasonInfo.isSelect) {
            //选中reasonId为1的原因时,显示输入框
            holder.itemLine.setVisibility(View.GONE);
            holder.llInputReason.setVisibility(View.VISIBLE);
            //输入监听
            holder.etInputReason.removeTextChangedListener(holder.inputWatcher);
            holder.inputWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The limit is 120 characters, so 30 typed characters leave 90. The counter
                    // only updates after a change, not at bind time.
                    int remainingText = 120 - s.length();
                    holder.tvRemainingText.setText(String.format(REMAINING_TEXT_TIP, remainingText));
                    mInputReason = s.toString();
                }
            };
            holder.etInputReason.addTextChangedListener(holder.inputWatcher);
        } else {
            // Every other row, including an unselected other-reason row, keeps its divider and
            // hides the input area.
            holder.itemLine.setVisibility(View.VISIBLE);
            holder.llInputReason.setVisibility(View.GONE);
        }
        return convertView;
    }


    public String getInputReason() {
        return mInputReason;
    }

    /**
     * Only notifies; the caller changes isSelect on the items of the list that was passed to the
     * constructor.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    static class RejectHolder {
        TextView tvItemName;
        ImageView ivItemCheck;
        View itemLine;

        /*输入原因*/
        View llInputReason;
        EditText etInputReason;
        TextView tvRemainingText;
        /**
         * Kept per holder so that the next bind of this row can detach it.
         */
        TextWatcher inputWatcher;
    }

}

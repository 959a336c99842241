/*
 * Wraps a click listener so each click first stores a trigger event named by the given tag through
 * BusinessEventHelper, then runs the wrapped listener; a null listener throws only after the event
 * is saved.
 */
package com.zalrelin.methods.statistics;

import android.view.View;

import com.zalrelin.entity.BusinessEventInfo;

public class OnEventClickListener implements View.OnClickListener {

    String eventTag = null;
    View.OnClickListener onClickListener =  null;

    public OnEventClickListener(String tag,View.OnClickListener listener){
        this.eventTag = tag;
        this.onClickListener = listener;
    }
    @Override
    public void onClick(View v) {
        before();
        onClickListener.onClick(v);
    }

    public void  before() {
        BusinessEventInfo eventInfo = new BusinessEventInfo(eventTag,BusinessEventInfo.TRIGGER_EVENT);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }
}

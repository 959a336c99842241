package com.zalrelin.ui.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface
 */
public interface WheelViewAdapter {
    
    /**
     * 获取item的view
     * 
     * @param index
     *            the item index
     * @param cachedView
     *            the cached view
     * @param parent
     *            the parent wheel
     * 
     * @return item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    
    /**
     * 获取空的item的view
     * @param cachedView
     * @param parent
     * @return
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 获取item的个数
     * 
     * @return count of items
     */
    int getItemsCount();

    /**
     * 注册一个观察者
     * 
     * @param observer
     *            the observer to be added
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册一个观察者
     * 
     * @param observer
     *            the observer to be removed
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}

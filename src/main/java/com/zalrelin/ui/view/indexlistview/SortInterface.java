/*
 * Lets list items expose the sort string that PinyinComparator orders them by.
 */
package com.zalrelin.ui.view.indexlistview;

/**
 * 搜索界面的数据实体类必须实现此接口，并在getSortStr和 setSortStr 方法里面写中文搜索
 */
public interface SortInterface {

    String getSortStr();

    void setSortStr(String sortStr);
}

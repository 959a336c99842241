/*
 * Orders SortInterface items by their sort string: "@" sorts before everything else, "#" after
 * everything else, and all other strings follow String.compareTo.
 */
package com.zalrelin.ui.view.indexlistview;

import java.util.Comparator;

/**
 * @ClassName: PinyinComparator
 * @Description: 根据拼音来排列ListView里面的数据类
 */
public class PinyinComparator implements Comparator<SortInterface> {

    public int compare(SortInterface o1, SortInterface o2) {
        if (o1.getSortStr().equals(o2.getSortStr())) {
            return 0;
        } else if (o1.getSortStr().equals("@")
                || o2.getSortStr().equals("#")) {
            // For example, "@" against "A" gives -1, and "A" against "#" also gives -1.
            return -1;
        } else if (o1.getSortStr().equals("#")
                || o2.getSortStr().equals("@")) {
            return 1;
        } else {
            // Plain lexicographic order by UTF-16 code unit, so "A" against "B" is negative.
            return o1.getSortStr().compareTo(o2.getSortStr());
        }
    }

}

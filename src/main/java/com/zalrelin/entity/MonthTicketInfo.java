package com.zalrelin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一月发车information
 */
public class MonthTicketInfo implements Serializable {


    public List<MonthDay> monthDayList;

    /**
     * MonthDay does not implement Serializable, unlike the enclosing class.
     */
    public class MonthDay {
        public String date;
        public int lineCount;
    }
}

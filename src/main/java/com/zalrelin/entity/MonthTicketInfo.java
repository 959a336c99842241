package com.zalrelin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一月发车information
 */
public class MonthTicketInfo implements Serializable {


    public List<MonthDay> monthDayList;

    /**
     * MonthDay implements Serializable, like the enclosing class.
     */
    public class MonthDay implements Serializable {
        public String date;
        public int lineCount;
    }
}

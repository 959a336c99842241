/*
 * Records a checked ticket by line, start date and ticket code, with an int status.
 */
package com.zalrelin.entity;

/**
 * 已check票车票information
 */
public class CheckedTicketInfo {
    public long lineId;
    public String startDate;
    public String ticketCode;
    public int status;
}

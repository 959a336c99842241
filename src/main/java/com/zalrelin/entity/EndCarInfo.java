/*
 * Wraps the summary of a finished trip: start delay, time taken and check rate, all as strings.
 */
package com.zalrelin.entity;

//结束行程
public class EndCarInfo {
    public TripDetail tripDetail;

    public class TripDetail {
        public String startDelay;
        public String takeTime;
        public String checkRate;
    }
}

package com.zalrelin.event;

//长租车信息刷新事件
public class CarRentalRefreshEvent {
}

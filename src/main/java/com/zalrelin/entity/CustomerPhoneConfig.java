package com.zalrelin.entity;

//一键拨号配置实体
public class CustomerPhoneConfig {
    public String desc;//说明文本
    /**
     * Start and end times stay raw strings and nothing here parses them.
     */
    public String start_time;//生效开始时间
    public String end_time;//生效结束时间
    public String phone_number;//需要拨打的电话
}

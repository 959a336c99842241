package com.zalrelin.entity;

/**
 * The support flags are ints, and this class fixes no set of accepted values.
 */
public class ChatExtraFunctionConfig {
    //支持功能
    public int camera; //相机
    public int picture; // 图片
    public int position; //位置
}

/*
 * Selectable rejection reason item; reason id 1 is OTHER_REASON_ID.
 */
package com.zalrelin.entity;

/**
 * 拒绝理由实体
 */
public class RejectReasonInfo {
    public int reasonId;//原因id
    public String label;//原因名
    public boolean isSelect;//是否选中
    public static final int OTHER_REASON_ID = 1;
}

/*
 * Holds what a share action needs: the channel id, the icon address, a title and the body text.
 */
package com.zalrelin.entity;

import java.io.Serializable;

/**
 * 需要分享数据
 */
public class ShareInfo implements Serializable {
    
    public String shareChannelId;//分享渠道ID
    public String shareIcon;//分享ICON地址
    public String shareTitle;//标题
    public String shareDetail;//内容
    
}

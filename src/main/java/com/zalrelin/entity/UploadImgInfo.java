/*
 * Holds the reply to an image upload: a file value and its URL.
 */
package com.zalrelin.entity;

/**
 * 上传返回的照片的information
 */
public class UploadImgInfo {
    public String file;
    public String url;
}
